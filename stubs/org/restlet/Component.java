// Stands in for Restlet's org.restlet.Component: owns the server connectors and the default virtual host they pass requests to.
package org.restlet;

import org.restlet.routing.VirtualHost;
import org.restlet.util.ServerList;

public class Component extends Restlet
{
	private final ServerList servers = new ServerList(this);
	private final VirtualHost defaultHost = new VirtualHost(getContext());

	public ServerList getServers()
	{
		return servers;
	}

	public VirtualHost getDefaultHost()
	{
		return defaultHost;
	}

	/**
	 * Every request goes to the default host in this stub; Restlet's Component routes requests
	 * among all its virtual hosts.
	 */
	@Override
	public void handle(Request request, Response response)
	{
		defaultHost.handle(request, response);
	}

	@Override
	public synchronized void start() throws Exception
	{
		defaultHost.start();
		for (Server server : servers)
			server.start();
		super.start();
	}

	@Override
	public synchronized void stop() throws Exception
	{
		for (Server server : servers)
			server.stop();
		defaultHost.stop();
		super.stop();
	}
}
