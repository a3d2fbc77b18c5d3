/*
 * Keeps packetizer definitions by name, in insertion order. The getter hands out the map itself,
 * and both lookups return null or false for a null name.
 */
package com.lanteza.wms.stream.livepacketizer;

import java.util.LinkedHashMap;
import java.util.Map;

public class LiveStreamPacketizerList
{
	private Map<String, LiveStreamPacketizerItem> defs = new LinkedHashMap<String, LiveStreamPacketizerItem>();

	public Map<String, LiveStreamPacketizerItem> getLiveStreamPacketizerDefs()
	{
		return defs;
	}

	public LiveStreamPacketizerItem getLiveStreamPacketizerDef(String name)
	{
		return name == null ? null : defs.get(name);
	}

	public boolean containsLiveStreamPacketizerDef(String name)
	{
		return name != null && defs.containsKey(name);
	}
}
