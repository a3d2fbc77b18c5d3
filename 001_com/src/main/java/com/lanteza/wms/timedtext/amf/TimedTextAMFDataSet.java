/*
 * Collects AMF captions into a map ordered by start time, so reading them returns captions in time
 * order.
 */
package com.lanteza.wms.timedtext.amf;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The AMF captions of a time range, keyed by their start time.
 */
public class TimedTextAMFDataSet
{
	private SortedMap<Long, TimedTextAMF> entries = new TreeMap<Long, TimedTextAMF>();

	@SuppressWarnings("rawtypes")
	public TimedTextAMFDataSet(List timedText)
	{
		// A null list gives an empty set; elements that are not TimedTextAMF are skipped.
		if (timedText == null)
			return;
		for (Object entry : timedText)
		{
			if (entry instanceof TimedTextAMF)
				add((TimedTextAMF)entry);
		}
	}

	public synchronized void add(TimedTextAMF timedTextAMF)
	{
		// A caption with the same start time as an existing one replaces it; for example, two
		// captions at 5000 leave only the later one.
		entries.put(timedTextAMF.getStartTime(), timedTextAMF);
	}

	public synchronized SortedMap<Long, TimedTextAMF> getTimedTextMap()
	{
		// Returns the map itself, not a copy.
		return entries;
	}

	@Override
	public synchronized String toString()
	{
		return "TimedTextAMFDataSet" + entries;
	}
}
