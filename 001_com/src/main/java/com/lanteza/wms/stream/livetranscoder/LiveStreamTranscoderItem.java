/*
 * Describes one configured transcoder: a name and a class name fixed at construction, a
 * description that starts empty and can be changed, and its own property set, returned by
 * getProperties itself so that changes apply to this item.
 */
package com.lanteza.wms.stream.livetranscoder;

import com.lanteza.wms.application.WMSProperties;

public class LiveStreamTranscoderItem
{
	private String name = null;
	private String description = "";
	private String baseClass = null;
	private WMSProperties properties = new WMSProperties();

	public LiveStreamTranscoderItem(String name, String baseClass)
	{
		this.name = name;
		this.baseClass = baseClass;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getBaseClass()
	{
		return baseClass;
	}

	public WMSProperties getProperties()
	{
		return properties;
	}

	@Override
	public String toString()
	{
		return "LiveStreamTranscoderItem[name:" + name + " class:" + baseClass + " description:" + description + " properties:" + properties + "]";
	}
}
