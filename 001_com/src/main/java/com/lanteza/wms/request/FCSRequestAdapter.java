package com.lanteza.wms.request;

import com.lanteza.wms.server.RtmpRequestMessage;
import com.lanteza.wms.server.RtmpResponseMessage;

import org.apache.mina.common.ByteBuffer;

/**
 * Answers the identification request (/fcs/...) that tunnelling clients send before they open a
 * session: this server gives no identity, so the answer is "not found".
 */
public class FCSRequestAdapter
{
	public static void service(RtmpRequestMessage request, RtmpResponseMessage response)
	{
		// The body is never read, but its pooled MINA buffer is released so it goes back to the
		// pool.
		ByteBuffer body = request.getBody();
		if (body != null)
			body.release();
		response.setResponseCode(RtmpResponseMessage.HTTP_STATUS_NOT_FOUND);
	}
}
