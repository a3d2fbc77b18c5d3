/*
 * Backs the form for a single media cache store. loadRESTObjects fetches the store's config by
 * storeName, and loadUIData copies it into plain fields, converting the size strings to whole
 * gigabytes and megabytes. setFieldsToSave lists the fields that isValid checks. commitUIData
 * writes the fields back onto the config with "G" and "M" unit suffixes.
 */
package com.lanteza.wms.webapp.mediacache;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.mediacache.MediaCacheStoreConfig;
import com.lanteza.wms.webapp.ModelBase;

import java.util.ArrayList;
import java.util.List;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;

/**
 * This class provides the methods used in supporting the page for mediacache/store.
 * 
 */

public class MediaCacheStoreModel extends ModelBase
{
	protected String storeName=null;
	protected String description=null;
	protected String path=null;
	/**
	 * Size in whole gigabytes. It is written as "<n>G" and read back through the gigabyte
	 * conversion.
	 */
	protected int maxSize=0;
	/**
	 * Rates are in whole megabytes and are written with an "M" suffix. The same applies to
	 * writeRateMaxBucket.
	 */
	protected int writeRate=0;
	protected int writeRateMaxBucket=0;
	
	@Valid
	protected MediaCacheStoreConfig storeConfig = new MediaCacheStoreConfig();

	// Constructor
	public MediaCacheStoreModel()
	{
	}

	public MediaCacheStoreModel(String storeName)
	{
		this.storeName = storeName;
	}

	
	// define getters and setters
	public String getStoreName()
	{
		return storeName;
	}

	public void setStoreName(String storeName)
	{
		this.storeName = storeName;
	}

	
	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public int getMaxSize()
	{
		return maxSize;
	}

	public int getWriteRate()
	{
		return writeRate;
	}

	public void setWriteRate(int writeRate)
	{
		this.writeRate = writeRate;
	}

	public int getWriteRateMaxBucket()
	{
		return writeRateMaxBucket;
	}

	public void setWriteRateMaxBucket(int writeRateMaxBucket)
	{
		this.writeRateMaxBucket = writeRateMaxBucket;
	}

	public void setMaxSize(int maxSize)
	{
		this.maxSize = maxSize;
	}

	@Override
	public String getWarningsParameterName()
	{
		return "mediacache.store.generic";
	}

	public boolean hasWarnings()
	{
		boolean retVal = false;
		
		if (!ignoreWarnings)
		{
			// Add additional warning checks here
			
 
	
		}// ignoreWarnings
		
		retVal |= super.hasWarnings();
		
		// The generic form warning is added only when the base class reports a warning, so it
		// appears at most once per call.
		if (retVal)
			addWarningMessage("generic", "{mediacache.store.formWarning}", false, true);
		
		return retVal;
	}
	
	// Add Custom Validation Rules Here
	public boolean isValid(ConstraintValidatorContext context)
	{
		boolean retVal = true;

		// Only fields named in saveFieldList are checked, so a null list skips every rule here.
		// Names without a rule, such as "description", pass unchecked.
		if (saveFieldList != null) {
			
			for(String field : saveFieldList)
			{
				if (field.equals("storeName"))
				{
					// An empty name reports "required". Only a non-empty name reaches the
					// file-name check, so each field gets at most one error.
					if (storeName == null || storeName.isEmpty()) {
						retVal = false;
						addErrorMessage(context, "storeName", "{common.required}.");				
					}
					else if (!isValidFileName(storeName)) {
						retVal = false;
						addErrorMessage(context, "storeName", "{mediacache.store.name.invalid} {common.invalidFileName}");				
					}
				}
				else if (field.equals("path"))
				{
					if (path == null || path.isEmpty()) {
						retVal = false;
						addErrorMessage(context, "path", "{common.required}.");				
					}
					else if (!isValidPath(path)) {
						retVal = false;
						addErrorMessage(context, "path", "{common.invalidPathName}");				
					}
					
				}
				else if (field.equals("maxSize"))
				{
					// The lower bound is 1, so the field's initial value of 0 fails. For example,
					// maxSize 0 adds "{Integer.tooSmall} 1." unless setDefaults or loaded data has
					// set it.
					if (maxSize < 1) {
						retVal = false;
						addErrorMessage(context, "maxSize", "{Integer.tooSmall} 1.");			
					}
					
				}
				else if (field.equals("writeRate"))
				{
					if (writeRate < 1) {
						retVal = false;
						addErrorMessage(context, "writeRate", "{Integer.tooSmall} 1.");			
					}
				}
				else if (field.equals("writeRateMaxBucket"))
				{
					if (writeRateMaxBucket < 1) {
						retVal = false;
						addErrorMessage(context, "writeRateMaxBucket", "{Integer.tooSmall} 1.");			
					}
				}
			}
		}
		
		// The result so far is passed to the base check, and its answer is ANDed in, so any
		// failure anywhere yields false.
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
        
		retVal.add(storeConfig);
		return retVal;
	}
	
	// ------------------------------------------------------
	// Call any objects to load via REST so that they are validated.
	//
	@Override
	public boolean loadRESTObjects()
	{
		// loadUIData copies its values from the object fetched here, and it skips the copy when
		// the fetch leaves storeConfig null.
		storeConfig = MediaCacheStoreConfig.getObjectFromREST(storeName, getClientSecurity());
		return true;
	}  

	@Override
	public boolean loadUIData()
	{
		boolean retVal = super.loadUIData();
		
		// form UI properties for return to form
		if (storeConfig != null) {
			storeName = storeConfig.getName();
			description = storeConfig.getDescription();
			path = storeConfig.getPath();
			
			// The size strings are converted to whole units for the numeric fields. These values
			// are narrowed to int by the cast.
			maxSize = (int) Utils.getGigaBytesFromString(storeConfig.getMaxSize());
			writeRate = (int) Utils.getMegaBytesFromString(storeConfig.getWriteRate());
			writeRateMaxBucket = (int) Utils.getMegaBytesFromString(storeConfig.getWriteRateMaxBucketSize());
		}
		
		return retVal;
	}
	  
	public boolean setDefaults() {
		
		// Defaults are 10 GB of storage, 16 MB write rate and a 64 MB bucket, and all of them pass
		// isValid's lower bound of 1.
		maxSize = 10;
		writeRate = 16;
		writeRateMaxBucket = 64;
		// The ${...} text is stored as literal text and is not expanded here.
		path = "${com.lanteza.wms.context.ServerConfigHome}/mediacache";

		return true;
	}  
	  
	@Override
	public boolean commitUIData()
	{
		// call super method to handle error
		if (!super.commitUIData())
			return false;
		
		// For action "new", a fresh config built from storeName replaces the loaded one. Otherwise
		// the object fetched over REST is edited in place. If the base commit fails, the method
		// returns before either happens.
		if (action != null && action.equals("new"))
			storeConfig = new MediaCacheStoreConfig(storeName);
		
		storeConfig.setName(storeName);
		storeConfig.setDescription(description);

		// normalize the slashes in the path before storing it
		path = fixFilePathSlashes(path);
		storeConfig.setPath(path);
		
		// Units are appended as text. For example, maxSize 10 becomes "10G", and writeRate 16
		// becomes "16M".
		storeConfig.setMaxSize(maxSize + "G");
		storeConfig.setWriteRate(writeRate + "M");
		storeConfig.setWriteRateMaxBucketSize(writeRateMaxBucket + "M");
				
		return true;
	}
	
	@Override
	public void setFieldsToSave() 
	{
		// This list controls which rules isValid applies.
		saveFieldList = new ArrayList<String>();
		saveFieldList.add("storeName");
		saveFieldList.add("description");
		saveFieldList.add("path");
		saveFieldList.add("maxSize");
		saveFieldList.add("writeRate");
		saveFieldList.add("writeRateMaxBucket");
		saveFieldList.add("writeRateFillFreq");
	}
}
