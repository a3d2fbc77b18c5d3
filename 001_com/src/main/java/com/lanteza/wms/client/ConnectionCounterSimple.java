/*
 * Keeps four counters under the object's lock: the number of open connections, plus running totals
 * of attempts, accepts and rejects. The methods here keep total equal to accepted plus rejected.
 */
package com.lanteza.wms.client;

import java.util.Date;

public class ConnectionCounterSimple
{
	protected long current = 0;
	protected long total = 0;
	protected long totalAccepted = 0;
	protected long totalRejected = 0;

	/**
	 * The holder, date and time arguments do not affect the counts here.
	 */
	public synchronized void incrementAccept(ConnectionHolder holder, Date date, long time)
	{
		current++;
		total++;
		totalAccepted++;
	}

	public synchronized void incrementReject(ConnectionHolder holder, int reason, Date date, long time)
	{
		total++;
		totalRejected++;
	}

	public synchronized void decrement(ConnectionHolder holder, boolean flag, Date date, long time)
	{
		// current stops at zero, so a disconnect without a matching accept changes nothing.
		if (current > 0)
			current--;
	}

	public synchronized long getCurrent()
	{
		return current;
	}

	public synchronized long getTotal()
	{
		return total;
	}

	public synchronized long getTotalAccepted()
	{
		return totalAccepted;
	}

	public synchronized long getTotalRejected()
	{
		return totalRejected;
	}
}
