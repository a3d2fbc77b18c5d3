/*
 * Tracks pings awaiting an answer by id, each with its send time and an optional callback. Each
 * ping is settled once: either when handleResult gets its reply, or when checkPingTimeout finds it
 * older than PING_TIMEOUT and reports it as failed.
 */
package com.lanteza.wms.client;

import com.lanteza.wms.module.IModulePingResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientPingResults
{
	/**
	 * Uses the same units and clock as the timestamps passed to add and checkPingTimeout.
	 */
	public static final long PING_TIMEOUT = 12000;

	class PendingPing
	{
		long timestamp = 0;
		IModulePingResult result = null;

		PendingPing(long timestamp, IModulePingResult result)
		{
			this.timestamp = timestamp;
			this.result = result;
		}
	}

	private Map<Integer, PendingPing> pendingPings = new HashMap<Integer, PendingPing>();

	public synchronized int add(long timestamp, int id, IModulePingResult result)
	{
		// An id reused before its answer arrives replaces the earlier entry, whose callback is
		// then never called.
		pendingPings.put(id, new PendingPing(timestamp, result));
		return id;
	}

	public long handleResult(Client client, int id, boolean result)
	{
		PendingPing pendingPing = null;
		synchronized(this)
		{
			pendingPing = pendingPings.remove(id);
		}

		// Returns -1 for an unknown or already settled id; otherwise returns the send timestamp,
		// even when there is no callback.
		if (pendingPing == null)
			return -1;

		if (pendingPing.result != null)
			pendingPing.result.onResult(client, pendingPing.timestamp, id, result);
		return pendingPing.timestamp;
	}

	public void checkPingTimeout(Client client, long timeSinceStart)
	{
		List<Integer> timedOut = new ArrayList<Integer>();
		synchronized(this)
		{
			// Ids are gathered under the lock and settled afterwards, so callbacks never run while
			// the map is locked. With a 12000 timeout, a ping added at 1000 times out at a check
			// at 13001 but not at 13000.
			for (Map.Entry<Integer, PendingPing> entry : pendingPings.entrySet())
			{
				if (timeSinceStart - entry.getValue().timestamp > PING_TIMEOUT)
					timedOut.add(entry.getKey());
			}
		}

		for (int id : timedOut)
			handleResult(client, id, false);
	}
}
