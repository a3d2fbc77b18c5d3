package com.lanteza.wms.mediacache.impl;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.module.ModuleBase;

/**
 * ModuleMediaCacheImpl
 * 
 * This module runs a MediaCache within the Wowza Server.
 * 
 */
public class ModuleMediaCacheImpl extends ModuleBase 
{
	/**
	 *  Our mediacache instance.
	 */
	MediaCacheImpl mediaCache=new MediaCacheImpl();

	@Override
	public void onAppStart(IApplicationInstance appInstance)
	{
		// when our application launches make sure our media cache starts.
		mediaCache.start(appInstance);
	}

	@Override
	public void onAppStop(IApplicationInstance appInstance)
	{
		// when our application stops, make sure our media cache stops.
		mediaCache.stop();
	}
	
}
