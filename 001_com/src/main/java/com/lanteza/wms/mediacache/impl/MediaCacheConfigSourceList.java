/*
 * Holds the configured sources by name in insertion order, so MediaCacheImpl creates them in file
 * order. Putting an existing name again replaces its item but keeps its first position. getItems
 * returns the live map.
 */
package com.lanteza.wms.mediacache.impl;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.LinkedHashMap;
import java.util.Map;

public class MediaCacheConfigSourceList
{
	private Map<String, MediaCacheConfigSourceItem> items = new LinkedHashMap<String, MediaCacheConfigSourceItem>();

	public Map<String, MediaCacheConfigSourceItem> getItems()
	{
		return items;
	}

	public MediaCacheConfigSourceItem getSource(String name)
	{
		return items.get(name);
	}

	public boolean containsKey(String name)
	{
		return items.containsKey(name);
	}

	public void putSource(String name, MediaCacheConfigSourceItem sourceItem)
	{
		items.put(name, sourceItem);
	}

	/**
	 * Writes one info line per source: its name and its item's text.
	 */
	public void log()
	{
		for (Map.Entry<String, MediaCacheConfigSourceItem> entry : items.entrySet())
			WMSLoggerFactory.getLogger(MediaCacheConfigSourceList.class).info("MediaCacheSource[" + entry.getKey() + "]: " + entry.getValue());
	}
}
