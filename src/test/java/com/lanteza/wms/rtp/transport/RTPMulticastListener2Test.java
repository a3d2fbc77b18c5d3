/*
 * Binds the listener to a multicast group on a free port with a handler that queues each payload
 * it receives, sends a datagram straight to that port over loopback, and expects the same bytes
 * back within two seconds.
 */
package com.lanteza.wms.rtp.transport;

import static org.junit.Assert.assertArrayEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.common.ByteBuffer;
import org.junit.Test;

public class RTPMulticastListener2Test
{
	@Test
	public void aDatagramAtTheSharedPortReachesTheBoundGroupsHandler() throws Exception
	{
		final BlockingQueue<byte[]> received = new ArrayBlockingQueue<byte[]>(10);
		IUDPMessageHandler handler = new IUDPMessageHandler()
		{
			public void sessionOpened(IUDPTransportSession session)
			{
			}

			public void sessionClosed(IUDPTransportSession session)
			{
			}

			public void handleMessage(SocketAddress from, Object message)
			{
				ByteBuffer buffer = (ByteBuffer)message;
				// Copying exactly the buffer's remaining bytes makes the queued array match what
				// was sent, with no trailing space.
				byte[] data = new byte[buffer.remaining()];
				buffer.get(data);
				received.add(data);
			}
		};

		DatagramSocket sender = new DatagramSocket();
		DatagramSocket probe = new DatagramSocket(0);
		// Opening and then closing a socket on port 0 yields a port number the system had free,
		// which the listener then takes.
		int port = probe.getLocalPort();
		probe.close();
		RTPMulticastListener2 listener = new RTPMulticastListener2(new RTPUDPDatagramConfig(), port, null);
		listener.bind("239.1.2.3", handler);
		listener.start();
		try
		{
			// the socket cannot tell which group a datagram was sent to: one sent straight to the port stands for the group's
			byte[] data = {(byte)0x80, 96, 0, 1};
			sender.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
			// If nothing arrives, poll returns null after two seconds, so the comparison fails
			// instead of the test hanging.
			assertArrayEquals(data, received.poll(2, TimeUnit.SECONDS));
		}
		finally
		{
			sender.close();
			listener.unbindAll();
			listener.quit();
			listener.join();
		}
	}
}
