/*
 * Holds the state of one audio encode: codec info, a setup flag, codec private data, and the
 * channel count and sample rate of the encoder. Every getter and setter for this state locks the
 * current lock object. setLock can replace that object with one shared with other objects, so they
 * all exclude each other.
 */
package com.lanteza.wms.transcoder.model;

import com.lanteza.wms.media.model.MediaCodecInfoAudio;

public class TranscoderSessionAudioEncode
{
	private String name = null;
	private Object lock = new Object();
	private MediaCodecInfoAudio codecInfo = null;
	private boolean setup = false;
	private byte[] audioPrivateData = null;
	private int encoderChannels = 0;
	private int encoderSampleRate = 0;

	public TranscoderSessionAudioEncode(String name)
	{
		this.name = name;
	}

	/**
	 * Replace the lock before other threads use this object. A thread still holding the old lock
	 * does not block a thread on the new one.
	 */
	public void setLock(Object lock)
	{
		this.lock = lock;
	}

	public Object getLock()
	{
		return lock;
	}

	public String getName()
	{
		return name;
	}

	public MediaCodecInfoAudio getCodecInfo()
	{
		synchronized(lock)
		{
			return codecInfo;
		}
	}

	public void setCodecInfo(MediaCodecInfoAudio codecInfo)
	{
		synchronized(lock)
		{
			this.codecInfo = codecInfo;
		}
	}

	public boolean isSetup()
	{
		synchronized(lock)
		{
			return setup;
		}
	}

	public void setSetup(boolean setup)
	{
		synchronized(lock)
		{
			this.setup = setup;
		}
	}

	public byte[] getAudioPrivateData()
	{
		synchronized(lock)
		{
			// Returns the stored array itself, not a copy.
			return audioPrivateData;
		}
	}

	public void setAudioPrivateData(byte[] audioPrivateData)
	{
		synchronized(lock)
		{
			this.audioPrivateData = audioPrivateData;
		}
	}

	public int getEncoderChannels()
	{
		synchronized(lock)
		{
			return encoderChannels;
		}
	}

	public int getEncoderSampleRate()
	{
		synchronized(lock)
		{
			return encoderSampleRate;
		}
	}

	/**
	 * Channels and sample rate are written together in one lock hold, so a concurrent getter sees
	 * either the old value or the new one for each field.
	 */
	public void setEncoderAudioInfo(int channels, int sampleRate)
	{
		synchronized(lock)
		{
			this.encoderChannels = channels;
			this.encoderSampleRate = sampleRate;
		}
	}
}
