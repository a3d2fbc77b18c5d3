package com.lanteza.wms.mediacache.model;

import java.util.Properties;

/**
 * The files in a cache store that hold one item: its media, its properties and its block mask.
 */
public interface IMediaCacheStoreItem
{
	public MediaCacheStore getStore();

	public long length();

	public void setLength(long length);

	/**
	 * One path for each file the item keeps: its media, its properties and its block mask.
	 */
	public String getMediaPath();

	public String getPropertiesPath();

	public String getBlockPath();

	public Properties getProperties();

	public void setProperties(Properties props);

	public byte[] getBlockMask();

	public void setBlockMask(byte[] blockMask);

	/**
	 * Marks a range, given by start and length, in the item's block mask.
	 */
	public void updateBlockMask(byte[] blockMask, long start, long length);

	public void initMedia(long length);
}
