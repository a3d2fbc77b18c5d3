/*
 * One store's settings as loaded from configuration, defaulting to 16 by 16 folders and 1000
 * files. MediaCacheImpl turns each item into a MediaCacheStore through configureMediaCacheStore
 * before it creates the store's folder.
 */
package com.lanteza.wms.mediacache.impl;

import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.mediacache.model.MediaCacheStore;

public class MediaCacheConfigStoreItem
{
	private String path = null;
	private long maxSize = 0;
	private int level1FolderCount = 16;
	private int level2FolderCount = 16;
	private int fileCount = 1000;
	private long writeRate = 0;
	private long writeRateMaxBucketSize = 0;
	private int writeRateFillFrequency = 100;

	/**
	 * Each item owns its own property set, which callers fill through getProperties before the
	 * store is configured.
	 */
	private WMSProperties properties = new WMSProperties();

	@Override
	public String toString()
	{
		// One line in the form {path:... properties:...}; this is the text that
		// MediaCacheConfigStoreList.log writes.
		return "{path:" + path + " maxSize:" + maxSize + " level1FolderCount:" + level1FolderCount + " level2FolderCount:" + level2FolderCount + " fileCount:" + fileCount
				+ " writeRate:" + writeRate + " writeRateMaxBucketSize:" + writeRateMaxBucketSize + " writeRateFillFrequency:" + writeRateFillFrequency + " properties:" + properties + "}";
	}

	/**
	 * Copies every scalar setting onto the store, then passes this item's properties and the
	 * store's property set to WMSProperties.cloneProperties.
	 */
	public void configureMediaCacheStore(MediaCacheStore store)
	{
		store.setPath(path);
		store.setMaxSize(maxSize);
		store.setLevel1FolderCount(level1FolderCount);
		store.setLevel2FolderCount(level2FolderCount);
		store.setFileCount(fileCount);
		store.setWriteRate(writeRate);
		store.setWriteRateMaxBucketSize(writeRateMaxBucketSize);
		store.setWriteRateFillFrequency(writeRateFillFrequency);

		WMSProperties.cloneProperties(properties, store.getProperties());
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public long getMaxSize()
	{
		return maxSize;
	}

	public void setMaxSize(long maxSize)
	{
		this.maxSize = maxSize;
	}

	public int getLevel1FolderCount()
	{
		return level1FolderCount;
	}

	public void setLevel1FolderCount(int level1FolderCount)
	{
		this.level1FolderCount = level1FolderCount;
	}

	public int getLevel2FolderCount()
	{
		return level2FolderCount;
	}

	public void setLevel2FolderCount(int level2FolderCount)
	{
		this.level2FolderCount = level2FolderCount;
	}

	public int getFileCount()
	{
		return fileCount;
	}

	public void setFileCount(int fileCount)
	{
		this.fileCount = fileCount;
	}

	public long getWriteRate()
	{
		return writeRate;
	}

	public void setWriteRate(long writeRate)
	{
		this.writeRate = writeRate;
	}

	public long getWriteRateMaxBucketSize()
	{
		return writeRateMaxBucketSize;
	}

	public void setWriteRateMaxBucketSize(long writeRateMaxBucketSize)
	{
		this.writeRateMaxBucketSize = writeRateMaxBucketSize;
	}

	public int getWriteRateFillFrequency()
	{
		return writeRateFillFrequency;
	}

	public void setWriteRateFillFrequency(int writeRateFillFrequency)
	{
		this.writeRateFillFrequency = writeRateFillFrequency;
	}

	public WMSProperties getProperties()
	{
		return properties;
	}
}
