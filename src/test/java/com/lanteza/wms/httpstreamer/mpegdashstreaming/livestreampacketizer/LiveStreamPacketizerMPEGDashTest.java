package com.lanteza.wms.httpstreamer.mpegdashstreaming.livestreampacketizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.httpstreamer.HTTPStreamerApplicationContextMPEGDashStreamer;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.liverepeater.MPEGDashStreamerLiveRepeaterPlayer;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.StreamTestServer;
import com.lanteza.wms.stream.live.LiveStreamPacketizerRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// a live stream's packets handed by its packetizer runner to the MPEG-DASH packetizer, as far as it runs:
// the chunks are cut and reported to the repeater list; writing their MP4 fragments stops at the hidden
// atom names (MP4FragmentWriter), so no fragment is stored
public class LiveStreamPacketizerMPEGDashTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static StreamTestServer server;

	@BeforeClass
	public static void start()
	{
		server = new StreamTestServer(folder.getRoot());
		server.definePacketizer("dash", LiveStreamPacketizerMPEGDash.class, HTTPStreamerApplicationContextMPEGDashStreamer.class);
	}

	@AfterClass
	public static void stop()
	{
		server.stop();
	}

	@Test
	public void cutsTheStreamIntoChunksAtTheKeyFrameAfterTheTarget() throws Exception
	{
		LiveStreamPacketizerMPEGDash packetizer = packetize(server.appInstance("dash"), "myStream");

		MPEGDashRepeaterHolder start = items(packetizer, 1).get(0);
		assertEquals(1, start.getChunkId());
		assertEquals(0, start.getTimecode());
		assertEquals(7, start.getVideoCodec());
		assertEquals(10, start.getAudioCodec());
		MPEGDashRepeaterHolder end = items(packetizer, 2).get(0);
		assertEquals(1, end.getChunkId());
		assertEquals(10000, end.getTimecode(), 40);
		// the frames of the first chunk: a video and an audio frame every 40 ms up to the key frame at 10 s
		int frames = 0;
		for (MPEGDashRepeaterHolder item : items(packetizer, 3))
			if (item.getChunkId() == 1)
				frames++;
		assertEquals(2 * 10000 / 40, frames);
		MPEGDashRepeaterHolder next = items(packetizer, 1).get(1);
		assertEquals(2, next.getChunkId());
		assertEquals(end.getTimecode(), next.getTimecode());
	}

	@Test
	public void theRepeaterPlayerReportsTheBytesItSendsToTheEdge() throws Exception
	{
		IApplicationInstance appInstance = server.appInstance("dash");
		packetize(appInstance, "origin");
		IMediaStream edgeStream = server.edgeStream(appInstance, "origin", "dash");
		MPEGDashStreamerLiveRepeaterPlayer player = new MPEGDashStreamerLiveRepeaterPlayer();
		player.init(edgeStream, appInstance.getStreams());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int sent = player.play(out, new AMFObj(4), new AMFObj(5), new AMFObj(6), new long[8]);
		assertTrue(out.size() > 0);
		assertEquals(out.size(), sent);
	}

	// a live stream's first chunk, closed by a key frame at 10 s
	private static LiveStreamPacketizerMPEGDash packetize(IApplicationInstance appInstance, String streamName) throws Exception
	{
		IMediaStream stream = server.publish(appInstance, streamName).getStream();
		LiveStreamPacketizerRunner runner = StreamTestServer.runner(stream, "dash");
		StreamTestServer.feed(runner, 0, 12000, 2000);
		// the packetizer sorts the packets for 600 ms of arrival time: a later packet lets them out
		Thread.sleep(700);
		StreamTestServer.feed(runner, 12040, 12040, 2000);
		final LiveStreamPacketizerMPEGDash packetizer = (LiveStreamPacketizerMPEGDash)appInstance.getStreams().getLiveStreamPacketizer(streamName, "dash", false);
		assertNotNull(packetizer);
		StreamTestServer.waitFor(() -> items(packetizer, 2).size() > 0);
		return packetizer;
	}

	private static List<MPEGDashRepeaterHolder> items(LiveStreamPacketizerMPEGDash packetizer, int type)
	{
		List<MPEGDashRepeaterHolder> items = new ArrayList<MPEGDashRepeaterHolder>();
		packetizer.getRepeaterItemsMPEGDash(items, -1);
		List<MPEGDashRepeaterHolder> ofType = new ArrayList<MPEGDashRepeaterHolder>();
		for (MPEGDashRepeaterHolder item : items)
			if (item.getRepeaterType() == type)
				ofType.add(item);
		return ofType;
	}
}
