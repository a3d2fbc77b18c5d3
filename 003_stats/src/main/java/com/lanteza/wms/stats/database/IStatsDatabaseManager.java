package com.lanteza.wms.stats.database;

@SuppressWarnings("rawtypes")
public interface IStatsDatabaseManager
{
	public void setStorageRoot(String root);

	public boolean isStorageAvailable();

	public void checkStorage();

	public IStatsDatabase applicationGetDatabase(String vhostName, String appName);

	public IStatsDatabase vhostGetDatabase(String vhostName);

	public IStatsDatabase serverGetDatabase();

	public IStatsDatabase machineGetDatabase();

	public void serverDeleteDatabase();

	public void machineDeleteDatabase();

	public void vhostDeleteDatabase(String vhostName);

	public void applicationDeleteDatabase(String vhostName, String appName);

	public void setDebugLogging(boolean debugLogging);
}
