package com.lanteza.wms.netconnection;

/**
 * Hands out net connection ids in order; callers synchronize on it.
 */
public class NetConnectionID
{
	private int nextId = 0;

	public NetConnectionID(int firstId)
	{
		this.nextId = firstId;
	}

	public int incNetConnectionID()
	{
		// The first call returns firstId; each later call returns one more.
		return nextId++;
	}
}
