/*
 * Carries the settings of one audio or video quality level of a transcoded VOD stream. Public
 * flags, dimensions and codec private data are set directly, and the destination and bitrate go
 * through the interface accessors. Nothing is checked or derived here.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.file;

import com.lanteza.wms.httpstreamer.model.IHTTPStreamerTranscoderVODDestinationIndex;
import com.lanteza.wms.transcoder.vod.TranscoderVODDestination;

/**
 * One audio or video quality level of a transcoded VOD stream in the Smooth Streaming manifest.
 */
public class HTTPStreamerSmoothStreamerTranscoderVODDestinationIndex implements IHTTPStreamerTranscoderVODDestinationIndex
{
	public boolean isAudio = false;
	public boolean isVideo = false;
	public boolean isVideoTranscode = false;
	public int width = 0;
	public int height = 0;
	/**
	 * Starts as null and is stored as given, with no check of its format.
	 */
	public String codecPrivateData = null;

	private TranscoderVODDestination transcoderVODDestination = null;
	private int bitrate = 0;

	@Override
	public TranscoderVODDestination getTranscoderVODDestination()
	{
		return transcoderVODDestination;
	}

	@Override
	public void setTranscoderVODDestination(TranscoderVODDestination transcoderVODDestination)
	{
		this.transcoderVODDestination = transcoderVODDestination;
	}

	@Override
	public int getBitrate()
	{
		return bitrate;
	}

	@Override
	public void setBitrate(int bitrate)
	{
		this.bitrate = bitrate;
	}
}
