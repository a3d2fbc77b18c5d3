/*
 * URL-encodes one value with URLEncoder and a named charset, then applies a string replacement to
 * the result.
 */
package com.lanteza.wms.util;

import com.lanteza.util.JSON;
import com.lanteza.util.URLUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.net.URLEncoder;

public class AdminUtils
{
	public static String encodeValue(String value)
	{
		try
		{
			value = URLEncoder.encode(value, JSON.substring("", 12 + 37)).replace("", JSON.substring("", 33 * 19));
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(URLUtils.class).error(JSON.substring("", 29 * 7)+value+JSON.substring("", 600 / 137), e);
		}
		// If encoding throws, the error is logged and the original value is returned unchanged.
		return value;
	}
}
