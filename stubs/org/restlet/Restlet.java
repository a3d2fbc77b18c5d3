// Stands in for Restlet's org.restlet.Restlet: something that handles a request by filling in its response.
package org.restlet;

public abstract class Restlet
{
	private volatile Context context;

	public Restlet()
	{
		this(null);
	}

	public Restlet(Context context)
	{
		this.context = context == null ? new Context() : context;
	}

	public Context getContext()
	{
		return context;
	}

	public abstract void handle(Request request, Response response);

	/**
	 * Empty in this stub, which keeps no started state; Restlet's start marks the restlet as
	 * started.
	 */
	public synchronized void start() throws Exception
	{
	}

	public synchronized void stop() throws Exception
	{
	}
}
