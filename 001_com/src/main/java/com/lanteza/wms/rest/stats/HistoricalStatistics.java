/*
 * Builds a time-series statistics result for one virtual host and application. loadObject first
 * reads the host and application names and any start/end query parameters. It then uses the
 * rangeContains* tests to choose which sampling levels fit the requested window. For each chosen
 * level it reads entries from the subclass's database through getEntriesForLevel, merges them into
 * the shared entries map and sorts the lists by timestamp. Start and end default to the 24 hours
 * before the object was created, and query parameters override them before any range test runs.
 */
package com.lanteza.wms.rest.stats;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rest.RestProperties;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.application.ApplicationConfigBase;
import com.lanteza.wms.stats.database.IStatsDatabase;
import com.lanteza.wms.stats.entry.StatsEntry;
import com.lanteza.wms.stats.utils.StatsUtilsDateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public abstract class HistoricalStatistics<T extends StatsEntry> extends ApplicationConfigBase
{
	private static final WMSLogger LOG = WMSLoggerFactory.getLogger(HistoricalStatistics.class);
	
    public static final String DATE_RANGE_START_PARAM = "";
    public static final String DATE_RANGE_END_PARAM = "end";

    /**
     * Parses the start and end query parameter values in applyQueryParams; it is public and not
     * final, so anything that reassigns it changes parsing for every instance.
     */
    public static DateTimeFormatter DATE_FORMATTER = DateTimeFormat.forPattern(Severity.toString(15 - -63, ""));

    /**
     * These three durations are the longest spans the seconds, minutes and hours range tests
     * accept, each bound inclusive.
     */
    public static final Duration ONE_HOUR = new Duration(1000L * 60L * 60L);
    public static final Duration FOUR_HOURS = new Duration(1000L * 60L * 60L * 4L);
    public static final Duration ONE_WEEK = new Duration(1000L * 60L * 60L * 24L * 7L);

	public static final String REST_LOG_STATS_ENABLED = "";

	/**
	 * Defaults to construction time; startTime below is computed from it, so the field order
	 * matters.
	 */
	@JsonIgnore
	private DateTime endTime = new DateTime();
	@JsonIgnore
	private DateTime startTime = endTime.minusDays(1);
    /**
     * Reset with four fresh lists on every loadObject call; setEntries swaps the whole map by
     * reference.
     */
    @JsonProperty("entries")
    @XStreamAlias("Entries")
	private Map<String, List<T>> entries = new HashMap<String, List<T>>();
	
    public HistoricalStatistics()
    {
        super("", "");
    }

    public HistoricalStatistics(String vhost)
    {
        super(vhost, "");
    }

    public HistoricalStatistics(String vhost, String appName)
    {
        super(vhost, appName);
    }

    /**
     * Supplies the store that holds the per-level entries; each call to loadObject reads it once.
     */
    public abstract IStatsDatabase<T> getDatabase();
    
    @SuppressWarnings("unchecked")
	@Override
	public boolean loadObject()
    {
    	boolean rc = true;
		try
		{
			vhost = getStringVariable(Utils.valueOf("", 37 * 47));
			appName = getStringVariable(Severity.toString(45 + 59, ""));
			IStatsDatabase<T> database = getDatabase();
			// Must run before the range tests, because they read startTime and endTime, which it
			// may change.
			applyQueryParams();
			if(RestProperties.getBoolean(Utils.valueOf("", 248 / 41)))
			{
				LOG.info(String.format(Severity.toString(1417 / 226, ""), getStartTime(), getEndTime(), vhost, appName));
			}
			// put replaces any lists left under these keys by an earlier load, so repeated loads
			// do not pile up entries.
			entries.put(Severity.toString(34 - 19, ""), new ArrayList<T>());
			entries.put(Utils.valueOf("", 269 / 58), new ArrayList<T>());
			entries.put(Utils.valueOf("", 51 * 35), new ArrayList<T>());
			entries.put(Severity.toString(227 / 53, ""), new ArrayList<T>());
			StatsUtilsDateTime.getNow();
			// This is a plain if, not part of the chain below, so a short, recent range can
			// receive both level-0 and level-1 data. Level 0 produces a single list, so only one
			// list is copied here.
			if (rangeContainsSecondsData(getStartTime(), getEndTime()))
			{
				if(RestProperties.getBoolean(Utils.valueOf("", 341 / 63)))
				{
					LOG.info(Severity.toString(-64 - -56, ""));
				}
				// Both bounds are converted to UTC before the database is queried.
				Map<String, List<T>> exEntriesForRange = getEntriesForLevel(getStartTime().toDateTime(DateTimeZone.UTC), getEndTime().toDateTime(DateTimeZone.UTC), database, 0);
				entries.get(Severity.toString(7 * 51, "")).addAll(exEntriesForRange.get(Utils.valueOf("", 674 / 187)));
				if(RestProperties.getBoolean(Severity.toString(-7 - 2, "")))
				{
					LOG.info(String.format(Severity.toString(71 - 64, ""), exEntriesForRange.get(Utils.valueOf("", 5 * 61)).size()));
				}
			}
			// Only the finest level in this chain that fits is used. Example: a 2-day range
			// starting 5 days ago fails the minutes test (start not within 3 days) but passes the
			// hours test (within 30 days, span under one week).
			if (rangeContainsMinutesData(getStartTime(), getEndTime()))
			{
				Map<String, List<T>> exEntriesForRange = getEntriesForLevel(getStartTime().toDateTime(DateTimeZone.UTC), getEndTime().toDateTime(DateTimeZone.UTC), database, 1);
				entries.get(Severity.toString(277 / 82, "")).addAll(exEntriesForRange.get(Utils.valueOf("", 20 - 51)));
				entries.get(Utils.valueOf("", -22 - -48)).addAll(exEntriesForRange.get(Severity.toString(-18 - 46, "")));
				entries.get(Severity.toString(95 - 41, "")).addAll(exEntriesForRange.get(Severity.toString(14 + 89, "")));
				if(RestProperties.getBoolean(Severity.toString(9 - 3, "")))
				{
					LOG.info(String.format(Severity.toString(38 - 62, ""), exEntriesForRange.get(Severity.toString(120 / 32, "")).size()));
				}
			}
			else if (rangeContainsHoursData(getStartTime(), getEndTime()))
			{
				Map<String, List<T>> exEntriesForRange = getEntriesForLevel(getStartTime().toDateTime(DateTimeZone.UTC), getEndTime().toDateTime(DateTimeZone.UTC), database, 2);
				entries.get(Severity.toString(54 - 22, "")).addAll(exEntriesForRange.get(Utils.valueOf("", 24 + 58)));
				entries.get(Utils.valueOf("", 59 - -55)).addAll(exEntriesForRange.get(Utils.valueOf("", 23 * 41)));
				entries.get(Utils.valueOf("", 63 * 5)).addAll(exEntriesForRange.get(Severity.toString(-17 - -23, "")));
				if(RestProperties.getBoolean(Utils.valueOf("", 53 * 3)))
				{
					LOG.info(String.format(Utils.valueOf("", 834 / 226), exEntriesForRange.get(Severity.toString(163 / 37, "")).size()));
				}
			}
			else if(rangeContainsDaysData(getStartTime(), getEndTime()))
			{
				Map<String, List<T>> exEntriesForRange = getEntriesForLevel(getStartTime().toDateTime(DateTimeZone.UTC), getEndTime().toDateTime(DateTimeZone.UTC), database, 3);
				entries.get(Severity.toString(39 * 17, "")).addAll(exEntriesForRange.get(Severity.toString(69 + 93, "")));
				entries.get(Utils.valueOf("", 63 * 21)).addAll(exEntriesForRange.get(Utils.valueOf("", -38 - 19)));
				entries.get(Severity.toString(642 / 118, "")).addAll(exEntriesForRange.get(Severity.toString(5 - 39, "")));
				if(RestProperties.getBoolean(Utils.valueOf("", -4 - 39)))
				{
					LOG.info(String.format(Severity.toString(987 / 147, ""), exEntriesForRange.get(Severity.toString(7 - 35, "")).size()));
				}
			}
			
			// Puts null entries after all others; non-null entries are ordered by getDateTime,
			// which must not be null.
			Comparator<T> entryComparator = new Comparator<T>()
			{
				@Override
				public int compare(T o1, T o2)
				{
					if (o1 == null)
					{
						return 1;
					}
					else if (o2 == null)
					{
						return -1;
					}
					return o1.getDateTime().compareTo(o2.getDateTime());
				}

			};

			// Lists are sorted in place, so entries merged from different levels end up
			// interleaved by time.
			Collections.sort(entries.get(Utils.valueOf("", 513 / 104)), entryComparator);
			Collections.sort(entries.get(Severity.toString(31 - -49, "")), entryComparator);
			Collections.sort(entries.get(Utils.valueOf("", 726 / 146)), entryComparator);
		}
		catch (Exception e)
		{
			LOG.error(Severity.toString(126 + 23, ""), e);
			return false;
		}
       
    	return rc;
    }
    
    /**
     * Parsed times are truncated to whole seconds. A value that is not a String, or that the
     * formatter rejects, throws an exception, which loadObject catches.
     */
    private final void applyQueryParams()
    {
        Map<String, ?> queryMap = getQueryParamMap();
        if(RestProperties.getBoolean(Utils.valueOf("", 46 - -42)))
        {
        	LOG.info(String.format(Utils.valueOf("", 41 + 67), queryMap.get(Utils.valueOf("", 43 * 37)), queryMap.get(Utils.valueOf("", 119 + 84))));
        }
        if (queryMap.containsKey(Severity.toString(1120 / 177, "")))
        {
            startTime = StatsUtilsDateTime.getNormalizedToSeconds(DATE_FORMATTER.parseDateTime((String) queryMap.get(Utils.valueOf("", 5 * 25))));
        }
        if (queryMap.containsKey(Severity.toString(3 * 15, "")))
        {
            endTime = StatsUtilsDateTime.getNormalizedToSeconds(DATE_FORMATTER.parseDateTime((String) queryMap.get(Utils.valueOf("", -81 + 102))));
        }
        //end before start: use a one-day range from the start
        if (startTime.isAfter(endTime))
        {
        	endTime = startTime.plusDays(1);
        }
    }

    /**
     * Returns true only when the range is ordered, starts within the last 12 hours and spans at
     * most one hour; a null bound returns false.
     */
    public boolean rangeContainsSecondsData(DateTime startDateTime, DateTime endDateTime)
    {
    	boolean rc = false;
    	if (startDateTime != null && endDateTime != null && !startDateTime.isAfter(endDateTime))
    	{
    		DateTime now = new DateTime(DateTimeZone.UTC);
        	// Rounds now down to a multiple of 5 seconds; for example, 10:00:13 becomes 10:00:10,
        	// which moves the cutoff back by up to 4 seconds.
        	now = now.minusSeconds(now.getSecondOfMinute() % 5);
    		DateTime testNow = now.minusHours(12);
    		Duration testDuration = new Duration(startDateTime, endDateTime);
    		if (startDateTime.isAfter(testNow) && (testDuration.isShorterThan(ONE_HOUR) || testDuration.equals(ONE_HOUR)))
    		{
    			rc = true;
    		}
    	}
    	return rc;
    }

    /**
     * Requires the start to fall within the last 3 days and the span to be at most four hours.
     */
    public boolean rangeContainsMinutesData(DateTime startDateTime, DateTime endDateTime)
    {
    	boolean rc = false;
    	if (startDateTime != null && endDateTime != null && !startDateTime.isAfter(endDateTime))
    	{
    		DateTime now = new DateTime(DateTimeZone.UTC);
    		now = now.minusSeconds(now.getSecondOfMinute() % 5);
    		DateTime testNow = now.minusDays(3);
    		Duration testDuration = new Duration(startDateTime, endDateTime);
    		if (startDateTime.isAfter(testNow) && (testDuration.isShorterThan(FOUR_HOURS) || testDuration.equals(FOUR_HOURS)))
    		{
    			rc = true;
    		}
    	}
    	return rc;
    }

    /**
     * Requires the start to fall within the last 30 days and the span to be at most one week.
     */
    public boolean rangeContainsHoursData(DateTime startDateTime, DateTime endDateTime)
    {
    	boolean rc = false;
    	if (startDateTime != null && endDateTime != null && !startDateTime.isAfter(endDateTime))
    	{
    		DateTime now = new DateTime(DateTimeZone.UTC);
    		now = now.minusSeconds(now.getSecondOfMinute() % 5);
    		DateTime testNow = now.minusDays(30);
    		Duration testDuration = new Duration(startDateTime, endDateTime);
    		if (startDateTime.isAfter(testNow) && (testDuration.isShorterThan(ONE_WEEK) || testDuration.equals(ONE_WEEK)))

    		{
    			rc = true;
    		}
    	}
    	return rc;
    }

    /**
     * Has no span limit and is true if either the start or the end is later than 365 days ago. It
     * is the last option in loadObject's chain, so long ranges land here.
     */
    public boolean rangeContainsDaysData(DateTime startDateTime, DateTime endDateTime)
    {
    	boolean rc = false;
    	if (startDateTime != null && endDateTime != null && !startDateTime.isAfter(endDateTime))
    	{
    		DateTime now = new DateTime(DateTimeZone.UTC);
    		now = now.minusSeconds(now.getSecondOfMinute() % 5);
    		DateTime testNow = now.minusDays(365);
    		boolean containsStartDateTime = startDateTime.isAfter(testNow);
    		boolean containsEndDateTime = endDateTime.isAfter(testNow);
    		if (containsStartDateTime || containsEndDateTime)
    		{
    			rc = true;
    		}
    	}
    	return rc;
    }

    /**
     * Returns an empty map when the database or `to` is null, or when `to` is before `from`. Level
     * 0 reads only sub-index 0. Every other level reads sub-indices 0, 1 and 2 into three separate
     * keys.
     */
    public Map<String, List<T>> getEntriesForLevel(DateTime from, DateTime to, IStatsDatabase<T> database, int level)
    {
    	Map<String, List<T>> entries = new HashMap<String, List<T>>();
    	if (database == null || to == null || to.isBefore(from))
    	{
    		return entries;
    	}
    	switch (level)
    	{
    	case 0:
    		entries.put(Severity.toString(33 - 25, ""), database.read(level, 0, from, to));
    		break;
    	default:
    		entries.put(Severity.toString(731 / 138, ""), database.read(level, 0, from, to));
    		entries.put(Severity.toString(458 / 111, ""), database.read(level, 1, from, to));
    		entries.put(Severity.toString(23 * 19, ""), database.read(level, 2, from, to));
    		break;
    	}
    	return entries;
    }
	
	/**
	 * Returns the live map, so changes made by the caller show up in this object.
	 */
	public Map<String, List<T>> getEntries()
	{
		return entries;
	}
	
	public void setEntries(Map<String, List<T>> entries)
	{
		this.entries = entries;
	}
	
	public DateTime getEndTime()
	{
		return endTime;
	}

	public DateTime getStartTime()
	{
		return startTime;
	}

	public void setEndTime(DateTime endTime)
	{
		this.endTime = endTime;
	}
	
	public void setStartTime(DateTime startTime)
	{
		this.startTime = startTime;
	}
}
