package com.lanteza.wms.webapp;

import com.lanteza.wms.rest.ConfigBase;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * At the web manager's start, points the REST client's URLs at the server's REST API.
 */
public class AdminUIContextListener implements ServletContextListener
{
	public void contextInitialized(ServletContextEvent event)
	{
		// Read once at start; a later change to the system property does not reach the REST
		// client.
		ConfigBase.urlHostPort = AdminUIHelper.getRESTServerURL();
	}

	public void contextDestroyed(ServletContextEvent event)
	{
	}
}
