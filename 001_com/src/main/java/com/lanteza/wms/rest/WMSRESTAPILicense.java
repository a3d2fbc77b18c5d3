package com.lanteza.wms.rest;

import com.lanteza.wms.server.Server;

import org.restlet.Request;
import org.restlet.data.Status;

// The license check of the REST API: a request is let on only while the server's license makes the REST API available.
public class WMSRESTAPILicense
{
	/**
	 * The request is not read; only the server-wide license flag decides between OK and FORBIDDEN.
	 */
	public static Status checkRESTAPIHeader(Request request)
	{
		if (Server.getInstance().isRESTAPIAvailable())
			return Status.SUCCESS_OK;
		return Status.CLIENT_ERROR_FORBIDDEN;
	}
}
