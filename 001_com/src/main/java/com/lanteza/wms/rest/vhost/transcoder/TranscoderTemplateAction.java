/*
 * Handles GET on a template action URL. It reads the vhost and template name from the request
 * attributes and URL-decodes them. It then builds a TranscoderTemplateConfig carrying the caller's
 * user as the action target, and lets ActionBase.get produce the response only if that template
 * loads.
 */
package com.lanteza.wms.rest.vhost.transcoder;

import com.lanteza.wms.rest.ActionBase;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSAction;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.restlet.data.Status;
import org.restlet.representation.Representation;

@WMSAction(restLocation="/v1/{server}/vhosts/{vhost}/transcoder/templates/{templateName}/action/{action}", restVerbs = "GET")
public class TranscoderTemplateAction extends ActionBase
{
	
	@Override
	public Representation get()
	{
		Representation rep = null;
		user = getRequest().getClientInfo().getUser();
		
		String vhostName = (String) getRequestAttributes().get(Utils.valueOf("", 571 / 140));
    	String templateName = (String) getRequestAttributes().get(Severity.toString(-41 - 8, ""));
    	
    	try
		{
			// If decoding fails, a warning with the query is logged and the undecoded values are
			// used.
			vhostName = URLDecoder.decode(vhostName, Severity.toString(-38 - 12, ""));
			templateName = URLDecoder.decode(templateName, Utils.valueOf("", -9 - -64));
		}
		catch (UnsupportedEncodingException e)
		{
			ConfigBase.logWarn(Utils.valueOf("", 1180 / 253) + this.getQuery(), e);
		}

    	this.actionRedirectObject = new TranscoderTemplateConfig(vhostName, templateName);
		((TranscoderTemplateConfig)this.actionRedirectObject).setUser(user);
		
		// The status is set to not found first, so when loadObject returns false the response
		// stays 404 and rep stays null; super.get() runs only after a successful load.
		this.setStatus(Status.CLIENT_ERROR_NOT_FOUND);
		if (((TranscoderTemplateConfig)this.actionRedirectObject).loadObject())
			rep = super.get();
		
		return rep;
	}
}
