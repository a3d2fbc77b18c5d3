/*
 * Configuration record for one HTTP streamer. Its name and base class are fixed at construction.
 * The class names for the application context, request filter, live packetizer and repeater are
 * set afterwards, as are the idle frequency and the properties. toString prints every field, and
 * each property as key=value.
 */
package com.lanteza.wms.httpstreamer.model;

import com.lanteza.wms.application.WMSProperties;

public class HTTPStreamerItem
{
	private String name = null;
	/**
	 * Empty rather than null, so toString shows nothing for an unset description.
	 */
	private String description = "";
	private String baseClass = null;
	private String applicationContextClass = null;
	private String requestFilter = null;
	private String liveStreamPacketizer = null;
	private String liveStreamRepeater = null;
	/**
	 * Stays -1 until setIdleFrequency is called.
	 */
	private int idleFrequency = -1;
	private WMSProperties properties = new WMSProperties();

	public HTTPStreamerItem(String name, String baseClass)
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

	public String getApplicationContextClass()
	{
		return applicationContextClass;
	}

	public void setApplicationContextClass(String applicationContextClass)
	{
		this.applicationContextClass = applicationContextClass;
	}

	public String getRequestFilter()
	{
		return requestFilter;
	}

	public void setRequestFilter(String requestFilter)
	{
		this.requestFilter = requestFilter;
	}

	public String getLiveStreamPacketizer()
	{
		return liveStreamPacketizer;
	}

	public void setLiveStreamPacketizer(String liveStreamPacketizer)
	{
		this.liveStreamPacketizer = liveStreamPacketizer;
	}

	public String getLiveStreamRepeater()
	{
		return liveStreamRepeater;
	}

	public void setLiveStreamRepeater(String liveStreamRepeater)
	{
		this.liveStreamRepeater = liveStreamRepeater;
	}

	public int getIdleFrequency()
	{
		return idleFrequency;
	}

	public void setIdleFrequency(int idleFrequency)
	{
		this.idleFrequency = idleFrequency;
	}

	public WMSProperties getProperties()
	{
		// Returns the live properties object, so changes made through it show in this item and in
		// its toString.
		return properties;
	}

	@Override
	public String toString()
	{
		String propStr = "";
		for (String key : properties.keySet())
		{
			if (propStr.length() > 0)
				propStr += " ";
			// Example: properties a=1 and b=2 give "a=1 b=2"; the order follows the properties'
			// key set.
			propStr += key + "=" + properties.get(key);
		}
		return "HTTPStreamerItem[name:" + name + " description:" + description + " baseClass:" + baseClass + " applicationContextClass:" + applicationContextClass
				+ " requestFilter:" + requestFilter + " liveStreamPacketizer:" + liveStreamPacketizer + " liveStreamRepeater:" + liveStreamRepeater
				+ " idleFrequency:" + idleFrequency + " properties:{" + propStr + "}]";
	}
}
