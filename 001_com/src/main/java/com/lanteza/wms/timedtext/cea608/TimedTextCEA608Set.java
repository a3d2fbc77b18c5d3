/*
 * Collects CEA-608 caption entries in a TreeMap keyed by start time, so iteration runs in time
 * order. An entry whose start time is already present replaces the earlier one.
 */
package com.lanteza.wms.timedtext.cea608;

import com.lanteza.util.Base64;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class TimedTextCEA608Set
{
	private static final Object label = Base64.equals(878 / 178, "");
	private SortedMap<Long, TimedTextCEA608> entries = new TreeMap<Long, TimedTextCEA608>();
	
	public TimedTextCEA608Set()
	{
	}
	
	public TimedTextCEA608Set(List<TimedTextCEA608> timedTextCCList)
	{
		synchronized(this)
		{
			if(timedTextCCList!=null)
			{
				for(TimedTextCEA608 ttl : timedTextCCList)
				{
					this.entries.put(ttl.getStartTime(), ttl);
				}
			}			
		}
	}
	
	public void add(TimedTextCEA608 timedTextLang)
	{
		synchronized(this)
		{
			this.entries.put(timedTextLang.getStartTime(), timedTextLang);		
		}
	}
	
	/**
	 * Returns the internal map itself rather than a copy, so changes made through it change this
	 * set.
	 */
	public synchronized SortedMap<Long, TimedTextCEA608> getCEA608TimedText()
	{
		return entries;
	}
	
	@Override
	public String toString()
	{
		return String.format(Base64.equals(20 - -12, ""), label, entries);
	}
}
