/*
 * Backs a form that edits one transcoder template, at vhost level or, when an application name is
 * given, at application level. loadRESTObjects fetches the template config. loadUIData copies its
 * name, description, implementation, deinterlace flag, encodes, stream name groups and overlays
 * into form fields and lists. commitUIData lets ModelBase commit, then setUIData writes the form
 * state back into the same config. Encodes are wrapped in TranscoderEncodeModel for the form,
 * while groups and overlays are the config's own objects, and their removed flags decide what is
 * written back.
 */
package com.lanteza.wms.webapp.transcoder;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.application.transcoder.TranscoderTemplateAppConfig;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderEncodeConfig;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderOverlayDecodeConfig;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderStreamNameGroupConfig;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderTemplateConfig;
import com.lanteza.wms.webapp.ModelBase;

import java.util.ArrayList;
import java.util.List;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;

public class TranscoderTemplateModel extends ModelBase
{      
	protected String vhost;
	protected String section;
	protected String appType;
	protected String appName;
	protected String templateName;
	/**
	 * Label shown for the template; for the three built-in names, loadUIData replaces it with a
	 * fixed label.
	 */
	protected String templateDisplayName;
	
	protected String description;
	protected String implementation;
	/**
	 * Choices for implementation, rebuilt by loadOptions on every load and commit.
	 */
	protected List<String> implementationOptions;
	
	protected boolean sourceDeInterlaced;

	/**
	 * Form view of the template's encodes; setUIData maps each entry back to a config encode by
	 * name.
	 */
	protected List<TranscoderEncodeModel> encodesList = new ArrayList<TranscoderEncodeModel>();
	
	/**
	 * Hold the same group and overlay objects as the config, so edits to them, including their
	 * removed flags, apply to those objects directly.
	 */
	protected List<TranscoderStreamNameGroupConfig> streamNameGroupsList = new ArrayList<TranscoderStreamNameGroupConfig>();
	protected List<TranscoderOverlayDecodeConfig> overlaysList = new ArrayList<TranscoderOverlayDecodeConfig>();
	
	@Valid
	protected TranscoderTemplateConfig transcoderTemplateConfig = new TranscoderTemplateConfig();
	
	public TranscoderTemplateModel()
	{
	}
	
	public TranscoderTemplateModel(String vhost, String appName, String appType, String templateName)
	{
		this.vhost = vhost;
		this.appName = appName;
		this.appType = appType;
		this.templateName = templateName;
		this.templateDisplayName = templateName;
		
		// A non-empty appName picks the application-level config, otherwise vhost level. The
		// display name starts as the raw name until loadUIData maps it.
		if (appName != null && !appName.isEmpty())
			transcoderTemplateConfig = new TranscoderTemplateAppConfig(vhost, appName, templateName);
		else
			transcoderTemplateConfig = new TranscoderTemplateConfig(vhost, templateName);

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
	
	public String getTemplateDisplayName()
	{
		return templateDisplayName;
	}
	public void setTemplateDisplayName(String templateDisplayName)
	{
		this.templateDisplayName = templateDisplayName;
	}

	public String getDescription()
	{
		return description;
	}
	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getImplementation()
	{
		return implementation;
	}
	public void setImplementation(String implementation)
	{
		this.implementation = implementation;
	}

	public List<String> getImplementationOptions()
	{
		return implementationOptions;
	}
	public void setImplementationOptions(List<String> implementationOptions)
	{
		this.implementationOptions = implementationOptions;
	}
	

	public List<TranscoderEncodeModel> getEncodesList()
	{
		return encodesList;
	}
	public void setEncodesList(List<TranscoderEncodeModel> encodesList)
	{
		this.encodesList = encodesList;
	}
	
	public boolean isSourceDeInterlaced()
	{
		return sourceDeInterlaced;
	}
	public void setSourceDeInterlaced(boolean sourceDeInterlaced)
	{
		this.sourceDeInterlaced = sourceDeInterlaced;
	}
	

	public List<TranscoderStreamNameGroupConfig> getStreamNameGroupsList()
	{
		return streamNameGroupsList;
	}
	public void setStreamNameGroupsList(List<TranscoderStreamNameGroupConfig> streamNameGroupsList)
	{
		this.streamNameGroupsList = streamNameGroupsList;
	}

	public List<TranscoderOverlayDecodeConfig> getOverlaysList()
	{
		return overlaysList;
	}
	public void setOverlaysList(List<TranscoderOverlayDecodeConfig> overlaysList)
	{
		this.overlaysList = overlaysList;
	}
	
	/**
	 * Maps the three built-in template names, in any letter case, to fixed labels and returns any
	 * other name unchanged; templateName must not be null because toLowerCase is called on it. For
	 * example, TRANSCODE gives Transcode (Default).
	 */
	public static String getTemplateDisplayName(String templateName)
	{
		String retVal = templateName;
		
		if (templateName.toLowerCase().equals("audioonly"))
			retVal = "Audio Only (Default)";
		else if (templateName.toLowerCase().equals("transcode"))
			retVal = "Transcode (Default)";
		else if (templateName.toLowerCase().equals("transrate"))
			retVal = "Transrate (Default)";
		
		return retVal;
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

	/**
	 * No checks of its own: the result is ModelBase's isValid given true.
	 */
	public boolean isValid(ConstraintValidatorContext context)
	{
		boolean retVal = true;
	
		retVal &= super.isValid(context, retVal);
		return retVal;
	}
	
	protected List<ConfigBase> getAllConfigBaseObjects()
	{
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();

		retVal.add(transcoderTemplateConfig);

		return retVal;
	}
	
	public boolean loadRESTObjects()
	{
		
		if (appName != null && !appName.isEmpty())
			transcoderTemplateConfig = TranscoderTemplateAppConfig.getObjectFromREST(vhost, appName, templateName, getClientSecurity());
		else
			transcoderTemplateConfig = TranscoderTemplateConfig.getObjectFromREST(vhost, templateName, getClientSecurity());
		
		return true;
	}

	public void loadOptions()
	{
		implementationOptions = new ArrayList<String>();
		
		implementationOptions.add("default");
		implementationOptions.add("QuickSync");
		

	}	

	public boolean loadUIData()
	{
		boolean retVal = super.loadUIData();

		loadOptions();

		// Skipped when no config was fetched. Each list is cleared before refilling, so repeated
		// loads do not duplicate entries.
		if (transcoderTemplateConfig != null)
		{
			templateName = transcoderTemplateConfig.getTemplateName();
			templateDisplayName = getTemplateDisplayName(templateName);
			description = transcoderTemplateConfig.getDescription();
			implementation = transcoderTemplateConfig.getImplementation();
			sourceDeInterlaced = transcoderTemplateConfig.isDeinterlace();

			// encodes
			encodesList.clear();
			for (TranscoderEncodeConfig encodeConfig : transcoderTemplateConfig.getEncodes())
			{
				TranscoderEncodeModel encode = new TranscoderEncodeModel(encodeConfig);
										
				encodesList.add(encode);
			}
			// stream name groups
			streamNameGroupsList.clear();
			streamNameGroupsList.addAll(transcoderTemplateConfig.getStreamNameGroups());

			// overlays
			overlaysList.clear();
			for(TranscoderOverlayDecodeConfig overlay :  transcoderTemplateConfig.getDecodeOverlays())
			{
				overlaysList.add(overlay);
			}
			
			// A config with no implementation shows as default, the first of the two options.
			if (implementation == null || implementation.isEmpty())
				implementation = "default";
		}
		return retVal;
	}	

	/**
	 * Gives the config empty group, overlay and encode lists and the default implementation, so
	 * later code that iterates these lists finds them present.
	 */
	public boolean setDefaults()
	{
		transcoderTemplateConfig.setStreamNameGroups(new ArrayList<TranscoderStreamNameGroupConfig>());
		transcoderTemplateConfig.setDecodeOverlays(new ArrayList<TranscoderOverlayDecodeConfig>());
		transcoderTemplateConfig.setEncodes(new ArrayList<TranscoderEncodeConfig>());
		implementation = "default";
		
		return true;
	}
	
	@Override
	public boolean commitUIData()
	{
		if (!super.commitUIData())
			return false;

		
		// Unlike the group model's setUIData, this one copies form state into the config rather
		// than the other way.
		return setUIData();
	}
	
	public boolean setUIData()
	{
		loadOptions();
		
		transcoderTemplateConfig.setTemplateName(templateName);
		transcoderTemplateConfig.setDescription(description);
		transcoderTemplateConfig.setImplementation(implementation);
		
		transcoderTemplateConfig.setDeinterlace(sourceDeInterlaced);
		
		// Groups and overlays are rebuilt from the form lists, dropping any marked removed.
		transcoderTemplateConfig.getStreamNameGroups().clear();
		
		int index = 0;
		transcoderTemplateConfig.getDecodeOverlays().clear();
		for (TranscoderOverlayDecodeConfig overlay : overlaysList)
		{
			if (!overlay.isRemoved())
			{
				// Kept overlays are renumbered from 0 in list order: for A, a removed B, and C, A
				// gets index 0 and C gets index 1.
				overlay.index = index++;
				transcoderTemplateConfig.getDecodeOverlays().add(overlay);
			}
		}
		
		for (TranscoderStreamNameGroupConfig sng : streamNameGroupsList)
		{
			if (!sng.isRemoved())
				transcoderTemplateConfig.getStreamNameGroups().add(sng);
		
		}
	
		List<TranscoderEncodeConfig> configEncodes = new ArrayList<TranscoderEncodeConfig>();
		
		// Each form encode is matched by name to a config encode; unmatched names and removed
		// entries are dropped, and the rest get the form's enable flag. The new list is gathered
		// before the config list is cleared because the lookup searches that same list.
		for (TranscoderEncodeModel encodeModel : encodesList)
		{
			TranscoderEncodeConfig encode = null;

			encode = GetEncodeConfg(encodeModel.encodeName);
			if (encode != null && !encodeModel.removed)
			{
				encode.setEnable(encodeModel.enable);
				configEncodes.add(encode);
			}
		}
		transcoderTemplateConfig.getEncodes().clear();
		transcoderTemplateConfig.getEncodes().addAll(configEncodes);
		
		return true;
	}
	
	/**
	 * Linear search of the config's encodes that returns the first one with an equal name, or
	 * null.
	 */
	public TranscoderEncodeConfig GetEncodeConfg(String encodeName)
	{
		TranscoderEncodeConfig retVal = null;
				
		for (TranscoderEncodeConfig encode : transcoderTemplateConfig.getEncodes())
		{
			if (encode.getEncodeName().equals(encodeName))
			{
				retVal = encode;
				break;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Searches the form's group list, not the config, and keeps scanning after a match, so with
	 * duplicate names the last match wins; returns null if none match.
	 */
	public TranscoderStreamNameGroupConfig getStreamNameGroupModel(String streamNameGroup)
	{
		TranscoderStreamNameGroupConfig retVal = null;
		
		for (TranscoderStreamNameGroupConfig sng : streamNameGroupsList)
		{
			if (sng.getGroupName().equals(streamNameGroup))
				retVal = sng;
		}
		
		return retVal;
	}
	
	@Override
	public void setFieldsToSave()
	{
	}
	
}
