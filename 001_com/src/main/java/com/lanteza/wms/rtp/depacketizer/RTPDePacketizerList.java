/*
 * Registry of depacketizer items by name. Each method synchronizes on the list, and the
 * LinkedHashMap keeps the order in which names were first put.
 */
package com.lanteza.wms.rtp.depacketizer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RTPDePacketizerList
{
	private Map<String, RTPDePacketizerItem> dePacketizers = new LinkedHashMap<String, RTPDePacketizerItem>();

	public synchronized boolean exists(String name)
	{
		return dePacketizers.containsKey(name);
	}

	public synchronized void put(String name, RTPDePacketizerItem item)
	{
		// A second put under the same name replaces the item but keeps its original position.
		dePacketizers.put(name, item);
	}

	public synchronized RTPDePacketizerItem getDePacketizerItem(String name)
	{
		// A null name returns null without a map lookup.
		return name == null ? null : dePacketizers.get(name);
	}

	public synchronized List<RTPDePacketizerItem> getDePacketizerItems()
	{
		// Returns a new list, so callers can iterate over it while others put.
		return new ArrayList<RTPDePacketizerItem>(dePacketizers.values());
	}
}
