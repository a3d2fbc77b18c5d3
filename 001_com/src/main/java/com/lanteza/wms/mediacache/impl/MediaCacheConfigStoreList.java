/*
 * Keeps the configured stores in the order they were added, duplicates included, for
 * MediaCacheImpl to create them in that order; log writes one info line per store.
 */
package com.lanteza.wms.mediacache.impl;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class MediaCacheConfigStoreList
{
	private List<MediaCacheConfigStoreItem> items = new ArrayList<MediaCacheConfigStoreItem>();

	public List<MediaCacheConfigStoreItem> getItems()
	{
		return items;
	}

	public void addItem(MediaCacheConfigStoreItem storeItem)
	{
		items.add(storeItem);
	}

	public void log()
	{
		for (MediaCacheConfigStoreItem storeItem : items)
			WMSLoggerFactory.getLogger(MediaCacheConfigStoreList.class).info("MediaCacheStore: " + storeItem);
	}
}
