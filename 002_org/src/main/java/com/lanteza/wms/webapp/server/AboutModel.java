/*
 * Turns the server status fetched over REST into display strings for the About page.
 * loadRESTObjects must run first and store the status; loadUIData then reads it once and fills the
 * string fields, and the getters only return those fields, so they stay null until both have run.
 * The status object is also handed to the base class through getAllConfigBaseObjects, next to the
 * base class's own objects.
 */
package com.lanteza.wms.webapp.server;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.server.ServerStatusConfig;
import com.lanteza.wms.webapp.ModelBase;

import java.util.List;

/**
 * View model of the About page: the server's version and license, its operating system and its
 * Java runtime, as the server status reports them.
 */
public class AboutModel extends ModelBase
{
	/**
	 * Null until loadRESTObjects succeeds; both loadUIData and the config list read it.
	 */
	protected ServerStatusConfig serverStatus = null;

	protected String serverVersion;
	protected String versionInfo;
	protected String managerVersionInfo;
	protected String wmsInfo;
	protected String wmsRestrictions;
	protected String osInfo;
	protected String javaVersion;
	protected String javaVMVersion;
	protected String javaBitness;
	protected String javaName;
	protected String javaVendor;
	protected String javaHome;
	protected String javaMaxHeapSize;
	protected String licenseType;
	protected String licenseExpireDate;

	@Override
	protected List<ConfigBase> getAllConfigBaseObjects()
	{
		// Extends the base list rather than replacing it, so the base class's own config objects
		// stay in it.
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();
		retVal.add(serverStatus);
		return retVal;
	}

	@Override
	public boolean loadRESTObjects()
	{
		serverStatus = ServerStatusConfig.getObjectFromREST(getClientSecurity());
		// A failed fetch gives null, and false tells the caller the page cannot be loaded.
		return serverStatus != null;
	}

	@Override
	public boolean loadUIData()
	{
		boolean retVal = super.loadUIData();
		// Without a status nothing can be filled, so this returns false even when the base load
		// succeeded.
		if (serverStatus == null)
			return false;

		serverVersion = serverStatus.getServerVersion();
		versionInfo = serverStatus.getServerVersion() + " build" + serverStatus.getServerBuild();
		String managerVersion = ModelBase.class.getPackage().getImplementationVersion();
		// getImplementationVersion gives null when the package's manifest carries no version, and
		// the server's version and build string is used in its place.
		managerVersionInfo = managerVersion != null ? managerVersion : versionInfo;
		licenseType = serverStatus.getLicenseType();
		licenseExpireDate = serverStatus.getLicenseExpireDate();
		wmsInfo = serverStatus.getWSEName() + " - " + serverStatus.getLicenseType() + " (" + serverStatus.getServerMode() + ")";
		// Each limit is listed only when above zero, joined by a comma: 100 connections and 0
		// streams give "Maximum connections: 100", and no limits give an empty string.
		StringBuilder restrictions = new StringBuilder();
		if (serverStatus.getMaxConnections() > 0)
			restrictions.append("Maximum connections: ").append(serverStatus.getMaxConnections());
		if (serverStatus.getMaxIncommingStreams() > 0)
		{
			if (restrictions.length() > 0)
				restrictions.append(", ");
			restrictions.append("Maximum incoming streams: ").append(serverStatus.getMaxIncommingStreams());
		}
		wmsRestrictions = restrictions.toString();
		osInfo = serverStatus.getOsName() + " " + serverStatus.getOsVersion() + " (" + serverStatus.getOsArchitecture() + ", " + serverStatus.getOsBitness() + ")";
		javaVersion = serverStatus.getJavaVersion();
		javaVMVersion = serverStatus.getJavaVMVersion();
		javaBitness = serverStatus.getJavaBitness();
		javaName = serverStatus.getJavaName();
		javaVendor = serverStatus.getJavaVendor();
		javaHome = serverStatus.getJavaHome();
		javaMaxHeapSize = serverStatus.getJavaMaxHeapSize();
		// Once the status has been read, the result is the base class's own load result.
		return retVal;
	}

	public String getServerVersion()
	{
		return serverVersion;
	}

	public String getVersionInfo()
	{
		return versionInfo;
	}

	public String getManagerVersionInfo()
	{
		return managerVersionInfo;
	}

	public String getWmsInfo()
	{
		return wmsInfo;
	}

	public String getWmsRestrictions()
	{
		return wmsRestrictions;
	}

	public String getOsInfo()
	{
		return osInfo;
	}

	public String getJavaVersion()
	{
		return javaVersion;
	}

	public String getJavaVMVersion()
	{
		return javaVMVersion;
	}

	public String getJavaBitness()
	{
		return javaBitness;
	}

	public String getJavaName()
	{
		return javaName;
	}

	public String getJavaVendor()
	{
		return javaVendor;
	}

	public String getJavaHome()
	{
		return javaHome;
	}

	public String getJavaMaxHeapSize()
	{
		return javaMaxHeapSize;
	}

	public String getLicenseType()
	{
		return licenseType;
	}

	public String getLicenseExpireDate()
	{
		return licenseExpireDate;
	}
}
