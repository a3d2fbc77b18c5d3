/*
 * Starts the listener thread on port 0 with a unicast loopback address and checks that, unable to
 * join a group there, the thread ends within two seconds and reports not running.
 */
package com.lanteza.wms.rtp.module;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class RTPSAPListenerTest
{
	@Test
	public void listenerWhoseGroupCannotBeJoinedEnds() throws Exception
	{
		RTPSAPListener listener = new RTPSAPListener();
		listener.setPort(0);
		listener.setAddress("127.0.0.1");
		listener.setDaemon(true);
		listener.start();
		try
		{
			listener.join(2000);
			assertFalse("listener still running without a socket", listener.isAlive());
			assertFalse(listener.isRunning());
		}
		finally
		{
			listener.quit();
			listener.join(2000);
		}
	}
}
