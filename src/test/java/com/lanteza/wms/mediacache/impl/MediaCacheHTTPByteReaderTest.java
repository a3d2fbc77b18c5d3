package com.lanteza.wms.mediacache.impl;

import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class MediaCacheHTTPByteReaderTest
{
	// A reader given only the server's address and no proxy connects to that server.
	@Test(timeout = 10000)
	public void readerWithoutProxyConnectsToItsDestination() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			MediaCacheHTTPByteReader reader = new MediaCacheHTTPByteReader();
			reader.setDestinationAddress(server.getInetAddress().getHostAddress(), server.getLocalPort());
			reader.connect();
			assertTrue(reader.isOpen());
			reader.close();
		}
	}
}
