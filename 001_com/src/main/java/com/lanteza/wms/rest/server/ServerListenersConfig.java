/*
 * Holds the server's list of listeners from Server.xml and serves it through REST GET and PUT.
 * Listeners are keyed by base class, so add, contains and remove match entries by base class
 * through ServerListenerConfig.equals. The order field links loading and saving. After a load,
 * each listener is numbered by its position in the file. Before a save, the list is sorted by that
 * number, so a client that changes order values changes the order of the written list.
 */
package com.lanteza.wms.rest.server;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.WMSXMLList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;

@WMSConfig(restVerbs="GET,PUT", restLocation="/v1/{server}/server/serverlisteners", xmlFilename="Server.xml")
@XStreamAlias("ServerListeners")
@JsonAutoDetect(JsonMethod.NONE)
public class ServerListenersConfig extends ConfigBase {
	/**
	 * Written as repeated ServerListener elements with no wrapping element for the list.
	 */
	@XStreamImplicit(itemFieldName="ServerListener")
	@JsonProperty("serverListeners")
	@WMSXMLList(xpath = "/Root/Server/ServerListeners", keyxpath="/ServerListener/BaseClass", keyName="baseclass")
	protected List<ServerListenerConfig> listenersList = new ArrayList<ServerListenerConfig>();
	
	public List<ServerListenerConfig> getListenersList() {
		return listenersList;
	}

	public void setListenersList(List<ServerListenerConfig> listenersList) {
		this.listenersList = listenersList;
	}
	
	public boolean contains(ServerListenerConfig listener) {
		return listenersList.contains(listener);
	}
	
	public boolean remove(ServerListenerConfig listener) {
		return listenersList.remove(listener);
	}
	
	/**
	 * Adding a listener whose base class is already present leaves the list unchanged and still
	 * returns true.
	 */
	public boolean add(ServerListenerConfig listener) {
		if (listenersList.contains(listener))
			return true;
		return listenersList.add(listener);
	}
	
	@Override
	public boolean isValid(ConstraintValidatorContext context) {
		return super.isValid(context);
	}
	
	@Override
	public boolean hasWarnings()
	{
		return super.hasWarnings();
	}
	
	public boolean loadObject()
	{
		boolean isLoaded = super.loadObject();
		// Numbers the listeners 0, 1, 2 in file order, so the sort that follows keeps them where
		// they are. Three listeners loaded as A, B and C get orders 0, 1 and 2.
		int i=0;
		for (ServerListenerConfig listener: listenersList)
			listener.setOrder(i++);
		Collections.sort(listenersList);

		return isLoaded;
	}

	@Override
	public WMSResponse saveObject() throws ConfigBaseException
	{
		// Collections.sort is stable, so listeners with equal order values keep their relative
		// positions.
		Collections.sort(listenersList);
		return super.saveObject();
	}
	
	
	public static ServerListenersConfig getObjectFromREST(WMSClientSecurity security) {
		return (ServerListenersConfig) getObjectFromREST(getUrl(ServerListenersConfig.class), ServerListenersConfig.class, security);
	}
}
