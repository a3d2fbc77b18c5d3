/*
 * Registry of RTP sessions keyed by session id, with id generation and create/destroy notices. All
 * map access is synchronized on the instance. getSessionList hands back a copy, so callers can
 * remove sessions while iterating over it, as RTPContext.shutdown does. Notices reach only
 * ApplicationInstance; other IApplicationInstance types are ignored.
 */
package com.lanteza.wms.rtp.model;

import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.IApplicationInstance;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RTPSessions
{
	private Map<String, RTPSession> sessions = new HashMap<String, RTPSession>();
	private SecureRandom random = new SecureRandom();

	// session ids are positive ints: RTPSession logs them as numbers
	public synchronized String getNextSessionId()
	{
		String sessionId = null;
		do
		{
			// nextInt(MAX_VALUE - 1) yields 0 to 2147483645, so adding 1 gives 1 to 2147483646.
			// The loop draws again while the id is already in the map.
			sessionId = Integer.toString(random.nextInt(Integer.MAX_VALUE - 1) + 1);
		}
		while (sessions.containsKey(sessionId));
		return sessionId;
	}

	/**
	 * Replaces any session already stored under the same id.
	 */
	public synchronized void addSession(RTPSession session)
	{
		sessions.put(session.getSessionId(), session);
	}

	public synchronized RTPSession getSession(String sessionId)
	{
		return sessionId == null ? null : sessions.get(sessionId);
	}

	public synchronized RTPSession removeSession(String sessionId)
	{
		return sessionId == null ? null : sessions.remove(sessionId);
	}

	public synchronized List<RTPSession> getSessionList()
	{
		return new ArrayList<RTPSession>(sessions.values());
	}

	public void notifySessionCreate(IApplicationInstance appInstance, RTPSession session)
	{
		if (appInstance instanceof ApplicationInstance)
			((ApplicationInstance)appInstance).notifyRTPSessionCreate(session);
	}

	public void notifySessionDestroy(IApplicationInstance appInstance, RTPSession session)
	{
		if (appInstance instanceof ApplicationInstance)
			((ApplicationInstance)appInstance).notifyRTPSessionDestroy(session);
	}
}
