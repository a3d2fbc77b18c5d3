/*
 * Called when a per-host info record is added to or removed from a source.
 */
package com.lanteza.wms.mediacache.impl;

public interface IMediaCacheSourceBasicPerSourceInfoListener
{
	public void onPerSourceInfoAdd(IMediaCacheSourceBasicPerSourceInfo perSourceInfo);

	public void onPerSourceInfoRemove(IMediaCacheSourceBasicPerSourceInfo perSourceInfo);
}
