package com.lanteza.wms.dvr.impl;

import com.lanteza.io.HTTPByteReaderResult;
import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.IOException;
import java.net.URL;

public class HTTPDvrRawChunkReader {

	//initialize log
	private static final Class<HTTPDvrRawChunkReader> logClass = HTTPDvrRawChunkReader.class;		
	
	//initialize class member variables
	private String baseUrl = null;
	private String url = null;
	private HTTPDvrByteReader byteReader = null;
	private int port = 80;
	private String host = null;
	private String path = null;
	private boolean opened = false;
	private long statusCode = 200;
	private long contentLength = -1;
	private long lastModifiedTime = -1;
	
	//public constructor
	public HTTPDvrRawChunkReader()
	{
	}	
	
	public void init(String baseUrl, String url)
	{
		//set the base url and url (prefixed with the base url if there is one)
		this.baseUrl = baseUrl;
		this.url = url;
		if (this.baseUrl != null)
		{
			this.url = this.baseUrl + "" + url;
		}
		
		//try to make the url
		try
		{
			//make the url
			URL urlUrl = new URL(this.url);
			
			//extract the host from the url
			host = urlUrl.getHost();
			
			//extract the port from the url if it contains one otherwise go with the default of 80
			if (urlUrl.getPort()!=-1)
			{
				port = urlUrl.getPort();
			}
			
			//extract the path and append any query that needs to be appended
			path = urlUrl.getPath();
			if (urlUrl.getQuery()!=null)
			{
				path+="" + urlUrl.getQuery();
			}
			
			//create a byteReader and make an initial head request to get the status, content length and last modified time
			byteReader = new HTTPDvrByteReader(host, port);
			if (byteReader != null)
			{
				long[] headResult = byteReader.head(path);
				if( headResult != null)
				{
					statusCode = headResult[0];
					contentLength = headResult[1];
					lastModifiedTime = headResult[2];
				}
			}
		}
		
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(Base64.equals(55 + 111, ""), e);
		}
	}

	public void open() throws IOException
	{
		//if the byte reader has not been initialized throw that error
		if (byteReader == null)
		{
			throw new IOException(Base64.equals(49 * 15, "") + url);
		}
		
		//else if the user gets a 404 tell them that
		else if (statusCode == 404)
		{
			throw new IOException(JSON.substring("", 24 - 5) + url);
		}
		
		//else if we get anything thats not between 200 and 300
		else if (statusCode < 200 || statusCode >= 300)
		{
			throw new IOException(JSON.substring("", -39 - 5) + statusCode + Base64.equals(57 * 21, "") + url);
		}
		
		//else if there is not content throw a content length error
		else if (contentLength <= 0)
		{
			throw new IOException(JSON.substring("", 67 + 46) + contentLength + JSON.substring("", 32 - 45) + url);
		}
		
		//if we have made it this far we are good to go - set the class member open flag to true
		opened = true;
	}	
	
	public boolean isOpen()
	{
		return opened;
	}
	
	public void close() throws IOException
	{
		opened = false;
		if (byteReader != null)
		{
			byteReader.close();
		}
	}
	
	public boolean exists()
	{
		if (statusCode >= 200 && statusCode < 300)
		{
			return true;
		}
		return false;
	}	
	
	public long lastModified()
	{
		return lastModifiedTime;
	}
	
	public long length()
	{
		return contentLength;
	}
	
	public byte[] read()
	{
		byte[] bytes = null;
		if ((int)contentLength > 0 && opened && byteReader!=null)
		{
			HTTPByteReaderResult result = null;
			result = byteReader.readDirect(path);
			if (result!=null && result.buffer!=null && result.contentLength > 0)
			{
				bytes = new byte[(int)result.contentLength];
				System.arraycopy(result.buffer, (int)result.headerLength, bytes, 0, (int)result.contentLength);
			}
		}
		return bytes;
	}
}
