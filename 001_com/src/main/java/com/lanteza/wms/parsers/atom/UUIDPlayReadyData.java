/*
 * Stores the header values and payload bytes of one PlayReady record. Only the payload is public;
 * the other values are set once by the constructor and have no accessors.
 */
package com.lanteza.wms.parsers.atom;

import com.lanteza.util.Base64;
import com.lanteza.util.DebugUtils;

public class UUIDPlayReadyData
{

	private int recordCount;
	
	private int compression;
	
	private int segmentSize;
	
	private int chunkSize;
	
	private int checksum;

	public byte[] data;

	public UUIDPlayReadyData(int recordCount, int compression, int segmentSize, int chunkSize, int checksum, byte[] data)
	{
		this.recordCount = recordCount;
		this.compression = compression;
		this.segmentSize = segmentSize;
		this.chunkSize = chunkSize;
		this.checksum = checksum;
		this.data = data;
	}

	public String toString()
	{
		// Formats compression, segment size, chunk size and checksum, followed by a short preview
		// of the payload bytes.
		return String.format(Base64.equals(11 * 17, ""), compression, segmentSize, chunkSize, checksum, DebugUtils.formatBytesShort(data));
	}
}
