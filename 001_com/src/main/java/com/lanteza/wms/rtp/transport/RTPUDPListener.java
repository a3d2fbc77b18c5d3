/*
 * Runs one thread that binds a plain DatagramSocket from the config, reports itself to the handler
 * as an opened transport session, and passes each received datagram to a UDPRunner for delivery.
 * The same object serves as the session for writes and shares the socket with the receive loop
 * through its monitor. The loop ends when quit is set or unbind closes the socket, and the session
 * is then reported closed.
 */
package com.lanteza.wms.rtp.transport;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

import org.apache.mina.common.ByteBuffer;

// receives datagrams on a plain socket and is the transport session that writes on it
public class RTPUDPListener extends Thread implements IUDPTransportSession
{
	private RTPUDPDatagramConfig config = null;
	private InetSocketAddress address = null;
	private IUDPMessageHandler handler = null;
	private UDPRunner runner = null;
	private DatagramSocket socket = null;
	private boolean quitRequested = false;

	public RTPUDPListener(RTPUDPDatagramConfig config, InetSocketAddress address, IUDPMessageHandler handler, UDPRunner runner)
	{
		this.config = config == null ? new RTPUDPDatagramConfig() : config;
		this.address = address;
		this.handler = handler;
		this.runner = runner;
	}

	public synchronized void unbind()
	{
		if (socket != null)
			socket.close();
	}

	public synchronized void quit()
	{
		quitRequested = true;
	}

	private synchronized boolean isQuitRequested()
	{
		return quitRequested;
	}

	@Override
	public void write(byte[] buffer, int offset, int length, SocketAddress destination)
	{
		DatagramSocket sendSocket = null;
		synchronized(this)
		{
			sendSocket = socket;
		}
		// Writes made before the socket is bound, or without a destination, are dropped without
		// error.
		if (sendSocket == null || destination == null)
			return;

		try
		{
			sendSocket.send(new DatagramPacket(buffer, offset, length, destination));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPUDPListener.class).error("RTPUDPListener.write[" + address + "]: ", e);
		}
	}

	@Override
	public void run()
	{
		try
		{
			DatagramSocket newSocket = new DatagramSocket(null);
			newSocket.setReuseAddress(config.isReuseAddress());
			newSocket.setReceiveBufferSize(config.getReceiveBufferSize());
			newSocket.setSendBufferSize(config.getSendBufferSize());
			// The timeout wakes receive periodically so that a quit flag is noticed; a timeout of
			// 0 would block forever, hence the floor of 1 ms.
			newSocket.setSoTimeout(Math.max(config.getMulticastTimeout(), 1));
			newSocket.bind(address);
			synchronized(this)
			{
				socket = newSocket;
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPUDPListener.class).error("RTPUDPListener.bind[" + address + "]: ", e);
			// A bind failure ends the thread without any sessionOpened or sessionClosed call.
			return;
		}

		handler.sessionOpened(this);

		int maxPacketSize = config.getDatagramMaximumPacketSize();
		while (!isQuitRequested() && !socket.isClosed())
		{
			try
			{
				// A new array is needed each time because ByteBuffer.wrap shares it and the runner
				// may still hold earlier packets in its queue.
				byte[] buffer = new byte[maxPacketSize];
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				if (packet.getLength() > 0)
					runner.handleMessage(packet.getSocketAddress(), handler, ByteBuffer.wrap(buffer, 0, packet.getLength()));
			}
			catch (SocketTimeoutException e)
			{
			}
			catch (Exception e)
			{
				// Once unbind has closed the socket, an exception is the expected way out of
				// receive, so only errors on an open socket are logged.
				if (!socket.isClosed())
					WMSLoggerFactory.getLogger(RTPUDPListener.class).error("RTPUDPListener.run[" + address + "]: ", e);
			}
		}

		socket.close();
		handler.sessionClosed(this);
	}
}
