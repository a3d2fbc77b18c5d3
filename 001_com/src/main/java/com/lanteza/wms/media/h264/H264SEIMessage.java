/*
 * Describes one SEI message as a window into a byte array plus its payload type, and records which
 * SEI NAL unit it came from so it can be written back into that same unit.
 */
package com.lanteza.wms.media.h264;

public class H264SEIMessage
{
	private int payloadType = 0;
	private byte[] payloadBuffer = null;
	private int payloadOffset = 0;
	private int payloadLen = 0;
	/**
	 * Stays -1 until set; H264SEIMessages writes all messages that share an ID into one SEI unit.
	 */
	private int seiUnitID = -1;

	public H264SEIMessage(int payloadType, byte[] payloadBuffer, int payloadOffset, int payloadLen)
	{
		this.payloadType = payloadType;
		this.payloadBuffer = payloadBuffer;
		this.payloadOffset = payloadOffset;
		this.payloadLen = payloadLen;
	}

	public int getPayloadType()
	{
		return payloadType;
	}

	public byte[] getPayloadBuffer()
	{
		return payloadBuffer;
	}

	public int getPayloadOffset()
	{
		return payloadOffset;
	}

	public int getPayloadLen()
	{
		return payloadLen;
	}

	public int getSEIUnitID()
	{
		return seiUnitID;
	}

	public void setSEIUnitID(int seiUnitID)
	{
		this.seiUnitID = seiUnitID;
	}
}
