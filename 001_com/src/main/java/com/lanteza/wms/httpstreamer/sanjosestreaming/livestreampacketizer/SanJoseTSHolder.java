/*
 * Wraps a slice of a byte array together with a packet type, codec and timecode that are fixed at
 * construction. The length, data length, key flag and duration can be changed later. The array is
 * kept by reference, not copied, so later changes to it show through the holder.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer;

/**
 * One FLV tag of an HDS fragment: its bytes, packet type, codec and timecode.
 */
public class SanJoseTSHolder
{
	private byte[] block = null;
	private int offset = 0;
	private int len = 0;
	/**
	 * Kept separately from len and stays 0 until setDataLen is called, because the constructor
	 * does not set it.
	 */
	private int dataLen = 0;
	/**
	 * False unless setKey is called, because the constructor does not take it.
	 */
	private boolean key = false;
	private int type = 0;
	private int codec = -1;
	private long timecode = 0;
	/**
	 * Stays 0 unless setDuration is called.
	 */
	private int duration = 0;

	public SanJoseTSHolder(int type, int codec, byte[] block, int offset, int len, long timecode)
	{
		this.type = type;
		this.codec = codec;
		this.block = block;
		this.offset = offset;
		this.len = len;
		this.timecode = timecode;
	}

	public byte[] getBlock()
	{
		return block;
	}

	public void setBlock(byte[] block)
	{
		this.block = block;
	}

	public int getOffset()
	{
		return offset;
	}

	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	public int getLen()
	{
		return len;
	}

	public void setLen(int len)
	{
		this.len = len;
	}

	public int getDataLen()
	{
		return dataLen;
	}

	public void setDataLen(int dataLen)
	{
		this.dataLen = dataLen;
	}

	public boolean isKey()
	{
		return key;
	}

	public void setKey(boolean key)
	{
		this.key = key;
	}

	public int getType()
	{
		return type;
	}

	public int getCodec()
	{
		return codec;
	}

	public long getTimecode()
	{
		return timecode;
	}

	public int getDuration()
	{
		return duration;
	}

	public void setDuration(int duration)
	{
		this.duration = duration;
	}
}
