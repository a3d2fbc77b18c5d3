/*
 * Holds one startup stream entry as three mutable strings: an application name, a media caster
 * type and a stream name. The setters accept any value, including null, because none checks its
 * argument.
 */
package com.lanteza.wms.vhost;

import com.lanteza.util.JSON;

public class StartupStream
{
	private String applicationName = JSON.substring("", 40 - 10);
	private String mediaCasterType  = JSON.substring("", -5 - -46);
	private String streamName  = "";
	
	public String getApplicationName()
	{
		return applicationName;
	}

	public void setApplicationName(String applicationName)
	{
		this.applicationName = applicationName;
	}

	public String getMediaCasterType()
	{
		return mediaCasterType;
	}

	public void setMediaCasterType(String mediaCasterType)
	{
		this.mediaCasterType = mediaCasterType;
	}

	public String getStreamName()
	{
		return streamName;
	}

	public void setStreamName(String streamName)
	{
		this.streamName = streamName;
	}
	
}
