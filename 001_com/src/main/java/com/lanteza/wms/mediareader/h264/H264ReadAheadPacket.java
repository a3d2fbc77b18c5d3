/*
 * Describes one media sample to read ahead: its type, sample number, file offset, size and
 * description value, plus where its bytes land in a shared buffer. The constructor sets only the
 * file-side fields, and boffset, buffer and isAfterTrigger keep their defaults until a read fills
 * them in.
 */
package com.lanteza.wms.mediareader.h264;

import com.lanteza.util.JSON;

public class H264ReadAheadPacket
{
	public int type = -1;
	public long sample = -1;
	public long foffset = -1;
	public long size = 0;
	public long desc = 0;

	public int boffset = -1;
	public boolean isAfterTrigger = false;
	public byte[] buffer = null;
   
	public H264ReadAheadPacket()
	{
        
	}
    
	public H264ReadAheadPacket(int type, long sample, long foffset, long size, long desc)
	{
		this.type = type;
		this.sample = sample;
		this.foffset = foffset;
		this.size = size;
		this.desc = desc;
	}
    
	/**
	 * Shallow copy: the new packet points at the same buffer array, so assigning a new buffer to
	 * the copy leaves the original intact, but writing into the shared array changes both.
	 */
	public H264ReadAheadPacket clone()
	{
		H264ReadAheadPacket that = new H264ReadAheadPacket();
		that.type = this.type;
		that.sample = this.sample;
		that.foffset = this.foffset;
		that.size = this.size;
		that.desc = this.desc;
		that.boffset = this.boffset;
		that.isAfterTrigger = this.isAfterTrigger;
		that.buffer = this.buffer;
		return that;
	}

	public byte[] getBuffer()
	{
		return buffer;
	}

	public int getBufferOffet()
	{
		return boffset;
	}

	public boolean isAfterTrigger()
	{
		return isAfterTrigger;
	}

	public long getSize()
	{
		return size;
	}

	public long getSampleDesc()
	{
		return desc;
	}
   
	@Override
	public String toString()
	{
		return String.format(JSON.substring("", -5 - -52), sample, type, size, foffset, boffset, desc, isAfterTrigger);
	}
}
