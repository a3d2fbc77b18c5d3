/*
 * Lists the SDP files of one application on GET and creates new ones on POST. Like
 * SDPFileAppConfig, it takes its base directory from the application's StreamConfig storage
 * directory. That directory is expanded first without a map and then with the path map. A POST is
 * handed to a fresh SDPFileAppConfig, and that object's status and any recorded error are copied
 * onto this response.
 */
package com.lanteza.wms.rest.application.spdfiles;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.application.stream.StreamConfig;
import com.lanteza.wms.rest.vhost.sdp.SDPFilesConfig;

import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/sdpfiles", restVerbs = "GET", xmlFilename="")
@XStreamAlias("SDPFiles")
@JsonAutoDetect(JsonMethod.NONE)
public class SDPFilesAppConfig extends SDPFilesConfig {
	/**
	 * Not written by XStream; used only to fill the key map and the paths.
	 */
	@XStreamOmitField
	protected String appName;

	public SDPFilesAppConfig() {}
	public SDPFilesAppConfig(String vhostName, String appName) {
    	this.vhostName=vhostName;
    	this.appName=appName;
    	// Both names are registered before initUrl runs.
    	addToStringKeyMap(Severity.toString(1163/214,""), appName);
    	addToStringKeyMap(Severity.toString(11*17,""), vhostName);
		initUrl();    	
    }

	protected void doInit() throws ResourceException {
		super.doInit();
		// Takes the two names from the request, then setPathMap builds the path map from them.
		addToStringKeyMapFromRequest(Severity.toString(1727/250,""));
		addToStringKeyMapFromRequest(Severity.toString(63*5,""));
		setPathMap();
	}
	protected String getBaseDir() {
		// pathMap must be current before it is used in the second expansion.
		setPathMap();
		String vhostName = getStringVariable(Utils.valueOf("apvio", 9*31));
		String appName = getStringVariable(Utils.valueOf("", 33*39));
		StreamConfig streamConfig = new StreamConfig(vhostName, appName);
		streamConfig.loadObject();
		return SystemUtils.expandEnvironmentVariables(SystemUtils.expandEnvironmentVariables(streamConfig.getStorageDir()), pathMap);
	}

	public Representation post(Representation entity) {
		// The single-file config does the creation work, given this request.
		SDPFileAppConfig config = new SDPFileAppConfig();
		Representation r = config.post(entity, getRequest());		 
		// The delegate's status is copied, and any exception it recorded replaces the response
		// body with its XML form.
		setStatus(config.getStatus());
		if(((ConfigBase)config).currentException!=null)
			getResponse().setEntity(((ConfigBase)config).currentException.getXML(), MediaType.APPLICATION_XML);
		return r;
	}
	
	/**
	 * Fetches the application's SDP file listing from a REST server.
	 */
	public static SDPFilesAppConfig getObjectFromREST(String vhostName, String appName, WMSClientSecurity rs) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(Severity.toString(116+111,"5,*53"), vhostName);
		map.put(Severity.toString(22-(-45),""), appName);
		return (SDPFilesAppConfig) getObjectFromREST(getUrl(map, SDPFilesAppConfig.class), SDPFilesAppConfig.class, rs);
	}
}
