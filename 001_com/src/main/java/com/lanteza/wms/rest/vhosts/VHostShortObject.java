/*
 * Compact summary of a virtual host: name and description go to ShortObject, and the connecting
 * address, port and SSL flag are serialized by Jackson and XStream as attributes with these names.
 * Unknown JSON properties are ignored on read, and the constructors turn string input into the
 * typed fields.
 */
package com.lanteza.wms.rest.vhosts;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.lanteza.wms.rest.ShortObject;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class VHostShortObject extends ShortObject 
{
    @JsonProperty("connectingIPAddress")
    @XStreamAlias("connectingIPAddress")
    @XStreamAsAttribute
	protected String connectingIPAddress;

    @JsonProperty("connectingPort")
    @XStreamAlias("connectingPort")
    @XStreamAsAttribute
	protected int connectingPort;

    @JsonProperty("connectingSSLEnable")
    @XStreamAlias("connectingSSLEnable")
    @XStreamAsAttribute
	protected boolean connectingSSLEnable;

	public String getConnectingIPAddress()
	{
		return connectingIPAddress;
	}

	public void setConnectingIPAddress(String connectingIPAddress)
	{
		this.connectingIPAddress = connectingIPAddress;
	}

	public int getConnectingPort()
	{
		return connectingPort;
	}

	public void setConnectingPort(int connectingPort)
	{
		this.connectingPort = connectingPort;
	}

	public boolean isConnectingSSLEnable()
	{
		return connectingSSLEnable;
	}

	public void setConnectingSSLEnable(boolean connectingSSLEnable)
	{
		this.connectingSSLEnable = connectingSSLEnable;
	}
	
	public VHostShortObject()
	{
	}
	
	public VHostShortObject(String vhostName, String connectingIPAddress, int connectingPort, String connectingSSLEnable, String description)
	{
		super(vhostName, description);
		this.connectingIPAddress = connectingIPAddress;
		this.connectingPort = connectingPort;
		// Boolean.parseBoolean gives true only for "true" in any letter case; null or any other
		// text gives false.
		this.connectingSSLEnable = Boolean.parseBoolean(connectingSSLEnable);
	}
	
	/**
	 * Variant for callers that hold the port as text.
	 */
	public VHostShortObject(String vhostName, String connectingIPAddress, String connectingPort, String connectingSSLEnable, String description)
	{
		super(vhostName, description);
		this.connectingIPAddress = connectingIPAddress;
		this.connectingSSLEnable = Boolean.parseBoolean(connectingSSLEnable);
		// A null port leaves connectingPort at 0; text that is not an integer makes
		// Integer.parseInt throw NumberFormatException, while "8080" gives 8080.
		if (connectingPort != null)
			this.connectingPort = Integer.parseInt(connectingPort);
	}
	
	/**
	 * Returns false unless otherObj is a VHostShortObject; connectingIPAddress may be null on
	 * either side; connectingSSLEnable takes no part in equality.
	 */
	@Override
	public boolean equals(Object otherObj) 
	{
		// The type test comes before the casts below, so they cannot fail.
		if (!(otherObj instanceof VHostShortObject))
			return false;
		boolean isEqual = super.equals(otherObj);
		
		// Because &= builds on the superclass result, all of super.equals, the address and the
		// port must match for true.
		isEqual &= connectingIPAddress == null ? ((VHostShortObject)otherObj).connectingIPAddress == null : connectingIPAddress.equals(((VHostShortObject)otherObj).connectingIPAddress);
		isEqual &= connectingPort == ((VHostShortObject)otherObj).connectingPort;		

		return isEqual;		
	}	
}
