/*
 * Insertion-ordered map of reader definitions keyed by name. The getter returns the live map, so
 * changes made through it show up in lookups.
 */
package com.lanteza.wms.stream;

import java.util.LinkedHashMap;
import java.util.Map;

public class MediaReaderList
{
	private Map<String, MediaReaderItem> defs = new LinkedHashMap<String, MediaReaderItem>();

	public Map<String, MediaReaderItem> getMediaReaderDefs()
	{
		return defs;
	}

	public MediaReaderItem getMediaReaderDef(String name)
	{
		// A null name returns null without a map lookup.
		return name == null ? null : defs.get(name);
	}
}
