package com.lanteza.wms.webapp.application.streams;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.application.instance.InstanceConfig;
import com.lanteza.wms.rest.application.instance.InstancesConfig;
import com.lanteza.wms.webapp.application.ApplicationModelBase;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

/**
 * Data Model for the Incoming Streams tab in an Application
 * 
 * extends ApplicationModelBase to inherit the common app configuration data
 * 
 */

public class IncomingStreamsModel extends ApplicationModelBase
{
    /**
     * Filled by setUIData, one entry per instance. It is never cleared, so calling setUIData twice
     * lists each instance twice.
     */
    protected List<InstanceModel> 			instanceList = new ArrayList<InstanceModel>();
	
	// REST CONFIG DATA
    @Valid
	protected InstancesConfig    			instancesConfig	= null;

	/**
	 * Default constructor
	 */
	
	public IncomingStreamsModel()
	{
		// Placeholder values for Spring binding; the real vhost and app come from the
		// four-argument constructor.
		this("unknown", "unknown", "unknown", "main");
	}
	
	/**
	 * Constructor with config data
	 */
	
	public IncomingStreamsModel(String vhost, String uiAppName, String appType, String section)
	{
		super(vhost, uiAppName, appType, section);
	}

    public List<InstanceModel> getInstanceList()
    {
    	return instanceList;
    }

	
	// Methods which process data between the View/UI and the Model
	
	// Retrieve all the REST Config objects from this data model
	
	protected List<ConfigBase> getAllConfigBaseObjects()
	{
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();

		// May add null if loadRESTObjects has not run or the REST lookup gave nothing.
		retVal.add(instancesConfig);
		
		return retVal;
	}
	
	// Retrieve and set all the REST config objects from the Web Server URI	

	public boolean loadRESTObjects()
	{
	    // Get the instances configuration data of the application
	    instancesConfig = InstancesConfig.getObjectFromREST(vhost, this.uiAppName, getClientSecurity());
	    
	    return true;
	}

	// Get the application configuration data from the REST objects and load into this Data Model
	
	public boolean loadUIData()
	{
	    // The base data is loaded first; its result is ignored and only this class's own data
	    // decides the return value.
	    super.loadUIData();
		boolean retVal = setUIData();
		return retVal;
	}

	public boolean setUIData()
	{
	    boolean retVal = false;
	    
	    // Returns false when no REST data was loaded; instanceList is then left empty.
	    if (instancesConfig != null)
	    {
		    for (InstanceConfig iConfig : instancesConfig.getInstanceList())
		    {
		    	InstanceModel instance = new InstanceModel();
		    	// Each instance model is given its config directly, so
		    	// InstanceModel.loadRESTObjects will not fetch it again.
		    	instance.setInstanceConfig(iConfig);
		    	instance.setUIData();
		    	instanceList.add(instance);
		    }
		    
		    retVal = true;
	    }
	        
		return retVal;
	}

	public long getDataVersion() 
	{
		long retVal = 0;
		// Returns 0 when instancesConfig is null or its version is not a valid long, because every
		// exception is swallowed.
		try
		{
			retVal = Long.parseLong(instancesConfig.getVersion());
		} 
		catch (Exception ex)
		{
		}
		return(retVal);
	}
	
	// Get the Data Model layer data from the properties displayed in the GUI and save to the REST model layer.
	
	public boolean commitUIData()
	{
		boolean retVal = true;

		// Only the base data is committed; the instance data here is shown to the user but never
		// edited.
		retVal = super.commitUIData();
		if(retVal == false)
			return retVal;
				
	    return true;
	}
}
