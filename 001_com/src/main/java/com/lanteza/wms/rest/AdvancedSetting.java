package com.lanteza.wms.rest;

import com.thoughtworks.xstream.annotations.XStreamAlias;

// One advanced setting of a config: where it is stored, its type, value and default, and whether it is on.
@XStreamAlias("AdvancedSetting")
public class AdvancedSetting
{
	public String section;
	public String name;
	public String sectionName;
	public String type;
	public String value;
	public String defaultValue;
	public boolean enabled;
	public boolean documented;
	public boolean canRemove;
	public boolean uiBooleanValue;

	/**
	 * A public no-argument constructor for XStream.
	 */
	public AdvancedSetting()
	{
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof AdvancedSetting))
			return false;
		AdvancedSetting setting = (AdvancedSetting) other;
		// Only sectionName, name, value and enabled count; section, type, default and the other
		// flags are ignored.
		return same(sectionName, setting.sectionName) && same(name, setting.name) && same(value, setting.value) && enabled == setting.enabled;
	}

	@Override
	public int hashCode()
	{
		// Uses only name and value, both compared in equals, so equal settings hash alike.
		return (name == null ? 0 : name.hashCode()) * 31 + (value == null ? 0 : value.hashCode());
	}

	private static boolean same(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}
}
