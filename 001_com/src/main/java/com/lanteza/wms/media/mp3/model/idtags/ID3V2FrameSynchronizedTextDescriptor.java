package com.lanteza.wms.media.mp3.model.idtags;

// one text of a synchronized text frame and the time it starts at
public class ID3V2FrameSynchronizedTextDescriptor
{
	private long timecode = 0;
	private String value = null;

	/**
	 * Stores both values as given; value may be null.
	 */
	public ID3V2FrameSynchronizedTextDescriptor(long timecode, String value)
	{
		this.timecode = timecode;
		this.value = value;
	}

	public long getTimecode()
	{
		return timecode;
	}

	public String getValue()
	{
		return value;
	}
}
