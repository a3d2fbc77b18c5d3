/*
 * Plain settings bean for remote JMX access, with getters and setters only. By default it is
 * disabled and listens on localhost with RMI connection port 8084 and registry port 8085. It
 * requires authentication, uses no SSL, and names no password file, access file or RMI server
 * host.
 */
package com.lanteza.wms.server;

public class JMXRemoteConfig
{
	private boolean enabled = false;
	private int rmiConnectionPort = 8084;
	private int rmiRegistryPort = 8085;
	private String ipAddress = "localhost";
	/**
	 * Null means unset, as it does for both file paths below.
	 */
	private String rmiServerHostName = null;
	private String passwordFile = null;
	private String accessFile = null;
	private boolean ssl = false;
	private boolean authenticate = true;

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public int getRmiConnectionPort()
	{
		return rmiConnectionPort;
	}

	public void setRmiConnectionPort(int rmiConnectionPort)
	{
		this.rmiConnectionPort = rmiConnectionPort;
	}

	public int getRmiRegistryPort()
	{
		return rmiRegistryPort;
	}

	public void setRmiRegistryPort(int rmiRegistryPort)
	{
		this.rmiRegistryPort = rmiRegistryPort;
	}

	public String getIpAddress()
	{
		return ipAddress;
	}

	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}

	public String getRmiServerHostName()
	{
		return rmiServerHostName;
	}

	public void setRmiServerHostName(String rmiServerHostName)
	{
		this.rmiServerHostName = rmiServerHostName;
	}

	public String getPasswordFile()
	{
		return passwordFile;
	}

	public void setPasswordFile(String passwordFile)
	{
		this.passwordFile = passwordFile;
	}

	public String getAccessFile()
	{
		return accessFile;
	}

	public void setAccessFile(String accessFile)
	{
		this.accessFile = accessFile;
	}

	public boolean isSSL()
	{
		return ssl;
	}

	public void setSSL(boolean ssl)
	{
		this.ssl = ssl;
	}

	public boolean isAuthenticate()
	{
		return authenticate;
	}

	public void setAuthenticate(boolean authenticate)
	{
		this.authenticate = authenticate;
	}
}
