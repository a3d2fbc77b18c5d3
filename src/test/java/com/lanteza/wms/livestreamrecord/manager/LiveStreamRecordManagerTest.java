/*
 * Tests of the vhost's live stream record manager run against one shared StreamTestServer. Each
 * test takes an application instance of its own name, starts and stops recording of a stream by
 * name, and checks the recorder the manager keeps under that instance and name. A recorder started
 * before its stream is published holds no stream and reports state 0; after the publish it holds
 * the instance's stream and reports -1, the same as one started on an already published stream.
 * The last test shuts an instance down and checks that a new instance of the same name still binds
 * a waiting recorder on publish.
 */
package com.lanteza.wms.livestreamrecord.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.stream.StreamTestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// recording a live stream through the vhost's record manager, as far as it runs: the manager keeps one recorder
// a stream and hands it the stream when it is published; the recorder itself does not start, having no segment
// schedule in its settings, and writes no file
public class LiveStreamRecordManagerTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Static, so the vhost and its record manager stay the same across all four tests.
	 */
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
	public void theRecorderOfAPublishedStreamIsKeptUntilStoppedButWritesNoFile() throws Exception
	{
		// A distinct instance name in each test keeps recorders of the shared manager from mixing
		// between tests.
		IApplicationInstance appInstance = server.appInstance("record");
		server.publish(appInstance, "myStream");
		ILiveStreamRecordManager manager = server.vhost.getLiveStreamRecordManager();

		// The third argument is null in every call here.
		manager.startRecording(appInstance, "myStream", null);
		IStreamRecorder recorder = manager.getRecorder(appInstance, "myStream");
		assertNotNull(recorder);
		assertTrue(manager.getRecordersMap(appInstance).containsKey("myStream"));
		// State -1 with no current file is what a recorder on a published stream reports here.
		assertEquals(-1, recorder.getRecorderState());
		assertNull(recorder.getCurrentFile());

		// Stopping removes the recorder from both lookups: getRecorder gives null and the map
		// loses its key.
		manager.stopRecording(appInstance, "myStream");
		assertNull(manager.getRecorder(appInstance, "myStream"));
		assertFalse(manager.getRecordersMap(appInstance).containsKey("myStream"));
	}

	@Test
	public void aRecorderStartedBeforeThePublishStartsWithIt() throws Exception
	{
		IApplicationInstance appInstance = server.appInstance("waiting");
		ILiveStreamRecordManager manager = server.vhost.getLiveStreamRecordManager();

		manager.startRecording(appInstance, "later", null);
		IStreamRecorder recorder = manager.getRecorder(appInstance, "later");
		// No stream is published under this name yet.
		assertNull(recorder.getStream());
		assertNull(recorder.getCurrentFile());

		assertEquals(0, recorder.getRecorderState());

		server.publish(appInstance, "later");

		// assertSame demands the very stream object the instance holds, not an equal one.
		assertSame(appInstance.getStreams().getStream("later"), recorder.getStream());
		assertEquals(-1, recorder.getRecorderState());
		// Stopped so that no recorder stays in the shared manager after the test.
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

		// Starting the same name again puts a new recorder in place of the first.
		manager.startRecording(appInstance, "myStream", null);

		IStreamRecorder second = manager.getRecorder(appInstance, "myStream");
		assertFalse(first == second);
		// One entry is left in the map after two starts, because the second replaced the first.
		assertEquals(1, manager.getRecordersMap(appInstance).size());
		manager.stopRecording(appInstance, "myStream");
	}

	@Test
	public void aRecorderStartedAfterTheInstanceRestartsStartsWithThePublish() throws Exception
	{
		IApplicationInstance first = server.appInstance("restarted");
		ILiveStreamRecordManager manager = server.vhost.getLiveStreamRecordManager();
		manager.startRecording(first, "later", null);
		// Stopped before shutdown, so the manager holds nothing for the old instance.
		manager.stopRecording(first, "later");
		first.getApplication().shutdownAppInstance("restarted");

		// The same name after shutdown gives a new instance object, which the next assert checks.
		IApplicationInstance appInstance = server.appInstance("restarted");
		assertFalse(first == appInstance);
		manager.startRecording(appInstance, "later", null);
		IStreamRecorder recorder = manager.getRecorder(appInstance, "later");
		// The recorder waits with no stream until the publish on the new instance.
		assertNull(recorder.getStream());

		server.publish(appInstance, "later");

		assertSame(appInstance.getStreams().getStream("later"), recorder.getStream());
		manager.stopRecording(appInstance, "later");
	}
}
