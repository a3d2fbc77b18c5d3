/*
 * Describes one rendition of a transcoded VOD stream for a multi-bitrate playlist. The public
 * flags and strings are read and written directly, while the transcoder destination and bitrate go
 * through the interface's accessors.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.file;

import com.lanteza.wms.httpstreamer.model.IHTTPStreamerTranscoderVODDestinationIndex;
import com.lanteza.wms.transcoder.vod.TranscoderVODDestination;

/**
 * One rendition of a transcoded VOD stream in the multi-bitrate playlist.
 */
public class HTTPStreamerCupertinoTranscoderVODDestinationIndex implements IHTTPStreamerTranscoderVODDestinationIndex
{
	/**
	 * Media kind flags; codecStr starts empty and resolutionStr starts null, so readers must
	 * handle a missing resolution.
	 */
	public boolean isAudio = false;
	public boolean isVideo = false;
	public String codecStr = "";
	public String resolutionStr = null;
	/**
	 * Flags that ask for audio-only, video-only or key-frame-only parameters on this rendition.
	 */
	public boolean addAudioOnlyParam = false;
	public boolean addVideoOnlyParam = false;
	public boolean addKeyFrameOnlyParam = false;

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
