package com.lanteza.wms.mediacache.model;

import com.lanteza.wms.logging.WMSLoggerFactory;

/**
 * Keeps the bytes of source reads that are waiting to be written to a store under a limit; a
 * request that would pass the limit is refused and its bytes are not cached.
 */
public class MediaCachePendingRequestTracker
{
	private long maxPendingRequestSize = 0;
	private long pendingRequestSize = 0;
	private String contextStr = "";
	private boolean debugLog = false;

	public MediaCachePendingRequestTracker(long maxPendingRequestSize)
	{
		this.maxPendingRequestSize = maxPendingRequestSize;
	}

	/**
	 * The check and the add happen under one lock, so two callers cannot both pass the limit. A
	 * request that exactly reaches the limit is accepted. Example: with max 1000 and pending 700,
	 * 300 fits, while 301 is refused and nothing is added.
	 */
	public synchronized boolean incPendingRequestSizeIfOK(long size)
	{
		if (pendingRequestSize + size > maxPendingRequestSize)
		{
			if (debugLog)
				WMSLoggerFactory.getLogger(MediaCachePendingRequestTracker.class).info("MediaCachePendingRequestTracker[" + contextStr + "]: refused " + size + " bytes, pending:" + pendingRequestSize + " max:" + maxPendingRequestSize);
			return false;
		}
		pendingRequestSize += size;
		return true;
	}

	/**
	 * Give back only sizes that incPendingRequestSizeIfOK accepted, or the pending count drifts
	 * away from the real bytes.
	 */
	public synchronized void decPendingRequestSize(long size)
	{
		pendingRequestSize -= size;
	}

	public synchronized long getPendingRequestSize()
	{
		return pendingRequestSize;
	}

	public long getMaxPendingRequestSize()
	{
		return maxPendingRequestSize;
	}

	public String getContextStr()
	{
		return contextStr;
	}

	public void setContextStr(String contextStr)
	{
		this.contextStr = contextStr;
	}

	public boolean isDebugLog()
	{
		return debugLog;
	}

	public void setDebugLog(boolean debugLog)
	{
		this.debugLog = debugLog;
	}
}
