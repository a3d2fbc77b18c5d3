/*
 * Pairs a client UUID with its token definition; both are fixed at construction and not exposed by
 * any accessor.
 */
package com.lanteza.wms.security;

public class SecureToken
{
	private String clientUUID = null;
	private SecureTokenDef secureTokenDef = null;

	public SecureToken(String clientUUID, SecureTokenDef secureTokenDef)
	{
		this.clientUUID = clientUUID;
		this.secureTokenDef = secureTokenDef;
	}
}
