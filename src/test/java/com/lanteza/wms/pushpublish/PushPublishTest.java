/*
 * Checks push-publish implementations against the RTP test server, which is started once for the
 * class. The RTMP and HLS variants must be refused as they are constructed. The RTP variant is
 * checked for how it names its destination and for the delay and thread lifetime of its reconnect
 * after a reset. The vhost and application instance are static and set in startServer before any
 * test runs, so every test that publishes a track depends on that order.
 */
package com.lanteza.wms.pushpublish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.pushpublish.model.IPushPublish;
import com.lanteza.wms.pushpublish.protocol.cupertino.PushPublishHTTPCupertinoAkamai;
import com.lanteza.wms.pushpublish.protocol.rtmp.PushPublishRTMP;
import com.lanteza.wms.pushpublish.protocol.rtp.PushPublishRTP;
import com.lanteza.wms.pushpublish.protocol.rtp.PushPublishRTPRunner;
import com.lanteza.wms.request.LicenceRefusal;
import com.lanteza.wms.rtp.RTPTestServer;
import com.lanteza.wms.rtp.depacketizer.RTPDePacketizerRFC3984H264;
import com.lanteza.wms.rtp.model.RTPRequestStatus;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.vhost.IVHost;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
		// Every test in the class shares this vhost, and stopServer stops the server after the
		// last test.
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
		// Class.newInstance lets an unchecked exception from the no-argument constructor pass
		// straight out. The refusal test relies on this to see the NumberFormatException.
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
				// Reaching this line means the constructor did not throw, and the failure message
				// names the class that was let through.
				fail(implementation.getName());
			}
			catch (NumberFormatException refused)
			{
				// The caught exception goes to the helper, which checks that it was thrown by the
				// licence check of this implementation.
				LicenceRefusal.assertThrownByTheLicenceCheckOf(implementation, refused);
			}
		}
	}

	// The push reads its profile under hidden keys, and an empty key matches no setting: it names its destination
	// after the source stream, finds no host, and its connect stops there, before a runner would wait for the source
	@Test
	public void anRTPPushNamesItsDestinationAfterItsSourceButHasNoHostToSendTo() throws Exception
	{
		RTPTrack source = RTPTestServer.publishTrack(vhost, "pushsource", 9, 90000, RTPDePacketizerRFC3984H264.class);
		PushPublishRTP push = (PushPublishRTP)newPushPublish(PushPublishRTP.class);
		try
		{
			push.init(appInstance, "pushsource", source.getRTPStream().getStream(), new HashMap<String, String>(), new HashMap<String, String>(), false);
			// The session count is read before connect so that the last assertion can show connect
			// added no RTP session.
			int sessions = vhost.getRTPContext().getSessions().getSessionList().size();
			push.connect();

			assertEquals("pushsource", push.getmRtpDestination().getName());
			assertNull(push.getmRtpDestination().getHost());
			// The check looks at every live thread in the JVM, so it fails if connect started a
			// runner anywhere.
			for (Thread thread : Thread.getAllStackTraces().keySet())
				assertFalse(thread instanceof PushPublishRTPRunner);
			assertNull(push.getRTPPushPublishSession());
			assertEquals(sessions, vhost.getRTPContext().getSessions().getSessionList().size());
		}
		finally
		{
			// Cleanup runs in finally so that a failed assertion does not leave the source track
			// published on the shared vhost for later tests.
			push.disconnect();
			source.getRTPStream().shutdown(new RTPRequestStatus());
		}
	}

	@Test
	public void anRTPPushResetReconnectsAfterItsIntervalInMilliseconds() throws Exception
	{
		final CountDownLatch connected = new CountDownLatch(1);
		// Overriding connect and disconnect lets resetConnection's scheduling be watched without
		// any network. Connect here only opens the latch.
		PushPublishRTP push = new PushPublishRTP()
		{
			@Override
			public void connect()
			{
				connected.countDown();
			}

			@Override
			public void disconnect()
			{
			}
		};

		push.resetConnection(1000);

		// With an interval of 1000, the latch must still be closed at 500 ms, which shows the
		// interval is taken as milliseconds. It must then open within a further 5 seconds.
		assertFalse(connected.await(500, TimeUnit.MILLISECONDS));
		assertTrue(connected.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void anRTPPushResetEndsTheThreadThatReconnected() throws Exception
	{
		final Thread[] reconnector = new Thread[1];
		final CountDownLatch connected = new CountDownLatch(1);
		PushPublishRTP push = new PushPublishRTP()
		{
			@Override
			public void connect()
			{
				// Keeps the thread that ran connect so the test can wait for it to end.
				reconnector[0] = Thread.currentThread();
				connected.countDown();
			}

			@Override
			public void disconnect()
			{
			}
		};

		push.resetConnection(100);

		assertTrue(connected.await(5, TimeUnit.SECONDS));
		// The join is capped at 5 seconds. The thread that called connect must have finished once
		// that call returned.
		reconnector[0].join(5000);
		assertFalse(reconnector[0].isAlive());
	}
}
