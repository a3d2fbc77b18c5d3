package com.lanteza.wms.protocol.wowz;

/**
 * Reads the WOWZ protocol version that a peer announces in its handshake block (C1 or S1): bytes 4
 * to 7, the version field of the handshake, hold 0xFF 0xFF 0x00 and then the version. Any other
 * version field is a plain RTMP peer (version 0).
 */
public class WOWZUtils
{
	private static int getWOWZVersion(byte[] handshake, int offset)
	{
		// A block too short to hold the version field counts as plain RTMP.
		if (handshake == null || handshake.length < offset + 8)
			return 0;
		if ((handshake[offset + 4] & 0xFF) != 0xFF || (handshake[offset + 5] & 0xFF) != 0xFF || handshake[offset + 6] != 0)
			return 0;
		// For example, the bytes FF FF 00 02 give version 2.
		return handshake[offset + 7] & 0xFF;
	}

	/**
	 * Client and server blocks are read from the same field in the same way.
	 */
	public static int getWOWZClientVersion(byte[] handshake, int offset)
	{
		return getWOWZVersion(handshake, offset);
	}

	public static int getWOWZServerVersion(byte[] handshake, int offset)
	{
		return getWOWZVersion(handshake, offset);
	}
}
