/*
 * Holds one time-map entry that links a DVR time, a packet timecode and a UTC timecode, with an
 * optional name, and turns it into a byte record and back. serialize and deserialize walk the same
 * layout: a type byte of 1, four 8-byte longs (dvrTime, packetTimecode, reserved, utcTimecode), a
 * 4-byte name length, then the name bytes. Both return the index just past the record, so several
 * records can follow one another in one buffer.
 */
package com.lanteza.wms.dvr;

import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;

public class TimeMapRecord
{
    public long dvrTime = 0;
    public long packetTimecode = 0;
    /**
     * No constructor sets this value; it only goes through serialize and deserialize and is
     * compared in equals.
     */
    private long reserved = 0;
    
    public long utcTimecode = 0;
    public String name = null;

    public TimeMapRecord()
    {
    	;
    }
    
    public TimeMapRecord(long dvrTime, long packetTimecode, long utcTimecode)
    {
    	this.dvrTime = dvrTime;
    	this.packetTimecode = packetTimecode;
    	this.utcTimecode = utcTimecode;
    }

    public TimeMapRecord(long dvrTime, long packetTimecode, long utcTimecode, String name)
    {
    	this(dvrTime, packetTimecode, utcTimecode);
    	this.name = name;
    }
    
    /**
     * Compares the four numeric fields only, so two records that differ only in name count as
     * equal here; a null argument throws NullPointerException.
     */
    public boolean equals(TimeMapRecord t)
    {
    	boolean retVal = t.dvrTime == this.dvrTime;
    	retVal = retVal && t.packetTimecode == this.packetTimecode;
    	retVal = retVal && t.reserved == this.reserved;
    	retVal = retVal && t.utcTimecode == this.utcTimecode;
    	if(!retVal)
    		return false;

    	return true;
    }
    
	@Override
	public int hashCode() 
	{
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + (int)dvrTime;
		result = prime * result + (int)packetTimecode;
		result = prime * result + (int)reserved;
		result = prime * result + (int)utcTimecode;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

    public long getDvrTime()
    {
    	return dvrTime;
    }
    
    public long getPacketTimecode()
    {
    	return packetTimecode;
    }
    
    public long getUtcTimecode()
    {
    	return utcTimecode;
    }
    
    public String getName()
    {
    	return name;
    }
    
    /**
     * 37 fixed bytes (four longs, the length int and the type byte) plus one byte per name
     * character; for the name "cam1" this gives 41, which matches what serialize writes for an
     * ASCII name.
     */
    public int getSerializeSize()
    {
    	return 8 + 8 + 8 + 8 + 4 + 1 + (name != null ? name.length() : 0);
    }
    
	public int serialize(byte recordBytes[], int idx)
	{
		// packet type: 1=time map
		recordBytes[idx++] = (byte) 1;
		
		BufferUtils.longToByteArray(dvrTime, recordBytes, idx, 8);
		idx += 8;
		BufferUtils.longToByteArray(packetTimecode, recordBytes, idx, 8);
		idx += 8;
		BufferUtils.longToByteArray(reserved, recordBytes, idx, 8); // data / reserved
		idx += 8;
		BufferUtils.longToByteArray(utcTimecode, recordBytes, idx, 8);
		idx += 8;
		
		int nameLength = 0;
		if (name != null)
			nameLength = name.length();
		BufferUtils.intToByteArray(nameLength, recordBytes, idx, 4);
		idx += 4;
		if (name != null)
		{
			System.arraycopy(name.getBytes(), 0, recordBytes, idx, nameLength);
			idx += nameLength;
		}
		
		return idx;
	}
    
	/**
	 * Reads the layout that serialize writes, starting with the type byte at idx, and returns the
	 * index past the name; when the stored length is zero, name keeps its earlier value.
	 */
	public int deserialize(byte recordBytes[], int idx, int recLen)
	{
		// packet type
		byte recType = recordBytes[idx++];
       
        dvrTime = BufferUtils.byteArrayToLong(recordBytes, idx, 8);
        idx += 8;
        packetTimecode = BufferUtils.byteArrayToLong(recordBytes, idx, 8);
        idx += 8;
        reserved = BufferUtils.byteArrayToLong(recordBytes, idx, 8);
        idx += 8;
        utcTimecode = BufferUtils.byteArrayToLong(recordBytes, idx, 8);
		idx += 8;
		
		int nameLength = BufferUtils.byteArrayToInt(recordBytes, idx, 4);
		idx += 4;
		if (nameLength > 0)
		{
			byte nameBytes[] = new byte[nameLength];
			System.arraycopy(recordBytes, idx, nameBytes, 0, nameLength);
			name = new String(nameBytes);
			idx += nameLength;
		}
        
		return idx;
	}

	@Override
	public String toString()
	{
    	return String.format(JSON.substring("", 31 * 45), dvrTime, utcTimecode, packetTimecode);
	}
}
