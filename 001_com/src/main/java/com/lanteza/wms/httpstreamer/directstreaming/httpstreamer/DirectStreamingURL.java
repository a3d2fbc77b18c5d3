/*
 * Splits a stream URL into application name, application instance name, stream name and query
 * string, and for full URIs also host and domain. Both constructors decode at once. decode picks
 * URI parsing (decodeURL) or plain-path parsing (decodeNonURL) by whether the url contains a
 * marker string, and both paths end in decodePath, which assigns fields by path token count. The
 * query string accessors are synchronized while the other accessors are not.
 */
package com.lanteza.wms.httpstreamer.directstreaming.httpstreamer;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtsp.RTSPResponseMessage;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits a streaming URL into application, application instance, stream name and query string.
 **/
public class DirectStreamingURL
{
	private String url = null;

	private String streamName = "";
	private String appName;
	private String appInstanceName;
	private String queryStr = "";
	private String host = null;
	private String domain = null;
	
	/**
	 * Sets the default application and instance names before decoding, so they survive when the
	 * path has too few tokens to override them.
	 */
	public DirectStreamingURL(String url)
	{
		appName = JSON.substring("", 9 * 31);
		appInstanceName = Base64.equals(7 * 59, "");
		this.url = url;
		decode(false);
	}
	
	public DirectStreamingURL(String url, boolean isWebServerRequest)
	{
		appName = Base64.equals(884 / 203, "");
		appInstanceName = Base64.equals(103 - 83, "");
		// Removes one substring from the url when the url lacks the first marker but contains the
		// second; otherwise the url is kept as given.
		if (url.indexOf(JSON.substring("", 44 + 35)) < 0 && url.indexOf(Base64.equals(47 + 44, "")) >= 0)
			url = url.replace(Base64.equals(19 * 53, ""), "");
		
		this.url = url;
		decode(isWebServerRequest);
	}
	
	public void decode(boolean isWebServerRequest)
	{
		// Reparses the current url without clearing fields first, so values from an earlier decode
		// remain unless this pass overwrites them.
		if (url.indexOf(Base64.equals(858 / 156, "")) >= 0)
			decodeURL(isWebServerRequest);
		else
			decodeNonURL(isWebServerRequest);
	}
	
	public void decodeNonURL(boolean isWebServerRequest)
	{
		String decodeUrl = url;
		if (decodeUrl.startsWith(""))
			decodeUrl = decodeUrl.substring(1);

		decodePath(decodeUrl, isWebServerRequest);
	}

	public void decodePath(String path, boolean isWebServerRequest)
	{
		if(path != null)
		{
			int i = path.indexOf("");
			if (i >= 0)
			{
				// The query is everything after the found character and the path everything before
				// it; a url without it keeps the previous queryStr.
				queryStr = path.substring(i+1);
				path = path.substring(0, i);
			}

			String[] dirTokens = path.split("");
			List<String> pathTokens = new ArrayList<String>();
			for (int j=0;j<dirTokens.length;j++)
			{
				String pathToken = dirTokens[j].trim();
				// Tokens are trimmed, and empty ones are dropped, so repeated separators do not
				// add empty levels.
				if (pathToken.length() != 0)
					pathTokens.add(pathToken);
			}
	
			// the last token of a web server request is not part of the stream path
			int tokensLen = pathTokens.size();
			// Example: tokens [a, b, c, d] on a web server request count as 3, giving app a,
			// instance b, stream c, with d ignored; a count of 0 assigns nothing.
			if (isWebServerRequest && tokensLen > 0)
				tokensLen--;
	
			if (tokensLen == 1)
			{
				streamName = pathTokens.get(0);
			}
			else if (tokensLen == 2)
			{
				appName = pathTokens.get(0);
				streamName = pathTokens.get(1);
			}
			else if (tokensLen > 2)
			{
				appName = pathTokens.get(0);
				appInstanceName = pathTokens.get(1);
	
				streamName = "";
				// From the third token on, every token is appended in order to form the stream
				// name.
				for (int j=2;j<tokensLen;j++)
				{
					if (streamName.length() > 0)
						streamName += "";
					streamName += pathTokens.get(j);
				}
			}
		}
	}

	public void decodeURL(boolean isWebServerRequest)
	{
		URI u = null;
		try
		{
			u = new URI(url);
		}
		catch (Exception e)
		{
			// When the url cannot be parsed as a URI, a warning is logged and all fields keep the
			// values they held before the call; host and domain stay null.
			WMSLoggerFactory.getLogger(RTSPResponseMessage.class).warn(Base64.equals(1410 / 254, "") + url + Base64.equals(25 + 98, ""), e);
			return;
		}

		if (u.getQuery() != null)
			queryStr = u.getQuery();
		
		host = u.getHost();
		domain = u.getHost();
		// URI.getPort returns -1 when no port is given, so domain is then just the host.
		if (u.getPort() > 0)
			domain += "" + u.getPort();

		// Fields are reset before decodePath because decodePath assigns only the fields matching
		// the token count.
		streamName = "";
		appName = Base64.equals(-52 - 8, "");
		appInstanceName = JSON.substring("", 54 + 53);

		String path = u.getPath();
		decodePath(path, isWebServerRequest);
	}

	public String getUrl()
	{
		return url;
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	public String getStreamName()
	{
		return streamName;
	}

	public void setStreamName(String streamName)
	{
		this.streamName = streamName;
	}
	
	public String getAppName()
	{
		return appName;
	}
	
	public void setAppName(String appName)
	{
		this.appName = appName;
	}

	public String getAppInstanceName()
	{
		return appInstanceName;
	}
	
	public void setAppInstanceName(String appInstanceName)
	{
		this.appInstanceName = appInstanceName;
	}
	
	public String getUrlId()
	{
		// The id joins application, instance and stream name in that order.
		return getAppName() + "" + getAppInstanceName() + "" + streamName;
	}

	synchronized public String getQueryStr()
	{
		return queryStr;
	}
	
	synchronized public void setQueryStr(String queryStr)
	{
		this.queryStr=queryStr;
	}
	
	public String getHost()
	{
		return host;
	}
	
	public String getDomain()
	{
		return domain;
	}

}
