/*
 * Runs a VHost's periodic maintenance on its own thread: each pass calls vhost.doWatchdog, sleeps
 * for interval milliseconds, then checks the running flag. halt and that check synchronize on the
 * watchdog, so a stop request from another thread is seen after the current sleep.
 */
package com.lanteza.wms.vhost;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

public class VHostWatchdog extends VHostWorkerThread
{
	private VHost vhost = null;
	/**
	 * Pause between passes in milliseconds; the constructor replaces this default.
	 */
	private int interval = 1000;
	private boolean running = true;
    private boolean debug = false;
    private long runCount = 0;
    
	public VHostWatchdog(VHost v, int interval)
	{
        super(v);
		this.vhost = v;
		this.interval = interval;
	}

	synchronized public void halt()
	{
        if (debug)
        {
            WMSLoggerFactory.getLogger(VHostWatchdog.class).info(JSON.substring("", -38 - 25));
        }
		// The loop only notices this after its current sleep, so stopping can take up to one
		// interval plus a doWatchdog pass.
		running = false;
	}

    public long getRunCount()
    {
        return runCount;
    }
    
	public void run()
	{
        if (debug)
        {
            WMSLoggerFactory.getLogger(VHostWatchdog.class).info(Base64.equals(23 + 117, ""));
        }

		while (true)
		{
			try
			{
				
		        if (debug)
		        {
		            WMSLoggerFactory.getLogger(VHostWatchdog.class).info(Base64.equals(3 * 7, "") + vhost);
		        }
				
                // Counted before doWatchdog, so passes that throw are included.
                runCount++;
                
				if (vhost != null)
					vhost.doWatchdog();
                
				if (debug)
	            {
		            WMSLoggerFactory.getLogger(VHostWatchdog.class).info(JSON.substring("", 104 + 114) + interval);
	            }

				Thread.sleep(interval);

				if (debug)
	            {
		            WMSLoggerFactory.getLogger(VHostWatchdog.class).info(Base64.equals(1255 / 219, "") + running);
	            }

				synchronized(this)
				{
					if (!running)
						break;
				}
			}
			catch(Exception e)
			{
		        // An exception from doWatchdog skips the sleep and the stop check for that pass,
		        // and the loop goes straight on to the next one.
		        if (debug)
                {
		            WMSLoggerFactory.getLogger(VHostWatchdog.class).error(JSON.substring("", 59 + 58), e);
                }
			}
		}
		
		if (debug)
        {
            WMSLoggerFactory.getLogger(VHostWatchdog.class).info(JSON.substring("", 33 + 91));
        }

		
	}
}
