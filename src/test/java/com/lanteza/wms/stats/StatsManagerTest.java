package com.lanteza.wms.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.server.Server;
import com.lanteza.wms.stats.database.IStatsDatabase;
import com.lanteza.wms.stats.database.IStatsDatabaseManager;
import com.lanteza.wms.stats.database.StatsDatabaseManager;
import com.lanteza.wms.stats.database.StatsDatabaseServer;
import com.lanteza.wms.stats.entry.StatsEntry;
import com.lanteza.wms.stats.entry.StatsEntryServer;
import com.lanteza.wms.stats.utils.StatsUtilsDateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

public class StatsManagerTest
{
	// The server's stats database kept in memory: the file database's file modes and atom names are hidden strings, so it opens no file.
	static class MemoryServerDatabase extends StatsDatabaseServer
	{
		final Map<String, List<StatsEntry>> tables = new ConcurrentHashMap<String, List<StatsEntry>>();

		List<StatsEntry> rows(int level, int table)
		{
			List<StatsEntry> rows = tables.get(level + ":" + table);
			return rows == null ? new ArrayList<StatsEntry>() : rows;
		}

		@Override
		public boolean open()
		{
			return true;
		}

		@Override
		public void close()
		{
		}

		@Override
		public boolean write(int level, StatsEntry[] entries)
		{
			for (int table = 0; table < entries.length; table++)
				tables.computeIfAbsent(level + ":" + table, key -> new CopyOnWriteArrayList<StatsEntry>()).add(entries[table]);
			return true;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public List read(int level, int table, DateTime start, DateTime end)
		{
			List<StatsEntry> result = new ArrayList<StatsEntry>();
			for (StatsEntry entry : rows(level, table))
			{
				if (!entry.getDateTime().isBefore(start) && (end == null || !entry.getDateTime().isAfter(end)))
					result.add(entry);
			}
			return result;
		}
	}

	// Rollups read from the start of the current minute: keep clear of its end.
	private static void awayFromMinuteEnd() throws InterruptedException
	{
		while (StatsUtilsDateTime.getNow().getSecondOfMinute() >= 57)
			Thread.sleep(200);
	}

	private static StatsEntryServer entry(DateTime time, int connections)
	{
		StatsEntryServer entry = new StatsEntryServer(time);
		entry.setConnectionCount(connections);
		return entry;
	}

	private static int connections(List<StatsEntry> rows)
	{
		return ((StatsEntryServer)rows.get(rows.size() - 1)).getConnectionCount();
	}

	@Test
	public void serverStartsTheManagerWhichStoresAndRollsUpServerStats() throws Exception
	{
		final MemoryServerDatabase database = new MemoryServerDatabase();
		StatsManager manager = (StatsManager)StatsManager.getInstance();
		IStatsDatabaseManager saved = manager.getStatsDatabaseManager();
		manager.setStatsDatabaseManager(new StatsDatabaseManager()
		{
			@Override
			public boolean isStorageAvailable()
			{
				return true;
			}

			@Override
			public IStatsDatabase<?> serverGetDatabase()
			{
				return database;
			}

			@Override
			public IStatsDatabase<?> machineGetDatabase()
			{
				return null;
			}

			@Override
			public IStatsDatabase<?> vhostGetDatabase(String vhostName)
			{
				return null;
			}

			@Override
			public IStatsDatabase<?> applicationGetDatabase(String vhostName, String appName)
			{
				return null;
			}
		});
		// The server has run before in this JVM, as it has for the tests around this one.
		Server server = Server.getInstance();
		server.startServer();
		server.stopServer();
		server.startServer();
		try
		{
			assertTrue(manager.isEnabled());
			awayFromMinuteEnd();
			manager.run();
			for (int i = 0; i < 50 && database.rows(3, 2).isEmpty(); i++)
				Thread.sleep(50);
			assertFalse("no server stats stored", database.rows(0, 0).isEmpty());
			assertTrue(((StatsEntryServer)database.rows(0, 0).get(0)).getHeapMemory() > 0);
			for (int level = 1; level < 4; level++)
			{
				for (int table = 0; table < 3; table++)
					assertFalse(level + ":" + table, database.rows(level, table).isEmpty());
			}
		}
		finally
		{
			server.stopServer();
			manager.setStatsDatabaseManager(saved);
		}
		assertFalse(manager.isEnabled());
	}

	@Test
	public void rollupKeepsMinimumMaximumAndAverageAtEachLevel() throws Exception
	{
		DateTimeZone zone = DateTimeZone.getDefault();
		DateTimeZone.setDefault(DateTimeZone.UTC);
		try
		{
			awayFromMinuteEnd();
			MemoryServerDatabase database = new MemoryServerDatabase();
			DateTime minute = StatsUtilsDateTime.getNormalizedToMinutes();
			database.write(0, new StatsEntry[] { entry(minute.plusSeconds(1), 2) });
			database.write(0, new StatsEntry[] { entry(minute.plusSeconds(2), 9) });
			database.write(0, new StatsEntry[] { entry(minute.plusSeconds(3), 4) });
			DateTime hour = StatsUtilsDateTime.getNormalizedToHours();
			database.write(1, new StatsEntry[] { entry(hour, 1), entry(hour, 20), entry(hour, 11) });

			StatsManager.getInstance().rollup(database);

			assertEquals(2, connections(database.rows(1, 0)));
			assertEquals(9, connections(database.rows(1, 1)));
			assertEquals(5, connections(database.rows(1, 2)));
			for (int level = 2; level < 4; level++)
			{
				assertEquals(1, connections(database.rows(level, 0)));
				assertEquals(20, connections(database.rows(level, 1)));
				assertEquals(8, connections(database.rows(level, 2)));
			}
		}
		finally
		{
			DateTimeZone.setDefault(zone);
		}
	}
}
