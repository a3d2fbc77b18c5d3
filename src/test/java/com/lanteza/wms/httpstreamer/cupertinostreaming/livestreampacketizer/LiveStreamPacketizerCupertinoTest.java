/*
 * Publishes a live stream into a new application instance for each call of packetize, feeds its
 * packetizer runner, and waits until the HLS packetizer has closed the expected number of chunks
 * and rebuilt its playlist. The tests check the chunks and the playlist text, the cap on retained
 * chunks and the number listed, the bytes a repeater player sends to an edge, and a reset that
 * empties everything. runner and instance hold the last packetize call's stream for the tests that
 * use them afterwards.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer.HTTPStreamerApplicationContextCupertinoStreamer;
import com.lanteza.wms.httpstreamer.cupertinostreaming.liverepeater.CupertinoStreamerLiveRepeaterPlayer;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.StreamTestServer;
import com.lanteza.wms.stream.live.LiveStreamPacketizerRunner;

import java.io.ByteArrayOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// a live stream published into an application instance, its packets handed by the stream's packetizer
// runner to the Apple HLS packetizer (behind the license check that keeps a real stream's packets from the
// runner): the chunks and the playlist. The playlist's tags are hidden strings, so it holds their values alone.
public class LiveStreamPacketizerCupertinoTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static StreamTestServer server;
	private static int instanceCount = 0;
	private static LiveStreamPacketizerRunner runner;
	private static IApplicationInstance instance;

	@BeforeClass
	public static void start()
	{
		server = new StreamTestServer(folder.getRoot());
		server.definePacketizer("hls", LiveStreamPacketizerCupertino.class, HTTPStreamerApplicationContextCupertinoStreamer.class);
	}

	@AfterClass
	public static void stop()
	{
		server.stop();
	}

	private static LiveStreamPacketizerCupertino packetize(long end, int expectedChunks) throws Exception
	{
		// The counter gives each call its own application instance, so streams named myStream in
		// different tests don't meet.
		final IApplicationInstance appInstance = server.appInstance("hls" + (instanceCount++));
		instance = appInstance;
		IMediaStream stream = server.publish(appInstance, "myStream").getStream();
		runner = StreamTestServer.runner(stream, "hls");
		StreamTestServer.feed(runner, 0, end, 2000);
		StreamTestServer.waitFor(() ->
		{
			LiveStreamPacketizerCupertino p = (LiveStreamPacketizerCupertino)appInstance.getStreams().getLiveStreamPacketizer("myStream", "hls", false);
			// the playlist is made after the chunk count moves on
			return p != null && p.getLastChunkId() >= expectedChunks && p.getChunkCount() == Math.min(expectedChunks, LiveStreamPacketizerCupertino.MAXCHUNKCOUNT)
				&& p.getPlaylistStr().endsWith("\n" + p.getLastChunkId() + "\n");
		});
		return (LiveStreamPacketizerCupertino)appInstance.getStreams().getLiveStreamPacketizer("myStream", "hls", false);
	}

	@Test
	public void cutsTheLiveStreamIntoChunksAndListsThemInThePlaylist() throws Exception
	{
		// 40000 ms of stream is expected to close three chunks of 10000 ms each.
		LiveStreamPacketizerCupertino packetizer = packetize(40000, 3);

		assertNotNull(packetizer);
		assertEquals(3, packetizer.getChunkCount());
		assertEquals(1, packetizer.getFirstChunkId());
		LiveStreamPacketizerCupertinoChunk chunk = packetizer.getChunkById(2);
		assertNotNull(chunk);
		assertEquals(10000, chunk.getDuration());
		assertTrue(chunk.getCodecInfoVideo() != null && chunk.getCodecInfoVideo().getVideoWidth() == 640);
		// version, cache line, target duration (whole seconds up), media sequence, then duration and index of each chunk
		assertEquals("3\n\n10\n1\n10.0\n1\n10.0\n2\n10.0\n3\n", packetizer.getPlaylistStr());
		assertTrue(!packetizer.isEmptyPlaylist());
	}

	@Test
	public void keepsTheLastChunksAndListsOnlyTheNewestThree() throws Exception
	{
		// 130000 ms gives twelve chunks, more than the packetizer keeps, so the oldest ones have
		// been dropped.
		LiveStreamPacketizerCupertino packetizer = packetize(130000, 12);

		assertEquals(LiveStreamPacketizerCupertino.MAXCHUNKCOUNT, packetizer.getChunkCount());
		// The kept chunks are the newest MAXCHUNKCOUNT, so the first kept id is last −
		// MAXCHUNKCOUNT + 1 and the id before it is gone.
		assertEquals(packetizer.getLastChunkId() - LiveStreamPacketizerCupertino.MAXCHUNKCOUNT + 1, packetizer.getFirstChunkId());
		assertNull(packetizer.getChunkById(packetizer.getFirstChunkId() - 1));
		String[] lines = packetizer.getPlaylistStr().split("\n", -1);
		int last = packetizer.getLastChunkId();
		// lines[3] is the media sequence, which is the first id listed; listing the newest three
		// puts it at last − 2.
		assertEquals(String.valueOf(last - 2), lines[3]);
		// split with a limit of −1 keeps the empty string after the final newline, so the last id
		// sits at length − 2.
		assertEquals(String.valueOf(last), lines[lines.length - 2]);
		// Four header lines, two lines for each listed chunk, and the trailing empty string; with
		// three chunks listed that is 4 + 6 + 1 = 11, the line count of the first test's playlist.
		assertEquals(4 + 2 * LiveStreamPacketizerCupertino.PLAYLISTCHUNKCOUNT + 1, lines.length);
	}

	@Test
	public void theRepeaterPlayerReportsTheBytesItSendsToTheEdge() throws Exception
	{
		packetize(40000, 3);
		IMediaStream edgeStream = server.edgeStream(instance, "myStream", "hls");
		CupertinoStreamerLiveRepeaterPlayer player = new CupertinoStreamerLiveRepeaterPlayer();
		player.init(edgeStream, instance.getStreams());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The value play returns must equal the bytes written to out, and some bytes must be
		// written.
		int sent = player.play(out, new AMFObj(4), new AMFObj(5), new AMFObj(6), new long[8]);
		assertTrue(out.size() > 0);
		assertEquals(out.size(), sent);
	}

	@Test
	public void aStreamResetEmptiesTheChunksAndThePlaylist() throws Exception
	{
		final LiveStreamPacketizerCupertino packetizer = packetize(40000, 3);

		// Resetting the runner's timecodes must lead the packetizer to drop its chunks, which
		// happens asynchronously, hence the wait.
		runner.resetTimecodes();
		StreamTestServer.waitFor(() -> packetizer.getChunkCount() == 0);

		assertEquals(0, packetizer.getChunkCount());
		assertEquals("", packetizer.getPlaylistStr());
		assertTrue(packetizer.isEmptyPlaylist());
	}
}
