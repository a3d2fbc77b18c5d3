/*
 * Holds the listener list of a vhost for the listeners form. loadUIData fetches the listener
 * config over REST and copies its entries into an editable list bound to the form. commitUIData
 * fetches the config again and refills its list with the entries not marked removed.
 * setFieldsToSave then names the listeners for saving, and the config is also returned from
 * getAllConfigBaseObjects.
 */
package com.lanteza.wms.webapp.server;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.server.ServerListenerConfig;
import com.lanteza.wms.rest.server.ServerListenersConfig;
import com.lanteza.wms.webapp.ModelBase;
import com.lanteza.wms.webapp.ModelBaseValid;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

@ModelBaseValid
public class ServerListenersModel extends ModelBase
{
	protected String vhost;
	/**
	 * Form-bound list; after load it holds the same listener objects as the fetched config's list.
	 */
	protected List<ServerListenerConfig> listenersList = new ArrayList<ServerListenerConfig>();
		
	/**
	 * No-argument constructor used when Spring builds the model from a POST, with vhost left null
	 * until bound.
	 */
	public ServerListenersModel()
	{
		super();
	}

	public ServerListenersModel(String vhost)
	{
		super();
		this.vhost = vhost;
	}

	@Valid
	protected ServerListenersConfig serverListenersConfig = new ServerListenersConfig();

	public String getVhost() 
	{
		return vhost;
	}

	public void setVhost(String vhost) 
	{
		this.vhost = vhost;
	}
	
	public List<ServerListenerConfig> getListenersList() 
	{
		return listenersList;
	}

	public void setListenersList(List<ServerListenerConfig> listenersList) 
	{
		this.listenersList = listenersList;
	}

	public ServerListenersConfig getServerListenersConfig()
	{
		return serverListenersConfig;
	}

	public void setServerListenersConfig(ServerListenersConfig serverListenersConfig)
	{
		this.serverListenersConfig = serverListenersConfig;
	}
	
	@Override
	protected List<ConfigBase> getAllConfigBaseObjects()
	{
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();
		
		retVal.add(serverListenersConfig);
		
		return retVal;
	}
	
	@Override
	public boolean loadUIData() 
	{
		super.loadUIData();

		boolean retVal = false;
				
		serverListenersConfig = ServerListenersConfig.getObjectFromREST(getClientSecurity());
		// Cleared before refilling so repeated loads do not duplicate entries.
		listenersList.clear();
		listenersList.addAll(serverListenersConfig.getListenersList());
		
		retVal = true;
		
		return retVal;
	}

	@Override
	public boolean commitUIData() 
	{
		super.commitUIData();

		boolean retVal = false;
				
		// Starts from the server's current config and replaces its listeners with the submitted
		// ones not marked removed, e.g. three entries with one removed leave two.
		serverListenersConfig = ServerListenersConfig.getObjectFromREST(getClientSecurity());
		serverListenersConfig.getListenersList().clear();
		
		for (ServerListenerConfig listener : listenersList)
		{
			if(!listener.isRemoved())
			{
				serverListenersConfig.getListenersList().add(listener);
			}
		}
		
		retVal = true;
		
		return retVal;
	}

	@Override
	public void setFieldsToSave()
	{
		// A fresh list each call, so repeated calls never accumulate field names.
		saveFieldList = new ArrayList<String>();
		saveFieldList.add("listeners");
		serverListenersConfig.addToSaveFieldList("listenersList");
	}
}
