// Stands in for MINA 1.1.7's org.apache.mina.common.IoSession: the same interface, with the members the server's own MINA build added, as default methods over the served ones.
package org.apache.mina.common;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public interface IoSession
{
	public static final String WRITELISTENERS_ATTRIBUTE = "org.apache.mina.common.IoSession.writeListeners";

	public IoService getService();

	public IoServiceConfig getServiceConfig();

	public IoHandler getHandler();

	public IoSessionConfig getConfig();

	public IoFilterChain getFilterChain();

	public WriteFuture write(Object message);

	public CloseFuture close();

	public Object getAttachment();

	public Object setAttachment(Object message);

	public Object getAttribute(String key);

	public Object setAttribute(String key, Object value);

	public Object setAttribute(String key);

	public Object removeAttribute(String key);

	public boolean containsAttribute(String key);

	public Set<String> getAttributeKeys();

	public TransportType getTransportType();

	public boolean isConnected();

	public boolean isClosing();

	public CloseFuture getCloseFuture();

	public SocketAddress getRemoteAddress();

	public SocketAddress getLocalAddress();

	public SocketAddress getServiceAddress();

	public int getIdleTime(IdleStatus idleStatus);

	public long getIdleTimeInMillis(IdleStatus idleStatus);

	public void setIdleTime(IdleStatus idleStatus, int value);

	public int getWriteTimeout();

	public long getWriteTimeoutInMillis();

	public void setWriteTimeout(int value);

	public TrafficMask getTrafficMask();

	public void setTrafficMask(TrafficMask trafficMask);

	public void suspendRead();

	public void suspendWrite();

	public void resumeRead();

	public void resumeWrite();

	public long getReadBytes();

	public long getWrittenBytes();

	public long getReadMessages();

	public long getWrittenMessages();

	public long getWrittenWriteRequests();

	public int getScheduledWriteRequests();

	public int getScheduledWriteBytes();

	public long getCreationTime();

	public long getLastIoTime();

	public long getLastReadTime();

	public long getLastWriteTime();

	public boolean isIdle(IdleStatus idleStatus);

	public int getIdleCount(IdleStatus idleStatus);

	public long getLastIdleTime(IdleStatus idleStatus);

	/**
	 * Sets the idle time in milliseconds. The served sessions keep whole seconds, so it is rounded up.
	 */
	public default void setIdleTimeInMillis(IdleStatus status, int millis)
	{
		setIdleTime(status, millis <= 0 ? 0 : (millis + 999) / 1000);
	}

	/**
	 * The bytes written to the session that still wait to be sent.
	 */
	public default long getMessageBytesWaiting()
	{
		return getScheduledWriteBytes();
	}

	/**
	 * The id of the first write request still queued: write requests are numbered from 0 in order,
	 * so it is the number of requests written so far. It changes only when writes make progress.
	 */
	public default long getFirstWriteRequestId()
	{
		return getWrittenWriteRequests();
	}

	/**
	 * Keeps a listener for the writes of this session, in a session attribute, until
	 * clearWriteListeners() drops them.
	 */
	@SuppressWarnings("unchecked")
	public default void addWriteListener(Object listener)
	{
		synchronized (this)
		{
			List<Object> listeners = (List<Object>)getAttribute(WRITELISTENERS_ATTRIBUTE);
			if (listeners == null)
			{
				listeners = new ArrayList<Object>();
				setAttribute(WRITELISTENERS_ATTRIBUTE, listeners);
			}
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	/**
	 * Drops the listeners kept by addWriteListener().
	 */
	public default void clearWriteListeners()
	{
		removeAttribute(WRITELISTENERS_ATTRIBUTE);
	}
}
