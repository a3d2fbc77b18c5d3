/*
 * Told when a cache store is created and when it is destroyed.
 */
package com.lanteza.wms.mediacache.model;

public interface IMediaCacheStoreNotify
{
	public void onMediaCacheStoreCreate(MediaCacheStore mediaCacheStore);

	public void onMediaCacheStoreDestory(MediaCacheStore mediaCacheStore);
}
