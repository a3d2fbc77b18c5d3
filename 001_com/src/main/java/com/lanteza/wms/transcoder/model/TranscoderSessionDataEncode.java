/*
 * Names one encode session and carries a lock object that callers can read or replace with a
 * shared one.
 */
package com.lanteza.wms.transcoder.model;

public class TranscoderSessionDataEncode
{
	private String name = null;
	private Object lock = new Object();

	public TranscoderSessionDataEncode(String name)
	{
		this.name = name;
	}

	public void setLock(Object lock)
	{
		this.lock = lock;
	}

	public Object getLock()
	{
		return lock;
	}

	public String getName()
	{
		return name;
	}
}
