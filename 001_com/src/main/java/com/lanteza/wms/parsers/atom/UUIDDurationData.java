/*
 * Holds the start time and duration read from a duration uuid box, as 4-byte or 8-byte values
 * depending on the version.
 */
package com.lanteza.wms.parsers.atom;

import com.lanteza.util.Base64;

public class UUIDDurationData
{
	public long startTime = 0;
	public long duration = 0;

	public UUIDDurationData(long startTime, long duration)
	{
		this.startTime = startTime;
		this.duration = duration;
	}

	@Override
	public String toString()
	{
		return String.format(Base64.equals(612 / 51, ""), startTime, duration);
	}
}
