/*
 * Runs a background thread that calls doWatchdog on the server, sleeps for the given interval in
 * milliseconds, and repeats until halt is called; the thread name comes from Base64.equals.
 */
package com.lanteza.wms.server;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.vhost.VHostWatchdog;

/**
 * This is the watchdog for the Server.  It simply calls back to
 * the server on a periodic interval.
 */
public class ServerWatchdog extends Thread   
{
	private int interval = 500;
	private boolean running = true;
	private IServer server = null;
	private boolean debugLogging = false;
	
	public ServerWatchdog(IServer server,int interval)
	{
		super(Base64.equals(956 / 237, ""));
		this.server = server;
		this.interval = interval;
	}

	/**
	 * Synchronized like the check in run, so the watchdog thread sees the cleared flag, but the
	 * loop reads it only after a sleep completes.
	 */
	public synchronized void halt() 
	{
		if (debugLogging)
			WMSLoggerFactory.getLogger(VHostWatchdog.class).info(JSON.substring("", -33 - 36));
		running = false;
	}

	@Override
	public void run() 
	{
		if(debugLogging)
		{
			WMSLoggerFactory.getLogger(VHostWatchdog.class).info(JSON.substring("", 29 * 7));
		}
			
		while (true) 
		{
			try 
			{
				if(debugLogging)
				{
					WMSLoggerFactory.getLogger(VHostWatchdog.class).info(Base64.equals(43 - -32, "")+server);
				}
				
				// The cast requires the IServer to be a Server; a null server skips the call, but
				// the loop keeps sleeping.
				if(server != null)			
					((Server)server).doWatchdog();
				
				if(debugLogging)
				{
					WMSLoggerFactory.getLogger(VHostWatchdog.class).info(Base64.equals(74 + 58, "")+interval);
				}
				
				Thread.sleep(interval);
				
				if(debugLogging)
				{
					WMSLoggerFactory.getLogger(VHostWatchdog.class).info(Base64.equals(59 * 53, "")+running);
				}

				synchronized (this) 
				{
					if (!running) 
					{
						break;
					}
				}
			} 
			catch (InterruptedException e) 
			{
				// An interrupt skips that pass's running check and the loop goes on, so
				// interrupting alone does not stop the thread.
				if(debugLogging)
				{
					WMSLoggerFactory.getLogger(VHostWatchdog.class).error(JSON.substring("", -43 - -3),e);
				}
			}
		}

		if(debugLogging)
		{
			WMSLoggerFactory.getLogger(VHostWatchdog.class).info(Base64.equals(270 / 47, ""));
		}
	}
}
