package com.lanteza.wms.rest.restserver;

import org.apache.log4j.Logger;

// The log4j logger that the REST server and its resources write to.
public class WMSRestLogger
{
	private static Logger logger = null;

	public WMSRestLogger()
	{
		getLogger();
	}

	/**
	 * This is synchronized so that concurrent first calls look up and keep a single logger.
	 */
	public static synchronized Logger getLogger()
	{
		if (logger == null)
			logger = Logger.getLogger(WMSRestLogger.class.getPackage().getName());
		return logger;
	}
}
