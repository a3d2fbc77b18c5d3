/*
 * Holds media writer definitions by name in insertion order; getMediaWriterDefs returns the live
 * map, so changes made through it register definitions.
 */
package com.lanteza.wms.stream;

import java.util.LinkedHashMap;
import java.util.Map;

public class MediaWriterList
{
	private Map<String, MediaWriterItem> defs = new LinkedHashMap<String, MediaWriterItem>();

	public Map<String, MediaWriterItem> getMediaWriterDefs()
	{
		return defs;
	}

	public MediaWriterItem getMediaWriterDef(String name)
	{
		return name == null ? null : defs.get(name);
	}
}
