/*
 * Drives NetConnection against a plain ServerSocket that the test answers by hand. The handshake
 * helper lets the client send C0 and C1, replies with S0, S1 and S2, and reads C2; tests then
 * write raw RTMP chunks and parse the client's. One RTMP test server for the class supplies the
 * application instance.
 */
package com.lanteza.wms.netconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanteza.util.BufferUtils;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.request.RTMPTestServer;
import com.lanteza.wms.request.RequestFunction;
import com.lanteza.wms.response.ResponseFunction;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamDisconnected;
import com.lanteza.wms.vhost.HostPortSSLConfig;
import com.lanteza.wms.vhost.VHost;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The outgoing connection the server opens for live repeaters and push publishing, connected to a
 * server socket of the test that plays the other RTMP server.
 */
public class NetConnectionTest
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

	/**
	 * readFully blocks until all the requested bytes arrive, or fails once the 5-second socket
	 * timeout set after accept runs out.
	 */
	private static byte[] read(Socket socket, int length) throws Exception
	{
		byte[] data = new byte[length];
		new DataInputStream(socket.getInputStream()).readFully(data);
		return data;
	}

	/**
	 * Connects a NetConnection to the server socket, answers its handshake and reads the C2 it sent.
	 */
	private static void handshake(NetConnection conn, ServerSocket server, Socket[] accepted, BlockingQueue<Object> events) throws Exception
	{
		conn.connect("localhost", server.getLocalPort(), 2000, new INetConnectionCallResult()
		{
			public void onResult(INetConnection netConnection, RequestFunction function, AMFDataList params)
			{
				events.add("handshake");
			}
		});
		accepted[0] = server.accept();
		accepted[0].setSoTimeout(5000);
		byte[] c0c1 = read(accepted[0], 1537);
		assertEquals(3, c0c1[0]);
		// getHandshake is 1 once C0 and C1 are out, and 2 after the handshake completes.
		assertEquals(1, conn.getHandshake());

		// S0 is version 3. S1 leaves its first eight bytes zero and fills the rest with a counting
		// pattern, and S2 echoes C1.
		byte[] s0s1s2 = new byte[3073];
		s0s1s2[0] = 3;
		for (int i = 9; i < 1537; i++)
			s0s1s2[i] = (byte)i;
		System.arraycopy(c0c1, 1, s0s1s2, 1537, 1536);
		accepted[0].getOutputStream().write(s0s1s2);
		// The last 1536 bytes are C2, so the client has finished its side before the test goes on.
		read(accepted[0], 1536);
	}

	@Test(timeout = 10000)
	public void afterTheHandshakeCallsGoOutAndServerCommandsReachTheirCallback() throws Exception
	{
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Socket[] accepted = new Socket[1];
		NetConnection conn = new NetConnection(appInstance, 2);
		// Callbacks run on the connection's threads, so results reach the test through a blocking
		// queue, polled with a 5-second limit.
		final BlockingQueue<Object> events = new ArrayBlockingQueue<Object>(4);
		try
		{
			handshake(conn, server, accepted, events);
			assertEquals("handshake", events.poll(5, TimeUnit.SECONDS));
			assertEquals(2, conn.getHandshake());
			conn.registerCallback("onStatus", new INetConnectionCallback()
			{
				public void onCallback(INetConnection netConnection, RequestFunction function, AMFDataList params)
				{
					events.add(params.getString(3));
				}
			});

			conn.call("hello", null, "x");
			// This is a 12-byte type-0 chunk header: chunk stream 3, a three-byte length of which
			// only bytes 5 and 6 are read, and message type 20, an AMF0 command. The small body
			// fits in one chunk.
			byte[] header = read(accepted[0], 12);
			assertEquals(3, header[0]);
			assertEquals(20, header[7]);
			AMFDataList call = new AMFDataList(read(accepted[0], ((header[5] & 0xFF) << 8) | (header[6] & 0xFF)));
			assertEquals("hello", call.getString(0));
			// The command name is at index 0, and the argument "x" lands at index 3.
			assertEquals("x", call.getString(3));

			// The reply is built with ResponseFunction and written at chunk size 128; its "ready"
			// body reaches the callback at index 3.
			ResponseFunction status = new ResponseFunction(conn);
			status.createDefaultMessage("onStatus", 0.0);
			status.addBody(new AMFDataItem("ready"));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			status.write(out, 128);
			accepted[0].getOutputStream().write(out.toByteArray());

			assertEquals("ready", events.poll(5, TimeUnit.SECONDS));
		}
		finally
		{
			conn.close();
			if (accepted[0] != null)
				accepted[0].close();
			server.close();
		}
	}

	@Test(timeout = 10000)
	public void secureConnectionWhoseKeyStoreCannotBeReadIsNotOpened() throws Exception
	{
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		HostPortSSLConfig sslConfig = new HostPortSSLConfig();
		sslConfig.setKeyStorePath(new File("target", "missing.jks").getAbsolutePath());
		sslConfig.setKeyStorePass("password");
		NetConnection conn = new NetConnection(appInstance, 2);
		try
		{
			NetConnectionConnection connections = ((VHost)appInstance.getVHost()).getNetConnectionConnection();
			// Two attempts in a row must both return null.
			for (int i = 0; i < 2; i++)
				assertNull(connections.connect(conn, "127.0.0.1", server.getLocalPort(), true, sslConfig, 2000));
		}
		finally
		{
			conn.close();
			server.close();
		}
	}

	@Test
	public void publishStreamAddedAgainAfterAResetGetsResponseSlots()
	{
		NetConnection conn = new NetConnection(appInstance, 2);
		IMediaStream stream = new MediaStreamDisconnected();
		conn.addPublishStreams(stream);
		// Adding, resetting, removing and adding again must still leave data and video response
		// objects for the stream.
		conn.resetConnection();
		conn.removePublishStreams(stream);
		conn.addPublishStreams(stream);
		assertNotNull(conn.getRespAMFDataObj(stream));
		assertNotNull(conn.getRespAMFVideoObj(stream));
	}

	@Test(timeout = 20000)
	public void receivedBytesPastTheWindowAreAcknowledgedWithTheirTotal() throws Exception
	{
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Socket[] accepted = new Socket[1];
		NetConnection conn = new NetConnection(appInstance, 2);
		final BlockingQueue<Object> events = new ArrayBlockingQueue<Object>(4);
		try
		{
			handshake(conn, server, accepted, events);
			assertEquals("handshake", events.poll(5, TimeUnit.SECONDS));

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A Set Chunk Size message (type 1) on chunk stream 2 raises the client's chunk size
			// to 65536, so each 0xFF00-byte message below fits in one chunk.
			out.write(new byte[] {2, 0, 0, 0, 0, 0, 4, 1, 0, 0, 0, 0, 0, 1, 0, 0});
			for (int i = 0; i < 10; i++)
			{
				// Type-0 header on chunk stream 4: length 0xFF00, type 8 audio, message stream id
				// 1 written little-endian.
				out.write(new byte[] {4, 0, 0, 0, 0, (byte)0xFF, 0, 8, 1, 0, 0, 0});
				out.write(new byte[0xFF00]);
			}
			accepted[0].getOutputStream().write(out.toByteArray());

			// The client's reply is an Acknowledgement: type 3 with a 4-byte count. The count must
			// exceed CONFIRM_BYTESRECEIVED but must not exceed the bytes the connection has
			// counted as received.
			byte[] ack = read(accepted[0], 16);
			assertEquals(3, ack[7]);
			assertEquals(4, ack[6]);
			int bytesRead = BufferUtils.byteArrayToInt(ack, 12, 4);
			assertTrue(bytesRead > NetConnection.CONFIRM_BYTESRECEIVED);
			assertTrue(bytesRead <= conn.getTotalInBytes());
		}
		finally
		{
			conn.close();
			if (accepted[0] != null)
				accepted[0].close();
			server.close();
		}
	}
}
