/*
 * Keeps running totals that callers add to through the increment methods, or take over in bulk
 * from two snapshots with addDifference. The rate getters share one set of snapshots: the first
 * one called after at least RATEINTERVAL ms recomputes all four rates at once, and calls made
 * before then return the cached values. Every counter and rate read is synchronized on the
 * instance.
 */
package com.lanteza.util;

/**
 * Counts the messages and bytes that pass in, out and lost, and the bytes read from files, with
 * per second rates measured over at least one second between reads.
 */
public class IOPerformanceCounter implements Cloneable
{
	private static final long RATEINTERVAL = 1000;

	private long messagesInCount = 0;
	private long messagesInBytes = 0;
	private long messagesOutCount = 0;
	private long messagesOutBytes = 0;
	private long messagesLossCount = 0;
	private long messagesLossBytes = 0;
	private long fileInCount = 0;
	private long fileInBytes = 0;

	private long rateTime = System.currentTimeMillis();
	/**
	 * Counter values at the last rate refresh, in the order in messages, in bytes, out messages,
	 * out bytes; they start at zero, so the first rate covers everything counted since
	 * construction.
	 */
	private long[] rateSnapshot = new long[4];
	/**
	 * Cached per-second rates in the same order as rateSnapshot; they stay 0 until a second has
	 * passed.
	 */
	private double[] rates = new double[4];

	public synchronized long incrementMessagesIn(long bytes, long count)
	{
		messagesInBytes += bytes;
		messagesInCount += count;
		// Returns the new byte total, not the count.
		return messagesInBytes;
	}

	public long incrementMessagesIn(long bytes)
	{
		return incrementMessagesIn(bytes, 1);
	}

	public synchronized long incrementMessagesOut(long bytes, long count)
	{
		messagesOutBytes += bytes;
		messagesOutCount += count;
		return messagesOutBytes;
	}

	public long incrementMessagesOut(long bytes)
	{
		return incrementMessagesOut(bytes, 1);
	}

	public synchronized long incrementMessagesLoss(long bytes, long count)
	{
		messagesLossBytes += bytes;
		messagesLossCount += count;
		return messagesLossBytes;
	}

	public synchronized long incrementFileIn(long bytes)
	{
		fileInBytes += bytes;
		fileInCount++;
		return fileInBytes;
	}

	/**
	 * Adds what current counted beyond last. A null last counts as nothing.
	 */
	public synchronized void addDifference(IOPerformanceCounter current, IOPerformanceCounter last)
	{
		// With no earlier snapshot, the zero counts of a fresh instance make the full totals of
		// current be added; for example, current 500 bytes in and last 300 adds 200.
		IOPerformanceCounter base = last == null ? new IOPerformanceCounter() : last;
		messagesInCount += current.messagesInCount - base.messagesInCount;
		messagesInBytes += current.messagesInBytes - base.messagesInBytes;
		messagesOutCount += current.messagesOutCount - base.messagesOutCount;
		messagesOutBytes += current.messagesOutBytes - base.messagesOutBytes;
		messagesLossCount += current.messagesLossCount - base.messagesLossCount;
		messagesLossBytes += current.messagesLossBytes - base.messagesLossBytes;
		fileInCount += current.fileInCount - base.fileInCount;
		fileInBytes += current.fileInBytes - base.fileInBytes;
	}

	public synchronized long getMessagesInCount()
	{
		return messagesInCount;
	}

	public synchronized long getMessagesInBytes()
	{
		return messagesInBytes;
	}

	public synchronized long getMessagesOutCount()
	{
		return messagesOutCount;
	}

	public synchronized long getMessagesOutBytes()
	{
		return messagesOutBytes;
	}

	public long getMessagesInCountRate()
	{
		return (long) getRate(0);
	}

	public double getMessagesInBytesRate()
	{
		return getRate(1);
	}

	public long getMessagesOutCountRate()
	{
		return (long) getRate(2);
	}

	public double getMessagesOutBytesRate()
	{
		return getRate(3);
	}

	private synchronized double getRate(int index)
	{
		long now = System.currentTimeMillis();
		long elapsed = now - rateTime;
		if (elapsed >= RATEINTERVAL)
		{
			long[] values = {messagesInCount, messagesInBytes, messagesOutCount, messagesOutBytes};
			for (int i = 0; i < values.length; i++)
			{
				// Change since the last refresh scaled to a second; for example, 5000 more bytes
				// out over 2500 ms gives 2000.0 bytes per second.
				rates[i] = (values[i] - rateSnapshot[i]) * 1000.0 / elapsed;
				rateSnapshot[i] = values[i];
			}
			// Loss and file counters have no rate; only these four are snapshotted.
			rateTime = now;
		}
		return rates[index];
	}

	@Override
	public synchronized IOPerformanceCounter clone()
	{
		try
		{
			IOPerformanceCounter ret = (IOPerformanceCounter)super.clone();
			// super.clone shares the arrays, so they are copied to keep a later rate refresh on
			// one instance from changing the other.
			ret.rateSnapshot = rateSnapshot.clone();
			ret.rates = rates.clone();
			return ret;
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
