// Stands in for Restlet's org.restlet.Response: the status, entity and authentication challenges sent back for a request.
package org.restlet;

import java.util.ArrayList;
import java.util.List;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;

public class Response
{
	private volatile Status status = Status.SUCCESS_OK;
	private volatile Representation entity;
	private final List<String> challengeRequests = new ArrayList<String>();

	public Status getStatus()
	{
		return status;
	}

	public void setStatus(Status status)
	{
		this.status = status;
	}

	public void setStatus(Status status, String description)
	{
		this.status = new Status(status, description);
	}

	public Representation getEntity()
	{
		return entity;
	}

	public void setEntity(Representation entity)
	{
		this.entity = entity;
	}

	public void setEntity(String text, MediaType mediaType)
	{
		this.entity = new StringRepresentation(text, mediaType);
	}

	// Values of the WWW-Authenticate headers to send.
	public List<String> getChallengeRequests()
	{
		return challengeRequests;
	}
}
