package com.lanteza.wms.stats.database.file;

public interface IStatsFileDatabase
{
	public void close();

	public boolean writeEmptyDatabase(String filename);

	public IStatsFileDatabaseLevel getLevel(int levelIndex);

	public void putLevel(int levelIndex, StatsFileDatabaseLevel level);

	public boolean isValidSecondsTime(long secondsTime);

	public StatsFileDatabaseStorageContext getStorageContext();

	public long getEpoch();

	public int getVersion();

	public int getFlags();
}
