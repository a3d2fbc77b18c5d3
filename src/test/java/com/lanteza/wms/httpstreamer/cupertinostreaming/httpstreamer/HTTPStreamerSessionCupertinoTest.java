/*
 * Checks the variants that indexTranscoderVOD builds when a VOD transcodes its audio and passes
 * its video through. The destination sets the audio codec and a 64000 bitrate and adds video
 * without a bitrate. The session returns that one destination, and the source audio and video are
 * given 128000 and 1000000. Indexing with multibitrate playlist creation turned on must list a
 * combined variant and an audio-only variant.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.httpstreamer.cupertinostreaming.file.HTTPStreamerCupertinoTranscoderVODDestinationIndex;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.transcoder.model.TranscoderStreamDestination;
import com.lanteza.wms.transcoder.vod.TranscoderVODDestination;
import com.lanteza.wms.transcoder.vod.TranscoderVODSession;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

// the variants that the Apple HLS session lists for a transcoded VOD, keyed by their bitrate
public class HTTPStreamerSessionCupertinoTest
{
	@Test
	public void theAudioOnlyVariantOfATranscodedAudioTrackTakesTheTranscodedBitrate()
	{
		TranscoderStreamDestination streamDest = new TranscoderStreamDestination();
		streamDest.addAudio().setCodec(10);
		streamDest.getAudio().setBitrate(64000);
		streamDest.addVideo();
		final TranscoderVODDestination vodDest = new TranscoderVODDestination();
		vodDest.setStreamDestination(streamDest);

		// The override makes the session's only destination the one built above.
		TranscoderVODSession vodSession = new TranscoderVODSession()
		{
			public List<TranscoderVODDestination> getVODDestinations()
			{
				return Arrays.asList(vodDest);
			}
		};
		vodSession.setSourceAudioInfo(new MediaCodecInfoAudio(), 128000);
		vodSession.setSourceVideoInfo(new MediaCodecInfoVideo(), 1000000);

		HTTPStreamerSessionCupertino session = new HTTPStreamerSessionCupertino();
		session.setTranscoderVODSession(vodSession);
		HTTPStreamerApplicationContextCupertinoStreamer appContext = new HTTPStreamerApplicationContextCupertinoStreamer();
		appContext.setAutoCreateMultibitratePlaylist(true);
		session.indexTranscoderVOD(appContext, null);

		// the transcoded audio with the passed-through video, then the same audio alone
		assertEquals(Arrays.asList("1064000", "64000"), session.getTranscoderVODIndexDestinationsOrder());
		// The first key, 1064000, is the source video's 1000000 plus the transcoded audio's 64000;
		// the audio-only variant takes 64000, not the source audio's 128000.
		Map<String, HTTPStreamerCupertinoTranscoderVODDestinationIndex> destinations = session.getTranscoderVODIndexDestinationsMap();
		assertEquals(64000, destinations.get("64000").getBitrate());
		assertTrue(destinations.get("64000").addAudioOnlyParam);
	}
}
