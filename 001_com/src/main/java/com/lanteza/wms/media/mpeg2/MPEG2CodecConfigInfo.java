/*
 * Holds the values that MPEG2Utils.decodeConfigBytes reads from a sequence header and its
 * extensions, exposed through ICodecConfigInfoVideo. getNALUnitLen stays at the inherited 0.
 */
package com.lanteza.wms.media.mpeg2;

import com.lanteza.wms.media.model.CodecConfigInfoVideoBase;

public class MPEG2CodecConfigInfo extends CodecConfigInfoVideoBase
{
	public int frameWidth = 0;
	public int frameHeight = 0;
	public int displayWidth = 0;
	public int displayHeight = 0;
	public int aspectRatioInformation = 0;
	public int frameRateCode = 0;
	public int bitRate = 0;
	public int profileAndLevelIndication = 0;
	public int profile = 0;
	public int level = 0;
	/**
	 * The default of 1 holds when no sequence extension is read; toString shows progressive as
	 * true only for 1.
	 */
	public int progressiveSequence = 1;
	public int chromaFormat = 1;
	public double frameRate = 0;

	@Override
	public int getCodec()
	{
		// This is the same id that CodecConfigInfoUtils routes to MPEG2Utils.decodeConfigBytes.
		return 11;
	}

	@Override
	public int getFrameWidth()
	{
		return frameWidth;
	}

	@Override
	public int getFrameHeight()
	{
		return frameHeight;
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
		return profile;
	}

	@Override
	public int getLevel()
	{
		return level;
	}

	@Override
	public double getFrameRate()
	{
		return frameRate;
	}

	@Override
	public String toString()
	{
		return "{MPEG2CodecConfigInfo: profile:" + profile + ", level:" + level + ", frameSize:" + frameWidth + "x" + frameHeight
				+ ", displaySize:" + displayWidth + "x" + displayHeight + ", frameRate:" + frameRate + ", progressive:" + (progressiveSequence == 1) + "}";
	}
}
