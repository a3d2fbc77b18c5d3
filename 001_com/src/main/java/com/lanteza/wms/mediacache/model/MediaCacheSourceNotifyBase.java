/*
 * Empty bodies for both callbacks, so a subclass overrides only the one it needs.
 */
package com.lanteza.wms.mediacache.model;

abstract public class MediaCacheSourceNotifyBase implements IMediaCacheSourceNotify
{

	@Override
	public void onMediaCacheSourceCreate(IMediaCacheSource mediaCacheSource)
	{
	}

	@Override
	public void onMediaCacheSourceDestory(IMediaCacheSource mediaCacheSource)
	{
	}

}
