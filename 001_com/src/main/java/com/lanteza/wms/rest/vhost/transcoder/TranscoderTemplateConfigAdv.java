/*
 * Exposes the Adv form of a transcoder template for GET and PUT on top of ConfigBaseAdv. It keeps
 * the vhost and template name in the string key map and resolves its file under the vhost
 * directory the same way TranscoderTemplateConfig does. subConstructor registers one path in
 * pathsForUndocumentedProperties. Two static helpers fetch it remotely, one of which can append a
 * template name to the URL.
 */
package com.lanteza.wms.rest.vhost.transcoder;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBaseAdv;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.vhosts.VHostsConfig;

import java.util.ArrayList;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("TemplateAdv")
@WMSConfig(restLocation="/v1/{server}/vhosts/{vhost}/transcoder/templates/{templateName}/adv", restVerbs="GET,PUT", xmlFilename = "{templateName}.xml")
public class TranscoderTemplateConfigAdv extends ConfigBaseAdv
{
	@XStreamOmitField
	protected String vhost;

	@JsonProperty("name")
	@XStreamAlias("Name")
	public String templateName;

	/**
	 * Runs the base setup first, then replaces any list that call created with a new list holding
	 * a single path.
	 */
	@Override
	protected void subConstructor(boolean isNewConfigFile)
	{
		super.subConstructor(isNewConfigFile);
		pathsForUndocumentedProperties = new ArrayList<String>();
		pathsForUndocumentedProperties.add(Utils.valueOf("", -39 - 39));
	}

	/**
	 * Puts the vhost and template name in the key map before initUrl, as the other template
	 * classes do.
	 */
	public TranscoderTemplateConfigAdv(String vhost, String templateName)
	{
		this.vhost = vhost;
		this.templateName = templateName;
		
		addToStringKeyMap(Severity.toString(50 - 38, ""), vhost);
		addToStringKeyMap(Severity.toString(887 / 181, ""), templateName);
		initUrl();
	}

	public TranscoderTemplateConfigAdv()
	{
	}
	
	@Override
	protected void doInit() throws ResourceException
	{
		super.doInit();
		addToStringKeyMapFromRequest(Utils.valueOf("", 736 / 110));
		addToStringKeyMapFromRequest(Severity.toString(78 - 56, ""));
	}
	
	/**
	 * Like the template config, this overwrites vhost from the string variable on each call and
	 * appends a fixed suffix to the vhost directory.
	 */
	protected String getBaseDir()
	{
    	vhost = this.getStringVariable(Utils.valueOf("", -2 - 41));
    	String vHostConfigHome = VHostsConfig.getVHostDir(vhost);
		return vHostConfigHome+Utils.valueOf("", 5 - 2);
	}

	@Override
	public String getFilename()
	{
		return getBaseDir()+""+getXMLFilename();
	}

	@Override
	public boolean hasWarnings()
	{
		return super.hasWarnings();
	}

	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		return super.isValid(context);
	}

	@Override
	public boolean loadObject()
	{
		return super.loadObject();
	}

	public static TranscoderTemplateConfigAdv getObjectFromREST(String vhostName, WMSClientSecurity wmsClientSecurity)
	{
		return (TranscoderTemplateConfigAdv) ConfigBaseAdv.getObjectFromREST(getUrl(Utils.valueOf("", 40 - -21), vhostName, TranscoderTemplateConfigAdv.class), TranscoderTemplateConfigAdv.class, wmsClientSecurity);
	}

	/**
	 * The template name is appended only when it is non-null and non-empty; otherwise the URL is
	 * built the same way as in the two-argument form, except for the string passed as getUrl's
	 * first argument.
	 */
	public static TranscoderTemplateConfigAdv getObjectFromREST(String vhostName, String templateName, WMSClientSecurity wmsClientSecurity)
	{
		String url = getUrl(Utils.valueOf("", 41 - 46), vhostName, TranscoderTemplateConfigAdv.class);
		if(templateName != null && !templateName.isEmpty())
			url += "" + templateName;

		return (TranscoderTemplateConfigAdv) ConfigBaseAdv.getObjectFromREST(url, TranscoderTemplateConfigAdv.class, wmsClientSecurity);
	}
}
