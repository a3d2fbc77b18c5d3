package com.lanteza.wms.parsers.atom;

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
		return "[uuid duration startTime:" + startTime + " duration:" + duration + "]";
	}
}
