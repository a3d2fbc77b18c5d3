/*
 * Runs a published stream through a test server whose "hds" packetizer is
 * LiveStreamPacketizerSanJose, then inspects what the packetizer records. The first test feeds the
 * stream's runner, polls until the packetizer holds at least one repeater item, then checks that
 * first item and the chunk store. The second test covers escaping a name for the manifest.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.httpstreamer.sanjosestreaming.httpstreamer.HTTPStreamerApplicationContextSanJoseStreamer;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.StreamTestServer;
import com.lanteza.wms.stream.live.LiveStreamPacketizerRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// a live stream's packets handed by its packetizer runner to the HDS packetizer, as far as it runs: the
// first chunk is started for the stream's codecs; its box header is a hidden type name
// (LiveStreamPacketizerSanJose.startChunk), so no chunk gets past its start
public class LiveStreamPacketizerSanJoseTest
{
	/**
	 * Gives the test server its root directory, which is created before the whole class runs and
	 * deleted after it.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static StreamTestServer server;

	@BeforeClass
	public static void start()
	{
		server = new StreamTestServer(folder.getRoot());
		// Registers the packetizer name "hds" with its packetizer and application context classes;
		// every lookup below uses that name.
		server.definePacketizer("hds", LiveStreamPacketizerSanJose.class, HTTPStreamerApplicationContextSanJoseStreamer.class);
	}

	@AfterClass
	public static void stop()
	{
		server.stop();
	}

	@Test
	public void startsTheFirstChunkForTheStreamsCodecs() throws Exception
	{
		final IApplicationInstance appInstance = server.appInstance("hds");
		IMediaStream stream = server.publish(appInstance, "myStream").getStream();
		LiveStreamPacketizerRunner runner = StreamTestServer.runner(stream, "hds");
		StreamTestServer.feed(runner, 0, 400, 2000);
		// Until the runner has handled fed packets, the packetizer may not exist yet or may hold
		// no items, so this polls for both.
		StreamTestServer.waitFor(() ->
		{
			LiveStreamPacketizerSanJose p = (LiveStreamPacketizerSanJose)appInstance.getStreams().getLiveStreamPacketizer("myStream", "hds", false);
			List<SanJoseRepeaterHolder> items = new ArrayList<SanJoseRepeaterHolder>();
			if (p != null)
				p.getRepeaterItemsSanJose(items, -1);
			return items.size() > 0;
		});

		LiveStreamPacketizerSanJose packetizer = (LiveStreamPacketizerSanJose)appInstance.getStreams().getLiveStreamPacketizer("myStream", "hds", false);
		assertNotNull(packetizer);
		List<SanJoseRepeaterHolder> items = new ArrayList<SanJoseRepeaterHolder>();
		packetizer.getRepeaterItemsSanJose(items, -1);
		// Index 0 exists because the wait above only ends once the list is non-empty.
		SanJoseRepeaterHolder first = items.get(0);
		// The start item is chunk 1 at timecode 0 and carries the stream's video and audio codec
		// ids.
		assertEquals(SanJoseRepeaterHolder.REPEATER_START, first.getRepeaterType());
		assertEquals(1, first.getChunkId());
		assertEquals(0, first.getTimecode());
		assertEquals(7, first.getVideoCodec());
		assertEquals(10, first.getAudioCodec());
		// No chunk is stored under index 1.
		assertTrue(packetizer.getChunkByIndex(1) == null);
	}

	@Test
	public void aNameWithMarkupCharactersIsEscapedForTheManifest()
	{
		// Each of &, <, > and a double quote becomes its entity, while the letters and spaces pass
		// through unchanged.
		assertEquals("Tom &amp; Jerry &lt;live&gt; &quot;HD&quot;", LiveStreamPacketizerSanJose.xmlCleanStr("Tom & Jerry <live> \"HD\""));
	}
}
