/*
 * Receives the outcome of a ping on a net connection: the send time, the ping id and whether it
 * succeeded.
 */
package com.lanteza.wms.netconnection;

public interface INetConnectionPingResult
{
	public void onResult(INetConnection netConnection, long timeSent, int pingId, boolean result);
}
