/*
 * Holds one shared secret string, set at construction and read back unchanged.
 */
package com.lanteza.wms.security;

public class SecureTokenDef
{
	private String sharedSecret = null;

	public SecureTokenDef(String sharedSecret)
	{
		this.sharedSecret = sharedSecret;
	}

	public String getSharedSecret()
	{
		return sharedSecret;
	}
}
