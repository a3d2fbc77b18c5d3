package com.lanteza.wms.livestreamrecord.model;

/**
 * Splits a recording when its segment schedule fires; run on the virtual host's thread pool.
 */
public class LiveStreamRecordCronEventWorker implements Runnable
{
	private ILiveStreamRecord liveStreamRecord = null;

	public LiveStreamRecordCronEventWorker(ILiveStreamRecord liveStreamRecord)
	{
		this.liveStreamRecord = liveStreamRecord;
	}

	@Override
	public void run()
	{
		// One split per run; the schedule decides when it runs.
		liveStreamRecord.splitRecordingNow();
	}
}
