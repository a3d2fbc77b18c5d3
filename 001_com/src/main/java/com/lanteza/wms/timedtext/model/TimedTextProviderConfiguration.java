/*
 * Five registries keyed by definition name. Lookups return null for names that are not defined,
 * and the getters hand out the maps themselves, which callers fill and read.
 */
package com.lanteza.wms.timedtext.model;

import com.lanteza.wms.timedtext.live.model.LiveTimedTextProviderItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The timed text types, output types, live ingest types and VOD and live providers that a virtual host defines.
 */
public class TimedTextProviderConfiguration
{
	/**
	 * Each map is wrapped by Collections.synchronizedMap, so single get or put calls are
	 * synchronized, but iterating a map handed out by a getter needs a synchronized block on that
	 * map.
	 */
	private Map<String, TimedTextTypeItem> timedTextTypeDefs = Collections.synchronizedMap(new HashMap<String, TimedTextTypeItem>());
	private Map<String, TimedTextOutputTypeItem> timedTextOutputTypeDefs = Collections.synchronizedMap(new HashMap<String, TimedTextOutputTypeItem>());
	private Map<String, TimedTextLiveIngestTypeItem> timedTextLiveIngestTypeDefs = Collections.synchronizedMap(new HashMap<String, TimedTextLiveIngestTypeItem>());
	private Map<String, VODTimedTextProviderItem> vodTimedTextProviderDefs = Collections.synchronizedMap(new HashMap<String, VODTimedTextProviderItem>());
	private Map<String, LiveTimedTextProviderItem> liveTimedTextProviderDefs = Collections.synchronizedMap(new HashMap<String, LiveTimedTextProviderItem>());

	public Map<String, TimedTextTypeItem> getTimedTextTypeDefs()
	{
		return timedTextTypeDefs;
	}

	/**
	 * Returns null both for an unknown name and for a name mapped to null.
	 */
	public TimedTextTypeItem getTimedTextTypeDef(String name)
	{
		return timedTextTypeDefs.get(name);
	}

	public Map<String, TimedTextOutputTypeItem> getTimedTextOutputTypeDefs()
	{
		return timedTextOutputTypeDefs;
	}

	public TimedTextOutputTypeItem getTimedTextOutputTypeDef(String name)
	{
		return timedTextOutputTypeDefs.get(name);
	}

	public Map<String, TimedTextLiveIngestTypeItem> getTimedTextLiveIngestTypeDefs()
	{
		return timedTextLiveIngestTypeDefs;
	}

	public Map<String, VODTimedTextProviderItem> getVODTimedTextProviderDefs()
	{
		return vodTimedTextProviderDefs;
	}

	public VODTimedTextProviderItem getVODTimedTextProviderDef(String name)
	{
		return vodTimedTextProviderDefs.get(name);
	}

	/**
	 * Unlike getVODTimedTextProviderDef, this reports true for a name that is present with a null
	 * value.
	 */
	public boolean containsVODTimedTextProviderDef(String name)
	{
		return vodTimedTextProviderDefs.containsKey(name);
	}

	public Map<String, LiveTimedTextProviderItem> getLiveTimedTextProviderDefs()
	{
		return liveTimedTextProviderDefs;
	}
}
