/*
 * Marks a slice of a byte array by offset and length without copying the array. The fields are
 * public and the setters change them in place, so the block and whoever owns the array share the
 * same bytes.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer;

import com.lanteza.util.IPacketFragment;

/**
 * A part of a byte buffer that goes into a media segment.
 */
public class LiveStreamingSanJoseBlock implements IPacketFragment
{
	public byte[] buffer = null;
	public int offset = 0;
	public int len = 0;

	public LiveStreamingSanJoseBlock(byte[] buffer, int offset, int len)
	{
		this.buffer = buffer;
		this.offset = offset;
		this.len = len;
	}

	@Override
	public byte[] getBuffer()
	{
		return buffer;
	}

	@Override
	public void setBuffer(byte[] buffer)
	{
		this.buffer = buffer;
	}

	@Override
	public int getOffset()
	{
		return offset;
	}

	@Override
	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	@Override
	public int getLen()
	{
		return len;
	}

	@Override
	public void setLen(int len)
	{
		this.len = len;
	}
}
