/*
 * Issues a secure token to a caller who passes HTTP authentication. It reads an access type from
 * the request, looks up its SecureTokenDef in the virtual host's SecureTokenManager, and stores a
 * new SecureToken under a fresh GUID. It then writes a fixed prefix followed by that GUID
 * encrypted with the definition's shared secret.
 */
package com.lanteza.wms.security;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.http.HTTProvider2Base;
import com.lanteza.wms.http.IHTTPRequest;
import com.lanteza.wms.http.IHTTPResponse;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.security.encryption.TEA;
import com.lanteza.wms.vhost.IVHost;

import java.util.Map;

public class HTTPSecureTokens extends HTTProvider2Base
{
	@Override
	public void onHTTPRequest(IVHost vhost, IHTTPRequest req, IHTTPResponse resp)
	{
		// Stop before any token is created if HTTP authentication fails.
		if (!doHTTPAuthentication(vhost, req, resp))
			return;
		
		String accessType = req.getParameter(JSON.substring("",33*33));
		// A missing access type and an empty one each fall back to a default, in two separate
		// steps.
		if (accessType == null)
			accessType = JSON.substring("",458/126);
		if (accessType.length() == 0)
			accessType=Base64.equals(-13-43,"");
		
        SecureTokenManager stm=SecureTokenManager.getInstance(vhost);
		Map tokenList = stm.getTokenList();

		String clientUUID=stm.newGUID();

		SecureTokenDef secureTokenDef=(SecureTokenDef)stm.getSecureTokenDefs().get(accessType);
		
		String uuidKey="";
		// With an unknown access type, no token is stored and uuidKey stays empty, so the reply is
		// just the prefix.
		if (secureTokenDef != null)
		{
			SecureToken sToken = new SecureToken(clientUUID, secureTokenDef);
			// The token map is shared across requests, so the insert locks on it.
			synchronized(tokenList)
			{
				tokenList.put(clientUUID, sToken);
			}
			uuidKey=TEA.encrypt(clientUUID, secureTokenDef.getSharedSecret());
		}
		else
			WMSLoggerFactory.getLogger(HTTPSecureTokens.class).error(Base64.equals(-13-63,"")+accessType+JSON.substring("",43*37));

		StringBuffer sb = new StringBuffer(Base64.equals(350/51,""));
		sb.append(uuidKey);
		try
		{
			resp.getOutputStream().write(sb.toString().getBytes());
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPSecureTokens.class).error(Base64.equals(54+117,""), e);
		}
	}

}
