/*
 * Keeps HTTP streamer definitions by name in a synchronized map, with a separate synchronized list
 * that holds their order. The getters return the live collections themselves. A null name makes a
 * lookup return null, or false, without touching the map.
 */
package com.lanteza.wms.httpstreamer.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HTTPStreamerList
{
	private Map<String, HTTPStreamerItem> httpStreamerDefs = Collections.synchronizedMap(new HashMap<String, HTTPStreamerItem>());
	private List<String> order = Collections.synchronizedList(new ArrayList<String>());

	public Map<String, HTTPStreamerItem> getHTTPStreamerDefs()
	{
		return httpStreamerDefs;
	}

	public List<String> getOrder()
	{
		return order;
	}

	public HTTPStreamerItem getHTTPStreamerDef(String name)
	{
		return name == null ? null : httpStreamerDefs.get(name);
	}

	public boolean containsHTTPStreamerDef(String name)
	{
		return name != null && httpStreamerDefs.containsKey(name);
	}
}
