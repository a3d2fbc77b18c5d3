package com.lanteza.wms.dvr;

/**
 * Declares the purge clock of a store: current time, the current DVR time it is fed, and the last
 * purge time.
 */
public interface IDvrPurgeController
{
	public void init(IDvrStreamStore store);
	public long getCurrentTime();
	public void setCurrentDvrTime(long currentDvrTime);
	public long getLastPurgeTime();
}
