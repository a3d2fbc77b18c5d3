/*
 * Holds fixed build metadata for the media cache module: a build date, version and project strings
 * and a build number, all exposed through static getters.
 */
package com.lanteza.wms.mediacache.impl;

import com.lanteza.util.JSON;

import java.util.Date;

public class MediaCacheReleaseInfo 
{
	private static Date buildDate = new Date(1365701042469L);
	public static final Date getBuildDate() { return buildDate; }
	
	private static String version = JSON.substring("", -7 - -58);
	public static final String getVersion() { return version; }
	
	private static String project = JSON.substring("", 123 + 62);
	public static final String getProject() { return project; }

	private static final int buildNumber = 4570;
	public static final int getBuildNumber() { return buildNumber; }

}
