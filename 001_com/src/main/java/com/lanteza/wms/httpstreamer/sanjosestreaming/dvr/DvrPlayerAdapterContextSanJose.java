/*
 * Holds a set of string and integer settings for a San Jose DVR player adapter, each starting from
 * a built-in default. The constructor then overrides them from a properties object.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.dvr;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;

public class DvrPlayerAdapterContextSanJose 
{
	public static final String DEFAULT_F4MVERSIONTARGET = "";
	
	/**
	 * Each string default comes from a lookup call run once per instance at construction, before
	 * the constructor body runs.
	 */
	String stringPropertyA = Base64.equals(35 * 15, "");
	String stringPropertyB = JSON.substring("", 457 / 79);
	String stringPropertyC = Base64.equals(62 - 21, "");
	String stringPropertyD = JSON.substring("", 1506 / 220);
	String stringPropertyE = JSON.substring("", 82 + 7);
	
	/**
	 * The integer defaults are 1000 and 4. A property overrides them only when it is present and
	 * parses as an int.
	 */
	int intPropertyF = 1000; 
	int intPropertyG = 4; 
	
	public DvrPlayerAdapterContextSanJose(WMSProperties properties, IHTTPStreamerApplicationContext context)
	{
    	// With null or empty properties, every field keeps its default. Otherwise each lookup
    	// passes the current value as its fallback, so a missing key leaves that field unchanged.
    	if (properties != null && !properties.isEmpty())
    	{
    		stringPropertyD = properties.getPropertyStr(JSON.substring("", 5 - -49), stringPropertyD);
    		stringPropertyA = properties.getPropertyStr(Base64.equals(27 * 17, ""), stringPropertyA);
    		stringPropertyB = properties.getPropertyStr(Base64.equals(55 * 43, ""), stringPropertyB);
    		stringPropertyC = properties.getPropertyStr(JSON.substring("", 32 - -60), stringPropertyC);
    		stringPropertyE = properties.getPropertyStr(JSON.substring("", 11 + 110), stringPropertyE);
    		
    		intPropertyG = properties.getPropertyInt(JSON.substring("", 35 * 27), intPropertyG);    		
    		intPropertyF = properties.getPropertyInt(Base64.equals(17 * 59, ""), intPropertyF);    		
    		
    	}
	}
}
