// Stands in for Restlet's org.restlet.Request: an incoming call, with the attributes that routing adds.
package org.restlet;

import java.util.Map;
import java.util.HashMap;

import org.restlet.data.ChallengeResponse;
import org.restlet.data.ClientInfo;
import org.restlet.data.Reference;
import org.restlet.representation.Representation;

public class Request
{
	private final String method;
	private final Reference resourceRef;
	private final ClientInfo clientInfo;
	private final ChallengeResponse challengeResponse;
	private final Representation entity;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public Request(String method, String uri, ClientInfo clientInfo, ChallengeResponse challengeResponse, Representation entity)
	{
		this.method = method;
		this.resourceRef = new Reference(uri);
		this.clientInfo = clientInfo;
		this.challengeResponse = challengeResponse;
		this.entity = entity;
	}

	public String getMethod()
	{
		return method;
	}

	public Reference getResourceRef()
	{
		return resourceRef;
	}

	/**
	 * Gives the same object as getResourceRef, unlike Restlet, which keeps the original reference
	 * apart from the resource reference that routing may change.
	 */
	public Reference getOriginalRef()
	{
		return resourceRef;
	}

	public ClientInfo getClientInfo()
	{
		return clientInfo;
	}

	public ChallengeResponse getChallengeResponse()
	{
		return challengeResponse;
	}

	public Representation getEntity()
	{
		return entity;
	}

	public Map<String, Object> getAttributes()
	{
		return attributes;
	}
}
