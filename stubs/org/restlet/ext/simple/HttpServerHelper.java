// Stands in for Restlet's Simple-framework HTTP server connector: serves HTTP through the JDK's com.sun.net.httpserver and passes each call to its Server.
package org.restlet.ext.simple;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Server;
import org.restlet.data.ChallengeResponse;
import org.restlet.data.ClientInfo;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HttpServerHelper
{
	protected final Server server;
	private HttpServer httpServer;
	private ExecutorService executor;

	public HttpServerHelper(Server server)
	{
		this.server = server;
	}

	public synchronized void start() throws IOException
	{
		InetSocketAddress address = server.getAddress() == null ? new InetSocketAddress(server.getPort()) : new InetSocketAddress(server.getAddress(), server.getPort());
		httpServer = createServer(address);
		httpServer.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool(runnable ->
		{
			Thread thread = new Thread(runnable, "RESTServerHandler");
			thread.setDaemon(true);
			return thread;
		});
		httpServer.setExecutor(executor);
		httpServer.start();
	}

	public synchronized void stop()
	{
		if (httpServer != null)
		{
			httpServer.stop(0);
			executor.shutdown();
			httpServer = null;
		}
	}

	protected HttpServer createServer(InetSocketAddress address) throws IOException
	{
		return HttpServer.create(address, 0);
	}

	protected String getScheme()
	{
		return "http";
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			Headers headers = exchange.getRequestHeaders();
			String host = headers.getFirst("Host");
			if (host == null)
				host = exchange.getLocalAddress().getHostString() + ":" + exchange.getLocalAddress().getPort();
			String uri = getScheme() + "://" + host + exchange.getRequestURI().getRawPath();
			if (exchange.getRequestURI().getRawQuery() != null)
				uri += "?" + exchange.getRequestURI().getRawQuery();

			Representation entity = null;
			// The whole body is read at once and decoded as UTF-8, whatever charset the
			// Content-Type names, while Restlet's connectors hand the entity over as a stream.
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (body.length > 0 || headers.getFirst("Content-Type") != null)
				entity = new StringRepresentation(new String(body, StandardCharsets.UTF_8), MediaType.valueOf(headers.getFirst("Content-Type")));

			ClientInfo clientInfo = new ClientInfo(exchange.getRemoteAddress().getAddress().getHostAddress(), headers.getFirst("User-Agent"), headers.getFirst("Accept"));
			Request request = new Request(exchange.getRequestMethod().toUpperCase(), uri, clientInfo, ChallengeResponse.parse(headers.getFirst("Authorization")), entity);
			Response response = new Response();
			try
			{
				server.handle(request, response);
			}
			catch (RuntimeException e)
			{
				response.setStatus(Status.SERVER_ERROR_INTERNAL, e.toString());
			}

			for (String challenge : response.getChallengeRequests())
				exchange.getResponseHeaders().add("WWW-Authenticate", challenge);
			byte[] out = new byte[0];
			Representation result = response.getEntity();
			if (result != null)
			{
				// Any entity is sent as its text in UTF-8, with that charset added to the
				// Content-Type, where Restlet writes the representation's own stream and character
				// set.
				String text = result.getText();
				if (text != null)
					out = text.getBytes(StandardCharsets.UTF_8);
				if (result.getMediaType() != null)
					exchange.getResponseHeaders().set("Content-Type", result.getMediaType().getName() + "; charset=UTF-8");
			}
			int code = response.getStatus().getCode();
			exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
			if (out.length > 0)
			{
				OutputStream os = exchange.getResponseBody();
				os.write(out);
				os.close();
			}
		}
		finally
		{
			exchange.close();
		}
	}
}
