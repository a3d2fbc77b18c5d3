/*
 * Backs the advanced server settings form, covering either one section of the advanced config or
 * all of them with "*". Loading and committing both fetch the advanced config from REST first. The
 * base class then uses it to fill the advancedTables entries or to apply them back. Loading also
 * copies the server listener list into uiServerListeners. setFieldsToSave and
 * setServerListenersToSave choose whether a save sends the advanced settings or the listeners.
 */
package com.lanteza.wms.webapp.server;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.server.ServerConfigAdv;
import com.lanteza.wms.rest.server.ServerListenerConfig;
import com.lanteza.wms.webapp.ModelBaseAdv;

import java.util.ArrayList;
import java.util.List;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;

public class ServerModelAdv extends ModelBaseAdv 
{
	protected String vhost;
	protected List<ServerListenerConfig> uiServerListeners = new ArrayList<ServerListenerConfig>();
	
	@Valid
	protected ServerConfigAdv serverConfigAdv = new ServerConfigAdv();	
	
	/**
	 * The no-argument form uses the vhost "unknown" and all sections.
	 */
	public ServerModelAdv()
	{
		this("unknown");
	}
	
	public ServerModelAdv(String vhost)
	{
		this(vhost, "*");
	}	
	
	public String getVhost() {
		return vhost;
	}

	public void setVhost(String vhost) {
		this.vhost = vhost;
	}

	/**
	 * Creates an empty table for every section the advanced config lists, so each section has an
	 * entry before any data loads.
	 */
	public ServerModelAdv(String vhost, String advSection)
	{
		this.vhost = vhost;
		this.advSection = advSection;
		
		for(String sec: serverConfigAdv.getAllSections())
		{
			advancedTables.put(sec, new ArrayList<>());
		}
	}
	
	public ServerConfigAdv getServerConfigAdv() {
		return serverConfigAdv;
	}
	
	public void setServerConfigAdv(ServerConfigAdv serverConfigAdv) {
		this.serverConfigAdv = serverConfigAdv;
	}
	
	public List<ServerListenerConfig> getUiServerListeners() {
		return uiServerListeners;
	}

	public void setUiServerListeners(List<ServerListenerConfig> uiServerListeners) {
		this.uiServerListeners = uiServerListeners;
	}

	/**
	 * A null, empty or "*" section fetches the whole config; any other name is passed as an s=
	 * query so only that section returns.
	 */
	private void setServerAdvFromREST()
	{
		if (advSection == null || advSection.isEmpty() || advSection.equals("*"))
		{
			serverConfigAdv = ServerConfigAdv.getObjectFromREST(getClientSecurity());
		}
		else
		{
			serverConfigAdv = ServerConfigAdv.getObjectFromREST("s="+advSection, getClientSecurity());
		}
	}
	
	@Override
	public boolean hasWarnings() 
	{
		boolean retVal = false;
		if (!ignoreWarnings)
		{
					
		}
		
		retVal |= super.hasWarnings();
		return retVal;
	}
	
	@Override
	public boolean isValid(ConstraintValidatorContext context) 
	{
		boolean retVal = true;
		
		if ((saveFieldList != null) && saveFieldList.contains("description"))
		{
		}
		
		retVal &= super.isValid(context, retVal);
		
		return retVal;
	}

	@Override
	protected List<ConfigBase> getAllConfigBaseObjects()
	{
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();
		
		// The config is passed to the base class only for a listed section, the wildcard or
		// Custom.
		if (serverConfigAdv.getAllSections().contains(advSection) || advSection.equals("*") || advSection.equals("Custom"))
		{
			retVal.add(serverConfigAdv);
		}
		
		return retVal;
	}
	
	/**
	 * Each load fetches the config again and refills the listener list in place, so the list
	 * object stays the same.
	 */
	public boolean loadUIData()
	{
		boolean retVal = false;
		
		setServerAdvFromREST();

		loadAdvancedData(serverConfigAdv);
		
		uiServerListeners.clear();
		uiServerListeners.addAll(serverConfigAdv.getServerListeners());

		return retVal;
	}
	
	public boolean commitUIData()
	{		
		// The config is fetched fresh before the form tables are applied, so the edits land on the
		// current server state.
		setServerAdvFromREST();
		
		commitUIDataAdv(serverConfigAdv);
		
		return true;
	}
	
	public void setFieldsToSave() 
	{
		saveFieldList = new ArrayList<String>();
		
		saveFieldList.add("advancedTables");
		
		serverConfigAdv.addToSaveFieldList("advancedSettings");
	}

	/**
	 * Marks only the listener list, so a save sends the listeners and not the advanced tables.
	 */
	public void setServerListenersToSave() 
	{
		saveFieldList = new ArrayList<String>();
		
		saveFieldList.add("uiServerListeners");
		
		serverConfigAdv.addToSaveFieldList("serverListeners");
	}


}
