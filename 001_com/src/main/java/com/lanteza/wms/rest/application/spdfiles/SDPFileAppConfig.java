/*
 * Describes one SDP file in an application's storage directory, for DELETE over REST and for the
 * existence check that SDPFileAppAction makes. The base directory comes from the application's
 * StreamConfig storage directory. It is expanded once with no variable map, then again with this
 * object's path map. Loading reads no content and only reports whether the file exists.
 */
package com.lanteza.wms.rest.application.spdfiles;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.application.stream.StreamConfig;
import com.lanteza.wms.rest.vhost.sdp.SDPFileConfig;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.restlet.resource.ResourceException;

@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/sdpfiles/{sdpfile}", restVerbs = "DELETE", xmlFilename = "{sdpfile}.sdp")
@XStreamAlias("SDPFiles")
@JsonAutoDetect(JsonMethod.NONE)
public class SDPFileAppConfig extends SDPFileConfig {
	/**
	 * Kept out of XStream output, and getDeclaredFields below also leaves it out of the reported
	 * fields.
	 */
	@XStreamOmitField
    protected String appName;	

	public SDPFileAppConfig() {}
	public SDPFileAppConfig(String vhostName, String appName, String sdpFileName) {
    	this.vhostName=vhostName;
    	this.appName=appName;
    	this.sdpFile=sdpFileName;
		// The three names go into the key map before initUrl runs, so they are in place for it.
		addToStringKeyMap(Severity.toString(-59-(-37),""), vhostName);
		addToStringKeyMap(Severity.toString(124-31,""), appName);
		addToStringKeyMap(Severity.toString(57*13,""), sdpFileName);
		initUrl();
    }

	protected void doInit() throws ResourceException {
		super.doInit();
		// Fills the same three keys from the request, then setPathMap builds the path map from
		// them.
		addToStringKeyMapFromRequest(Utils.valueOf("", 53*25));
		addToStringKeyMapFromRequest(Severity.toString(63*61,""));
		addToStringKeyMapFromRequest(Utils.valueOf("", 1054/153));
		setPathMap();
	}

	protected String getBaseDir() {
		// setPathMap runs first so that pathMap is current for the second expansion below.
		setPathMap(); 
		String vhostName = getStringVariable(Severity.toString(159/47,""));
		String appName = getStringVariable(Severity.toString(42-(-35),""));
		StreamConfig streamConfig = new StreamConfig(vhostName, appName);
		streamConfig.loadObject();
		// The inner call expands the storage directory without a map; the outer call expands the
		// result again with pathMap.
		String baseDir = SystemUtils.expandEnvironmentVariables(SystemUtils.expandEnvironmentVariables(streamConfig.getStorageDir()), pathMap);		
		return baseDir+"";
	}
	@Override
	protected Field[] getDeclaredFields() {
		// Returns only the superclass's declared fields, so appName, declared here, is not among
		// them.
		return getClass().getSuperclass().getDeclaredFields();
	}    	
	@Override	
	public boolean loadObject() {
		// Nothing is read from the file; the result is just whether it exists.
		if(!exists()) {
			return false;
		}		
		return true;
    }
	
	
	/**
	 * Fetches one SDP file's settings from a REST server, filling the URL template with the three
	 * names.
	 */
	public static SDPFileAppConfig getObjectFromREST(String vhostName, String appName, String sdpfile, WMSClientSecurity rs) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(Severity.toString(-46-52,""), vhostName);
		map.put(Severity.toString(121+73,""), appName);		
		map.put(Utils.valueOf("", -2+37), sdpfile);		
		return (SDPFileAppConfig) getObjectFromREST(getUrl(map, SDPFileAppConfig.class), SDPFileAppConfig.class, rs);
	}
}
