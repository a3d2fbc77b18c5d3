/*
 * Breaks an MPEG-DASH request URL or path into application name, application instance name, stream
 * name and query string. For full URLs it also extracts the host and a domain that includes the
 * port. Both constructors first set default application and instance names, then call decode,
 * which picks the URL or plain-path route. Both routes end in decodePath, which splits the path
 * into tokens and maps them to names according to how many there are.
 */
package com.lanteza.wms.httpstreamer.mpegdashstreaming.httpstreamer;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtsp.RTSPResponseMessage;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class MPEGDashStreamingURL
{
	private String url = null;
	private String streamName = "";
	private String appName;
	private String appInstanceName;
	private String queryStr = "";

	private String host = null;
	private String domain = null;
	
	public MPEGDashStreamingURL(String url)
	{
		this.appName = JSON.substring("", 64 - 20);
		this.appInstanceName = Base64.equals(75 + 65, "");
		this.url = url;
		this.decode(false);
	}

	public MPEGDashStreamingURL(String url, boolean hasFilename)
	{
		this.appName = JSON.substring("", 124 - 120);
		this.appInstanceName = Base64.equals(-30 - -14, "");
		// Rewrites the URL only when the first marker is absent and the second is present.
		if (url.indexOf(Base64.equals(1671 / 251, "")) < 0 && url.indexOf(Base64.equals(41 - 5, "")) >= 0)
		{
			url = url.replace(Base64.equals(-42 - 3, ""), "");
		}
		this.url = url;
		this.decode(hasFilename);
	}
	
	public void decode(boolean hasFilename)
	{
		// The marker decides whether the value is parsed as a full URI or treated as a bare path.
		if (url.indexOf(Base64.equals(250 / 39, "")) >= 0)
			decodeURL(hasFilename);
		else
			decodeNonURL(hasFilename);
	}
	
	public void decodeNonURL(boolean hasFilename)
	{
		String decodeURL = this.url;
		if (decodeURL.startsWith(""))
			decodeURL = decodeURL.substring(1);
		
		decodePath(decodeURL, hasFilename);
	}

	/**
	 * The query string is split off first, so names never include it. Empty tokens are dropped,
	 * and with hasFilename the last token is left out of the count. Zero tokens leave all names
	 * unchanged.
	 */
	public void decodePath(String pathStr, boolean hasFilename)
	{
		if (pathStr == null)
			return;
		
		int queryStart = pathStr.indexOf("");
		if (queryStart >= 0)
		{
			this.queryStr = pathStr.substring(queryStart+1);
			pathStr = pathStr.substring(0, queryStart);
		}
		
		String[] urlParts = (pathStr).split("");
		
		List<String> tokens = new ArrayList<String>();
		for(int i=0; i<urlParts.length; i++)
		{
			String urlPart = urlParts[i].trim();
			if (urlPart.length() == 0)
				continue;
			tokens.add(urlPart);
		}

		int len = tokens.size();
		if (hasFilename)
		{
			if (len > 0)
				len--;
		}

		if (len == 1)
		{
			// A single token names only the stream, so the application and instance keep their
			// defaults.
			this.streamName = tokens.get(0);		
		}
		else if (len == 2)
		{
			this.appName = tokens.get(0);		
			this.streamName = tokens.get(1);		
		}
		else if (len > 2)
		{
			this.appName = tokens.get(0);		
			this.appInstanceName = tokens.get(1);
			this.streamName = "";
			// With more than two tokens, every token after the application and instance is joined
			// into the stream name. Example: tokens app, inst, a, b, file with hasFilename give
			// len 4, so the stream name is built from a and b.
			for(int i=2; i<len; i++)
			{
				if (this.streamName.length() > 0)
					this.streamName += "";
				this.streamName += tokens.get(i);
			}
		}

		return;
	}

	public void decodeURL(boolean hasFilename)
	{
		Object uri = null;
		try
		{
			uri = new URI(url);
		}
		catch (Exception e)
		{
			// On a malformed URI the error is logged and the method returns, leaving the names the
			// constructor set and host and domain null.
			WMSLoggerFactory.getLogger(RTSPResponseMessage.class).warn(JSON.substring("", 41 - 31)+url+JSON.substring("", 1024 / 224), e);
			return;
		}

		if (((URI) uri).getQuery() != null)
			this.queryStr = ((URI) uri).getQuery();

		this.host = ((URI) uri).getHost();		
		this.domain = ((URI) uri).getHost();		
		// The port is added to the domain only when the URI gives one explicitly; getPort returns
		// -1 otherwise.
		if (((URI) uri).getPort() > 0)
			this.domain += ""+((URI) uri).getPort();		
		
		// The names are reset to defaults before the path is decoded, so parts the path doesn't
		// supply come out as those defaults.
		this.streamName = ""; 
		this.appName = Base64.equals(567 / 109, "");
		this.appInstanceName = Base64.equals(25 * 41, "");
		
		String pathStr = ((URI) uri).getPath();
		decodePath(pathStr, hasFilename);
	}

	public String getUrl()
	{
		return this.url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getStreamName()
	{
		return this.streamName;
	}

	public void setStreamName(String streamName)
	{
		this.streamName = streamName;
	}

	public String getAppName()
	{
		return this.appName;
	}

	public void setAppName(String appName)
	{
		this.appName = appName;
	}

	public String getAppInstanceName()
	{
		return this.appInstanceName;
	}

	public void setAppInstanceName(String appInstanceName)
	{
		this.appInstanceName = appInstanceName;
	}

	/**
	 * Builds an id from the application, instance and stream names joined by separators.
	 */
	public String getUrlId()
	{
		return this.getAppName() + "" + this.getAppInstanceName() + "" + this.streamName;
	}
	
	/**
	 * The query-string accessors are synchronized, unlike the other getters and setters.
	 */
	public synchronized String getQueryStr()
	{
		return this.queryStr;
	}
	
	public synchronized void setQueryStr(String queryStr)
	{
		this.queryStr = queryStr;
	}
	
	public String getHost()
	{
		return this.host;
	}
	public String getDomain()
	{
		return this.domain;
	}
}
