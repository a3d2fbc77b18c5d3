/*
 * Holds a caster definition and supplies static helpers that pack a stream name with an optional
 * packetizer and repeater into one id string and unpack it into a MediaCasterStreamId. When both
 * extras are null the name is left unchanged, so plain names pass through both directions as
 * themselves.
 */
package com.lanteza.wms.mediacaster;

import com.lanteza.wms.application.WMSProperties;

// a media caster definition: its name, implementing class and settings
public class MediaCasterItem
{
	// separates a stream name from its live stream packetizer and repeater in an id string
	public static final String IDSTRING_SEPARATOR = "|";

	private String name = null;
	private String baseClass = null;
	private String description = "";
	private String streamType = null;
	private int connectionTimeout = 10000;
	// seconds a caster that nobody holds or plays is kept before it is shut down
	private int keepAliveTime = 2;
	private WMSProperties properties = new WMSProperties();

	public MediaCasterItem(String name, String baseClass)
	{
		this.name = name;
		this.baseClass = baseClass;
	}

	/**
	 * Example: ("live", "pk", null) gives "live|pk|" and ("live", null, null) gives "live"; once
	 * either extra is set, both separators are written and a null part becomes an empty field.
	 */
	public static String getIdString(String streamName, String streamPacketizer, String streamRepeater)
	{
		if (streamPacketizer == null && streamRepeater == null)
			return streamName;
		return streamName + IDSTRING_SEPARATOR + (streamPacketizer == null ? "" : streamPacketizer) + IDSTRING_SEPARATOR + (streamRepeater == null ? "" : streamRepeater);
	}

	public static MediaCasterStreamId parseIdString(String idString)
	{
		// A null idString yields a stream id with a null name and no extras.
		String streamName = idString;
		String streamPacketizer = null;
		String streamRepeater = null;

		// Parsing works from the right: the last separator splits off the repeater and the one
		// before it the packetizer, so separators inside the name survive. Example: "a|b|pk|rp"
		// gives name "a|b", packetizer "pk" and repeater "rp".
		int repeaterIndex = idString == null ? -1 : idString.lastIndexOf(IDSTRING_SEPARATOR);
		// With fewer than two separators packetizerIndex stays -1 and the whole string is the
		// name, so "a|b" parses as name "a|b" with no extras.
		int packetizerIndex = repeaterIndex > 0 ? idString.lastIndexOf(IDSTRING_SEPARATOR, repeaterIndex - 1) : -1;
		if (packetizerIndex >= 0)
		{
			streamName = idString.substring(0, packetizerIndex);
			streamPacketizer = idString.substring(packetizerIndex + 1, repeaterIndex);
			streamRepeater = idString.substring(repeaterIndex + 1);
			// Empty fields become null again, undoing getIdString's null-to-empty step: "live||"
			// parses to name "live" with both extras null.
			if (streamPacketizer.length() == 0)
				streamPacketizer = null;
			if (streamRepeater.length() == 0)
				streamRepeater = null;
		}
		return new MediaCasterStreamId(streamName, streamPacketizer, streamRepeater);
	}

	/**
	 * Returns only the name part; a plain name without separators comes back unchanged.
	 */
	public String idStringToName(String idString)
	{
		return parseIdString(idString).getName();
	}

	public String getName()
	{
		return name;
	}

	public String getBaseClass()
	{
		return baseClass;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getStreamType()
	{
		return streamType;
	}

	public void setStreamType(String streamType)
	{
		this.streamType = streamType;
	}

	public int getConnectionTimeout()
	{
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout)
	{
		this.connectionTimeout = connectionTimeout;
	}

	public int getKeepAliveTime()
	{
		return keepAliveTime;
	}

	public void setKeepAliveTime(int keepAliveTime)
	{
		this.keepAliveTime = keepAliveTime;
	}

	public WMSProperties getProperties()
	{
		return properties;
	}

	@Override
	public String toString()
	{
		return "MediaCasterItem{name:" + name + " baseClass:" + baseClass + " streamType:" + streamType + " connectionTimeout:" + connectionTimeout + " keepAliveTime:" + keepAliveTime + " description:" + description + "}";
	}
}
