/*
 * Collects WebVTT cues into a map sorted by start time. The map is filled from a raw list and can
 * be added to later, and each method is synchronized on the data set.
 */
package com.lanteza.wms.timedtext.webvtt;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The WebVTT captions of a time range, keyed by their start time.
 */
public class TimedTextWebVTTDataSet
{
	private SortedMap<Long, TimedTextWebVTT> entries = new TreeMap<Long, TimedTextWebVTT>();

	@SuppressWarnings("rawtypes")
	public TimedTextWebVTTDataSet(List timedText)
	{
		if (timedText == null)
			return;
		// Items that are not TimedTextWebVTT, including nulls, are skipped without error.
		for (Object entry : timedText)
		{
			if (entry instanceof TimedTextWebVTT)
				add((TimedTextWebVTT)entry);
		}
	}

	public synchronized void add(TimedTextWebVTT timedTextWebVTT)
	{
		// Cues that share a start time collide on the key, so the later one replaces the earlier.
		entries.put(timedTextWebVTT.getStartTime(), timedTextWebVTT);
	}

	public synchronized SortedMap<Long, TimedTextWebVTT> getTimedTextMap()
	{
		// Returns the live map, not a copy. Later add calls show up in it, and reads through it
		// are not locked.
		return entries;
	}

	public synchronized boolean isEmpty()
	{
		return entries.isEmpty();
	}

	@Override
	public synchronized String toString()
	{
		return "TimedTextWebVTTDataSet" + entries;
	}
}
