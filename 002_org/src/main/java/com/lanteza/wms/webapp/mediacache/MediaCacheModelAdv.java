/*
 * Holds the advanced media cache settings for one section, or for all sections when the section is
 * "*". The constructor creates an empty advanced table for each known section. Loading and
 * committing both fetch the config again from REST, filtered by section when one is given, and
 * pass it to the base-class helpers that fill or apply the tables.
 */
package com.lanteza.wms.webapp.mediacache;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.mediacache.MediaCacheConfigAdv;
import com.lanteza.wms.webapp.ModelBaseAdv;

import java.util.ArrayList;
import java.util.List;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;

/**
 * Object for Advanced Media Cache configuration.
 *
 */
public class MediaCacheModelAdv extends ModelBaseAdv
{
    @Valid protected MediaCacheConfigAdv mediaCacheConfigAdv = new MediaCacheConfigAdv();

    public MediaCacheModelAdv()
    {
        // The no-argument constructor selects every section.
        this("*");
    }
    
    public MediaCacheModelAdv(String advSection)
    {
    	this.advSection = advSection;
    	
        for(String sec : mediaCacheConfigAdv.getAllSections())
        	advancedTables.put(sec, new ArrayList<>());
	}

	public MediaCacheConfigAdv getMediaCacheConfigAdv()
	{
		return mediaCacheConfigAdv;
	}

	public void setMediaCacheConfigAdv(MediaCacheConfigAdv mediaCacheConfigAdv)
	{
		this.mediaCacheConfigAdv = mediaCacheConfigAdv;
	}
	
	private void setMediaCacheAdvFromREST()
	{
		// A null, empty or "*" section fetches the whole config, and any other value is sent as
		// the "s=" filter.
		if (advSection != null && !advSection.isEmpty() && !advSection.equals("*"))
		{
			mediaCacheConfigAdv = MediaCacheConfigAdv.getObjectFromREST("s=" + advSection, getClientSecurity());
		}
		else
		{
			mediaCacheConfigAdv = MediaCacheConfigAdv.getObjectFromREST(getClientSecurity());
		}
	}

	@Override
	public boolean hasWarnings()
	{
		boolean retVal = false;

		if (ignoreWarnings == false)
		{
		}
		
		retVal |= super.hasWarnings();
		return retVal;
	}
	
	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		boolean retVal = true;

		if (saveFieldList != null)
		{
			if (saveFieldList.contains("description"))
	    	{
			}
		}
		
		retVal &= super.isValid(context, retVal);
		return retVal;
	}

	@Override
    protected List<ConfigBase> getAllConfigBaseObjects()
    {
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();
    	// The config is only included when the section is a known one, "*" or "Custom".
    	if (mediaCacheConfigAdv.getAllSections().contains(advSection) || advSection.equals("*") || advSection.equals("Custom"))
    		retVal.add(mediaCacheConfigAdv);
		return retVal;
    }

	@Override
	public boolean loadUIData()
	{
		// The result stays false whatever loading did.
		boolean retVal = false;
		setMediaCacheAdvFromREST();
		loadAdvancedData(mediaCacheConfigAdv);
		return retVal;
	}

	@Override
	public boolean commitUIData()
	{
		// Fetches the current REST state first, so the table edits are applied on top of it rather
		// than on the copy from load time.
		setMediaCacheAdvFromREST();
		commitUIDataAdv(mediaCacheConfigAdv);
        return true;
	}

	@Override
	public void setFieldsToSave()
	{
    	saveFieldList = new ArrayList<String>();
    	saveFieldList.add("advancedTables");
    	// Only the advanced settings of the config are marked for saving.
    	mediaCacheConfigAdv.addToSaveFieldList("advancedSettings");
	}
}
