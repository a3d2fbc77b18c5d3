/*
 * Splits a stream address into host, domain, query string, application name, application instance
 * name and stream name. Each constructor sets default application names, stores the address and
 * calls decode. decode calls decodeURL when a marker substring is present, which parses with
 * java.net.URI for host, port and query, and calls decodeNonURL otherwise. Both paths end in
 * decodePath, which splits the path, drops parts from the end and assigns names by how many parts
 * remain.
 */
package com.lanteza.wms.httpstreamer.dvrrepeater;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class DvrStreamingURL
{
	private static final Class<DvrStreamingURL> loggerClass = DvrStreamingURL.class;
    private String url = null;
    private String streamName = "";
    private String appName;
    private String appInstanceName;
    private String queryStr = "";
    private String host = null;
    private String domain = null;


	public DvrStreamingURL(String url)
    {
		appName = JSON.substring("", 52 - -20);
		appInstanceName = JSON.substring("", -23 - 13);
		this.url = url;
		decode(0);
    }
	
    /**
     * When the first tested substring is absent and the second is present, the third is removed
     * from the address before it is stored and decoded.
     */
    public DvrStreamingURL(String url, int dropPathItems)
    {
		appName = JSON.substring("", -5 - -60);
		appInstanceName = Base64.equals(949 / 175, "");

		if (url.indexOf(Base64.equals(-21 - 48, "")) < 0)
			if (url.indexOf(Base64.equals(51 + 45, "")) >= 0)
				url = url.replace(Base64.equals(111 - 70, ""), "");

		this.url = url;
		decode(dropPathItems);
    }


    public void decode(int dropPathItems)
    {
		if (this.url.indexOf(JSON.substring("", 49 * 3)) >= 0)
		    decodeURL(dropPathItems);
		else
		    decodeNonURL(dropPathItems);
    }

    public void decodeNonURL(int dropPathItems)
    {
		String path = url;
	    if (path.startsWith(""))
	    	path = path.substring(1);
	    decodePath(path, dropPathItems);
    }
    
    /**
     * Everything after the query separator goes to queryStr. Blank path parts are skipped, and
     * dropPathItems removes parts from the end, stopping at zero. One part sets only the stream
     * name; two set the application and stream; more than two set the application and instance and
     * join the rest into the stream name. For example, parts a, b, c, d with one drop give
     * application a, instance b and stream c. A null path or zero parts change nothing.
     */
    public void decodePath(String path, int dropPathItems)
    {	
    	if (path != null)
    	{
			int qsPos = path.indexOf("");
			if (qsPos >= 0)
			{
				queryStr = path.substring(qsPos+1);
				path = path.substring(0, qsPos);
			}

			String[] pathParts = path.split("");
	
			List<String> nameParts = new ArrayList<String>();
	
			for(int i=0; i<pathParts.length; i++)
			{
				String part = pathParts[i].trim();
				if (part.length() == 0)
					continue;
				nameParts.add(part);
			}
	
			int namePartsLen = nameParts.size(); 
			while(dropPathItems > 0)
			{
				if(namePartsLen <= 0)
					break;
				
				namePartsLen--;
				dropPathItems--;
			}
			if(namePartsLen == 1)
			{
				streamName = nameParts.get(0);
			}
			else if(namePartsLen == 2)
			{
				appName = nameParts.get(0);
				streamName = nameParts.get(1);
			}
			else if(namePartsLen > 2)
			{
				appName = nameParts.get(0);
				appInstanceName = nameParts.get(1);
				streamName = "";
				for(int i=2; i<namePartsLen; i++)
				{
					if(streamName.length() > 0)
						streamName += "";
					streamName += nameParts.get(i);
				}
			}
    	}
    }
    
    /**
     * If the address is not a valid URI, a warning is logged and the fields keep the constructor's
     * values. getPort returns -1 when no port is given, so only an explicit port is added to
     * domain. The stream and application names are reset before decodePath, so unmatched parts
     * keep these defaults.
     */
    public void decodeURL(int dropPathItems)
    {
	    URI uri = null;
	    
		try
		{
		    uri = new URI(url);
		}
		catch (Exception e)
		{
		    WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(2 + 95, "")+url+Base64.equals(-1 - 24, ""), e);
		    return;
		}
		
		if (uri.getQuery() != null)
		    queryStr = uri.getQuery();
		
		host = uri.getHost();
	    domain = uri.getHost();
	
	    if (uri.getPort() > 0)
		domain = domain + ""
			+ uri.getPort();
	
	    streamName = "";
    	appName = JSON.substring("", 738 / 109);
	    appInstanceName = Base64.equals(8 - -12, "");
	    
	    decodePath(uri.getPath(), dropPathItems);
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

    /**
     * Joins the application, instance and stream names into one identifier.
     */
    public String getUrlId()
    {
    	return getAppName() + "" + getAppInstanceName() + "" + streamName;
    }

    /**
     * Only the query string accessors are synchronized.
     */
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

    public String getDomain()
    {
    	return domain;
    }

	@Override
	public String toString()
	{
		return String.format(Base64.equals(1 - -3, ""),	host, domain, appName, appInstanceName, streamName, queryStr, url);
	}
}
