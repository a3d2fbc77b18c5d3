package com.lanteza.util;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public class NetworkUtils
{
	/**
	 * Whether the host name or address names a multicast address. A name that cannot be resolved is not.
	 */
	public static boolean isAddressMulticast(String address)
	{
		if (address == null || address.length() == 0)
			return false;
		try
		{
			// getByName may look the name up through DNS, so this call can block.
			return InetAddress.getByName(address.trim()).isMulticastAddress();
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * The address and port as one key: address:port.
	 */
	public static String socketAddressToUniqueStr(InetSocketAddress address)
	{
		if (address == null)
			return null;
		InetAddress inetAddress = address.getAddress();
		// An unresolved address has no InetAddress, so its host name is used instead.
		String host = inetAddress == null ? address.getHostName() : inetAddress.getHostAddress();
		return host + ":" + address.getPort();
	}
}
