package com.lanteza.wms.dvr;

/**
 * Declares callbacks for recording state changes of a store, plus a time reset carrying the old
 * and new packet times and a time map record.
 */
public interface IDvrRecordingListener
{
	public void recordingStarted(IDvrStreamStore store);
	public void recordingPaused(IDvrStreamStore store);
	public void recordingResumed(IDvrStreamStore store);
	public void recordingReset(IDvrStreamStore store);
	public void recordingStopped(IDvrStreamStore store);
	public void timeReset(IDvrStreamStore store, long oldPacketTime, long newPacketTime, TimeMapRecord timeMapRecord);
}
