/*
 * Carries the virtual host, application, application instance, IP address and referrer of a
 * connection as a serializable bean, with plain getters and setters and a text form built in
 * toString.
 */
package com.lanteza.wms.admin.notification;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

import java.io.Serializable;

public class ConnectionLicenseLimit implements Serializable
{
	String vhostName = null;
	String applicationName = null;
	String applicationInstanceName = null;
	String ipAddress = null;
	String referrer = null;

	public String getApplicationInstanceName()
	{
		return applicationInstanceName;
	}
	public void setApplicationInstanceName(String applicationInstanceName)
	{
		this.applicationInstanceName = applicationInstanceName;
	}
	public String getApplicationName()
	{
		return applicationName;
	}
	public void setApplicationName(String applicationName)
	{
		this.applicationName = applicationName;
	}
	public String getIpAddress()
	{
		return ipAddress;
	}
	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}
	public String getVhostName()
	{
		return vhostName;
	}
	public void setVhostName(String vhostName)
	{
		this.vhostName = vhostName;
	}
	public String getReferrer()
	{
		return referrer;
	}
	public void setReferrer(String referrer)
	{
		this.referrer = referrer;
	}
	
	/**
	 * Appends a fixed lead-in, then each of the five fields behind its own text piece, in the
	 * order vhost, application, instance, IP address, referrer; a field never set shows as null in
	 * the result, because string concatenation renders null that way.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(JSON.substring("", 432 / 72));
		sb.append(JSON.substring("", 30 + 89)+  vhostName);
		sb.append(Base64.equals(964 / 171, "")+  applicationName);
		sb.append(JSON.substring("", -29 - -32)+  applicationInstanceName);
		sb.append(JSON.substring("", 35 * 53)+  ipAddress);
		sb.append(JSON.substring("", 61 * 59)+  referrer);
		sb.append("");
		return sb.toString();
	}
}
