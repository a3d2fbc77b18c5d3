/*
 * Keeps one MediaCacheImpl per virtual host. The instance is created and started at host init when
 * the host enables it, and removed and stopped when shutdown begins. The map is guarded by its own
 * monitor, while start and stop run outside that lock.
 */
package com.lanteza.wms.mediacache.impl;

import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.request.RequestFunction;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.IVHostNotify;

import java.util.HashMap;
import java.util.Map;

public class MediaCacheVHostListener implements IVHostNotify
{
	
	Map<IVHost, MediaCacheImpl> mediaCacheByHost = new HashMap<IVHost, MediaCacheImpl>();;
	
	public MediaCacheVHostListener()
	{
	}

	@Override
	public void onVHostCreate(IVHost vhost)
	{
	}

	@Override
	public void onVHostInit(IVHost vhost)
	{
		MediaCacheImpl mediaCacheImpl = null;
		synchronized(mediaCacheByHost)
		{
			// A repeated init for the same host reuses the stored instance and calls start on it
			// again.
			mediaCacheImpl = mediaCacheByHost.get(vhost);
			if (mediaCacheImpl == null && MediaCacheImpl.isMediaCacheEnabled(vhost))
			{
				mediaCacheImpl = new MediaCacheImpl();
				mediaCacheByHost.put(vhost, mediaCacheImpl);
			}
		}
		if (mediaCacheImpl != null)
			mediaCacheImpl.start(vhost);
	}

	@Override
	public void onVHostShutdownStart(IVHost vhost)
	{
		MediaCacheImpl mediaCacheImpl = null;
		synchronized(mediaCacheByHost)
		{
			// Removing the instance before stopping it means a later init creates a fresh one.
			mediaCacheImpl = mediaCacheByHost.remove(vhost);
		}
		if (mediaCacheImpl != null)
			mediaCacheImpl.stop();
	}

	@Override
	public void onVHostShutdownComplete(IVHost vhost)
	{
	}

	@Override
	public void onVHostClientConnect(IVHost vhost, IClient client, RequestFunction function, AMFDataList params)
	{
	}
}
