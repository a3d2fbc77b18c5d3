/*
 * One multicast address and port with its handler. Each incoming message goes to this group's own
 * UDPRunner, which is given the current executor on every call before it dispatches. packetCount
 * is atomic, so several threads can increment it without a lock.
 */
package com.lanteza.wms.rtp.transport;

import java.net.SocketAddress;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.mina.common.ByteBuffer;

public class RTPMulticastGroup
{
	private String address = null;
	private int port = 0;
	private IUDPMessageHandler handler = null;
	private UDPRunner runner = new UDPRunner();
	private AtomicLong packetCount = new AtomicLong();

	public RTPMulticastGroup(String address, int port, IUDPMessageHandler handler)
	{
		this.address = address;
		this.port = port;
		this.handler = handler;
	}

	public void handleMessage(Executor executor, SocketAddress from, ByteBuffer message)
	{
		runner.setExecutor(executor);
		runner.handleMessage(from, handler, message);
	}

	public long incPacketCount()
	{
		return packetCount.incrementAndGet();
	}

	@Override
	public String toString()
	{
		return address + ":" + port;
	}
}
