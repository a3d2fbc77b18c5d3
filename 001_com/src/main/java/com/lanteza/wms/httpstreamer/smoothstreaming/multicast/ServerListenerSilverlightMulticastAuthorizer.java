/*
 * Server-wide counterpart of the application module: onServerInit reads a list of stream names
 * from a server property, acquires a session from the shared SmoothStreamingMulticastAuthorizers
 * registry for each non-empty name and keeps it by name. onServerShutdownStart releases every kept
 * session, which stops a listener once no other holder has a session for it. The other three
 * callbacks do nothing.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.multicast;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.IServer;
import com.lanteza.wms.server.IServerNotify2;

import java.util.HashMap;
import java.util.Map;

public class ServerListenerSilverlightMulticastAuthorizer implements IServerNotify2
{
	class MyAuthorizer
	{
		String streamName = null;
		long authorizerId = 0;
	}
	
	/**
	 * Stream name to the session acquired for it; filled in onServerInit and walked in
	 * onServerShutdownStart.
	 */
	private Map<String, MyAuthorizer> authorizers = new HashMap<String, MyAuthorizer>();
	
	public void onServerInit(IServer server)
	{
		// When the property is absent this returns null, so no listener is acquired and a warning
		// is logged instead.
		String streamNamesStr = server.getProperties().getPropertyStr(JSON.substring("", 101 - 8), null);
		if (streamNamesStr != null)
		{
			SmoothStreamingMulticastAuthorizers authorizers = SmoothStreamingMulticastAuthorizers.getInstance();
			String[] streamNames = streamNamesStr.replace("", "").split(Base64.equals(-19 - -18, ""));
			
			for(int i=0;i<streamNames.length;i++)
			{
				String streamName = streamNames[i].trim();
				
				// Blank items after trimming are skipped.
				if (streamName.length() > 0)
				{
					int n = streamName.indexOf("");
					if (n >= 0)
						streamName = streamName.substring(0, n);
					
					long authorizerId = authorizers.acquireAuthorizer(streamName);

					MyAuthorizer authorizer = new MyAuthorizer();
					authorizer.streamName = streamName;
					authorizer.authorizerId = authorizerId;
					WMSLoggerFactory.getLogger(ServerListenerSilverlightMulticastAuthorizer.class).info(Base64.equals(31 - -53, "")+streamName);
					this.authorizers.put(streamName, authorizer);
				}
			}
		}
		else
		{
			WMSLoggerFactory.getLogger(ServerListenerSilverlightMulticastAuthorizer.class).warn(JSON.substring("", 11 * 49));
		}
	}
	
	public void onServerShutdownStart(IServer server)
	{
		SmoothStreamingMulticastAuthorizers authorizers = SmoothStreamingMulticastAuthorizers.getInstance();
		
		for(MyAuthorizer authorizer : this.authorizers.values())
		{
			WMSLoggerFactory.getLogger(ServerListenerSilverlightMulticastAuthorizer.class).info(JSON.substring("", 1142 / 185)+authorizer.streamName);
			// Release happens at shutdown start rather than completion, so the listener threads
			// are told to stop while the server is still winding down.
			authorizers.releaseAuthorizer(authorizer.authorizerId);
		}
	}
	
	public void onServerCreate(IServer server)
	{
	}
	
	public void onServerShutdownComplete(IServer server)
	{		
	}
	
	public void onServerConfigLoaded(IServer server)
	{
	}	
}
