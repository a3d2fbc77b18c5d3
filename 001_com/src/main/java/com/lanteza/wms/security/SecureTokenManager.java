/*
 * Keeps one token manager per virtual host, created lazily under the class lock. Each manager
 * holds maps of tokens and of token definitions keyed by string, plus a helper for random UUID
 * strings.
 */
package com.lanteza.wms.security;

import com.lanteza.wms.vhost.IVHost;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SecureTokenManager
{
	private static Map<IVHost, SecureTokenManager> instances = new HashMap<IVHost, SecureTokenManager>();

	private Map<String, SecureToken> tokenList = new HashMap<String, SecureToken>();
	private Map<String, SecureTokenDef> secureTokenDefs = new HashMap<String, SecureTokenDef>();

	public static synchronized SecureTokenManager getInstance(IVHost vhost)
	{
		SecureTokenManager instance = instances.get(vhost);
		if (instance == null)
		{
			instance = new SecureTokenManager();
			instances.put(vhost, instance);
		}
		return instance;
	}

	public Map<String, SecureToken> getTokenList()
	{
		// The live map is returned, so any caller's changes are seen by everyone sharing this
		// manager.
		return tokenList;
	}

	public Map<String, SecureTokenDef> getSecureTokenDefs()
	{
		return secureTokenDefs;
	}

	public String newGUID()
	{
		return UUID.randomUUID().toString();
	}
}
