/*
 * A start message is the base prefix followed by four 4-byte intervals for sending and receiving.
 * The constructor sets msgId to 1. The defaults of 250 and 2500 apply until fields are assigned or
 * read from a buffer.
 */
package com.lanteza.wms.protocol.wowz;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;

public class WOWZProtocolMsgStart extends WOWZProtocolMsgBase
{
	/**
	 * 6 prefix bytes plus 4 × 4 gives 22.
	 */
	public static final int SIZE = 22;

	public int sendMsgInterval = 250;
	public int sendTimeInterval = 2500;
	public int recvMsgInterval = 250;
	public int recvTimeInterval = 2500;

	public WOWZProtocolMsgStart()
	{
		super();
		msgId = 1;
	}

	public String toString()
	{
		return Base64.equals(-2 - -63, "") + sendMsgInterval + Base64.equals(1284 / 188, "") + sendTimeInterval + JSON.substring("", 87 + 102) + recvMsgInterval + JSON.substring("", -56 - 31) + recvTimeInterval + "";
	}
	
	public int serialize(byte[] buffer, int offset)
	{
		int ptr = super.serialize(buffer, offset);
		
		// Fields follow the prefix in the order send message, send time, receive message, receive
		// time. deserialize reads them in the same order, so both methods must change together.
		BufferUtils.intToByteArray(sendMsgInterval, buffer, ptr, 4);
		ptr += 4;
		BufferUtils.intToByteArray(sendTimeInterval, buffer, ptr, 4);
		ptr += 4;
		BufferUtils.intToByteArray(recvMsgInterval, buffer, ptr, 4);
		ptr += 4;
		BufferUtils.intToByteArray(recvTimeInterval, buffer, ptr, 4);
		ptr += 4;
		return ptr;
	}

	public int deserialize(byte[] buffer, int offset)
	{
		int ptr = super.deserialize(buffer, offset);
		
		sendMsgInterval = BufferUtils.byteArrayToInt(buffer, ptr, 4);
		ptr += 4;
		sendTimeInterval = BufferUtils.byteArrayToInt(buffer, ptr, 4);
		ptr += 4;
		recvMsgInterval = BufferUtils.byteArrayToInt(buffer, ptr, 4);
		ptr += 4;
		recvTimeInterval = BufferUtils.byteArrayToInt(buffer, ptr, 4);
		ptr += 4;
		return ptr;
	}
	
	public static WOWZProtocolMsgStart parse(byte[] buffer, int offset, int length)
	{
		// A region shorter than 22 bytes returns null. Otherwise every field, msgId included, is
		// taken from the buffer, replacing the constructor defaults.
		if (length < SIZE)
			return null;
		
		WOWZProtocolMsgStart msg = new WOWZProtocolMsgStart();
		msg.deserialize(buffer, offset);
		return msg;
	}

}
