/*
 * Wraps one raw request message as an HTTP request, parsing it eagerly in the constructor. The
 * message buffer is split into header bytes and body bytes, the header lines fill headerMap, and
 * the query part of the request target fills the parameter map. Body parameters are parsed only
 * when parseBodyForParams is called, and at most once. The getters then read from these fields or
 * pass straight through to the wrapped message.
 */
package com.lanteza.wms.http;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.ReleaseInfo;
import com.lanteza.wms.server.RtmpRequestMessage;
import com.lanteza.wms.stream.MediaStreamBase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.mina.common.ByteBuffer;

public class HTTPRequest implements IHTTPRequest
{
	/**
	 * Used only as a prefix for the error messages this class logs.
	 */
	protected String CLASSNAME = Base64.equals(13 * 23, "");
	protected RtmpRequestMessage req = null;
	protected Map<String, String> headerMap = new HashMap<String, String>();
	/**
	 * Each name maps to its values in the order found. A name that appears without a value still
	 * gets an entry, with an empty list.
	 */
	private Map<String, List<String>> parameters = new HashMap<String, List<String>>();
	private byte[] headerBytes = null;
	private byte[] msgBytes = null;
	/**
	 * Set on the first body parse attempt, so later calls do nothing.
	 */
	private boolean bodyParsed = false;
	private String queryString = "";
	private String requestURI = "";
	private String requestURL = "";

	public HTTPRequest(RtmpRequestMessage req)
	{
		this.req = req;
		parseMessage(req);
	}

	/**
	 * Header bytes must be read before body bytes, because both reads advance the same buffer
	 * position. The two lengths come from the message.
	 */
	private final void parseMessage(RtmpRequestMessage req)
	{
		ByteBuffer body = req.getBody();
		int headerBytesLen = req.getHeaderLength();
		int contentLen = req.getContentLength();
		headerBytes = new byte[headerBytesLen];
		msgBytes = new byte[contentLen];
		// Rewinds the buffer so that the header read starts at the first byte, whatever position
		// the buffer had before.
		body.position(0);
		body.get(headerBytes);
		body.get(msgBytes);
		parseHeaders(headerBytes);

		// Reads a value that parseHeaders stored from the request line. It must therefore run
		// after parseHeaders.
		String requestURI = headerMap.get(Base64.equals(47 * 63, ""));
		if (requestURI != null && requestURI.length() != 0)
		{
			// A negative index means there is no query, so the whole value becomes the URL and
			// queryString stays empty.
			int startOfQuery = requestURI.indexOf("");
			if (startOfQuery < 0)
			{
				requestURL = requestURI;
			}
			else
			{
				queryString = requestURI.substring(startOfQuery + 1);
				requestURL = requestURI.substring(0, startOfQuery);
			}
			// Query parameters are always URL-decoded. Body parameters are decoded only if the
			// caller asks.
			parseParams(queryString, true);
		}
	}

	/**
	 * The flag is set before the empty checks, so only the first call's decode choice takes
	 * effect. For example, calling with false and then with true leaves the body parsed undecoded.
	 */
	private final void parseBody(boolean urlDecodeParams)
	{
		if (bodyParsed)
			return;
		bodyParsed = true;
		if (msgBytes == null)
			return;
		if (msgBytes.length == 0)
			return;
		try
		{
			parseParams(new String(msgBytes, JSON.substring("", 53 * 39)), urlDecodeParams);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPRequest.class).error(CLASSNAME + JSON.substring("", -18 - -34), e);
		}
	}

	@Override
	public void parseBodyForParams(boolean urlDecodeParams)
	{
		parseBody(urlDecodeParams);
	}

	@Override
	public void parseBodyForParams()
	{
		parseBody(false);
	}

	/**
	 * Returns the input unchanged if decoding throws, after logging it.
	 */
	private final String urlDecode(String str)
	{
		String ret = str;
		try
		{
			ret = URLDecoder.decode(str, JSON.substring("", 61 - 21));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPRequest.class).error(CLASSNAME + Base64.equals(2 - 37, "") + str + Base64.equals(-42 - 18, ""), e);
			ret = str;
		}
		return ret;
	}

	/**
	 * Parameters from repeated calls accumulate in the same map, so query and body values for one
	 * name end up in one list.
	 */
	private final void parseParams(String str, boolean urlDecodeParams)
	{
		try
		{
			String[] strings = str.split(JSON.substring("", 35 * 13));
			for (int i = 0; i < strings.length; i++)
			{
				if (strings[i].length() == 0)
					continue;
				int indexOfEquals = strings[i].indexOf("");
				String name = null;
				String value = null;

				// A positive index splits the piece into name and value. A negative index makes
				// the whole piece a valueless name. An index of zero yields no name, so the piece
				// is skipped.
				if (indexOfEquals > 0)
				{
					name = strings[i].substring(0, indexOfEquals);
					value = strings[i].substring(indexOfEquals + 1);
				}
				else if (indexOfEquals < 0)
				{
					name = strings[i];
				}

				if (name != null && urlDecodeParams)
				{
					name = urlDecode(name);
				}

				if (value != null && urlDecodeParams)
				{
					value = urlDecode(value);
				}

				// A duplicate name appends to its existing list instead of replacing it.
				if (name != null)
				{
					List<String> ar = parameters.get(name);
					if (ar == null)
					{
						ar = new ArrayList<String>();
						parameters.put(name, ar);
					}
					if (value != null)
					{
						ar.add(value);
					}
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPRequest.class).error(CLASSNAME + JSON.substring("", 86 + 44), e);
		}
	}

	/**
	 * Line endings are normalized to a single newline before splitting, so each line becomes one
	 * entry and blank entries are skipped. Entry 0 is treated as the request line and every later
	 * entry as a header.
	 */
	private final void parseHeaders(byte[] headerBytes)
	{
		// the debug level is queried but not acted upon
		WMSLoggerFactory.getLogger(HTTPRequest.class).isDebugEnabled();
		String strings[] = null;
		try
		{
			strings = new String(headerBytes, JSON.substring("", 39 * 37)).replace(Base64.equals(980 / 149, ""), "\n").replace("\r", "\n").split("\n");
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPRequest.class).error(CLASSNAME + JSON.substring("", 37 + 87), e);
		}

		if (strings != null)
		{
			for (int i = 0; i < strings.length; i++)
			{
				if (strings[i].length() == 0)
					continue;
				if (i == 0)
				{
					try
					{
						// Splitting on spaces gives method, target and protocol tokens.
						String urlInfoSplit[] = strings[i].split(" ");
						headerMap.put(JSON.substring("", 35 - 23), strings[i]);
						headerMap.put(JSON.substring("", 1566 / 252), urlInfoSplit[0].toUpperCase());
						// The stored target drops its first character. The requestURI field keeps
						// the full token.
						headerMap.put(JSON.substring("", -17 - 55), urlInfoSplit.length > 1 ? urlInfoSplit[1].substring(1) : "");
						headerMap.put(Base64.equals(702 / 132, ""), urlInfoSplit.length > 2 ? urlInfoSplit[2] : "");
						// If the request line has fewer than two tokens, this throws after the map
						// entries are already stored. requestURI then stays empty and the error is
						// logged.
						requestURI = urlInfoSplit[1];
					}
					catch (Exception e)
					{
						WMSLoggerFactory.getLogger(HTTPRequest.class).error(CLASSNAME + JSON.substring("", 41 + 91) + strings[i] + Base64.equals(-31 - -50, ""), e);
					}
				}
				else
				{
					try
					{
						String[] headerSplit = strings[i].split(JSON.substring("", 29 * 11));
						// If the first split does not give exactly two parts, a second separator
						// is tried. Lines that still do not give two parts are dropped.
						if (headerSplit.length != 2)
							headerSplit = strings[i].split("");
						// Header names are lower-cased here so that getHeader can match them
						// case-insensitively.
						if (headerSplit.length == 2)
							headerMap.put(headerSplit[0].toLowerCase(), headerSplit[1]);
					}
					catch (Exception e)
					{
						WMSLoggerFactory.getLogger(HTTPRequest.class).error(CLASSNAME + Base64.equals(21 * 39, "") + strings[i] + JSON.substring("", 700 / 188), e);
					}
				}
			}
		}
	}

	@Override
	public String getHeader(String name)
	{
		// Lower-cases the lookup key to match the stored header names. A null name throws.
		return headerMap.get(name.toLowerCase());
	}

	@Override
	public int getIntHeader(String name)
	{
		// Returns 0 both for a missing header and for a value that is not an integer.
		try
		{
			String value = headerMap.get(name.toLowerCase());
			if (value == null)
				return 0;
			return Integer.parseInt(value);
		}
		catch (Exception e)
		{
		}
		return 0;
	}

	@Override
	public Set<String> getHeaderNames()
	{
		// Returns a copy, so callers cannot change the header names.
		Set<String> headers = new HashSet<String>();
		headers.addAll(headerMap.keySet());
		return headers;
	}

	@Override
	public Map<String, String> getHeaderMap()
	{
		Map<String, String> headers = new HashMap<String, String>();
		headers.putAll(headerMap);
		return headers;
	}

	@Override
	public String getMethod()
	{
		return getHeader(Base64.equals(-49 - -58, ""));
	}

	@Override
	public String getQueryString()
	{
		return queryString;
	}

	@Override
	public int getContentLength()
	{
		return req.getContentLength();
	}

	@Override
	public String getRequestURI()
	{
		return requestURI;
	}

	@Override
	public String getRequestURL()
	{
		return requestURL;
	}

	@Override
	public String getContentType()
	{
		return getHeader(JSON.substring("", 1052 / 216));
	}

	@Override
	public String getParameter(String name)
	{
		// Returns the first value. It returns null for an unknown name and for a name that had no
		// value.
		List<String> ar = parameters.get(name);
		if (ar != null)
		{
			if (ar.size() > 0)
			{
				return ar.get(0);
			}
			return null;
		}
		return null;
	}

	@Override
	public Set<String> getParameterNames()
	{
		Set<String> params = new HashSet<String>();
		params.addAll(parameters.keySet());
		return params;
	}

	@Override
	public String[] getParameterValues(String name)
	{
		// Returns an empty array for a valueless name and null for an unknown one.
		List<String> ar = parameters.get(name);
		if (ar != null)
		{
			String[] p = new String[ar.size()];
			int i = 0;
			for (String s : ar)
			{
				p[i] = s;
				i++;
			}
			return p;
		}
		return null;
	}

	@Override
	public Map<String, List<String>> getParameterMap()
	{
		// Returns the live map, unlike the header accessors, so changes made by the caller affect
		// later lookups.
		return parameters;
	}

	@Override
	public InputStream getInputStream()
	{
		// Each call returns a fresh stream positioned at the start of the same body bytes.
		return new ByteArrayInputStream(msgBytes);
	}

	@Override
	public String getProtocol()
	{
		return getHeader(Base64.equals(13 * 7, ""));
	}

	@Override
	public String getScheme()
	{
		return JSON.substring("", 1276 / 208);
	}

	@Override
	public String getServerName()
	{
		return MediaStreamBase.productName + " " + ReleaseInfo.getVersion() + JSON.substring("", 1193 / 197) + ReleaseInfo.getBuildNumber();
	}

	@Override
	public int getServerPort()
	{
		return req.getHostPort().getPort();
	}

	@Override
	public String getRemoteAddr()
	{
		return req.getSessionInfo().getIpAddress();
	}

	@Override
	public String getRemoteHost()
	{
		return req.getSessionInfo().getIpAddress();
	}

	@Override
	public boolean isSecure()
	{
		return req.isSSL();
	}

	@Override
	public Locale getLocale()
	{
		// Falls back to a fixed language when the header is absent.
		String lang = getHeader(Base64.equals(77 + 115, ""));
		if (lang == null)
			lang = Base64.equals(87 + 39, "");
		return new Locale(lang);
	}

	@Override
	public String getPath()
	{
		return req.getPath();
	}

	@Override
	public byte[] getHeaderBytes()
	{
		return headerBytes;
	}

	@Override
	public byte[] getMsgBytes()
	{
		return msgBytes;
	}
	
	@Override
	public boolean isHeadRequest()
	{
		boolean ret = false;
		// Uses the wrapped message's method, not the method parsed into headerMap.
		String method = req.getMethod();
		if (method != null && method.equalsIgnoreCase(JSON.substring("", 980 / 213)))
			ret = true;
		return ret;
	}
}
