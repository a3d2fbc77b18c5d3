package com.lanteza.wms.mediacache.model;

/**
 * Base class to trap events for a MediaCacheStore using the IMediaCacheStoreNotify interface.
 * @see com.lanteza.wms.mediacache.model.IMediaCacheStoreNotify
 */
public abstract class MediaCacheStoreNotifyBase implements IMediaCacheStoreNotify {

	/**
     * This function will be called when a MediaCacheStore is created.
     * @param mediaCacheStore the MediaCacheStore object that was created
	 */
	@Override
	public void onMediaCacheStoreCreate(MediaCacheStore mediaCacheStore) {
	}

	/**
     * This function will be called when a MediaCacheStore is destroyed.
     * @param mediaCacheStore the MediaCacheStore object that was destroyed
	 */
	@Override
	public void onMediaCacheStoreDestory(MediaCacheStore mediaCacheStore) {
	}
}
