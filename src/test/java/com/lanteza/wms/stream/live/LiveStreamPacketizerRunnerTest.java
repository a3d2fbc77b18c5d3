/*
 * Tests the runner that a published stream uses to feed one named packetizer. Each test makes a
 * fresh application instance, publishes "myStream" in it, builds a runner for the "probe"
 * packetizer and hands packets to the runner directly. Probe is registered once on the shared
 * virtual host before any test. It counts start and reset calls and keeps every packet it gets,
 * and the tests look it up through the instance's stream map by stream and packetizer name. The
 * first three tests poll with waitFor before asserting. The last test sleeps a fixed time and then
 * expects that no packetizer exists.
 */
package com.lanteza.wms.stream.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.StreamTestServer;
import com.lanteza.wms.stream.livepacketizer.LiveStreamPacketizerBase;
import com.lanteza.wms.stream.livepacketizer.LiveStreamPacketizerItem;
import com.lanteza.wms.stream.publish.Publisher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// the rules by which a published stream's packetizer runner creates the stream's packetizers and hands
// them its packets (the packets of a real stream reach it only past the license check)
public class LiveStreamPacketizerRunnerTest
{
	/**
	 * JUnit creates this folder before start runs and deletes it after stop, so the server's files
	 * live only for this class.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static StreamTestServer server;
	/**
	 * Suffix for instance names, so each test gets its own instance ("runner0", "runner1", ...)
	 * and its own stream map, though the server is shared.
	 */
	private static int instanceCount = 0;

	// a packetizer that keeps what the runner hands it
	public static class Probe extends LiveStreamPacketizerBase
	{
		/**
		 * A synchronized list and volatile counters, because the test thread polls them in waitFor
		 * while the runner calls the probe.
		 */
		final List<AMFPacket> packets = Collections.synchronizedList(new ArrayList<AMFPacket>());
		volatile int starts = 0;
		volatile int resets = 0;

		@Override
		public void internalStartStream(IMediaStream stream)
		{
			starts++;
		}

		@Override
		public void internalResetStream(IMediaStream stream)
		{
			resets++;
		}

		@Override
		public void internalHandlePacket(IMediaStream stream, AMFPacket packet)
		{
			packets.add(packet);
		}
	}

	@BeforeClass
	public static void start()
	{
		server = new StreamTestServer(folder.getRoot());
		// Maps the name "probe" to Probe's class name in the host's packetizer definitions, so a
		// runner asked for "probe" can create one; done once for all tests.
		server.vhost.getLiveStreamPacketizerList().getLiveStreamPacketizerDefs().put("probe", new LiveStreamPacketizerItem("probe", Probe.class.getName()));
	}

	@AfterClass
	public static void stop()
	{
		server.stop();
	}

	private static IApplicationInstance newInstance()
	{
		// Post-increment, so the first call names its instance "runner0" and the next "runner1".
		return server.appInstance("runner" + (instanceCount++));
	}

	private static Probe probe(IApplicationInstance appInstance)
	{
		// With false the lookup can give null, which the tests use to tell whether the runner has
		// created a packetizer yet.
		return (Probe)appInstance.getStreams().getLiveStreamPacketizer("myStream", "probe", false);
	}

	@Test
	public void createsThePacketizerAndStartsItOnTheFirstPacket() throws Exception
	{
		final IApplicationInstance appInstance = newInstance();
		IMediaStream stream = server.publish(appInstance, "myStream").getStream();
		LiveStreamPacketizerRunner runner = StreamTestServer.runner(stream, "probe");

		// Message type 8 is audio here, 9 is video; the last argument is the absolute timecode in
		// milliseconds.
		runner.handlePacket(StreamTestServer.packet(8, StreamTestServer.audioConfig(), 0));
		runner.handlePacket(StreamTestServer.packet(8, StreamTestServer.audioFrame(), 20));
		// The null check comes first so the size check never runs before the runner has made the
		// probe.
		StreamTestServer.waitFor(() -> probe(appInstance) != null && probe(appInstance).packets.size() == 2);

		Probe probe = probe(appInstance);
		assertNotNull(probe);
		// Two packets gave one start: the packetizer is started once, then only handed packets.
		assertEquals(1, probe.starts);
		assertEquals(0, probe.resets);
		// The second packet keeps its own absolute timecode of 20.
		assertEquals(20, probe.packets.get(1).getAbsTimecode());
	}

	@Test
	public void handsTheStreamsCodecConfigBeforeAFirstFrameWithoutIt() throws Exception
	{
		final IApplicationInstance appInstance = newInstance();
		IMediaStream stream = server.publish(appInstance, "myStream").getStream();
		((MediaStreamLive)stream).addVideoCodecConfigPacket(0, StreamTestServer.packet(9, StreamTestServer.videoConfig(), 0));
		LiveStreamPacketizerRunner runner = StreamTestServer.runner(stream, "probe");

		// A key frame at 400 that has no config of its own sent ahead of it.
		runner.handlePacket(StreamTestServer.packet(9, StreamTestServer.videoFrame(true), 400));
		StreamTestServer.waitFor(() -> probe(appInstance) != null && probe(appInstance).packets.size() == 2);

		List<AMFPacket> packets = probe(appInstance).packets;
		assertEquals(2, packets.size());
		// The stored config is handed over first, restamped with the frame's 400 instead of its
		// stored 0.
		assertArrayEquals(StreamTestServer.videoConfig(), packets.get(0).getData());
		assertEquals(400, packets.get(0).getAbsTimecode());
		assertEquals(400, packets.get(1).getAbsTimecode());
	}

	@Test
	public void resetsThePacketizerWhenTheCodecChangesOrTheTimecodesReset() throws Exception
	{
		final IApplicationInstance appInstance = newInstance();
		IMediaStream stream = server.publish(appInstance, "myStream").getStream();
		LiveStreamPacketizerRunner runner = StreamTestServer.runner(stream, "probe");

		runner.handlePacket(StreamTestServer.packet(8, StreamTestServer.audioFrame(), 0));
		// The runner reads this audio packet as a different codec from the first, so the probe is
		// reset once before it takes the packet.
		runner.handlePacket(StreamTestServer.packet(8, new byte[] { 0x2f, 1, 2, 3 }, 20));
		StreamTestServer.waitFor(() -> probe(appInstance) != null && probe(appInstance).packets.size() == 2);
		assertEquals(1, probe(appInstance).resets);

		// Resetting the timecodes resets the packetizer again without handing it a packet, so the
		// packet count stays at 2.
		runner.resetTimecodes();
		StreamTestServer.waitFor(() -> probe(appInstance).resets == 2);
		assertEquals(2, probe(appInstance).resets);
		assertEquals(2, probe(appInstance).packets.size());
	}

	@Test
	public void skipsThePacketsOfAStreamNoLongerPublishedUnderItsName() throws Exception
	{
		IApplicationInstance appInstance = newInstance();
		IMediaStream stream = server.publish(appInstance, "myStream").getStream();
		// Publishing the same name again replaces the first stream in the map, as the next line
		// checks.
		Publisher other = server.publish(appInstance, "myStream");
		assertTrue(appInstance.getStreams().getStream("myStream") == other.getStream());
		LiveStreamPacketizerRunner runner = StreamTestServer.runner(stream, "probe");

		runner.handlePacket(StreamTestServer.packet(8, StreamTestServer.audioFrame(), 0));
		// A fixed wait, since there is no event to poll for when nothing is meant to happen.
		Thread.sleep(300);

		// The runner of the replaced stream neither creates a packetizer nor hands it the packet.
		assertNull(probe(appInstance));
	}
}
