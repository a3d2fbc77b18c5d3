/*
 * Holds key-value info about one response, plus its size and how much of it has been sent. Every
 * method holds the object's lock.
 */
package com.lanteza.wms.client;

import java.util.HashMap;
import java.util.Map;

public class ClientResponseTracker
{
	private Map<String, Object> info = new HashMap<String, Object>();
	private long size = 0;
	private long sent = 0;

	public synchronized void putInfo(String key, Object value)
	{
		info.put(key, value);
	}

	public synchronized Object getInfo(String key)
	{
		return info.get(key);
	}

	public synchronized boolean isEmpty()
	{
		return info.isEmpty();
	}

	public synchronized long getSize()
	{
		return size;
	}

	public synchronized void setSize(long size)
	{
		// Size is at least 1, so a zero or negative length becomes 1.
		this.size = Math.max(1, size);
	}

	public synchronized long getSent()
	{
		return sent;
	}

	public synchronized void setSent(long sent)
	{
		// Sent is capped at the current size, so setSize must come first. Before that, size is 0
		// and any value is stored as at most 0.
		this.sent = Math.min(sent, size);
	}
}
