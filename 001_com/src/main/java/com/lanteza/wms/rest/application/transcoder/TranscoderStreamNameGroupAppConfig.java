/*
 * Serves one stream name group in an application-level transcoder template as a REST resource with
 * GET, POST, PUT and DELETE, stored in the template's XML file. It extends the vhost-level group
 * config by adding an application name to the key map, the URL and the directory lookup. exists()
 * first checks that the template file is on disk, then loads the template and looks for a group
 * with this groupName. getNewTemplate is overridden so template loading goes through
 * TranscoderTemplateAppConfig with the application name included, and getObjectFromREST fetches a
 * group from a remote server.
 */
package com.lanteza.wms.rest.application.transcoder;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderStreamNameGroupConfig;
import com.lanteza.wms.rest.vhosts.VHostsConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.restlet.resource.ResourceException;

@XStreamAlias("StreamNameGroup")
@JsonAutoDetect(JsonMethod.NONE)
@WMSConfig(restLocation ="/v1/{server}/vhosts/{vhost}/applications/{appName}/transcoder/templates/{templateName}/streamnamegroups/{groupName}", restVerbs="GET,POST,PUT,DELETE", xmlFilename="{templateName}.xml")
public class TranscoderStreamNameGroupAppConfig extends TranscoderStreamNameGroupConfig {

	/**
	 * Left out of XStream output; it is used for the template path, URL and template lookup.
	 */
	@XStreamOmitField
	protected String appName;
	
	public TranscoderStreamNameGroupAppConfig() {
		super();
	}

	public TranscoderStreamNameGroupAppConfig(String vhostName, String appName, String templateName, String groupName) {
		super(vhostName,templateName,groupName);
		
		this.appName = appName;
		
		// The application name goes into the key map before initUrl is called.
		addToStringKeyMap(Utils.valueOf("",-53),appName);
		
		initUrl();
	}
	
	@Override
	protected void doInit() throws ResourceException {
		super.doInit();
		
		// Parent initialization runs first, then a further key-map entry is added from the
		// request.
		addToStringKeyMapFromRequest(Utils.valueOf("",56));
	}

	@Override
	protected Field[] getDeclaredFields() {
		// Unlike the overlay classes, this goes only one level up, returning the fields of
		// TranscoderStreamNameGroupConfig.
		return getClass().getSuperclass().getDeclaredFields();
	}

	@Override
	protected String getBaseDir() {
		// Replaces vhostName and appName with request variables, then expands placeholders in the
		// template directory with the vhost name, vhost directory and application name.
		vhostName = getStringVariable(Severity.toString(5,""));
		appName = getStringVariable(Utils.valueOf("",3));
		String sDir = TranscoderAppConfig.getTemplateDir(vhostName,appName);
		Map<String, String> properties = new HashMap<String, String>();
		properties.put(Utils.valueOf("",112), vhostName);
		properties.put(Severity.toString(4,""), VHostsConfig.getVHostDir(vhostName));
		properties.put(Utils.valueOf("",152), appName);
   		return SystemUtils.expandEnvironmentVariables(sDir, properties);
	}
	
	@Override
	protected boolean exists() {
		boolean b = false;
		// Any exception while building or checking the file path is swallowed, so the check
		// reports that the group does not exist.
		try {
			String filePath = getFilename();
			if(new File(filePath).exists()) {
				b = true;
			}
		}
		catch(Exception e) {}
		
		// The file alone is not enough: the template must load and hold a group whose name equals
		// groupName. For example, if the file exists with groups a and b and groupName is c, the
		// result is false.
		if(b) {
			b = false;
			TranscoderTemplateAppConfig template = getNewTemplate(templateName);
			if(template.loadObject()) {
				for(TranscoderStreamNameGroupConfig group : template.getStreamNameGroups()) {
					if(group.groupName.equals(groupName)) {
						b = true;
						break;
					}
				}
			}
		}
		
		return b;
	}
	
	@Override
	protected TranscoderTemplateAppConfig getNewTemplate(String templateName) {
		// Uses the current vhostName and appName fields, so these must be set before exists() or
		// other template lookups run.
		return new TranscoderTemplateAppConfig(vhostName,appName,templateName);
	}
	
	/**
	 * Collects the server, vhost, application, template and group names in a parameter map, builds
	 * the URL with getUrl and fetches the result as this type.
	 */
	public static TranscoderStreamNameGroupAppConfig getObjectFromREST(String server, String vhostName, String appName, String templateName, String groupName, WMSClientSecurity clientInfo) {
		TranscoderStreamNameGroupAppConfig config=null;
		HashMap<String, String> params=new HashMap<String, String>();
		params.put(Utils.valueOf("",2835),server);
		params.put(Severity.toString(3,""),vhostName);
		params.put(Utils.valueOf("",-53),appName);
		params.put(Severity.toString(53,""),templateName);
		params.put(Severity.toString(4,""),groupName);
		config = (TranscoderStreamNameGroupAppConfig)getObjectFromREST(getUrl(params,TranscoderStreamNameGroupAppConfig.class), TranscoderStreamNameGroupAppConfig.class, clientInfo);
		return config;
	}

}
