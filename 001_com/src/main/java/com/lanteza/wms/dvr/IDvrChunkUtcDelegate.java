/*
 * Declares how a chunk's UTC time is chosen from a common UTC time and from the video and audio
 * timecode, UTC pairs and first packets. Its factory calls init with the store right after
 * creating it.
 */
package com.lanteza.wms.dvr;

import com.lanteza.wms.amf.AMFPacket;

public interface IDvrChunkUtcDelegate
{
	public void init(IDvrStreamStore store);
	public long determineUtcTime(long commonUtcTime, long vUtcTimecode, long vUtcTime, AMFPacket vFirstPacket, long aUtcTimecode, long aUtcTime, AMFPacket aFirstPacket);
}
