/*
 * Keeps one listener thread per port, shared by each transport that binds an address on that port,
 * and stops that thread when its last address unbinds. Transports come from getTransport, each
 * wired back to this manager. isPortAutoAssigned tells whether the port manager handed a port out.
 */
package com.lanteza.wms.transport.udp;

import com.lanteza.wms.rtp.transport.IUDPMessageHandler;
import com.lanteza.wms.rtp.transport.IUDPTransport;
import com.lanteza.wms.rtp.transport.RTPMulticastListener2;
import com.lanteza.wms.rtp.transport.RTPUDPDatagramConfig;
import com.lanteza.wms.rtp.transport.UDPTransportShared;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

// incoming streams bound to the same port share one listener that hands each address its own handler
public class UDPPortSharingManager
{
	private UDPPortManager portManager = null;
	private Map<Integer, RTPMulticastListener2> listeners = new HashMap<Integer, RTPMulticastListener2>();

	public UDPPortSharingManager(UDPPortManager portManager)
	{
		this.portManager = portManager;
	}

	public IUDPTransport getTransport(boolean multicast)
	{
		UDPTransportShared transport = new UDPTransportShared();
		transport.init(this, multicast);
		return transport;
	}

	public boolean isPortAutoAssigned(int port)
	{
		return portManager != null && portManager.isPortAcquired(port);
	}

	public void bind(UDPTransportShared transport, InetSocketAddress address, IUDPMessageHandler handler, Executor executor, RTPUDPDatagramConfig config)
	{
		RTPMulticastListener2 listener = null;
		boolean start = false;
		// The map lock guards only the lookup and the creation of a listener; bind and start run
		// outside it. Only the call that created the listener starts it, and it does so after
		// binding the first address.
		synchronized(listeners)
		{
			listener = listeners.get(address.getPort());
			if (listener == null)
			{
				// A null config falls back to a default one. Later binds on the same port reuse
				// the first listener, along with its config and executor.
				listener = new RTPMulticastListener2(config == null ? new RTPUDPDatagramConfig() : config, address.getPort(), executor);
				listener.setDaemon(true);
				listener.setName("UDPPortSharing-" + address.getPort());
				listeners.put(address.getPort(), listener);
				start = true;
			}
		}
		listener.bind(address.getAddress().getHostAddress(), handler);
		if (start)
			listener.start();
	}

	public void unbind(UDPTransportShared transport, InetSocketAddress address)
	{
		synchronized(listeners)
		{
			RTPMulticastListener2 listener = listeners.get(address.getPort());
			if (listener == null)
				return;
			if (listener.unbind(address.getAddress().getHostAddress()) <= 0)
			{
				listeners.remove(address.getPort());
				listener.unbindAll();
				listener.quit();
			}
		}
	}
}
