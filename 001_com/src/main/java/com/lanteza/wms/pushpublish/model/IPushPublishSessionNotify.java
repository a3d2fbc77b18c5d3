/*
 * Listener told, with the protocol and the stream, when a push publish session is created and when
 * it is destroyed.
 */
package com.lanteza.wms.pushpublish.model;

import com.lanteza.wms.stream.IMediaStream;

public interface IPushPublishSessionNotify
{
	public void onPushPublishSessionCreate(String protocol, IMediaStream stream, IPushPublishSession session);
	public void onPushPublishSessionDestroy(String protocol, IMediaStream stream, IPushPublishSession session);
}
