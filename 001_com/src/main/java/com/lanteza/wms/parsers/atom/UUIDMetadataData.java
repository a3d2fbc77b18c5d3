/*
 * Wraps one raw metadata byte array and renders its length and a short byte preview.
 */
package com.lanteza.wms.parsers.atom;

import com.lanteza.util.DebugUtils;
import com.lanteza.util.JSON;

public class UUIDMetadataData
{
	public byte[] data;

	public UUIDMetadataData(byte[] data)
	{
		this.data = data;
	}

	public String toString()
	{
		// A null array is reported with length 0.
		return String.format(JSON.substring("", 867 / 219), data == null ? 0 : data.length, DebugUtils.formatBytesShort(data));
	}
}
