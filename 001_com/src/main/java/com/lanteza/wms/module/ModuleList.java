/*
 * Maps module names to ModuleItem entries in insertion order, so iterating getModuleItems visits
 * modules in the order they were first put. Putting an existing name replaces its item but keeps
 * its place.
 */
package com.lanteza.wms.module;

import java.util.LinkedHashMap;
import java.util.Map;

public class ModuleList
{
	private Map<String, ModuleItem> moduleItems = new LinkedHashMap<String, ModuleItem>();

	public boolean exists(String name)
	{
		return moduleItems.containsKey(name);
	}

	public void put(String name, ModuleItem moduleItem)
	{
		moduleItems.put(name, moduleItem);
	}

	public ModuleItem getModuleItem(String name)
	{
		return moduleItems.get(name);
	}

	public Map<String, ModuleItem> getModuleItems()
	{
		// Returns the live map, so changes through it affect this list.
		return moduleItems;
	}
}
