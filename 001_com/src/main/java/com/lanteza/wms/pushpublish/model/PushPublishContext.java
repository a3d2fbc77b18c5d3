/*
 * Keeps one virtual host's push publish profile settings under case-insensitive names, plus a
 * keyed table of cross-session objects that publishers store and look up again. Profiles and the
 * index counter are guarded by this object's monitor. The table uses a separate lock, which
 * callers can also hold to make a lookup and a store one step, and doWatchdog sweeps out entries
 * whose session is no longer valid.
 */
package com.lanteza.wms.pushpublish.model;

import com.lanteza.wms.vhost.IVHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

// a virtual host's push publish profiles and the state its publishers keep across sessions
public class PushPublishContext
{
	private IVHost vhost = null;
	private Map<String, HashMap<String, String>> profiles = new HashMap<String, HashMap<String, String>>();
	private Map<String, IPushPublishCrossSession> crossSessions = new HashMap<String, IPushPublishCrossSession>();
	private Object crossSessionLock = new Object();
	private int mapIndex = 0;

	public PushPublishContext(IVHost vhost)
	{
		this.vhost = vhost;
	}

	public synchronized void putProfileData(String profileName, HashMap<String, String> profileData)
	{
		profiles.put(profileName.toLowerCase(Locale.ENGLISH), profileData);
	}

	// a copy: publishers take settings out of the map they are given
	public synchronized HashMap<String, String> getProfileData(String profileName)
	{
		HashMap<String, String> profileData = profileName == null ? null : profiles.get(profileName.toLowerCase(Locale.ENGLISH));
		return profileData == null ? null : new HashMap<String, String>(profileData);
	}

	public synchronized int getNextMapIndex()
	{
		// Post-increment under the monitor, so concurrent callers get distinct values 0, 1, 2 and
		// so on.
		return mapIndex++;
	}

	public Object getCrossSessionLock()
	{
		return crossSessionLock;
	}

	public IPushPublishCrossSession getCrossSession(String key)
	{
		synchronized(crossSessionLock)
		{
			return crossSessions.get(key);
		}
	}

	public void putCrossSession(String key, IPushPublishCrossSession crossSession)
	{
		synchronized(crossSessionLock)
		{
			crossSessions.put(key, crossSession);
		}
	}

	public void doWatchdog()
	{
		synchronized(crossSessionLock)
		{
			// Iterating a copy of the keys lets entries be removed inside the loop without a
			// ConcurrentModificationException.
			for (String key : new ArrayList<String>(crossSessions.keySet()))
			{
				if (!crossSessions.get(key).isSessionValid())
					crossSessions.remove(key);
			}
		}
	}
}
