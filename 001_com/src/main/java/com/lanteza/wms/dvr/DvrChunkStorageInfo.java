package com.lanteza.wms.dvr;

/**
 * Outcome of storing one chunk: its index (negative when nothing was stored)
 * and the DVR, packet and UTC start times of each stored track.
 */
public class DvrChunkStorageInfo
{
	/**
	 * Every field stays -1 until set, so -1 reads as "not stored".
	 */
	public long index = -1;

	public long vDvrStartTime = -1;
	public long vPacketTime = -1;
	public long vUtcTime = -1;

	public long aDvrStartTime = -1;
	public long aPacketTime = -1;
	public long aUtcTime = -1;

	public long dDvrStartTime = -1;
	public long dPacketTime = -1;
	public long dUtcTime = -1;

	public DvrChunkStorageInfo()
	{
	}

	public DvrChunkStorageInfo(long index)
	{
		this.index = index;
	}
}
