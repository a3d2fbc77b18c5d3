/*
 * Supplies the application instance's media cache filters before the filter check; a null instance
 * leaves them null, so open fails.
 */
package com.lanteza.wms.mediacache.impl;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.stream.IMediaStream;

public class MediaCacheRandomAccessReaderVODEdge extends MediaCacheRandomAccessReaderFilter 
{
	@Override
	public void init(IApplicationInstance appInstance, IMediaStream stream, String basePath, String fileName, String fileExt) 
	{
		super.mediaCacheFilters = appInstance != null ? appInstance.getMediaCacheFilters() : null;
		super.init(appInstance, stream, basePath, fileName, fileExt);
	}
}
