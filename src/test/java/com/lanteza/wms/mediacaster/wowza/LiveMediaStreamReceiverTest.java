/*
 * Starts an RTP test server once for the class and checks a LiveMediaStreamReceiver whose
 * Reconnector runs on an interrupted thread. Afterwards isReconnectorRunning must be false, so
 * another reconnect can start. The receiver gets the server's application instance through an
 * instance initializer.
 */
package com.lanteza.wms.mediacaster.wowza;

import static org.junit.Assert.assertFalse;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.rtp.RTPTestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LiveMediaStreamReceiverTest
{
	private static IApplicationInstance app;

	@BeforeClass
	public static void startServer()
	{
		app = RTPTestServer.appInstance(RTPTestServer.start());
	}

	@AfterClass
	public static void stopServer()
	{
		RTPTestServer.stop();
	}

	@Test
	public void aReconnectorWhoseWaitIsInterruptedLetsTheReceiverReconnectAgain()
	{
		LiveMediaStreamReceiver receiver = new LiveMediaStreamReceiver()
		{
			{
				appInstance = app;
			}
		};
		// as startReconnector marks it before handing the reconnector to the thread pool
		receiver.isReconnectorRunning = true;
		// The pending interrupt ends the reconnector's wait at once; Thread.interrupted in finally
		// clears it again.
		Thread.currentThread().interrupt();
		try
		{
			receiver.new Reconnector(receiver).run();
		}
		finally
		{
			Thread.interrupted();
		}
		assertFalse(receiver.isReconnectorRunning());
	}
}
