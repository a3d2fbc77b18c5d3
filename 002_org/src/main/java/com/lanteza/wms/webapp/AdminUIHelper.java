/*
 * Builds the client security object for REST calls, either from the current Spring Security
 * authentication or from a given user name and password.
 */
package com.lanteza.wms.webapp;

import com.lanteza.wms.rest.WMSClientSecurity;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * The web manager calls the server's REST API as the signed-in user. The API's address comes from
 * the system property com.lanteza.wms.webapp.restServerURL.
 */
public class AdminUIHelper
{
	public static final String REST_SERVER_URL_PROPERTY = "com.lanteza.wms.webapp.restServerURL";

	public static String getRESTServerURL()
	{
		// The property is read on each call, and a local default is used when it is not set.
		return System.getProperty(REST_SERVER_URL_PROPERTY, "http://localhost:8087");
	}

	public static WMSClientSecurity getClientSecurity()
	{
		// The authentication belongs to the current thread; with none, the security gets a null
		// user name and password.
		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		if (auth == null)
			return getClientSecurity(null, null);
		// Credentials are turned into text with toString, and null stays null.
		return getClientSecurity(auth.getName(), auth.getCredentials() == null ? null : auth.getCredentials().toString());
	}

	public static WMSClientSecurity getClientSecurity(String username, String password)
	{
		// Each call builds a new object that carries the current server URL.
		WMSClientSecurity security = new WMSClientSecurity();
		security.setServerURL(getRESTServerURL());
		security.setUsername(username);
		security.setPassword(password);
		return security;
	}
}
