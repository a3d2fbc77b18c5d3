package com.lanteza.wms.rest;

import org.restlet.data.ChallengeScheme;
import org.restlet.resource.ClientResource;

// A REST client resource that sends the client's credentials: Basic with the first request, or in answer to the server's challenge.
public class WMSClientResource extends ClientResource
{
	public WMSClientResource(String url, WMSClientSecurity security)
	{
		super(url);
		// Without security or a username no credentials are sent; otherwise the scheme is Basic or
		// Digest.
		if (security != null && security.getUsername() != null)
			setChallengeResponse(security.isBasicAuth() ? ChallengeScheme.HTTP_BASIC : ChallengeScheme.HTTP_DIGEST, security.getUsername(), security.getPassword());
	}
}
