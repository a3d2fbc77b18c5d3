package com.lanteza.wms.pushpublish.protocol.rtmp;

import com.lanteza.wms.server.LicensingException;

// an RTMP push publisher for one CDN's profile: the CDN's stream naming and credentials on top of plain RTMP
public abstract class PushPublishRTMPProfileHandler extends PushPublishRTMP
{
	/**
	 * These are only stored here; subclasses build the CDN's stream name and login from them.
	 */
	protected String implementation = null;
	protected String streamId = null;
	protected String streamAngle = null;
	protected String streamBandWidth = null;
	protected String userName = null;
	protected String password = null;

	public PushPublishRTMPProfileHandler() throws LicensingException
	{
		// Declared to throw because PushPublishRTMP's constructor can throw LicensingException.
		super();
	}

	public void setImplementation(String implementation)
	{
		this.implementation = implementation;
	}

	public void setApplication(String application)
	{
		// The application goes to the destination application name.
		setDstApplicationName(application);
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}
}
