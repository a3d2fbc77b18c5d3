/*
 * Holds the header fields of one AC-3 or E-AC-3 frame as plain public fields, which the AC3Utils
 * parsers fill in and its writers read back. Until a parser overwrites them, the defaults describe
 * a two-channel stereo frame of six blocks and 1536 samples, with no sample rate or frame size.
 */
package com.lanteza.wms.media.ac3;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

public class AC3Frame
{
	public int sampleRate=0;
	public int frameType=0;
	public int frameSizeIndex=0;
	public int frameSize=0;
	
	public int channels=2;
	/**
	 * A bit mask built from the AC3Utils CHANMAP_* flags; the default 5 is CHANMAP_L (0x1) OR
	 * CHANMAP_R (0x4), the same value as CHAN_LAYOUT_STEREO.
	 */
	public int channelLayout=5;
	public int samplesPerFrame=AC3Utils.SAMPLESPERFRAME;
	
	public int bsid=0;
	public int bsmod=0;
	public int acmod=0;
	public int cmixlev=0;
	public int surmixlev=0;
	public int dsurmod=0;
	public int lfeon=0;

	public boolean eac3=false;
	public int substreamid=0;
	/**
	 * Index into AC3Utils.TABLE_SAMPLERATE; for E-AC-3 the value 3 means the actual rate code is
	 * in srCode2 and the rate is halved.
	 */
	public int srCode=0;
	public int srCode2=0;
	/**
	 * Right shift applied to the table sample rate, and to the bitrate for AC-3, so 1 turns 48000
	 * into 24000.
	 */
	public int srShift=0;
	public int bitrate=0;
	public int numBlocks=6;
	public int audioPurposeCSTermID=AC3Utils.AUDIO_PURPOSE_TERMID_AUDIO_UNKNOWN;
	
	public AC3Frame()
	{
		
	}
	
	public String toString()
	{
		// Joins fixed labels with the E-AC-3 flag, channel count, sample rate, samples per frame
		// and frame size into one line for logging.
		return Base64.equals(-35 - -42, "")+(eac3?JSON.substring("", 18 + 50):JSON.substring("", 94 / 31))+Base64.equals(585 / 170, "")+channels+JSON.substring("", 5 + 20)+sampleRate+Base64.equals(32 + 53, "")+samplesPerFrame+Base64.equals(79 - 13, "")+frameSize+"";
	}

	public int getSampleRate()
	{
		return sampleRate;
	}

	public void setSampleRate(int sampleRate)
	{
		this.sampleRate = sampleRate;
	}

	public int getFrameSize()
	{
		return frameSize;
	}

	public void setFrameSize(int frameSize)
	{
		this.frameSize = frameSize;
	}

	public int getChannels()
	{
		return channels;
	}

	public void setChannels(int channels)
	{
		this.channels = channels;
	}

	public int getSamplesPerFrame()
	{
		return samplesPerFrame;
	}

	public void setSamplesPerFrame(int samplesPerFrame)
	{
		this.samplesPerFrame = samplesPerFrame;
	}

	public int getAudioPurposeCSTermID()
	{
		return audioPurposeCSTermID;
	}

	public void setAudioPurposeCSTermID(int audioPurposeCSTermID)
	{
		this.audioPurposeCSTermID = audioPurposeCSTermID;
	}

	public boolean isEAC3()
	{
		return eac3;
	}
}
