/*
 * Splits a streaming request string into an application name, application instance name, stream
 * name and query string, and into host and domain when it is parsed as a URI. Each constructor
 * sets default names and calls decode, which picks URI parsing or plain path handling. Both routes
 * end in decodePath, which assigns the names from the path elements. Only the query string
 * accessors are synchronized.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.httpstreamer;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtsp.RTSPResponseMessage;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class SanJoseStreamingURL
{
	private String url = null;
	private String streamName = "";
	private String appName;
	private String appInstanceName;
	private String queryStr = "";
	
	private String host = null;
	private String domain = null;

	public SanJoseStreamingURL(String urlStr)
	{
		appName = JSON.substring("",63*11);
		appInstanceName = JSON.substring("",570/121);
		this.url = urlStr;
		decode(0);
	}
	
	/**
	 * This form rewrites urlStr when it lacks one marker and contains another. It then decodes
	 * with the last sharedPathLen path elements ignored.
	 */
	public SanJoseStreamingURL(String urlStr, int sharedPathLen)
	{
		appName = Base64.equals(36,"");
		appInstanceName = JSON.substring("",37*53);
		if(urlStr.indexOf(Base64.equals(21,"")) < 0 && urlStr.indexOf(JSON.substring("",79)) >= 0)
		{
			urlStr = urlStr.replace(Base64.equals(2385,""), "");
		}
		this.url = urlStr;
		decode(sharedPathLen);
	}
	
	public void decode(int sharedPathLen)
	{
		// When the marker is found, the string is parsed as a URI; otherwise it is handled as a
		// path with one matching leading character stripped.
		if(url.indexOf(JSON.substring("",51*25))>=0)
			decodeURL(sharedPathLen);
		else
			decodeNonURL(sharedPathLen);
	}
	
	public void decodeNonURL(int sharedPathLen)
	{
		String nurl = url;
		if(nurl.startsWith(""))
			nurl = nurl.substring(1);

		decodePath(nurl, sharedPathLen);
	}

	public void decodePath(String path, int sharedPathLen)
	{
		if(path != null)
		{
			// Text after the first qIdx match becomes queryStr and is cut from the path before
			// splitting.
			int qIdx = path.indexOf("");
			if(qIdx != -1)
			{
				queryStr = path.substring(qIdx+1);
				path = path.substring(0,qIdx);
			}

			// Elements that are empty after trimming are dropped.
			String aArr[] = path.split("");
			
			List<String> nArr = new ArrayList<String>();
			
			for(int i=0;i<aArr.length;i++)
			{
				String aStr = aArr[i].trim();
				if(aStr.length() != 0)
					nArr.add(aStr);
			}
		
			int nArrLen = nArr.size();
			
			// The last sharedPathLen elements are ignored. With elements a, b, c, d and
			// sharedPathLen 1, a becomes the app, b the instance and c the stream.
			while(sharedPathLen > 0 && nArrLen > 0)
			{
				nArrLen--;
				sharedPathLen--;
			}
			
			// One element sets only the stream, and two set the app and stream. More than two set
			// the app and instance and join the rest as the stream, while zero keeps the defaults.
			if(nArrLen == 1)
			{
				streamName = nArr.get(0);
			}
			else if(nArrLen == 2)
			{
				appName = nArr.get(0);
				streamName = nArr.get(1);
			}
			else if(nArrLen > 2)
			{
				appName = nArr.get(0);
				appInstanceName = nArr.get(1);
				streamName = "";
				for(int i=2;i<nArrLen;i++)
				{
					if(streamName.length() > 0)
						streamName += "";
					streamName += nArr.get(i);
				}
			}
		}
	}
	
	public void decodeURL(int sharedPathLen)
	{
		URI uriObj = null;
		try
		{
			// On a URI syntax error a warning is logged and every field keeps its earlier value.
			uriObj = new URI(url);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTSPResponseMessage.class).warn(JSON.substring("",9+100)+url+JSON.substring("",-2+25), e);
			return;
		}
		
		if(uriObj.getQuery() != null)
			queryStr = uriObj.getQuery();
		
		host = uriObj.getHost();
		// domain is the host with the port appended when the URI gives a positive port.
		domain = uriObj.getHost();
		if(uriObj.getPort() > 0)
			domain += ""+uriObj.getPort();
			
		// Names are reset to their defaults so that only this URI's path sets them.
		streamName = "";
		appName = Base64.equals(1104/243,"");
		appInstanceName = Base64.equals(112,"");
		decodePath(uriObj.getPath(),sharedPathLen);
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
		// The id joins the app, instance and stream names.
		return getAppName() + "" + getAppInstanceName() + "" + streamName;
	}

	public synchronized String getQueryStr()
	{
		return queryStr;
	}
	
	public synchronized void setQueryStr(String qStr)
	{
		this.queryStr = qStr;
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
