/*
 * A push publish session ties a push publisher implementation to a stream and a profile; its type
 * and its context string identify it.
 */
package com.lanteza.wms.pushpublish.model;

import com.lanteza.wms.stream.IMediaStream;

public interface IPushPublishSession
{
	public int getType();
	public IPushPublish getPushPublishImpl();
	public void setPushPublishImpl(IPushPublish pushPublish);
	public IMediaStream getStream();
	public void setStream(IMediaStream stream);
	public String getProfile();
	public void setProfile(String profile);
	public String getContextStr();
}
