// Stands in for Restlet's org.restlet.routing.TemplateRoute: a router's entry joining a path template to its target.
package org.restlet.routing;

import org.restlet.Restlet;

/**
 * Unlike Restlet's, this route is no Restlet.
 */
public class TemplateRoute
{
	private final Template template;
	private final Restlet next;

	public TemplateRoute(Template template, Restlet next)
	{
		this.template = template;
		this.next = next;
	}

	public Template getTemplate()
	{
		return template;
	}

	public Restlet getNext()
	{
		return next;
	}
}
