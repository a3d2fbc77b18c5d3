/*
 * Per-write state for AMF serialization: the current object encoding plus the AMF3 object and
 * string reference tables, which let repeated values be written as indices. Objects are matched by
 * identity and strings by equality; both tables number values in the order they are first written,
 * and leaving AMF3 empties them.
 */
package com.lanteza.wms.amf;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class AMFDataContextSerialize
{
	private int targetEncoding = 0;
	private int objectEncoding = 0;
	private Map<AMFData, Integer> objects = new IdentityHashMap<AMFData, Integer>();
	private Map<String, Integer> strings = new HashMap<String, Integer>();

	public AMFDataContextSerialize(int targetEncoding)
	{
		this.targetEncoding = targetEncoding;
	}

	public int getTargetEncoding()
	{
		return targetEncoding;
	}

	public void setTargetEncoding(int targetEncoding)
	{
		this.targetEncoding = targetEncoding;
	}

	public int getObjectEncoding()
	{
		return objectEncoding;
	}

	/**
	 * AMF3 reference tables last for one AMF3 value: going back to AMF0 clears them.
	 */
	public void setObjectEncoding(int objectEncoding)
	{
		this.objectEncoding = objectEncoding;
		if (objectEncoding == 0)
		{
			objects.clear();
			strings.clear();
		}
	}

	public boolean isAMF0()
	{
		return objectEncoding == 0;
	}

	/**
	 * Returns the reference index of an object already written, or -1 after adding it to the table.
	 */
	public int getObjectReference(AMFData data)
	{
		Integer index = objects.get(data);
		if (index != null)
			return index.intValue();
		// Because a value is registered on its first lookup, a caller that gets -1 must write the
		// full value, or later references would point at nothing.
		objects.put(data, new Integer(objects.size()));
		return -1;
	}

	public void writeString(DataOutputStream out, String value) throws IOException
	{
		// The empty string is always sent inline as 0x01 and never gets an index.
		if (value.length() == 0)
		{
			AMF3Utils.serializeZeroLengthString(out);
			return;
		}
		Integer index = strings.get(value);
		if (index != null)
		{
			// E.g. a second write of "abc", which holds index 0, sends the single byte 0x00.
			AMF3Utils.serializeInt(out, index.intValue() << 1);
			return;
		}
		strings.put(value, new Integer(strings.size()));
		AMF3Utils.serializeString(out, value);
	}
}
