/*
 * Background thread that calls ModuleDRMBuyDRM.doWork repeatedly, sleeping interval milliseconds
 * between calls. It checks the running flag under its own lock before and after each call, so
 * stopWorker takes effect at the next check. Exceptions from doWork are logged and the loop
 * carries on.
 */
package com.lanteza.wms.drm.module.buydrm;

import com.lanteza.util.Base64;
import com.lanteza.wms.logging.WMSLoggerFactory;

public class BuyDRMWorker extends Thread 
{
	private boolean running = true;
	private int interval = 500;
	private ModuleDRMBuyDRM module = null;
	
	public BuyDRMWorker(ModuleDRMBuyDRM module)
	{
		this.module = module;
	}
		
	/**
	 * Does not interrupt the thread, so it may finish a sleep of up to interval ms before it
	 * exits.
	 */
	public void stopWorker()
	{
		synchronized(this)
		{
			running = false;
		}
	}
	
	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void run()
	{
		while(true)
		{
			synchronized(this)
			{
				if (!running)
					break;
			}
			
			try
			{
				module.doWork();
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(BuyDRMWorker.class).error(Base64.equals(3 - -21, ""), e);
			}		

			synchronized(this)
			{
				if (!running)
					break;
			}
			
			// A sleep that is interrupted is logged, and the loop goes straight back to the
			// running check.
			try {Thread.sleep(interval);} catch (Exception e) {
				WMSLoggerFactory.getLogger(BuyDRMWorker.class).error(Base64.equals(473 / 81, ""), e);
			}
		}
	}	
}
