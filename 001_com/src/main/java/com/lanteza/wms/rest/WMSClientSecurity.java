/*
 * A plain holder of mutable settings with getters and setters. The static getObjectFromREST
 * methods of the stream file config classes take one of these to reach the server.
 */
package com.lanteza.wms.rest;

// Where the REST server is and the credentials a REST client sends to it.
public class WMSClientSecurity
{
	/**
	 * This is null until it is set, and nothing here checks its form.
	 */
	protected String serverURL = null;
	protected String username = null;
	protected String password = null;
	/**
	 * digest and basicAuth are separate flags, and nothing here stops both from being true.
	 */
	protected boolean digest = false;
	protected boolean basicAuth = false;

	public String getServerURL()
	{
		return serverURL;
	}

	public void setServerURL(String serverURL)
	{
		this.serverURL = serverURL;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public boolean isDigest()
	{
		return digest;
	}

	public void setDigest(boolean digest)
	{
		this.digest = digest;
	}

	public boolean isBasicAuth()
	{
		return basicAuth;
	}

	public void setBasicAuth(boolean basicAuth)
	{
		this.basicAuth = basicAuth;
	}
}
