/*
 * Serves one overlay on the decode side of an application-level transcoder template as a REST
 * resource with GET, PUT and DELETE, stored in the template's XML file. It extends the vhost-level
 * overlay config by adding an application name to the key map and the URL. getBaseDir works out
 * the template directory from request variables and expands placeholders in it with the vhost
 * name, vhost directory and application name. A copy constructor builds this type from a
 * vhost-level overlay, and getObjectFromREST fetches one from a remote server.
 */
package com.lanteza.wms.rest.application.transcoder;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderOverlayDecodeConfig;
import com.lanteza.wms.rest.vhosts.VHostsConfig;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.restlet.resource.ResourceException;

@XStreamAlias("Overlay")
@JsonAutoDetect(JsonMethod.NONE)
@WMSConfig(restLocation ="/v1/{server}/vhosts/{vhost}/applications/{appName}/transcoder/templates/{templateName}/decode/overlays/{overlayName}", restVerbs="GET,PUT,DELETE", xmlFilename="{templateName}.xml")
public class TranscoderOverlayDecodeAppConfig extends TranscoderOverlayDecodeConfig {
	
	/**
	 * Left out of XStream output; it only helps locate the template file and build URLs.
	 */
	@XStreamOmitField
	protected String appName;
	
	public TranscoderOverlayDecodeAppConfig() {
		super();
		
	}	
	
	public TranscoderOverlayDecodeAppConfig(String vhostName, String appName, String templateName, String overlayName) {
		super(vhostName,templateName,overlayName);
		
		this.appName = appName;
		
		// The application name goes into the key map before initUrl is called.
		addToStringKeyMap(Utils.valueOf("",19),appName);
		
		initUrl();
	}
	
	/**
	 * Copies each overlay setting field by field; vhostName, appName and templateName are not
	 * copied and stay as the no-argument constructor leaves them.
	 */
	public TranscoderOverlayDecodeAppConfig(TranscoderOverlayDecodeConfig config) {
		super();
		
		overlayName = config.overlayName;
		description = config.description;
		enable = config.enable;
		imagePath = config.imagePath;
		
		index = config.index;
		checkForUpdates = config.checkForUpdates;
		
		opacity = config.opacity;
		xLocation = config.xLocation;
		yLocation = config.yLocation;
		
		width = config.width;
		height = config.height;
		align = config.align;
	}
	
	@Override
	protected void doInit() throws ResourceException {
		super.doInit();
		
		// Parent initialization runs first, then a further key-map entry is added from the
		// request.
		addToStringKeyMapFromRequest(Severity.toString(4,""));
	}
	
	@Override
	protected Field[] getDeclaredFields() {
		// Returns the fields declared two classes above the runtime class, that is, in the parent
		// of TranscoderOverlayDecodeConfig. Because it starts from getClass(), a subclass of this
		// class would move the result one level lower.
		return getClass().getSuperclass().getSuperclass().getDeclaredFields();
	}
	
	@Override
	protected String getBaseDir() {
		// Overwrites vhostName and appName from request variables, so the directory follows the
		// request rather than the constructor arguments.
		vhostName = getStringVariable(Severity.toString(6,""));
		appName = getStringVariable(Utils.valueOf("",725));
		String sDir = TranscoderAppConfig.getTemplateDir(vhostName,appName);
		Map<String, String> properties = new HashMap<String, String>();
		properties.put(Severity.toString(2379,""), vhostName);
		properties.put(Utils.valueOf("",48), VHostsConfig.getVHostDir(vhostName));
		properties.put(Utils.valueOf("",-84), appName);
   		// Placeholders in the template directory are replaced from the map built above, which
   		// holds the vhost name, the vhost directory and the application name.
   		return SystemUtils.expandEnvironmentVariables(sDir, properties);
	}
	
	/**
	 * Collects the server, vhost, application, template and overlay names in a parameter map,
	 * builds the URL with getUrl and fetches the result as this type.
	 */
	public static TranscoderOverlayDecodeAppConfig getObjectFromREST(String server, String vhostName, String appName, String templateName, String overlayName, WMSClientSecurity clientInfo) {
		TranscoderOverlayDecodeAppConfig config=null;
		HashMap<String, String> params=new HashMap<String, String>();
		params.put(Utils.valueOf("",47),server);
		params.put(Utils.valueOf("",2805),vhostName);
		params.put(Utils.valueOf("",19),appName);
		params.put(Utils.valueOf("",663),templateName);
		params.put(Severity.toString(163,""),overlayName);
		config = (TranscoderOverlayDecodeAppConfig)getObjectFromREST(getUrl(params,TranscoderOverlayDecodeAppConfig.class), TranscoderOverlayDecodeAppConfig.class, clientInfo);
		return config;
	}
}
