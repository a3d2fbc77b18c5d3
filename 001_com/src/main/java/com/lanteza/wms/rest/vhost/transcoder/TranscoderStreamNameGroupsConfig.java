/*
 * Serves the list of stream name groups for one transcoder template as a REST resource. loadObject
 * builds and loads a TranscoderTemplateConfig for the same vhost and template. It then turns each
 * of that template's groups into a ShortObject that pairs the group name with a link made by
 * appending the name to this resource's restURI. post hands the request body to a new
 * TranscoderStreamNameGroupConfig and copies that object's status, and any exception XML, onto
 * this response. getObjectFromREST fetches the same list remotely by filling the two URL ids.
 */
package com.lanteza.wms.rest.vhost.transcoder;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.ShortObject;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("StreamNameGroups")
@WMSConfig(restLocation="/v1/{server}/vhosts/{vhost}/transcoder/templates/{templateName}/streamnamegroups", restVerbs="GET,POST", xmlFilename = "{templateName}.xml")
public class TranscoderStreamNameGroupsConfig extends ConfigBase
{
	@XStreamOmitField
	public String vhostName;

	@XStreamOmitField
	public String templateName;

	@JsonProperty("streamNameGroups")
	@XStreamImplicit(itemFieldName="StreamNameGroup")
	protected List<ShortObject> streamNameGroups = new ArrayList<ShortObject>();
	
	/**
	 * Stores both names in the fields that loadObject reads, and puts them in the string key map
	 * before initUrl runs, so they are present when the URL is set up.
	 */
	public TranscoderStreamNameGroupsConfig(String vhostName, String templateName)
	{
		this.vhostName = vhostName;
		this.templateName = templateName;
		
		addToStringKeyMap(Utils.valueOf("", -64 - 8), vhostName);
		addToStringKeyMap(Severity.toString(47 - -20, ""), templateName);
		initUrl();

		addFieldForKeyMap(Utils.valueOf("", 18 + 85), "");
		addFieldForKeyMap(Severity.toString(-59 - 10, ""), Severity.toString(-59 - 10, ""));
	}

	/**
	 * Leaves vhostName and templateName null; only the two field mappings are registered here.
	 */
	public TranscoderStreamNameGroupsConfig()
	{
		addFieldForKeyMap(Severity.toString(55 + 99, ""), "");
		addFieldForKeyMap(Utils.valueOf("", 27 * 53), Utils.valueOf("", 27 * 53));
	}
	
	/**
	 * After the base initialisation, copies two request attributes into the string key map, then
	 * registers the same field mappings as the constructors.
	 */
	@Override
	protected void doInit() throws ResourceException
	{
		super.doInit();
		addToStringKeyMapFromRequest(Severity.toString(480 / 99, ""));
		addToStringKeyMapFromRequest(Severity.toString(19 * 21, ""));
				
		addFieldForKeyMap(Severity.toString(61 * 41, ""), "");
		addFieldForKeyMap(Utils.valueOf("", 25 - 7), Utils.valueOf("", 25 - 7));
	}
	
	public String getVhostName()
	{
		return vhostName;
	}

	public void setVhostName(String vhostName)
	{
		this.vhostName = vhostName;
	}

	public List<ShortObject> getStreamNameGroups()
	{
		return streamNameGroups;
	}

	public void setStreamNameGroups(List<ShortObject> streamNameGroups)
	{
		this.streamNameGroups = streamNameGroups;
	}

	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		return super.isValid(context);
	}

	@Override
	public boolean hasWarnings()
	{
		return false;
	}

	@Override
	public boolean loadObject()
	{
		TranscoderTemplateConfig templateConfig = new TranscoderTemplateConfig(vhostName, templateName);
		templateConfig.loadObject();
		
		// Clearing first keeps a second call from duplicating entries. For example, with restURI
		// "X/" and a group named "hd", the entry is ("hd", "X/hd"). The result of
		// templateConfig.loadObject() is not inspected, and this method returns true in every
		// case.
		streamNameGroups.clear();
		for(TranscoderStreamNameGroupConfig galleriesConfig:templateConfig.getStreamNameGroups())
		{
			ShortObject so = new ShortObject(galleriesConfig.groupName, this.restURI + "" + galleriesConfig.groupName);
			streamNameGroups.add(so);
		}
		
		return true;
	}

	/**
	 * Creating a single group is delegated to TranscoderStreamNameGroupConfig with this request.
	 * Its status is copied so the client sees the delegate's outcome, and when the delegate
	 * recorded an exception, that exception's XML becomes the response entity.
	 */
	@Override
	public Representation post(Representation entity)
	{
		TranscoderStreamNameGroupConfig config = new TranscoderStreamNameGroupConfig();
		Representation rep = config.post(entity, this.getRequest());
		this.setStatus(config.getStatus());		

		if (config.currentException != null)
			this.getResponse().setEntity(config.currentException.getXML(), MediaType.APPLICATION_XML);

		return rep;
	}

	/**
	 * Maps the vhost and template name under their keys, builds the path for this class with
	 * getUrl, then fetches the object and casts it to this type.
	 */
	public static TranscoderStreamNameGroupsConfig getObjectFromREST(String vhostName, String templateName, WMSClientSecurity wmsClientSecurity)
	{
		HashMap<String, String>objectIds = new HashMap<String, String>();
		objectIds.put(Severity.toString(15 + 78, ""), vhostName);
		objectIds.put(Utils.valueOf("", 871 / 247), templateName);
		
		String path = getUrl(objectIds, TranscoderStreamNameGroupsConfig.class);
		TranscoderStreamNameGroupsConfig streamNameGroupsConfig = (TranscoderStreamNameGroupsConfig) ConfigBase.getObjectFromREST(path, TranscoderStreamNameGroupsConfig.class, wmsClientSecurity);
		
		return streamNameGroupsConfig;
	}

}
