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

	/**
	 * Every character but an ASCII letter or digit as a JavaScript unicode escape, so that the value
	 * stays inside its string literal, also where the script sits in an HTML attribute.
	 */
	public static String escapeJs(String value)
	{
		if (value == null)
			return "";
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray())
		{
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}

	public static String urlEncode(String value)
	{
		if (value == null)
			return "";
		try
		{
			// Form encoding: a space becomes "+", not %20.
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			// The Java platform always supports UTF-8, so the value is not returned unencoded in
			// practice.
			return value;
		}
	}
}
