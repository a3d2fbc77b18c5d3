/*
 * Serves one overlay attached to a named encode in an application-level transcoder template as a
 * REST resource with GET, PUT and DELETE, stored in the template's XML file. It extends the
 * vhost-level encode overlay config by adding an application name to the key map and the URL.
 * getBaseDir gets the template directory from request variables and expands it with the vhost
 * name, vhost directory and application name, and getObjectFromREST fetches an instance from a
 * remote server.
 */
package com.lanteza.wms.rest.application.transcoder;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderOverlayEncodeConfig;
import com.lanteza.wms.rest.vhosts.VHostsConfig;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.restlet.resource.ResourceException;

@XStreamAlias("Overlay")
@JsonAutoDetect(JsonMethod.NONE)
@WMSConfig(restLocation ="/v1/{server}/vhosts/{vhost}/applications/{appName}/transcoder/templates/{templateName}/encodes/{encodeName}/overlays/{overlayName}", restVerbs="GET,PUT,DELETE", xmlFilename="{templateName}.xml")
public class TranscoderOverlayEncodeAppConfig extends TranscoderOverlayEncodeConfig {

	/**
	 * Left out of XStream output; it only helps locate the template file and build URLs.
	 */
	@XStreamOmitField
	protected String appName;

	public TranscoderOverlayEncodeAppConfig() {
		super();
	}

	public TranscoderOverlayEncodeAppConfig(String vhostName, String appName, String templateName, String encodeName, String overlayName) {
		super(vhostName,templateName,encodeName,overlayName);
		
		this.appName = appName;
		
		// The application name goes into the key map before initUrl is called.
		addToStringKeyMap(Utils.valueOf("",427),appName);
		
		initUrl();
	}


	@Override
	protected void doInit() throws ResourceException {
		super.doInit();
		
		// Parent initialization runs first, then a further key-map entry is added from the
		// request.
		addToStringKeyMapFromRequest(Severity.toString(473,""));
	}
	
	@Override
	protected Field[] getDeclaredFields() {
		// Returns the fields declared two classes above the runtime class, in the parent of
		// TranscoderOverlayEncodeConfig; a subclass of this class would shift that level.
		return getClass().getSuperclass().getSuperclass().getDeclaredFields();
	}

	@Override
	protected String getBaseDir() {
		// Replaces vhostName and appName with values from the request variables before the
		// directory is resolved.
		vhostName = getStringVariable(Utils.valueOf("",53));
		appName = getStringVariable(Utils.valueOf("",1519));
		String sDir = TranscoderAppConfig.getTemplateDir(vhostName,appName);
		Map<String, String> properties = new HashMap<String, String>();
		properties.put(Utils.valueOf("",44), vhostName);
		properties.put(Severity.toString(1599,""), VHostsConfig.getVHostDir(vhostName));
		properties.put(Severity.toString(6,""), appName);
   		// Expands placeholders in the template directory using the map of vhost name, vhost
   		// directory and application name.
   		return SystemUtils.expandEnvironmentVariables(sDir, properties);
	}

	/**
	 * Puts the path values into a parameter map, builds the URL with getUrl and fetches the result
	 * as this type.
	 */
	public static TranscoderOverlayEncodeAppConfig getObjectFromREST(String server, String vhostName, String appName, String templateName, String encodeName, String overlayName, WMSClientSecurity clientInfo) {
		TranscoderOverlayEncodeAppConfig config=null;
		HashMap<String, String> params=new HashMap<String, String>();
		params.put(Utils.valueOf("",5),server);
		params.put(Severity.toString(23,""),vhostName);
		params.put(Utils.valueOf("",427),appName);
		params.put(Severity.toString(109,""),templateName);
		params.put(Utils.valueOf("",5),encodeName);
		params.put(Utils.valueOf("",5),overlayName);
		config = (TranscoderOverlayEncodeAppConfig)getObjectFromREST(getUrl(params,TranscoderOverlayEncodeAppConfig.class), TranscoderOverlayEncodeAppConfig.class, clientInfo);
		return config;
	}
}
