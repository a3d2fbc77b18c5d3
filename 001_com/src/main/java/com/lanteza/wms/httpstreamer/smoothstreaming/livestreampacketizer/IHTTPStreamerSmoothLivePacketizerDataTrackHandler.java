package com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer;

import com.lanteza.wms.httpstreamer.smoothstreaming.model.SmoothStreamingDataTrack;

/**
 * Set on a live Smooth Streaming packetizer to add a data track: its description and the text of each fragment.
 */
public interface IHTTPStreamerSmoothLivePacketizerDataTrackHandler
{
	/**
	 * The description that is added to the manifest for this data track.
	 */
	public SmoothStreamingDataTrack getTrackInfo();

	/**
	 * Timecode names the fragment asked for; the returned text becomes that fragment's
	 * dataPayload.
	 */
	public String getTrackData(long timecode);
}
