package com.lanteza.wms.stats.database.file;

// A row of a level and the time, in seconds, stored in it.
public class StatsFileDatabaseTime
{
	public int row = -1;
	public long time = -1;
}
