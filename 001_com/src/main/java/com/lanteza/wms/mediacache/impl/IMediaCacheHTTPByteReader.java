/*
 * Declares a reader whose head and read calls take a URL and return a
 * MediaCacheHTTPByteReaderResult; read also takes a byte offset and a size. Destination, proxy,
 * timeouts, retries and socket buffer sizes are supplied through setters, alongside init and
 * close.
 */
package com.lanteza.wms.mediacache.impl;

public interface IMediaCacheHTTPByteReader
{
	public MediaCacheHTTPByteReaderResult head(String url);

	public MediaCacheHTTPByteReaderResult read(String url, long offset, int size);
    
    public void close();
	public void setDestinationAddress(String requestHost, int requestPort);
	public void setProxyAddress(String proxyHost, int proxyPort);
	public void setRequestFullURL(boolean requestFullURL);
	public void setReadTimeout(int readTimeout);
	public void setMaxRetries(int maxRetries);
	public void setConnectionTimeout(int connectionTimeout);
	public void setSendBufferSize(int sendBufferSize);
	public void setReceiveBufferSize(int receiveBufferSize);
	public void init();
}
