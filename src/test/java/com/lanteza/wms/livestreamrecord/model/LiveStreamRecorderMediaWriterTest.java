/*
 * Records the same published stream twice through LiveStreamRecorderMediaWriter and checks that
 * each recording's first media write starts the stream with both codec configs. A probe writer,
 * registered with the vhost under "probe", logs every write that holds audio or video. The test
 * waits on that log between each start and stop.
 */
package com.lanteza.wms.livestreamrecord.model;

import static org.junit.Assert.assertEquals;

import com.lanteza.wms.amf.AMFData;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaWriter;
import com.lanteza.wms.stream.MediaWriterItem;
import com.lanteza.wms.stream.StreamTestServer;
import com.lanteza.wms.stream.live.MediaStreamLive;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// a recorder that hands a published stream's packets to a media writer; the licence check keeps media out of the
// stream, so the recorder reads its packets from a list and the stream holds only the codec configs
public class LiveStreamRecorderMediaWriterTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static StreamTestServer server;

	// each write that carries media: start of stream, video packets, audio packets
	private static final List<String> writes = new ArrayList<String>();

	/**
	 * Registered with the vhost by class name at server start; every method except writePackets
	 * does nothing.
	 */
	public static class Probe implements IMediaWriter
	{
		public void setMediaWriterItem(MediaWriterItem mediaWriterItem) {}
		public void setParent(IMediaStream stream) {}
		public void putMetaData(String key, AMFData value) {}
		public void setVersionFile(boolean versionFile) {}
		public void setWaitForVideoKeyFrame(boolean waitForVideoKeyFrame) {}
		public long getDuration() { return 0; }

		public void writePackets(List audioPackets, List videoPackets, List dataPackets, List audioTimecodes, List videoTimecodes, List dataTimecodes, List extraPackets, boolean startOfStream, boolean finalizeFile)
		{
			// Writes with neither video nor audio are left out, so the log counts only media
			// writes.
			if (videoPackets.isEmpty() && audioPackets.isEmpty())
				return;
			// writes is appended to here and read by the polling wait, so both take its lock.
			synchronized (writes)
			{
				writes.add(startOfStream + " " + videoPackets.size() + " " + audioPackets.size());
			}
		}
	}

	@BeforeClass
	public static void start()
	{
		server = new StreamTestServer(folder.getRoot());
		server.vhost.getMediaWriters().getMediaWriterDefs().put("probe", new MediaWriterItem("probe", Probe.class.getName()));
	}

	@AfterClass
	public static void stop()
	{
		server.stop();
	}

	private static AMFPacket packet(int type, byte[] data, long seq)
	{
		// The helper gives the packet timecode 0, and each packet then gets its own sequence
		// number, 1 and 2 below.
		AMFPacket packet = StreamTestServer.packet(type, data, 0);
		packet.setSeq(seq);
		return packet;
	}

	private static void waitForWrites(final int count) throws Exception
	{
		StreamTestServer.waitFor(() -> { synchronized (writes) { return writes.size() >= count; } });
	}

	@Test
	public void eachRecordingStartsItsFileWithTheCodecConfigs() throws Exception
	{
		IApplicationInstance appInstance = server.appInstance("record");
		MediaStreamLive stream = (MediaStreamLive)server.publish(appInstance, "myStream").getStream();
		stream.addVideoCodecConfigPacket(0, StreamTestServer.packet(9, StreamTestServer.videoConfig(), 0));
		stream.addAudioCodecConfigPacket(0, StreamTestServer.packet(8, StreamTestServer.audioConfig(), 0));
		final List<AMFPacket> packets = Arrays.asList(packet(9, StreamTestServer.videoFrame(true), 1), packet(8, StreamTestServer.audioFrame(), 2));
		LiveStreamRecorderMediaWriter recorder = new LiveStreamRecorderMediaWriter()
		{
			// The recorder takes its packets from this list of one video frame and one audio
			// frame.
			@Override
			protected List<AMFPacket> getPlayPackets()
			{
				return packets;
			}
		};
		recorder.init(appInstance);
		// Selects the Probe writer by the name it was registered under.
		recorder.setMediaWriterType("probe");
		String path = new File(folder.getRoot(), "myStream.mp4").getAbsolutePath();

		recorder.startRecording(stream, path, false);
		// Waits for the first recording's write before stopping, so the second start begins with
		// exactly one entry logged.
		waitForWrites(1);
		recorder.stopRecording();
		// Reusing the same stream and path checks that a second recording also gets the codec
		// configs again.
		recorder.startRecording(stream, path, false);
		waitForWrites(2);
		recorder.stopRecording();

		// Each entry reads start of stream, two video packets and two audio packets: for each
		// type, the config held by the stream plus the frame from the list.
		assertEquals("[true 2 2, true 2 2]", writes.toString());
	}
}
