package com.lanteza.wms.client;

import static org.junit.Assert.assertEquals;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.request.RTMPTestServer;

import org.apache.mina.common.ByteBuffer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Request data queued on a client, which its worker reads on the virtual host's thread pool.
 */
public class ClientTest
{
	private static IApplicationInstance appInstance = null;

	@BeforeClass
	public static void startServer()
	{
		appInstance = RTMPTestServer.start();
	}

	@AfterClass
	public static void stopServer()
	{
		RTMPTestServer.stop();
	}

	@Test(timeout = 10000)
	public void queuedRequestDataIsReadByTheWorker() throws Exception
	{
		Client client = RTMPTestServer.connectedClient(appInstance);
		// a set chunk size message of 256 on chunk stream 2
		byte[] data = {0x02, 0, 0, 0, 0, 0, 4, 1, 0, 0, 0, 0, 0, 0, 1, 0};

		client.addRequestData(ByteBuffer.wrap(data), data.length, 0, null);

		while (client.getReceiveChunkSize() != 256)
			Thread.sleep(10);
		assertEquals(0, client.getRequestDataSize());
	}
}
