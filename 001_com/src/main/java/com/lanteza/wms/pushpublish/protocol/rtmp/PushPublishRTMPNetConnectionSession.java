/*
 * Groups what one outgoing RTMP connection of a push publisher uses: its NetConnection, the MINA
 * socket session, the stream being published and a list of further streams. The fields are public,
 * and the socket session can be replaced through setSession.
 */
package com.lanteza.wms.pushpublish.protocol.rtmp;

import com.lanteza.wms.netconnection.INetConnection;
import com.lanteza.wms.netconnection.NetConnection;
import com.lanteza.wms.stream.IMediaStream;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.common.IoSession;

// one RTMP connection of a push publisher: its net connection, socket session and the streams it publishes
public class PushPublishRTMPNetConnectionSession
{
	public NetConnection netConnection = null;
	public IoSession session = null;
	public IMediaStream publishStream = null;
	public List<IMediaStream> streamsToPublish = new ArrayList<IMediaStream>();

	public PushPublishRTMPNetConnectionSession(NetConnection netConnection, IoSession session)
	{
		this.netConnection = netConnection;
		this.session = session;
	}

	public INetConnection getNetConnection()
	{
		// Returns the concrete NetConnection typed as its interface.
		return netConnection;
	}

	public IoSession getSession()
	{
		return session;
	}

	public void setSession(IoSession session)
	{
		this.session = session;
	}
}
