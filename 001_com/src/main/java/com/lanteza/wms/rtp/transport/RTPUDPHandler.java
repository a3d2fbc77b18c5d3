/*
 * Bridges MINA datagram sessions to an IUDPMessageHandler. Each opened session gets a
 * transport-session wrapper stored as a session attribute and is tracked in a set, and the
 * processor is told of opens, closes and received messages. A bound flag, guarded by the same lock
 * as the set, lets unbind stop delivery. Sessions that open afterwards are killed and never
 * reported, and closes are reported only for tracked sessions, so the processor sees matched open
 * and close calls.
 */
package com.lanteza.wms.rtp.transport;

import com.lanteza.util.JSON;
import com.lanteza.wms.rtp.model.RTPContext;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;

public class RTPUDPHandler extends IoHandlerAdapter
{
	public static final String SESSION_ATTRIBUTE = JSON.substring("", 73 + 29);

	private IUDPMessageHandler processor = null;
	private InetSocketAddress bindAddress = null;
	private RTPContext rtpContext = null;
	private Set<IoSession> activeSessions = new HashSet<IoSession>();
	private boolean bound = true;
	private AtomicLong receivedPacketCount = new AtomicLong();
	private AtomicLong sentPacketCount = new AtomicLong();

	public RTPUDPHandler(IUDPMessageHandler processor, InetSocketAddress bindAddress, RTPContext rtpContext)
	{
		this.processor = processor;
		this.bindAddress = bindAddress;
		this.rtpContext = rtpContext;
	}

	@Override
	public void sessionOpened(IoSession session)
	{
		RTPUDPTransportMinaSession transportSession = new RTPUDPTransportMinaSession();
		transportSession.init(session, this);
		// sessionClosed reads the wrapper back through this attribute.
		session.setAttribute(SESSION_ATTRIBUTE, transportSession);

		synchronized(activeSessions)
		{
			if (!bound)
			{
				// A session opening after unbind is closed without the processor being told of it.
				killSession(session);
				return;
			}
			activeSessions.add(session);
		}
		processor.sessionOpened(transportSession);
	}

	@Override
	public void sessionClosed(IoSession session)
	{
		boolean wasActive = false;
		synchronized(activeSessions)
		{
			wasActive = activeSessions.remove(session);
		}

		Object transportSession = session.getAttribute(SESSION_ATTRIBUTE);
		if (wasActive && transportSession instanceof IUDPTransportSession)
			processor.sessionClosed((IUDPTransportSession)transportSession);
	}

	@Override
	public void messageReceived(IoSession session, Object message)
	{
		synchronized(activeSessions)
		{
			if (!bound)
				return;
		}
		// Counted only after the bound check, so dropped packets are not included.
		receivedPacketCount.incrementAndGet();
		processor.handleMessage(session.getRemoteAddress(), message);
	}

	private void killSession(IoSession session)
	{
		// Closes through the virtual host's UDP transport manager when there is a context with a
		// host, and falls back to a plain session close otherwise.
		if (rtpContext != null && rtpContext.getVHost() != null)
			rtpContext.getVHost().getUDPTransportManager().killSession(session);
		else
			session.close();
	}

	public void unbind()
	{
		synchronized(activeSessions)
		{
			// Only stops delivery and new sessions; sessions already open stay open and remain in
			// the active set.
			bound = false;
		}
	}

	public List<IoSession> getActiveSessions()
	{
		synchronized(activeSessions)
		{
			return new ArrayList<IoSession>(activeSessions);
		}
	}

	public long getReceivedPacketCount()
	{
		return receivedPacketCount.get();
	}

	public long getSentPacketCount()
	{
		return sentPacketCount.get();
	}

	public void incSentPacketCount()
	{
		sentPacketCount.incrementAndGet();
	}
}
