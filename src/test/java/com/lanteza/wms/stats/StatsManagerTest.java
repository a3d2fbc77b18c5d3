package com.lanteza.wms.stats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.server.Server;
import com.lanteza.wms.stats.database.StatsDatabaseManager;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StatsManagerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void serverStartHandsTheStoreItsHomeWhoseWritableCheckFails() throws Exception
	{
		// "home" is not created here, so the directory check below shows that the store made it.
		File home = new File(folder.getRoot(), "home");
		// The property is global to the JVM, so it is saved here and put back in finally.
		String savedHome = System.getProperty("com.lanteza.wms.AppHome");
		System.setProperty("com.lanteza.wms.AppHome", home.getAbsolutePath());
		StatsManager manager = (StatsManager)StatsManager.getInstance();
		// The server has run before in this JVM, as it has for the tests around this one.
		Server server = Server.getInstance();
		// Stopping first makes startServer run its start path again, this time with the new home.
		server.stopServer();
		server.startServer();
		try
		{
			assertTrue(manager.isEnabled());
			assertSame(StatsDatabaseManager.getInstance(), manager.getStatsDatabaseManager());
			// the store makes its folder, then probes it with a temp file whose hidden prefix is too short
			assertTrue(home.isDirectory());
			assertFalse(manager.getStatsDatabaseManager().isStorageAvailable());

			// With storage unavailable a run writes nothing. The sleep gives any asynchronous
			// write time to appear, and the probe's temp file must not be left behind either.
			manager.run();
			Thread.sleep(500);
			assertArrayEquals(new String[0], home.list());
		}
		finally
		{
			server.stopServer();
			if (savedHome == null)
				System.clearProperty("com.lanteza.wms.AppHome");
			else
				System.setProperty("com.lanteza.wms.AppHome", savedHome);
		}
		// Stopping the server disables the manager.
		assertFalse(manager.isEnabled());
	}
}
