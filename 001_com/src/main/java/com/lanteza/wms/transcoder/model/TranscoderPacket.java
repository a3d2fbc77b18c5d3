/*
 * Describes one media packet as a buffer slice with its type, frame type and timecodes. It also
 * holds a VOD packet index (-1 when unset) and two VOD flags.
 */
package com.lanteza.wms.transcoder.model;

public class TranscoderPacket
{
	public byte[] buffer = null;
	public int offset = 0;
	public long len = 0;
	public int type = 0;
	public int frameType = 0;
	public long timecode = 0;
	public long timecodeOffset = 0;

	public int vodPacketsIndex = -1;
	public boolean vodIsEncode = false;
	public boolean vodIsCodecConfig = false;
}
