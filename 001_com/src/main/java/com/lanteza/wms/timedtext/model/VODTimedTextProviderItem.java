/*
 * Describes one VOD timed-text provider: its name, source type, description, implementing class,
 * the file extensions and output types it handles, and a set of properties. All of it is plain
 * unsynchronized state, and the list getters and getProperties return the live objects.
 */
package com.lanteza.wms.timedtext.model;

import com.lanteza.util.JSON;
import com.lanteza.util.StringUtils;
import com.lanteza.wms.application.WMSProperties;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class VODTimedTextProviderItem
{
	private static final Class<VODTimedTextProviderItem> loggerClass = VODTimedTextProviderItem.class;

	private String name = null;
	private String sourceType = null;
	/**
	 * Defaults to an empty string, while the other text fields start null.
	 */
	private String description = "";
	private String baseClass = null;

	private ArrayList<String> fileExtensions = new ArrayList<String>();
	private ArrayList<String> outputTypes = new ArrayList<String>();
	private WMSProperties properties = new WMSProperties();
	
	public VODTimedTextProviderItem(String name, String sourceType, String baseClass)
	{
		this.name = name;
		this.sourceType = sourceType;
		this.baseClass = baseClass;
	}
	
	public String getBaseClass()
	{
		return baseClass;
	}
	public void setBaseClass(String baseClass)
	{
		this.baseClass = baseClass;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	
	
	public void setProperty(String key, String val)
	{
		this.properties.setProperty(key, val);
	}

	public void clearProperty(String key)
	{
		this.properties.remove(key);
	}

	public String getProperty(String key)
	{
		return this.properties.getPropertyStr(key);
	}

	public WMSProperties getProperties()
	{
		return this.properties;
	}
	
	public String getDescription()
	{
		return this.description;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	/**
	 * A null or empty array is ignored and the earlier list is kept. Otherwise the list is
	 * replaced, not appended to, by a new one holding the array's elements in order, so later
	 * changes to the array do not reach it.
	 */
	public void setOutputTypes(String[] outputTypes)
	{
		if(ArrayUtils.isEmpty(outputTypes))
		{
			return;
		}
		this.outputTypes = new ArrayList<String>();
		
		for(String s : outputTypes)
		{
			this.outputTypes.add(s);
		}
	}
	
	public List<String> getOutputTypes()
	{
		return this.outputTypes;
	}

	
	/**
	 * Same rules as setOutputTypes: null or empty keeps the current extensions, and anything else
	 * replaces them.
	 */
	public void setFileExtensions(String[] fileExtensions)
	{
		if(ArrayUtils.isEmpty(fileExtensions))
		{
			return;
		}
		this.fileExtensions = new ArrayList<String>();
		
		for(String s : fileExtensions)
		{
			this.fileExtensions.add(s);
		}
	}
	
	public List<String> getFileExtensions()
	{
		return this.fileExtensions;
	}

	public String getSourceType()
	{
		return sourceType;
	}
	
	/**
	 * Sets the same field that the constructor's sourceType argument fills and getSourceType
	 * returns.
	 */
	public void setType(String type)
	{
		this.sourceType = type;
	}


	@Override
	public String toString()
	{
		return String.format(JSON.substring("", -1 - -14)
				, JSON.substring("", 211 / 63), name, sourceType, baseClass, StringUtils.toStringList(this.outputTypes), StringUtils.toStringList(this.fileExtensions), com.lanteza.util.StringUtils.toStringList(properties));
	}	

}
