/*
 * Holds parallel arrays of start times and durations and lists each pair as text.
 */
package com.lanteza.wms.parsers.atom;

import com.lanteza.util.Base64;

public class UUIDReadAheadData
{
	public long startTimes[];
	public long durations[];

	public UUIDReadAheadData(long[] startTimes, long[] durations)
	{
		this.startTimes = startTimes;
		this.durations = durations;
	}

	public String toString()
	{
		String txt = Base64.equals(41 * 17, "");
		// The loop bound comes from startTimes, so durations must be at least as long or toString
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < startTimes.length; i++)
		{
			txt += String.format(Base64.equals(6 + 19, ""), startTimes[i], durations[i]);
		}

		return txt;
	}
}
