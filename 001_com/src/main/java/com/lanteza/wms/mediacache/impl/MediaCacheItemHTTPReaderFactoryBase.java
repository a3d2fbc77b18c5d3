/*
 * Subclasses build each reader in createInstance from these protected settings, and
 * destroyInstance closes it. The settings are a destination and a proxy address, timeouts, a retry
 * count, socket buffer sizes, the cache item and merged properties.
 */
package com.lanteza.wms.mediacache.impl;

import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.mediacache.model.IMediaCacheItem;

/**
 * The settings that a factory hands to each HTTP byte reader it creates for the reader pool of a remote host.
 */
public abstract class MediaCacheItemHTTPReaderFactoryBase implements IMediaCacheItemHTTPReaderFactory
{
	protected String host = null;
	/**
	 * Both the destination and the proxy port default to 80.
	 */
	protected int port = 80;
	protected String proxyHost = null;
	protected int proxyPort = 80;
	protected boolean requestFullURL = false;
	protected int readTimeout = 6000;
	protected int connectionTimeout = 6000;
	protected int readRetries = 3;
	protected int sendBufferSize = 8000;
	protected int receiveBufferSize = 65000;
	protected IMediaCacheItem mediaCacheItem = null;
	/**
	 * Each factory has its own property set, which addProperties merges into.
	 */
	protected WMSProperties properties = new WMSProperties();

	@Override
	public abstract IMediaCacheHTTPByteReader createInstance();

	/**
	 * Closes the reader; a null reader is ignored.
	 */
	@Override
	public void destroyInstance(IMediaCacheHTTPByteReader reader)
	{
		if (reader != null)
			reader.close();
	}

	/**
	 * Sets host and port together; setPort changes only the port.
	 */
	@Override
	public void setDestinationAddress(String hostName, int port)
	{
		this.host = hostName;
		this.port = port;
	}

	@Override
	public void setProxyAddress(String host, int port)
	{
		this.proxyHost = host;
		this.proxyPort = port;
	}

	@Override
	public boolean isRequestFullURL()
	{
		return requestFullURL;
	}

	@Override
	public void setRequestFullURL(boolean requestFullURL)
	{
		this.requestFullURL = requestFullURL;
	}

	@Override
	public int getReadTimeout()
	{
		return readTimeout;
	}

	@Override
	public void setReadTimeout(int readTimeout)
	{
		this.readTimeout = readTimeout;
	}

	@Override
	public int getConnectionTimeout()
	{
		return connectionTimeout;
	}

	@Override
	public void setConnectionTimeout(int connectionTimeout)
	{
		this.connectionTimeout = connectionTimeout;
	}

	@Override
	public int getPort()
	{
		return port;
	}

	@Override
	public void setPort(int port)
	{
		this.port = port;
	}

	@Override
	public int getReadRetries()
	{
		return readRetries;
	}

	@Override
	public void setReadRetries(int readRetries)
	{
		this.readRetries = readRetries;
	}

	@Override
	public int getSendBufferSize()
	{
		return sendBufferSize;
	}

	@Override
	public void setSendBufferSize(int sendBufferSize)
	{
		this.sendBufferSize = sendBufferSize;
	}

	@Override
	public int getReceiveBufferSize()
	{
		return receiveBufferSize;
	}

	@Override
	public void setReceiveBufferSize(int receiveBufferSize)
	{
		this.receiveBufferSize = receiveBufferSize;
	}

	@Override
	public IMediaCacheItem getMediaCacheItem()
	{
		return mediaCacheItem;
	}

	@Override
	public void setMediaCacheItem(IMediaCacheItem mediaCacheItem)
	{
		this.mediaCacheItem = mediaCacheItem;
	}

	@Override
	public void addProperties(WMSProperties props)
	{
		// Merges the given properties into this factory's set; null is ignored.
		if (props != null)
			properties.putAll(props);
	}
}
