/*
 * Lists the SMIL files of an application, or of a virtual host when no application name is given,
 * as a sorted list of names. loadRESTObjects fetches the listing, and loadUIData copies each
 * entry's id into smilFiles and sorts the list. Committing only defers to the base class.
 */
package com.lanteza.wms.webapp.smilfiles;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.ShortObject;
import com.lanteza.wms.rest.application.smil.SMILFilesAppConfig;
import com.lanteza.wms.rest.vhost.smil.SMILFilesConfig;
import com.lanteza.wms.webapp.ModelBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.validation.Valid;

public class SMILFilesModel extends ModelBase 
{
	// path variables
	protected String vhost;
	protected String appName;   

	// page variables
	protected List<String> smilFiles = new ArrayList<String>();
    
	// model data
	@Valid
	protected SMILFilesConfig smileFilesConfig = new SMILFilesConfig();

	public SMILFilesModel() 
	{
	}
	
	public SMILFilesModel(String vhost, String appName) 
	{
		this.vhost = vhost;
		this.appName = appName;
	}

	public String getVhost() 
	{
		return vhost;
	}

	public void setVhost(String vhost) 
	{
		this.vhost = vhost;
	}

	public List<String> getSmilFiles() 
	{
		return smilFiles;
	}

	public void setSmilFiles(List<String> smilFiles) 
	{
		this.smilFiles = smilFiles;
	}

	@Override
	protected List<ConfigBase> getAllConfigBaseObjects() 
	{
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();
		// Adds the listing config to the parent's list of config objects.
		retVal.add(this.smileFilesConfig);
		return retVal;
	}

	@Override
	public boolean loadRESTObjects() 
	{
		// A non-empty appName selects the application-level listing; null or "" selects the
		// virtual-host listing.
		if(appName != null && !appName.isEmpty())
			this.smileFilesConfig = SMILFilesAppConfig.getObjectFromREST(vhost, appName, this.getClientSecurity() );
		else
			this.smileFilesConfig = SMILFilesConfig.getObjectFromREST(vhost, this.getClientSecurity() );
	    return true;
	}

	@Override
	public void loadOptions() 
	{
		ResourceBundle.getBundle("messages", currentLocale);
	}

	@Override
	public boolean loadUIData() 
	{
		super.loadUIData();
		loadOptions();
		
		boolean retVal = false;
		
		if(this.smileFilesConfig!=null)
		{
			// Ids are appended to the existing list, then sorted in natural String order, e.g.
			// "b.smil" and "A.smil" end as "A.smil", "b.smil" because uppercase sorts first.
			for(ShortObject obj : smileFilesConfig.getSmileFiles())
				this.smilFiles.add(obj.getId());
			
			Collections.sort(smilFiles);
		}
		
		return retVal;
	}
	
	@Override
	public boolean commitUIData() 
	{
		if(super.commitUIData()==false)
			return false;
		
		return true;
	}

	@Override
	public void setFieldsToSave() 
    {
    	saveFieldList = new ArrayList<String>();
    	saveFieldList.add("name");    		
   	}
}
