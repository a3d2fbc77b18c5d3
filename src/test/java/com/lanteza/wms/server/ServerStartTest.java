package com.lanteza.wms.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.io.File;

import org.junit.Test;

public class ServerStartTest
{
	@Test
	public void startCreatesAndStartsTheVHostsAndStopEndsThem()
	{
		System.setProperty("com.lanteza.wms.AppHome", new File("").getAbsolutePath());
		Server server = Server.getInstance();
		server.startServer();
		try
		{
			assertTrue(server.isRunning());
			assertTrue(server.isVHostRunning(IVHost.VHOST_DEFAULT));
			IVHost vhost = VHostSingleton.getInstance(IVHost.VHOST_DEFAULT);
			assertNotNull(vhost);
			assertFalse(vhost.isShuttingDown());
		}
		finally
		{
			server.stopServer();
		}
		assertFalse(server.isRunning());
		assertFalse(server.isVHostRunning(IVHost.VHOST_DEFAULT));
	}
}
