/*
 * Handles a GET action on one incoming stream. It reads four path values from the request,
 * URL-decodes them and builds an IncomingStreamConfig that loads the stream's live state. The base
 * action handler runs only when that load reports the stream as found. Otherwise the method
 * returns an empty body with the not-found status set beforehand.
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

@WMSAction(restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/instances/{instance}/streams/{stream}/action/{action}", restVerbs = "GET")
public class IncomingStreamAction extends ActionBase
{

	@Override
	public Representation get()
	{	
		user = getRequest().getClientInfo().getUser();
		// Each attribute is looked up by a computed key, and the cast assumes the router stored
		// the value as a String.
		String vhost = (String)this.getRequestAttributes().get(Severity.toString(25 * 19, ""));
		String appName = (String)this.getRequestAttributes().get(Utils.valueOf("", 12 + 99));
		String instance = (String)this.getRequestAttributes().get(Utils.valueOf("", -21 + 34));
		String stream = (String)this.getRequestAttributes().get(Severity.toString(43 * 35, ""));
		
		try
		{
			// The decodes run in order, so if one throws, the earlier values stay decoded and the
			// rest stay raw; the warning is logged and the request continues.
			vhost = URLDecoder.decode(vhost, Utils.valueOf("", 1688 / 246));
			appName = URLDecoder.decode(appName, Utils.valueOf("", 825 / 218));
			instance = URLDecoder.decode(instance, Utils.valueOf("", 79 + 15));
			stream = URLDecoder.decode(stream, Utils.valueOf("", 1100 / 173));
		}
		catch (UnsupportedEncodingException e)
		{
			ConfigBase.logWarn(Utils.valueOf("", -31 - -24)+getQuery(), e);
		}
		
		actionRedirectObject = new IncomingStreamConfig(vhost, appName, instance, stream);
		((IncomingStreamConfig)actionRedirectObject).setUser(user);
		// Not-found is set before loading, so a failed load keeps that status and returns null. On
		// success the base get() builds the response.
		setStatus(Status.CLIENT_ERROR_NOT_FOUND);
		if(((IncomingStreamConfig)actionRedirectObject).loadObject())
			return super.get();
		
		return null;
	}

}
