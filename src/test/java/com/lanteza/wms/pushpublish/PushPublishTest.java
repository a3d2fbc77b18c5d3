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
import com.lanteza.wms.rtp.model.RTPRequestStatus;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.vhost.IVHost;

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
		PushPublishRTP push = (PushPublishRTP)newPushPublish(PushPublishRTP.class);
		try
		{
			push.init(appInstance, "pushsource", source.getRTPStream().getStream(), new HashMap<String, String>(), new HashMap<String, String>(), false);
			assertSame(push, push.createPushPublishSession().getPushPublishImpl());
			push.setRtpStreamWaitTimeout(100);

			int sessions = vhost.getRTPContext().getSessions().getSessionList().size();
			push.connect();
			assertEquals("pushsource", push.getmRtpDestination().getName());
			Thread.sleep(400);
			assertNull(push.getRTPPushPublishSession());
			assertEquals(sessions, vhost.getRTPContext().getSessions().getSessionList().size());
		}
		finally
		{
			push.disconnect();
			source.getRTPStream().shutdown(new RTPRequestStatus());
		}
	}
}
