/*
 * Declares a pool factory, typed on IGenericPoolFactory, that creates and destroys
 * IMediaCacheHTTPByteReader instances. It also holds the connection settings a reader needs: proxy
 * and destination address, the full-URL flag, timeouts, retries and buffer sizes. It carries an
 * IMediaCacheItem and can take extra WMSProperties.
 */
package com.lanteza.wms.mediacache.impl;

import com.lanteza.util.IGenericPoolFactory;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.mediacache.model.IMediaCacheItem;

public interface IMediaCacheItemHTTPReaderFactory extends IGenericPoolFactory<IMediaCacheHTTPByteReader>
{
	public void setProxyAddress(String host, int port);
	public IMediaCacheHTTPByteReader createInstance();
	public void destroyInstance(IMediaCacheHTTPByteReader reader);
	public boolean isRequestFullURL();
	public void setRequestFullURL(boolean requestFullURL);
	public int getReadTimeout();
	public void setReadTimeout(int readTimeout);
	public int getConnectionTimeout();
	public void setConnectionTimeout(int connectionTimeout);
	/**
	 * The port has its own getter and setter and is also passed through setDestinationAddress.
	 */
	public int getPort();
	public void setPort(int port);
	public int getReadRetries();
	/**
	 * The parameter is named maxRetries, the same name the reader's setMaxRetries uses, while the
	 * getter here is getReadRetries.
	 */
	public void setReadRetries(int maxRetries);
	public int getSendBufferSize();
	public void setSendBufferSize(int sendBufferSize);
	public int getReceiveBufferSize();
	public void setReceiveBufferSize(int receiveBufferSize);
	public void setDestinationAddress(String hostName, int port);
	public IMediaCacheItem getMediaCacheItem();
	public void setMediaCacheItem(IMediaCacheItem mediaCacheItem);
	public void init();
	public void addProperties(WMSProperties props);
}
