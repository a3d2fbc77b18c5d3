/*
 * Starts the shared Server with a free loopback port added to the default vhost's host ports as
 * the vhost initialises, then talks to that port over a plain socket. One test sends the first
 * RTMP handshake bytes and expects a session but no reply and no client. The other stops the
 * server and waits for the port to be free again.
 */
package com.lanteza.wms.vhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.request.RequestFunction;
import com.lanteza.wms.server.Server;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VHostHostPortTest
{
	// the host port a vhost config would list (its loader is cut by hidden strings): the server binds it when the vhost starts
	class HostPortFromConfig implements IVHostNotify
	{
		public void onVHostCreate(IVHost vhost)
		{
		}

		public void onVHostInit(IVHost vhost)
		{
			vhost.getHostPortsList().add(hostPort);
		}

		public void onVHostShutdownStart(IVHost vhost)
		{
		}

		public void onVHostShutdownComplete(IVHost vhost)
		{
		}

		public void onVHostClientConnect(IVHost vhost, IClient client, RequestFunction function, AMFDataList params)
		{
		}
	}

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private HostPort hostPort = null;
	private HostPortFromConfig hostPortFromConfig = new HostPortFromConfig();
	private Server server = Server.getInstance();

	@Before
	public void startServerWithAHostPort() throws Exception
	{
		System.setProperty("com.lanteza.wms.AppHome", new File("").getAbsolutePath());
		System.setProperty("com.lanteza.wms.ConfigHome", home.getRoot().getPath());
		// The port is chosen before the listener is added and the server started, since
		// onVHostInit reads this field during the start.
		hostPort = FreePorts.hostPort();
		VHostSingleton.addVHostListener(hostPortFromConfig);
		server.startServer();
	}

	@After
	public void stopServer()
	{
		server.stopServer();
		VHostSingleton.removeApplicationListener(hostPortFromConfig);
		server.getVHostList().getVHostMap().remove(IVHost.VHOST_DEFAULT);
		System.clearProperty("com.lanteza.wms.ConfigHome");
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Polls every 20 ms for at most 3 seconds and returns either way, so callers assert the
		// condition again to fail on a timeout.
		long end = System.currentTimeMillis() + 3000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(20);
	}

	@Test
	public void rtmpClientReachesTheVHostAndIsNotServedWithoutALicence() throws Exception
	{
		VHost vhost = (VHost)VHostSingleton.getInstance(IVHost.VHOST_DEFAULT);
		Socket socket = new Socket(InetAddress.getLoopbackAddress(), hostPort.getPort());
		try
		{
			// A one-second read timeout turns the expected silence into a SocketTimeoutException.
			socket.setSoTimeout(1000);
			// C0 and C1 of the RTMP handshake: version byte 3 followed by 1536 bytes, here all
			// zero.
			byte[] c0c1 = new byte[1537];
			c0c1[0] = 3;
			socket.getOutputStream().write(c0c1);
			socket.getOutputStream().flush();
			waitFor(() -> vhost.getSessions().size() == 1);
			assertEquals(1, vhost.getSessions().size());
			// the first bytes reach ServerHandler's license check, which finds no license: no handshake answer, no client
			try
			{
				// Any byte, or -1 if the server closes the connection, fails the test.
				fail("answered: " + socket.getInputStream().read());
			}
			catch (SocketTimeoutException e)
			{
			}
			assertEquals(0, vhost.getClientCount());
		}
		finally
		{
			socket.close();
		}
		// Closing the client socket must end the session within the wait.
		waitFor(() -> vhost.getSessions().isEmpty());
		assertTrue(vhost.getSessions().isEmpty());
	}

	@Test
	public void stoppingTheServerReleasesTheHostPort() throws Exception
	{
		// Connecting once proves the port is bound before the stop; waitUntilFree then throws if
		// the port is not released within three seconds.
		new Socket(InetAddress.getLoopbackAddress(), hostPort.getPort()).close();
		server.stopServer();
		FreePorts.waitUntilFree(hostPort.getPort());
	}
}
