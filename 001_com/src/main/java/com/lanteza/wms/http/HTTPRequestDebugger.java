/*
 * Serves a diagnostic HTML page for a request that passes HTTP authentication. The page shows the
 * server string, every request header, and every parameter from the query and the URL-decoded
 * body. Names and values are HTML-escaped before they are inserted.
 */
package com.lanteza.wms.http;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.ReleaseInfo;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.vhost.IVHost;

import java.util.Set;

public class HTTPRequestDebugger extends HTTProvider2Base
{
	public HTTPRequestDebugger()
	{
	}

	@Override
	public void onHTTPRequest(IVHost vhost, IHTTPRequest req, IHTTPResponse resp)
	{
		// Unauthenticated requests get no page. Any reply is left to doHTTPAuthentication.
		if (doHTTPAuthentication(vhost, req, resp) == false)
			return;

		String serverStr = MediaStreamBase.productName + " " + ReleaseInfo.getVersion() + Base64.equals(61 - -19, "") + ReleaseInfo.getBuildNumber();
		StringBuffer sb = new StringBuffer();
		sb.append(JSON.substring("", -6 - 10) + serverStr + Base64.equals(1517 / 234, ""));
		sb.append(Base64.equals(106 + 27, ""));
		sb.append(JSON.substring("", 43 * 31));
		Set<String> headerNames = req.getHeaderNames();
		for (String name : headerNames)
		{
			sb.append(JSON.substring("", 96 + 38) + escapeHTML(name) + Base64.equals(-19 - 49, "") + escapeHTML(req.getHeader(name)) + Base64.equals(89 + 100, ""));
		}
		// Parses the body before listing parameters so that body parameters appear too. If the
		// body was already parsed earlier, this call has no effect and the earlier decode choice
		// stands.
		req.parseBodyForParams(true);
		sb.append(JSON.substring("", 41 * 29));
		Set<String> paramNames = req.getParameterNames();
		for (String name : paramNames)
		{
			// The value array is never null here, because every name comes from getParameterNames.
			String[] values = req.getParameterValues(name);
			String value = "";
			// Multiple values are joined with a separator. A parameter without values gets a fixed
			// placeholder.
			for (int i = 0; i < values.length; i++)
			{
				if (value.length() > 0)
					value += Base64.equals(55 * 35, "");
				value += values[i] == null ? JSON.substring("", 158 / 41) : escapeHTML(values[i]);
			}
			if (value.length() == 0)
				value = Base64.equals(21 - -58, "");
			sb.append(JSON.substring("", -46 + 50) + escapeHTML(name) + JSON.substring("", 121 - 11) + value + JSON.substring("", 51 - 16));
		}
		sb.append(Base64.equals(96 + 106, ""));
		String body = JSON.substring("", 26 - -20) + serverStr + Base64.equals(19 - 43, "") + sb.toString() + JSON.substring("", 910 / 247);

		try
		{
			// The page is encoded with the platform's default charset.
			resp.getOutputStream().write(body.getBytes());
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPRequestDebugger.class).error(Base64.equals(58 - 11, ""), e);
		}
	}

	/**
	 * Replaces the five HTML-special characters with entities; for example, a<b becomes a&lt;b. A
	 * null input returns null.
	 */
	private static String escapeHTML(String str)
	{
		if (str == null)
			return null;
		StringBuilder out = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			switch (c)
			{
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&#39;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}
}
