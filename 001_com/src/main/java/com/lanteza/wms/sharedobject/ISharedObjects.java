/*
 * Registry of shared objects looked up by name, with listener registration, removal of a client
 * from the objects, flushing, a storage directory, and loading.
 */
package com.lanteza.wms.sharedobject;

import com.lanteza.wms.client.IClient;

public interface ISharedObjects
{
	public ISharedObject get(String name);

	public ISharedObject getOrCreate(String name);

	public void removeClient(IClient client);

	public void flush();

	public void addSharedObjectListener(ISharedObjectNotify listener);

	public void removeSharedObjectListener(ISharedObjectNotify listener);

	public void setStorageDir(String storageDir);

	public void load();
}
