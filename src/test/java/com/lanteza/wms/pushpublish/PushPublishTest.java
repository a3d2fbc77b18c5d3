package com.lanteza.wms.pushpublish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.pushpublish.model.IPushPublish;
import com.lanteza.wms.pushpublish.protocol.cupertino.PushPublishHTTPCupertinoAkamai;
import com.lanteza.wms.pushpublish.protocol.rtmp.PushPublishRTMP;
import com.lanteza.wms.pushpublish.protocol.rtp.PushPublishRTP;
import com.lanteza.wms.rtp.RTPTestServer;
import com.lanteza.wms.rtp.depacketizer.RTPDePacketizerRFC3984H264;
import com.lanteza.wms.rtp.model.RTPDestination;
import com.lanteza.wms.rtp.model.RTPRequestStatus;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.vhost.IVHost;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PushPublishTest
{
	private static IVHost vhost;
	private static IApplicationInstance appInstance;

	@BeforeClass
	public static void startServer()
	{
		vhost = RTPTestServer.start();
		appInstance = RTPTestServer.appInstance(vhost);
	}

	@AfterClass
	public static void stopServer()
	{
		RTPTestServer.stop();
	}

	// as the push publish module makes a profile's implementation
	private static IPushPublish newPushPublish(Class<?> implementation) throws Exception
	{
		return (IPushPublish)Class.forName(implementation.getName()).newInstance();
	}

	@Test
	public void theLicenceRefusesRTMPAndHLSPushes()
	{
		for (Class<?> implementation : new Class<?>[]{PushPublishRTMP.class, PushPublishHTTPCupertinoAkamai.class})
		{
			try
			{
				newPushPublish(implementation);
				fail(implementation.getName());
			}
			catch (Exception e)
			{
			}
		}
	}

	@Test
	public void anRTPPushWaitsForItsSourceStreamThatTheLicenceKeepsFromBeingReady() throws Exception
	{
		RTPTrack source = RTPTestServer.publishTrack(vhost, "pushsource", 9, 90000, RTPDePacketizerRFC3984H264.class);
		DatagramSocket destination = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		destination.setSoTimeout(100);
		PushPublishRTP push = (PushPublishRTP)newPushPublish(PushPublishRTP.class);
		try
		{
			HashMap<String, String> profile = new HashMap<String, String>();
			profile.put("host", "localhost");
			profile.put("port", "" + destination.getLocalPort());
			profile.put("rtpStreamWaitTimeout", "100");
			push.init(appInstance, "pushsource", source.getRTPStream().getStream(), profile, new HashMap<String, String>(), false);
			assertSame(push, push.createPushPublishSession().getPushPublishImpl());
			assertEquals(100, push.getRtpStreamWaitTimeout());

			int sessions = vhost.getRTPContext().getSessions().getSessionList().size();
			push.connect();
			RTPDestination rtpDestination = push.getmRtpDestination();
			assertEquals("localhost", rtpDestination.getHost());
			assertEquals(destination.getLocalPort(), rtpDestination.getStreamPort());
			Thread.sleep(400);
			assertNull(push.getRTPPushPublishSession());
			assertEquals(sessions, vhost.getRTPContext().getSessions().getSessionList().size());
			try
			{
				destination.receive(new DatagramPacket(new byte[1500], 1500));
				fail();
			}
			catch (SocketTimeoutException e)
			{
			}
		}
		finally
		{
			push.disconnect();
			destination.close();
			source.getRTPStream().shutdown(new RTPRequestStatus());
		}
	}
}
