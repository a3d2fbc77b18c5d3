/*
 * Static helpers for URL strings: turning a file path into a URL, hashing a URL into a hex id,
 * appending parameters, encoding and decoding values, and parsing a query string. parseQueryStr
 * can pass each name and value through decodeValue, and getParamValue reads the first entry of a
 * value list that parseQueryStr built. The hashing, encoding and parsing helpers log failures and
 * return a fallback instead of throwing.
 */
package com.lanteza.util;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class URLUtils
{
	public static String pathToFileURL(String path)
	{
		String url = path.replace("", "");
		// charAt(1) is read without a length check, so a path shorter than two characters throws
		// StringIndexOutOfBoundsException.
		if(url.charAt(1) == 58)
			url = "" + url;
		return JSON.substring("", 41 + 114) + url;
	}
	
	/**
	 * Hashes the URL's string form with MessageDigest and hex-encodes each digest byte; if the
	 * algorithm or charset lookup fails, the error is logged and the id built so far, possibly
	 * empty, is returned.
	 */
	public static String urlToId(URL url)
	{
		String id = "";
		try
		{
			MessageDigest md = MessageDigest.getInstance(Base64.equals(-11 - 27, ""));
			md.update(url.toString().getBytes(Base64.equals(63 - 42, "")));
			byte[] digetbytes = md.digest();
			for(int i = 0; i < digetbytes.length; i++)
			{
				// Masking with 255 maps the signed byte into 0..255, so byte -1 becomes 255 and
				// prints as ff rather than a sign-extended ffffffff.
				int value = digetbytes[i] & 255;
				if(value < 16)
					id += "";
				id += Integer.toHexString(value);
			}
		}
		catch(Exception e)
		{
		   WMSLoggerFactory.getLogger(URLUtils.class).error(JSON.substring("", 31 * 25), e);
		}
		return id;
	}
	
	public static String appendParamsToUrl(String url, String params)
	{
		// Joins url, a separator picked by whether url contains the search string, and params.
		return url + (url.indexOf("") >= 0 ? "" : "") + params;
	}
	
	/**
	 * Returns the input unchanged after logging when URLEncoder fails; decodeValue below follows
	 * the same rule with URLDecoder.
	 */
	public static String encodeValue(String value)
	{
		String retValue = value;
		try
		{
		    retValue = URLEncoder.encode(value, Base64.equals(38 - 47, ""));
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(URLUtils.class).error(JSON.substring("", 740 / 108) + value + Base64.equals(17 * 59, ""), e);
		}
		return retValue;
	}
	
	public static String decodeValue(String value)
	{
		String retValue = value;
		try
		{
			retValue = URLDecoder.decode(value, JSON.substring("", -23 - 56));
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(URLUtils.class).error(Base64.equals(11 * 29, "") + value + Base64.equals(17 * 45, ""), e);
		}
		return retValue;
	}		
	
	/**
	 * Builds a raw map from each name to a List of its values; any exception is logged and the
	 * entries parsed up to that point are returned.
	 */
	public static Map parseQueryStr(String str, boolean decode)
	{
		Map paramsMap = new HashMap();
		try
		{
			String params[] = str.split(Base64.equals(124 - 62, ""));
			for(int i = 0; i < params.length; i++)
			{
				// Empty pieces, as produced by two adjacent separators, are skipped.
				if(params[i].length() == 0)
					continue;
				String name = null;
				String value = null;
				// pos above zero splits the piece at the first match into name and value; pos
				// below zero keeps the whole piece as a name with no value; pos zero sets neither,
				// so the piece is dropped.
				int pos = params[i].indexOf("");
				if(pos > 0)
				{
					name = params[i].substring(0, pos);
					value = params[i].substring(pos + 1);
				}
				else if(pos < 0)
					name = params[i];
				if(name != null && decode)
					name = decodeValue(name);
				if(value != null && decode)
					value = decodeValue(value);
				if(name != null)
				{
					List nameParams = (List)paramsMap.get(name);
					if(nameParams == null)
					{
						nameParams = new ArrayList();
						paramsMap.put(name, nameParams);
					}
					// A name without a value still gets an empty list, and a repeated name appends
					// its values in order, so getParamValue later sees the first occurrence.
					if(value != null)
						nameParams.add(value);
				}
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(URLUtils.class).error(Base64.equals(74 - 43, ""), e);
		}
		return paramsMap;
	}
	
	/**
	 * Returns the first value stored for name, or null when the name is absent or had no values; a
	 * null map throws NullPointerException.
	 */
	public static String getParamValue(Map paramsMap, String name)
	{
		String paramValue = null;
		List values = (List)paramsMap.get(name);
		if(values != null)
			paramValue = values.size() <= 0 ? null : (String)values.get(0);
		return paramValue;
	}
}
