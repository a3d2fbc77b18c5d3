// Stands in for Restlet's org.restlet.Server: a listening connector for one protocol and port, passing requests to the next restlet.
package org.restlet;

import org.restlet.data.Protocol;
import org.restlet.ext.simple.HttpServerHelper;
import org.restlet.ext.simple.HttpsServerHelper;

public class Server extends Restlet
{
	private final Protocol protocol;
	private final int port;
	private final Restlet next;
	private volatile String address;
	private HttpServerHelper helper;

	public Server(Protocol protocol, int port, Restlet next)
	{
		this.protocol = protocol;
		this.port = port;
		this.next = next;
	}

	public int getPort()
	{
		return port;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	@Override
	public void handle(Request request, Response response)
	{
		next.handle(request, response);
	}

	@Override
	public synchronized void start() throws Exception
	{
		if (helper == null)
		{
			// The helper is chosen from the protocol alone, and any protocol other than HTTPS gets
			// plain HTTP, while Restlet picks a helper from the engine's registered server
			// connectors.
			HttpServerHelper newHelper = protocol == Protocol.HTTPS ? new HttpsServerHelper(this) : new HttpServerHelper(this);
			newHelper.start();
			helper = newHelper;
		}
		super.start();
	}

	@Override
	public synchronized void stop() throws Exception
	{
		if (helper != null)
		{
			helper.stop();
			helper = null;
		}
		super.stop();
	}
}
