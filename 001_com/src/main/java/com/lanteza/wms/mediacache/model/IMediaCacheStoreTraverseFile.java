/*
 * Called once for each file visited while a store is traversed.
 */
package com.lanteza.wms.mediacache.model;

import java.io.File;

public interface IMediaCacheStoreTraverseFile
{
	public void onFile(File file);
}
