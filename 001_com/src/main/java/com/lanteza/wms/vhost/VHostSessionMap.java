/*
 * Tracks the sessions of one VHost, keyed by any object and kept in the order they were added.
 * Each session has a holder with its creation time, and it is marked identified, with a connection
 * type and client, once it is opened. Sessions that stay unidentified longer than a timeout can be
 * listed. The statistics methods go over the keys that are IoSessions, adding up or taking the
 * largest of their scheduled writes and the message bytes waiting in their session info.
 */
package com.lanteza.wms.vhost;

import com.lanteza.wms.client.IClient;
import com.lanteza.wms.server.RtmpSessionInfo;
import com.lanteza.wms.server.ServerHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.common.IoSession;

public class VHostSessionMap
{
	/**
	 * The creation time is taken when the holder is built, and identified stays false until
	 * notifySessionOpen is called.
	 */
	class SessionHolder
	{
		long createTime = System.currentTimeMillis();
		boolean identified = false;
		int connectionType = -1;
		IClient client = null;
	}

	private IVHost vhost = null;
	private Map<Object, SessionHolder> sessions = new LinkedHashMap<Object, SessionHolder>();

	public VHostSessionMap(IVHost vhost)
	{
		this.vhost = vhost;
	}

	public synchronized void addSession(Object session)
	{
		// Adding the same session again keeps the first holder and its creation time.
		if (!sessions.containsKey(session))
			sessions.put(session, new SessionHolder());
	}

	public synchronized void notifySessionOpen(Object session, int connectionType, IClient client)
	{
		SessionHolder holder = sessions.get(session);
		// A session that was never added is ignored.
		if (holder == null)
			return;
		holder.identified = true;
		holder.connectionType = connectionType;
		holder.client = client;
	}

	public synchronized void removeSession(Object session)
	{
		sessions.remove(session);
	}

	public synchronized List getSessions()
	{
		// Returns a copy of the keys, in the order they were added.
		return new ArrayList<Object>(sessions.keySet());
	}

	// sessions that have not said what they are within timeout milliseconds
	public synchronized List getUnidentifiedSessions(int timeout)
	{
		List<Object> result = new ArrayList<Object>();
		long now = System.currentTimeMillis();
		for (Map.Entry<Object, SessionHolder> entry : sessions.entrySet())
		{
			SessionHolder holder = entry.getValue();
			// Strictly greater: created at 10,000 with a timeout of 5,000, the session is listed
			// at 15,001 but not at 15,000.
			if (!holder.identified && now - holder.createTime > timeout)
				result.add(entry.getKey());
		}
		return result;
	}

	private final List<IoSession> getIoSessions()
	{
		List<IoSession> result = new ArrayList<IoSession>();
		// Works on a copy, so the map's lock is not held while sessions are queried; keys that are
		// not IoSessions are skipped.
		for (Object session : getSessions())
		{
			if (session instanceof IoSession)
				result.add((IoSession)session);
		}
		return result;
	}

	private final IoSession getMaxScheduledWriteSession()
	{
		IoSession maxSession = null;
		for (IoSession session : getIoSessions())
		{
			// Only a strictly larger count replaces the current session, so on a tie the earliest
			// session wins; with no sessions the result is null.
			if (maxSession == null || session.getScheduledWriteBytes() > maxSession.getScheduledWriteBytes())
				maxSession = session;
		}
		return maxSession;
	}

	public long getScheduledWriteMaxSessionBytes()
	{
		IoSession session = getMaxScheduledWriteSession();
		// Gives 0 when there is no IoSession.
		return session == null ? 0 : session.getScheduledWriteBytes();
	}

	public int getScheduledWriteMaxSessionClientId()
	{
		IoSession session = getMaxScheduledWriteSession();
		if (session == null)
			return -1;
		SessionHolder holder = null;
		// The session may have been removed since the scan, and then the lookup finds no holder.
		synchronized(this)
		{
			holder = sessions.get(session);
		}
		// Gives -1 when there is no session, when the session was removed, or when it has no
		// client yet.
		return holder == null || holder.client == null ? -1 : holder.client.getClientId();
	}

	public long getScheduledWriteSessions()
	{
		long count = 0;
		for (IoSession session : getIoSessions())
		{
			// Counts sessions with at least one pending write request, not the requests
			// themselves.
			if (session.getScheduledWriteRequests() > 0)
				count++;
		}
		return count;
	}

	public long getScheduledWriteRequests()
	{
		long count = 0;
		for (IoSession session : getIoSessions())
			count += session.getScheduledWriteRequests();
		return count;
	}

	public long getScheduledWriteBytes()
	{
		long count = 0;
		for (IoSession session : getIoSessions())
			count += session.getScheduledWriteBytes();
		return count;
	}

	// bytes of the messages read from the session that wait for its handler
	private final long getWaitingReadBytes(IoSession session)
	{
		// The session info is read while the session is locked, and a session with no info counts
		// as 0 bytes.
		synchronized(session)
		{
			RtmpSessionInfo info = (RtmpSessionInfo)session.getAttribute(ServerHandler.WMSSESSIONINFO);
			return info == null ? 0 : info.getMessageQueueBytes();
		}
	}

	public long getScheduledReadMaxSessionBytes()
	{
		// The maximum starts at 0, so no sessions gives 0.
		long max = 0;
		for (IoSession session : getIoSessions())
			max = Math.max(max, getWaitingReadBytes(session));
		return max;
	}

	public long getWaitingReadBytes()
	{
		long count = 0;
		for (IoSession session : getIoSessions())
			count += getWaitingReadBytes(session);
		return count;
	}
}
