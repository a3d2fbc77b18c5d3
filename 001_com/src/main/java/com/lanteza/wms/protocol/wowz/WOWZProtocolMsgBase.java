/*
 * Reads and writes a fixed 6-byte message prefix: a 1-byte version, 3-byte flags and a 2-byte
 * message id. Subclasses call these methods first and continue at the offset they return.
 */
package com.lanteza.wms.protocol.wowz;

import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;

public class WOWZProtocolMsgBase
{
	public static final int SIZE = 6;

	public int version = 0;
	public int flags = 0;
	public int msgId = -1;

	public WOWZProtocolMsgBase()
	{
	}

	public String toString()
	{
		return JSON.substring("", 39 + 84) + version + JSON.substring("", 56 - -56) + flags + JSON.substring("", 47 + 110) + msgId + "";
	}

	/**
	 * Writes at offset and returns the offset just past the 6 bytes, so the buffer must have that
	 * much room.
	 */
	public int serialize(byte[] buffer, int offset)
	{
		int ptr = offset;
		BufferUtils.intToByteArray(version, buffer, ptr, 1);
		ptr += 1;
		BufferUtils.intToByteArray(flags, buffer, ptr, 3);
		ptr += 3;
		BufferUtils.intToByteArray(msgId, buffer, ptr, 2);
		ptr += 2;
		return ptr;
	}

	public int deserialize(byte[] buffer, int offset)
	{
		int ptr = offset;
		version = BufferUtils.byteArrayToInt(buffer, ptr, 1);
		ptr += 1;
		flags = BufferUtils.byteArrayToInt(buffer, ptr, 3);
		ptr += 3;
		msgId = BufferUtils.byteArrayToInt(buffer, ptr, 2);
		ptr += 2;
		return ptr;
	}

	/**
	 * Returns null when length is below SIZE. Otherwise the prefix is read starting at offset.
	 */
	public static WOWZProtocolMsgBase parse(byte[] buffer, int offset, int length)
	{
		if (length < SIZE)
			return null;

		WOWZProtocolMsgBase msg = new WOWZProtocolMsgBase();
		msg.deserialize(buffer, offset);
		return msg;
	}
}
