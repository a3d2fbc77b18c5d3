/*
 * Valid flag read and written under the holder's lock; only package code can set it.
 */
package com.lanteza.wms.client;

public class LicenseHolder
{
	private boolean valid = false;

	public synchronized boolean isValid()
	{
		return valid;
	}

	synchronized void setValid(boolean valid)
	{
		this.valid = valid;
	}
}
