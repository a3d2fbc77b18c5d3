/*
 * Keeps DVR recorder definitions by name, in insertion order; both lookups treat a null name as
 * absent.
 */
package com.lanteza.wms.stream.livedvr;

import java.util.LinkedHashMap;
import java.util.Map;

public class DvrRecorderList
{
	private Map<String, DvrRecorderItem> defs = new LinkedHashMap<String, DvrRecorderItem>();

	/**
	 * Returns the map itself, so definitions are added and removed through it.
	 */
	public Map<String, DvrRecorderItem> getDvrRecorderDefs()
	{
		return defs;
	}

	public DvrRecorderItem getDvrRecorderDef(String name)
	{
		return name == null ? null : defs.get(name);
	}

	public boolean containsDvrRecorderDef(String name)
	{
		return name != null && defs.containsKey(name);
	}
}
