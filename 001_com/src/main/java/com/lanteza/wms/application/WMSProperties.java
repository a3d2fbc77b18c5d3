/*
 * A synchronized, string-keyed property map whose values can be any object. Its typed getters
 * accept either a value of the right type or its text form, and fall back to the caller's default.
 * Storing null removes the key instead, so a null from getProperty means the key is absent.
 * cloneProperties merges one map's entries into another.
 */
package com.lanteza.wms.application;

import java.util.Hashtable;
import java.util.Map;

public class WMSProperties extends Hashtable<String, Object>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Adds src's entries to dst without clearing dst, so keys only in dst stay and shared keys
	 * take src's values. It does nothing if either map is null. Holding src's lock across the loop
	 * keeps src's synchronized writers out while its entry set is iterated.
	 */
	public static void cloneProperties(WMSProperties src, WMSProperties dst)
	{
		if (src == null || dst == null)
			return;
		synchronized (src)
		{
			for (Map.Entry<String, Object> entry : src.entrySet())
				dst.put(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public synchronized Object put(String key, Object value)
	{
		// Hashtable cannot hold null values, so a null value removes the key and returns the old
		// value.
		if (value == null)
			return remove(key);
		return super.put(key, value);
	}

	public Object getProperty(String key)
	{
		// Hashtable.get throws on a null key, so a null key is answered with null here.
		return key == null ? null : get(key);
	}

	public void setProperty(String key, Object value)
	{
		put(key, value);
	}

	public String getPropertyStr(String key)
	{
		return getPropertyStr(key, null);
	}

	public String getPropertyStr(String key, String defaultValue)
	{
		Object value = getProperty(key);
		return value == null ? defaultValue : value.toString();
	}

	public boolean getPropertyBoolean(String key, boolean defaultValue)
	{
		Object value = getProperty(key);
		if (value instanceof Boolean)
			return ((Boolean)value).booleanValue();
		if (value != null)
		{
			// Only the text true or false is recognised, in any case and ignoring surrounding
			// spaces; "yes", "1" or any other text gives the default.
			String str = value.toString().trim();
			if (str.equalsIgnoreCase("true"))
				return true;
			if (str.equalsIgnoreCase("false"))
				return false;
		}
		return defaultValue;
	}

	public int getPropertyInt(String key, int defaultValue)
	{
		Object value = getProperty(key);
		// Numbers are narrowed with intValue, so a Long 5000000000 becomes 705032704 and a Double
		// 2.9 becomes 2.
		if (value instanceof Number)
			return ((Number)value).intValue();
		if (value != null)
		{
			try
			{
				// Text is parsed after trimming: " 42 " gives 42, while "4.5" fails and the
				// default is returned.
				return Integer.parseInt(value.toString().trim());
			}
			catch (NumberFormatException e)
			{
			}
		}
		return defaultValue;
	}

	public long getPropertyLong(String key, long defaultValue)
	{
		Object value = getProperty(key);
		if (value instanceof Number)
			return ((Number)value).longValue();
		if (value != null)
		{
			try
			{
				return Long.parseLong(value.toString().trim());
			}
			catch (NumberFormatException e)
			{
			}
		}
		return defaultValue;
	}

	public double getPropertyDouble(String key, double defaultValue)
	{
		Object value = getProperty(key);
		if (value instanceof Number)
			return ((Number)value).doubleValue();
		if (value != null)
		{
			try
			{
				return Double.parseDouble(value.toString().trim());
			}
			catch (NumberFormatException e)
			{
			}
		}
		return defaultValue;
	}
}
