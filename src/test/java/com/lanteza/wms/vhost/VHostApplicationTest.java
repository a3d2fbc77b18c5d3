/*
 * Checks how the default vhost loads and unloads applications. Each test starts the shared Server
 * with a temporary config home holding an empty live folder, and a Recorder on the vhost and the
 * application logs notifier events in order. Applications are fetched by name and load only when
 * their folder exists. Shutting one down, or stopping the vhost, must report the instance
 * destroyed before the application. Setup and teardown both remove the default vhost from the
 * server's map, so a test does not get the previous test's vhost.
 */
package com.lanteza.wms.vhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.application.Application;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.IApplicationInstanceNotify;
import com.lanteza.wms.application.IApplicationNotify;
import com.lanteza.wms.server.Server;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VHostApplicationTest
{
	class Recorder implements IApplicationNotify, IApplicationInstanceNotify
	{
		/**
		 * Events are kept in arrival order as kind and name, so a test can compare the whole
		 * sequence.
		 */
		List<String> events = new ArrayList<String>();

		public void onApplicationCreate(IApplication application)
		{
			events.add("appCreate " + application.getName());
		}

		public void onApplicationDestroy(IApplication application)
		{
			events.add("appDestroy " + application.getName());
		}

		public void onApplicationInstanceCreate(IApplicationInstance appInstance)
		{
			events.add("instanceCreate " + appInstance.getName());
		}

		public void onApplicationInstanceDestroy(IApplicationInstance appInstance)
		{
			events.add("instanceDestroy " + appInstance.getName());
		}
	}

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/**
	 * Server.getInstance is shared by every test here, so only its vhost map and the system
	 * properties are reset between tests.
	 */
	private Server server = Server.getInstance();
	private IVHost vhost = null;
	private Recorder recorder = new Recorder();

	@Before
	public void startServerWithAnApplicationFolder()
	{
		System.setProperty("com.lanteza.wms.AppHome", new File("").getAbsolutePath());
		// the default vhost's home is the config home; its application folders are named after it
		System.setProperty("com.lanteza.wms.ConfigHome", new File(home.getRoot(), "vhost").getPath());
		server.getVHostList().getVHostMap().remove(IVHost.VHOST_DEFAULT);
		server.startServer();
		vhost = VHostSingleton.getInstance(IVHost.VHOST_DEFAULT);
		vhost.addApplicationListener(recorder);
		// mkdir returns true only when it creates the folder, so a missing parent or a leftover
		// folder fails the setup.
		assertTrue(new File(Application.getApplicationPath(vhost, "live")).mkdir());
	}

	@After
	public void stopServer()
	{
		server.stopServer();
		server.getVHostList().getVHostMap().remove(IVHost.VHOST_DEFAULT);
		System.clearProperty("com.lanteza.wms.ConfigHome");
	}

	// the announcements of a new application and instance, and the instance's module start, come after the
	// connection notifiers, which read the license (VHost.ConnectionNotifier, Application.ConnectionNotifier): unlicensed, they are not made
	private IApplicationInstance loadLive()
	{
		IApplication application = vhost.getApplication("live");
		application.addApplicationInstanceListener(recorder);
		return application.getAppInstance("_definst_");
	}

	@Test
	public void applicationAndInstanceAreLoadedWhenFirstAskedFor()
	{
		IApplicationInstance appInstance = loadLive();
		assertNotNull(appInstance);
		IApplication application = vhost.getApplication("live");
		assertSame(application, appInstance.getApplication());
		assertSame(appInstance, application.getAppInstance("_definst_"));
		assertEquals(Arrays.asList("live"), vhost.getApplicationNames());
		assertEquals(Arrays.asList("_definst_"), application.getAppInstanceNames());
		assertTrue(recorder.events.isEmpty());
	}

	@Test
	public void applicationWithoutAFolderIsNotLoaded()
	{
		assertNull(vhost.getApplication("nosuchapp"));
		// An empty name is refused like an unknown one, and neither lookup leaves a name in the
		// list.
		assertNull(vhost.getApplication(""));
		assertTrue(vhost.getApplicationNames().isEmpty());
	}

	@Test
	public void shutdownUnloadsTheApplicationAndTheNextRequestLoadsItAgain()
	{
		IApplication application = loadLive().getApplication();
		vhost.shutdownApplication("live");
		assertTrue(vhost.getApplicationNames().isEmpty());
		assertEquals(Arrays.asList("instanceDestroy _definst_", "appDestroy live"), recorder.events);
		// The folder is still there, so the next lookup loads a new Application object.
		assertNotSame(application, vhost.getApplication("live"));
	}

	@Test
	public void stoppingTheVHostUnloadsItsApplications()
	{
		loadLive();
		server.stopVHost(IVHost.VHOST_DEFAULT);
		assertEquals(Arrays.asList("instanceDestroy _definst_", "appDestroy live"), recorder.events);
	}
}
