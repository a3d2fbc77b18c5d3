package com.lanteza.wms.mediacache.model;

/**
 * Runnable that reads the next pending read-ahead block of a cache item.
 */
public class MediaCacheReadAhead implements Runnable
{
	private IMediaCacheItem item = null;

	/**
	 * item must not be null, because run calls it without a check.
	 */
	public MediaCacheReadAhead(IMediaCacheItem item)
	{
		this.item = item;
	}

	@Override
	public void run()
	{
		item.readAhead();
	}
}
