/*
 * Plain holder for one DASH chunk: its packet fragments, sequence index, start timecode, duration,
 * type and timescale, plus a creation time and a fill-success flag. The defaults are index -1,
 * timecode 0, duration 0, timescale 1000 and fill success true.
 */
package com.lanteza.wms.httpstreamer.mpegdashstreaming.livestreampacketizer;

import com.lanteza.util.PacketFragmentList;

import java.util.Date;

public class MPEGDashDashChunk {

	/**
	 * Created with the object and returned by reference, so callers add fragments to this list
	 * directly; no setter replaces it.
	 */
	private PacketFragmentList fragments = new PacketFragmentList();
	private long chunkIndex = -1;
	private long timecode = 0;
	private long duration = 0;
	private int chunkType = 0;
	private	long timescale = 1000;
	/**
	 * Fixed at construction; no setter changes it.
	 */
	private Date creationDate = new Date();
	private boolean fillSuccessful = true;

	public MPEGDashDashChunk(int chunkType,long chunkIndex) 
	{
		this.chunkType = chunkType;
		this.chunkIndex = chunkIndex;
	}
	/**
	 * Leaves chunk type 0 and index -1 until the setters are called.
	 */
	public MPEGDashDashChunk() 
	{};
	
	public PacketFragmentList getFragments() {
		return fragments;
	}

	public long getTimecode() {
		return timecode;
	}

	public void setTimecode(long timecode) {
		this.timecode = timecode;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getChunkType() {
		return chunkType;
	}

	public void setChunkType(int chunkType) {
		this.chunkType = chunkType;
	}

	public long getTimescale() {
		return timescale;
	}

	public void setTimescale(long timescale) {
		this.timescale = timescale;
	}

	public long getChunkIndex() {
		return chunkIndex;
	}

	public void setChunkIndex(long chunkIndex) {
		this.chunkIndex = chunkIndex;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public boolean isFillSuccessful() {
		return fillSuccessful;
	}

	public void setFillSuccessful(boolean fillSuccessful) {
		this.fillSuccessful = fillSuccessful;
	}

}
