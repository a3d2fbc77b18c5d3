/*
 * Publishes streams through the shared test server into named application instances and checks
 * what the instance's stream map records. One test sends a codec config and two seconds of 40 ms
 * audio and video frames, flushes, waits, and then finds no packets counted and no packetizer
 * made, while the publisher still reports its highest timecode. The other test unpublishes and
 * republishes under one name and checks that the map's entry follows the newest publisher, even
 * after the first publisher is closed.
 */
package com.lanteza.wms.stream.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.StreamTestServer;
import com.lanteza.wms.stream.livepacketizer.LiveStreamPacketizerItem;
import com.lanteza.wms.stream.publish.Publisher;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// a live stream published into an application instance through the server's publisher: the stream is
// registered under its name and takes the instance's packetizers, and its media meet the license check,
// which refuses them without a license
public class MediaStreamLiveTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static StreamTestServer server;

	@BeforeClass
	public static void start()
	{
		server = new StreamTestServer(folder.getRoot());
		// Registers the Probe from LiveStreamPacketizerRunnerTest under "p", so an instance's
		// packetizer list "p" can name it.
		server.vhost.getLiveStreamPacketizerList().getLiveStreamPacketizerDefs().put("p", new LiveStreamPacketizerItem("p", LiveStreamPacketizerRunnerTest.Probe.class.getName()));
	}

	@AfterClass
	public static void stop()
	{
		server.stop();
	}

	@Test
	public void aPublishedStreamsMediaAreRefusedByTheLicenceCheck() throws Exception
	{
		IApplicationInstance appInstance = server.appInstance("publish");
		// The stream published afterwards reports this list as its own, as the first assertion
		// checks.
		appInstance.setLiveStreamPacketizerList("p");
		Publisher publisher = server.publish(appInstance, "myStream");
		MediaStreamLive stream = (MediaStreamLive)publisher.getStream();

		assertEquals("p", stream.getLiveStreamPacketizerList());
		assertSame(stream, appInstance.getStreams().getStream("myStream"));
		assertTrue(appInstance.getStreams().getPublishStreamNames().contains("myStream"));
		assertTrue(stream.isPublisherStream() && !stream.isPlay());

		try
		{
			publisher.addVideoData(StreamTestServer.videoConfig(), 0);
		}
		catch (RuntimeException e)
		{
			// the refusal's message is a hidden string whose decoding fails (reported)
		}
		// Frames every 40 ms from 0 to 1960, with a key frame where t is a multiple of 1000, that
		// is at 0 and 1000.
		for (long t = 0; t < 2000; t += 40)
		{
			publisher.addVideoData(StreamTestServer.videoFrame(t % 1000 == 0), t);
			publisher.addAudioData(StreamTestServer.audioFrame(), t);
		}
		// Flush, then a short sleep so the packets have time to be processed before the checks.
		publisher.flush();
		Thread.sleep(200);

		assertEquals(0, stream.getPacketCount());
		assertNull(stream.getLastPacket());
		assertNull(appInstance.getStreams().getLiveStreamPacketizer("myStream", "p", false));
		// 1960 is the loop's last timecode: the publisher took all the data even though the stream
		// counted none.
		assertEquals(1960, publisher.getMaxTimecode());
	}

	@Test
	public void unpublishingFreesTheNameForTheNextPublisher()
	{
		IApplicationInstance appInstance = server.appInstance("unpublish");
		Publisher first = server.publish(appInstance, "myStream");
		IMediaStream stream = first.getStream();

		first.unpublish();

		assertNull(appInstance.getStreams().getStream("myStream"));
		assertFalse(appInstance.getStreams().getPublishStreamNames().contains("myStream"));
		Publisher second = server.publish(appInstance, "myStream");
		assertSame(second.getStream(), appInstance.getStreams().getStream("myStream"));
		assertTrue(second.getStream() != stream);
		// Closing the already unpublished first publisher leaves the second's entry in place.
		first.close();
		assertSame(second.getStream(), appInstance.getStreams().getStream("myStream"));
	}
}
