/*
 * Holds a push publish session's state: the protocol type, fixed at construction, and the
 * publisher implementation, stream and profile name, which callers set after creation.
 */
package com.lanteza.wms.pushpublish.model;

import com.lanteza.wms.stream.IMediaStream;

// a push publisher's session on one stream; the type names its protocol
public class PushPublishSessionBase implements IPushPublishSession
{
	private int type = 0;
	private IPushPublish pushPublish = null;
	private IMediaStream stream = null;
	private String profile = null;

	public PushPublishSessionBase(int type)
	{
		this.type = type;
	}

	public int getType()
	{
		return type;
	}

	public IPushPublish getPushPublishImpl()
	{
		return pushPublish;
	}

	public void setPushPublishImpl(IPushPublish pushPublish)
	{
		this.pushPublish = pushPublish;
	}

	public IMediaStream getStream()
	{
		return stream;
	}

	public void setStream(IMediaStream stream)
	{
		this.stream = stream;
	}

	public String getProfile()
	{
		return profile;
	}

	public void setProfile(String profile)
	{
		this.profile = profile;
	}

	public String getContextStr()
	{
		// With no publisher attached yet, the context string is empty rather than null.
		return pushPublish == null ? "" : pushPublish.getContextStr();
	}
}
