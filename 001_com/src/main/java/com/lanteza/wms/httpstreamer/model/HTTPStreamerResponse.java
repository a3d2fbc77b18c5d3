/*
 * Wraps an RTMP response message as an HTTP response and adds HEAD handling: setting headResponse
 * to true stops the body from being sent. A forced content length is passed straight to the
 * message.
 */
package com.lanteza.wms.httpstreamer.model;

import com.lanteza.wms.http.HTTPResponse;
import com.lanteza.wms.server.RtmpResponseMessage;

public class HTTPStreamerResponse extends HTTPResponse
{
	private boolean headResponse = false;

	public HTTPStreamerResponse(RtmpResponseMessage resp)
	{
		super(resp);
	}

	public boolean isHeadResponse()
	{
		return headResponse;
	}

	public void setHeadResponse(boolean headResponse)
	{
		this.headResponse = headResponse;
		resp.setSendBody(!headResponse);
	}

	public void setForcedContentLength(long forcedContentLength)
	{
		resp.setForcedContentLength(forcedContentLength);
	}
}
