package com.lanteza.wms.performance;

import com.lanteza.wms.application.WMSProperties;

/**
 * A named performance test with its description and settings.
 */
public class PerformanceTest
{
	private final String name;
	private final String description;
	/**
	 * getProperties hands out this object itself, so callers fill the settings in place.
	 */
	private WMSProperties properties = new WMSProperties();

	public PerformanceTest(String name, String description)
	{
		this.name = name;
		this.description = description;
	}

	public WMSProperties getProperties()
	{
		return properties;
	}
}
