/*
 * Reads a splice time: the first byte's top bit flags a time, whose 33-bit PTS takes that byte's
 * low bit plus the next four bytes. toString prefers utcSpliceTime, which only the int constructor
 * sets.
 */
package com.lanteza.wms.ads.InsertionCueingSCTE35;

import java.nio.ByteBuffer;

public class SpliceTime
{
	public boolean timeSpecified = false; // 1 bit
	public long ptsTime = -1; // 33 bits
	public long utcSpliceTime = -1; // 32 bits

	public SpliceTime(ByteBuffer bb)
	{
		int b1 = bb.get();
		timeSpecified = (b1 & 0x80) == 0x80;
		if (timeSpecified)
		{
			ptsTime = (b1 & 0x01L) << 32;
			ptsTime += bb.getInt() & 0xFFFFFFFFL;
		}
	}

	public SpliceTime(int utcSpliceTime)
	{
		this.timeSpecified = true;
		this.utcSpliceTime = utcSpliceTime & 0xFFFFFFFFL;
	}

	@Override
	public String toString()
	{
		if (utcSpliceTime >= 0)
			return "utcSpliceTime:" + utcSpliceTime;
		return timeSpecified ? "ptsTime:" + ptsTime : "ptsTime:unspecified";
	}
}
