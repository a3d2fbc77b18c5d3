/*
 * Holds fixed audio, video and data sample numbers, with -1 for a track that has no position. The
 * values are set only through the constructor, whose argument order is audio, video, data.
 */
package com.lanteza.wms.mediareader.h264;

import com.lanteza.wms.stream.IMediaReaderStreamPosition;

public class H264StreamPosition implements IMediaReaderStreamPosition
{
	private long audioSample = -1;
	private long videoSample = -1;
	private long dataSample = -1;

	public H264StreamPosition()
	{
	}

	public H264StreamPosition(long audioSample, long videoSample, long dataSample)
	{
		this.audioSample = audioSample;
		this.videoSample = videoSample;
		this.dataSample = dataSample;
	}

	public long getAudioSample()
	{
		return audioSample;
	}

	public long getVideoSample()
	{
		return videoSample;
	}

	public long getDataSample()
	{
		return dataSample;
	}

	@Override
	public boolean isValid()
	{
		// One nonnegative sample is enough: (-1, 120, -1) is valid, while the no-argument form is
		// not.
		return audioSample >= 0 || videoSample >= 0 || dataSample >= 0;
	}

	@Override
	public String toString()
	{
		return "{audioSample:" + audioSample + ", videoSample:" + videoSample + ", dataSample:" + dataSample + "}";
	}
}
