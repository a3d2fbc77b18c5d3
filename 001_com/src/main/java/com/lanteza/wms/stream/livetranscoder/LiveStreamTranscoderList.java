/*
 * Keeps transcoder definitions by name, in insertion order, with a concurrent transcode limit.
 * Lookups return null or false for a null name, and the getter hands out the map itself.
 */
package com.lanteza.wms.stream.livetranscoder;

import java.util.LinkedHashMap;
import java.util.Map;

public class LiveStreamTranscoderList
{
	private Map<String, LiveStreamTranscoderItem> defs = new LinkedHashMap<String, LiveStreamTranscoderItem>();
	/**
	 * -1 until set; this list only stores the value.
	 */
	private int maximumConcurrentTranscodes = -1;

	public Map<String, LiveStreamTranscoderItem> getLiveStreamTranscoderDefs()
	{
		return defs;
	}

	public LiveStreamTranscoderItem getLiveStreamTranscoderDef(String name)
	{
		return name == null ? null : defs.get(name);
	}

	public boolean containsLiveStreamTranscoderDef(String name)
	{
		return name != null && defs.containsKey(name);
	}

	public int getMaximumConcurrentTranscodes()
	{
		return maximumConcurrentTranscodes;
	}

	public void setMaximumConcurrentTranscodes(int maximumConcurrentTranscodes)
	{
		this.maximumConcurrentTranscodes = maximumConcurrentTranscodes;
	}
}
