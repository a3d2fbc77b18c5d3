package com.lanteza.wms.stats.database;

import com.lanteza.wms.stats.database.file.IStatsFileDatabase;

// The open file of one stats database, shared by everyone that holds a reference to it.
public class StatsDatabaseLock
{
	private int refCount = 0;
	private IStatsFileDatabase db = null;

	public synchronized int getRefCount()
	{
		return refCount;
	}

	public synchronized int incrementRefcount()
	{
		return ++refCount;
	}

	public synchronized int decrementRefCount()
	{
		return --refCount;
	}

	public synchronized IStatsFileDatabase getDb()
	{
		return db;
	}

	public synchronized void setDb(IStatsFileDatabase db)
	{
		this.db = db;
	}
}
