/*
 * Adapts an RTMP response message to IHTTPResponse by passing every call straight to it. The
 * message must be non-null, since no method checks it.
 */
package com.lanteza.wms.http;

import com.lanteza.wms.server.RtmpResponseMessage;

import java.io.OutputStream;

public class HTTPResponse implements IHTTPResponse
{
	protected RtmpResponseMessage resp = null;

	public HTTPResponse(RtmpResponseMessage resp)
	{
		this.resp = resp;
	}

	@Override
	public void setHeader(String name, String value)
	{
		resp.setHeader(name, value);
	}

	@Override
	public void removeHeader(String name)
	{
		resp.removeHeader(name);
	}

	@Override
	public void setResponseCode(int responseCode)
	{
		resp.setResponseCode(responseCode);
	}

	@Override
	public OutputStream getOutputStream()
	{
		return resp.getOutputStream();
	}

	@Override
	public int getHeaderSize()
	{
		return resp.getHeaderSize();
	}
}
