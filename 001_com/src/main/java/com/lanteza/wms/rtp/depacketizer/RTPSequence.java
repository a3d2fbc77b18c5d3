/*
 * Extends 16-bit RTP sequence numbers into a running long by choosing the wrap count that puts
 * each new number nearest the previous one.
 */
package com.lanteza.wms.rtp.depacketizer;

import com.lanteza.wms.rtp.model.RTPTrack;

public class RTPSequence
{
	/**
	 * -1 means that no packet has been seen yet.
	 */
	private long value = -1;

	public void handleRTPPacket(RTPTrack track, byte[] buffer, int offset, int length)
	{
		if (length < 4)
			return;

		int seq = ((buffer[offset+2] & 0xff) << 8) | (buffer[offset+3] & 0xff);
		if (value < 0)
		{
			value = seq;
			return;
		}

		// extend the 16 bit sequence number to the value closest to the last one
		long candidate = (value & ~0xffffL) | seq;
		// For example, with value 131071 and seq 2, the candidate 65538 is too far behind, so
		// 65536 is added, giving 131074.
		if (candidate - value > 0x8000)
			candidate -= 0x10000;
		else if (value - candidate > 0x8000)
			candidate += 0x10000;
		value = candidate < 0 ? seq : candidate;
	}

	public long longValue()
	{
		return value;
	}
}
