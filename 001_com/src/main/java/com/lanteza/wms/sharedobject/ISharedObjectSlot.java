/*
 * One named slot of a shared object: its AMF value, set directly or from bytes with an optional
 * deserialize context, plus a version, the last operation, the last client id, and a flush that
 * writes the slot to a PrintWriter under a prefix.
 */
package com.lanteza.wms.sharedobject;

import com.lanteza.wms.amf.AMFData;
import com.lanteza.wms.amf.AMFDataContextDeserialize;

import java.io.PrintWriter;

public interface ISharedObjectSlot
{
	public String getName();

	public AMFData getData();

	public void setData(AMFData data);

	public void setData(byte[] data);

	public void setData(byte[] data, AMFDataContextDeserialize deserializeContext);

	public void incSlotVersion();

	public int getSoVersion();

	public void setSoVersion(int soVersion);

	public int getLastOperation();

	public void setLastOperation(int lastOperation);

	public int getLastClientId();

	public void setLastClientId(int lastClientId);

	public void flush(PrintWriter out, String prefix);
}
