package com.lanteza.wms.stream.live;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.StreamTestServer;
import com.lanteza.wms.stream.publish.Publisher;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// playing a live stream, as far as it runs: the play stream's live player finds the stream published under
// its name; sending the packets, and telling of a stream not found, need the play stream's client, a
// connection, which the license refuses
public class MediaStreamLivePlayTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static StreamTestServer server;
	private static IApplicationInstance appInstance;

	@BeforeClass
	public static void start()
	{
		server = new StreamTestServer(folder.getRoot());
		appInstance = server.appInstance("play");
	}

	@AfterClass
	public static void stop()
	{
		server.stop();
	}

	private static IMediaStream playStream(String name)
	{
		MediaStreamMap streams = appInstance.getStreams();
		// "" is the live stream type that StreamTestServer defines, which makes the player a
		// MediaStreamLivePlay.
		IMediaStream stream = streams.getStreamClientless(streams.getNextStreamIndex(), "");
		// The stream is set up as a playing, open stream under the name the live player looks up.
		stream.setPlay(true);
		stream.setOpen(true);
		stream.setName(name);
		return stream;
	}

	@Test
	public void theLivePlayerPlaysOnlyTheStreamPublishedUnderItsName()
	{
		Publisher publisher = server.publish(appInstance, "myStream");
		IMediaStream stream = playStream("myStream");

		assertTrue(stream.getPlayer() instanceof MediaStreamLivePlay);
		assertTrue(stream.getPlayer().play());
		assertTrue(appInstance.getStreams().getStream("myStream") == publisher.getStream());
		// The play stream is a stream of its own; play() found the publisher's stream by name.
		assertFalse(stream == publisher.getStream());

		// under another name it finds nothing; having played, it tells the client of no stream not found
		stream.setName("otherStream");
		assertFalse(stream.getPlayer().play());
	}
}
