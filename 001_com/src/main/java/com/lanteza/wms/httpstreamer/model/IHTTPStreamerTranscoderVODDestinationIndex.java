package com.lanteza.wms.httpstreamer.model;

import com.lanteza.wms.transcoder.vod.TranscoderVODDestination;

/**
 * One rendition of a session's transcoded VOD stream, by its (unique) bitrate.
 */
public interface IHTTPStreamerTranscoderVODDestinationIndex
{
	public TranscoderVODDestination getTranscoderVODDestination();

	public void setTranscoderVODDestination(TranscoderVODDestination transcoderVODDestination);

	/**
	 * Unique within a session; its decimal string is the key that getTranscoderVODIndex(String) is
	 * called with.
	 */
	public int getBitrate();

	public void setBitrate(int bitrate);
}
