package com.lanteza.wms.vhost;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

// ports of this machine's loopback that nothing listens on, for the servers the tests start
public class FreePorts
{
	public static int port() throws IOException
	{
		// Port 0 lets the system pick an unused port. The probe binds loopback only, with a
		// backlog of 1.
		ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = probe.getLocalPort();
		probe.close();
		return port;
	}

	public static HostPort hostPort() throws IOException
	{
		HostPort hostPort = new HostPort();
		hostPort.setIpAddress("127.0.0.1");
		hostPort.setPort(port());
		return hostPort;
	}

	// MINA closes the listening socket on its selector thread, shortly after the unbind returns
	public static void waitUntilFree(int port) throws Exception
	{
		// Tries to bind every 50 ms. Once 3 s have passed, the last bind failure is thrown.
		for (long end = System.currentTimeMillis() + 3000; ; Thread.sleep(50))
		{
			try
			{
				new ServerSocket(port, 1, InetAddress.getLoopbackAddress()).close();
				return;
			}
			catch (IOException e)
			{
				if (System.currentTimeMillis() > end)
					throw e;
			}
		}
	}
}
