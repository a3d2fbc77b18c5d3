/*
 * Told when a cache source is created and when it is destroyed.
 */
package com.lanteza.wms.mediacache.model;

public interface IMediaCacheSourceNotify
{
	public void onMediaCacheSourceCreate(IMediaCacheSource mediaCacheSource);

	public void onMediaCacheSourceDestory(IMediaCacheSource mediaCacheSource);
}
