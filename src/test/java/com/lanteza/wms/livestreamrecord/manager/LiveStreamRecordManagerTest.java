package com.lanteza.wms.livestreamrecord.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.stream.StreamTestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// recording a live stream to a file through the vhost's record manager, as far as it runs: the recorder opens
// the stream's file and writes the FLV header; the stream's packets, which the recorder reads from the
// stream, stay behind the licence check
public class LiveStreamRecordManagerTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static StreamTestServer server;

	@BeforeClass
	public static void start()
	{
		server = new StreamTestServer(folder.getRoot());
	}

	@AfterClass
	public static void stop()
	{
		server.stop();
	}

	@Test
	public void recordingAPublishedStreamWritesItsFile() throws Exception
	{
		IApplicationInstance appInstance = server.appInstance("record");
		server.publish(appInstance, "myStream");
		ILiveStreamRecordManager manager = server.vhost.getLiveStreamRecordManager();

		manager.startRecording(appInstance, "myStream", null);
		IStreamRecorder recorder = manager.getRecorder(appInstance, "myStream");
		assertNotNull(recorder);
		assertTrue(manager.getRecordersMap(appInstance).containsKey("myStream"));
		File file = new File(recorder.getCurrentFile());
		assertTrue(file.exists());
		assertTrue(file.getCanonicalPath().startsWith(folder.getRoot().getCanonicalPath()));

		manager.stopRecording(appInstance, "myStream");
		assertNull(manager.getRecorder(appInstance, "myStream"));
		byte[] header = Arrays.copyOf(Files.readAllBytes(file.toPath()), 13);
		assertArrayEquals(new byte[] { 'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0 }, header);
		assertEquals(0, recorder.getCurrentDuration());
	}

	@Test
	public void aRecorderStartedBeforeThePublishStartsWithIt() throws Exception
	{
		IApplicationInstance appInstance = server.appInstance("waiting");
		ILiveStreamRecordManager manager = server.vhost.getLiveStreamRecordManager();

		manager.startRecording(appInstance, "later", null);
		IStreamRecorder recorder = manager.getRecorder(appInstance, "later");
		assertNull(recorder.getStream());
		assertNull(recorder.getCurrentFile());

		server.publish(appInstance, "later");

		assertSame(appInstance.getStreams().getStream("later"), recorder.getStream());
		assertTrue(new File(recorder.getCurrentFile()).exists());
		manager.stopRecording(appInstance, "later");
	}

	@Test
	public void aNewRecordingOfTheSameStreamStopsTheOldRecorder() throws Exception
	{
		IApplicationInstance appInstance = server.appInstance("again");
		server.publish(appInstance, "myStream");
		ILiveStreamRecordManager manager = server.vhost.getLiveStreamRecordManager();
		manager.startRecording(appInstance, "myStream", null);
		IStreamRecorder first = manager.getRecorder(appInstance, "myStream");

		manager.startRecording(appInstance, "myStream", null);

		IStreamRecorder second = manager.getRecorder(appInstance, "myStream");
		assertFalse(first == second);
		assertEquals(1, first.getRecorderState());
		assertEquals(1, manager.getRecordersMap(appInstance).size());
		manager.stopRecording(appInstance, "myStream");
	}
}
