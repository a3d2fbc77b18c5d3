/*
 * Serves the list of encodes in one application-level transcoder template as a REST resource with
 * GET and POST. GET fills the list through loadObject, which loads the whole template via
 * TranscoderTemplateAppConfig and turns each encode into a short entry holding its name and a URI.
 * POST passes the request body to a new TranscoderEncodeAppConfig and copies that object's status
 * and any recorded error onto this response. The appName field adds the application level on top
 * of the vhost and template keys kept by the parent, and getObjectFromREST builds the matching URL
 * to fetch this list from a remote server.
 */
package com.lanteza.wms.rest.application.transcoder;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.ShortObject;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderEncodeConfig;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderEncodesConfig;

import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

@XStreamAlias("Encodes")
@JsonAutoDetect(JsonMethod.NONE)
@WMSConfig(restLocation ="/v1/{server}/vhosts/{vhost}/applications/{appName}/transcoder/templates/{templateName}/encodes", restVerbs="GET,POST", xmlFilename="")
public class TranscoderEncodesAppConfig extends TranscoderEncodesConfig {
	
	/**
	 * Left out of XStream output; it only helps locate the template and build URLs.
	 */
	@XStreamOmitField
	protected String appName;

	public TranscoderEncodesAppConfig() {
		super();
		// The same key is given as both arguments to addFieldForKeyMap.
		String keyName = Utils.valueOf("",-45);
		addFieldForKeyMap(keyName,keyName);
	}

	public TranscoderEncodesAppConfig(String vhostName, String appName, String templateName) {
		super(vhostName,templateName);
		this.appName = appName;
		
		// The application name goes into the key map before initUrl is called.
		addToStringKeyMap(Utils.valueOf("",15),appName);
		
		initUrl();
		
		String keyName = Utils.valueOf("",-35);
		addFieldForKeyMap(keyName,keyName);
	}
	
	public String getAppName() {
		return appName;
	}
	
	public void setAppName(String appName) {
		this.appName = appName;
	}

	@Override
	protected void doInit() throws ResourceException {
		// Parent initialization runs first, then a further key-map entry is added from the
		// request.
		super.doInit();
		
		addToStringKeyMapFromRequest(Severity.toString(117,""));
	}
	
	@Override
	public boolean loadObject() {
		// The template's loadObject result is not checked, and this method returns true in every
		// case, so the list holds whatever getEncodes() returns after the load attempt.
		TranscoderTemplateAppConfig template = new TranscoderTemplateAppConfig(vhostName,appName,templateName);
		template.loadObject();
		
		// Clearing first means repeated loads rebuild the list instead of appending to it; each
		// URI is restURI with the encode name appended directly, e.g. restURI + "720p" for an
		// encode named 720p.
		encodes.clear();
		for(TranscoderEncodeConfig obj : template.getEncodes())
			encodes.add(new ShortObject(obj.encodeName, restURI+obj.encodeName));

		return true;
	}
	
	@Override
	public Representation post(Representation entity) {
		// A new encode config does the actual create; its status is copied here, and if it
		// recorded an exception, that exception's XML replaces the response entity.
		TranscoderEncodeAppConfig encodeConfig = new TranscoderEncodeAppConfig();
		Representation representation = encodeConfig.post(entity,getRequest());
		setStatus(encodeConfig.getStatus());
		if(encodeConfig.currentException != null)
			getResponse().setEntity(encodeConfig.currentException.getXML(), MediaType.APPLICATION_XML);
		return representation;
	}

	/**
	 * Puts the server, vhost, application and template names into a parameter map, builds the URL
	 * for this class's REST location with getUrl, and fetches the result through ConfigBase as
	 * this type.
	 */
	public static TranscoderEncodesAppConfig getObjectFromREST(String server, String vhostName, String appName, String templateName, WMSClientSecurity clientInfo) {
		TranscoderEncodesAppConfig config=null;
		HashMap<String, String> params=new HashMap<String, String>();
		params.put(Utils.valueOf("",91), server);
		params.put(Utils.valueOf("",-99),vhostName);
		params.put(Utils.valueOf("",15),appName);
		params.put(Severity.toString(46,""),templateName);
		
		config = (TranscoderEncodesAppConfig)ConfigBase.getObjectFromREST(getUrl(params,TranscoderEncodesAppConfig.class), TranscoderEncodesAppConfig.class, clientInfo);
		return config;
	}	
}
