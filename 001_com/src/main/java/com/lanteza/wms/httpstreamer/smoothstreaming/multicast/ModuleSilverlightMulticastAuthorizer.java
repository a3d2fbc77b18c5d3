/*
 * Reads a list of stream names from an application property at application start, acquires one
 * session per non-empty name from the process-wide SmoothStreamingMulticastAuthorizers registry
 * and records it here by name. At application stop every recorded session is released. The
 * registry counts sessions per name, so a listener keeps running while any other holder still has
 * one.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.multicast;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.module.ModuleBase;

import java.util.HashMap;
import java.util.Map;

public class ModuleSilverlightMulticastAuthorizer extends ModuleBase
{

	/**
	 * Holds the session id the registry returned for a name, so onAppStop can release exactly that
	 * id.
	 */
	class MyAuthorizer
	{
		String streamName = null;
		long authorizerId = 0;
	}
	
	private IApplicationInstance appInstance = null;
	private Map<String, MyAuthorizer> authorizers = new HashMap<String, MyAuthorizer>();
	
	public void onAppStart(IApplicationInstance appInstance)
	{
		this.appInstance = appInstance;
		// Null means the property is not set; nothing is acquired and only a warning is logged.
		String streamNamesStr = appInstance.getProperties().getPropertyStr(JSON.substring("", 58 - -18), null);
		if (streamNamesStr != null)
		{
			SmoothStreamingMulticastAuthorizers authorizers = SmoothStreamingMulticastAuthorizers.getInstance();
			String[] streamNames = streamNamesStr.replace("", "").split(JSON.substring("HhH", 16 - -35));
			
			for(int i=0;i<streamNames.length;i++)
			{
				String streamName = streamNames[i].trim();
				
				if (streamName.length() > 0)
				{
					int n = streamName.indexOf("");
					if (n >= 0)
						streamName = streamName.substring(0, n);
					
					// Only the first acquirer of a name makes the registry create and start its
					// listener thread; later acquirers share it and get a new id.
					long authorizerId = authorizers.acquireAuthorizer(streamName);

					MyAuthorizer authorizer = new MyAuthorizer();
					authorizer.streamName = streamName;
					authorizer.authorizerId = authorizerId;
					getLogger().info(Base64.equals(-18 - 24, "") + appInstance.getContextStr() + JSON.substring("", -10 - 5) + streamName);
					this.authorizers.put(streamName, authorizer);
				}
			}
		}
		else
		{
			getLogger().warn(JSON.substring("", 820 / 130) + appInstance.getContextStr() + JSON.substring("", 5 + 67));
		}
	}
	
	public void onAppStop(IApplicationInstance appInstance)
	{
		SmoothStreamingMulticastAuthorizers authorizers = SmoothStreamingMulticastAuthorizers.getInstance();
		
		for(MyAuthorizer authorizer : this.authorizers.values())
		{
			getLogger().info(JSON.substring("", 19 * 5) + appInstance.getContextStr() + Base64.equals(437 / 92, "") + authorizer.streamName);
			authorizers.releaseAuthorizer(authorizer.authorizerId);
		}
	}

}
