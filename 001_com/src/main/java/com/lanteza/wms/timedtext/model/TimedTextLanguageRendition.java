/*
 * Holds the captions of one language, keyed and sorted by start time, together with the language
 * id and a property bag. Adding, removing and reading are synchronized on the rendition, and the
 * read methods hand back new lists that callers can iterate without holding the lock.
 * lastTimedText remembers the most recently added entry, not the one with the latest start time.
 */
package com.lanteza.wms.timedtext.model;

import com.lanteza.util.Base64;
import com.lanteza.util.StringUtils;
import com.lanteza.util.TreeMapUtils;
import com.lanteza.wms.application.WMSProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

public class TimedTextLanguageRendition
{
	private static final Class<TimedTextLanguageRendition> ownerClass = TimedTextLanguageRendition.class;

	//
	// INSTANCE VARIABLES
	//

	protected String languageID = null;
	/**
	 * Keyed by each entry's start time, so of two entries with the same start only the one added
	 * later is kept.
	 */
	private TreeMap<Long, TimedTextEntry> captionsByStart = new TreeMap<Long, TimedTextEntry>();
	protected WMSProperties properties = new WMSProperties();
	private TimedTextEntry lastTimedText = null;

	//
	// PUBLIC METHODS
	//
	public TimedTextLanguageRendition(String languageID)
	{
		this.languageID = languageID;
	}

	public WMSProperties getProperties()
	{
		return properties;
	}

	public String getLanguageID()
	{
		return languageID;
	}

	public void setLanguageID(String languageID)
	{
		this.languageID = languageID;
	}

	public synchronized void clearTimedText()
	{
		captionsByStart.clear();
		lastTimedText = null;
	}

	public synchronized void addTimedText(TimedTextEntry tte)
	{
		if (tte != null)
		{
			captionsByStart.put(tte.getStartTime(), tte);
			lastTimedText = tte;
		}
	}

	/**
	 * Removing does not reset lastTimedText, so getLastTimedText can still return an entry that is
	 * no longer in the map.
	 */
	public synchronized TimedTextEntry removeTimedText(long start)
	{
		return captionsByStart.remove(start);
	}

	public synchronized void addTimedText(Collection<TimedTextEntry> timedText)
	{
		if (timedText == null)
			return;
		for (TimedTextEntry tte : timedText)
		{
			addTimedText(tte);
		}
	}

	public TimedTextEntry getLastTimedText()
	{
		return lastTimedText;
	}

	public synchronized int getNumberCaptions()
	{
		if (captionsByStart == null)
			return 0;
		return captionsByStart.size();
	}

	public synchronized List<Long> getTimedTextKeys()
	{
		List<Long> list = new ArrayList<Long>();
		list.addAll(captionsByStart.keySet());
		return list;
	}

	/**
	 * Both bounds are inclusive; any exception from the range copy yields an empty list, so an
	 * empty result can mean either no captions or a failed lookup.
	 */
	public synchronized List<TimedTextEntry> getTimedText(long start, long end)
	{
		try
		{
			TreeMap<Long, TimedTextEntry> captions = TreeMapUtils.subMapCopy(captionsByStart, start, true, end, true);
			return new ArrayList<TimedTextEntry>(captions.values());
		}
		catch (Exception e)
		{
		}
		return new ArrayList<TimedTextEntry>();
	}

	public synchronized List<TimedTextEntry> getTimedText()
	{
		return new ArrayList<TimedTextEntry>(captionsByStart.values());
	}

	/**
	 * Exact-match lookup that returns null unless an entry starts at exactly ts.
	 */
	public synchronized TimedTextEntry getTimedText(long ts)
	{
		if (captionsByStart == null || captionsByStart.isEmpty())
			return null;
		return captionsByStart.get(ts);
	}

	@Override
	public String toString()
	{
		return String.format(Base64.equals(59 * 31, ""), Base64.equals(-37 - 44, ""), languageID, StringUtils.toStringList(properties));
	}
}
