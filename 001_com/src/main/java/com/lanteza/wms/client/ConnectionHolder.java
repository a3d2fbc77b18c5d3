/*
 * Wraps the IClient behind a connection, together with an int connection type that starts at 0 and
 * can be changed.
 */
package com.lanteza.wms.client;

public class ConnectionHolder
{
	private IClient client = null;
	private int connectionType = 0;

	public ConnectionHolder(IClient client)
	{
		this.client = client;
	}

	public IClient getClient()
	{
		return client;
	}

	public int getConnectionType()
	{
		return connectionType;
	}

	public void setConnectionType(int connectionType)
	{
		this.connectionType = connectionType;
	}
}
