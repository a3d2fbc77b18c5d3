/*
 * Checks HTTP Basic credentials by fetching the stored password for the identifier through
 * HTTPVerifierWowzaUtils and comparing it with the supplied secret as plain text; an unknown user
 * or a mismatch gives RESULT_INVALID.
 */
package com.lanteza.wms.rest.restserver;

import org.restlet.security.SecretVerifier;

public class HTTPVerifierWowzaBasic extends SecretVerifier 
{
	public HTTPVerifierWowzaBasic()
	{
		super();
	}

	@Override
	public int verify(String identifier, char[] secret)
	{
		String sSecret = new String(secret);
		int result = RESULT_INVALID;
		String password = HTTPVerifierWowzaUtils.getPassword(identifier);
		if (password != null)
		{
			if (password.equals(sSecret))
				result = RESULT_VALID;
		}
		
		return result;
	}
}
