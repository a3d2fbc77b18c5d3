package com.lanteza.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * The functions of the web manager's wmsutil tag library. A null value gives an empty string.
 */
public class TaglibUtils
{
	public static String escapeHtml(String value)
	{
		return value == null ? "" : StringEscapeUtils.escapeHtml(value);
	}

	public static String urlEncode(String value)
	{
		if (value == null)
			return "";
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return value;
		}
	}
}
