/*
 * Runs media casters in a started RTP test server that has a ShoutCast caster definition
 * registered on its vhost. The tests cover starting and stopping a ShoutCast stream through the
 * stream manager against a local socket, the watchdog's keep-alive shutdown of idle items, and
 * lock counting across acquire and release. A last test runs a monitor's stop pass over chained
 * stream name groups. The vhost, application instance and caster definition are static and shared
 * by all tests, so a test that changes the definition puts it back.
 */
package com.lanteza.wms.mediacaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.mediacaster.shoutcast.ShoutCastReceiver;
import com.lanteza.wms.module.ModuleMediaCasterStreamMonitorAdvanced;
import com.lanteza.wms.rtp.RTPTestServer;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.MediaStreamMapGroup;
import com.lanteza.wms.vhost.IVHost;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MediaCasterStreamManagerTest
{
	private static IVHost vhost;
	private static IApplicationInstance appInstance;
	private static MediaCasterItem shoutcast;

	@BeforeClass
	public static void startServer()
	{
		vhost = RTPTestServer.start();
		appInstance = RTPTestServer.appInstance(vhost);
		// the definition the media casters configuration would give
		shoutcast = new MediaCasterItem("shoutcast", ShoutCastReceiver.class.getName());
		shoutcast.setStreamType(RTPTestServer.STREAMTYPE);
		// Registering the definition under its own name is what lets the tests ask for the
		// "shoutcast" caster.
		vhost.getMediaCasterList().getMediaCasterDefs().put(shoutcast.getName(), shoutcast);
	}

	@AfterClass
	public static void stopServer()
	{
		RTPTestServer.stop();
	}

	private static MediaCasterStreamMap casters()
	{
		return appInstance.getMediaCasterStreams();
	}

	@Test
	public void aShoutCastStreamIsPublishedAndPulledFromItsServerUntilStopped() throws Exception
	{
		MediaCasterStreamManager manager = casters().getStreamManager();
		// Port 0 picks a free loopback port, and the 2 second timeout makes accept throw rather
		// than block if the caster never connects.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		server.setSoTimeout(2000);
		// a stream file's JSON names the source under the member that MediaCasterStreamContext.KEY_URI names
		String name = "{\"" + MediaCasterStreamContext.KEY_URI + "\":\"http://localhost:" + server.getLocalPort() + "/radio\"}";
		try
		{
			assertTrue(manager.startStream(name, "shoutcast"));
			// Starting a name that is already running returns false, as does a caster name with no
			// definition.
			assertFalse(manager.startStream(name, "shoutcast"));
			assertFalse(manager.startStream("other", "nocaster"));

			// The caster's stream is the one the application instance holds under the JSON name.
			MediaCasterStreamItem item = casters().getMediaCaster(name);
			ShoutCastReceiver caster = (ShoutCastReceiver)item.getMediaCaster();
			assertSame(caster.getStream(), appInstance.getStreams().getStream(name));

			Socket connection = server.accept();
			connection.setSoTimeout(2000);
			InputStream in = connection.getInputStream();
			byte[] request = new byte[512];
			int length = in.read(request);
			// The caster's first request must ask for the path given in the JSON.
			assertTrue(new String(request, 0, length).contains("/radio"));
			connection.close();

			// The second stop finds nothing to stop. After it the item is invalid, the caster has
			// let go of its stream, and both lookups come back empty.
			assertTrue(manager.stopStream(name));
			assertFalse(manager.stopStream(name));
			assertFalse(item.isValid());
			assertNull(caster.getStream());
			assertNull(appInstance.getStreams().getStream(name));
			assertNull(casters().getMediaCaster(name));
		}
		finally
		{
			// Stops the stream again in case an assertion failed while it was running, and always
			// frees the port.
			manager.stopStream(name);
			server.close();
		}
	}

	@Test
	public void anIdleCasterIsKeptForItsKeepAliveTimeAndAHeldOneIsNeverShutDown() throws Exception
	{
		// acquireAndRelease leaves its item with a lock count of 0, while acquire leaves held
		// locked.
		MediaCasterStreamItem idle = casters().acquireAndRelease("idle", null, null, shoutcast);
		MediaCasterStreamItem held = casters().acquire("held", shoutcast);
		assertNotNull(idle.getMediaCaster());
		assertNotNull(held.getMediaCaster());
		assertEquals(0, idle.getLockCount());

		// With the definition's keep-alive time in place, a watchdog run straight away keeps the
		// idle item.
		casters().doWatchdog();
		assertTrue(idle.isValid());

		// A zero keep-alive plus a short sleep makes the idle item overdue at the next watchdog
		// run, while the held item is kept regardless.
		shoutcast.setKeepAliveTime(0);
		try
		{
			Thread.sleep(5);
			casters().doWatchdog();
			assertFalse(idle.isValid());
			assertNull(idle.getMediaCaster());
			assertNull(casters().getMediaCaster("idle"));
			assertTrue(held.isValid());

			// Once released, held is idle too, and the next run shuts it down.
			casters().release(held);
			Thread.sleep(5);
			casters().doWatchdog();
			assertFalse(held.isValid());
			assertNull(casters().getMediaCaster("held"));
		}
		finally
		{
			// Puts back the value the other tests share.
			shoutcast.setKeepAliveTime(2);
		}
	}

	@Test
	public void theLastHolderToReleaseShutsTheCasterDown()
	{
		// A second acquire of the same name returns the same item and raises its lock count to 2.
		MediaCasterStreamItem first = casters().acquire("shared", shoutcast);
		MediaCasterStreamItem second = casters().acquire("shared", shoutcast);
		assertSame(first, second);
		IMediaCaster caster = first.getMediaCaster();
		assertEquals(2, first.getLockCount());

		// Releasing one of two locks leaves the caster and its map entry in place.
		casters().release(first, true);
		assertSame(caster, first.getMediaCaster());
		assertSame(first, casters().getMediaCaster("shared"));

		// The last release shuts the caster down: the item becomes invalid, its stream is cleared
		// and its entry is gone.
		casters().release(second, true);
		assertFalse(first.isValid());
		assertNull(((MediaCaster)caster).getStream());
		assertNull(casters().getMediaCaster("shared"));
	}

	@Test
	public void theResetPassesFollowNameGroupsThatLeadToFurtherNames()
	{
		MediaStreamMap streams = appInstance.getStreams();
		// Starting from badA, group abd leads to badB and badD, which lead on to groups bc and de
		// and so to badC and badE. The test asserts nothing and passes if both stop passes finish.
		MediaStreamMapGroup[] groups = {group("abd", "badA", "badB", "badD"), group("bc", "badB", "badC"), group("de", "badD", "badE")};
		for (MediaStreamMapGroup group : groups)
			streams.addNameGroup(group);
		MediaCasterStreamValidator validator = new MediaCasterStreamValidator(appInstance);
		try
		{
			// A stream named badA with the base extension, the same form that group() gives its
			// names.
			IMediaStream stream = (IMediaStream)Proxy.newProxyInstance(IMediaStream.class.getClassLoader(), new Class<?>[] {IMediaStream.class},
				(proxy, method, args) -> method.getName().equals("getName") ? "badA" : method.getName().equals("getExt") ? MediaStream.BASE_STREAM_EXT : null);
			// A proxy handler returning null for hashCode's int return throws, so hashCode and
			// equals get real answers: a fixed hash and identity.
			IMediaCaster badCaster = (IMediaCaster)Proxy.newProxyInstance(IMediaCaster.class.getClassLoader(), new Class<?>[] {IMediaCaster.class},
				(proxy, method, args) -> method.getName().equals("getStream") ? stream : method.getName().equals("hashCode") ? 1 : method.getName().equals("equals") ? proxy == args[0] : null);
			validator.badStreams.add(badCaster);
			// Runs the validator's stop pass over its bad streams.
			validator.onValidateMediaCastersStop(appInstance);

			// The advanced monitor, with name-group resetting turned on, gets the same bad caster
			// and runs the same pass.
			new ModuleMediaCasterStreamMonitorAdvanced()
			{
				{
					streamMonitorResetNameGroups = true;
					badStreams.add(badCaster);
				}
			}.onValidateMediaCastersStop(appInstance);
		}
		finally
		{
			// Removes the validator from the stream listeners and removes the three groups, so
			// later tests see the map as it was before.
			streams.removeMediaStreamListener(validator);
			for (MediaStreamMapGroup group : groups)
				streams.removeNameGroup(group);
		}
	}

	private static MediaStreamMapGroup group(String name, String... streamNames)
	{
		MediaStreamMapGroup group = new MediaStreamMapGroup();
		group.setName(name);
		for (String streamName : streamNames)
			group.add(MediaStream.BASE_STREAM_EXT + streamName);
		return group;
	}
}
