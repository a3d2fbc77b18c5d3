/*
 * Describes one configured packetizer. Its name and class are fixed at construction; the
 * description, the repeater flag and the class names for live repeater players and receivers are
 * all settable, and it has a mutable property set.
 */
package com.lanteza.wms.stream.livepacketizer;

import com.lanteza.wms.application.WMSProperties;

public class LiveStreamPacketizerItem
{
	private String name = null;
	private String description = "";
	private String baseClass = null;
	/**
	 * Read by LiveStreamPacketizerBase.init; a repeater packetizer never times out.
	 */
	private boolean isRepeater = false;
	/**
	 * Both repeater class names stay null until set.
	 */
	private String liveRepeaterPlayerClass = null;
	private String liveRepeaterReceiverClass = null;
	private WMSProperties properties = new WMSProperties();

	public LiveStreamPacketizerItem(String name, String baseClass)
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

	public boolean isRepeater()
	{
		return isRepeater;
	}

	public void setRepeater(boolean isRepeater)
	{
		this.isRepeater = isRepeater;
	}

	public String getLiveRepeaterPlayerClass()
	{
		return liveRepeaterPlayerClass;
	}

	public void setLiveRepeaterPlayerClass(String liveRepeaterPlayerClass)
	{
		this.liveRepeaterPlayerClass = liveRepeaterPlayerClass;
	}

	public String getLiveRepeaterReceiverClass()
	{
		return liveRepeaterReceiverClass;
	}

	public void setLiveRepeaterReceiverClass(String liveRepeaterReceiverClass)
	{
		this.liveRepeaterReceiverClass = liveRepeaterReceiverClass;
	}

	@Override
	public String toString()
	{
		// Leaves out the repeater flag and the repeater class names.
		return "LiveStreamPacketizerItem[name:" + name + " class:" + baseClass + " description:" + description + " properties:" + properties + "]";
	}
}
