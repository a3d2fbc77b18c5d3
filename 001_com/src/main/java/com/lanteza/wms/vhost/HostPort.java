/*
 * Holds the settings of one listening endpoint: its name, its type (admin or streaming), its bind
 * address and port, SSL settings, processor count, ident responses, a suspended flag and its
 * socket options. It also collects the HTTP providers and streamer adapter IDs attached to it. The
 * bind address is worked out from the IP address or the domain name, and toString gives
 * "address:port", or a form with separators replaced when it is meant for an object name.
 */
package com.lanteza.wms.vhost;

import com.lanteza.wms.http.IHTTPProvider;

import java.util.ArrayList;
import java.util.List;

public class HostPort
{
	public static final String TYPE_ADMIN = "Admin";
	public static final String TYPE_STREAMING = "Streaming";

	private String name = null;
	/**
	 * The type defaults to streaming; isAdmin compares it to Admin ignoring case, so any other
	 * text counts as not admin.
	 */
	private String typeStr = TYPE_STREAMING;
	private String ipAddress = null;
	private String domainName = null;
	/**
	 * The port stays -1 until it is set.
	 */
	private int port = -1;
	private String sslFactoryClass = null;
	private HostPortSSLConfig sslConfig = null;
	private int processorCount = 4;
	private String httpIdentResponse = null;
	private String httpIdent2Response = null;
	private boolean suspended = false;
	private HostPortConfig configuration = new HostPortConfig();
	/**
	 * The providers list is guarded by its own lock, and its getter hands out a copy.
	 */
	private List<IHTTPProvider> httpProviders = new ArrayList<IHTTPProvider>();
	/**
	 * This list is not locked, and its getter returns the list itself, so changes made through the
	 * getter are seen here.
	 */
	private List<String> httpStreamerAdapterIDs = new ArrayList<String>();

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setTypeStr(String typeStr)
	{
		this.typeStr = typeStr;
	}

	public boolean isAdmin()
	{
		return TYPE_ADMIN.equalsIgnoreCase(typeStr);
	}

	public String getIpAddress()
	{
		return ipAddress;
	}

	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}

	public void setDomainName(String domainName)
	{
		this.domainName = domainName;
	}

	// the address to bind: the ip address, else the domain name; null, empty or * binds all interfaces
	public String getAddressStr()
	{
		// A non-null IP address wins even when it is blank: with an IP address of "" and a domain
		// name of "host", the result is "*".
		String address = ipAddress != null ? ipAddress : domainName;
		// Example: IP address null and domain name " media " gives "media"; if both are null the
		// result is "*".
		return address == null || address.trim().length() == 0 ? "*" : address.trim();
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public void setSslFactoryClass(String sslFactoryClass)
	{
		this.sslFactoryClass = sslFactoryClass;
	}

	public HostPortSSLConfig getSSLConfig()
	{
		return sslConfig;
	}

	public void setSSLConfig(HostPortSSLConfig sslConfig)
	{
		this.sslConfig = sslConfig;
	}

	public int getProcessorCount()
	{
		return processorCount;
	}

	public void setProcessorCount(int processorCount)
	{
		this.processorCount = processorCount;
	}

	public void setHTTPIdentResponse(String httpIdentResponse)
	{
		this.httpIdentResponse = httpIdentResponse;
	}

	public void setHTTPIdent2Response(String httpIdent2Response)
	{
		this.httpIdent2Response = httpIdent2Response;
	}

	public boolean isSuspended()
	{
		return suspended;
	}

	public void setSuspended(boolean suspended)
	{
		this.suspended = suspended;
	}

	public HostPortConfig getConfiguation()
	{
		return configuration;
	}

	public void addHttpProvider(IHTTPProvider httpProvider)
	{
		synchronized(httpProviders)
		{
			httpProviders.add(httpProvider);
		}
	}

	public List<IHTTPProvider> getHttpProviders()
	{
		synchronized(httpProviders)
		{
			return new ArrayList<IHTTPProvider>(httpProviders);
		}
	}

	public void addHTTPStreamerAdapterID(String httpStreamerAdapterID)
	{
		httpStreamerAdapterIDs.add(httpStreamerAdapterID);
	}

	public List<String> getHTTPStreamerAdapterIDs()
	{
		return httpStreamerAdapterIDs;
	}

	public String toString(boolean forObjectName)
	{
		String str = getAddressStr() + ":" + port;
		// Example: "*:1935" becomes "all_1935"; commas and equals signs are also replaced with
		// underscores.
		if (forObjectName)
			str = str.replace("*", "all").replace(':', '_').replace(',', '_').replace('=', '_');
		return str;
	}

	@Override
	public String toString()
	{
		return toString(false);
	}
}
