/*
 * Common state for UDP transports: a process-wide set of claimed socket addresses, plus each
 * instance's context, logging label, multicast time to live and interface. Executors come from the
 * virtual host's transport thread pool through the RTP context. copyContext lets one transport
 * inherit these settings from another.
 */
package com.lanteza.wms.rtp.transport;

import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.ThreadPool;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

public abstract class UDPTransportBase
{
	private static final Object socketLock = new Object();
	/**
	 * Static, so a claim covers every transport instance; guarded by socketLock.
	 */
	private static final Set<InetSocketAddress> socketAddresses = new HashSet<InetSocketAddress>();

	protected RTPContext rtpContext = null;
	protected String loggingContextStr = "";
	protected int timeToLive = 63;
	protected InetAddress multicastInterfaceAddress = null;

	public Object getSocketLock()
	{
		return socketLock;
	}

	// an address is held by one transport at a time, across all virtual hosts
	public boolean acquireSocketAddress(InetSocketAddress address)
	{
		synchronized(socketLock)
		{
			// Returns false when the address is already claimed, since Set.add rejects duplicates;
			// releaseSocketAddress frees it for the next caller.
			return socketAddresses.add(address);
		}
	}

	public void releaseSocketAddress(InetSocketAddress address)
	{
		synchronized(socketLock)
		{
			socketAddresses.remove(address);
		}
	}

	public Executor getExecutor()
	{
		IVHost vhost = rtpContext == null ? null : rtpContext.getVHost();
		ThreadPool threadPool = vhost == null ? null : vhost.getTransportThreadPool();
		// Null when any link in the context, host or pool chain is missing.
		return threadPool == null ? null : threadPool.getExecutor();
	}

	public void copyContext(UDPTransportBase source)
	{
		// Copies references only, so both transports then share the same context and interface
		// address objects.
		this.rtpContext = source.rtpContext;
		this.loggingContextStr = source.loggingContextStr;
		this.timeToLive = source.timeToLive;
		this.multicastInterfaceAddress = source.multicastInterfaceAddress;
	}

	public void setRTPContext(RTPContext rtpContext)
	{
		this.rtpContext = rtpContext;
	}

	public String getLoggingContextStr()
	{
		return loggingContextStr;
	}

	public void setLoggingContextStr(String loggingContextStr)
	{
		this.loggingContextStr = loggingContextStr == null ? "" : loggingContextStr;
	}

	public void setTimeToLive(int timeToLive)
	{
		this.timeToLive = timeToLive;
	}

	public void setMulticastInterfaceAddress(InetAddress multicastInterfaceAddress)
	{
		this.multicastInterfaceAddress = multicastInterfaceAddress;
	}
}
