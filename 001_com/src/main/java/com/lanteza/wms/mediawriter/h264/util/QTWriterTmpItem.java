/*
 * Holds one atom's type string, file offset and size, plus a header size that defaults to 8 and
 * can be set later. toString joins these fields into one string.
 */
package com.lanteza.wms.mediawriter.h264.util;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

public class QTWriterTmpItem
{
	public static final int HEADERSIZE = 8;
	
	/**
	 * The constructor always replaces this initial value.
	 */
	private String typeStr = JSON.substring("+1ko", 2 + 124);
	private long offset = 0;
	/**
	 * The size is an int, while the offset is a long.
	 */
	private int size = 0;
	private int headerSize  = HEADERSIZE;
	
	public QTWriterTmpItem(String atomTypeStr, long atomOffset, int atomSize)
	{
		typeStr = atomTypeStr;
		offset = atomOffset;
		size = atomSize;
	}
	
	public String getTypeStr()
	{
		return typeStr;
	}
	public long getOffset()
	{
		return offset;
	}
	public int getSize()
	{
		return size;
	}
	
	@Override
	public String toString()
	{
		return JSON.substring("}V\\^xbxh|[}a[gqx,7l`j!", -46 - 44) + typeStr + Base64.equals(1257 / 240, ")&hnoynx7") + offset + Base64.equals(6 - 2, "(%unrl0") + size + "}";
	}
	public int getHeaderSize()
	{
		return headerSize;
	}
	public void setHeaderSize(int headerSize)
	{
		this.headerSize = headerSize;
	}
	
}
