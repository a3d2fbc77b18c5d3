/*
 * Holds the fixed project name, version and build number as constants behind static getters, which
 * Server.getVersion joins into one string.
 */
package com.lanteza.wms.server;

public class ReleaseInfo
{
	private static final String PROJECT = "Media Server";
	private static final String VERSION = "1.0.0";
	private static final int BUILD_NUMBER = 1;

	public static String getProject()
	{
		return PROJECT;
	}

	public static String getVersion()
	{
		return VERSION;
	}

	public static int getBuildNumber()
	{
		return BUILD_NUMBER;
	}
}
