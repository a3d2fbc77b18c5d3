/*
 * Reads a boolean from the running server's manager properties, giving false when there is no
 * server instance or the property is unset.
 */
package com.lanteza.wms.server;

public class ManagerConfiguration
{
	public static boolean getBoolean(String name)
	{
		IServer server = Server.getInstance();
		return server != null && server.getManagerProperties().getPropertyBoolean(name, false);
	}
}
