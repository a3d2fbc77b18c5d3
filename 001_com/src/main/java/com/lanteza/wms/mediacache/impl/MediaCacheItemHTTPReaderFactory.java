/*
 * Builds HTTP byte readers for cache items. Each new reader is given the inherited destination,
 * proxy, URL, timeout, retry, socket buffer and extra property settings, then initialised before
 * it is returned.
 */
package com.lanteza.wms.mediacache.impl;

public class MediaCacheItemHTTPReaderFactory extends MediaCacheItemHTTPReaderFactoryBase
{
	/**
	 * Nothing to prepare; configuration is read from the inherited fields at each createInstance
	 * call.
	 */
	public void init() 
	{

	}
	
	public IMediaCacheHTTPByteReader createInstance() 
	{
		IMediaCacheHTTPByteReader byteReader = null;
		byteReader = new MediaCacheHTTPByteReader();
		byteReader.setDestinationAddress(host,port);
		byteReader.setProxyAddress(proxyHost, proxyPort);
		byteReader.setRequestFullURL(requestFullURL);
		byteReader.setReadTimeout(readTimeout);
		byteReader.setMaxRetries(readRetries);
		byteReader.setConnectionTimeout(connectionTimeout);
		byteReader.setSendBufferSize(sendBufferSize);
		byteReader.setReceiveBufferSize(receiveBufferSize);
		
		if (byteReader instanceof MediaCacheHTTPByteReader)
			((MediaCacheHTTPByteReader)byteReader).addProperties(properties);
		
		byteReader.init();
		
		return byteReader;
	}
	
}
