package com.lanteza.wms.logging;

/**
 * Lets a message that may repeat often through at most once per interval.
 */
public class WMSLoggingThrottle
{
	private static final long INTERVAL = 5000;

	/**
	 * -1: nothing logged yet. Calls at 0, 3000 and 5000 ms: the first and third pass.
	 */
	private long lastLogTime = -1;

	/**
	 * Whether to log now: true for the first call and then once an interval has passed.
	 */
	public synchronized boolean doLog()
	{
		long now = System.currentTimeMillis();
		if (lastLogTime >= 0 && now - lastLogTime < INTERVAL)
			return false;
		lastLogTime = now;
		return true;
	}
}
