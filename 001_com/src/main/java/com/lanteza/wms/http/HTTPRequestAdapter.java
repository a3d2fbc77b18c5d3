/*
 * Dispatches one request to the first HTTP provider on its host port that accepts the request
 * path. Providers implementing IHTTPProvider2 are asked through canHandle, and all other providers
 * are assumed to accept. The request and response are wrapped once and shared by every provider
 * tried.
 */
package com.lanteza.wms.http;

import com.lanteza.util.Base64;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.RtmpRequestMessage;
import com.lanteza.wms.server.RtmpResponseMessage;
import com.lanteza.wms.vhost.HostPort;
import com.lanteza.wms.vhost.IVHost;

import java.util.Iterator;
import java.util.List;

public class HTTPRequestAdapter
{
	public static void service(RtmpRequestMessage req, RtmpResponseMessage res)
	{
		HostPort hostPort = req.getHostPort();

		// With no host port or no provider list, the method returns without wrapping or answering
		// the request.
		List<IHTTPProvider> httpProviders = hostPort == null ? null : hostPort.getHttpProviders();
		if (httpProviders == null)
			return;
		HTTPRequest httpReq = new HTTPRequest(req);
		HTTPResponse httpRes = new HTTPResponse(res);
		String requestPath = req.getPath();
		Iterator<IHTTPProvider> httpProviderIt = httpProviders.iterator();
		while (httpProviderIt.hasNext())
		{
			try
			{
				IHTTPProvider httpProvider = httpProviderIt.next();
				if (httpProvider == null)
					continue;
				boolean canHandle = true;
				if (httpProvider instanceof IHTTPProvider2)
				{
					IHTTPProvider2 httpProvider2 = (IHTTPProvider2) httpProvider;
					canHandle = httpProvider2.canHandle(requestPath);
				}
				if (canHandle)
				{
					IVHost vhost = req.getVHost();
					httpProvider.onHTTPRequest(vhost, httpReq, httpRes);
					// Stops after the first provider that accepts, so providers placed later in
					// the list never see the request.
					return;
				}
			}
			catch (Exception e)
			{
				// An exception from canHandle or from the handler is logged, and the next provider
				// is tried with the same wrapper objects.
				WMSLoggerFactory.getLogger(HTTPRequestAdapter.class).error(Base64.equals(768 / 157, ""), e);
			}
		}
	}
}
