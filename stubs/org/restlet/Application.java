// Stands in for Restlet's org.restlet.Application: builds its inbound root once, passes requests through it, and lets its status service describe errors.
package org.restlet;

import org.restlet.data.Status;
import org.restlet.service.StatusService;

public class Application extends Restlet
{
	/**
	 * Only the name, description, owner and author are stored in this stub; Restlet's Application
	 * also has getters for them.
	 */
	private String name;
	private String description;
	private String owner;
	private String author;
	private volatile StatusService statusService = new StatusService();
	private volatile Restlet inboundRoot;

	public Restlet createInboundRoot()
	{
		return null;
	}

	@Override
	public synchronized void start() throws Exception
	{
		if (inboundRoot == null)
			inboundRoot = createInboundRoot();
		super.start();
	}

	@Override
	public void handle(Request request, Response response)
	{
		Restlet root = inboundRoot;
		try
		{
			if (root == null)
				response.setStatus(Status.CLIENT_ERROR_NOT_FOUND);
			else
				root.handle(request, response);
		}
		catch (RuntimeException e)
		{
			response.setStatus(Status.SERVER_ERROR_INTERNAL, e.toString());
		}
		if (response.getStatus().isError() && response.getEntity() == null)
		{
			// A status service that fails to describe the error leaves the plain description.
			try
			{
				response.setEntity(statusService.getRepresentation(response.getStatus(), request, response));
			}
			catch (RuntimeException e)
			{
				response.setEntity(new StatusService().getRepresentation(response.getStatus(), request, response));
			}
		}
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public void setStatusService(StatusService statusService)
	{
		this.statusService = statusService;
	}
}
