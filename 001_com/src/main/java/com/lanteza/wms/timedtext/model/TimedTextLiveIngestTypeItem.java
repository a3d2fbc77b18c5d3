/*
 * Describes one live-ingest caption type by a name, a timed-text type string and free-form
 * properties. The property methods pass straight through to the WMSProperties bag, and getProperty
 * reads the value as a string.
 */
package com.lanteza.wms.timedtext.model;

import com.lanteza.util.JSON;
import com.lanteza.wms.application.WMSProperties;

public class TimedTextLiveIngestTypeItem
{
	private static final Class<TimedTextLiveIngestTypeItem> ownerClass = TimedTextLiveIngestTypeItem.class;
	
	private String name = null;
	private String timedTextType = null;

	private WMSProperties properties = new WMSProperties();
	
	public TimedTextLiveIngestTypeItem(String name, String timedTextType)
	{
		this.name = name;
		this.timedTextType = timedTextType;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getTimedTextType()
	{
		return timedTextType;
	}

	public void setTimedTextType(String timedTextType)
	{
		this.timedTextType = timedTextType;
	}

	public void setProperty(String name, String value)
	{
		properties.setProperty(name, value);
	}

	public void clearProperty(String name)
	{
		properties.remove(name);
	}

	public String getProperty(String name)
	{
		return properties.getPropertyStr(name);
	}

	public WMSProperties getProperties()
	{
		return properties;
	}
	
	@Override
	public String toString()
	{
		// The format string and the label come from library lookups; only name and timedTextType
		// appear, not the properties.
		return String.format(JSON.substring("", 121 + 56), JSON.substring("", 34 - 21), name, timedTextType);
	}
}
