/*
 * Gives empty bodies for five server lifecycle callbacks of IServerNotify2, so a subclass
 * overrides only the ones it needs.
 */
package com.lanteza.wms.server;

public class ServerNotifyBase implements IServerNotify2
{
	public void onServerCreate(IServer server)
	{
	}

	public void onServerConfigLoaded(IServer server)
	{
	}

	public void onServerInit(IServer server)
	{
	}

	public void onServerShutdownStart(IServer server)
	{
	}

	public void onServerShutdownComplete(IServer server)
	{
	}
}
