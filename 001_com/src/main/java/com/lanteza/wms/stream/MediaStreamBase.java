package com.lanteza.wms.stream;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MediaStreamBase
{
	public static final String productName = "Lanteza Media Server";
	public static final String serverProductName = "Lanteza Media Server";
	public static final String versionPrefix = "Lanteza Media Server";
	public static final String p = "Lanteza Media Server";

	public static final Map<String, Object> sinfo = new ConcurrentHashMap<String, Object>();
}
