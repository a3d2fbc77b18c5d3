/*
 * NetConnectionSessionHandler notifies this listener when a connection's session opens, closes, or
 * stays idle for the connection's idle frequency.
 */
package com.lanteza.wms.netconnection;

import org.apache.mina.common.IoSession;

public interface INetConnectionIdle
{
	public void onIdle(INetConnection netConnection, IoSession session);

	public void onSessionOpened(INetConnection netConnection, IoSession session);

	public void onSessionClosed(INetConnection netConnection, IoSession session);
}
