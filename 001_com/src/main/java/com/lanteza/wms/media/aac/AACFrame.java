/*
 * Holds the parameters of one AAC frame or codec config as AACUtils decodes them: profile object
 * type, sample-rate and channel indices with their resolved values, samples per frame and byte
 * size. The defaults describe object type 2 with 1024 samples and unknown rate and channels.
 */
package com.lanteza.wms.media.aac;

public class AACFrame
{
	private int profileObjectType = 2;
	private int rateIndex = 0;
	private int sampleRate = 0;
	private int channelIndex = 0;
	private int channels = 0;
	/**
	 * Samples per frame: AACUtils sets 1024, 960, 2048 or 1920 from a codec config, or 1024 times
	 * the block count from an ADTS header.
	 */
	private int sampleCount = 1024;
	/**
	 * ADTS frame length including the 7-byte header; it stays 0 for frames decoded from a codec
	 * config.
	 */
	private int size = 0;
	/**
	 * From the ADTS protection-absent bit; true means no CRC follows the header.
	 */
	private boolean errorBitsAbsent = true;

	public int getProfileObjectType()
	{
		return profileObjectType;
	}

	public void setProfileObjectType(int profileObjectType)
	{
		this.profileObjectType = profileObjectType;
	}

	public int getRateIndex()
	{
		return rateIndex;
	}

	public void setRateIndex(int rateIndex)
	{
		this.rateIndex = rateIndex;
	}

	public int getSampleRate()
	{
		return sampleRate;
	}

	public void setSampleRate(int sampleRate)
	{
		this.sampleRate = sampleRate;
	}

	public int getChannelIndex()
	{
		return channelIndex;
	}

	public void setChannelIndex(int channelIndex)
	{
		this.channelIndex = channelIndex;
	}

	public int getChannels()
	{
		return channels;
	}

	public void setChannels(int channels)
	{
		this.channels = channels;
	}

	public int getSampleCount()
	{
		return sampleCount;
	}

	public void setSampleCount(int sampleCount)
	{
		this.sampleCount = sampleCount;
	}

	public int getSize()
	{
		return size;
	}

	public void setSize(int size)
	{
		this.size = size;
	}

	public boolean isErrorBitsAbsent()
	{
		return errorBitsAbsent;
	}

	public void setErrorBitsAbsent(boolean errorBitsAbsent)
	{
		this.errorBitsAbsent = errorBitsAbsent;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Size and errorBitsAbsent are left out, so frames with the same format but different
		// lengths compare equal.
		if (!(obj instanceof AACFrame))
			return false;
		AACFrame other = (AACFrame)obj;
		return profileObjectType == other.profileObjectType && rateIndex == other.rateIndex && sampleRate == other.sampleRate
				&& channelIndex == other.channelIndex && channels == other.channels && sampleCount == other.sampleCount;
	}

	@Override
	public int hashCode()
	{
		// Uses a subset of the fields that equals compares, so equal frames always get equal
		// hashes.
		return ((profileObjectType * 31 + sampleRate) * 31 + channelIndex) * 31 + sampleCount;
	}

	@Override
	public String toString()
	{
		return "{AACFrame: profile:" + AACUtils.profileObjectTypeToString(profileObjectType) + ", sampleRate:" + sampleRate + ", channels:" + channels + ", sampleCount:" + sampleCount + ", size:" + size + "}";
	}
}
