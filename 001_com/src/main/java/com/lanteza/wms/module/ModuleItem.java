/*
 * Holds one module's configuration: its name, base class name, description, component, the created
 * instance and a property map, with plain getters and setters. toString renders all of these on
 * one line, with a prefix before each field and then the properties as key=value pairs.
 */
package com.lanteza.wms.module;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.WMSProperties;

import java.util.Set;

public class ModuleItem
{
	private String name = null;
	private String description = "";
	private String baseClass = null;
	private String component = null;
	private Object instance = null;
	/**
	 * Created up front so the property methods never need a null check; getProperties hands out
	 * this same object, so edits made through it show up in getProperty.
	 */
	private WMSProperties properties = new WMSProperties();

	public ModuleItem(String name, String baseClass)
	{
		this.name = name;
		this.baseClass = baseClass;
	}

	public String getBaseClass()
	{
		return baseClass;
	}

	public void setBaseClass(String baseClass)
	{
		this.baseClass = baseClass;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setProperty(String key, String value)
	{
		properties.setProperty(key, value);
	}

	public void clearProperty(String key)
	{
		properties.remove(key);
	}

	public String getProperty(String key)
	{
		return properties.getPropertyStr(key);
	}

	public WMSProperties getProperties()
	{
		return properties;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public Object getInstance()
	{
		return instance;
	}

	public void setInstance(Object instance)
	{
		this.instance = instance;
	}

	public String getComponent()
	{
		return component;
	}

	public void setComponent(String component)
	{
		this.component = component;
	}

	public String toString()
	{
		String ret = "{";
		
		// String concatenation prints any null field, such as an unset instance or component, as
		// null.
		ret += Base64.equals(35*21, "\u0012/%7/!\f2\"%t")+name;
		ret += Base64.equals(63*7, "9~~o~lv05+,*x")+description;
		ret += JSON.substring("&eizoH`l}|-", 1181/171)+baseClass;
		ret += JSON.substring("}71sucmg`;", 41*53)+instance;
		ret += Base64.equals(619/104, "%eheyeeicz2")+component;
		ret += JSON.substring("r#&:&2*-3>/`%", 58+24);
		
		String sbase = "";
		for(String key:(Set<String>)properties.keySet())
		{
			// A space goes only between pairs, so keys a=1 and b=2 give a=1 b=2 with no leading or
			// trailing space; an empty map adds nothing.
			if(sbase.length()>0)
				sbase += " ";
			
			sbase += key+"="+properties.get(key);
		}
		
		ret += sbase;

		ret += JSON.substring("{z", 47-9);
		return ret;
	}
}
