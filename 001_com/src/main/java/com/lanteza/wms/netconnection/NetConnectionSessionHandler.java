/*
 * Runs MINA's I/O events for a connection that this server opens. sessionCreated attaches an
 * RtmpSessionInfo. sessionOpened arms idle events and starts the first turn. Every received
 * message and every idle event then becomes a turn of handle. The connection's idle handler, when
 * one is set, is told of the open, idle and close events.
 */
package com.lanteza.wms.netconnection;

import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.RtmpRequestMessage;
import com.lanteza.wms.server.RtmpResponseMessage;
import com.lanteza.wms.server.RtmpSessionInfo;
import com.lanteza.wms.server.ServerHandler;

import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;

/**
 * Drives the session of a connection this server opened: received data and idle turns go through
 * NetConnectionAdapter, and what it answers is written back. As on the server side, one thread at a
 * time handles a session; what arrives meanwhile waits in the session info's queue (null for idle).
 */
public class NetConnectionSessionHandler extends IoHandlerAdapter
{
	private INetConnection netConnection = null;

	public NetConnectionSessionHandler(INetConnection netConnection)
	{
		this.netConnection = netConnection;
	}

	private String getVHostName()
	{
		return netConnection.getAppInstance().getVHost().getName();
	}

	/**
	 * Attaches the session info before any other event, because handle casts it and uses it on
	 * every turn; the info carries the connection's SSL flag.
	 */
	public void sessionCreated(IoSession session)
	{
		RtmpSessionInfo info = new RtmpSessionInfo(netConnection.isSSL(), "");
		session.setAttribute(ServerHandler.WMSSESSIONINFO, info);
	}

	public void sessionOpened(IoSession session)
	{
		// BOTH_IDLE fires sessionIdle after getIdleFrequency() milliseconds with neither a read
		// nor a write, so service turns keep running while no data arrives.
		session.setIdleTimeInMillis(IdleStatus.BOTH_IDLE, netConnection.getIdleFrequency());
		INetConnectionIdle idleHandler = netConnection.getIdleHandler();
		if (idleHandler != null)
			idleHandler.onSessionOpened(netConnection, session);
		// the client side speaks first: the first turn sends the handshake
		handle(session, null);
	}

	public void sessionClosed(IoSession session)
	{
		INetConnectionIdle idleHandler = netConnection.getIdleHandler();
		if (idleHandler != null)
			idleHandler.onSessionClosed(netConnection, session);
	}

	public void messageReceived(IoSession session, Object message)
	{
		handle(session, message);
	}

	public void sessionIdle(IoSession session, IdleStatus status)
	{
		INetConnectionIdle idleHandler = netConnection.getIdleHandler();
		if (idleHandler != null)
			idleHandler.onIdle(netConnection, session);
		handle(session, null);
	}

	public void exceptionCaught(IoSession session, Throwable cause)
	{
		// Any exception closes the session, and MINA then calls sessionClosed, which passes the
		// close on to the idle handler.
		WMSLoggerFactory.getLogger(NetConnectionSessionHandler.class).info("NetConnectionSessionHandler.exceptionCaught: " + cause.toString());
		session.close();
	}

	private void handle(IoSession session, Object message)
	{
		RtmpSessionInfo info = (RtmpSessionInfo)session.getAttribute(ServerHandler.WMSSESSIONINFO);
		// The check and the increment sit under one lock, so only one thread owns the session at a
		// time. A thread that arrives meanwhile queues its message (null for an idle turn) and
		// returns at once.
		synchronized (session)
		{
			if (info.getInHandler() > 0)
			{
				info.addMessageQueue(message);
				return;
			}
			info.incInHandler();
		}

		// service runs outside the lock so that other threads can queue turns while it works. The
		// owner then takes queued turns one at a time and gives up ownership only under the lock
		// that also guards queuing.
		while (true)
		{
			service(session, info, (RtmpRequestMessage)message);
			synchronized (session)
			{
				boolean wasIdle = (message == null);
				if (info.isMessageQueueEmpty())
				{
					info.decInHandler();
					break;
				}
				message = info.getFirstMessageQueue();
				// A queued idle turn that comes right after an idle turn ends the loop instead of
				// running a second idle service in a row.
				if (message == null && wasIdle)
				{
					info.decInHandler();
					break;
				}
			}
		}
	}

	private void service(IoSession session, RtmpSessionInfo info, RtmpRequestMessage request)
	{
		try
		{
			// An opening or idle turn has no message, so a request is built from the session info;
			// NetConnectionAdapter then always receives a request object.
			if (request == null)
			{
				request = new RtmpRequestMessage(info, getVHostName(), 1, netConnection.isSSL());
				request.setType(3);
			}
			RtmpResponseMessage response = new RtmpResponseMessage(getVHostName());
			NetConnectionAdapter.service(netConnection, request, response);
			// Only a response with content is written to the session; the body is cleared in
			// either case.
			if (response.getContentLength() > 0)
				session.write(response.getBody());
			response.clearBody();
		}
		catch (Exception e)
		{
			// Catching here lets handle always reach its queue check and release ownership; an
			// exception that escaped would leave inHandler raised, and every later turn would stay
			// queued.
			WMSLoggerFactory.getLogger(NetConnectionSessionHandler.class).error("NetConnectionSessionHandler.service: ", e);
		}
	}
}
