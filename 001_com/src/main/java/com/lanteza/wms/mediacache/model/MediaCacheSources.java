/*
 * Keeps named media cache sources in a map guarded by its own monitor, so adds, lookups and clears
 * from different threads don't interleave.
 */
package com.lanteza.wms.mediacache.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaCacheSources
{
	Map<String, IMediaCacheSource> sources = new HashMap<String, IMediaCacheSource>();
	
	public MediaCacheSources()
	{
		super();
	}

	public void addSource(String sourceName, IMediaCacheSource mediaCacheSource)
	{
		synchronized(sources)
		{
			// A duplicate name gets a bracketed counter instead of replacing the earlier source:
			// adding "live" three times stores "live", "live[1]" and "live[2]".
			String tmpSourceName = sourceName;
			int x = 0;
			while (this.sources.containsKey(tmpSourceName))
			{
				x++;
				tmpSourceName = sourceName + "[" + x + "]";
			}
				
			sources.put(tmpSourceName, mediaCacheSource);
		}
	}
	
	public List<String> getSourceNames()
	{
		List<String> list = new ArrayList<String>();
		
		synchronized(sources)
		{
			list.addAll(sources.keySet());
		}
		
		return list;
	}
	
	public IMediaCacheSource getSourceByName(String name)
	{
		IMediaCacheSource mediaCacheSourceFound = null;
		synchronized(sources)
		{
			mediaCacheSourceFound = sources.get(name);
		}
		
		return mediaCacheSourceFound;
	}
	
	/**
	 * Returns the first source whose canHandle accepts the string, or null if none does. HashMap
	 * iteration order is unspecified, so when several sources accept, which one wins is not
	 * defined.
	 */
	public IMediaCacheSource getSource(String source)
	{
		IMediaCacheSource mediaCacheSourceFound = null;
		
		synchronized(sources)
		{
			for(IMediaCacheSource mediaCacheSource: sources.values())
			{
				if (mediaCacheSource.canHandle(source))
				{
					mediaCacheSourceFound = mediaCacheSource;
					break;
				}
			}
		}
		
		return mediaCacheSourceFound;
	}

	public void clear()
	{
		synchronized(sources)
		{
			sources.clear();
		}

	}
}
