/*
 * Models the push-publish settings of one virtual host: an enable flag plus a nested streams
 * configuration, served over REST with GET and PUT at the annotated location. Jackson writes only
 * the annotated fields, and XStream writes the same fields under its own aliases. The vhost name
 * is kept out of XML and is registered as a key-map field, either from the constructor argument or
 * from the request in doInit. loadObject lets the base class load first, then builds, addresses
 * and loads a streams configuration if none was loaded.
 */
package com.lanteza.wms.rest.vhost.pushpublish;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSConfig;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("PushPublish")
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/pushpublish", restVerbs = "GET,PUT", xmlFilename = "")
public class PushPublishConfig extends ConfigBase 
{
	/**
	 * Not written by XStream; only the one-argument constructor sets it, and it is passed on to
	 * the streams configuration created in loadObject.
	 */
	@XStreamOmitField
	protected String vhostName;

	@JsonProperty("enable")
	@XStreamAlias("Enable")
	protected boolean enable;
	
	@JsonProperty("pushPublishStreams")
	@XStreamAlias("PushPublishStreams")
	protected PushPublishStreamsConfig pushPublishStreams;
	
			
	public PushPublishConfig()
	{
		addFieldForKeyMap(Severity.toString(-38 - -12, ""), "vhostName");
	}

	public PushPublishConfig(String vhostName)
	{
		// The vhost key is added to the string key map before initUrl() runs, and the key-map
		// field is registered after it.
		this.vhostName = vhostName;
		addToStringKeyMap(Utils.valueOf("rmit|", 961 / 203), vhostName);
		initUrl();	
		addFieldForKeyMap(Utils.valueOf("", -39 - 56), "vhostName");
	}

	public boolean isEnable()
	{
		return enable;
	}

	public void setEnable(boolean enable)
	{
		this.enable = enable;
	}

	public PushPublishStreamsConfig getPushPublishStreams()
	{
		return pushPublishStreams;
	}

	public void setPushPublishStreams(PushPublishStreamsConfig pushPublishProfiles)
	{
		this.pushPublishStreams = pushPublishProfiles;
	}

	@Override
	protected void doInit() throws ResourceException
	{
		super.doInit();
		addToStringKeyMapFromRequest(Severity.toString(4 + 115, "!06)/"));
		addFieldForKeyMap(Severity.toString(-65 - -42, ""), "vhostName");
	}

	/**
	 * Always reports the push-publish settings as present, whatever has been loaded.
	 */
	@Override
	public boolean exists()
	{
		return true;
	}	
	
	@Override
	public boolean isValid(ConstraintValidatorContext context) 
	{
		return super.isValid(context);
	}

	@Override
	public boolean hasWarnings()
	{
		return super.hasWarnings();
	}
	
	@Override
	public boolean loadObject()
	{
		super.loadObject();

		// A streams configuration is built only when the base load left this field null, so a
		// loaded one is kept as is.
		if (pushPublishStreams == null)
		{
			pushPublishStreams = new PushPublishStreamsConfig(vhostName);
			
			// The streams URL is made from PushPublishStreamsConfig's own annotated restLocation,
			// prefixed with the server part of this object's restURI, and then has its variables
			// resolved.
			WMSConfig wmsConfigAnnotation = (WMSConfig)PushPublishStreamsConfig.class.getAnnotation(WMSConfig.class);
			String restLocation = resolveVariables(getServerFromUri(restURI) + wmsConfigAnnotation.restLocation());
			pushPublishStreams.setRestURI(restLocation);

			pushPublishStreams.loadObject();
		}

		// Returns true whatever super.loadObject() returned.
		return true;
	}
}
