/*
 * Contract for a named shared object: it tracks which clients are connected, deletes and sets
 * slots on behalf of a source client from serialized bytes plus a deserialization context, sends
 * set and delete errors back to a client, forwards internal method calls, and flushes its state.
 */
package com.lanteza.wms.sharedobject;

import com.lanteza.wms.amf.AMFDataContextDeserialize;
import com.lanteza.wms.client.IClient;

public interface ISharedObject
{
	public String getName();

	public boolean isPersistent();

	public boolean isClient(IClient client);

	public void addClient(IClient client);

	public void removeClient(IClient client);

	public void disconnect(IClient client);

	public void deleteSlot(IClient srcClient, String propName);

	/**
	 * The slot value arrives as raw bytes together with the context dc passed alongside them.
	 */
	public void setSlotValue(IClient srcClient, String slotName, byte[] data, AMFDataContextDeserialize dc);

	public void writeSetValueError(IClient client, String name, boolean persistent, String slotName, String errorMessage);

	public void writeDeleteError(IClient client, String name, boolean persistent, String slotName, String errorMessage);

	public void sendInternal(IClient client, String method, byte[] args, AMFDataContextDeserialize dc);

	public void flush();
}
