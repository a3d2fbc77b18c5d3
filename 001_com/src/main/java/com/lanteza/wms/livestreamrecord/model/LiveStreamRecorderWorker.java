/*
 * Loops calling work on the recorder with a 50 ms sleep between calls, and always ends with one
 * workStop call followed by running turning false. The loop stops when quit is set, when the
 * thread is interrupted during its sleep, or when work throws, which is logged.
 */
package com.lanteza.wms.livestreamrecord.model;

import com.lanteza.wms.logging.WMSLoggerFactory;

/**
 * Thread that moves a stream's packets into the recording until it is told to quit, then closes the recording.
 */
public class LiveStreamRecorderWorker extends Thread
{
	private static final int WORK_INTERVAL = 50;

	private ILiveStreamRecord liveStreamRecord = null;
	private volatile boolean quit = false;
	/**
	 * True from construction, before start is called, and false only after workStop has returned
	 * or thrown.
	 */
	private volatile boolean running = true;

	public LiveStreamRecorderWorker(ILiveStreamRecord liveStreamRecord)
	{
		this.liveStreamRecord = liveStreamRecord;
		setName("LiveStreamRecorderWorker");
	}

	@Override
	public void run()
	{
		try
		{
			while (!quit)
			{
				liveStreamRecord.work();
				// quit is checked again, so a quit that arrives during work skips the sleep.
				if (!quit)
					Thread.sleep(WORK_INTERVAL);
			}
		}
		catch (InterruptedException e)
		{
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(LiveStreamRecorderWorker.class).error("run", e);
		}
		finally
		{
			try
			{
				liveStreamRecord.workStop();
			}
			finally
			{
				// Set in an inner finally, so running() reports the end even if workStop throws.
				running = false;
			}
		}
	}

	public void quit()
	{
		// Only sets a flag: the loop ends after the current work call and sleep; interrupting the
		// thread cuts the sleep short.
		quit = true;
	}

	public boolean running()
	{
		return running;
	}
}
