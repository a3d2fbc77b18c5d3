/*
 * Keeps host ports in the order they were added; null is skipped, and readers get a copy taken
 * under the lock.
 */
package com.lanteza.wms.vhost;

import java.util.ArrayList;
import java.util.List;

public class HostPortList
{
	private List<HostPort> hostPorts = new ArrayList<HostPort>();

	public synchronized void add(HostPort hostPort)
	{
		if (hostPort != null)
			hostPorts.add(hostPort);
	}

	public synchronized List<HostPort> getHostPorts()
	{
		return new ArrayList<HostPort>(hostPorts);
	}
}
