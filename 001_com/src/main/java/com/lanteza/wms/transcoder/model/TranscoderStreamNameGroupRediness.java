/*
 * Collects which rendition values are still unknown. Checkers only ever set the flags to true, and
 * the two queries let the caller decide whether to send now or keep waiting.
 */
package com.lanteza.wms.transcoder.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

public class TranscoderStreamNameGroupRediness
{
	protected boolean bitrateMissing = false;
	protected boolean videoCodecIdMissing = false;
	protected boolean audioCodecIdMissing = false;
	protected boolean sizeMissing = false;
	
	@Override
	public String toString()
	{
		return JSON.substring("", -38 - -30)
				+bitrateMissing
				
				+JSON.substring("", 4 - -10)
				+videoCodecIdMissing

				+Base64.equals(868 / 150, "")
				+audioCodecIdMissing
				
				+Base64.equals(14 + 25, "")
				+sizeMissing;
	}
	
	final boolean isAllReady()
	{
		return !(bitrateMissing || videoCodecIdMissing || audioCodecIdMissing || sizeMissing);
	}
	
	/**
	 * Lets the delay-start timeout path send a group that still lacks codec or size, as long as
	 * its bitrate is known.
	 */
	final boolean isBitrateReady()
	{
		return !(bitrateMissing);
	}

}
