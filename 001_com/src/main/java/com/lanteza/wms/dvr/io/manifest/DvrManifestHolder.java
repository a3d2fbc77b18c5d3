/*
 * Keeps a container's main manifest fields as string properties and reads them back as typed
 * values, with the caller's default used for absent fields.
 */
package com.lanteza.wms.dvr.io.manifest;

import com.lanteza.wms.application.WMSProperties;

/**
 * The fields of a stream container's main manifest, as named properties.
 */
public class DvrManifestHolder
{
	private WMSProperties properties = new WMSProperties();

	public void setProperty(String name, String value)
	{
		properties.setProperty(name, value);
	}

	public boolean getPropertyBoolean(String name, boolean defaultValue)
	{
		return properties.getPropertyBoolean(name, defaultValue);
	}

	public int getPropertyInt(String name, int defaultValue)
	{
		return properties.getPropertyInt(name, defaultValue);
	}

	public long getPropertyLong(String name, long defaultValue)
	{
		return properties.getPropertyLong(name, defaultValue);
	}

	@Override
	public String toString()
	{
		// The properties' own string form follows the class name directly.
		return "DvrManifestHolder" + properties;
	}
}
