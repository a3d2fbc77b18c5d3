/*
 * Holds a position in an MP3 stream as a file offset paired with a sample count, for use through
 * IMediaReaderStreamPosition. The no-argument constructor leaves the position invalid until a file
 * offset of zero or more is set.
 */
package com.lanteza.wms.mediareader.mp3;

import com.lanteza.wms.stream.IMediaReaderStreamPosition;

public class MP3StreamPosition implements IMediaReaderStreamPosition
{
	/**
	 * -1 marks a position not yet set. isValid checks only this field, so sample may hold any
	 * value.
	 */
	private long filePos = -1;
	private long sample = 0;

	public MP3StreamPosition()
	{
	}

	public MP3StreamPosition(long filePos, long sample)
	{
		this.filePos = filePos;
		this.sample = sample;
	}

	public long getFilePos()
	{
		return filePos;
	}

	public void setFilePos(long filePos)
	{
		this.filePos = filePos;
	}

	public long getSample()
	{
		return sample;
	}

	public void setSample(long sample)
	{
		this.sample = sample;
	}

	@Override
	public boolean isValid()
	{
		return filePos >= 0;
	}

	@Override
	public String toString()
	{
		return "{filePos:" + filePos + ", sample:" + sample + "}";
	}
}
