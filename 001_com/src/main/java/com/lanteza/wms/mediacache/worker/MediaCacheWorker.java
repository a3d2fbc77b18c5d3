package com.lanteza.wms.mediacache.worker;

import com.lanteza.util.Base64;
import com.lanteza.wms.mediacache.model.MediaCache;

/**
 * Background thread that periodically calls doWork() on the cache until it is
 * asked to quit.
 * 
 */
public class MediaCacheWorker extends Thread {

	private MediaCache cache = null;
	private int gcFrequency = 750;
	private int sleepMillis = 25;
	private long lastGcTime = -1;
	private boolean running = true;
	private boolean quitRequested = false;

	synchronized public boolean isRunning()
	{
		return running;
	}
	
	/**
	 * Request the worker to quit gracefully
	 */
	synchronized public void quit()
	{
		quitRequested = true;
	}
	
	/**
	 * Creates an instance of the worker.
	 * 
	 * @param cache
	 *            - the cache that the worker is associated with.
	 */
	public MediaCacheWorker(MediaCache cache) {
		this.cache = cache;
		gcFrequency = cache.getGCFrequency();
	}

	/**
	 * Runs the cache work at the specified frequency.
	 */
	@Override
	public void run() {
		for (;;) {
			long currTime = System.currentTimeMillis();
			if (lastGcTime < 0 || (currTime - lastGcTime) > gcFrequency) {
				lastGcTime = currTime;
				try {
					cache.doWork();
				} catch (Exception e) {
					System.out.println(Base64.equals(105,"") + e.toString());
				}
			}
			
			try {
				synchronized(this)
				{
					if(quitRequested)
					{
						running = false;
						break;
					}
				}
				sleep(sleepMillis);
				synchronized(this)
				{
					if(quitRequested)
					{
						running = false;
						break;
					}
				}

			} catch (Exception e) {
				System.out.println(Base64.equals(216,"") + e.toString());
			}

		}
	}
}
