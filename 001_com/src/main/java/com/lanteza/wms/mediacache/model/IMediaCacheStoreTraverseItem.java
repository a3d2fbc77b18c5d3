/*
 * Called once for each store item visited while a store is traversed.
 */
package com.lanteza.wms.mediacache.model;

public interface IMediaCacheStoreTraverseItem
{
	public void onItem(IMediaCacheStoreItem mediaCacheStoreItem);
}
