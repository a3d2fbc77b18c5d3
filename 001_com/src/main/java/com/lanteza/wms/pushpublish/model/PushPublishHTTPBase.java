package com.lanteza.wms.pushpublish.model;

// base of the push publishers that send chunks and playlists over HTTP
public abstract class PushPublishHTTPBase extends PushPublishBase
{
	public PushPublishHTTPBase()
	{
		// Type 3 marks HTTP publishers; RTMP sessions use 1 and RTP 2.
		this.pushPublishType = 3;
	}

	public IPushPublishSession createPushPublishSession()
	{
		// Each call gives a new session bound to this publisher.
		IPushPublishSession session = new PushPublishSessionBase(pushPublishType);
		session.setPushPublishImpl(this);
		return session;
	}
}
