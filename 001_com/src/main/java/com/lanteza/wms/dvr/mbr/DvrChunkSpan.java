package com.lanteza.wms.dvr.mbr;

import com.lanteza.wms.dvr.TimeMapRecord;

/**
 * A run of consecutive chunks, from startIndex to endIndex, that starts at the
 * DVR, packet and UTC times of its time map record and lasts duration ms.
 */
public class DvrChunkSpan extends TimeMapRecord
{
	public long startIndex = 0;
	public long endIndex = 0;
	public long duration = 0;

	public DvrChunkSpan(long startIndex, long endIndex, long duration, long dvrTime, long packetTimecode, long utcTimecode)
	{
		super(dvrTime, packetTimecode, utcTimecode);
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.duration = duration;
	}

	/**
	 * Copies the record's times and name; startIndex, endIndex and duration start at 0 for the
	 * caller to fill in.
	 */
	public static DvrChunkSpan create(TimeMapRecord record)
	{
		DvrChunkSpan span = new DvrChunkSpan(0, 0, 0, record.dvrTime, record.packetTimecode, record.utcTimecode);
		span.name = record.name;
		return span;
	}

	@Override
	public String toString()
	{
		return String.format("DvrChunkSpan{startIndex:%d, endIndex:%d, duration:%d, dvrTime:%d, packetTimecode:%d, utcTimecode:%d}", startIndex, endIndex, duration, dvrTime, packetTimecode, utcTimecode);
	}
}
