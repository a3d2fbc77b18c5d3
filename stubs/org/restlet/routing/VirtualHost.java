// Stands in for Restlet's org.restlet.routing.VirtualHost: the component's router, whose templates match as path prefixes.
package org.restlet.routing;

import org.restlet.Context;

public class VirtualHost extends Router
{
	public VirtualHost(Context context)
	{
		super(context, Template.MODE_STARTS_WITH);
	}
}
