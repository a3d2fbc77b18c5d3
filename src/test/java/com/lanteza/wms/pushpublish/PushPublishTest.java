package com.lanteza.wms.pushpublish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.pushpublish.model.IPushPublish;
import com.lanteza.wms.pushpublish.protocol.cupertino.PushPublishHTTPCupertinoAkamai;
import com.lanteza.wms.pushpublish.protocol.rtmp.PushPublishRTMP;
import com.lanteza.wms.pushpublish.protocol.rtp.PushPublishRTP;
import com.lanteza.wms.request.RTMPRequestAdapter;
import com.lanteza.wms.rtp.RTPTestServer;
import com.lanteza.wms.rtp.depacketizer.RTPDePacketizerRFC3984H264;
import com.lanteza.wms.rtp.model.RTPDestination;
import com.lanteza.wms.rtp.model.RTPRequestStatus;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.vhost.IVHost;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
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
	public void theLicenceRefusesRTMPAndHLSPushes() throws Exception
	{
		for (Class<?> implementation : new Class<?>[]{PushPublishRTMP.class, PushPublishHTTPCupertinoAkamai.class})
		{
			try
			{
				newPushPublish(implementation);
				fail(implementation.getName());
			}
			catch (NumberFormatException refused)
			{
				// thrown where the licence check decodes its refusal's message, whose hidden text is empty
				StackTraceElement[] at = refused.getStackTrace();
				assertEquals(RTMPRequestAdapter.class.getName() + ".fN", at[1].getClassName() + "." + at[1].getMethodName());
				assertEquals(implementation.getName() + ".<init>", at[2].getClassName() + "." + at[2].getMethodName());
			}
		}
	}

	@Test
	public void anRTPPushGivesUpOnItsSourceStreamWhoseFramesTheLicenceRefuses() throws Exception
	{
		RTPTrack source = RTPTestServer.publishTrack(vhost, "pushsource", 9, 90000, RTPDePacketizerRFC3984H264.class);
		byte[] sps = RTPTestServer.hex("6764001facd9405005bb0110000003001000000303c0f1831960");
		byte[] pps = RTPTestServer.hex("68ebe3cb22c0");
		for (byte[] packet : new byte[][] {RTPTestServer.rtp(96, 1, 0, false, 1, sps), RTPTestServer.rtp(96, 2, 0, false, 1, pps), RTPTestServer.rtp(96, 3, 0, true, 1, RTPTestServer.hex("6588840011")), RTPTestServer.rtp(96, 4, 3000, true, 1, RTPTestServer.hex("419a0022"))})
			source.getRTPMessageHandler().handleMessage(new InetSocketAddress("127.0.0.1", 5004), packet, 0, packet.length);
		DatagramSocket destination = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		destination.setSoTimeout(100);
		final List<String> warnings = new ArrayList<String>();
		AppenderSkeleton log = new AppenderSkeleton()
		{
			@Override
			protected void append(LoggingEvent event)
			{
				if (event.getLevel() == Level.WARN)
					warnings.add(event.getRenderedMessage());
			}

			@Override
			public void close()
			{
			}

			@Override
			public boolean requiresLayout()
			{
				return false;
			}
		};
		Logger.getRootLogger().addAppender(log);
		PushPublishRTP push = (PushPublishRTP)newPushPublish(PushPublishRTP.class);
		try
		{
			HashMap<String, String> profile = new HashMap<String, String>();
			profile.put("host", "localhost");
			profile.put("port", "" + destination.getLocalPort());
			profile.put("rtpStreamWaitTimeout", "100");
			push.init(appInstance, "pushsource", source.getRTPStream().getStream(), profile, new HashMap<String, String>(), false);

			int sessions = vhost.getRTPContext().getSessions().getSessionList().size();
			push.connect();
			RTPDestination rtpDestination = push.getmRtpDestination();
			assertEquals("localhost", rtpDestination.getHost());
			assertEquals(destination.getLocalPort(), rtpDestination.getStreamPort());
			Thread.sleep(400);

			// after the profile's wait the runner gives up, telling of the stream's video (its codec was seen) and no audio
			assertTrue(warnings.toString(), warnings.contains("truefalse"));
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
			Logger.getRootLogger().removeAppender(log);
			push.disconnect();
			destination.close();
			source.getRTPStream().shutdown(new RTPRequestStatus());
		}
	}
}
