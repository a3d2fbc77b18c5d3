/*
 * Hands out even/odd port pairs under one lock. Automatic pairs and explicitly claimed ports go
 * into the same set, so the automatic search skips ports claimed explicitly.
 */
package com.lanteza.wms.transport.udp;

import java.util.HashSet;
import java.util.Set;

// server wide pool of UDP port pairs (RTP on the even port, RTCP on the next one)
public class UDPPortManager
{
	public static final int DEFAULT_DATAGRAMSTARTINGPORT = 6970;
	public static final int MAX_PORT = 65535;

	private int datagramStartingPort = DEFAULT_DATAGRAMSTARTINGPORT;
	private boolean datagramPortSharing = false;
	private Set<Integer> acquiredPorts = new HashSet<Integer>();

	public synchronized int getDatagramStartingPort()
	{
		return datagramStartingPort;
	}

	public synchronized void setDatagramStaringPort(int datagramStartingPort)
	{
		this.datagramStartingPort = datagramStartingPort;
	}

	public synchronized boolean isDatagramPortSharing()
	{
		return datagramPortSharing;
	}

	public synchronized void setDatagramPortSharing(boolean datagramPortSharing)
	{
		this.datagramPortSharing = datagramPortSharing;
	}

	public synchronized int acquireUDPPortPair()
	{
		// An odd start is rounded up to even, so 6971 becomes 6972 and 6970 stays. A pair is free
		// only if both of its ports are. The search steps by two below 65535 and returns -1 when
		// the range is used up.
		int port = datagramStartingPort + (datagramStartingPort % 2);
		while (port < MAX_PORT)
		{
			if (!acquiredPorts.contains(port) && !acquiredPorts.contains(port + 1))
			{
				acquiredPorts.add(port);
				acquiredPorts.add(port + 1);
				return port;
			}
			port += 2;
		}
		return -1;
	}

	public synchronized void acquireUDPPortPair(int port)
	{
		acquiredPorts.add(port);
		acquiredPorts.add(port + 1);
	}

	/**
	 * An even port releases its whole pair; an odd port releases only itself.
	 */
	public synchronized void releaseUDPPortPair(int port)
	{
		acquiredPorts.remove(port);
		if (port % 2 == 0)
			acquiredPorts.remove(port + 1);
	}

	public synchronized boolean isPortAcquired(int port)
	{
		return acquiredPorts.contains(port);
	}
}
