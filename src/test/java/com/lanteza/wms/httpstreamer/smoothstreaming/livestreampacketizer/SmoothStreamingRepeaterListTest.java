/*
 * Checks that trimming a Smooth Streaming repeater list whose fragments last less than the limit
 * keeps every item.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SmoothStreamingRepeaterListTest
{
	/**
	 * Builds one repeater item of the given type and time range and appends it to the list.
	 */
	private static void add(SmoothStreamingRepeaterList list, int repeaterType, long startTime, long endTime)
	{
		SmoothStreamingRepeaterHolder item = new SmoothStreamingRepeaterHolder();
		item.setRepeaterType(repeaterType);
		item.setStartTime(startTime);
		item.setEndTime(endTime);
		list.addRepeaterItem(item);
	}

	// four fragments of two seconds, in 100 ns units, against a five minute limit
	@Test
	public void aBufferShorterThanALongLimitKeepsAllFragments()
	{
		SmoothStreamingRepeaterList list = new SmoothStreamingRepeaterList(new Object(), 9);
		for (long start = 0; start < 80000000L; start += 20000000L)
		{
			// Each fragment adds three items, and only the end item carries an end time; the other
			// two use -1.
			add(list, SmoothStreamingRepeaterHolder.REPEATER_STARTFRAGMENT, start, -1);
			add(list, SmoothStreamingRepeaterHolder.REPEATER_ENDFRAGMENT, start, start + 20000000L);
			add(list, SmoothStreamingRepeaterHolder.REPEATER_SETFRAGMENTHEADER, start, -1);
		}

		list.trim(1, 300000, 0);

		List<SmoothStreamingRepeaterHolder> items = new ArrayList<SmoothStreamingRepeaterHolder>();
		list.getRepeaterItems(items, -1);
		// Four fragments of three items each give 12, so the trim removed none.
		assertEquals(12, items.size());
	}
}
