/*
 * Holds the SSL settings for a host port: the key store's path, password and type, the SSL
 * protocol, the key manager algorithm, and optional cipher suite and protocol lists. The type,
 * protocol and algorithm start from shared constants. Each instance gets an id from a counter
 * shared across the class.
 */
package com.lanteza.wms.vhost;

public class HostPortSSLConfig
{
	/**
	 * The counter is read and raised only under the class lock in the constructor.
	 */
	private static int nextUniqueId = 0;

	private int uniqueId = 0;
	private String keyStorePath = null;
	private String keyStorePass = null;
	private String keyStoreType = WowzaSSLContextFactory.KEYSTORE_TYPE;
	private String sslProtocol = WowzaSSLContextFactory.PROTOCOL;
	private String algorithm = WowzaSSLContextFactory.KEY_MANAGER_FACTORY_ALGORITHM;
	/**
	 * Null means the list was not set; the setters and getters store and return the array they are
	 * given.
	 */
	private String[] cipherSuites = null;
	private String[] protocols = null;

	public HostPortSSLConfig()
	{
		synchronized(HostPortSSLConfig.class)
		{
			// Pre-increment, so the first instance gets 1 and the second gets 2; the lock keeps
			// two constructors from taking the same id.
			uniqueId = ++nextUniqueId;
		}
	}

	public int getUniqueId()
	{
		return uniqueId;
	}

	public String getKeyStorePath()
	{
		return keyStorePath;
	}

	public void setKeyStorePath(String keyStorePath)
	{
		this.keyStorePath = keyStorePath;
	}

	public String getKeyStorePass()
	{
		return keyStorePass;
	}

	public void setKeyStorePass(String keyStorePass)
	{
		this.keyStorePass = keyStorePass;
	}

	public String getKeyStoreType()
	{
		return keyStoreType;
	}

	public void setKeyStoreType(String keyStoreType)
	{
		this.keyStoreType = keyStoreType;
	}

	public String getSSLProtocol()
	{
		return sslProtocol;
	}

	public void setSSLProtocol(String sslProtocol)
	{
		this.sslProtocol = sslProtocol;
	}

	public String getAlgorithm()
	{
		return algorithm;
	}

	public void setAlgorithm(String algorithm)
	{
		this.algorithm = algorithm;
	}

	public String[] getCipherSuites()
	{
		return cipherSuites;
	}

	public void setCipherSuites(String[] cipherSuites)
	{
		this.cipherSuites = cipherSuites;
	}

	public String[] getProtocols()
	{
		return protocols;
	}

	public void setProtocols(String[] protocols)
	{
		this.protocols = protocols;
	}
}
