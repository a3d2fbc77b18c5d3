/*
 * Moves an application's transcoder settings between a REST config object and editable page
 * fields. loadRESTObjects fetches the config. setUIData copies the config into the fields, and it
 * runs from loadUIData or from the config constructor. commitUIData writes the fields back, and
 * setFieldsToSave marks the three written properties. loadOptions builds the fallback choices and
 * fills templateLookup, which setUIData, hasWarnings and commitUIData read, so it must run before
 * they convert between ids and labels.
 */
package com.lanteza.wms.webapp.application.transcoder;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.ShortObject;
import com.lanteza.wms.rest.application.transcoder.TranscoderAppConfig;
import com.lanteza.wms.webapp.application.ApplicationModelBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;

public class TranscoderAppModel extends ApplicationModelBase {
	
	protected boolean licensed;
	protected boolean enableTranscoder;
	protected String transcoderTemplateDir;
	protected boolean matchTemplate;
	protected String fallbackTemplate;
	
	
	protected List<String> fallbackTemplateOptions;
	protected List<String> templates = new ArrayList<String>();
	
	/**
	 * Maps a default template id, in its original case, to its display label. Filled only by
	 * loadOptions and never cleared.
	 */
	private final HashMap<String,String> templateLookup = new HashMap<String, String>();
	
	@Valid
	protected TranscoderAppConfig transcoderConfig = new TranscoderAppConfig();   // RESTFul; for operate on datastore object

	/*
	 * Getters and setters
	 */
	public TranscoderAppModel() {
		this("unknown", "unknown", "unknown", "transcoder");
	}
	
	public TranscoderAppModel(String vhost, String uiAppName, String appType, String section) {
		super(vhost, uiAppName, appType, section);
	}
	
	/**
	 * Fills the page fields from the given config straight away, through setUIData.
	 */
	public TranscoderAppModel(TranscoderAppConfig config) {
		this.transcoderConfig = config;
		setUIData();
	}
	
	public boolean isEnableTranscoder() {
		return enableTranscoder;
	}

	public void setEnableTranscoder(boolean enableTranscoder) {
		this.enableTranscoder = enableTranscoder;
	}

	public boolean isLicensed() {
		return licensed;
	}
	
	public void setLicensed(boolean licensed) {
		this.licensed = licensed;
	}

	public String getTranscoderTemplateDir() {
		return transcoderTemplateDir;
	}


	public void setTranscoderTemplateDir(String transcoderTemplateDir) {
		this.transcoderTemplateDir = transcoderTemplateDir;
	}


	public boolean isMatchTemplate() {
		return matchTemplate;
	}


	public void setMatchTemplate(boolean matchTemplate) {
		this.matchTemplate = matchTemplate;
	}

	
	public String getFallbackTemplate() {
		return fallbackTemplate;
	}

	public void setFallbackTemplate(String fallbackTemplate) {
		this.fallbackTemplate = fallbackTemplate;
	}

	public List<String> getFallbackTemplateOptions() {
		return fallbackTemplateOptions;
	}

	public void setFallbackTemplateOptions(List<String> fallbackTemplateOptions) {
		this.fallbackTemplateOptions = fallbackTemplateOptions;
	}


	public List<String> getTemplates() {
		return templates;
	}


	public void setTemplates(List<String> templates) {
		this.templates = templates;
	}


	/*
	 * Start of interface implementations
	 */
	@Override
	public String getWarningsParameterName() {
		return "transcoder.generic";
	}

	@Override
	public boolean hasWarnings() {
		boolean retVal = false;
		if (!ignoreWarnings)
		{
			// check to see if the selected fallback template exists
			if	(transcoderConfig.isAvailable()
				&& 
				(fallbackTemplate!=null
				&& !fallbackTemplate.isEmpty()
				&& !fallbackTemplate.equals("<None>"))) {
				// Each comma-separated fallback entry is turned from a label back into an id and
				// must equal a template id in the config. The first entry with no match adds one
				// warning and ends the loop, so later entries go unchecked.
				String[] splits = fallbackTemplate.split(",");
				for (String template: splits)
				{
					String tmp = getKeyFromValue(template).trim();
					boolean found = false;
					for (ShortObject shortObj: transcoderConfig.getTemplates().getTemplates()) {
						found = shortObj.getId().equals(tmp);
						if (found)
						{
							break;
						}
					}
					if (!found)
					{
						addWarningMessage("fallbackTemplate", "{appconfig.transcoder.fallbackTemplate.doesNotExist}");
						retVal = true;
						break;
					}
				}
			}

			// Base warnings are gathered even when the fallback check has already failed, so both
			// sets of messages appear.
			retVal |= super.hasWarnings();
		}
		
		// Special handling for the Generic Transcoder page to add a warning at the top of the page when other pages have warnings.
		if (retVal) {
			// Any warning, whether from here or from the base, also flags the generic transcoder
			// page and the generic page.
			addWarningMessage("transcoder.generic", "{appconfig.formWarning}", false, false);
			addWarningMessage("generic", "{appconfig.transcoder.formWarning}", false, true);
		}
		return retVal;
	}
	
	@Override
	public boolean isValid(ConstraintValidatorContext context) {
		boolean retVal = true;
		
		// Base validation runs first; the checks below can only turn the result false.
		retVal&=super.isValid(context,retVal);

		// With stream-name matching off, "<None>" is an error. This dereferences fallbackTemplate,
		// so it must not be null here.
		if (!matchTemplate && fallbackTemplate.equals("<None>")) {
			addErrorMessage(context, "fallbackTemplate", "{appconfig.transcoder.fallbackTemplate.missing}");
			retVal = false;
		}
		
		// Validate the templates directory
		if (transcoderTemplateDir!=null && !isValidPath(transcoderTemplateDir)) {
			addErrorMessage(context, "transcoderTemplateDir", "{common.invalidPathName}");
			retVal = false;
		}
		return retVal;
	}

	@Override
	protected List<ConfigBase> getAllConfigBaseObjects() {
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();
		// Adds the transcoder config to the base list so it is handled with the other config
		// objects.
		retVal.add(transcoderConfig);
		return retVal;
	}

	@Override
	public boolean loadRESTObjects() {
		transcoderConfig = TranscoderAppConfig.getObjectFromREST(vhost, uiAppName, getClientSecurity());
		return true;
	}

	@Override
	public void loadOptions() {
		ResourceBundle.getBundle("messages", currentLocale);
		// Rebuilt on every call in this order: "<None>", then the default labels sorted, then the
		// custom ids sorted. For example, ids "transrate", "myT" and "Transcode" give ["<None>",
		// "Transcode (Default)", "Transrate (Default)", "myT"].
		fallbackTemplateOptions = new ArrayList<String>();
		fallbackTemplateOptions.add("<None>");
		
		List<String> defaultTemplates = new ArrayList<String>();
		List<String> customTemplates = new ArrayList<String>();
		
		if (null!=transcoderConfig)
		{
			for (ShortObject template : transcoderConfig.getTemplates().getTemplates())
			{
				// Ids are compared in lower case, so "AudioOnly" also counts as a default.
				if(template.getId().toLowerCase().equals("audioonly"))
				{
					templateLookup.put(template.getId(), "Audio Only (Default)");
					defaultTemplates.add("Audio Only (Default)");
				}
				else if (template.getId().toLowerCase().equals("transcode"))
				{
					templateLookup.put(template.getId(), "Transcode (Default)");
					defaultTemplates.add("Transcode (Default)");
				}
				else if(template.getId().toLowerCase().equals("transrate"))
				{
					templateLookup.put(template.getId(), "Transrate (Default)");
					defaultTemplates.add("Transrate (Default)");
				}
				else
				{
					customTemplates.add(template.getId());
				}
			}
		}
		Collections.sort(defaultTemplates);
		Collections.sort(customTemplates);
		fallbackTemplateOptions.addAll(defaultTemplates);
		fallbackTemplateOptions.addAll(customTemplates);
	}
	
	/*
	 * Loads and populates the fields of the injected objects into editable UI types.
	 */
	@Override
	public boolean loadUIData() {
		boolean retVal = super.loadUIData();
		setUIData();
		return retVal;
	}
	
	public boolean setUIData() {
		
		// always load options after rest data
		loadOptions();
		
		boolean retVal = false;
		if (transcoderConfig != null) {
			licensed = transcoderConfig.licensed;
			// Resets the flag, then sets it only when liveStreamTranscoder equals "transcoder",
			// ignoring case.
			enableTranscoder = false;
			
			if (transcoderConfig.getLiveStreamTranscoder() !=  null)
			{
				enableTranscoder = transcoderConfig.getLiveStreamTranscoder().toLowerCase().equals("transcoder");
			}
			
			// For example, "${SourceStreamName}.xml,transrate.xml,custom.xml" sets matchTemplate
			// and gives "transrate, custom". When the templates or templatesInUse are null,
			// matchTemplate keeps its earlier value and the fallback stays "".
			fallbackTemplate = "";
			if (transcoderConfig.getTemplates() != null && transcoderConfig.getTemplatesInUse() != null)
			{
				String[] splits = transcoderConfig.getTemplatesInUse().split(",");
				matchTemplate = false;
				int idx = 0;
				for (String template: splits)
				{
					if (template.toLowerCase().equals("${sourcestreamname}.xml"))
					{
						matchTemplate = true;
					}
					else
					{
						if (idx>0)
						{
							fallbackTemplate+=", ";
						}
						// strip off the xml
						fallbackTemplate+=template.replace(".xml", "");
						idx++;
					}
				}
			}
			
			
			// Do a lookup to see if we have a default for it.
			if (fallbackTemplate!=null && templateLookup.containsKey(fallbackTemplate))
			{
				fallbackTemplate = templateLookup.get(fallbackTemplate);
			}
			
			transcoderTemplateDir = transcoderConfig.getTemplateDir();
			
			List<String> rest = new ArrayList<String>();
			// The default ids are sorted into templates first; all other ids are sorted on their
			// own and appended after them.
			for (ShortObject obj: transcoderConfig.getTemplates().getTemplates()) {
				String tempName = obj.getId();
				
				if (tempName.toLowerCase().equals("transcode")) {
					templates.add(tempName);
				} else if (tempName.toLowerCase().equals("transrate")) {
					templates.add(tempName);
				} else if (tempName.toLowerCase().equals("audioonly")) {
					templates.add(tempName);
				} else {
					rest.add(tempName);
				}
			}
			Collections.sort(templates);
			Collections.sort(rest);
			templates.addAll(rest);
		}
		return retVal;
	}
	
	/*
	 * Commits all changes from the UI fields to the injected objects, tracks changes, and sets the field's to save.
	 */
	@Override
	public boolean commitUIData() {
		
		// Returns before any config property is changed when the base commit fails.
		if (!super.commitUIData()) {
			return false;
		}
		
		// Refills templateLookup so that getKeyFromValue can turn the labels back into ids.
		loadOptions();
		
		if (enableTranscoder)
		{
			transcoderConfig.setLiveStreamTranscoder("transcoder");
		}
		else
		{
			transcoderConfig.setLiveStreamTranscoder("");
		}
		
		String templateStr = "";
	
		// Rebuilds templatesInUse in the stored form: the match entry comes first, then each
		// fallback id with ".xml" added back, e.g. "${SourceStreamName}.xml,transrate.xml".
		if (matchTemplate)
		{
			templateStr+="${SourceStreamName}.xml";
		}
		
		// A null fallback leaves templatesInUse unchanged, even when matchTemplate is set.
		// "<None>" stores only the match entry, or "".
		if (fallbackTemplate!=null)
		{
			if (!fallbackTemplate.equals("<None>"))
			{
				String[] parts = fallbackTemplate.split(",");
				for (int i = 0; i < parts.length; i++)
				{
					// A comma comes before every part except the first, and before the first too
					// when the match entry already leads.
					if (matchTemplate || i > 0)
					{
						templateStr+=",";
					}
					templateStr+=getKeyFromValue(parts[i].trim())+".xml";
				}
			}
			transcoderConfig.setTemplatesInUse(templateStr);
		}

		// Normalize the path slashes before storing the template directory
		transcoderTemplateDir = fixFilePathSlashes(transcoderTemplateDir);
		transcoderConfig.setTemplateDir(transcoderTemplateDir);

		return true;
	}
	
	/**
	 * Reverse lookup from a label to an id. A value that is not a label, such as a custom id, is
	 * returned as given. Every key is scanned, so if two ids share a label, the last one in
	 * HashMap order wins.
	 */
	private String getKeyFromValue(String value)
	{
		String retVal = value;
		
		for (String key: templateLookup.keySet())
		{
			if (templateLookup.get(key).equals(value))
			{
				retVal = key;
			}
		}
		
		
		
		return retVal;
	}

	/*
	 * Define properties that need to be saved here.
	 */
	@Override
	public void setFieldsToSave() {
		super.setFieldsToSave();
		// These are the three config properties that commitUIData sets.
		transcoderConfig.addToSaveFieldList("liveStreamTranscoder");
		transcoderConfig.addToSaveFieldList("templatesInUse");
		transcoderConfig.addToSaveFieldList("templateDir");
	}
}
