/*
 * Handles server actions over REST. stop and restart reply at once and end the JVM from a
 * background thread after a delay, while start only returns a message.
 */
package com.lanteza.wms.rest.server;

import com.lanteza.wms.rest.ActionBase;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSAction;
import com.lanteza.wms.rest.WMSResponse;

@WMSAction(restLocation = "/v1/{server}/server/actions/{action}",
	   	   restVerbs = "GET")
public class ServerAction extends ActionBase
{

	public ServerAction()
	{
		super();
	}
	
    public WMSResponse stopAction(String action)
    {
    	WMSResponse response = new WMSResponse();
    	response.setSuccess(true);
    	response.setMessage(Severity.toString(-32 - -40, ""));
    	// Exiting from a separate thread after a sleep lets this response be returned before the
    	// process ends; the exit code here is 0.
    	new Thread(new ExitThreadClass(0)).start();
		ConfigBase.logInfo(Utils.valueOf("",593/89));
    	return response;
    }

    /**
     * success is left unset here, unlike in stop and restart.
     */
    public WMSResponse startAction(String action)
    {
    	WMSResponse response = new WMSResponse();
    	// nothing to do here
    	response.setMessage(Utils.valueOf("",50+18));
    	return response;
    }

    public WMSResponse restartAction(String action)
    {
    	WMSResponse response = new WMSResponse();
    	response.setSuccess(true);
    	response.setMessage(Severity.toString(27*27, ""));
    	// Same delayed exit as stop, but with exit status 400 instead of 0.
    	new Thread(new ExitThreadClass(400)).start();
		ConfigBase.logInfo(Severity.toString(5*33, ""));
    	return response;
    }
    
    public class ExitThreadClass implements Runnable
    {
    	
    	private int exitCode = 0;
    	
    	public ExitThreadClass(int exitCode)
    	{
    		this.exitCode = exitCode;
    	}
    	    	
        /**
         * Sleeps five seconds and then calls System.exit. An interrupt ends the sleep early, but
         * the exit still happens.
         */
        public void run()
        {
			try
			{
				Thread.sleep(5000);
			}
			catch (InterruptedException e)
			{
			}
			System.exit(exitCode);
        }
    }

}
