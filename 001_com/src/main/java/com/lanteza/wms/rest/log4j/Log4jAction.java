/*
 * Handles GET requests on a per-logger route. doInit takes the logger name from the request
 * attributes, and each action method then changes log4j state. reloadAction resets the whole log4j
 * configuration and rebuilds it from a properties resource on the class path. Each level action
 * looks the logger up without creating it and sets its level to DEBUG, INFO, WARN, ERROR or FATAL.
 * Each action returns a WMSResponse whose success flag is set to true only when the change was
 * applied.
 */
package com.lanteza.wms.rest.log4j;

import com.lanteza.wms.rest.ActionBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSAction;
import com.lanteza.wms.rest.WMSResponse;

import java.net.URL;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.restlet.resource.ResourceException;

@WMSAction(
	restLocation="/v1/{server}/log4j/{logger}/{action}", 
	restVerbs="GET"
)
public class Log4jAction extends ActionBase
{
	/**
	 * Set from the request attributes in doInit, so the action methods depend on doInit having run
	 * first.
	 */
	String logName;
	
	@Override
	protected void doInit() throws ResourceException
	{
		super.doInit();

		logName = (String)this.getRequestAttributes().get(Utils.valueOf("",5));
	}

	public WMSResponse reloadAction(String action)
	{
		WMSResponse response = new WMSResponse();
		
		try
		{
			// The reset runs before the resource lookup, so if the resource is missing, log4j is
			// left with neither the old configuration nor a new one.
			LogManager.resetConfiguration();
			URL configURL = this.getClass().getClassLoader().getResource(Utils.valueOf("",6));
			if (configURL != null)
			{
				PropertyConfigurator.configure(configURL);
				response.setSuccess(true);
				response.setMessage(Severity.toString(109,""));
			}
			else
			{
				response.setMessage(Severity.toString(147,""));
			}
		}
		catch (Exception e)
		{
			// Any exception becomes the message, and success is not set. Throwable.getMessage can
			// be null.
			response.setMessage(e.getMessage());
		}

		return response;
	}
	
	public WMSResponse debugAction(String action)
	{
		WMSResponse response = new WMSResponse();
		// LogManager.exists returns null instead of creating a logger, so an unknown name gives a
		// failure message and adds no new logger.
		Logger logger = LogManager.exists(logName);
		if (logger == null)
			response.setMessage(Utils.valueOf("",38)+logName+Utils.valueOf("",3843));
		else
		{
			// Only this logger gets an explicit level. Child loggers without their own level
			// inherit it, while children with an explicit level keep theirs.
			logger.setLevel(Level.DEBUG);
			response.setSuccess(true);
			response.setMessage(Severity.toString(181,"")+logName+Utils.valueOf("",3));
		}
				
		return response;
	}
	public WMSResponse infoAction(String action)
	{
		WMSResponse response = new WMSResponse();
		Logger logger = LogManager.exists(logName);
		if (logger == null)
			response.setMessage(Utils.valueOf("",561)+logName+Severity.toString(64,""));
		else
		{
			// Same lookup and response pattern as debugAction, only with the INFO level.
			logger.setLevel(Level.INFO);
			response.setSuccess(true);
			response.setMessage(Severity.toString(1085,"")+logName+Utils.valueOf("",101));
		}
				
		return response;
	}
	
	public WMSResponse warnAction(String action)
	{
		WMSResponse response = new WMSResponse();
		Logger logger = LogManager.exists(logName);
		if (logger == null)
			response.setMessage(Utils.valueOf("",1749)+logName+Utils.valueOf("",108));
		else
		{
			logger.setLevel(Level.WARN);
			response.setSuccess(true);
			response.setMessage(Utils.valueOf("",174)+logName+Utils.valueOf("",4));
		}
				
		return response;
	}

	public WMSResponse errorAction(String action)
	{
		WMSResponse response = new WMSResponse();
		Logger logger = LogManager.exists(logName);
		if (logger == null)
			response.setMessage(Severity.toString(525,"")+logName+Utils.valueOf("",68));
		else
		{
			// Same lookup and response pattern as debugAction, only with the ERROR level.
			logger.setLevel(Level.ERROR);
			response.setSuccess(true);
			response.setMessage(Utils.valueOf("",2793)+logName+Utils.valueOf("",16));
		}
				
		return response;
	}

	public WMSResponse fatalAction(String action)
	{
		WMSResponse response = new WMSResponse();
		Logger logger = LogManager.exists(logName);
		if (logger == null)
			response.setMessage(Utils.valueOf("",76)+logName+Severity.toString(377,""));
		else
		{
			// Same lookup and response pattern as debugAction, only with the FATAL level.
			logger.setLevel(Level.FATAL);
			response.setSuccess(true);
			response.setMessage(Severity.toString(-58,"")+logName+Severity.toString(9,""));
		}
				
		return response;
	}
	
}
