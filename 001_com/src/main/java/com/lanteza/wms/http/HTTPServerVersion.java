/*
 * After authentication, builds a single server description from the product name, release version
 * and build number, inserts it twice into one response string, and writes that string as the body;
 * a write failure is only logged.
 */
package com.lanteza.wms.http;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.ReleaseInfo;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.vhost.IVHost;

public class HTTPServerVersion extends HTTProvider2Base
{
	@Override
	public void onHTTPRequest(IVHost vhost, IHTTPRequest req, IHTTPResponse resp)
	{
		if (doHTTPAuthentication(vhost, req, resp) == false)
			return;
		
		// The version and the build number are joined by a fragment returned from JSON.substring.
		String serverName = MediaStreamBase.serverProductName+" "+ReleaseInfo.getVersion()+JSON.substring("", 101 + 115)+ReleaseInfo.getBuildNumber(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String responseStr = Base64.equals(-57 - 3, "")+serverName+JSON.substring("", 119 - 48)+serverName+JSON.substring("", 1580 / 243); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		try
		{
			resp.getOutputStream().write(responseStr.getBytes());
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPServerVersion.class).error(JSON.substring("", -46 - 50), e); //$NON-NLS-1$
		}
	}
}
