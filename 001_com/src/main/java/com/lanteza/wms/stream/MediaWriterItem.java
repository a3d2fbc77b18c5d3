/*
 * Definition of one media writer: a name and class name fixed at construction, plus a description,
 * a file extension and a properties object created with each item. MediaWriterFactory instantiates
 * the class that getBaseClass names.
 */
package com.lanteza.wms.stream;

import com.lanteza.wms.application.WMSProperties;

public class MediaWriterItem
{
	private String name = null;
	private String description = "";
	private String baseClass = null;
	private String fileExtension = null;
	/**
	 * Each item gets its own properties object; callers fill it through getProperties, since there
	 * is no setter.
	 */
	private WMSProperties properties = new WMSProperties();

	public MediaWriterItem(String name, String baseClass)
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

	public void setFileExtension(String fileExtension)
	{
		this.fileExtension = fileExtension;
	}

	@Override
	public String toString()
	{
		return "MediaWriterItem[name:" + name + " class:" + baseClass + " description:" + description + " properties:" + properties + "]";
	}
}
