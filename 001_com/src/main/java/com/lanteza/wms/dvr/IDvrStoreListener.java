package com.lanteza.wms.dvr;

import com.lanteza.wms.dvr.io.IDvrFileSystem;

/**
 * Declares callbacks for a store's creation, initialization and destruction, and for its storage
 * being loaded or deleted. The delete callback reports the file system used and whether the
 * deletion succeeded.
 */
public interface IDvrStoreListener
{
	public void dvrStreamStoreCreate(IDvrStreamStore store);
	public void dvrStreamStoreInit(IDvrStreamStore store);
	public void dvrStreamStoreDestroy(IDvrStreamStore store);
	public void dvrStreamStorageLoaded(IDvrStreamManager streamManager, IDvrStreamStore store);
	public void dvrStreamStorageDeleted(IDvrStreamStore store, IDvrFileSystem deleteFileSystem, boolean success);
}
