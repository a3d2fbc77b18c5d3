package com.lanteza.wms.debugger;

import com.lanteza.wms.application.WMSProperties;

/**
 * The debugger's settings, as its configuration file gives them.
 */
public class DebugServer
{
	/**
	 * Never null here; it starts as an empty set of properties.
	 */
	private WMSProperties properties = new WMSProperties();

	public WMSProperties getProperties()
	{
		return properties;
	}
}
