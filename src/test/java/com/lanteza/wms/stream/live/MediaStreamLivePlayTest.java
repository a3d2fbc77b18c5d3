package com.lanteza.wms.stream.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamDisconnected;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.StreamTestServer;
import com.lanteza.wms.stream.publish.Publisher;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// playing a live stream, as far as it runs: the play stream's live player finds the stream published under
// its name; sending the packets, and telling of a stream not found, need the play stream's client, a
// connection, which the license refuses; a client made without a connection lets the player send them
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
		IMediaStream stream = streams.getStreamClientless(streams.getNextStreamIndex(), "");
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
		assertFalse(stream == publisher.getStream());

		// under another name it finds nothing; having played, it tells the client of no stream not found
		stream.setName("otherStream");
		assertFalse(stream.getPlayer().play());
	}

	// a stream that holds the packets a test gives it, numbered in order, and, as a recorded stream, no metadata provider
	public static class Source extends MediaStreamDisconnected
	{
		private List<AMFPacket> packets = new ArrayList<AMFPacket>();

		public List<AMFPacket> getPlayPackets()
		{
			return packets;
		}

		void add(long start, long end)
		{
			for (long t = start; t <= end; t += 40)
			{
				AMFPacket video = StreamTestServer.packet(9, StreamTestServer.videoFrame(t % 1000 == 0), t);
				video.setSeq(packets.size());
				packets.add(video);
				AMFPacket audio = StreamTestServer.packet(8, StreamTestServer.audioFrame(), t);
				audio.setSeq(packets.size());
				packets.add(audio);
			}
		}
	}

	private static Source source(String name)
	{
		Source source = new Source();
		source.init(appInstance.getStreams(), 0, new WMSProperties());
		appInstance.getStreams().setStreamName(source, name);
		return source;
	}

	@Test
	public void theLivePlayerSwitchesToAStreamWithoutMetadataProvider()
	{
		Source first = source("first");
		Source second = source("second");
		first.add(0, 1960);
		second.add(0, 3960);
		IMediaStream stream = playStream("first");
		stream.setClient(new Client(server.vhost, 1));
		stream.getPlayer().setName("first", null, null, null, -2, -1, 1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		AMFObj audio = new AMFObj(4), video = new AMFObj(5), data = new AMFObj(6);

		stream.getPlayer().play(out, audio, video, data, new long[8]);
		stream.getPlayer().switchName("second", null, null, null, -2, -1, 1);
		first.add(2000, 3960);
		long[] counts = new long[8];
		stream.getPlayer().play(out, audio, video, data, counts);

		// the first stream's video frames from 2000 up to the switch at 3000, where the second's key frame is, then the second's up to 3960
		assertEquals("second", stream.getName());
		assertEquals(50, counts[3]);
	}
}
