/*
 * Backs an advanced-settings form for one media cache store, kept as tables of AdvancedSetting
 * rows keyed by section. The constructor creates an empty table for each section of the advanced
 * config. loadUIData fetches that config over REST, either one section or all, and fills the
 * tables through loadAdvancedData. commitUIData fetches it again, tags custom rows with the
 * store's path, and writes the tables back through commitUIDataAdv.
 */
package com.lanteza.wms.webapp.mediacache;

import com.lanteza.wms.rest.AdvancedSetting;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.mediacache.MediaCacheStoreConfigAdv;
import com.lanteza.wms.webapp.ModelBaseAdv;

import java.util.ArrayList;
import java.util.List;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;

public class MediaCacheStoreModelAdv extends ModelBaseAdv
{
	/**
	 * Name used as the key for every REST fetch of the advanced config.
	 */
	protected String storeName=null;

	@Valid
	protected MediaCacheStoreConfigAdv storeConfigAdv = new MediaCacheStoreConfigAdv();
	
	// Constructor
	public MediaCacheStoreModelAdv()
	{
		this("unknown");
	}
	
	public MediaCacheStoreModelAdv(String storeName)
	{
		// Section "*" selects all sections, both for the REST fetch and for the validation check
		// in getAllConfigBaseObjects.
		this(storeName, "*");
	}
	
	// Constructor
	public MediaCacheStoreModelAdv(String storeName, String advSection)
	{
		// One empty list is created per section, so setDefaults' get("MediaCacheStore") finds a
		// list rather than null.
		this.storeName = storeName;
		this.advSection = advSection;
		// Create a list of advanced items
		for (String sec:storeConfigAdv.getAllSections())
			advancedTables.put(sec, new ArrayList<AdvancedSetting>());
	}

	
	
	// Getters and Setters for all top level properties
	public String getStoreName()
	{
		return storeName;
	}

	public void setStoreName(String storeName)
	{
		this.storeName = storeName;
	}
	
	
	public boolean setDefaults()
	{
		// Only rows already loaded into the "MediaCacheStore" table receive defaults. Each matched
		// row is enabled with a string value, for example fileCount "1000".
		for (AdvancedSetting adv:advancedTables.get("MediaCacheStore"))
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
			if (adv.name.equals("writeRateFillFrequency"))
			{
				adv.value = "100";
				adv.enabled = true;
			}
			
		}
		
		return true;
	}
	
	
	/**
	 * Null, empty or "*" fetches the whole object, and any other section is requested with
	 * "s=<section>". Either way the previous storeConfigAdv is replaced.
	 */
	private void setServerAdvFromREST()
	{
		// create storeConfigAdv with data returned from the server using REST call
		if (advSection != null && !advSection.isEmpty() && !advSection.equals("*"))
			storeConfigAdv = MediaCacheStoreConfigAdv.getObjectFromREST(storeName, "s="+advSection, getClientSecurity());
		else
			storeConfigAdv = MediaCacheStoreConfigAdv.getObjectFromREST(storeName, getClientSecurity());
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
		// The advanced config is validated only when advSection is one of its sections, "*", or
		// "Custom".
		if (storeConfigAdv.getAllSections().contains(advSection) || advSection.equals("*") || advSection.equals("Custom"))
			retVal.add(storeConfigAdv);
		return retVal;
	}

	@Override
	public boolean loadUIData()
	{
		boolean retVal = false;
		
		// The fetch must run before loadAdvancedData, which reads the object it assigns.
		setServerAdvFromREST();
		
		loadAdvancedData(storeConfigAdv);
		
		for(AdvancedSetting adv:customList) {
			adv.sectionName="/Root/MediaCacheStores/MediaCacheStore";
		}
		// Clearing first keeps repeated loads from listing the path twice.
		advPathOptions.clear();
		advPathOptions.add("/Root/MediaCacheStores/MediaCacheStore");
		
		return retVal;
	}
	
	@Override
	public boolean commitUIData()
	{
		// get the latest server object
		setServerAdvFromREST();

		// "{storeName}" stays literal brace text in this path and is not filled in by this class.
		for (AdvancedSetting adv:customList) {
			adv.section = "/Root/MediaCacheStores/MediaCacheStore[Name='{storeName}']";
			adv.sectionName = "MediaCacheStore";
		}

		// update the server advanced object
		commitUIDataAdv(storeConfigAdv);
		  
		return true;
	}
	
	@Override
	public void setFieldsToSave() 
	{
		// Only the advanced tables are marked for saving, and the config is told to save its
		// "advancedSettings".
		saveFieldList = new ArrayList<String>();
		saveFieldList.add("advancedTables");

		storeConfigAdv.addToSaveFieldList("advancedSettings");
	}
}
