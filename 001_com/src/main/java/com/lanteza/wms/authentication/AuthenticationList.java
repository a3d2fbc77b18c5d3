/*
 * A synchronized lookup from name to AuthenticationItem. put replaces any item already stored
 * under the same name, and getAuthenticationItem returns null for an unknown name.
 */
package com.lanteza.wms.authentication;

import java.util.HashMap;
import java.util.Map;

public class AuthenticationList
{
	private Map<String, AuthenticationItem> authenticationItems = new HashMap<String, AuthenticationItem>();

	public synchronized boolean exists(String name)
	{
		return authenticationItems.containsKey(name);
	}

	public synchronized void put(String name, AuthenticationItem authenticationItem)
	{
		authenticationItems.put(name, authenticationItem);
	}

	public synchronized AuthenticationItem getAuthenticationItem(String name)
	{
		return authenticationItems.get(name);
	}
}
