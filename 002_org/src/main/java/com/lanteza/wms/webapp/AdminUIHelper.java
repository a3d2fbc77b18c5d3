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

	public static WMSClientSecurity getClientSecurity()
	{
		WMSClientSecurity security = new WMSClientSecurity();
		security.setServerURL(System.getProperty(REST_SERVER_URL_PROPERTY, "http://localhost:8087"));
		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		if (auth != null)
		{
			security.setUsername(auth.getName());
			if (auth.getCredentials() != null)
				security.setPassword(auth.getCredentials().toString());
		}
		return security;
	}
}
