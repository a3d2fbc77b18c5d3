/*
 * Holds the advanced settings of one encode in an application's transcoder template, served at the
 * encode's adv REST location and stored in {templateName}.xml. The constructor puts the app name
 * into the string key map before initUrl, and doInit adds one key from the request.
 * getDeclaredFields exposes only the superclass's declared fields, so this class's appName is not
 * among them. getBaseDir re-reads vhost and appName from string variables each time, overwriting
 * both fields. It then expands the per-thread cached template dir from TranscoderAppConfig.
 * getNewTemplate uses those fields, so values refreshed by getBaseDir reach the app-scoped
 * template it builds.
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
import com.lanteza.wms.rest.vhost.transcoder.TranscoderEncodeConfigAdv;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderTemplateConfig;
import com.lanteza.wms.rest.vhosts.VHostsConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("TemplateAdv")
@WMSConfig (
restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/transcoder/templates/{templateName}/encodes/{encodeName}/adv",    
restVerbs = "GET,PUT,POST,DELETE",
xmlFilename = "{templateName}.xml"
)
public class TranscoderEncodeAppConfigAdv extends TranscoderEncodeConfigAdv
{
	
	protected @XStreamOmitField String appName;
	
	// Unlike TranscoderEncodeAppConfig, the no-argument constructor registers no key-map field.
	public TranscoderEncodeAppConfigAdv()
	{
	}

	public TranscoderEncodeAppConfigAdv(String vhost, String appName, String template, String encode)
	{
		super(vhost, template, encode);
		this.appName = appName;
		this.addToStringKeyMap(Utils.valueOf("", 353 / 66), appName);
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


	protected void doInit() throws ResourceException
	{
		super.doInit();
		// Adds a string key whose value comes from the request, after the superclass has
		// initialised.
		this.addToStringKeyMapFromRequest(Severity.toString(26 - -37, ""));
	}


	protected Field[] getDeclaredFields()
	{
		Field fields[] = null;
		try
		{
			// The array holds the superclass's fields alone; if reflection fails, the warning is
			// logged with the query and null is returned.
			List<Field> al = new ArrayList<Field>(Arrays.asList(getClass().getSuperclass().getDeclaredFields()));
			fields = new Field[al.size()];
			fields = al.toArray(fields);
		}
		catch (Exception e)
		{
			ConfigBase.logWarn(Severity.toString(59 * 27, "")+getQuery(), e);
		}
		return fields;
	}

	protected String getBaseDir()
	{
		// Overwrites the vhost and appName fields as a side effect, so later calls such as
		// getNewTemplate see these values.
		this.vhost = getStringVariable(Utils.valueOf("", 666 / 110));
		this.appName = getStringVariable(Severity.toString(1299 / 187, ""));
		
		String templateDir = TranscoderAppConfig.getTemplateDir(vhost, this.appName);
		
        Map<String, String> toArg = new HashMap<String, String>();
        // The three entries are the vhost name, the vhost directory and the app name, which
        // expandEnvironmentVariables puts into the template dir.
        toArg.put(Utils.valueOf("", 37 * 43), vhost);
        toArg.put(Utils.valueOf("", 39 - -18), VHostsConfig.getVHostDir(vhost));
        toArg.put(Utils.valueOf("", 39 * 19), appName);
        return SystemUtils.expandEnvironmentVariables(templateDir, toArg);	
	}

	protected TranscoderTemplateConfig getNewTemplate(String templateName)
	{
		// Uses the current vhost and appName fields, which getBaseDir may have just refreshed.
		return new TranscoderTemplateAppConfig(vhost, appName, templateName);
	}
	
	public static TranscoderEncodeAppConfigAdv getObjectFromREST(String vhost, String appName, String templateName, String encodeName, WMSClientSecurity wmsClientSecurity)
	{
	    // The four values fill the variables of this class's adv REST location.
	    Map<String, String> toArg = new HashMap<String, String>();
	    toArg.put(Utils.valueOf("", 11 * 53), vhost);
	    toArg.put(Utils.valueOf("", 59 * 29), appName);
	    toArg.put(Severity.toString(43 * 35, ""), templateName);
	    toArg.put(Utils.valueOf("", 59 * 7), encodeName);
		
		String url = getUrl(toArg, TranscoderEncodeAppConfigAdv.class);
		return (TranscoderEncodeAppConfigAdv)getObjectFromREST(url, TranscoderEncodeAppConfigAdv.class, wmsClientSecurity);
	}
		
	
}
