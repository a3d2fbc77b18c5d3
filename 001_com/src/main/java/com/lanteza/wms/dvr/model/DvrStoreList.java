package com.lanteza.wms.dvr.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The DVR store definitions of a virtual host, by name.
 */
public class DvrStoreList
{
	/**
	 * A LinkedHashMap, so definitions keep the order in which they were added.
	 */
	private Map<String, DvrStoreItem> defs = new LinkedHashMap<String, DvrStoreItem>();

	public Map<String, DvrStoreItem> getDvrStoreDefs()
	{
		return defs;
	}

	public DvrStoreItem getDvrStoreDef(String name)
	{
		// A null name finds nothing and is never looked up.
		return name == null ? null : defs.get(name);
	}

	public boolean containsDvrStoreDef(String name)
	{
		return name != null && defs.containsKey(name);
	}
}
