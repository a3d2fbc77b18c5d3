/*
 * Backs an advanced-settings form for one media cache source, kept as tables of AdvancedSetting
 * rows keyed by section. The constructor creates an empty table for each section the advanced
 * config reports. loadUIData fetches the advanced config over REST, either one section or all of
 * them, and fills the tables through loadAdvancedData. commitUIData fetches the config again, tags
 * custom rows with the source's path, and writes the tables back through commitUIDataAdv.
 * setSourceType drops the HTTP or file section tables that do not match the chosen type.
 */
package com.lanteza.wms.webapp.mediacache;

import com.lanteza.wms.rest.AdvancedSetting;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.mediacache.MediaCacheSourceConfigAdv;
import com.lanteza.wms.webapp.ModelBaseAdv;

import java.util.ArrayList;
import java.util.List;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;

public class MediaCacheSourceModelAdv extends ModelBaseAdv
{
	/**
	 * Name used as the key for every REST fetch of the advanced config.
	 */
	protected String sourceName=null;
	protected String sourceType="unknown";

	@Valid
	protected MediaCacheSourceConfigAdv sourceConfigAdv = new MediaCacheSourceConfigAdv();

	// Constructor
	public MediaCacheSourceModelAdv()
	{
		// The no-argument form chains to name "unknown" and then to section "*", which selects all
		// sections.
		this("unknown");
	}
	
	public MediaCacheSourceModelAdv(String sourceName)
	{
		this(sourceName, "*");
	}
	
	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType)
	{
		this.sourceType = sourceType;
		// The check ignores case. For example, "HTTP" becomes "http", so the HTTPSource table is
		// kept and the FileSource table is removed. A null type removes neither table.
		if (this.sourceType != null && !this.sourceType.toLowerCase().equals("http")) {
			advancedTables.remove("HTTPSource");
		}
		if (this.sourceType != null && !this.sourceType.toLowerCase().equals("file")) {
			advancedTables.remove("FileSource");
		}
	}

	// Constructor
	public MediaCacheSourceModelAdv(String sourceName, String advSection)
	{
		// advancedTables gets one empty list per section, so later get(...) calls such as the one
		// in setDefaults find a list rather than null.
		this.sourceName = sourceName;
		this.advSection = advSection;
		// Create a list of advanced items
		for (String sec:sourceConfigAdv.getAllSections())
			advancedTables.put(sec, new ArrayList<AdvancedSetting>());
	}

	
	
	// Getters and Setters for all top level properties
	public String getSourceName()
	{
		return sourceName;
	}

	public void setSourceName(String sourceName)
	{
		this.sourceName = sourceName;
	}
	
	
	public boolean setDefaults()
	{
		// Defaults are applied only to rows already in the "MediaCacheSource" table, so the table
		// must have been filled first. Rows with other names keep their values.
		for (AdvancedSetting adv:advancedTables.get("MediaCacheSource"))
		{
			if (adv.name.equals("level1FolderCount"))
			{
				adv.value = "24";
				adv.enabled = true;
			}
			if (adv.name.equals("level2FolderCount"))
			{
				adv.value = "24";
				adv.enabled = true;
			}
			if (adv.name.equals("fileCount"))
			{
				adv.value = "1000";
				adv.enabled = true;
			}
			
		}
		
		return true;
	}
	
	
	/**
	 * A specific section such as "MediaCacheSource" is fetched with the query
	 * "s=MediaCacheSource". Null, empty or "*" fetches the whole object. In both cases the
	 * previous sourceConfigAdv is replaced outright.
	 */
	private void setServerAdvFromREST()
	{
		// create sourceConfigAdv with data returned from the server using REST call
		if (advSection != null && !advSection.isEmpty() && !advSection.equals("*"))
			sourceConfigAdv = MediaCacheSourceConfigAdv.getObjectFromREST(sourceName, "s="+advSection, getClientSecurity());
		else
			sourceConfigAdv = MediaCacheSourceConfigAdv.getObjectFromREST(sourceName, getClientSecurity());
	}


	public boolean hasWarnings()
	{
		boolean retVal = false;
		
		if (!ignoreWarnings)
		{
			// Add additional warning checks here
 
	
		}// ignoreWarnings
		
		retVal |= super.hasWarnings();
		return retVal;
		
	}
	
	// Add Custom Validation Rules Here
	public boolean isValid(ConstraintValidatorContext context)
	{
		boolean retVal = true;
		
		retVal &= super.isValid(context, retVal);
		return retVal;
	}
	
	// ------------------------------------------------------
	// Add any objects to load via REST to this method so that they 
	// are validated.
	//
	protected List<ConfigBase> getAllConfigBaseObjects()
	{
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();
        
		// The config is added for validation only when advSection is one of its sections, "*", or
		// "Custom".
		if (sourceConfigAdv.getAllSections().contains(advSection) || advSection.equals("*") || advSection.equals("Custom"))
			retVal.add(sourceConfigAdv);
		return retVal;
	}

	@Override
	public boolean loadUIData()
	{
		boolean retVal = false;
		
		// The fetch must come first, because loadAdvancedData reads the object this call assigns.
		setServerAdvFromREST();
		loadAdvancedData(sourceConfigAdv);
		
		for(AdvancedSetting adv:customList) {
			adv.sectionName="/Root/MediaCacheSources/MediaCacheSource";
		}
		// Clearing first keeps repeated loads from adding the same path option twice.
		advPathOptions.clear();
		advPathOptions.add("/Root/MediaCacheSources/MediaCacheSource");
		
		return retVal;
	}
	
	@Override
	public boolean commitUIData()
	{
		// get the latest server object
		setServerAdvFromREST();

		// Re-fetching here means the edited tables are applied to the server's current object
		// rather than to the copy loaded for display.
		for (AdvancedSetting adv:customList) {
			// "{sourceName}" stays literal brace text in this path and is not filled in by this
			// class.
			adv.section = "/Root/MediaCacheSources/MediaCacheSource[Name='{sourceName}']";
			adv.sectionName = "MediaCacheSource";
		}

		// update the server advanced object
		commitUIDataAdv(sourceConfigAdv);
		
		return true;
	}
	
	@Override
	public void setFieldsToSave() 
	{
		// Only the advanced tables are marked for saving, and the config is told to save its
		// "advancedSettings".
		saveFieldList = new ArrayList<String>();
		saveFieldList.add("advancedTables");

		sourceConfigAdv.addToSaveFieldList("advancedSettings");
	}
}
