package com.lanteza.wms.sharedobject;

import com.lanteza.wms.client.IClient;

/**
 * A client connected to a shared object, with the object version it was last brought up to;
 * -1 until its first update.
 */
public class SharedObjectClient
{
	/**
	 * Fixed at construction; there is no setter.
	 */
	private IClient client = null;
	private int version = -1;

	public SharedObjectClient(IClient client)
	{
		this.client = client;
	}

	public IClient getClient()
	{
		return client;
	}

	public int getVersion()
	{
		return version;
	}

	/**
	 * Records the object version this client has been brought up to.
	 */
	public void setVersion(int version)
	{
		this.version = version;
	}
}
