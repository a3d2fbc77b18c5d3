/*
 * Holds the encode settings shared by audio and video destinations: codec, implementation, bitrate
 * as a number or as text, sample rate, GPU id, and a flag showing the stop was logged. init ties
 * the settings to their destination. The codec value alone decides isPassThrough and isDisable.
 */
package com.lanteza.wms.transcoder.model;

public abstract class TranscoderStreamDestinationBase
{
	protected TranscoderStreamDestination destination = null;
	/**
	 * Starts as passthrough, so a destination whose codec is never set is reported as passthrough.
	 */
	protected int codec = TranscoderStream.TRANSCODING_PASSTHROUGH;
	protected int implementation = TranscoderStream.ENCODING_IMPLEMENTATION_DEFAULT;
	protected int bitrate = 0;
	// a bitrate given as an expression (of the source bitrate) rather than a number; null when bitrate holds it
	protected String bitrateStr = null;
	protected int sampleRate = 0;
	/**
	 * Stays -1 until setGPUID stores a value.
	 */
	protected int gpuId = -1;
	protected boolean logStop = false;

	public void init(TranscoderStreamDestination destination)
	{
		this.destination = destination;
	}

	public TranscoderStreamDestination getDestination()
	{
		return destination;
	}

	public int getCodec()
	{
		return codec;
	}

	public void setCodec(int codec)
	{
		this.codec = codec;
	}

	public boolean isPassThrough()
	{
		return codec == TranscoderStream.TRANSCODING_PASSTHROUGH;
	}

	public boolean isDisable()
	{
		return codec == TranscoderStream.TRANSCODING_DISABLE;
	}

	public int getImplementation()
	{
		return implementation;
	}

	public void setImplementation(int implementation)
	{
		this.implementation = implementation;
	}

	public int getBitrate()
	{
		return bitrate;
	}

	public void setBitrate(int bitrate)
	{
		this.bitrate = bitrate;
	}

	public String getBitrateStr()
	{
		return bitrateStr;
	}

	public void setBitrateStr(String bitrateStr)
	{
		this.bitrateStr = bitrateStr;
	}

	public int getSampleRate()
	{
		return sampleRate;
	}

	public void setSampleRate(int sampleRate)
	{
		this.sampleRate = sampleRate;
	}

	public int getGPUID()
	{
		return gpuId;
	}

	public void setGPUID(int gpuId)
	{
		this.gpuId = gpuId;
	}

	public boolean isLogStop()
	{
		return logStop;
	}

	// true if the start was already logged; marks it logged
	public synchronized boolean getAndSetLogStop()
	{
		// Reads the old value and sets the flag in one synchronized step, so among threads racing
		// here exactly one gets false. isLogStop reads the flag without the lock.
		boolean ret = logStop;
		logStop = true;
		return ret;
	}
}
