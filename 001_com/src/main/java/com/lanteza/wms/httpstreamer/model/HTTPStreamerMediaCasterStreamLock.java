/*
 * Acquires repeater streams by name from an application instance's media caster stream map, and
 * remembers each acquired item so that one call can release them all later. A name that is already
 * held is skipped, so locking it again acquires it only once. The map is guarded by its own
 * monitor. Unlocking copies and clears the map inside that monitor and then releases the items
 * outside it, so a lock call made during a release starts a new set.
 */
package com.lanteza.wms.httpstreamer.model;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacaster.MediaCasterStreamItem;
import com.lanteza.wms.mediacaster.MediaCasterStreamMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the repeater media caster streams that an HTTP session or a repeater player keeps acquired, and releases them together.
 */
public class HTTPStreamerMediaCasterStreamLock
{
	private Map<String, MediaCasterStreamItem> lockedStreams = new HashMap<String, MediaCasterStreamItem>();

	public void lockRepeaterStreams(List<String> streamNames, IApplicationInstance appInstance, String streamPacketizer, String streamRepeater, String streamType)
	{
		if (streamNames == null)
			return;
		for (String streamName : streamNames)
			lockRepeaterStreams(streamName, appInstance, streamPacketizer, streamRepeater, streamType);
	}

	public void lockRepeaterStreams(String streamName, IApplicationInstance appInstance, String streamPacketizer, String streamRepeater, String streamType)
	{
		if (streamName == null || appInstance == null)
			return;
		synchronized (lockedStreams)
		{
			if (lockedStreams.containsKey(streamName))
				return;
			try
			{
				// A null item is not recorded, so a later call with the same name tries to acquire
				// it again. An exception is logged and also leaves the name unrecorded.
				MediaCasterStreamItem item = appInstance.getMediaCasterStreams().acquire(streamName, streamPacketizer, streamRepeater, streamType);
				if (item != null)
					lockedStreams.put(streamName, item);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(HTTPStreamerMediaCasterStreamLock.class).error("lockRepeaterStreams: " + streamName, e);
			}
		}
	}

	public void unlockRepeaterStreams(IApplicationInstance appInstance)
	{
		List<MediaCasterStreamItem> items = null;
		synchronized (lockedStreams)
		{
			items = new ArrayList<MediaCasterStreamItem>(lockedStreams.values());
			lockedStreams.clear();
		}
		if (appInstance == null)
			return;
		MediaCasterStreamMap mediaCasterStreams = appInstance.getMediaCasterStreams();
		for (MediaCasterStreamItem item : items)
		{
			// Each item is released in its own try, so one failure is logged and the remaining
			// items are still released.
			try
			{
				mediaCasterStreams.release(item);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(HTTPStreamerMediaCasterStreamLock.class).error("unlockRepeaterStreams", e);
			}
		}
	}
}
