/*
 * Wraps an RTMP request message as an HTTP request and parses its byte range header once, at
 * construction. A request counts as a byte range request exactly when that parse gives a non-null
 * range.
 */
package com.lanteza.wms.httpstreamer.model;

import com.lanteza.util.JSON;
import com.lanteza.wms.http.HTTPRequest;
import com.lanteza.wms.server.RtmpRequestMessage;

public class HTTPStreamerRequest extends HTTPRequest
{
	private HTTPStreamerByteRange byteRange = null;

	public HTTPStreamerRequest(RtmpRequestMessage req)
	{
		super(req);
		byteRange = HTTPStreamerByteRange.parse(getHeader(JSON.substring("", 98 - 41)));
	}

	public RtmpRequestMessage getRTMPRequest()
	{
		return req;
	}

	public HTTPStreamerByteRange getByteRange()
	{
		return byteRange;
	}

	public boolean isByteRangeRequest()
	{
		return byteRange != null;
	}
}
