/*
 * Seven independent running byte totals, each an AtomicLong so that threads can add to them
 * concurrently without a lock. Each inc method adds the given count, so a negative argument lowers
 * the total. Each getter returns the current value. The totals are read one at a time, so a series
 * of getter calls is not one consistent snapshot.
 */
package com.lanteza.wms.mediacache.model;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Byte counts of where the reads of a media cache (or of one of its sources) were served from.
 */
public class MediaCachePerformanceCounter
{
	private AtomicLong readSource = new AtomicLong();
	private AtomicLong readCache = new AtomicLong();
	private AtomicLong hitPendingWrites = new AtomicLong();
	private AtomicLong hitStore = new AtomicLong();
	private AtomicLong missNotInCache = new AtomicLong();
	private AtomicLong missWriteFull = new AtomicLong();
	private AtomicLong missStoreFull = new AtomicLong();

	/**
	 * addAndGet keeps concurrent increments from being lost; the sum it returns is discarded.
	 */
	public void incReadSource(long bytes)
	{
		readSource.addAndGet(bytes);
	}

	public void incReadCache(long bytes)
	{
		readCache.addAndGet(bytes);
	}

	public void incHitPendingWrites(long bytes)
	{
		hitPendingWrites.addAndGet(bytes);
	}

	public void incHitStore(long bytes)
	{
		hitStore.addAndGet(bytes);
	}

	public void incMissNotInCache(long bytes)
	{
		missNotInCache.addAndGet(bytes);
	}

	public void incMissWriteFull(long bytes)
	{
		missWriteFull.addAndGet(bytes);
	}

	public void incMissStoreFull(long bytes)
	{
		missStoreFull.addAndGet(bytes);
	}

	public long getReadSource()
	{
		return readSource.get();
	}

	public long getReadCache()
	{
		return readCache.get();
	}

	public long getHitPendingWrites()
	{
		return hitPendingWrites.get();
	}

	public long getHitStore()
	{
		return hitStore.get();
	}

	public long getMissNotInCache()
	{
		return missNotInCache.get();
	}

	public long getMissWriteFull()
	{
		return missWriteFull.get();
	}

	public long getMissStoreFull()
	{
		return missStoreFull.get();
	}
}
