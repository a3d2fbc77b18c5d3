// Stands in for Restlet's org.restlet.engine.security.AuthenticatorUtils: helpers for checking HTTP Digest credentials.
package org.restlet.engine.security;

public class AuthenticatorUtils
{
	public static boolean anyNull(Object... objects)
	{
		for (Object object : objects)
		{
			if (object == null)
				return true;
		}
		return false;
	}

	// The nonce count as the eight hex digits a Digest response uses.
	public static String formatNonceCount(int nonceCount)
	{
		return String.format("%08x", nonceCount);
	}
}
