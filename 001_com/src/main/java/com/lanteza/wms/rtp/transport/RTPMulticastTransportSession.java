/*
 * Adapts a multicast listener to the transport session interface by forwarding writes to it; until
 * init supplies a listener, writes are silently dropped.
 */
package com.lanteza.wms.rtp.transport;

import java.net.SocketAddress;

public class RTPMulticastTransportSession implements IUDPTransportSession
{
	private RTPMulticastListener listener = null;

	public void init(RTPMulticastListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void write(byte[] buffer, int offset, int length, SocketAddress destination)
	{
		if (listener != null)
			listener.write(buffer, offset, length, destination);
	}
}
