/*
 * Maps a stream name to its key server resource; init receives the application instance.
 */
package com.lanteza.wms.drm.module.verimatrix;

import com.lanteza.wms.application.IApplicationInstance;

public interface IVerimatrixStreamToResourceMapper
{
	public void init(IApplicationInstance appInstance);
	public VerimatrixResourceToStream streamToResource(String streamName);
}
