/*
 * Describes a data track with one sample description entry per data format name, so getItemCount
 * follows the list size. parse only checks that the 16-byte entry header is present and reads no
 * field after it.
 */
package com.lanteza.wms.mediawriter.h264.codecconfig;

import java.util.ArrayList;
import java.util.List;

// data track entries: one sample description entry, with only the box header, per data format
public class QTWriterTrackCodecConfigData extends QTWriterTrackCodecConfig
{
	/**
	 * Names keep the order they were added in, duplicates included. getDataTypes returns this list
	 * itself, so a caller's changes alter the item count.
	 */
	private List<String> dataTypes = new ArrayList<String>();

	public void addDataType(String dataType)
	{
		dataTypes.add(dataType);
	}

	public List<String> getDataTypes()
	{
		return dataTypes;
	}

	@Override
	public int getItemCount()
	{
		return dataTypes.size();
	}

	@Override
	public int parse(byte[] atomBytes)
	{
		if (atomBytes == null || atomBytes.length < ENTRY_HEADER_SIZE)
			return 0;
		return ENTRY_HEADER_SIZE;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof QTWriterTrackCodecConfigData))
			return false;
		return dataTypes.equals(((QTWriterTrackCodecConfigData)obj).dataTypes) && super.equals(obj);
	}

	@Override
	public int hashCode()
	{
		return 31 * super.hashCode() + dataTypes.hashCode();
	}
}
