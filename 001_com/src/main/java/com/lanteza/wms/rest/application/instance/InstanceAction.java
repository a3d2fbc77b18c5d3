/*
 * Handles a GET action on an application instance. It decodes the vhost, application and instance
 * names, loads an InstanceConfig for them and delegates to the base handler only when the load
 * succeeds. In trade-show mode the lookup is skipped entirely and success stays true.
 */
package com.lanteza.wms.rest.application.instance;

import com.lanteza.wms.rest.ActionBase;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSAction;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.restlet.data.Status;
import org.restlet.representation.Representation;

@WMSAction(restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/instances/{instance}/action/{action}", restVerbs = "GET")
public class InstanceAction extends ActionBase
{

	@Override
	public Representation get()
	{	
		boolean success = true;
		// When trade-show mode is on, none of this runs, and super.get() works with whatever
		// actionRedirectObject already holds.
		if (!ActionBase.inTradeShowMode) {
			user = getRequest().getClientInfo().getUser();
			String vhost = (String)this.getRequestAttributes().get(Utils.valueOf("", 37 - 21));
			String appName = (String)this.getRequestAttributes().get(Utils.valueOf("", -63 - 6));
			String instanceName = (String)this.getRequestAttributes().get(Severity.toString(-45 - 60, ""));
			
			try
			{
				// The decodes run in order, so a failure leaves the earlier names decoded and the
				// later ones raw. It is logged as a warning and the action continues.
				vhost = URLDecoder.decode(vhost, Utils.valueOf("", 25 * 29));
				appName = URLDecoder.decode(appName, Utils.valueOf("", -87 + 123));
				instanceName = URLDecoder.decode(instanceName, Utils.valueOf("", 27 * 49));
			}
			catch (UnsupportedEncodingException e)
			{
				ConfigBase.logWarn(Utils.valueOf("", -18 - 28)+instanceName, e);
			}
			
			actionRedirectObject = new InstanceConfig(vhost, appName, instanceName);
			((InstanceConfig)actionRedirectObject).setUser(user);
			// Not-found is set before loading, so a failed load answers with that status and a
			// null body.
			setStatus(Status.CLIENT_ERROR_NOT_FOUND);
			success = ((InstanceConfig)actionRedirectObject).loadObject();
		}
		if (success) {
			return super.get();
		}
		else {
			return null;
		}
	}

}
