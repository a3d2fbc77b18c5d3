/*
 * Manages one multicast listener thread per group socket address, so binding the same group again
 * replaces the old listener. bind picks the group from the direction, stops any listener already
 * on that key, then configures, registers and starts a new one as a daemon thread. unbind and
 * unbindAll remove entries under the map lock and stop the listeners outside it.
 */
package com.lanteza.wms.rtp.transport;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RTPMulticastTransport extends UDPTransportBase implements IUDPTransport
{
	/**
	 * Guarded by its own monitor; bind, unbind and unbindAll are the only code that changes it.
	 */
	private Map<InetSocketAddress, RTPMulticastListener> listeners = new HashMap<InetSocketAddress, RTPMulticastListener>();

	// direction 2 sends to the remote group; otherwise the local address is the group joined to receive
	public InetSocketAddress bind(RTPUDPDatagramConfig config, IUDPMessageHandler messageHandler, String address, int port, String remoteAddress, int remotePort, int direction)
	{
		String groupAddress = direction == 2 ? remoteAddress : address;
		int groupPort = direction == 2 ? remotePort : port;
		if (groupAddress == null || groupPort <= 0)
			return null;

		InetSocketAddress key = new InetSocketAddress(groupAddress, groupPort);
		// Replaces rather than stacks: a second bind to the same group and port stops the first
		// listener before the new one takes its place.
		unbind(key);

		RTPMulticastListener listener = new RTPMulticastListener();
		listener.setTimeToLive(timeToLive);
		listener.setInterfaceAddress(multicastInterfaceAddress);
		listener.setLoggingContextStr(loggingContextStr);
		// A null config falls back to defaults, and any direction other than 2 is passed on as 1.
		listener.bind(config == null ? new RTPUDPDatagramConfig() : config, getExecutor(), messageHandler, groupAddress, groupPort, direction == 2 ? 2 : 1);
		synchronized(listeners)
		{
			listeners.put(key, listener);
		}

		listener.setDaemon(true);
		listener.setName("RTPMulticastListener-" + key);
		listener.start();

		WMSLoggerFactory.getLogger(RTPMulticastTransport.class).debug("RTPMulticastTransport.bind[" + loggingContextStr + "]: " + key);
		return key;
	}

	public void unbind(InetSocketAddress address)
	{
		RTPMulticastListener listener = null;
		synchronized(listeners)
		{
			listener = listeners.remove(address);
		}
		if (listener != null)
			listener.unbind();
	}

	public void unbindAll()
	{
		List<InetSocketAddress> addresses = null;
		synchronized(listeners)
		{
			// Keys are copied first because unbind takes the same lock and removes entries, which
			// would break iteration over the live key set.
			addresses = new ArrayList<InetSocketAddress>(listeners.keySet());
		}
		for (InetSocketAddress address : addresses)
			unbind(address);
	}
}
