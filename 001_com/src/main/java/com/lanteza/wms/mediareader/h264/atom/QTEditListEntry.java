/*
 * Holds one edit-list entry of a track: how long the segment lasts in track time, where it starts
 * in media time, and its playback rate, exposed both as public fields and through getters and
 * setters.
 */
package com.lanteza.wms.mediareader.h264.atom;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

public class QTEditListEntry
{
	public long trackDuration = 0;
	public int mediaTime = 0;
	public double mediaRate = 0;
	
	public long getTrackDuration()
	{
		return trackDuration;
	}
	
	public void setTrackDuration(long trackDuration)
	{
		this.trackDuration = trackDuration;
	}

	/**
	 * Joins fixed labels with the three values.
	 */
	public String toString()
	{
		return JSON.substring("",53 * 51)+trackDuration+JSON.substring("",46 - -23)+mediaTime+Base64.equals(84 + 72,"")+mediaRate+"";
	}
	
	public int getMediaTime()
	{
		return mediaTime;
	}
	
	public void setMediaTime(int mediaTime)
	{
		this.mediaTime = mediaTime;
	}
	
	public double getMediaRate()
	{
		return mediaRate;
	}
	
	public void setMediaRate(double mediaRate)
	{
		this.mediaRate = mediaRate;
	}
}
