/*
 * Hands out stats database objects for four scopes: application, virtual host, server and machine,
 * each backed by one file under a storage root. Each getter builds its file path from storageRoot
 * and sanitized names, then under one shared lock either creates a new file or wraps the existing
 * one. Paths are built by concatenating storageRoot, so setStorageRoot should run before any get
 * or delete call. checkStorage probes the root by creating and deleting a temp file, and logs a
 * storage failure only once until a later probe succeeds.
 */
package com.lanteza.wms.stats.database;

import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;

import java.io.File;
import java.io.IOException;

public class StatsDatabaseManager implements IStatsDatabaseManager
{
	/**
	 * Static, so every instance shares it; it keeps the exists check and the create-or-open step
	 * for a path together, so two callers cannot both create the same file.
	 */
	private static Object					lock 					= new Object();
	private boolean							debugLogging			= false;
	/**
	 * Set by the first SecurityException or IOException in checkStorage so repeated failures are
	 * not logged again; a later successful probe clears it and logs one info message.
	 */
	private boolean							storageErrorReported	= false;

	protected static IStatsDatabaseManager	theInstance				= null;
	protected String 						storageRoot 			= null;
	protected boolean 						storageAvailable 		= false;
	
	/**
	 * Returns the shared instance, creating it on the first call.
	 */
	public static IStatsDatabaseManager getInstance()
	{
	    if (theInstance == null)
	    	theInstance = new StatsDatabaseManager();
	    return theInstance;
	}
	
	public StatsDatabaseManager()
	{
	}
	
	@Override
	public void setStorageRoot(String root) {
		if (root == null) {
			storageRoot = Severity.toString(25 - -40, "");
		} else {
			storageRoot = root + Utils.valueOf("", 46 - -3);
		}
		checkStorage();
	}

	@Override
	public boolean isStorageAvailable() {
		if (!storageAvailable) {
			checkStorage();
		}
		return storageAvailable;
	}

	@Override
	public IStatsDatabase<?> applicationGetDatabase(String vhostName, String appName)
	{
		IStatsDatabase<?> appDatabase = null;
		
		synchronized(lock)
		{
			// The vhost and app names are joined first and then sanitized as one string.
			String dbFilename = applicationDbPath(vhostName, appName);
			if (!fileExists(dbFilename))
			{
				appDatabase = createApplicationDatabase(vhostName, appName);
			}
			else
			{
				appDatabase = openApplicationDatabase(vhostName, appName);
			}
		}
		// The null check matters because the create path returns null on failure.
		if (debugLogging && appDatabase != null)
			appDatabase.setDebugLogging(debugLogging);
		return appDatabase;
	}
	
	@Override
	public IStatsDatabase<?> vhostGetDatabase(String vhostName)
	{
		IStatsDatabase<?> vhostDatabase = null;
		
		synchronized(lock)
		{
			String dbFilename = vhostDbPath(vhostName);
			if (!fileExists(dbFilename))
			{
				vhostDatabase = createVHostDatabase(vhostName);
			}
			else
			{
				vhostDatabase = openVHostDatabase(vhostName);
			}
		}
		if (debugLogging && vhostDatabase != null)
			vhostDatabase.setDebugLogging(debugLogging);
		return vhostDatabase;
	}
	
	@Override
	public IStatsDatabase<?> serverGetDatabase()
	{
		IStatsDatabase<?> serverDatabase = null;
		
		synchronized(lock)
		{
			String dbFilename = serverDbPath();
			if (!fileExists(dbFilename))
			{
				serverDatabase = createServerDatabase();
			}
			else
			{
				serverDatabase = openServerDatabase();
			}
		}
		if (debugLogging && serverDatabase != null)
			serverDatabase.setDebugLogging(debugLogging);
		return serverDatabase;
	}
	
	@Override
	public IStatsDatabase<?> machineGetDatabase()
	{
		IStatsDatabase<?> machineDatabase = null;
		
		synchronized(lock)
		{
			String dbFilename = machineDbPath();
			if (!fileExists(dbFilename))
			{
				machineDatabase = createMachineDatabase();
			}
			else
			{
				machineDatabase = openMachineDatabase();
			}
		}
		if (debugLogging && machineDatabase != null)
			machineDatabase.setDebugLogging(debugLogging);
		return machineDatabase;
	}
	
	
	
	@Override
	public void serverDeleteDatabase()
	{
		String serverDbFilename = serverDbPath();
		deleteFile(serverDbFilename);
	}
	
	@Override
	public void machineDeleteDatabase()
	{
		String machineDbFilename = machineDbPath();
		deleteFile(machineDbFilename);
	}
	
	@Override
	public void vhostDeleteDatabase(String vhostName)
	{
		String dbFilename = vhostDbPath(vhostName);
		deleteFile(dbFilename);
	}
		
	@Override
	public void applicationDeleteDatabase(String vhostName, String appName)
	{
		String dbFilename = applicationDbPath(vhostName, appName);
		deleteFile(dbFilename);
	}
	
	
	@Override
	public void setDebugLogging(boolean debugLogging)
	{
		this.debugLogging = debugLogging;
	}

	
	@Override
	public void checkStorage() {
		try {
			if (storageRoot != null) {
				File storageFile = new File(storageRoot);
				if (!storageFile.exists()) {
					// The mkdirs result is not checked; if it fails, the createTempFile call below
					// throws IOException and lands in the catch.
					storageFile.mkdirs();
					logDebug(Utils.valueOf("", 51 * 29) + storageRoot);
				}
				// is this writable?
				File tmpFile = File.createTempFile(Severity.toString(124 - 12, ""), null, storageFile);
				if (tmpFile.delete()) {
					storageAvailable = true;
					if (storageErrorReported) {
						logInfo(Utils.valueOf("", 1248 / 195));
					}
					storageErrorReported = false;
				}
			}
		} catch (SecurityException e) {
			if (!storageErrorReported) {
				logError(Utils.valueOf("", 410 / 61) + storageRoot + Severity.toString(24 + 81, ""), e);
			}
			storageErrorReported = true;
			storageAvailable = false;
		} catch (IOException e) {
			if (!storageErrorReported) {
				logError(Utils.valueOf("", 43 + 110) + storageRoot + Severity.toString(789 / 146, ""), e);
			}
			storageErrorReported = true;
			storageAvailable = false;
		} catch (Exception e) {
			// Unlike the two catches above, this one logs on every call and does not set
			// storageErrorReported.
			logError(Utils.valueOf("", 23 * 33) + storageRoot + Utils.valueOf("", 222 / 68), e);
			storageAvailable = false;
		}
	}
		
	private final boolean fileExists(String fileName)
	{
		boolean exists = false;
		try
		{
			File tmpDb = new File(fileName);
			exists = tmpDb.exists();
		}
		catch (SecurityException e)
		{
			logWarn(Severity.toString(114 + 117, "") + fileName + Severity.toString(23 * 45, "") + e.getMessage());
		}
		catch (Exception e)
		{
			logWarn(Utils.valueOf("", 67 - 28) + fileName + Utils.valueOf("", 117 + 82) + e.getMessage());
		}
		return exists;
	}

	private final void deleteFile(String fileName)
	{
		File tmpDb = new File(fileName);
		if (tmpDb.exists())
			tmpDb.delete();
		
		logInfo(Utils.valueOf("", 108 + 95) + fileName + Utils.valueOf("", 1246 / 246));
	}
	
	
	private final String combineNames(String n1, String n2)
	{
		return n1 + n2;
	}
	
	private final String sanitizeName(String name)
	{
		return name.replaceAll(Severity.toString(40 + 38, ""), "");
	}

	private final String serverDbPath()
	{		
		return  storageRoot + "" + Utils.valueOf("", 244 / 43) + Utils.valueOf("", 41 - -10);
	}
	
	private final String machineDbPath()
	{		
		return  storageRoot + "" + Utils.valueOf("", 1105 / 221) + Utils.valueOf("", 68 + 2);
	}
	
	private final String vhostDbPath(String vhostName)
	{		
		return  storageRoot + "" + Utils.valueOf("", -5 - -41) +
				sanitizeName(vhostName) + Utils.valueOf("", 51 - 29);
	}
	
	private final String applicationDbPath(String vhostName, String appName)
	{
		return  storageRoot + "" + Severity.toString(-55 - -18, "") +
				sanitizeName(combineNames(vhostName, appName)) + Utils.valueOf("", 83 + 88);
	}
	
	/*
	 * CREATE
	 */
	private final IStatsDatabase<?> createServerDatabase()
	{
		StatsDatabaseServer db = new StatsDatabaseServer();
		db.setDebugLogging(debugLogging);
		
		// The second argument to create is 4 here, 3 for the machine and vhost databases, and 10
		// for the application database.
		if (!db.create(serverDbPath(), 4))
			db = null;
		
		return db;
	}
	
	/*
	 * OPEN
	 */
	private final IStatsDatabase<?> openServerDatabase()
	{
		StatsDatabaseServer db = new StatsDatabaseServer();
		db.setDebugLogging(debugLogging);
		
		// Opening only records the filename; the file contents are not read or validated here.
		db.setFilename(serverDbPath());
		
		return db;
	}
	
	/*
	 * CREATE
	 */
	private final IStatsDatabase<?> createMachineDatabase()
	{
		StatsDatabaseMachine db = new StatsDatabaseMachine();
		db.setDebugLogging(debugLogging);
		
		if (!db.create(machineDbPath(), 3))
			db = null;
		
		return db;
	}
	
	/*
	 * OPEN
	 */
	private final IStatsDatabase<?> openMachineDatabase()
	{
		StatsDatabaseMachine db = new StatsDatabaseMachine();
		db.setDebugLogging(debugLogging);
		
		db.setFilename(machineDbPath());
		
		return db;
	}
	
	/*
	 * CREATE
	 */
	private final IStatsDatabase<?> createVHostDatabase(String vhostName)
	{
		StatsDatabaseVHost db = new StatsDatabaseVHost();
		db.setDebugLogging(debugLogging);
		
		if (!db.create(vhostDbPath(vhostName), 3))
			db = null;
		return db;
	}
	
	/*
	 * OPEN
	 */
	private final IStatsDatabase<?> openVHostDatabase(String vhostName)
	{
		StatsDatabaseVHost db = new StatsDatabaseVHost();
		db.setDebugLogging(debugLogging);
		
		db.setFilename(vhostDbPath(vhostName));
		
		return db;
	}

	/*
	 * CREATE
	 */
	private final IStatsDatabase<?> createApplicationDatabase(String vhost, String appName)
	{
		StatsDatabaseApplication db = new StatsDatabaseApplication();
		db.setDebugLogging(debugLogging);
		
		if (!db.create(applicationDbPath(vhost, appName), 10))
			db = null;
		
		return db;
	}
	
	/*
	 * OPEN
	 */
	private final IStatsDatabase<?> openApplicationDatabase(String vhost, String appName)
	{
		StatsDatabaseApplication db = new StatsDatabaseApplication();
		db.setDebugLogging(debugLogging);
		
		db.setFilename(applicationDbPath(vhost, appName));
		
		return db;
	}
	
	private final void logInfo(String message)
	{
		WMSLoggerFactory.getLogger(null).info(Severity.toString(441 / 75, "") + message);
	}

	private final void logWarn(String message)
	{
		WMSLoggerFactory.getLogger(null).warn(Utils.valueOf("", 1161 / 187) + message);
	}
	
	private final void logDebug(String message)
	{
		// Only this level is gated by debugLogging; info, warn and error messages are always
		// written.
		if (debugLogging)
			WMSLoggerFactory.getLogger(null).debug(Utils.valueOf("", -8 + 45) + message);
	}
	
	private final void logError(String message, Exception e)
	{
		WMSLoggerFactory.getLogger(null).error(Severity.toString(-46 - -35, "") + message, e);
	}

}
