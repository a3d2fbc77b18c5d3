/*
 * Codec data holder filled by setters with codec-specific bytes, a profile, a profile
 * compatibility value and a level. IQTCodecData exposes the bytes, profile and level. The numbers
 * start at 0 and the bytes at null.
 */
package com.lanteza.wms.mediareader.h264.atom;

public class AVCCData implements IQTCodecData
{
	private byte[] codecSpecificBytes = null;
	private int profile = 0;
	private int avcProfileCompat = 0;
	private int level = 0;

	@Override
	public byte[] getCodecSpecificBytes()
	{
		return codecSpecificBytes;
	}

	public void setCodecSpecificBytes(byte[] codecSpecificBytes)
	{
		this.codecSpecificBytes = codecSpecificBytes;
	}

	@Override
	public int getProfile()
	{
		return profile;
	}

	public void setProfile(int profile)
	{
		this.profile = profile;
	}

	public void setAvcProfileCompat(int avcProfileCompat)
	{
		this.avcProfileCompat = avcProfileCompat;
	}

	@Override
	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}
}
