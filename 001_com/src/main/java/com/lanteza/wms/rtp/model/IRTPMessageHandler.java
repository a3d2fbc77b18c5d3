/*
 * Callback that receives one raw datagram from a sender as a buffer slice.
 */
package com.lanteza.wms.rtp.model;

import java.net.SocketAddress;

public interface IRTPMessageHandler
{
	public void handleMessage(SocketAddress from, byte[] buffer, int offset, int length);
}
