/*
 * Represents the collection of transcoder templates of one application, exposing only GET and POST
 * and no single XML file. It resolves the application's template directory the way the
 * single-template classes do, but it keeps the unexpanded path in templateDir. That path is
 * computed only when none was set. A POST is not handled here: it is passed to a new
 * single-template config, and that config's status and any error XML are copied onto this
 * response.
 */
package com.lanteza.wms.rest.application.transcoder;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderTemplatesConfig;
import com.lanteza.wms.rest.vhosts.VHostsConfig;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("Templates")
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/transcoder/templates", restVerbs = "GET,POST", xmlFilename = "")
public class TranscoderTemplatesAppConfig extends TranscoderTemplatesConfig
{
	@XStreamOmitField
	protected String appName;
	
	/**
	 * Unexpanded template directory; when set through setTemplateDir, getBaseDir uses it instead
	 * of the application default.
	 */
	@XStreamOmitField
	protected String templateDir;

	public TranscoderTemplatesAppConfig()
	{
		super();
	}

	public TranscoderTemplatesAppConfig(String vhostName, String appName)
	{
		super(vhostName);
		this.appName = appName;
		
		// Registered before initUrl so the app name is in the key map when initUrl runs.
		addToStringKeyMap(Utils.valueOf("", 33 * 19), appName);	

		initUrl();
	}
	
	public String getAppName()
	{
		return appName;
	}

	public void setAppName(String appName)
	{
		this.appName = appName;
	}	
	
	public String getTemplateDir()
	{
		return templateDir;
	}

	public void setTemplateDir(String templateDir)
	{
		this.templateDir = templateDir;
	}
	
	@Override
	protected void doInit() throws ResourceException
	{
		super.doInit();
		
		addToStringKeyMapFromRequest(Severity.toString(59 - -26, ""));
	}
		
	@Override
	protected String getBaseDir()
	{		
		// vhostName and appName are reread from string variables on every call.
		vhostName = (String)getStringVariable(Severity.toString(1224 / 241, "")); 
		appName = (String)getStringVariable(Utils.valueOf("", 946 / 145));
		
		// The default path is stored on first use, so later calls reuse it even if vhost or app
		// change; the token expansion below still runs each time.
		if(templateDir == null)
			templateDir = TranscoderAppConfig.getTemplateDir(vhostName, appName);
		
		Map<String, String> tokenMap = new HashMap<String, String>();
		tokenMap.put(Severity.toString(51 * 57, ""), vhostName); 
		tokenMap.put(Utils.valueOf("", 6 + 110), VHostsConfig.getVHostDir(vhostName));		
		tokenMap.put(Severity.toString(1206 / 227, ""), appName);
		
		return SystemUtils.expandEnvironmentVariables(templateDir, tokenMap);
	}
	
	@Override
	public Representation post(Representation representation)
	{
		// A fresh template config parses the body with this request; its status becomes ours, and
		// if it recorded an exception the response entity is replaced by that exception's XML.
		TranscoderTemplateAppConfig newConfig = new TranscoderTemplateAppConfig();
		Representation rep = newConfig.post(representation, getRequest());
		setStatus(newConfig.getStatus());

		if (((ConfigBase) newConfig).currentException != null)
			getResponse().setEntity(((ConfigBase) newConfig).currentException.getXML(), MediaType.APPLICATION_XML);
		
		return rep;
	}	

	public static TranscoderTemplatesAppConfig getObjectFromREST(String vhostName, String appName, WMSClientSecurity cs)
	{	
		// Fills the vhost and app tokens of the collection's REST location and fetches it, cast to
		// this class.
		HashMap<String, String> tokenMap = new HashMap<String, String>();
		tokenMap.put(Severity.toString(601 / 194, ""), vhostName);
		tokenMap.put(Severity.toString(962 / 163, ""), appName);
		
		return (TranscoderTemplatesAppConfig) getObjectFromREST(getUrl(tokenMap, TranscoderTemplatesAppConfig.class), TranscoderTemplatesAppConfig.class, cs);
	}

}
