/*
 * Keeps one acquired stream item per stream name. startStream looks the caster type up in the
 * virtual host's media caster list, acquires an item from the shared MediaCasterStreamMap and
 * records it under the name. stopStream removes the record and releases the item back to that map.
 * The name map is guarded by locking on itself, and getStreamList hands out a copy in start order.
 */
package com.lanteza.wms.mediacaster;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// streams started by name (startup streams, stream manager): each holds its media caster until stopped
public class MediaCasterStreamManager
{
	private MediaCasterStreamMap mediaCasterStreamMap = null;
	private Map<String, MediaCasterStreamItem> streams = new LinkedHashMap<String, MediaCasterStreamItem>();

	public MediaCasterStreamManager(MediaCasterStreamMap mediaCasterStreamMap)
	{
		this.mediaCasterStreamMap = mediaCasterStreamMap;
	}

	public boolean startStream(String streamName, String mediaCasterType)
	{
		MediaCasterItem mediaCasterDef = mediaCasterStreamMap.getApplicationInstance().getVHost().getMediaCasterList().getMediaCasterDef(mediaCasterType);
		if (mediaCasterDef == null)
		{
			WMSLoggerFactory.getLogger(MediaCasterStreamManager.class).warn("MediaCasterStreamManager.startStream: unknown media caster type: " + mediaCasterType);
			return false;
		}

		synchronized(streams)
		{
			// A name that is already started returns false before acquire is called, so a name
			// never holds two items.
			if (streams.containsKey(streamName))
				return false;

			MediaCasterStreamItem item = mediaCasterStreamMap.acquire(streamName, mediaCasterDef);
			if (item == null)
				return false;
			streams.put(streamName, item);
		}
		return true;
	}

	public boolean stopStream(String streamName)
	{
		MediaCasterStreamItem item = null;
		synchronized(streams)
		{
			// Removal happens under the lock, so only one caller gets the item; the release runs
			// after the lock is dropped.
			item = streams.remove(streamName);
		}
		if (item == null)
			return false;

		mediaCasterStreamMap.release(item, true);
		return true;
	}

	public List<String> getStreamList()
	{
		synchronized(streams)
		{
			return new ArrayList<String>(streams.keySet());
		}
	}
}
