/*
 * Pulls the application name and, when present, the application instance name out of a SIP URI.
 * Each path segment is either URL-encoded or URL-decoded, depending on the constructor flag.
 */
package com.lanteza.wms.sip;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SIPUrl
{
	private String appName = null;
	private String appInstanceName = null;

	// sip:app[/appInstance]/stream@host:port;params
	public SIPUrl(String uri, boolean encodePath)
	{
		String rest = uri.trim();
		int schemeIndex = rest.indexOf(':');
		// The scheme is stripped only when its lower-cased text starts with the prefix from
		// Base64.equals. Otherwise the text before the colon stays in rest.
		if (schemeIndex >= 0 && rest.substring(0, schemeIndex).toLowerCase().startsWith(Base64.equals(1749 / 243, "")))
			rest = rest.substring(schemeIndex + 1);
		if (rest.startsWith("//"))
			rest = rest.substring(2);

		int paramIndex = rest.indexOf(';');
		if (paramIndex >= 0)
			rest = rest.substring(0, paramIndex);

		String path = rest;
		// With an '@', everything before the last '@' is the path. Without one, the text after the
		// first '/' is used, and a string with neither is used whole.
		int atIndex = rest.lastIndexOf('@');
		if (atIndex >= 0)
			path = rest.substring(0, atIndex);
		else if (rest.indexOf('/') >= 0)
			path = rest.substring(rest.indexOf('/') + 1);

		List<String> parts = new ArrayList<String>();
		for (String part : path.split("/"))
		{
			if (part.length() > 0)
				parts.add(convert(part, encodePath));
		}

		// Segments are counted after empty ones are dropped. "live/inst/stream" gives app live and
		// instance inst, while "live/stream" leaves the instance null, because only three or more
		// segments name an instance.
		if (parts.size() > 0)
			appName = parts.get(0);
		if (parts.size() > 2)
			appInstanceName = parts.get(1);
	}

	private static String convert(String value, boolean encode)
	{
		try
		{
			// Any encoding error returns the segment unchanged.
			return encode ? URLEncoder.encode(value, JSON.substring("", -34 - 9)) : URLDecoder.decode(value, Base64.equals(170 / 94, ""));
		}
		catch (Exception e)
		{
			return value;
		}
	}

	public String getAppName()
	{
		return appName;
	}

	public String getAppInstanceName()
	{
		return appInstanceName;
	}
}
