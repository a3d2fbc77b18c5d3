package com.lanteza.wms.dvr;

/**
 * Declares a loader of stored recordings. DvrRecordingsLoader needs init before
 * loadArchivedRecordings.
 */
public interface IDvrRecordingsLoader
{
	public void init(IDvrStreamManager streamManager);
	public void loadArchivedRecordings();
}
