/*
 * Ties one media cache instance to the server lifecycle, starting it before virtual hosts start
 * and stopping it when shutdown begins.
 */
package com.lanteza.wms.mediacache.impl;

import com.lanteza.wms.server.IServer;
import com.lanteza.wms.server.ServerNotifyBase;

public class MediaCacheServerListener extends ServerNotifyBase 
{
	public static final String PROP_MEDIACACHE = "MediaCache"; //$NON-NLS-1$
	MediaCacheImpl mediaCache = new MediaCacheImpl();
	
	public void onServerBeforeVHostStartup(IServer server)
	{
		mediaCache.start();
	}
	
	public void onServerShutdownStart(IServer server) 
	{
		mediaCache.stop();
	}
}
