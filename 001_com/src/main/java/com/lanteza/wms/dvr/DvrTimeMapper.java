package com.lanteza.wms.dvr;

/**
 * Maps packet timecodes onto the continuous DVR timeline: a packet time maps
 * to the DVR time of the current mapping plus its distance from the mapping's
 * packet time. After a reset the first packet time seen starts a new mapping
 * at the pending DVR time.
 */
public class DvrTimeMapper
{
	private long dvrTime = 0;
	private long packetTime = 0;
	private long nextDvrTime = 0;
	private boolean resetPending = true;

	public DvrTimeMapper(long nextDvrTime)
	{
		resetNextDvrTime(nextDvrTime);
	}

	public synchronized void setMapping(long dvrTime, long packetTime)
	{
		this.dvrTime = dvrTime;
		this.packetTime = packetTime;
		this.resetPending = false;
	}

	public synchronized void resetNextDvrTime(long nextDvrTime)
	{
		this.nextDvrTime = nextDvrTime;
		this.resetPending = true;
	}

	public synchronized long getDvrTime(long packetTime)
	{
		// After a reset, the first packet time seen becomes the anchor, so it maps exactly to the
		// pending DVR time.
		if (resetPending)
			setMapping(nextDvrTime, packetTime);
		// Example: a mapping of DVR 5000 at packet 2000 maps packet 2600 to 5600 and packet 1800
		// to 4800.
		return dvrTime + (packetTime - this.packetTime);
	}

	public synchronized long getDvrTime()
	{
		return dvrTime;
	}

	public synchronized long getPacketTime()
	{
		return packetTime;
	}

	@Override
	public String toString()
	{
		return String.format("DvrTimeMapper{dvrTime:%d, packetTime:%d, nextDvrTime:%d, resetPending:%b}", dvrTime, packetTime, nextDvrTime, resetPending);
	}
}
