/*
 * Owns the session registry and a table of per-stream 16-byte keys for one virtual host.
 * doWatchdog and shutdown both end sessions through shutdownSession. shutdownSession removes the
 * session and shuts it down. Only if the removal reported true does it notify the application
 * instance, its modules and the session itself.
 */
package com.lanteza.wms.httpstreamer.model;

import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.vhost.IVHost;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per virtual host state of the HTTP streamers: the sessions, their time outs and the stream encryption keys.
 */
public class HTTPStreamerContext
{
	private IVHost vhost = null;
	private HTTPStreamerSessions sessions = new HTTPStreamerSessions();
	private Map<String, byte[]> encKeys = new HashMap<String, byte[]>();
	private SecureRandom random = new SecureRandom();

	public HTTPStreamerContext(IVHost vhost)
	{
		this.vhost = vhost;
	}

	public void init()
	{
		synchronized (encKeys)
		{
			// Clearing makes every stream get a fresh key on its next request.
			encKeys.clear();
		}
	}

	public HTTPStreamerSessions getSessions()
	{
		return sessions;
	}

	/**
	 * Returns the AES-128 key of a stream, made at its first request and kept while the virtual host runs.
	 */
	public byte[] getEncKey(IApplicationInstance appInstance, String streamName)
	{
		// The key is the application instance context string plus '/' plus the stream name, so the
		// same stream name in two instances gets two keys.
		String key = appInstance.getContextStr() + "/" + streamName;
		synchronized (encKeys)
		{
			byte[] encKey = encKeys.get(key);
			if (encKey == null)
			{
				// Lookup and creation sit in one synchronized block, so two concurrent first
				// requests still share one key.
				encKey = new byte[16];
				random.nextBytes(encKey);
				encKeys.put(key, encKey);
			}
			return encKey;
		}
	}

	/**
	 * Shuts down the sessions that timed out or went inactive.
	 */
	public void doWatchdog()
	{
		long now = System.currentTimeMillis();
		List<IHTTPStreamerSession> expired = new ArrayList<IHTTPStreamerSession>();
		for (IHTTPStreamerSession httpSession : sessions.getSessions())
		{
			// An inactive session is shut down even if it has not timed out.
			if (!httpSession.isActive() || httpSession.isTimeout(now))
				expired.add(httpSession);
		}
		// Shutting down in a second loop keeps removeSession out of the loop over getSessions().
		for (IHTTPStreamerSession httpSession : expired)
			shutdownSession(httpSession);
	}

	private void shutdownSession(IHTTPStreamerSession httpSession)
	{
		boolean notifyDestroy = sessions.removeSession(httpSession);
		IApplicationInstance appInstance = httpSession.getAppInstance();
		try
		{
			if (httpSession instanceof HTTPStreamerSessionBase)
				((HTTPStreamerSessionBase)httpSession).shutdownLocked();
			httpSession.shutdown();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPStreamerContext.class).error("shutdownSession: " + httpSession.getSessionId(), e);
		}
		if (!notifyDestroy || appInstance == null)
			return;
		try
		{
			if (appInstance instanceof ApplicationInstance)
				((ApplicationInstance)appInstance).notifyHTTPSessionDestroy(httpSession);
			appInstance.getModFunctions().onHTTPSessionDestroy(httpSession);
			if (httpSession instanceof IHTTPSessionNotify)
				((IHTTPSessionNotify)httpSession).notifyHTTPSessionDestroy(appInstance, httpSession);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPStreamerContext.class).error("notifySessionDestroy: " + httpSession.getSessionId(), e);
		}
	}

	public void shutdown()
	{
		for (IHTTPStreamerSession httpSession : sessions.getSessions())
			shutdownSession(httpSession);
	}
}
