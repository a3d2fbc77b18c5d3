/*
 * A named origin of cached media with its own classes, path, default block size, lifetimes,
 * read-ahead and pass-through settings. canHandle picks the media names it serves, and it creates
 * new cache items or reloads them from a store item.
 */
package com.lanteza.wms.mediacache.model;

import com.lanteza.wms.application.WMSProperties;

/**
 * Where cached media comes from; a source handles the media names that it can serve.
 */
public interface IMediaCacheSource
{
	public String getName();

	public void setName(String name);

	public String getDescription();

	public void setDescription(String description);

	public String getBaseClass();

	public void setBaseClass(String baseClass);

	public String getReaderClass();

	public void setReaderClass(String readerClass);

	public String getSourcePath();

	public void setSourcePath(String sourcePath);

	/**
	 * The block size is given in bytes.
	 */
	public int getDefaultBlockSize();

	public void setDefaultBlockSize(int defaultBlockSizeBytes);

	public WMSProperties getProperties();

	public void setProperties(WMSProperties properties);

	public boolean canHandle(String mediaName);

	public MediaCache getMediaCache();

	public void setMediaCache(MediaCache mediaCache);

	public MediaCachePerformanceCounter getPerformanceCount();

	public long getMinTimeToLive();

	public void setMinTimeToLive(long minTimeToLive);

	public long getMaxTimeToLive();

	public void setMaxTimeToLive(long maxTimeToLive);

	public boolean isReadAhead();

	public void setReadAhead(boolean readAhead);

	public int getReadAheadThreshold();

	public void setReadAheadThreshold(int readAheadThreshold);

	public boolean isPassThru();

	public void setPassThru(boolean passThru);

	public IMediaCacheItem newCacheItem(String mediaName);

	public IMediaCacheItem loadCacheItem(String mediaName, IMediaCacheStoreItem mediaCacheStoreItem);

	/**
	 * This form also takes a length and last-modified time, so they need not be fetched again.
	 */
	public IMediaCacheItem loadCacheItem(String mediaName, IMediaCacheStoreItem mediaCacheStoreItem, long len, long lastModified);
}
