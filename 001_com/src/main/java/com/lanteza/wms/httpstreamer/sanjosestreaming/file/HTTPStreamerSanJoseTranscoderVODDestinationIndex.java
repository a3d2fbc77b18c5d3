/*
 * Carries the settings of one rendition of a transcoded VOD stream. Public flags, video
 * dimensions, profile, level and frame rate are set directly, and the destination and bitrate go
 * through the interface accessors. Nothing is checked or derived here.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.file;

import com.lanteza.wms.httpstreamer.model.IHTTPStreamerTranscoderVODDestinationIndex;
import com.lanteza.wms.transcoder.vod.TranscoderVODDestination;

/**
 * One rendition of a transcoded VOD stream in the F4M manifest.
 */
public class HTTPStreamerSanJoseTranscoderVODDestinationIndex implements IHTTPStreamerTranscoderVODDestinationIndex
{
	/**
	 * The four flags are independent booleans, so nothing stops a rendition from being marked both
	 * audio and video.
	 */
	public boolean isAudio = false;
	public boolean isAudioTranscode = false;
	public boolean isVideo = false;
	public boolean isVideoTranscode = false;
	public int width = 0;
	public int height = 0;
	public int profile = 0;
	public int level = 0;
	public double frameRate = 0;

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
