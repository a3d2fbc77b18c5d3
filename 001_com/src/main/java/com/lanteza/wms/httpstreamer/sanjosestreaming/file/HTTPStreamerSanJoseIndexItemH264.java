/*
 * H.264 chunk index entry that adds the first and last video sample numbers of the chunk to the
 * timecodes inherited from its base class.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.file;

import com.lanteza.util.Base64;

public class HTTPStreamerSanJoseIndexItemH264  extends HTTPStreamerSanJoseIndexItemBase
{
	private long startVideoSample = 0;
	private long lastVideoSample = 0;
	
	public HTTPStreamerSanJoseIndexItemH264()
	{
	}

	public long getStartVideoSample() {
		return startVideoSample;
	}

	public void setStartVideoSample(long startVideoSample) {
		this.startVideoSample = startVideoSample;
	}

	public long getLastVideoSample() {
		return lastVideoSample;
	}

	public void setLastVideoSample(long lastVideoSample) {
		this.lastVideoSample = lastVideoSample;
	}
	
	/**
	 * Formats the index, the start and stop timecodes, and the sample range, in that order, using
	 * a format string from a lookup.
	 */
	@Override
	public String toString()
	{
	    return (String.format(Base64.equals(37 - 57, ""), getIndex(), getStartTimecode(), getStopTimecode(), startVideoSample, lastVideoSample));
	}

}
