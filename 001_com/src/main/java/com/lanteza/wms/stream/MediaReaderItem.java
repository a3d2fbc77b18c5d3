/*
 * Definition of a media reader: its name, reader class name, description, file extension, content
 * type and its own properties.
 */
package com.lanteza.wms.stream;

import com.lanteza.wms.application.WMSProperties;

public class MediaReaderItem
{
	private String name = null;
	private String description = "";
	private String baseClass = null;
	private String fileExtension = null;
	/**
	 * Content type is 1 unless it is set.
	 */
	private int contentType = 1;
	private WMSProperties properties = new WMSProperties();

	public MediaReaderItem(String name, String baseClass)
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

	public String getFileExtension()
	{
		// With no extension set, the name is returned instead, so an item named mp4 reports mp4.
		return fileExtension == null ? name : fileExtension;
	}

	public void setFileExtension(String fileExtension)
	{
		this.fileExtension = fileExtension;
	}

	public int getContentType()
	{
		return contentType;
	}

	public void setContentType(int contentType)
	{
		this.contentType = contentType;
	}

	@Override
	public String toString()
	{
		return "MediaReaderItem[name:" + name + " class:" + baseClass + " description:" + description + " properties:" + properties + "]";
	}
}
