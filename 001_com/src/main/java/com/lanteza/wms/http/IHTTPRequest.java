/*
 * Contract for reading an incoming HTTP request: headers, method, URL parts, query and body
 * parameters, the body stream, connection and server details, and locale. It also exposes the raw
 * header and message bytes and whether the request is a HEAD request.
 */
package com.lanteza.wms.http;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public interface IHTTPRequest
{
	public void parseBodyForParams(boolean urlDecodeParams);

	public void parseBodyForParams();

	public String getHeader(String name);

	public int getIntHeader(String name);

	public Set<String> getHeaderNames();

	public Map<String, String> getHeaderMap();

	public String getMethod();

	public String getQueryString();

	public int getContentLength();

	public String getRequestURI();

	public String getRequestURL();

	public String getContentType();

	public String getParameter(String name);

	public Set<String> getParameterNames();

	public String[] getParameterValues(String name);

	public Map<String, List<String>> getParameterMap();

	public InputStream getInputStream();

	public String getProtocol();

	public String getScheme();

	public String getServerName();

	public int getServerPort();

	public String getRemoteAddr();

	public String getRemoteHost();

	public boolean isSecure();

	public Locale getLocale();

	public String getPath();

	/**
	 * Raw bytes of the header and of the whole message, alongside the parsed views above.
	 */
	public byte[] getHeaderBytes();

	public byte[] getMsgBytes();

	public boolean isHeadRequest();
}
