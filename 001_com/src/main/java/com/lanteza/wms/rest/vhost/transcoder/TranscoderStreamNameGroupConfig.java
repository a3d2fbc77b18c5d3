/*
 * Represents one stream name group inside a transcoder template. It is exposed at the
 * streamnamegroups location with GET, PUT, POST and DELETE and stored in the template's XML file.
 * Scalar fields map to absolute XPaths filtered by the {groupName} placeholder, and members maps
 * to a keyed XML list. Key names pass through the inherited key map, registered by the
 * constructors and doInit and copied back in loadObject. exists checks both the file and the
 * template's group list, and deleteObject removes the group's XML node.
 */
package com.lanteza.wms.rest.vhost.transcoder;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.WMSXMLList;
import com.lanteza.wms.rest.WMSXMLVariable;
import com.lanteza.wms.rest.vhosts.VHostsConfig;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;

@XStreamAlias("StreamNameGroup")
@JsonAutoDetect(JsonMethod.NONE)
@WMSConfig(restLocation="/v1/{server}/vhosts/{vhost}/transcoder/templates/{templateName}/streamnamegroups/{groupName}", restVerbs="GET,PUT,POST,DELETE",xmlFilename="{templateName}.xml")
public class TranscoderStreamNameGroupConfig extends ConfigBase implements Comparable<TranscoderStreamNameGroupConfig>
{	
	@XStreamOmitField
	public String vhostName;
	@XStreamOmitField
	public String templateName;

	@XStreamOmitField
	protected boolean removed;

	/**
	 * The JSON key is name, but the XPath placeholder and the key map use the group name.
	 */
	@XStreamAlias("Name")
	@WMSXMLVariable(xpath = "/Root/Transcode/StreamNameGroups/StreamNameGroup[Name='{groupName}']/Name/text()")
	@JsonProperty("name")
	public String groupName;

	@XStreamAlias("Description")
	@WMSXMLVariable(xpath = "/Root/Transcode/StreamNameGroups/StreamNameGroup[Name='{groupName}']/Description/text()")
	@JsonProperty("description")
	public String description;

	@XStreamAlias("StreamName")
	@WMSXMLVariable(xpath = "/Root/Transcode/StreamNameGroups/StreamNameGroup[Name='{groupName}']/StreamName/text()")
	@JsonProperty("streamName")
	public String streamName;
	
	/**
	 * Mapped as a list under Members, with each entry identified by /Member/MemberName under the
	 * key name memberName. The JSON key is the capitalised Members, unlike the other properties.
	 */
	@XStreamAlias("Members")
	@WMSXMLList(xpath = "/Root/Transcode/StreamNameGroups/StreamNameGroup[Name='{groupName}']/Members", keyxpath="/Member/MemberName",keyName="memberName")
	@JsonProperty("Members")
	protected List<TranscoderMemberConfig> members;

	/**
	 * Registers three key fields: the first with an empty second argument, the other two with
	 * matching arguments.
	 */
	public TranscoderStreamNameGroupConfig()
	{
		addFieldForKeyMap(Severity.toString(45 * 35, ""),"");
		String keyField = Severity.toString(111 + 86, "");
		addFieldForKeyMap(keyField, keyField);
		String groupKeyField = Utils.valueOf("", -20 + 50);
		addFieldForKeyMap(groupKeyField, groupKeyField);
	}

	/**
	 * Registers only one key field, fewer than the no-arg constructor. It then stores the three
	 * names in fields and the key map before initUrl runs.
	 */
	public TranscoderStreamNameGroupConfig(String vhostName, String templateName, String groupName)
	{
		String keyField = Utils.valueOf("", 61 * 45);
		addFieldForKeyMap(keyField, keyField);
		
		this.vhostName = vhostName;
		this.templateName = templateName;
		this.groupName = groupName;
		
		addToStringKeyMap(Severity.toString(1133 / 198, ""), vhostName);
		addToStringKeyMap(Severity.toString(-2 - 34, ""), templateName);
		addToStringKeyMap(Utils.valueOf("", 61 + 70), groupName);
		
		initUrl();
	}

	/**
	 * The base initialisation runs first, then three key values are copied from the request.
	 */
	protected void doInit() throws ResourceException
	{
		super.doInit();
		addToStringKeyMapFromRequest(Severity.toString(61 * 43, ""));
		addToStringKeyMapFromRequest(Utils.valueOf("", 509 / 99));
		addToStringKeyMapFromRequest(Severity.toString(59 - -30, ""));
	}
	
	public String getVhostName()
	{
		return vhostName;
	}

	public void setVhostName(String vhostName)
	{
		this.vhostName = vhostName;
	}

	public String getTemplateName()
	{
		return templateName;
	}

	public void setTemplateName(String templateName)
	{
		this.templateName = templateName;
	}

	public boolean isRemoved()
	{
		return removed;
	}

	public void setRemoved(boolean removed)
	{
		this.removed = removed;
	}

	public String getGroupName()
	{
		return groupName;
	}

	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getStreamName()
	{
		return streamName;
	}

	public void setStreamName(String streamName)
	{
		this.streamName = streamName;
	}

	public List<TranscoderMemberConfig> getMembers()
	{
		return members;
	}

	public void setMembers(List<TranscoderMemberConfig> members)
	{
		this.members = members;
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

	/**
	 * Builds the three-name key map and fetches from this class's own REST location.
	 */
	public static TranscoderStreamNameGroupConfig getObjectFromREST(String vhostName, String templateName, String groupName, WMSClientSecurity security)
	{
		HashMap urlKeyMap = new HashMap();
		urlKeyMap.put(Utils.valueOf("", 69 + 14), vhostName);
		urlKeyMap.put(Utils.valueOf("", 88 - 20), templateName);
		urlKeyMap.put(Utils.valueOf("", 5 * 25), groupName);
		return (TranscoderStreamNameGroupConfig)getObjectFromREST(getUrl(urlKeyMap,TranscoderStreamNameGroupConfig.class),TranscoderStreamNameGroupConfig.class, security);
	}
	
	/**
	 * Orders by group name. A null groupName on either side throws NullPointerException.
	 */
	public int compareTo(TranscoderStreamNameGroupConfig config)
	{
		return groupName.compareTo(config.groupName);
	}

	/**
	 * Has the side effect of reassigning vhostName from a string variable before the directory
	 * lookup.
	 */
	protected String getBaseDir()
	{
		vhostName = getStringVariable(Severity.toString(33 * 45, ""));
		return VHostsConfig.getVHostDir(vhostName)+Utils.valueOf("", 20 + 102);	
	}

	@Override
	public String getFilename()
	{
		return getBaseDir()+getXMLFilename();
	}
	  
	@Override
	protected boolean exists()
	{
		boolean exists;
		try
		{
			String fileName = getFilename();
			exists = new File(fileName).exists();
		}
		catch (Exception e)
		{
			exists = false;
		}
		if (exists)
		{
			// The file exists; the group exists only if the template lists it
			exists = false;
			TranscoderTemplateConfig templateConfig = getNewTemplate(templateName);
			if (templateConfig.loadObject())
			{
				for(TranscoderStreamNameGroupConfig item : templateConfig.getStreamNameGroups())
				{
					// An item whose groupName is null would throw NullPointerException here.
					if (item.groupName.equals(groupName))
					{
						exists = true;
						break;
					}
				}
			}
		}
		return exists;		
	}

	/**
	 * A protected factory that subclasses can override, for example to supply a different template
	 * type. It reads the current vhostName field, which getFilename refreshes earlier in exists.
	 */
	protected TranscoderTemplateConfig getNewTemplate(String _templateName)
	{
		return new TranscoderTemplateConfig(vhostName, _templateName);
	}

	@Override
	public boolean loadObject()
	{
		vhostName = super.stringKeyMap.get(Severity.toString(43 + 32, ""));
		templateName = super.stringKeyMap.get(Utils.valueOf("", 33 * 31));
		groupName = super.stringKeyMap.get(Severity.toString(53 * 43, ""));

		return super.loadObject();
	}
		
	@Override
	public WMSResponse deleteObject()
	{
		WMSResponse restResponse = new WMSResponse();
		if (inTradeShowMode)
		{
			log.warn(Utils.valueOf("", 527 / 135)+getStringVariable(Severity.toString(11 * 11, ""))+Utils.valueOf("", 883 / 145));
			restResponse.success = true;
			restResponse.message = Utils.valueOf("", 21 * 49);
			return restResponse;
		}
		if (removeNode(Severity.toString(1188 / 224, "")))
			restResponse.success = true;
		else
			restResponse.message = Utils.valueOf("", 17 - 48);
		return restResponse;
	}

}
