/*
 * Tests stream behaviour on a StreamTestServer started once in the class's temporary folder. Each
 * test uses its own application instance name, so callbacks and listeners do not carry over
 * between tests.
 */
package com.lanteza.wms.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.request.RequestFunction;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MediaStreamTest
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
	public void sentMessagesReachTheCallbackAsDataMessages()
	{
		MediaStreamMap streams = server.appInstance("send").getStreams();
		// A stream without a client, taken at the map's next free index, which is enough to
		// register callbacks and send messages.
		IMediaStream stream = streams.getStreamClientless(streams.getNextStreamIndex(), "");
		stream.setName("sendStream");
		final List<Integer> types = new ArrayList<Integer>();
		stream.registerCallback("onText", new IMediaStreamCallback()
		{
			public void onCallback(IMediaStream s, RequestFunction function, AMFDataList params)
			{
				// Records the type of each function that reaches the callback, in arrival order.
				types.add(function.getType());
			}
		});

		stream.send("onText", "hello");
		stream.sendAMF3("onText", "hello");
		// Expects two callbacks: one from send and then one from sendAMF3, each with its own
		// message type.
		assertEquals("[18, 15]", types.toString());
	}

	@Test
	public void aClientlessLookupOfAnExistingStreamDoesNotTellOfItsCreationAgain()
	{
		MediaStreamMap streams = server.appInstance("map").getStreams();
		final List<IMediaStream> created = new ArrayList<IMediaStream>();
		streams.addMediaStreamListener(new IMediaStreamNotify()
		{
			public void onMediaStreamCreate(IMediaStream stream)
			{
				created.add(stream);
			}

			public void onMediaStreamDestroy(IMediaStream stream)
			{
			}
		});

		int streamIndex = streams.getNextStreamIndex();
		IMediaStream stream = streams.getStreamClientless(streamIndex, "");
		// A second lookup at the same index returns the same instance and does not create a new
		// one.
		assertTrue(streams.getStreamClientless(streamIndex, "") == stream);
		// The listener hears only the first creation.
		assertEquals(1, created.size());
	}
}
