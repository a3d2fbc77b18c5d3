package com.lanteza.wms.pushpublish.protocol.rtp;

import com.lanteza.wms.pushpublish.model.IPushPublish;
import com.lanteza.wms.pushpublish.model.IPushPublishSession;
import com.lanteza.wms.stream.IMediaStream;

public class PushPublishSessionRTP implements IPushPublishSession
{
	public static final int TYPE = 2;

	private IPushPublish pushPublish = null;
	private IMediaStream stream = null;
	private String profile = null;

	public int getType()
	{
		return TYPE;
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
		return pushPublish == null ? "" : pushPublish.getContextStr();
	}
}
