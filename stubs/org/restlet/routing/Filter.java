// Stands in for Restlet's org.restlet.routing.Filter: decides before the next restlet whether a request goes on.
package org.restlet.routing;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.Status;

public class Filter extends Restlet
{
	public static final int CONTINUE = 0;
	public static final int SKIP = 1;
	public static final int STOP = 2;

	private volatile Restlet next;

	public Filter(Context context)
	{
		super(context);
	}

	public void setNext(Restlet next)
	{
		this.next = next;
	}

	protected int beforeHandle(Request request, Response response)
	{
		return CONTINUE;
	}

	@Override
	public void handle(Request request, Response response)
	{
		// SKIP acts like STOP here because there is no afterHandle step; in Restlet, SKIP skips
		// the next restlet but still runs afterHandle.
		if (beforeHandle(request, response) == CONTINUE)
		{
			if (next != null)
				next.handle(request, response);
			else
				response.setStatus(Status.CLIENT_ERROR_NOT_FOUND);
		}
	}

	@Override
	public synchronized void start() throws Exception
	{
		if (next != null)
			next.start();
		super.start();
	}
}
