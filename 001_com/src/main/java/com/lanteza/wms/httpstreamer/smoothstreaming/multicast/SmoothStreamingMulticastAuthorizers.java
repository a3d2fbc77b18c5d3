/*
 * Process-wide registry, created lazily under staticLock, that shares one
 * SmoothStreamingMulticastAuthorizer thread per host key through reference counting.
 * acquireAuthorizer issues increasing session ids starting at 1, creating and starting the thread
 * for a key on its first use. releaseAuthorizer removes an id and shuts the thread down when its
 * key has no ids left. Both maps are changed only under lock, while thread start and shutdown run
 * outside it so socket setup does not block other callers.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.multicast;

import com.lanteza.util.Base64;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SmoothStreamingMulticastAuthorizers
{
	
	public static Object staticLock = new Object();
	
	public static SmoothStreamingMulticastAuthorizers instance = null;
	
	public static SmoothStreamingMulticastAuthorizers getInstance()
	{
		synchronized(staticLock)
		{
			if (instance == null)
				instance = new SmoothStreamingMulticastAuthorizers();
			return instance;
		}
	}
	
	class AuthorizerEntry
	{
        /**
         * Every id still held for this key; the entry and its thread live until this set is empty.
         */
        Set<Long> sessionIds = new HashSet<Long>();
		String key = null;
		SmoothStreamingMulticastAuthorizer authorizer = null;
	}

	private long nextSessionId = 1;
    /**
     * Session id to entry, used by release and lookup; entriesByName is used to find an existing
     * entry when acquiring.
     */
    private Map<Long, AuthorizerEntry> entriesBySession = new HashMap<Long, AuthorizerEntry>();
    private Map<String, AuthorizerEntry> entriesByName = new HashMap<String, AuthorizerEntry>();
    private Object lock = new Object();
    	
	public SmoothStreamingMulticastAuthorizer getAuthorizer(long sessionId)
	{
		SmoothStreamingMulticastAuthorizer authorizer = null;
		Long lsessionId = Long.valueOf(sessionId);
		synchronized(lock)
		{
			AuthorizerEntry entry = entriesBySession.get(lsessionId);
			if (entry != null)
			{
				authorizer = entry.authorizer;
			}
		}		
		return authorizer;
	}
	
	/**
	 * Returns false for an id that is unknown or already released, so a second release of the same
	 * id has no effect.
	 */
	public boolean releaseAuthorizer(long sessionId)
	{
		boolean ret = false;
		Long lsessionId = Long.valueOf(sessionId);
		AuthorizerEntry entry = null;
		boolean shutdownChannel = false;

		synchronized(lock)
		{
			entry = entriesBySession.remove(lsessionId);
			if (entry != null)
			{
				ret = true;
				entry.sessionIds.remove(lsessionId);
				if (entry.sessionIds.size() <= 0)
				{
					shutdownChannel = true;
					// The key is removed under the lock, so a later acquire for the same key
					// creates a new entry and thread instead of reusing the one being stopped.
					entriesByName.remove(entry.key);
				}
			}
		}
		
		if (shutdownChannel)
		{
			try
			{
	        	entry.authorizer.shutdown();
			}
			catch (Exception e)
			{
	    		WMSLoggerFactory.getLogger(SmoothStreamingMulticastAuthorizers.class).error(Base64.equals(690 / 142, ""),e);
			}
		}		
		
		return ret;
	}

	public long acquireAuthorizer(String key)
	{
		return acquireAuthorizer(key, 0);
	}

	public long acquireAuthorizer(String key, int port)
	{
    	long sessionId = -1;
    	boolean startChannel = false;
		AuthorizerEntry entry = null;

		synchronized(lock)
		{
			entry = entriesByName.get(key);
			if (entry == null)
			{
				entry = new AuthorizerEntry();
            	entry.key = key;
            	entry.authorizer = new SmoothStreamingMulticastAuthorizer(key);
            	startChannel = true;
            	entriesByName.put(key, entry);
			}
				
			// Ids are never reused; for example, three acquires for one key give ids 1, 2 and 3,
			// and the thread stops only after all three are released.
			sessionId = nextSessionId;
			Long lsessionId = Long.valueOf(nextSessionId);
	        entry.sessionIds.add(lsessionId);
	        entriesBySession.put(lsessionId, entry);
			nextSessionId++;
		}
		
		if (startChannel)
		{
			try
			{
				entry.authorizer.init();
			}
			catch (Exception e)
			{
	    		WMSLoggerFactory.getLogger(SmoothStreamingMulticastAuthorizers.class).error(Base64.equals(418 / 106, ""),e);
			}
		}

		return sessionId;
	}
	
}
