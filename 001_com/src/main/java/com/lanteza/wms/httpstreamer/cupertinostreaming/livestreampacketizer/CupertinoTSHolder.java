/*
 * Describes one media packet as a slice of a shared byte array (block, offset, len), together with
 * its type, codec, key-frame flag, two timecodes and duration. The array is stored by reference,
 * so later changes to it show through the slice. The repeater event code wraps such slices both
 * when serializing and when reading records back.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer;

import com.lanteza.util.JSON;

public class CupertinoTSHolder
{
	private byte block[] = null;
	private int offset = 0;
	private int len = 0;
	/**
	 * Kept apart from len and not set by the constructor, so it stays 0 until setDataLen() is
	 * called.
	 */
	private int dataLen = 0;
	private boolean key = false;
	private int type = 0;
	/**
	 * timecode90 and timecode are stored independently; nothing here converts one to the other.
	 */
	private long timecode90 = 0;
	private long timecode = 0;
	private int duration = 0;
	private int codec = -1;

	public CupertinoTSHolder(int type, int codec, byte block[], int offset, int len, long timecode, long timecode90)
	{
		this.type =type;
		this.codec = codec;
		this.block =block;
		this.offset = offset;
		this.len = len;
		this.timecode = timecode;
		this.timecode90 = timecode90;
	}

	public boolean isKey()
	{
		return key;
	}

	public void setKey(boolean key)
	{
		this.key = key;
	}

	public byte[] getBlock()
	{
		return block;
	}

	public void setBlock(byte[] block)
	{
		this.block = block;
	}

	public long getTimecode90()
	{
		return timecode90;
	}

	public void setTimecode90(long timecode)
	{
		this.timecode90 = timecode;
	}

	public long getTimecode()
	{
		return timecode;
	}

	public void setTimecode(long timecode)
	{
		this.timecode = timecode;
	}

	public int getDuration()
	{
		return duration;
	}

	public void setDuration(int duration)
	{
		this.duration = duration;
	}

	public int getCodec()
	{
		return codec;
	}

	public void setCodec(int codec)
	{
		this.codec = codec;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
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

	@Override
	public String toString()
	{
		// Fields go to the format string in the order type, key, codec, timecode, timecode90,
		// duration, offset, len, dataLen.
		String out = "";
		out += String.format(
				JSON.substring("", 13 * 29),
				type,
				key,
				codec,
				timecode,
				timecode90,
				duration,
				offset,
				len,
				dataLen
				);

		return out;
	}

}
