/*
 * Keeps the encode sessions of one transcoder session, keyed by id, in a map guarded by its own
 * lock.
 */
package com.lanteza.wms.transcoder.model;

import java.util.HashMap;
import java.util.Map;

public class TranscoderSessionData
{
	private Object lock = new Object();
	private TranscoderSession transcoderSession = null;
	private Map<String, TranscoderSessionDataEncode> encodeSessions = new HashMap<String, TranscoderSessionDataEncode>();

	public TranscoderSessionData(TranscoderSession transcoderSession)
	{
		this.transcoderSession = transcoderSession;
	}

	public TranscoderSessionDataEncode addEncodeSession(String transSessionId)
	{
		// The session object is built outside the lock, and only the map update is locked. A
		// session already stored under the same id is replaced, and the new one is returned.
		TranscoderSessionDataEncode encodeSession = new TranscoderSessionDataEncode(transSessionId);

		synchronized(lock)
		{
			encodeSessions.put(transSessionId, encodeSession);
		}

		return encodeSession;
	}

	public TranscoderSessionDataEncode getEncode(String transSessionId)
	{
		synchronized(lock)
		{
			// Returns null when no session was added under this id.
			return encodeSessions.get(transSessionId);
		}
	}

	public Object getLock()
	{
		return lock;
	}
}
