/*
 * Defines the callbacks WebMReaderParser makes for each track entry as empty methods, so a
 * listener overrides only those it needs. For each entry, onTrack comes first, then onTrackVideo
 * and onTrackAudio.
 */
package com.lanteza.wms.mediareader.webm;

// receives what WebMReaderParser finds; a listener overrides the calls it wants
public class WebMReaderParserNotifyBase
{
	/**
	 * trackType arrives as raw bytes; a missing field arrives as 0 or null.
	 */
	public void onTrack(long trackNumber, long trackUid, byte[] trackType, long trackDefaultDuration, String trackCodecId, String trackCodecName, byte[] trackCodecPrivate)
	{
	}

	public void onTrackVideo(long trackNumber, long trackUid, long videoWidth, long videoHeight, long[] videoCrop, double videoFrameRate, boolean hasStereo3D)
	{
	}

	public void onTrackAudio(double audioSampleRate, double audioSampleRateOutput, long audioChannels, long audioBitDepth)
	{
	}
}
