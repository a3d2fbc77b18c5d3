package com.lanteza.wms.httpstreamer.smoothstreaming.model;

/**
 * A quality level of a data track in the Smooth Streaming manifest.
 */
public class SmoothStreamingDataTrackQualityLevel
{
	private String fourCC = null;
	private String bitrate = null;

	/**
	 * Both values are kept as strings, the bitrate included, and cannot change after construction.
	 */
	public SmoothStreamingDataTrackQualityLevel(String fourCC, String bitrate)
	{
		this.fourCC = fourCC;
		this.bitrate = bitrate;
	}

	public String getFourCC()
	{
		return fourCC;
	}

	public String getBitrate()
	{
		return bitrate;
	}
}
