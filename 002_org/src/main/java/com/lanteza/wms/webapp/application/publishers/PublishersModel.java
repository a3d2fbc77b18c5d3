/*
 * Form model for an application's publishers page. It reads a virtual host's configuration over
 * REST and shows that host's test-player address and port as read-only values. loadRESTObjects
 * replaces vhostConfig, and loadUIData then copies the two values out through setUIData.
 * getAllConfigBaseObjects adds vhostConfig to the inherited list, and the save list is left empty,
 * so commitUIData adds no writes of its own beyond the base class.
 */
package com.lanteza.wms.webapp.application.publishers;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.vhosts.VHostConfig;
import com.lanteza.wms.webapp.application.ApplicationModelBase;

import java.util.ArrayList;
import java.util.List;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;

public class PublishersModel extends ApplicationModelBase
{
	//properties for the fields in the HTML
	private String hostServer;
	private String hostPort;
	
	@Valid
	protected VHostConfig vhostConfig = new VHostConfig();
	
	public PublishersModel(){
	}
	
	public PublishersModel(String vhost, String appName, String appType, String section) {
		super(vhost, appName, appType, section);
	}

	public String getHostServer() {
		return hostServer;
	}

	public String getHostPort() {
		return hostPort;
	}
	
	@Override
	public boolean hasWarnings()
	{
		boolean retVal = false;
		// Base-class warnings count only while ignoreWarnings is false; otherwise the result stays
		// false.
		if(!ignoreWarnings)
		{
			retVal |= super.hasWarnings();
		}
		
		return retVal;
	}
	
	@Override
	public boolean isValid(ConstraintValidatorContext context, boolean retVal)
	{
		loadOptions();
		retVal &= super.isValid(context, retVal);
		
		return retVal;
	}
	
	@Override
	public void loadOptions()
	{
	}
	
	@Override
	protected List<ConfigBase> getAllConfigBaseObjects()
	{
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();
		retVal.add(vhostConfig);
		return retVal;
	}

	@Override
	public boolean loadRESTObjects()
	{
		this.vhostConfig = VHostConfig.getObjectFromREST(vhost, getClientSecurity());
		
		return true;
	}

	@Override
	public boolean loadUIData()
	{
		boolean retVal = super.loadUIData();
		retVal &= setUIData();
		
		return retVal;
	}
	
	public boolean setUIData()
	{
		boolean retVal = false;
		loadOptions();		
		
		// vhostConfig is null when loadRESTObjects stored a null lookup result. In that case both
		// host fields keep their earlier values and this returns false, which also makes
		// loadUIData return false.
		if(vhostConfig != null) {
			
			hostServer = vhostConfig.getTestPlayerIPAddress();
			hostPort   = vhostConfig.getTestPlayerPort();
			retVal = true;
		}
		
		return retVal;
	}

	@Override
	public boolean commitUIData()
	{
		if(!super.commitUIData())
			return false;
		
		loadOptions();
		
		return true;
	}

	@Override
	public void setFieldsToSave()
	{
		// The base version is not called, so this page marks no field of its own for saving.
		saveFieldList = new ArrayList<String>();
	}
	
}
