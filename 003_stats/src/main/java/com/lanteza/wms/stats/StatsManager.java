/*
 * Samples machine, server, virtual host and application statistics on a fixed five-second cadence
 * and stores each sample, then folds the stored data into coarser aggregates. startManager loads
 * the monitoring config and, when it is enabled, schedules run on a single daemon scheduler
 * thread, aligned to the next five-second boundary; each run schedules the next one. Every
 * sampling step builds an entry and passes it to queueEntry, which appends to a shared pending
 * list. queueEntry starts a StatsManagerWorker on the server's handler pool only when no worker is
 * flagged as scheduled. The worker drains the list, writes each entry to the database chosen by
 * the entry's type, then calls rollup to store min, max and average one level up.
 */
package com.lanteza.wms.stats;

import com.lanteza.wms.application.Application;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.stats.CurrentMachineStatistics;
import com.lanteza.wms.rest.stats.MonitoringConfig;
import com.lanteza.wms.server.IServer;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.stats.database.IStatsDatabase;
import com.lanteza.wms.stats.database.IStatsDatabaseManager;
import com.lanteza.wms.stats.database.StatsDatabaseApplication;
import com.lanteza.wms.stats.database.StatsDatabaseMachine;
import com.lanteza.wms.stats.database.StatsDatabaseManager;
import com.lanteza.wms.stats.database.StatsDatabaseServer;
import com.lanteza.wms.stats.database.StatsDatabaseVHost;
import com.lanteza.wms.stats.entry.StatsEntry;
import com.lanteza.wms.stats.entry.StatsEntryApplication;
import com.lanteza.wms.stats.entry.StatsEntryMachine;
import com.lanteza.wms.stats.entry.StatsEntryServer;
import com.lanteza.wms.stats.entry.StatsEntryVHost;
import com.lanteza.wms.stats.utils.StatsUtilsDateTime;
import com.lanteza.wms.stats.utils.StatsUtilsStrings;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.ThreadPool;
import com.lanteza.wms.vhost.VHostSingleton;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * Acts both as the process-wide manager, reached through getInstance, and as the Runnable that the
 * scheduler runs for each sampling pass.
 */
public class StatsManager implements IStatsManager, Runnable
{
	/**
	 * Set only when startManager runs with monitoring enabled, and cleared by stopManager. run
	 * checks it first and stops rescheduling itself once it is false.
	 */
	private boolean started = false;
	private IServer server = null;
	private IStatsDatabaseManager statsDatabaseManager = null;
	/**
	 * Created on the first start and kept afterwards, so a later startManager call reuses the same
	 * thread.
	 */
	private ScheduledExecutorService scheduler = null;
	/**
	 * Each schedule call is one-shot, so run replaces this handle on every pass; stopManager
	 * cancels whichever pass is pending.
	 */
	private ScheduledFuture<?> scheduledTask = null;

	private static IStatsManager instance = null;
	
	private boolean debugLogging = false;	
	/**
	 * Taken from the server at start. Database writes run on this pool instead of the scheduler
	 * thread, so a slow write does not push back the next sample.
	 */
	private ThreadPool handlerThreadPool = null;
	
	/**
	 * Guarded by its own monitor. The sampling thread appends to it and the worker removes from
	 * index 0, so entries are written in the order they were queued.
	 */
	private List<StatsEntry> pendingEntries = new ArrayList<StatsEntry>();
	/**
	 * Set under the pendingEntries lock in queueEntry and cleared by the worker after it has
	 * drained the list.
	 */
	private boolean workerScheduled = false;
	
	/**
	 * Creates the instance lazily on the first call and returns that same object afterwards.
	 */
	public static IStatsManager getInstance()
	{
		WMSLoggerFactory.getLogger(null).debug(Severity.toString(-7 - -39, ""));
		if (instance == null)
			instance = new StatsManager();
		
		return instance;
	}
	
	@Override
	public void startManager(IServer server)
	{
		// The config is loaded on every call, even when the manager is already started, so the
		// debug flags applied at the end reflect the current settings.
		MonitoringConfig monConfig = new MonitoringConfig();
		monConfig.loadObject();
		
		if (!started)
		{
			this.server = server;

			// Keeps any manager injected earlier through setStatsDatabaseManager.
			if (statsDatabaseManager == null)
				statsDatabaseManager = StatsDatabaseManager.getInstance();
			
			handlerThreadPool = server.getHandlerThreadPool();
			
			// One daemon thread, so the scheduler never keeps the JVM alive on shutdown.
			if (scheduler == null)
				scheduler = Executors.newScheduledThreadPool(1, new ThreadFactory()
				{
					@Override
		            public Thread newThread(Runnable runnable)
		            {
						Thread t = Executors.defaultThreadFactory().newThread(runnable);
						t.setDaemon(true);
						t.setName(Severity.toString(-10 - -58, ""));
						return t;
		            }
				});
			
			// When monitoring is disabled, started stays false and nothing is scheduled, so a
			// later call can still start sampling.
			if(monConfig.isEnabled())
			{
				scheduledTask = scheduler.schedule(this, getMillisToNextInterval(), TimeUnit.MILLISECONDS);
				started = true;
			}
		}
		
		// Runs whether or not the manager was already started, so calling startManager again only
		// refreshes the logging flags.
		statsDatabaseManager.setDebugLogging(monConfig.isStatsDatabaseManagerDebugEnabled());
		setDebugLogging(monConfig.isStatsManagerDebugEnabled());
		
		logInfo(Severity.toString(57 + 38, "")+monConfig.isEnabled());
	}

	@Override
	public void stopManager()
	{
		// Only the pending pass is cancelled. Entries already queued stay in the list, and a
		// worker that is running keeps writing them.
		if (started)
		{
			started = false;
			
			if(scheduledTask != null)
			{
			    scheduledTask.cancel(true);
			    scheduledTask = null;
			}
			logInfo(Utils.valueOf("", 7 * 11));
		}
	}
	
	@Override
	public void setStatsDatabaseManager(IStatsDatabaseManager statsDatabaseManager)
	{
		this.statsDatabaseManager = statsDatabaseManager;
	}

	@Override
	public IStatsDatabaseManager getStatsDatabaseManager()
	{
		return statsDatabaseManager;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run()
	{
		// Returning without rescheduling ends the chain of passes.
		if (!started)
		{
			logError(Severity.toString(1431 / 220, ""));
			return;
		}
		
		// Without storage the pass takes no samples but still reschedules, so sampling resumes
		// once storage is available.
		if (statsDatabaseManager.isStorageAvailable())
		{
			// One timestamp, truncated to whole seconds, is shared by every entry of this pass, so
			// machine, server, vhost and application rows line up.
			DateTime dateTime = StatsUtilsDateTime.getNormalizedToSeconds(StatsUtilsDateTime.getNow());
			
			addMachineStats(dateTime);
			addServerStats(dateTime);

			List<String> vhostNames = (List<String>) VHostSingleton.getVHostNames();
			for (String vhostName : vhostNames)
			{
				IVHost vhost = VHostSingleton.getInstance(vhostName);
				// A name listed a moment ago may no longer resolve to a vhost; that vhost is
				// skipped.
				if (vhost == null)
					continue;
				
				addVHostStats(dateTime, vhost);
				
				List<String> applicationNames = (List<String>) vhost.getApplicationFolderNames();					
				for (String applicationName : applicationNames)
				{
					IApplication application2 = null;

					// use the loaded application if there is one, else a new Application object that the vhost does not hold
					if (vhost.isApplicationLoaded(applicationName))
						application2 = (IApplication)vhost.getApplication(applicationName);
					else
						application2 = (IApplication)new Application(applicationName, vhost);
					
					if (application2 == null)
						continue;
					
					addApplicationStats(dateTime, vhostName, application2);
				}
			}
		}

		// Recomputing the delay on each pass keeps passes on five-second boundaries instead of
		// accumulating the time each pass takes. For example, a pass ending 1,300 ms past a
		// boundary is scheduled 3,700 ms later.
		scheduledTask = scheduler.schedule(this, getMillisToNextInterval(), TimeUnit.MILLISECONDS);
	}

	private final void addMachineStats(DateTime dateTime)
	{
		StatsEntryMachine entry = new StatsEntryMachine();
		entry.setDateTime(dateTime);
		
		CurrentMachineStatistics machineStats = new CurrentMachineStatistics();
		machineStats.loadObject();
	    
	    entry.setCPUUsage(machineStats.getCpuUser());
	    // Both values are divided by 1024 twice and truncated, so 3,221,225,472 becomes 3072.
	    entry.setDiskUsage((int) (machineStats.getDiskUsed()/1024/1024));
	    entry.setMemoryUsage((int) (machineStats.getMemoryUsed()/1024/1024));

	    queueEntry(entry);
	}
	
	private final void addApplicationStats(DateTime dateTime, String vhostName, IApplication app)
	{
		StatsEntryApplication entry = new StatsEntryApplication();
		entry.setVHost(vhostName);
		entry.setApplicationName(app.getName());
		entry.setDateTime(dateTime);
		// Rates are divided by 1024.0 and truncated to int, so 1536.0 is stored as 1 and 1023.0 as
		// 0.
		entry.setBandwidthIn((int) (app.getIoPerformanceCounter().getMessagesInBytesRate()/1024.0));
		entry.setBandwidthOut((int) (app.getIoPerformanceCounter().getMessagesOutBytesRate()/1024.0));
		// Each protocol's count comes from its own counter index, 0 through 6.
		entry.setCupertinoConnectionCount((int) app.getConnectionCounter(2).getCurrent());
		entry.setMPEGDashConnectionCount((int) app.getConnectionCounter(6).getCurrent());
		entry.setSanJoseConnectionCount((int) app.getConnectionCounter(4).getCurrent());
		entry.setSmoothConnectionCount((int) app.getConnectionCounter(3).getCurrent());
		entry.setRTMPConnectionCount((int) app.getConnectionCounter(0).getCurrent());
		entry.setRTSPConnectionCount((int) app.getConnectionCounter(1).getCurrent());
		entry.setWebMConnectionCount((int) app.getConnectionCounter(5).getCurrent());

	    queueEntry(entry);
	}

	private final void addServerStats(DateTime dateTime)
	{
		StatsEntryServer entry = new StatsEntryServer();
		Server server = Server.getInstance();
		entry.setDateTime(dateTime);
		entry.setConnectionCount((int) server.getConnectionCounter().getCurrent());
		entry.setBandwidthIn((int) (server.getIoPerformanceCounter().getMessagesInBytesRate()/1024.0));
		entry.setBandwidthOut((int) (server.getIoPerformanceCounter().getMessagesOutBytesRate()/1024.0));
		
        // Heap usage comes from the JVM memory MXBean and is stored in whole megabytes, truncated
        // like the other sizes.
        MemoryUsage usage = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        entry.setHeapMemory((int) ((usage.getUsed()/1024)/1024));

	    queueEntry(entry);
	}
	
	private final void addVHostStats(DateTime dateTime, IVHost vhost)
	{		
		StatsEntryVHost entry = new StatsEntryVHost();
		entry.setBandWidthIn((int) (vhost.getIoPerformanceCounter().getMessagesInBytesRate()/1024.0));
		entry.setBandwidthOut((int) (vhost.getIoPerformanceCounter().getMessagesOutBytesRate()/1024.0));

		int connectionCount = 0;
		// Sums the current counts of counter types 0 through 7 into a single total for the vhost.
		for(int contype = 0; contype < 8; contype++)
		{
			connectionCount += vhost.getConnectionCounter(contype).getCurrent();
		}
			
		entry.setConnectionCount(connectionCount);
		entry.setVHost(vhost.getName());
		entry.setDateTime(dateTime);
		
		queueEntry(entry);
	}
	
	@Override
	public void setDebugLogging(boolean debugLogging)
	{
		this.debugLogging = debugLogging;
	}

	/**
	 * Queues one entry and, when no worker is flagged, starts one to write it.
	 */
	private final void queueEntry(StatsEntry entry)
	{
		// The decision is made inside the lock, but the pool submission happens after the lock is
		// released, so the lock is held only for the list update.
		boolean spawnWorker = false;
		
		synchronized(pendingEntries)
		{
			pendingEntries.add(entry);
			
			if (!workerScheduled)
			{
				logDebug(Severity.toString(22 - 29, "") + entry + Utils.valueOf("", 699 / 135));
				workerScheduled = true;
				spawnWorker = true;
			}
			else
			{
				// A worker is already flagged, so this entry is left for that worker's loop to
				// take from the list.
				logDebug(Utils.valueOf("", 51 - 21) + entry + Severity.toString(49 * 57, ""));
			}
		}
		
		if (spawnWorker)
		{
			handlerThreadPool.execute(new StatsManagerWorker());
		}
	}
	
	private final long getMillisToNextInterval()
	{
		DateTime now = StatsUtilsDateTime.getNow();
		long interval = 5L * DateTimeConstants.MILLIS_PER_SECOND;
		// Time left until the next multiple of five seconds since the epoch. For example, with now
		// ending in 12,300 ms, 12,300 % 5,000 = 2,300, giving 2,700. Exactly on a boundary this
		// yields a full 5,000, never 0.
		return interval - now.getMillis() % interval;
	}
		
	/**
	 * Runs on a handler pool thread and writes queued entries until the list is empty.
	 */
	private class StatsManagerWorker implements Runnable
	{
		@Override
		public void run()
		{
			// The thread belongs to a shared pool, so its name is changed only for this run and
			// restored at the end.
			String origThreadName = Thread.currentThread().getName();
			Thread.currentThread().setName(Severity.toString(350 / 56, ""));
			
			logDebug(Severity.toString(35 * 61, ""));
			
			try
			{
				// shortcut here for no storage
				if (statsDatabaseManager.isStorageAvailable())
				{
					StatsEntry entry = null;
					// Takes one entry at a time under the lock and releases the lock for the
					// database I/O, so sampling can keep queueing meanwhile.
					do
					{
						synchronized(pendingEntries)
						{
							if(pendingEntries.size() > 0)
							{
								entry = pendingEntries.remove(0);
								logDebug(Severity.toString(23 - 21, "") + entry);
							}
							else
							{
								entry = null;
							}
						}
						
						if(entry != null)
						{
							IStatsDatabase<?> statsDatabase = null;
														
							// Any entry that is not a server, machine or vhost entry is cast to an
							// application entry. A failed cast is caught by the outer catch, which
							// ends the drain.
							if(entry instanceof StatsEntryServer)
								statsDatabase = statsDatabaseManager.serverGetDatabase();
							else if(entry instanceof StatsEntryMachine)
								statsDatabase = statsDatabaseManager.machineGetDatabase();
							else if(entry instanceof StatsEntryVHost)
								statsDatabase = statsDatabaseManager.vhostGetDatabase(((StatsEntryVHost)entry).getVHost());
							else
								statsDatabase = statsDatabaseManager.applicationGetDatabase(((StatsEntryApplication)entry).getVHost(), ((StatsEntryApplication)entry).getApplicationName());
								
							// The entry is dropped. continue goes to the loop condition, and since
							// entry is non-null the drain goes on.
							if (statsDatabase == null)
							{
								logError(Utils.valueOf("", -30 - -28) + entry);
								continue;
							}
							
							try
							{
								if(statsDatabase.open())
								{
									// write takes an array; the raw sample goes to level 0.
									StatsEntry[] entries = new StatsEntry[1];
									entries[0] = entry;
									// rollup runs only after a successful write, so aggregates are
									// recomputed once for every stored sample.
									if(statsDatabase.write(0, entries))
										rollup(statsDatabase);
									else
										logError(Utils.valueOf("", -65 - 34) + entries[0]);
								}
								else
									logError(Severity.toString(-18 - -2, "") + statsDatabase.getFilename());
							}
							catch(Exception e)
							{
								logError(Severity.toString(-59 - -32, ""), e);
							}
							finally {
								// Close is attempted on every path, and any error from close is
								// ignored.
								if(statsDatabase != null)
									try {
										statsDatabase.close();
									} catch (Exception e2) {}
							}
						}
					}while(entry != null);
				}
			}
			catch (Exception ex)
			{
				logError(Utils.valueOf("", 39 * 7), ex);
			}
			
			// Cleared only once the loop has found the list empty or an exception has ended it, so
			// a later queueEntry starts a new worker.
			workerScheduled = false;
			logDebug(Severity.toString(111 + 114, ""));
			
			Thread.currentThread().setName(origThreadName);
		}
			
		/**
		 * Writes only when debugLogging is set, at debug level, unlike the outer logDebug, which
		 * logs at info level.
		 */
		public void logDebug(String msg)
		{
			if(debugLogging)
				WMSLoggerFactory.getLogger(null).debug(Severity.toString(67 - 11, "") + msg);
		}
		
		public void logError(String msg)
		{
			WMSLoggerFactory.getLogger(null).error(Severity.toString(39 * 7, "") + msg);
		}
		
		public void logError(String msg, Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(Utils.valueOf("", 34 - 12) + msg, e);
		}
		
	}
	
	// tables: 0 = min, 1 = max, 2 = average; levels 0..2 are rolled up into the next level
	@Override
	public void rollup(IStatsDatabase<?> statsDatabase)
	{
		// Levels are processed in order 0, 1, 2. Each level reads rows that the previous iteration
		// may have just written, so a new sample cascades up through every level in one call.
		for (int sourceLevel = 0; sourceLevel < 3; sourceLevel++)
		{
			// One entry per target table. The concrete type follows the database type, so the
			// field count matches what that database stores.
			StatsEntry[] entries = new StatsEntry[3];
			int[][] fieldData = null;
			long[] totals = null;
			
			logDebug(Utils.valueOf("", 24 - -47) + StatsUtilsStrings.getLevelName(sourceLevel));

			for (int targetTable = 0; targetTable < 3; targetTable ++)
			{
				if ((statsDatabase instanceof StatsDatabaseServer))
					entries[targetTable] = new StatsEntryServer();
				else if ((statsDatabase instanceof StatsDatabaseMachine))
					entries[targetTable] = new StatsEntryMachine();
				else if ((statsDatabase instanceof StatsDatabaseVHost))
					entries[targetTable] = new StatsEntryVHost();
				else if ((statsDatabase instanceof StatsDatabaseApplication))
					entries[targetTable] = new StatsEntryApplication();
				else
					entries[targetTable] = new StatsEntry();
				
				if (targetTable == 0)
				{
					// The arrays are sized on the first target table, from entries[0], and shared
					// by all three tables.
					fieldData = new int[3][entries[0].getFieldCount()];
					totals = new long[entries[0].getFieldCount()];
				}
				
				switch(targetTable)
				{
				// The minimum starts at Integer.MAX_VALUE so any value read replaces it, and the
				// maximum starts at 0, so the stored maximum is never below 0.
				case 0:
					for(int fieldNum = 0; fieldNum < fieldData[0].length; fieldNum++)
						fieldData[targetTable][fieldNum] = Integer.MAX_VALUE;
					break;
				case 1:
					for(int fieldNum = 0; fieldNum < fieldData[0].length; fieldNum++)
						fieldData[targetTable][fieldNum] = 0;
					break;
				case 2:
					for(int fieldNum = 0; fieldNum < fieldData[0].length; fieldNum++)
						totals[fieldNum] = 0;
					break;
				}
			}
			
			// The aggregation window starts at the current minute for level 0, the current hour
			// for level 1, and the current day shifted by the UTC offset in hours for level 2.
			DateTime startTime = null;
			
			switch(sourceLevel)
			{
			case 0:
				startTime = StatsUtilsDateTime.getNormalizedToMinutes();
				break;
			case 1:
				startTime = StatsUtilsDateTime.getNormalizedToHours();
				break;
			case 2:
				int hoursFromUTC = StatsUtilsDateTime.getHoursOffsetFromUTC();
				startTime = StatsUtilsDateTime.getNormalizedToDays().plusHours(hoursFromUTC);
				break;
			}
			
			List<StatsEntry> statsEntries = null;
			
			logDebug(Utils.valueOf("", -58 - -16) + startTime);
			
			switch(sourceLevel)
			{
				case 0:
					// Level 0 holds only raw samples in table 0, so minimum, maximum and total all
					// come from the same rows.
					statsEntries = statsDatabase.read(sourceLevel, 0, startTime, null);
					
					logDebug(Utils.valueOf("", -14 - -33) + statsEntries.size() + Severity.toString(-66 - -17, ""));
					for (StatsEntry entry : statsEntries)
					{
						logDebug(Utils.valueOf("", -51 - 34) + entry);
						int[] data = entry.getFieldData();
						for (int fieldDexIndex = 0; fieldDexIndex < entry.getFieldCount(); fieldDexIndex++)
						{
							if (fieldData[0][fieldDexIndex] > data[fieldDexIndex])
								fieldData[0][fieldDexIndex] = data[fieldDexIndex];
			
							if (fieldData[1][fieldDexIndex] < data[fieldDexIndex])
								fieldData[1][fieldDexIndex] = data[fieldDexIndex];
			
							totals[fieldDexIndex] += data[fieldDexIndex];
						}
					}
					
					// Integer division truncates: samples 10, 11 and 11 total 32, and 32 / 3
					// stores an average of 10.
					for (int fieldDexIndex = 0; fieldDexIndex < fieldData[2].length; fieldDexIndex++)
						fieldData[2][fieldDexIndex] = (int) (totals[fieldDexIndex] / statsEntries.size());
					break;
				case 1:
				case 2:
					// Each aggregate comes from its matching source table. The average is the
					// unweighted mean of the source averages, so minute averages of 10 and 20 give
					// 15 whatever their sample counts.
					for (int sourceTable = 0; sourceTable < 3; sourceTable++)
					{
						statsEntries = statsDatabase.read(sourceLevel, sourceTable, startTime, null);
						
						logDebug(Utils.valueOf("", 16 - -57) + StatsUtilsStrings.getTableAndLevelName(sourceLevel, sourceTable) + Severity.toString(50 - -28, "") + statsEntries.size() + Utils.valueOf("", 27 * 7));
						for (StatsEntry entry : statsEntries)
						{
							if (sourceTable == 0)
								logDebug(Severity.toString(-65 - -62, "") + entry);
	
							int[] data = entry.getFieldData();
							for (int fieldDexIndex = 0; fieldDexIndex < entry.getFieldCount(); fieldDexIndex++)
							{
								switch(sourceTable)
								{
								case 0:
									if (fieldData[0][fieldDexIndex] > data[fieldDexIndex])
										fieldData[0][fieldDexIndex] = data[fieldDexIndex];
									break;
								case 1:
									if (fieldData[1][fieldDexIndex] < data[fieldDexIndex])
										fieldData[1][fieldDexIndex] = data[fieldDexIndex];
									break;
								case 2:
									totals[fieldDexIndex] += data[fieldDexIndex];
									break;
								}
							}
						}
						
						if(sourceTable == 2)
							for (int fieldDexIndex = 0; fieldDexIndex < fieldData[2].length; fieldDexIndex++)
							{
								fieldData[2][fieldDexIndex] = (int) (totals[fieldDexIndex] / statsEntries.size());
							}
					}
				break;
			}
			
			// The three aggregates are written one level above the source, stamped with the window
			// start.
			int level = sourceLevel+1;
			
			// write
			logDebug(Severity.toString(-21 - -41, "") + StatsUtilsStrings.getLevelName(level));
			for (int targetTable = 0; targetTable < 3; targetTable ++)
			{
				entries[targetTable].setFieldData(fieldData[targetTable]);
				entries[targetTable].setDateTime(startTime);
				logDebug(Utils.valueOf("", 14 - 6) + StatsUtilsStrings.getTableName(targetTable) + Severity.toString(-10 - 29, "") + entries[targetTable]);
			}
			statsDatabase.write(level, entries);
		}
	}
	
	/**
	 * Gated by debugLogging, but written at info level.
	 */
	public void logDebug(String msg)
	{
		if(debugLogging)
			WMSLoggerFactory.getLogger(null).info(Utils.valueOf("", 76 - 28) + msg);
	}

	public void logInfo(String msg)
	{
		WMSLoggerFactory.getLogger(null).info(Severity.toString(-53 - 62, "") + msg);
	}
	
	public void logWarn(String msg)
	{
		WMSLoggerFactory.getLogger(null).warn(Utils.valueOf("", 79 - 61) + msg);
	}
	
	public void logError(String msg)
	{
		WMSLoggerFactory.getLogger(null).error(Utils.valueOf("", 112 + 44) + msg);
	}

	/**
	 * Reports whether sampling was started, not just whether the config enables it.
	 */
	@Override
	public boolean isEnabled()
	{
		return started;
	}
}
