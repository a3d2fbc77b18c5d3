// Stands in for Restlet's org.restlet.routing.Router: passes each request to the route whose template matches the path most specifically, else to the default route.
package org.restlet.routing;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.Status;
import org.restlet.resource.ResourceException;
import org.restlet.resource.ServerResource;

public class Router extends Restlet
{
	private final List<TemplateRoute> routes = new CopyOnWriteArrayList<TemplateRoute>();
	private volatile Restlet defaultRoute;
	private final int defaultMatchingMode;

	public Router(Context context)
	{
		this(context, Template.MODE_EQUALS);
	}

	protected Router(Context context, int defaultMatchingMode)
	{
		super(context);
		this.defaultMatchingMode = defaultMatchingMode;
	}

	public TemplateRoute attach(String pathTemplate, Class<? extends ServerResource> targetClass)
	{
		return attach(pathTemplate, new Finder(targetClass));
	}

	public TemplateRoute attach(String pathTemplate, Restlet target)
	{
		TemplateRoute route = new TemplateRoute(new Template(pathTemplate, defaultMatchingMode), target);
		routes.add(route);
		return route;
	}

	public void attach(Restlet defaultTarget)
	{
		this.defaultRoute = defaultTarget;
	}

	@Override
	public void handle(Request request, Response response)
	{
		String path = request.getResourceRef().getPath();
		TemplateRoute best = null;
		int bestScore = -1;
		for (TemplateRoute route : routes)
		{
			int score = route.getTemplate().match(path);
			// The template with the most literal characters wins, and ties go to the route
			// attached first; Restlet's Router by default takes the first matching route in attach
			// order.
			if (score > bestScore)
			{
				best = route;
				bestScore = score;
			}
		}
		if (best != null)
		{
			best.getTemplate().parse(path, request.getAttributes());
			best.getNext().handle(request, response);
		}
		else if (defaultRoute != null)
			defaultRoute.handle(request, response);
		else
			response.setStatus(Status.CLIENT_ERROR_NOT_FOUND);
	}

	@Override
	public synchronized void start() throws Exception
	{
		for (TemplateRoute route : routes)
			route.getNext().start();
		if (defaultRoute != null)
			defaultRoute.start();
		super.start();
	}

	// Creates a new resource of the target class for each request and lets it answer.
	private static class Finder extends Restlet
	{
		private final Class<? extends ServerResource> targetClass;

		Finder(Class<? extends ServerResource> targetClass)
		{
			this.targetClass = targetClass;
		}

		@Override
		public void handle(Request request, Response response)
		{
			ServerResource resource;
			try
			{
				resource = targetClass.getDeclaredConstructor().newInstance();
			}
			catch (Exception e)
			{
				response.setStatus(Status.SERVER_ERROR_INTERNAL, e.toString());
				return;
			}
			try
			{
				resource.init(request, response);
				resource.handle();
			}
			catch (ResourceException e)
			{
				// Only a ResourceException becomes a status here, so any other exception leaves
				// this handler, whereas Restlet's ServerResource turns it into a 500 response.
				response.setStatus(e.getStatus());
			}
			finally
			{
				resource.release();
			}
		}
	}
}
