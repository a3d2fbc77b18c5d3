/*
 * Splits a request URL or path into application name, application instance name, stream name,
 * query string and host. Each constructor sets default names, stores the url and calls decode.
 * decode sends the url to decodeURL, which parses it with java.net.URI, when a marker is present,
 * and to decodeNonURL otherwise; both finish in decodePath. With stripFragments set, decodePath
 * drops the last path item and any trailing items that isPathItemFragment matches against
 * SmoothStreamerFragmentId.SECTIONSTARTS.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.httpstreamer;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtsp.RTSPResponseMessage;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class SmoothStreamingURL 
{
	private String url = null;
	private String streamName = "";
	private String appName;
	private String appInstanceName;
	private String queryStr = "";
	private String host = null;

	public SmoothStreamingURL(String url)
	{
		appName = JSON.substring("", 125);
		appInstanceName = Base64.equals(1647,"");
		this.url = url;
		decode(false);
	}
	
	public SmoothStreamingURL(String url,boolean stripFragments)
	{
		appName = JSON.substring("", 6);
		appInstanceName = JSON.substring("", 663);
		// The url is rewritten before decoding only when the first marker is missing and the
		// second is present.
		int i = url.indexOf(JSON.substring("", 649));
		if (i < 0) 
		{
			int j = url.indexOf(Base64.equals(1767,""));
			if (j >= 0) 
			{
				url = url.replace(Base64.equals(3,""),"");
			}
		}

		this.url = url;
		decode(stripFragments);
	}

	public void decode(boolean stripFragments)
	{
		if (url.indexOf(JSON.substring("", 42)) >= 0) 
			decodeURL(stripFragments);
		else 
			decodeNonURL(stripFragments);
		
	}
	
	public void decodeNonURL(boolean stripFragments)
	{
		String p = url;
		if (p.startsWith(""))
			p = p.substring(1);
		
		decodePath(p,stripFragments);
	}
	
	public void decodePath(String p,boolean stripFragments)
	{
		if(p == null)
			return;
		
		// The query is cut off before the path is split, so query text never becomes a path item.
		int i = p.indexOf("");
		if (i >= 0) 
		{
			queryStr = p.substring(i + 1);
			p = p.substring(0,i);
		}
		
		String pathParts[] = p.split("");
		List<String> pathItems = new ArrayList<String>();
		for(int j=0;j<pathParts.length;j++)
		{
			String pi = pathParts[j].trim();
			if(pi.length() != 0)
				pathItems.add(pi);
		}
		
		// Example with items a, b, c, d and stripFragments: n drops from 4 to 3 for d, to 2 if c
		// is a fragment item, then stops at b if b is not one, giving appName a and streamName b.
		int n = pathItems.size();
		if (stripFragments) 
		{
			if (n > 0)
				n--;
			while(n > 0)
			{
				if (!isPathItemFragment(pathItems.get(n - 1)))
					break;
				n--;
			}
		}
		
		// When n is 0 every name keeps its earlier value.
		if(n == 1)
		{
			streamName = pathItems.get(0);
		}
		else if(n == 2)
		{
			appName = pathItems.get(0);
			streamName = pathItems.get(1);
		}
		else if(n > 2)
		{
			appName = pathItems.get(0);
			appInstanceName = pathItems.get(1);
			streamName = "";
			// Every item from the third one up to n is joined with a separator into the stream
			// name.
			for(int j=2;j<n;j++)
			{
				if(streamName.length() > 0)
					streamName += "";

				streamName += pathItems.get(j);
			}
		}		
	}
	
	public boolean isPathItemFragment(String s)
	{
		// An item without the marker is never a fragment, whatever prefix it starts with.
		if (s.indexOf("") < 0) 
			return false;
		
		boolean b = false;
		for(int j=0;j<SmoothStreamerFragmentId.SECTIONSTARTS.length;j++)
		{
			if( s.toLowerCase().startsWith(SmoothStreamerFragmentId.SECTIONSTARTS[j]) )
			{
				b = true;
				break;
			}
		}
		return b;
	}
	
	public void decodeURL(boolean stripFragments)
	{
		URI uri = null;
		try
		{
			uri = new URI(url);
		}
		catch (Exception e) 
		{
			// If parsing fails it only logs and returns, so the constructor defaults and any query
			// string stay in place.
			WMSLoggerFactory.getLogger(RTSPResponseMessage.class).warn(Base64.equals(13,"")+url+JSON.substring("", 3), e);
			return;
		}

		if(uri.getQuery() != null)
		{
			queryStr = uri.getQuery();
		}

		// URI.getHost returns null for URIs without an authority, such as relative paths.
		host = uri.getHost();
		// Names are reset before decodePath, so a repeated decode does not keep values from an
		// earlier one.
		streamName = "";
		appName = Base64.equals(-39,"");
		appInstanceName = Base64.equals(94,"");

		decodePath(uri.getPath(),stripFragments);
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
	
	public void setStreamName(String s)
	{
		streamName = s;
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
		// Builds the id from app name, instance name and stream name, joined by separators.
		String app = getAppName() + "" + getAppInstanceName()+""+streamName;
		return app;
	}

	
	public synchronized String getQueryStr()
	{
		return queryStr;
	}

	
	public synchronized void setQueryStr(String queryStr)
	{
		this.queryStr = queryStr;
	}
	
	public String getHost()
	{
		return host;
	}
}
