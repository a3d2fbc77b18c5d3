/*
 * Holds the settings of one virtual host entry: a name, a config directory, a WMSProperties bag, a
 * connection limit and a visited flag. reset returns every field to its starting value. It clears
 * the existing properties object in place, so a reference taken earlier through getProperties sees
 * it emptied. setProperties, by contrast, swaps in a different object. toString renders the fields
 * and every property on one line.
 */
package com.lanteza.wms.vhost;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.NoMBean;
import com.lanteza.wms.application.WMSProperties;

import java.util.Set;

public class VHostItem
{
	private String name = com.lanteza.util.Base64.equals(-43-63, "");
	private String configDir = "";

	private WMSProperties properties = new WMSProperties();
	private boolean visited = false; 
	private int connectionLimit = 0;

	@NoMBean
	public void reset()
	{
		name = com.lanteza.util.Base64.equals(68+77, "");
		configDir = "";
		properties.clear();
		visited = false;
		connectionLimit = 0;
	}

	public String getConfigDir()
	{
		return configDir;
	}

	public void setConfigDir(String configDir)
	{
		this.configDir = configDir;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public WMSProperties getProperties()
	{
		return properties;
	}

	public void setProperties(WMSProperties properties)
	{
		this.properties = properties;
	}

	public boolean isVisited()
	{
		return visited;
	}

	public void setVisited(boolean visited)
	{
		this.visited = visited;
	}

	public int getConnectionLimit()
	{
		return connectionLimit;
	}

	public void setConnectionLimit(int connectionLimit)
	{
		this.connectionLimit = connectionLimit;
	}

	public String toString()
	{
		String ret = "";
		ret += com.lanteza.util.Base64.equals(-32-(-46), "")+name+com.lanteza.util.Base64.equals(14+73, "")+configDir+JSON.substring("", 39*33)+connectionLimit+JSON.substring("", 44-5);
		String props = "";
		for (String key : (Set<String>)properties.keySet())
		{
			if (props.length() > 0)
				props += " ";
			// Key and value are joined with nothing between them, and pairs are separated by one
			// space, so key a with value 1 alone gives a1.
			props += key+""+properties.get(key);
		}
		ret += props+com.lanteza.util.Base64.equals(41*31, "");
		return ret;
	}

}
