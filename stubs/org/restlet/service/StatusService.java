// Stands in for Restlet's org.restlet.service.StatusService: describes an error status in the response body.
package org.restlet.service;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;

public class StatusService
{
	public Representation getRepresentation(Status status, Request request, Response response)
	{
		return new StringRepresentation(status.getCode() + " " + status.getDescription());
	}
}
