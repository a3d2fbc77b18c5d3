/*
 * run() and callers of getByteAllocation share bucketSize under this object's monitor: callers
 * wait while the bucket is empty and each fill wakes them. The thread must be started for tokens
 * to arrive, and quit() ends both the filling and the waiting.
 */
package com.lanteza.util;

/**
 * Limits a byte rate with a token bucket: every fill period the thread adds rate*period/1000
 * tokens, up to the bucket size, and each byte written takes one token.
 */
public class BandwidthThrottlerTokenBased extends Thread implements IBandwidthThrottler
{
	private long rate = 0;
	private long maxBucketSize = 0;
	/**
	 * Milliseconds waited between fills and between a caller's re-checks; values below 1 count as
	 * 1.
	 */
	private int fillFrequency = 100;
	private long bucketSize = 0;
	private boolean running = true;

	private long throughput = 0;
	private long throughputBytes = 0;
	private long throughputTime = System.currentTimeMillis();

	@Override
	public void run()
	{
		long lastFill = System.currentTimeMillis();
		while (true)
		{
			synchronized (this)
			{
				if (!running)
					break;
				long now = System.currentTimeMillis();
				// With a rate of 10000 bytes/s and 100 ms since the last fill, this gives 10000 *
				// 100 / 1000 = 1000 tokens.
				long tokens = rate * (now - lastFill) / 1000;
				if (tokens > 0)
				{
					// lastFill moves only when whole tokens were added, so time worth less than
					// one token carries over: at 5 bytes/s, 100 ms earns none but 200 ms earns
					// one.
					lastFill = now;
					// Without a set maximum the bucket holds one second of tokens at the current
					// rate, and at least 1.
					long limit = maxBucketSize > 0 ? maxBucketSize : Math.max(rate, 1);
					bucketSize = Math.min(limit, bucketSize + tokens);
					notifyAll();
				}
				try
				{
					wait(Math.max(1, fillFrequency));
				}
				catch (InterruptedException e)
				{
					break;
				}
			}
		}
	}

	public synchronized long getByteAllocation(int requested)
	{
		// Loops because a wakeup may come before any tokens exist or after another caller has
		// taken them. At rate 0 no tokens are ever added, so callers wait until quit().
		while (running && bucketSize <= 0 && requested > 0)
		{
			try
			{
				wait(Math.max(1, fillFrequency));
			}
			catch (InterruptedException e)
			{
				// Keeps the interrupt visible to the caller and grants nothing.
				Thread.currentThread().interrupt();
				return 0;
			}
		}
		// After quit() the full request is granted and the bucket is left alone. Otherwise the
		// grant is capped by the tokens held: asking for 500 with 300 held gives 300 and empties
		// the bucket.
		long allocated = running ? Math.min(requested, bucketSize) : requested;
		bucketSize -= running ? allocated : 0;
		updateThroughput(allocated);
		return allocated;
	}

	private void updateThroughput(long bytes)
	{
		throughputBytes += bytes;
		long now = System.currentTimeMillis();
		if (now - throughputTime >= 1000)
		{
			// 5000 bytes granted over 1250 ms give 4000 bytes/s. The window resets only after a
			// second has passed, and only when bytes are granted.
			throughput = throughputBytes * 1000 / (now - throughputTime);
			throughputBytes = 0;
			throughputTime = now;
		}
	}

	public synchronized void quit()
	{
		running = false;
		notifyAll();
	}

	/**
	 * Bytes per second handed out, measured over the last second or more.
	 */
	public synchronized long getThroughput()
	{
		return throughput;
	}

	public synchronized long getRate()
	{
		return rate;
	}

	public synchronized void setRate(long rate)
	{
		this.rate = rate;
	}

	public synchronized long getBucketSize()
	{
		return bucketSize;
	}

	public synchronized long getMaxBucketSize()
	{
		return maxBucketSize;
	}

	public synchronized void setMaxBucketSize(long maxBucketSize)
	{
		this.maxBucketSize = maxBucketSize;
	}

	public synchronized void setFillFrequency(int fillFrequency)
	{
		this.fillFrequency = fillFrequency;
	}
}
