package com.lanteza.wms.httpstreamer.webmstreaming.httpstreamer;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits a WebM streaming URL into application, application instance, stream name and query string.
 **/
public class WebMStreamingURL
{
	public static final String DEFAULT_APPNAME = "_defapp_";
	public static final String DEFAULT_APPINSTANCENAME = "_definst_";

	private String url = null;
	private String streamName = "";
	private String appName = DEFAULT_APPNAME;
	private String appInstanceName = DEFAULT_APPINSTANCENAME;
	private String queryStr = "";

	public WebMStreamingURL(String url, boolean isWebServerRequest)
	{
		this.url = url;
		if (url.indexOf("://") >= 0)
			decodeURL(isWebServerRequest);
		else
			decodePath(url, isWebServerRequest);
	}

	private void decodeURL(boolean isWebServerRequest)
	{
		URI u = null;
		try
		{
			u = new URI(url);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(WebMStreamingURL.class).warn("WebMStreamingURL.decodeURL: Cannot parse URL [" + url + "]", e);
			return;
		}

		if (u.getRawQuery() != null)
			queryStr = u.getRawQuery();

		decodePath(u.getPath(), isWebServerRequest);
	}

	private void decodePath(String path, boolean isWebServerRequest)
	{
		if (path == null)
			return;

		int qloc = path.indexOf('?');
		if (qloc >= 0)
		{
			queryStr = path.substring(qloc + 1);
			path = path.substring(0, qloc);
		}

		List<String> pathTokens = new ArrayList<String>();
		for (String dirToken : path.split("/"))
		{
			String pathToken = dirToken.trim();
			if (pathToken.length() > 0)
				pathTokens.add(pathToken);
		}

		// the last token of a web server request names the requested file, not the stream
		int tokensLen = pathTokens.size();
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

			StringBuilder name = new StringBuilder();
			for (int j = 2; j < tokensLen; j++)
			{
				if (name.length() > 0)
					name.append('/');
				name.append(pathTokens.get(j));
			}
			streamName = name.toString();
		}
	}

	public String getStreamName()
	{
		return streamName;
	}

	public String getAppName()
	{
		return appName;
	}

	public String getAppInstanceName()
	{
		return appInstanceName;
	}

	public String getQueryStr()
	{
		return queryStr;
	}
}
