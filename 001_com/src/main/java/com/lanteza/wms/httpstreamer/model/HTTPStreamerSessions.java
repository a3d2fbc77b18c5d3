package com.lanteza.wms.httpstreamer.model;

import com.lanteza.util.RandomIdGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The HTTP streamer sessions of a virtual host, by session id.
 */
public class HTTPStreamerSessions
{
	/**
	 * One lock guards all three collections; getLock hands it out so a caller can make several
	 * calls as one step.
	 */
	private Object lock = new Object();
	private Map<String, IHTTPStreamerSession> sessions = new HashMap<String, IHTTPStreamerSession>();
	private Map<String, String> httpOriginIds = new HashMap<String, String>();
	private Set<String> notifiedSessionIds = new HashSet<String>();
	private RandomIdGenerator idGenerator = new RandomIdGenerator();

	public Object getLock()
	{
		return lock;
	}

	public IHTTPStreamerSession getSession(String sessionId)
	{
		if (sessionId == null)
			return null;
		synchronized (lock)
		{
			return sessions.get(sessionId);
		}
	}

	/**
	 * Returns an id for a new session: the requested one if it is a free numeric id, else a new random one.
	 */
	public String getNextSessionId(String requestedSessionId)
	{
		synchronized (lock)
		{
			// A requested id is kept only if it is free and a positive int: "12" is kept, while
			// "0", "-3" or "abc" get a random id.
			if (requestedSessionId != null && !sessions.containsKey(requestedSessionId))
			{
				try
				{
					if (Integer.parseInt(requestedSessionId) > 0)
						return requestedSessionId;
				}
				catch (NumberFormatException e)
				{
				}
			}
			// Random ids are drawn until one is not in the session map.
			String sessionId;
			do
			{
				sessionId = String.valueOf(idGenerator.getNextId());
			}
			while (sessions.containsKey(sessionId));
			// The id is not reserved here; it counts as taken only once addSession stores a
			// session under it.
			return sessionId;
		}
	}

	/**
	 * HTTP origin requests share one session per type string; returns that session's id.
	 */
	public String httpOriginIdToSessionId(String httpOriginId)
	{
		synchronized (lock)
		{
			String sessionId = httpOriginIds.get(httpOriginId);
			if (sessionId == null)
			{
				// Taking the same lock again inside getNextSessionId is fine, since Java monitors
				// are reentrant.
				sessionId = getNextSessionId(null);
				httpOriginIds.put(httpOriginId, sessionId);
			}
			return sessionId;
		}
	}

	public void addSession(IHTTPStreamerSession httpSession)
	{
		synchronized (lock)
		{
			sessions.put(httpSession.getSessionId(), httpSession);
		}
	}

	/**
	 * @return true if the session was announced as created and is owed a destroy notification
	 */
	public boolean removeSession(IHTTPStreamerSession httpSession)
	{
		String sessionId = httpSession.getSessionId();
		synchronized (lock)
		{
			// Only the stored instance is removed, so an older session object with the same id
			// cannot evict a newer one.
			if (sessions.get(sessionId) == httpSession)
			{
				sessions.remove(sessionId);
				httpOriginIds.values().remove(sessionId);
				try
				{
					idGenerator.releaseId(Integer.parseInt(sessionId));
				}
				catch (NumberFormatException e)
				{
				}
			}
			// The notified mark is cleared even when the session was no longer stored, so a
			// destroy notification is owed at most once.
			return notifiedSessionIds.remove(sessionId);
		}
	}

	public void notifySessionCreate(IHTTPStreamerSession httpSession)
	{
		synchronized (lock)
		{
			notifiedSessionIds.add(httpSession.getSessionId());
		}
	}

	public List<IHTTPStreamerSession> getSessions()
	{
		synchronized (lock)
		{
			// Returns a copy; sessions added or removed after the call don't show in it.
			return new ArrayList<IHTTPStreamerSession>(sessions.values());
		}
	}
}
