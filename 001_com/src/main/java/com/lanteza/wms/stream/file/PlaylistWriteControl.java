/*
 * Settings for one write pass of a playlist reader: a chunk size, a maximum timecode, a video
 * frame filter and audio switches. reset restores everything except chunkSize, which keeps its
 * last set value.
 */
package com.lanteza.wms.stream.file;

public class PlaylistWriteControl
{
	/**
	 * All three filter bits are set, so testVideoFrame passes every frame class.
	 */
	public static final int VIDEOFILTER_ALL = 7;

	private int chunkSize = 128;
	private long maxTC = 0;
	private int videoFilter = VIDEOFILTER_ALL;
	private boolean audioFilter = false;
	private boolean skipAudio = false;
	private boolean writeGeneratedKeyFrameSendSeekFrame = false;

	public void reset()
	{
		maxTC = 0;
		videoFilter = VIDEOFILTER_ALL;
		audioFilter = false;
		skipAudio = false;
		writeGeneratedKeyFrameSendSeekFrame = false;
	}

	// the filter holds one bit per frame class: 1 key frames, 2 inter frames, 4 disposable frames
	public boolean testVideoFrame(int frameFirstByte)
	{
		// Only bits 4 and 5 of the first byte count: 0x27 gives class 2, whose filter bit 2 passes
		// under VIDEOFILTER_ALL but not under a filter of 1.
		int frameClass = (frameFirstByte & 0x30) >> 4;
		if (frameClass <= 0)
			return true;
		int frameVal = (1 << (frameClass - 1));
		return ((videoFilter & frameVal) != 0);
	}

	public int getChunkSize()
	{
		return chunkSize;
	}

	public void setChunkSize(int chunkSize)
	{
		this.chunkSize = chunkSize;
	}

	public long getMaxTC()
	{
		return maxTC;
	}

	public void setMaxTC(long maxTC)
	{
		this.maxTC = maxTC;
	}

	public int getVideoFilter()
	{
		return videoFilter;
	}

	public void setVideoFilter(int videoFilter)
	{
		this.videoFilter = videoFilter;
	}

	public boolean isAudioFilter()
	{
		return audioFilter;
	}

	public void setAudioFilter(boolean audioFilter)
	{
		this.audioFilter = audioFilter;
	}

	public boolean isSkipAudio()
	{
		return skipAudio;
	}

	public void setSkipAudio(boolean skipAudio)
	{
		this.skipAudio = skipAudio;
	}

	public boolean isWriteGeneratedKeyFrameSendSeekFrame()
	{
		return writeGeneratedKeyFrameSendSeekFrame;
	}

	public void setWriteGeneratedKeyFrameSendSeekFrame(boolean writeGeneratedKeyFrameSendSeekFrame)
	{
		this.writeGeneratedKeyFrameSendSeekFrame = writeGeneratedKeyFrameSendSeekFrame;
	}
}
