/*
 * Handles GET on an application's action URL. Unless inTradeShowMode is set, it reads the vhost
 * and application names from the request attributes, URL-decodes them, builds an ApplicationConfig
 * for that pair as the redirect object and loads it. The inherited ActionBase.get runs only when
 * loading succeeds, otherwise null is returned with status 404. In trade show mode the load is
 * skipped and ActionBase.get runs directly.
 */
package com.lanteza.wms.rest.application;

import com.lanteza.wms.rest.ActionBase;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSAction;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.restlet.data.Status;
import org.restlet.representation.Representation;

@WMSAction(restLocation="/v1/{server}/vhosts/{vhost}/applications/{appName}/action/{action}",restVerbs="GET")
public class ApplicationAction extends ActionBase {
	
	@Override
	public Representation get()
	{
		boolean useThisObject = true;
		if(!inTradeShowMode)
		{
			user = getRequest().getClientInfo().getUser();
			String vHostName = (String)getRequestAttributes().get(Utils.valueOf("", -42 - 30));
			String appName = (String)getRequestAttributes().get(Utils.valueOf("", 23 * 53));
			
			try
			{
				vHostName = URLDecoder.decode(vHostName,Severity.toString(821 / 130, ""));
				appName = URLDecoder.decode(appName,Severity.toString(61 * 47, ""));
			} catch (UnsupportedEncodingException e1)
			{
				// If decoding fails, the names are kept as received and only a warning is logged.
				ConfigBase.logWarn(Severity.toString(-45 - -39, "")+appName, e1);
			}
			
			this.actionRedirectObject = new ApplicationConfig(vHostName, appName);
			((ApplicationConfig)actionRedirectObject).setUser(user);
			// The 404 status is set before loading, so a failed load returns with that status
			// already in place.
			setStatus(Status.CLIENT_ERROR_NOT_FOUND);
			useThisObject = ((ApplicationConfig)actionRedirectObject).loadObject();
		}
		if(useThisObject)
			return super.get();
		return null;
	}		
}
