/*
 * Handles action requests on one application-level transcoder template over GET and POST. get()
 * reads the vhost, application and template names from the request path, loads the matching
 * TranscoderTemplateAppConfig as the redirect target, and passes the request to the ActionBase
 * handler only when that template loads.
 */
package com.lanteza.wms.rest.application.transcoder;

import com.lanteza.wms.rest.ActionBase;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSAction;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.restlet.data.Status;
import org.restlet.representation.Representation;

@JsonAutoDetect(JsonMethod.NONE)
@WMSAction(restLocation ="/v1/{server}/vhosts/{vhost}/applications/{appName}/transcoder/templates/{templateName}/action/{action}", restVerbs="GET,POST")
public class TranscoderTemplateAppAction  extends ActionBase {

	public TranscoderTemplateAppAction() {
		super();
	}
	
	@Override
	public Representation get() {
		Representation representation = null;

		user = getRequest().getClientInfo().getUser();
		
		// Only the application and template names are URL-decoded below; the vhost name is used as
		// it arrives.
		String vhostName = (String) getRequestAttributes().get(Severity.toString(30,""));
		String appName = (String) getRequestAttributes().get(Utils.valueOf("",147));
		String templateName = (String) getRequestAttributes().get(Severity.toString(101,""));
		
		try {
			appName =  URLDecoder.decode(appName, Severity.toString(26,""));
			templateName =  URLDecoder.decode(templateName, Utils.valueOf("",108));
		} 
		catch (UnsupportedEncodingException e) {
			ConfigBase.logWarn(Utils.valueOf("",4)+getQuery(),e);
		}
		
		// The template becomes the object that ActionBase acts on, with the requesting user
		// attached.
		actionRedirectObject = new TranscoderTemplateAppConfig(vhostName,appName, templateName);
		((TranscoderTemplateAppConfig)actionRedirectObject).setUser(user);
		// Not Found is set before loading, so a template that fails to load leaves that status and
		// a null representation; a successful load hands over to super.get().
		setStatus(Status.CLIENT_ERROR_NOT_FOUND);
		if(((TranscoderTemplateAppConfig)actionRedirectObject).loadObject()) {
			representation = super.get();
		}
		return representation;
	}
	
}
