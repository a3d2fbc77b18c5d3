package com.lanteza.util;

import java.nio.ByteBuffer;

public interface IFLVWriterAdjustTimecode
{
	/**
	 * Called before a data packet is written at the given absolute timecode. Returns the packet to
	 * write in its place, or null to write it unchanged.
	 */
	public ByteBuffer adjustDataTimecode(ByteBuffer data, byte dataType, long timecode);
}
