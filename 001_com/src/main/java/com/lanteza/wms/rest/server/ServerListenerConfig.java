/*
 * Describes one server listener entry in Server.xml. The entry is identified by its base class and
 * carries an order value used for sorting. The removed flag is kept out of XStream output, and
 * with JSON auto-detection off, it is also absent from JSON.
 */
package com.lanteza.wms.rest.server;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSXMLVariable;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;

@WMSConfig(xmlFilename="Server.xml")
@XStreamAlias("ServerListener")
@JsonAutoDetect(JsonMethod.NONE)
public class ServerListenerConfig extends ConfigBase implements Comparable<ServerListenerConfig> {
	
	@XStreamOmitField
	protected boolean removed=false;
	
	@XStreamAlias("Order")
	@JsonProperty("order")
	protected int order;
	
	@XStreamAlias("BaseClass")
	@JsonProperty("baseClass")
	@WMSXMLVariable(xpath="/Root/Server/ServerListeners/ServerListener[BaseClass='{baseclass}']/BaseClass/text()")
	public String baseClass;
	
	
	public boolean isRemoved() {
		return removed;
	}

	public void setRemoved(boolean removed) {
		this.removed = removed;
	}
	
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getBaseClass() {
		return baseClass;
	}

	public void setBaseClass(String baseClass) {
		this.baseClass = baseClass;
	}
	
	/**
	 * Two listeners are equal only when both base classes are non-null and match, so entries with
	 * a null base class never equal anything, not even each other.
	 */
	public boolean equals(Object obj) {
		boolean ret = false;
		ServerListenerConfig listener = (ServerListenerConfig)obj;
		if (baseClass != null && listener.baseClass != null)
			ret = baseClass.equals(listener.baseClass);
		return ret;
	}

	/**
	 * Sorts in ascending order value; equal orders compare as 0.
	 */
	public int compareTo(ServerListenerConfig other) {
		if (this.order > other.order) {
			return 1;
		}
		else if (this.order < other.order) {
			return -1;
		}
		
		return 0;
	}
	

}
