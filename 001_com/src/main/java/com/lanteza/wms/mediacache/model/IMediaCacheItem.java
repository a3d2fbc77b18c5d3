/*
 * Reads are served in blocks: posToBlock and getBlockPtr map a read position to a
 * MediaCacheBlockPtr, and isBlockInCache tells whether that block is already stored. While a block
 * is being fetched, it is kept among the pending writes under its block id until saveBlock. lock
 * and unlock keep a count that getLockCount reports.
 */
package com.lanteza.wms.mediacache.model;

import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReadWriteLock;

import java.io.File;
import java.util.Properties;

/**
 * A media file of a cache source, read in blocks that are kept in a cache store as they arrive.
 */
public interface IMediaCacheItem
{
	public boolean init(String mediaName, IMediaCacheStoreItem mediaCacheStoreItem);

	public String getMediaName();

	public WMSReadWriteLock getSyncLock();

	public IMediaCacheSource getMediaCacheSource();

	public void setMediaCacheSource(IMediaCacheSource mediaCacheSource);

	public boolean exists();

	public long length();

	public void setLength(long length);

	public long lastModified();

	public void setLastModified(long lastModified);

	public boolean validate();

	public boolean validate(Properties props);

	/**
	 * One read returns a MediaCacheReadResult; the other copies into target and returns a long
	 * count.
	 */
	public MediaCacheReadResult read(MediaCacheReadContext readContext, long offset, long len);

	public long read(MediaCacheReadContext readContext, long offset, byte[] target, long targetOffset, long targetSize);

	public void incPendingWriteCount();

	public void decPendingWriteCount();

	public long getPendingWriteCount();

	/**
	 * Pending writes are stored and looked up by the block id of a MediaCacheBlockPtr.
	 */
	public void addPendingWrites(MediaCacheBlockPtr blockPtr);

	public MediaCacheBlockPtr removePendingWrites(long blockId);

	public MediaCacheBlockPtr getPendingWrites(long blockId);

	public int lock();

	public int unlock();

	public int getLockCount();

	public MediaCacheItemInfo getInfo();

	public IMediaCacheStoreItem getStoreItem();

	public IMediaCacheStoreItem getStoreItem(boolean create);

	public long blockSize();

	public long getBlockSize();

	public long getBlockCount();

	public boolean isBlockInCache(long blockId);

	/**
	 * The returned pointer's getBlockOffset is blockId times blockSize.
	 */
	public MediaCacheBlockPtr getBlockPtr(long readPos, long readLen);

	public long posToBlock(long readPos);

	public void preload();

	public boolean isReadAheadTrigger(long readPos, int threshold);

	/**
	 * Takes the read position; isReadAheadTrigger takes a position and an int threshold.
	 */
	public void tiggerReadAhead(long readPos);

	public void readAhead();

	public void saveBlock(MediaCacheBlockPtr blockPtr);

	public File getMediaFile();

	public void close();

	public long getMinTimeToLive();

	public void setMinTimeToLive(long minTimeToLive);

	public long getMaxTimeToLive();

	public void setMaxTimeToLive(long maxTimeToLive);

	public String getLocalPath();

	public void setLocalPath(String localPath);

	public boolean isLocal();

	public void setLocal(boolean isLocal);
}
