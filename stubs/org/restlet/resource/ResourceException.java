// Stands in for Restlet's org.restlet.resource.ResourceException: an error status raised while handling or calling a resource.
package org.restlet.resource;

import org.restlet.data.Status;

public class ResourceException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	private final Status status;

	public ResourceException(Status status)
	{
		super(status.toString());
		this.status = status;
	}

	public Status getStatus()
	{
		return status;
	}
}
