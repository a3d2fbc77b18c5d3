package com.lanteza.wms.stats.database;

import com.lanteza.wms.stats.entry.StatsEntry;

import java.util.List;

import org.joda.time.DateTime;

public interface IStatsDatabase<T extends StatsEntry>
{
	public String getFilename();

	public void setFilename(String filename);

	public boolean create(String filename, int tableCount);

	public boolean open();

	@SuppressWarnings("rawtypes")
	public List read(int dbLevel, int dbTable, DateTime startDateTime, DateTime endDateTime);

	public boolean write(int dbLevel, StatsEntry[] entries);

	public boolean delete(int dbLevel, DateTime time);

	public void close();

	public void setDebugLogging(boolean debugLogging);

	public int getRefCount();

	public void dumpDebug();
}
