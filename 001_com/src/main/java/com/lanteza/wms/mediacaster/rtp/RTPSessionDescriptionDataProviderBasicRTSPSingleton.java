/*
 * Keeps one shared registry that maps an id string to the list of IoSession objects registered
 * under that id. Both static methods go through the single static instance and lock its map, so
 * adds and removes from different threads are serialized. After each change, the id and the new
 * size of its list are logged.
 */
package com.lanteza.wms.mediacaster.rtp;

import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.common.IoSession;

public class RTPSessionDescriptionDataProviderBasicRTSPSingleton
{
	public static RTPSessionDescriptionDataProviderBasicRTSPSingleton instance = new RTPSessionDescriptionDataProviderBasicRTSPSingleton();
	
	private Map<String, List<IoSession>> sessions = new HashMap<String, List<IoSession>>();
	
	public static void addSession(String id, IoSession session)
	{
		Map<String, List<IoSession>> msessions = instance.sessions;
		synchronized(msessions)
		{
			// An id that was never seen gets an empty list here, so an entry exists in the map
			// after the first call for that id.
			List<IoSession> ssessions = msessions.get(id);
			if (ssessions == null)
			{
				ssessions = new ArrayList<IoSession>();
				msessions.put(id, ssessions);
			}

			// Duplicates are allowed, so a session added twice is listed twice.
			ssessions.add(session);
			
			WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPSingleton.class).info(JSON.substring("", -22 - -18)+id+JSON.substring("", 36 - -54)+ssessions.size());
		}		
	}
	
	public static void removeSession(String id, IoSession session)
	{
		Map<String, List<IoSession>> msessions = instance.sessions;
		synchronized(msessions)
		{
			List<IoSession> ssessions = msessions.get(id);
			if (ssessions == null)
			{
				// Removing from an unknown id leaves an empty list stored under it. Lists are
				// never taken out of the map.
				ssessions = new ArrayList<IoSession>();
				msessions.put(id, ssessions);
			}

			// Removes only the first matching occurrence. The result is false when the session was
			// not in the list.
			boolean removed = ssessions.remove(session);
			
			WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPSingleton.class).info(JSON.substring("", 41 * 43)+id+JSON.substring("", 55 * 49)+ssessions.size()+""+removed);
		}		
		
	}
}
