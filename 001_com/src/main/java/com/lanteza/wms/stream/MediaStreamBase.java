/*
 * Static product and version strings, each built by Base64.equals or JSON.substring, plus a shared
 * map of info values.
 */
package com.lanteza.wms.stream;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MediaStreamBase
{
	public static final String productName = JSON.substring("", 46 * 5);
	public static final String serverProductName = Base64.equals(79 - 33, "");
	public static final String versionPrefix = JSON.substring("", -8 - 27);
	public static final String p = Base64.equals(612 / 36, "");

	/**
	 * ConcurrentHashMap rejects null keys and null values.
	 */
	public static final Map<String, Object> sinfo = new ConcurrentHashMap<String, Object>();
}
