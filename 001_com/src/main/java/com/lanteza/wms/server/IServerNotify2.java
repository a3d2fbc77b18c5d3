/*
 * Extends the lifecycle callbacks with one for when the server's configuration has been loaded.
 */
package com.lanteza.wms.server;

public interface IServerNotify2 extends IServerNotify
{
	public void onServerConfigLoaded(IServer server);
}
