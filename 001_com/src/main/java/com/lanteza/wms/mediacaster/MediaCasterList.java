/*
 * Registry of caster definitions by name, kept in insertion order. The map is synchronized per
 * call, so code iterating over getMediaCasterDefs must synchronize on the map itself.
 */
package com.lanteza.wms.mediacaster;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MediaCasterList
{
	private Map<String, MediaCasterItem> mediaCasterDefs = Collections.synchronizedMap(new LinkedHashMap<String, MediaCasterItem>());

	public Map<String, MediaCasterItem> getMediaCasterDefs()
	{
		return mediaCasterDefs;
	}

	public MediaCasterItem getMediaCasterDef(String name)
	{
		// A null name returns null without a lookup.
		return name == null ? null : mediaCasterDefs.get(name);
	}
}
