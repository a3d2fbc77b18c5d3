/*
 * Response-write callback that marks an RTP session active once a response with content finishes
 * writing. unhook drops the session so later writes touch nothing. The lock matches each stop to a
 * prior start, so a stop with no start, or a second stop, does nothing. touch is called outside
 * the lock.
 */
package com.lanteza.wms.rtp.model;

import com.lanteza.wms.server.IResponseListener;
import com.lanteza.wms.server.RtmpResponseMessage;

public class RTPWriteListener implements IResponseListener
{
	private RTPSession rtpSession = null;
	private long writeStartTime = -1;

	public RTPWriteListener(RTPSession rtpSession)
	{
		this.rtpSession = rtpSession;
	}

	public synchronized void unhook()
	{
		rtpSession = null;
	}

	@Override
	public synchronized void onResponseWriteStart(RtmpResponseMessage responseMessage)
	{
		writeStartTime = System.currentTimeMillis();
	}

	// a response that carried data counts as activity on the session's streams
	@Override
	public void onResponseWriteStop(RtmpResponseMessage responseMessage)
	{
		RTPSession session = null;
		synchronized(this)
		{
			session = (writeStartTime >= 0) ? rtpSession : null;
			writeStartTime = -1;
		}
		if (session != null && responseMessage.getContentLength() > 0)
			session.touch();
	}
}
