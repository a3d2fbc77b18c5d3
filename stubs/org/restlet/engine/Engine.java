// Stands in for Restlet's org.restlet.engine.Engine: the process-wide lists of registered client and server connectors and converters.
package org.restlet.engine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Engine
{
	private static final Engine INSTANCE = new Engine();

	private final List<Object> registeredClients = new CopyOnWriteArrayList<Object>();
	private final List<Object> registeredServers = new CopyOnWriteArrayList<Object>();
	private final List<Object> registeredConverters = new CopyOnWriteArrayList<Object>();

	public static Engine getInstance()
	{
		return INSTANCE;
	}

	public List<Object> getRegisteredClients()
	{
		return registeredClients;
	}

	public List<Object> getRegisteredServers()
	{
		return registeredServers;
	}

	public List<Object> getRegisteredConverters()
	{
		return registeredConverters;
	}
}
