/*
 * Binds UDP sockets for RTP with a datagram config and a message handler, and returns the bound
 * address used later to unbind it. The setters supply TTL, multicast interface, logging context
 * and RTP context. copyContext takes a source transport.
 */
package com.lanteza.wms.rtp.transport;

import com.lanteza.wms.rtp.model.RTPContext;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public interface IUDPTransport
{
	public InetSocketAddress bind(RTPUDPDatagramConfig config, IUDPMessageHandler messageHandler, String address, int port, String remoteAddress, int remotePort, int direction);
	public void unbind(InetSocketAddress address);
	public void unbindAll();
	public void setRTPContext(RTPContext rtpContext);
	public void setTimeToLive(int timeToLive);
	public void setMulticastInterfaceAddress(InetAddress multicastInterfaceAddress);
	public void setLoggingContextStr(String loggingContextStr);
	public void copyContext(UDPTransportBase source);
}
