/*
 * Mutable holder of one cache item's figures, with a plain getter and setter per field and no
 * checks, so every value is kept exactly as a caller sets it and nothing here computes or
 * validates.
 */
package com.lanteza.wms.mediacache.model;

/**
 * A snapshot of a cache item's state, taken for the garbage collection of the cache.
 */
public class MediaCacheItemInfo
{
	/**
	 * The defaults describe an item with nothing recorded: inactive, not in a store, zero length,
	 * and no readers or pending work.
	 */
	private boolean active = false;
	private boolean inStore = false;
	private long length = 0;
	/**
	 * Defaults to -1 rather than 0, so a snapshot whose release time was never set can be told
	 * apart from one set to zero.
	 */
	private long lastRelease = -1;
	private int readerSize = 0;
	private long pendingWriteCount = 0;
	private int pendingReadAheadCount = 0;
	/**
	 * Both time-to-live bounds default to 0, and the setters take any value without relating one
	 * bound to the other.
	 */
	private long minTimeToLive = 0;
	private long maxTimeToLive = 0;

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public boolean isInStore()
	{
		return inStore;
	}

	public void setInStore(boolean inStore)
	{
		this.inStore = inStore;
	}

	public long getLength()
	{
		return length;
	}

	public void setLength(long length)
	{
		this.length = length;
	}

	public long getLastRelease()
	{
		return lastRelease;
	}

	public void setLastRelease(long lastRelease)
	{
		this.lastRelease = lastRelease;
	}

	public int getReaderSize()
	{
		return readerSize;
	}

	public void setReaderSize(int readerSize)
	{
		this.readerSize = readerSize;
	}

	public long getPendingWriteCount()
	{
		return pendingWriteCount;
	}

	public void setPendingWriteCount(long pendingWriteCount)
	{
		this.pendingWriteCount = pendingWriteCount;
	}

	public int getPendingReadAheadCount()
	{
		return pendingReadAheadCount;
	}

	public void setPendingReadAheadCount(int pendingReadAheadCount)
	{
		this.pendingReadAheadCount = pendingReadAheadCount;
	}

	public long getMinTimeToLive()
	{
		return minTimeToLive;
	}

	public void setMinTimeToLive(long minTimeToLive)
	{
		this.minTimeToLive = minTimeToLive;
	}

	public long getMaxTimeToLive()
	{
		return maxTimeToLive;
	}

	public void setMaxTimeToLive(long maxTimeToLive)
	{
		this.maxTimeToLive = maxTimeToLive;
	}
}
