/*
 * Handles GET on a stream-group action URL. It reads the vhost, application, instance and group
 * from the request path attributes and URL-decodes them. It then builds a StreamGroupConfig for
 * the requesting user as actionRedirectObject. ActionBase.get produces the response only when that
 * object loads; otherwise the method returns null with a not-found status.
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

@WMSAction(restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/instances/{instance}/groups/{group}/action/{action}", restVerbs = "GET")
public class StreamGroupAction extends ActionBase
{
	@Override
	public Representation get()
    {
		int compress = 1;

		user = getRequest().getClientInfo().getUser();
		
		String vhost = (String)getRequestAttributes().get(Utils.valueOf("", 51 * 63));
		String appName = (String)getRequestAttributes().get(Utils.valueOf("", 53 * 29));
		String instance = (String)getRequestAttributes().get(Severity.toString(31 * 45, ""));
		String group = (String)getRequestAttributes().get(Severity.toString(15 * 47, ""));
		
    	try
		{
			// Decoding stops at the first unsupported-encoding failure. The values decoded before
			// it are kept, the rest remain in raw path form, and a warning is logged with the
			// query.
			vhost = URLDecoder.decode(vhost, Severity.toString(487 / 76, ""));
			appName = URLDecoder.decode(appName, Utils.valueOf("", 114 + 78));
			instance = URLDecoder.decode(instance, Utils.valueOf("", -35 - -58));
			group = URLDecoder.decode(group, Severity.toString(69 + 63, ""));
		}
		catch (UnsupportedEncodingException e)
		{
			ConfigBase.logWarn(Severity.toString(841 / 123, "") + getQuery(),e);
		}

		actionRedirectObject = new StreamGroupConfig(vhost, appName, instance, group);
		((StreamGroupConfig)actionRedirectObject).setUser(user);
		
		// The not-found status is set before loading so that the null returned on a failed load
		// reaches the client as not found.
		setStatus(Status.CLIENT_ERROR_NOT_FOUND);
		if(((StreamGroupConfig)actionRedirectObject).loadObject())
		{
			return super.get();
		}
		else
		{
			return null;
		}
    }
}
