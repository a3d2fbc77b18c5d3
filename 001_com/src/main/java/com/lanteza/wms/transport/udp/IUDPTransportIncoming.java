/*
 * Declares incoming UDP transport: it is set up with a thread count and a virtual host, binds a
 * message handler to an address and port, and takes the returned handle back in unbind.
 */
package com.lanteza.wms.transport.udp;

import com.lanteza.wms.rtp.transport.IUDPMessageHandler;
import com.lanteza.wms.rtp.transport.RTPUDPDatagramConfig;
import com.lanteza.wms.vhost.IVHost;

public interface IUDPTransportIncoming
{
	public void init(int numThreads, IVHost vhost);
	public IUDPTransportIncomingConnection bind(RTPUDPDatagramConfig config, IUDPMessageHandler messageHandler, String ipAddress, int port);
	public void unbind(IUDPTransportIncomingConnection connection);
	public long getConnectionCount();
}
