/*
 * Backs a form for one stream name group inside a transcoder template, at vhost level or, when an
 * application name is given, at application level. loadRESTObjects fetches the whole template and
 * picks the group by name. setUIData flattens that group's stream name and members into form
 * fields. isValid checks the edited fields against the template's other groups and encodes, and
 * commitUIData writes the fields back into a group config. The duplicate checks in isValid compare
 * against whatever template transcoderTemplateConfig holds at the time they run.
 */
package com.lanteza.wms.webapp.transcoder;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.application.transcoder.TranscoderStreamNameGroupAppConfig;
import com.lanteza.wms.rest.application.transcoder.TranscoderTemplateAppConfig;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderEncodeConfig;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderMemberConfig;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderStreamNameGroupConfig;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderTemplateConfig;
import com.lanteza.wms.webapp.ModelBase;

import java.util.ArrayList;
import java.util.List;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;

public class TranscoderStreamNameGroupModel extends ModelBase
{      
	protected String vhost;
	protected String appType;
	protected String appName;
	protected String section;
	protected String templateName;
	protected String groupName;
	protected String streamName;
	/**
	 * Comma-joined copy of members, built by setUIData for display.
	 */
	protected String membersStr;
	protected List<String> encodes;
	/**
	 * Member display strings: each is an encode name, optionally followed by a space and a suffix
	 * such as (audio only) or (video only), which commitUIData parses back.
	 */
	protected List<String> members; 
	
	@Valid
	protected TranscoderTemplateConfig transcoderTemplateConfig = new TranscoderTemplateConfig();
	
	@Valid
	protected TranscoderStreamNameGroupConfig transcoderStreamNameGroupConfig = new TranscoderStreamNameGroupConfig();
		
	public TranscoderStreamNameGroupModel()
	{
	}
	
	/**
	 * Fills the form fields from an existing group config straight away, without a REST fetch.
	 */
	public TranscoderStreamNameGroupModel(TranscoderStreamNameGroupConfig transcoderStreamNameGroupConfig)
	{
		this.transcoderStreamNameGroupConfig = transcoderStreamNameGroupConfig;
		this.setUIData();
	}
	
	public TranscoderStreamNameGroupModel(String vhost, String appName, String appType, String templateName, String groupName)
	{
		this.vhost = vhost;
		this.appName = appName;
		this.appType = appType;
		this.templateName = templateName;
		this.groupName = groupName;
		
		// A non-empty appName selects the application-level config type; a null or empty appName
		// means vhost level.
		if (appName != null && !appName.isEmpty())
			transcoderStreamNameGroupConfig = new TranscoderStreamNameGroupAppConfig(vhost, appName, templateName, groupName);
		else
			transcoderStreamNameGroupConfig = new TranscoderStreamNameGroupConfig(vhost, templateName, groupName);

	}

	public String getVhost()
	{
		return vhost;
	}
	public void setVhost(String vhost)
	{
		this.vhost = vhost;
	}

	public String getSection()
	{
		return section;
	}
	public void setSection(String section)
	{
		this.section = section;
	}

	public String getAppType()
	{
		return appType;
	}
	public void setAppType(String appType)
	{
		this.appType = appType;
	}
	
	public String getAppName()
	{
		return appName;
	}
	public void setAppName(String appName)
	{
		this.appName = appName;
	}

	public String getTemplateName()
	{
		return templateName;
	}
	public void setTemplateName(String templateName)
	{
		this.templateName = templateName;
	}
	
	public String getGroupName()
	{
		return groupName;
	}
	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

	public String getStreamName()
	{
		return streamName;
	}
	public void setStreamName(String streamName)
	{
		this.streamName = streamName;
	}
	

	public String getMembersStr()
	{
		return membersStr;
	}
	public void setMembersStr(String membersStr)
	{
		this.membersStr = membersStr;
	}

	public List<String> getEncodes()
	{
		return encodes;
	}
	public void setEncodes(List<String> encodes)
	{
		this.encodes = encodes;
	}

	public List<String> getMembers()
	{
		return members;
	}
	public void setMembers(List<String> members)
	{
		this.members = members;
	}
			
	/*
	 * Validation
	 */
	public boolean hasWarnings()
	{
		boolean retVal = false;

		if (!ignoreWarnings)
		{
		}
		
		retVal |= super.hasWarnings();
		return retVal;
	}

	public boolean isValid(ConstraintValidatorContext context)
	{
		boolean retVal = true;
		boolean groupNameValid = true;
		boolean streamNameValid = true;
		
		// groupName must be non-empty and pass isValidFileName; a failure here also turns off the
		// duplicate-group check below.
		if (groupName == null || groupName.isEmpty())
		{
			this.addErrorMessage(context, "groupName", "{transcoder.template.streamNameGroup.groupName.empty}");
			groupNameValid = false;
			retVal = false;
		}
		else if (!isValidFileName(groupName))
		{
			this.addErrorMessage(context, "groupName", "{transcoder.template.streamNameGroup.groupName.invalid}");
			groupNameValid = false;
			retVal = false;
		}
		
		// streamName must be non-empty and pass isValidStreamName; if it fails, the duplicate
		// checks against encodes and groups are skipped.
		if (streamName == null || streamName.isEmpty())
		{
			this.addErrorMessage(context, "streamName", "{transcoder.template.streamNameGroup.streamName.empty}");
			streamNameValid = false;
			retVal = false;
		}
		else if (!isValidStreamName(streamName))
		{
			this.addErrorMessage(context, "streamName", "{common.invalidStreamName}");
			streamNameValid = false;
			retVal = false;
		}
		
		/*
		 * Check for duplicates in the encodes
		 */
		if (streamNameValid)
		{
			// A group's stream name may not equal the stream name of any encode in the template;
			// the first clash records one error and ends the scan.
			List<TranscoderEncodeConfig> encodes = transcoderTemplateConfig.getEncodes();
			for(int i = 0; i < encodes.size(); i++)
			{
				TranscoderEncodeConfig encode = encodes.get(i);
				if (encode.streamName.equals(streamName))
				{
					this.addErrorMessage(context, "streamName", "{transcoder.template.streamName.dup}");
					streamNameValid = false;
					retVal = false;
					break;
				}
			}
		}
		
		
		List<TranscoderStreamNameGroupConfig> sngs = transcoderTemplateConfig.getStreamNameGroups();
		// The group name is checked for duplicates, and the stream name compared with every group,
		// only when action is new. When editing, the group with the same name is taken to be this
		// one and skipped, so keeping its own stream name is not a clash: editing group g1 with
		// stream s1 passes even though g1 already holds s1.
		boolean newSgn = (action != null && action.equals("new"));
		
		for (int i = 0; i < sngs.size(); i++)
		{
			TranscoderStreamNameGroupConfig sng = sngs.get(i);
			
			if (groupNameValid && newSgn && sng.groupName.equals(groupName))
			{
				this.addErrorMessage(context, "groupName", "{transcoder.template.streamNameGroup.streamName.dup}");
				
				streamNameValid = false;
				retVal = false;
				// Breaking here also ends the stream name comparison for the remaining groups.
				break;
			}
			
			if (streamNameValid && (newSgn || !sng.groupName.equals(groupName))) 
			{
				if (sng.streamName.equals(streamName))
				{
					this.addErrorMessage(context, "streamName", "{transcoder.template.streamNameGroup.streamName.dup}");
					streamNameValid = false;
					retVal = false;
					break;
				}								
			}
		}
		
		// At least one member is required.
		if (members == null || members.isEmpty())
		{
			this.addErrorMessage(context, "members", "{transcoder.template.streamNameGroup.streamName.noEncodes}");
			streamNameValid = false;
			retVal = false;
		}
	
		// The prior result is passed in and the return value ANDed into it, so any failure above
		// keeps the result false.
		retVal &= super.isValid(context, retVal);
		return retVal;
	}
	
	protected List<ConfigBase> getAllConfigBaseObjects()
	{
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();

		retVal.add(transcoderStreamNameGroupConfig);

		return retVal;
	}
	
	public boolean loadRESTObjects()
	{
		// Fetches the enclosing template from the application or vhost level, then adopts the
		// first group whose name equals groupName; if none matches, the config built by the
		// constructor stays in place.
		if (appName != null && !appName.isEmpty())
			transcoderTemplateConfig = TranscoderTemplateAppConfig.getObjectFromREST(vhost, appName, templateName, getClientSecurity());
		else
			transcoderTemplateConfig = TranscoderTemplateConfig.getObjectFromREST(vhost, templateName, getClientSecurity());
		
		List<TranscoderStreamNameGroupConfig> sngs = transcoderTemplateConfig.getStreamNameGroups();
		
		for(int i = 0; i < sngs.size(); i++)
		{
			if (sngs.get(i).groupName.equals(groupName))
			{
				transcoderStreamNameGroupConfig = sngs.get(i);
				break;
			}
		}
		
		return true;
	}

	public void loadOptions()
	{
	}	

	public boolean loadUIData()
	{
		boolean retVal = super.loadUIData();

		setUIData();
		
		return retVal;
	}	

	public boolean setUIData()
	{
		loadOptions();

		// Reads from the config into the form, the opposite direction from commitUIData. For
		// members a and b this gives members [a, b] and membersStr a,b.
		if (transcoderStreamNameGroupConfig != null)
		{
			streamName = transcoderStreamNameGroupConfig.getStreamName();
			members = new ArrayList<String>();
			membersStr = "";
			for (TranscoderMemberConfig mem : transcoderStreamNameGroupConfig.getMembers())
			{
				if (!membersStr.isEmpty())
					membersStr += ",";
				membersStr +=  mem.getMemberName();
				members.add(mem.getMemberName());
			}
		}
		
		return true;
	}

	public boolean setDefaults()
	{
		loadOptions();
		
		
		
		return true;
	}
	
	@Override
	public boolean commitUIData()
	{
		// A new group gets a fresh config and a freshly fetched template; an existing group keeps
		// the config loaded earlier and lets ModelBase commit first.
		if (action.equals("new"))
		{
			if (appName != null && !appName.isEmpty())
			{
				transcoderStreamNameGroupConfig = new TranscoderStreamNameGroupAppConfig(vhost, appName, templateName, groupName);
				transcoderTemplateConfig = TranscoderTemplateAppConfig.getObjectFromREST(vhost, appName, templateName, getClientSecurity());
			}
			else
			{
				transcoderStreamNameGroupConfig = new TranscoderStreamNameGroupConfig(vhost, templateName, groupName);
				transcoderTemplateConfig = TranscoderTemplateConfig.getObjectFromREST(vhost, templateName, getClientSecurity());
			}
		}
		else
		{
			super.commitUIData();
		}
		
		// The stream name and the whole member list are replaced, so members dropped in the form
		// disappear from the config.
		transcoderStreamNameGroupConfig.setStreamName(streamName);
		transcoderStreamNameGroupConfig.setMembers(new ArrayList<TranscoderMemberConfig>());
		if (members != null)
		{
			for (String memberName : members)
			{
				TranscoderMemberConfig memConfig = new TranscoderMemberConfig(vhost, templateName, groupName, memberName);
				// The encode name is the text before the space that precedes the first
				// parenthesis: for Main (audio only), idx is 5 and the name is Main. The
				// audio-only and video-only flags come from the suffix text.
				int idx = memberName.indexOf("(");
				if (idx < 0)
					memConfig.setEncodeName(memberName);
				else
					memConfig.setEncodeName(memberName.substring(0, idx-1));
				
				memConfig.setWowzaAudioOnly(memberName.contains("(audio only)"));
				memConfig.setWowzaVideoOnly(memberName.contains("(video only)"));
				transcoderStreamNameGroupConfig.getMembers().add(memConfig);
			}
		}
		
		return true;
	}
	
	@Override
	public void setFieldsToSave()
	{
		// Starts an empty list, so no fields are named for saving.
		saveFieldList = new ArrayList<String>();
	}
	
}
