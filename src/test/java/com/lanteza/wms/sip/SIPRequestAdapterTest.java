/*
 * Tests that SIPRequestAdapter handles data that arrives while a session already holds a pending
 * request. The session's pending request is a clone carrying an OPTIONS request, and the test then
 * sends a partial body through the adapter.
 */
package com.lanteza.wms.sip;

import static com.lanteza.wms.rtp.RTPTestServer.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import com.lanteza.wms.rtp.RTPTestServer;
import com.lanteza.wms.server.RtmpRequestMessage;
import com.lanteza.wms.server.RtmpResponseMessage;
import com.lanteza.wms.server.RtmpSessionInfo;
import com.lanteza.wms.vhost.IVHost;

import org.apache.mina.common.ByteBuffer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SIPRequestAdapterTest
{
	private static final byte[] OPTIONS = "OPTIONS sip:cam@localhost SIP/2.0\r\nCSeq: 1 OPTIONS\r\n\r\n".getBytes();

	private static IVHost vhost;

	@BeforeClass
	public static void startServer()
	{
		vhost = RTPTestServer.start();
	}

	@AfterClass
	public static void stopServer()
	{
		RTPTestServer.stop();
	}

	@Test
	public void dataReadWhileARequestWaitsIsKeptOnceWhenTheRequestIsAnswered()
	{
		RtmpSessionInfo sessionInfo = new RtmpSessionInfo(false, "127.0.0.1");
		RtmpRequestMessage waiting = new RtmpRequestMessage(sessionInfo, vhost.getName(), 0, false);
		waiting.setVHost(vhost);
		// The clone holds the full OPTIONS text, so the adapter has a request to answer before it
		// deals with the new data.
		sessionInfo.setPendingRequest(waiting.clone(OPTIONS, 0, OPTIONS.length));

		byte[] partial = hex("2400000880");
		RtmpRequestMessage request = new RtmpRequestMessage(sessionInfo, vhost.getName(), 0, false);
		request.setVHost(vhost);
		request.setType(RtmpRequestMessage.REQTYPE_SEND);
		request.setBody(ByteBuffer.wrap(partial));
		// The first argument is null because the test has no connection object.
		SIPRequestAdapter.service(null, request, new RtmpResponseMessage(vhost.getName()));

		assertFalse(sessionInfo.isPendingRequest());
		// The partial bytes are kept as a leftover after the pending request has been answered.
		assertArrayEquals(partial, sessionInfo.getLeftovers().get(0).buffer);
	}
}
