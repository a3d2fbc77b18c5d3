package com.lanteza.wms.dvr;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.vhost.ThreadPool;

/**
 * Purges a recording store's entries that fall out of its DVR window. As the
 * store's DVR time advances, entries ending more than the window before it
 * are purged through the stream manager, at most once per purge interval, on
 * the virtual host's handler threads when there are any.
 */
public abstract class DvrPurgeControllerBase implements IDvrPurgeController
{
	/**
	 * In DVR time, not wall-clock time.
	 */
	protected static final long PURGE_INTERVAL = 5000;

	protected IDvrStreamStore store = null;
	protected int dvrWindowSize = 0;
	protected long currentDvrTime = 0;
	protected long lastDvrTimePurgeOccurred = 0;
	protected long lastPurgeTime = 0;
	protected long nextPurgeTime = 0;

	@Override
	public void init(IDvrStreamStore store)
	{
		this.store = store;
		this.dvrWindowSize = store.getDvrStorageWindowSeconds();
	}

	@Override
	public long getCurrentTime()
	{
		return currentDvrTime;
	}

	@Override
	public long getLastPurgeTime()
	{
		return lastPurgeTime;
	}

	@Override
	public void setCurrentDvrTime(long currentDvrTime)
	{
		this.currentDvrTime = currentDvrTime;
		if (store == null)
			return;

		// Reread on each update so a change to the window applies at once; 0 or less disables
		// purging.
		dvrWindowSize = store.getDvrStorageWindowSeconds();
		if (dvrWindowSize <= 0 || currentDvrTime < nextPurgeTime)
			return;

		// With a 60 s window at DVR time 100000, the expire time is 40000; at DVR time 60000 or
		// less nothing is old enough yet.
		long expireTime = currentDvrTime - dvrWindowSize * 1000L;
		if (expireTime <= 0)
			return;

		IDvrManifest manifest = store.getManifest();
		if (manifest == null)
			return;

		// Set before asking for entries, so a check that finds nothing still waits the interval;
		// not set while there is no manifest, so the next update checks again.
		nextPurgeTime = currentDvrTime + PURGE_INTERVAL;
		final DvrManifestEntryRangeGroup entriesToPurge = manifest.getEntriesToPurge(expireTime);
		if (entriesToPurge == null || entriesToPurge.isEmpty())
			return;

		// The expire time used, not the moment of the purge.
		lastPurgeTime = expireTime;
		lastDvrTimePurgeOccurred = currentDvrTime;

		// the caller holds the store's lock: purge through the manager (which takes its own lock) on another thread
		Runnable purge = new Runnable()
		{
			@Override
			public void run()
			{
				IDvrStreamManager manager = store.getDvrManager();
				if (manager != null)
					manager.purgeManifestEntries(store.getStreamName(), entriesToPurge);
				else
					store.purgeEntries(entriesToPurge);
			}
		};
		IApplicationInstance appInstance = store.getAppInstance();
		ThreadPool threadPool = (appInstance == null || appInstance.getVHost() == null) ? null : appInstance.getVHost().getHandlerThreadPool();
		// Without a handler pool the purge runs on the calling thread before this returns.
		if (threadPool != null)
			threadPool.execute(purge);
		else
			purge.run();
	}
}
