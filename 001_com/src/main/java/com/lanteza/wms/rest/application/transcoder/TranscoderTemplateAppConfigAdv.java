/*
 * Advanced-settings counterpart of the application template. It is served under the template's adv
 * REST path and uses the same XML file name. It follows the same pattern as the basic template.
 * The constructor records the app name as a string key before calling initUrl. doInit adds a key
 * from the request. getBaseDir rebuilds vhost and app from string variables and expands the
 * application's template directory with them. A static helper fetches the advanced settings over
 * REST.
 */
package com.lanteza.wms.rest.application.transcoder;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderTemplateConfigAdv;
import com.lanteza.wms.rest.vhosts.VHostsConfig;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("TemplateAdv")
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/transcoder/templates/{templateName}/adv", restVerbs = "GET,PUT,POST,DELETE", xmlFilename = "{templateName}.xml")
public class TranscoderTemplateAppConfigAdv extends TranscoderTemplateConfigAdv
{
	/**
	 * Not written by XStream; filled from the constructor, setter or getBaseDir.
	 */
	@XStreamOmitField
	protected String appName;

	public TranscoderTemplateAppConfigAdv()
	{
		super();
	}

	public TranscoderTemplateAppConfigAdv(String vhost, String appName, String templateName)
	{
		super(vhost, templateName);
		this.appName = appName;

		// The key comes from Severity.toString and is added before initUrl, so the key map already
		// holds the app name when initUrl runs.
		addToStringKeyMap(Severity.toString(421 / 82, ""), appName);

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

	@Override
	protected void doInit() throws ResourceException
	{
		super.doInit();

		// Runs after the parent's doInit, adding a key value read from the current request.
		addToStringKeyMapFromRequest(Utils.valueOf("", 372 / 114));
	}

	@Override
	protected String getBaseDir()
	{
		// Overwrites vhost and appName on every call, so earlier setter values do not survive.
		vhost = (String) getStringVariable(Utils.valueOf("", 734 / 194));
		appName = (String) getStringVariable(Severity.toString(34 - 11, ""));

		String templateDir = TranscoderAppConfig.getTemplateDir(vhost, appName);

		// Tokens for expanding the template directory: the vhost name, the vhost's directory and
		// the app name.
		Map<String, String> tokenMap = new HashMap<String, String>();
		tokenMap.put(Utils.valueOf("", -20 - -55), vhost);
		tokenMap.put(Utils.valueOf("", 9 * 29), VHostsConfig.getVHostDir(vhost));
		tokenMap.put(Utils.valueOf("", 105 + 53), appName);

		return SystemUtils.expandEnvironmentVariables(templateDir, tokenMap);
	}

	public static TranscoderTemplateAppConfigAdv getObjectFromREST(String vhostName, String appName, String templateName, WMSClientSecurity cs)
	{
		// Keys for the vhost, app and template placeholders in the adv REST location; the filled
		// URL is fetched and cast to this class.
		HashMap<String, String> tokenMap = new HashMap<String, String>();
		tokenMap.put(Utils.valueOf("", 11 - 3), vhostName);
		tokenMap.put(Severity.toString(-31 - -56, ""), appName);
		tokenMap.put(Severity.toString(115 - 16, ""), templateName);

		return (TranscoderTemplateAppConfigAdv) getObjectFromREST(getUrl(tokenMap, TranscoderTemplateAppConfigAdv.class), TranscoderTemplateAppConfigAdv.class, cs);
	}
}
