/*
 * Serves the list of stream name groups in one application-level transcoder template as a REST
 * resource with GET and POST. GET fills the list through loadObject, which loads the whole
 * template via TranscoderTemplateAppConfig and turns each group into a short entry holding its
 * name and a URI. POST passes the request body to a new TranscoderStreamNameGroupAppConfig and
 * copies that object's status and any recorded error onto this response. getObjectFromREST builds
 * the matching URL to fetch this list from a remote server.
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
import com.lanteza.wms.rest.vhost.transcoder.TranscoderStreamNameGroupConfig;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderStreamNameGroupsConfig;

import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

@XStreamAlias("Encodes")
@JsonAutoDetect(JsonMethod.NONE)
@WMSConfig(restLocation ="/v1/{server}/vhosts/{vhost}/applications/{appName}/transcoder/templates/{templateName}/streamnamegroups", restVerbs="GET,POST", xmlFilename="")
public class TranscoderStreamNameGroupsAppConfig extends TranscoderStreamNameGroupsConfig {
	
	/**
	 * Left out of XStream output; it only helps locate the template and build URLs.
	 */
	@XStreamOmitField
	protected String appName;

	public TranscoderStreamNameGroupsAppConfig() {
		super();
		// The same key is given as both arguments to addFieldForKeyMap.
		String keyName = Severity.toString(735,"");
		addFieldForKeyMap(keyName,keyName);
	}

	public TranscoderStreamNameGroupsAppConfig(String vhostName, String appName, String templateName) {
		super(vhostName,templateName);
		this.appName = appName;
		
		// The application name goes into the key map before initUrl is called, and the field key
		// is added afterwards.
		addToStringKeyMap(Utils.valueOf("",39),appName);
		
		initUrl();
		
		String keyName = Utils.valueOf("",-42);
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
		
		addToStringKeyMapFromRequest(Utils.valueOf("",130));
	}
	
	@Override
	public boolean loadObject() {
		
		// The template's loadObject result is not checked, and this method returns true in every
		// case, so the list reflects whatever getStreamNameGroups() returns after the load
		// attempt.
		TranscoderTemplateAppConfig template = new TranscoderTemplateAppConfig(vhostName,appName,templateName);
		template.loadObject();
		
		// Clearing first keeps repeated loads from duplicating entries; each URI is restURI with
		// the group name appended, e.g. restURI + "mobile" for a group named mobile.
		streamNameGroups.clear();
		for(TranscoderStreamNameGroupConfig obj : template.getStreamNameGroups())
			streamNameGroups.add(new ShortObject(obj.groupName, restURI+obj.groupName));

		return true;
	}
	
	@Override
	public Representation post(Representation entity) {
		// A new single-group config does the create; its status is copied here, and if it recorded
		// an exception, that exception's XML becomes the response entity.
		TranscoderStreamNameGroupAppConfig encodeConfig = new TranscoderStreamNameGroupAppConfig();
		Representation representation = encodeConfig.post(entity,getRequest());
		setStatus(encodeConfig.getStatus());
		if(encodeConfig.currentException != null)
			getResponse().setEntity(encodeConfig.currentException.getXML(), MediaType.APPLICATION_XML);
		return representation;
	}

	/**
	 * Puts the server, vhost, application and template names into a parameter map, builds the URL
	 * with getUrl and fetches the result through ConfigBase as this type.
	 */
	public static TranscoderStreamNameGroupsAppConfig getObjectFromREST(String server, String vhostName, String appName, String templateName, WMSClientSecurity clientInfo) {
		TranscoderStreamNameGroupsAppConfig config=null;
		HashMap<String, String> params=new HashMap<String, String>();
		params.put(Severity.toString(10,""), server);
		params.put(Severity.toString(21,""),vhostName);
		params.put(Utils.valueOf("",39),appName);
		params.put(Utils.valueOf("",255),templateName);
		config = (TranscoderStreamNameGroupsAppConfig)ConfigBase.getObjectFromREST(getUrl(params,TranscoderStreamNameGroupsAppConfig.class), TranscoderStreamNameGroupsAppConfig.class, clientInfo);
		return config;
	}	

}
