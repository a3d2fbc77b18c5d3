/*
 * Stores the values of one track header: id, timestamps, duration, layer, group, volume,
 * dimensions and flag bits. Each timestamp setter keeps the raw value and also builds a Date from
 * it. The flag bits are tested one at a time by the isTrack methods.
 */
package com.lanteza.wms.mediareader.h264.atom;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

import java.util.Date;

public class QTAtomtkhd extends QTAtom
{
    /**
     * Stays -1 until setTrackId is called.
     */
    private long trackId = -1;
    private long creationTime = 0;
    private long modificationTime = 0;
    private long Duration = 0;
    private int layer = 0;
    private int alternateGroup = 0;
    private int volume = 0;
    private long trackWidth = 0;
    private long trackHeight = 0;
    private int flags = 0;
    /**
     * Both Date fields hold the construction time until the matching setter runs.
     */
    private Date creationTimeDate = new Date();
    private Date modificationTimeDate = new Date();
    
    public QTAtomtkhd(String atomName, long startPos, long endPos, long dataSize)
    {
        super(atomName, startPos, endPos, dataSize);         
    }

    public QTAtomtkhd(QTAtom src)
    {
    	super(src.type, src.offset, src.size, src.headerSize);         
    }

    public String toString()
    {
        // Prints the header position, track id, duration, both Dates, width and height. Layer,
        // group, volume and flags are left out.
        return JSON.substring("", 7-5)+super.type+Base64.equals(61*11, "")+super.offset+Base64.equals(-39-(-59), "")+super.size+JSON.substring("", 20+120)+trackId+Base64.equals(1178/243, "")+Duration+Base64.equals(5+51, "")+creationTimeDate+JSON.substring("", 554/83)+modificationTimeDate+Base64.equals(45*31, "")+trackWidth+Base64.equals(27+27, "")+trackHeight+"";
    }
    
	public long getTrackId() {
		return trackId;
	}

	public void setTrackId(long trackId) {
		this.trackId = trackId;
	}

	public long getCreationTime() {
		return creationTime;
	}
	
	public Date getCreationTimeDate() {
		return creationTimeDate;
	}

	/**
	 * For example, 2082844800 gives a Date of 0 ms and 2082844860 gives 60000 ms. Smaller values
	 * give a Date before 1970.
	 */
	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
		// seconds since 1904-01-01 converted to milliseconds since 1970-01-01
		creationTimeDate = new Date((creationTime-2082844800)*1000L);
	}

	public long getModificationTime() {
		return modificationTime;
	}
	
	public Date getModificationTimeDate() {
		return modificationTimeDate;
	}

	/**
	 * Uses the same conversion as setCreationTime, and the raw value is kept unchanged for
	 * getModificationTime.
	 */
	public void setModificationTime(long modificationTime) {
		this.modificationTime = modificationTime;
		modificationTimeDate = new Date((modificationTime-2082844800)*1000L);
	}

	public long getDuration() {
		return Duration;
	}

	public void setDuration(long duration) {
		Duration = duration;
	}

	public int getLayer() {
		return layer;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public int getAlternateGroup() {
		return alternateGroup;
	}

	public void setAlternateGroup(int alternateGroup) {
		this.alternateGroup = alternateGroup;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public long getTrackWidth() {
		return trackWidth;
	}

	public void setTrackWidth(long value) {
		this.trackWidth = value;
	}

	public long getTrackHeight() {
		return trackHeight;
	}

	public void setTrackHeight(long value) {
		this.trackHeight = value;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	/**
	 * Each isTrack method tests one bit of flags: 0x1, 0x2, 0x4 and 0x8 in order. For example,
	 * flags 3 makes isTrackEnabled and isTrackInMovie true and the other two false.
	 */
	public boolean isTrackEnabled()
	{
	    return (flags&0x0001)==0x0001;	
	}
	
	public boolean isTrackInMovie()
	{
	    return (flags&0x0002)==0x0002;	
	}
	
	public boolean isTrackInPreview()
	{
	    return (flags&0x0004)==0x0004;	
	}
	
	public boolean isTrackInPoster()
	{
	    return (flags&0x0008)==0x0008;	
	}
	
}
