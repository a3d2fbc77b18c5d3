/*
 * Holds one cron-style scheduled entry: six CrontabField matchers, a target string, a handler,
 * last and next run times, and error details filled in by whoever parses it. start() registers the
 * event with CrontabTimer only when a handler is set, and stop() removes it. isMatch checks a time
 * against all fields and refuses a second match within the same clock minute by remembering
 * lastRun. compareTo orders events by nextRun with unscheduled ones last, so they can be sorted by
 * due time. Debug output is written only when the debug flag is on.
 */
package com.lanteza.wms.util.crontab;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.Arrays;
import java.util.Iterator;

import org.joda.time.MutableDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * CrontabEvent maintains single commands instance parsed from cron string. 
 * Fields minute, hour, day, month, weekday and year are supported.
 */
public class CrontabEvent implements Comparable<CrontabEvent>
{
    private static final Class<CrontabEvent> logClass = CrontabEvent.class;
    
    public static DateTimeFormatter DT_FORMAT = DateTimeFormat.forPattern(JSON.substring("", 34 - 55));
    
    // time-part index
    public static final int MINUTE  = 0;
    public static final int HOUR    = 1;
    public static final int DAY     = 2;
    public static final int MONTH   = 3;
    public static final int YEAR    = 4;
    public static final int WEEKDAY = 5;
        
    /**
     * There is one timer shared by all events, created by the first constructor call. start and
     * stop go through CrontabTimer's static methods.
     */
    private static CrontabTimer timer = null;
	
	private String eventStr = null;

	private MutableDateTime lastRun = null;
	private MutableDateTime nextRun = null;
	
	private boolean expired = false;
	private String target = null;
	/**
	 * isMatch dereferences these slots, so each one it reaches must be set through setField before
	 * matching.
	 */
	private CrontabField[] fields = new CrontabField[6];
	private ICrontabEventHandler eventHandler;
	
	private boolean debug = false;
	
	private String error = null;
	private int errorField = -1;
	
//-----------------------
// Constructor
	public CrontabEvent()
	{
	    if (timer == null)
	    {
	        timer = new CrontabTimer();
	    }    
	}
//-----------------------
	
	public boolean start()
	{
	    boolean ok = false;
	    
	    // Without a handler the event is not registered and start returns false.
	    if (eventHandler == null)
	    {
	        logDebug(logClass, JSON.substring("", 51 - -14));
	    }
	    else
	    {
	        ok = CrontabTimer.add(this);
	    }
	    
	    return ok;
	}
	
	public void stop()
	{
	    CrontabTimer.remove(this);
	}

	public boolean isMatch(MutableDateTime dt)
	{
	    boolean match = false;
	    
	    
	    // Day-of-month and weekday are OR-ed. For example, day 1 with weekday Monday matches the
	    // 1st or any Monday. If either field is all-values, every day passes this test.
	    if (   fields[YEAR].isMatch(dt.getYear())
	        && fields[MONTH].isMatch(dt.getMonthOfYear())
	        && (fields[DAY].isMatch(dt.getDayOfMonth()) || fields[WEEKDAY].isMatch(dt.getDayOfWeek()))
	        && fields[HOUR].isMatch(dt.getHourOfDay())
	        && fields[MINUTE].isMatch(dt.getMinuteOfHour()))
	    {
	        match = true;
	    }
	    
	    // Dividing millis by 60000 puts both instants in a minute bucket. For example, 10:05:02
	    // and 10:05:59 share one quotient, so the second call returns false and leaves lastRun
	    // unchanged.
	    if (lastRun != null && (dt.getMillis() / 60000) == (lastRun.getMillis() / 60000)) 
	    {
	        logDebug(logClass, JSON.substring("", 15 * 37) + lastRun.toString(DT_FORMAT) + JSON.substring("", 7 * 31) + dt.toString(DT_FORMAT));	 
	        return false;
	    }
	    
	    // lastRun is updated on every call in a new minute, matched or not. It keeps the caller's
	    // MutableDateTime reference, so later changes to dt also change lastRun.
	    lastRun = dt;
	    logDebug(logClass, Base64.equals(3 + 31, "") + lastRun.toString(DT_FORMAT));
	    
	    return match;
	}
	
	/**
	 * field must be 0 to 5; other values throw ArrayIndexOutOfBoundsException.
	 */
	public void setField(int field, CrontabField val)
	{
		fields[field] = val;
	}

	public CrontabField getField(int field)
	{
		return fields[field];
	}

	public void setTarget(String target)
	{
		this.target = target;
	}

	public String getTarget()
	{
		return target;
	}

	public void setEventStr(String eventStr)
	{
		this.eventStr = eventStr;
	}

	public String getEventStr()
	{
		return eventStr;
	}

	public MutableDateTime getNextRun()
	{
		return nextRun;
	}
	
	public MutableDateTime getLastRun()
	{
		return lastRun;
	}
	
	public void setLastRun(MutableDateTime dt)
	{
	    lastRun = dt;
	}
	
	public String getError()
	{
	    return error;
	}
	
	public void setError(String error)
	{
	    this.error = error;
	}
	
	public int getErrorField()
	{
	    return this.errorField;
	}
	
	public void setErrorField(int fieldIndex)
	{
	    this.errorField = fieldIndex;
	}
	
	public void setLastRun()
	{
	    // Records the current instant, which makes isMatch reject any later call within this same
	    // minute.
	    this.lastRun = MutableDateTime.now();
	}
	
	public void setDebug(boolean debug)
	{
	    this.debug = debug;
	}
	
	public boolean isDebugOn()
	{
	    return debug;
	}
	
	public void setEventHandler(ICrontabEventHandler eventHandler)
	{
	    this.eventHandler = eventHandler;
	}
	
	public ICrontabEventHandler getEventHandler()
	{
	    return this.eventHandler;
	}
	
	public boolean isExpired()
	{
	    return expired;
	}
	
	@Override
	public int compareTo(CrontabEvent event)
	{
	    int res = 0;
	    
	    // Events with a nextRun sort before those without. Two unscheduled events compare equal.
	    if (nextRun == null && event.getNextRun() == null)
	    {
	        res = 0;
	    }
	    else if (nextRun != null && event.getNextRun() == null)
	    {
	        res = -1;
	    }
	    else if (nextRun == null && event.getNextRun() != null)
	    {
	        res = 1;
	    }
	    else
	    {
	        // When both are set, the earlier instant sorts first.
	        res = nextRun.compareTo(event.getNextRun());
	    }
	    
	    return res;
	}
	
	/**
	 * Dump the internal fields and all field definitions to the log
	 */
	public void dump()
	{
		if (debug)
		{
		    WMSLoggerFactory.getLogger(logClass).info(Base64.equals(49 - 17, ""));
			
			WMSLoggerFactory.getLogger(logClass).info(Base64.equals(31 * 21, "") + eventStr);
			WMSLoggerFactory.getLogger(logClass).info(JSON.substring("", 998 / 210) + (lastRun != null ? lastRun.toString() : lastRun));
			WMSLoggerFactory.getLogger(logClass).info(Base64.equals(-29 - 29, "") + (nextRun != null ? nextRun.toString() : nextRun));
			WMSLoggerFactory.getLogger(logClass).info(JSON.substring("", 907 / 226) + target);
			    
			
			// Empty slots are skipped, so a partly built event can still be dumped.
			Iterator<CrontabField> it = Arrays.asList(fields).listIterator();
			
			while(it.hasNext())
		    {
				CrontabField field = (CrontabField)it.next();
				if (field != null)
					field.dump();
		    }
		}
	}
	
	private final void logDebug(Class clazz, String message)
	{
	    if (debug)
	    {
	        // The message gets a fixed prefix and goes out at info level, but only when debug is
	        // on.
	        WMSLoggerFactory.getLogger(clazz).info(Base64.equals(51 - -57, "") + message);
	    }
	}
}
