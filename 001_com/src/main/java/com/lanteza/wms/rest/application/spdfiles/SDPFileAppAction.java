/*
 * Serves GET and POST for one SDP file of an application. It URL-decodes the vhost, application
 * and file names from the request, builds an SDPFileAppConfig for them, and hands the request to
 * the base action only when that file exists.
 */
package com.lanteza.wms.rest.application.spdfiles;

import com.lanteza.wms.rest.ActionBase;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSAction;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.restlet.data.Status;
import org.restlet.representation.Representation;

@WMSAction(restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/sdpfiles/{sdpfile}/action/{action}", restVerbs = "GET,POST")
@JsonAutoDetect(JsonMethod.NONE)
public class SDPFileAppAction extends ActionBase {
	public Representation get() {
		user = getRequest().getClientInfo().getUser();		
		String vhost = null, appName = null, sdpfile = null;
		vhost = (String) getRequestAttributes().get(Utils.valueOf("uljus", 559/163));
		appName = (String) getRequestAttributes().get(Utils.valueOf("", 46-(-27)));
		sdpfile = (String) getRequestAttributes().get(Severity.toString(1094/213,""));
		try {
			vhost = URLDecoder.decode(vhost, Utils.valueOf("", 465/155));
			appName = URLDecoder.decode(appName, Severity.toString(96+83,""));
			sdpfile = URLDecoder.decode(sdpfile, Severity.toString(201/54,""));
		}
		catch(UnsupportedEncodingException e) {
			ConfigBase.logWarn(Severity.toString(27-18,"")+getQuery(), e);
		}
		actionRedirectObject = new SDPFileAppConfig(vhost, appName, sdpfile);		
		((SDPFileAppConfig)actionRedirectObject).setUser(user);		
		// Set before the checks so that both early returns answer not found with no body.
		setStatus(Status.CLIENT_ERROR_NOT_FOUND);
		// Refuses names with a path part: on a system using '/', "a/b.sdp" has getName() "b.sdp",
		// the two differ, and null is returned.
		if(sdpfile!=null && !sdpfile.equals(new File(sdpfile).getName()))
			return null;
    	if(((SDPFileAppConfig)actionRedirectObject).loadObject())
    		return super.get();
		return null;		
	}
}
