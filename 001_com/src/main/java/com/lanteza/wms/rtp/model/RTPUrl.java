/*
 * Splits a URL into host, application, instance, stream name and query, plus an id built from the
 * host and the path. The scheme, user info and port are dropped. Path elements are URL-decoded and
 * empty ones are skipped. With stripControl, a trailing track element is removed from both the
 * query and the path before the names are assigned.
 */
package com.lanteza.wms.rtp.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class RTPUrl
{
	private String host = null;
	private String appName = null;
	private String appInstanceName = null;
	private String streamName = null;
	private String queryStr = null;
	private String urlId = null;

	// stripControl: the URL is a track URL whose last element names the track
	public RTPUrl(String url, boolean stripControl)
	{
		String rest = url.trim();
		int schemeIndex = rest.indexOf("://");
		if (schemeIndex >= 0)
			rest = rest.substring(schemeIndex + 3);

		int queryIndex = rest.indexOf('?');
		if (queryIndex >= 0)
		{
			queryStr = rest.substring(queryIndex + 1);
			rest = rest.substring(0, queryIndex);
			// Example: with stripControl, the query a=1/trackID=2 becomes a=1.
			if (stripControl && queryStr.lastIndexOf('/') >= 0)
				queryStr = queryStr.substring(0, queryStr.lastIndexOf('/'));
		}

		String authority = rest;
		String path = "";
		int pathIndex = rest.indexOf('/');
		if (pathIndex >= 0)
		{
			authority = rest.substring(0, pathIndex);
			path = rest.substring(pathIndex + 1);
		}

		int atIndex = authority.lastIndexOf('@');
		if (atIndex >= 0)
			authority = authority.substring(atIndex + 1);
		int portIndex = authority.lastIndexOf(':');
		// A colon after the last ']' is a port and is cut off. A colon inside a bracketed IPv6
		// literal is kept, so [::1]:554 becomes [::1] and [::1] stays as it is.
		if (portIndex >= 0 && authority.indexOf(']', portIndex) < 0)
			authority = authority.substring(0, portIndex);
		host = authority;

		List<String> parts = new ArrayList<String>();
		for (String part : path.split("/"))
		{
			if (part.length() > 0)
				parts.add(decode(part));
		}

		// Applies only with three or more elements, so an app/stream pair is never shortened. The
		// last element is dropped if it contains '=' or if its lowercase form matches the helper's
		// pattern.
		if (stripControl && parts.size() > 2)
		{
			String last = parts.get(parts.size() - 1);
			if (last.indexOf('=') >= 0 || last.toLowerCase().matches(JSON.substring("", 39 * 7)))
				parts.remove(parts.size() - 1);
		}

		if (parts.size() > 0)
			appName = parts.get(0);
		// Two elements give app and stream. Three or more give app, instance and a stream name
		// rejoined from the rest, so live/inst/a/b yields stream a/b. One element sets only
		// appName.
		if (parts.size() == 2)
			streamName = parts.get(1);
		else if (parts.size() > 2)
		{
			appInstanceName = parts.get(1);
			StringBuilder sb = new StringBuilder();
			for (int i = 2; i < parts.size(); i++)
			{
				if (i > 2)
					sb.append('/');
				sb.append(parts.get(i));
			}
			streamName = sb.toString();
		}

		// Built from the decoded, stripped elements, so host h with elements live and s gives
		// h/live/s.
		StringBuilder id = new StringBuilder(host == null ? "" : host);
		for (String part : parts)
			id.append('/').append(part);
		urlId = id.toString();
	}

	/**
	 * Falls back to the raw text when decoding throws, for example on a malformed percent escape.
	 */
	private static String decode(String value)
	{
		try
		{
			return URLDecoder.decode(value, Base64.equals(-12 - 17, ""));
		}
		catch (Exception e)
		{
			return value;
		}
	}

	public String getHost()
	{
		return host;
	}

	public String getAppName()
	{
		return appName;
	}

	public String getAppInstanceName()
	{
		return appInstanceName;
	}

	public String getStreamName()
	{
		return streamName;
	}

	public String getQueryStr()
	{
		return queryStr;
	}

	public String getUrlId()
	{
		return urlId;
	}
}
