package com.lanteza.wms.pushpublish.model;

import com.lanteza.wms.stream.IMediaStream;

// base of the push publishers that send chunks and playlists over HTTP
public abstract class PushPublishHTTPBase extends PushPublishBase
{
	class PushPublishSessionHTTP implements IPushPublishSession
	{
		private IPushPublish pushPublish = null;
		private IMediaStream stream = null;
		private String profile = null;

		public int getType()
		{
			return pushPublishType;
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

	public PushPublishHTTPBase()
	{
		this.pushPublishType = 3;
	}

	public IPushPublishSession createPushPublishSession()
	{
		IPushPublishSession session = new PushPublishSessionHTTP();
		session.setPushPublishImpl(this);
		return session;
	}
}
