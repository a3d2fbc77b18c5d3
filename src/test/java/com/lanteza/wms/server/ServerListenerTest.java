/*
 * Checks the order in which server and vhost listeners are told of a start and a stop, and that a
 * vhost listener once removed hears nothing more. A Recorder takes both roles and logs each event
 * with the vhost's name or whether the default vhost is running, so one list shows how the two
 * kinds interleave. Each test runs with an empty temporary config home and leaves the server
 * stopped with its default vhost dropped.
 */
package com.lanteza.wms.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.request.RequestFunction;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.IVHostNotify;
import com.lanteza.wms.vhost.VHostSingleton;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServerListenerTest
{
	class Recorder implements IServerNotify2, IVHostNotify
	{
		/**
		 * Event names in call order, with server and vhost events in one list.
		 */
		List<String> events = new ArrayList<String>();

		public void onServerCreate(IServer server)
		{
			events.add("serverCreate");
		}

		public void onServerConfigLoaded(IServer server)
		{
			events.add("serverConfigLoaded");
		}

		public void onServerInit(IServer server)
		{
			// Records whether the default vhost is running, which the expected list has true at
			// server init and false once shutdown completes.
			events.add("serverInit " + ((Server)server).isVHostRunning(IVHost.VHOST_DEFAULT));
		}

		public void onServerShutdownStart(IServer server)
		{
			events.add("serverShutdownStart");
		}

		public void onServerShutdownComplete(IServer server)
		{
			events.add("serverShutdownComplete " + ((Server)server).isVHostRunning(IVHost.VHOST_DEFAULT));
		}

		public void onVHostCreate(IVHost vhost)
		{
			events.add("vhostCreate " + vhost.getName());
		}

		public void onVHostInit(IVHost vhost)
		{
			events.add("vhostInit " + vhost.getName());
		}

		public void onVHostShutdownStart(IVHost vhost)
		{
			events.add("vhostShutdownStart " + vhost.getName());
		}

		public void onVHostShutdownComplete(IVHost vhost)
		{
			events.add("vhostShutdownComplete " + vhost.getName());
		}

		public void onVHostClientConnect(IVHost vhost, IClient client, RequestFunction function, AMFDataList params)
		{
		}
	}

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private Server server = Server.getInstance();

	@Before
	public void useAnEmptyConfigHome()
	{
		System.setProperty("com.lanteza.wms.AppHome", new File("").getAbsolutePath());
		System.setProperty("com.lanteza.wms.ConfigHome", home.getRoot().getPath());
	}

	@After
	public void stopServer()
	{
		server.stopServer();
		// The default vhost is taken out of the server's map after stopping, so no later test
		// finds the one this test made.
		server.getVHostList().getVHostMap().remove(IVHost.VHOST_DEFAULT);
		System.clearProperty("com.lanteza.wms.ConfigHome");
	}

	@Test
	public void serverAndVHostListenersAreToldOfStartAndStopInOrder()
	{
		Recorder recorder = new Recorder();
		server.addServerListener(recorder);
		VHostSingleton.addVHostListener(recorder);
		try
		{
			server.startServer();
			server.stopServer();
		}
		finally
		{
			// The vhost listener is taken off with removeApplicationListener; the second half of
			// the test relies on this call removing it.
			VHostSingleton.removeApplicationListener(recorder);
		}
		// Vhost create and init fall between config load and server init, and vhost shutdown start
		// and complete fall between server shutdown start and complete.
		assertEquals(Arrays.asList("serverCreate", "serverConfigLoaded", "vhostCreate _defaultVHost_", "vhostInit _defaultVHost_", "serverInit true",
				"serverShutdownStart", "vhostShutdownStart _defaultVHost_", "vhostShutdownComplete _defaultVHost_", "serverShutdownComplete false"), recorder.events);

		// once removed, the vhost listener is told nothing of the next start, which a listener added then is
		Recorder next = new Recorder();
		VHostSingleton.addVHostListener(next);
		try
		{
			server.startServer();
			server.stopServer();
		}
		finally
		{
			VHostSingleton.removeApplicationListener(next);
		}
		assertEquals(Arrays.asList("vhostCreate _defaultVHost_", "vhostInit _defaultVHost_", "vhostShutdownStart _defaultVHost_", "vhostShutdownComplete _defaultVHost_"), next.events);
		// The recorder stays a server listener, so it still logs the second run's server events
		// after its first nine; only vhost events must be absent.
		for (String event : recorder.events.subList(9, recorder.events.size()))
			assertFalse(event, event.startsWith("vhost"));
	}
}
