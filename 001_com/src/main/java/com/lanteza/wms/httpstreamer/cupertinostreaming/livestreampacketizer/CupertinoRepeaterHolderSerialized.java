package com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer;

/**
 * A repeater holder as it goes out to an edge: a header part and a data part of one packet, with its type and timecode.
 */
public class CupertinoRepeaterHolderSerialized
{
	/**
	 * Each part is a slice of its array, from hoffset for hlen bytes and from doffset for dlen
	 * bytes, so either array may be larger than the packet.
	 */
	protected byte[] header = null;
	protected int hoffset = 0;
	protected int hlen = 0;
	protected byte[] data = null;
	protected int doffset = 0;
	protected int dlen = 0;
	protected int type = 0;
	protected long timecode = 0;

	public byte[] getHeader()
	{
		return header;
	}

	public int getHoffset()
	{
		return hoffset;
	}

	public int getHlen()
	{
		return hlen;
	}

	public byte[] getData()
	{
		return data;
	}

	public int getDoffset()
	{
		return doffset;
	}

	public int getDlen()
	{
		return dlen;
	}

	public int getType()
	{
		return type;
	}

	public long getTimecode()
	{
		return timecode;
	}
}
