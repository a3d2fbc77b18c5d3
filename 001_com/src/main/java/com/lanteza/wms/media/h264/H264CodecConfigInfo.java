/*
 * Carries the H.264 parameters read from a decoder configuration record and its first SPS, and
 * reports them through the video base-class getters. H264Utils.decodeAVCC builds one, and
 * decodeSPS fills the size, aspect and timing fields. The defaults below remain wherever those
 * steps stop early.
 */
package com.lanteza.wms.media.h264;

import com.lanteza.wms.media.model.CodecConfigInfoVideoBase;

public class H264CodecConfigInfo extends CodecConfigInfoVideoBase
{
	public int profileIDC = 0;
	public int constraintFlags = 0;
	public int levelIDC = 0;
	/**
	 * Size in bytes of each NAL unit length prefix; decodeAVCC takes it from the record, otherwise
	 * it stays 4.
	 */
	public int nalUnitLen = 4;
	public int chromaFormatIDC = 1;
	public int frameMbsOnly = 1;
	public int width = 0;
	public int height = 0;
	public int displayWidth = 0;
	public int displayHeight = 0;
	public int sarWidth = 1;
	public int sarHeight = 1;
	public int numUnitsInTick = 0;
	public int timeScale = 0;
	public double frameRate = 0;

	@Override
	public int getCodec()
	{
		return 7;
	}

	@Override
	public int getFrameWidth()
	{
		return width;
	}

	@Override
	public int getFrameHeight()
	{
		return height;
	}

	@Override
	public int getDisplayWidth()
	{
		return displayWidth;
	}

	@Override
	public int getDisplayHeight()
	{
		return displayHeight;
	}

	@Override
	public int getProfile()
	{
		return profileIDC;
	}

	@Override
	public int getLevel()
	{
		return levelIDC;
	}

	@Override
	public double getFrameRate()
	{
		return frameRate;
	}

	@Override
	public int getNALUnitLen()
	{
		return nalUnitLen;
	}

	@Override
	public String toString()
	{
		// The PAR part is printed only for non-square samples, so 1:1 streams omit it.
		return "{H264CodecConfigInfo: profile:" + H264Utils.profileIDCToString(profileIDC) + ", level:" + H264Utils.levelIDCToString(levelIDC)
				+ ", frameSize:" + width + "x" + height + ", displaySize:" + displayWidth + "x" + displayHeight
				+ (sarWidth != sarHeight ? ", PAR:" + sarWidth + ":" + sarHeight : "")
				+ ", frameRate:" + frameRate + "}";
	}
}
