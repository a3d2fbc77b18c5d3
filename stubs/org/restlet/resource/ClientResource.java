// Stands in for Restlet's org.restlet.resource.ClientResource: calls one resource over HTTP, sending and asking for JSON, with the credentials it is given. An error status is thrown as a ResourceException.
package org.restlet.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.restlet.data.ChallengeScheme;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.jackson.JacksonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;

public class ClientResource
{
	private final String uri;
	private ChallengeScheme challengeScheme = null;
	private String identifier = null;
	private char[] secret = null;
	private Status status;
	private Representation responseEntity;

	public ClientResource(String uri)
	{
		this.uri = uri;
	}

	public void setChallengeResponse(ChallengeScheme scheme, String identifier, String secret)
	{
		this.challengeScheme = scheme;
		this.identifier = identifier;
		this.secret = secret == null ? new char[0] : secret.toCharArray();
	}

	public Representation get() throws ResourceException
	{
		return handle("GET", null);
	}

	public Representation put(Object entity) throws ResourceException
	{
		return handle("PUT", entity);
	}

	public Representation post(Object entity) throws ResourceException
	{
		return handle("POST", entity);
	}

	public Representation delete() throws ResourceException
	{
		return handle("DELETE", null);
	}

	public Status getStatus()
	{
		return status;
	}

	public Representation getResponseEntity()
	{
		return responseEntity;
	}

	private Representation handle(String method, Object entity) throws ResourceException
	{
		responseEntity = null;
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
			connection.setRequestMethod(method);
			connection.setRequestProperty("Accept", MediaType.APPLICATION_JSON.getName());
			if (identifier != null)
			{
				// Basic credentials go with the first request; otherwise the JDK answers the server's Basic or Digest challenge.
				if (challengeScheme == ChallengeScheme.HTTP_BASIC)
					connection.setRequestProperty("Authorization", challengeScheme.getTechnicalName() + " " + Base64.getEncoder().encodeToString((identifier + ":" + new String(secret)).getBytes(StandardCharsets.UTF_8)));
				connection.setAuthenticator(new Authenticator()
				{
					@Override
					protected PasswordAuthentication getPasswordAuthentication()
					{
						return new PasswordAuthentication(identifier, secret);
					}
				});
			}
			if (entity != null)
			{
				Representation body = entity instanceof Representation ? (Representation) entity : new JacksonRepresentation<Object>(entity);
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", body.getMediaType().getName() + "; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				body.write(out);
				out.close();
			}
			int code = connection.getResponseCode();
			status = Status.valueOf(code);
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in != null)
			{
				byte[] body = in.readAllBytes();
				in.close();
				MediaType mediaType = MediaType.valueOf(connection.getContentType());
				// The body is always decoded as UTF-8 in this stub, while Restlet decodes text
				// with the charset named in the response's Content-Type.
				responseEntity = new StringRepresentation(new String(body, StandardCharsets.UTF_8), mediaType == null ? MediaType.TEXT_PLAIN : mediaType);
			}
		}
		catch (IOException e)
		{
			// A connection failure ends the call at once here, while Restlet's ClientResource by
			// default retries idempotent requests on recoverable errors before giving up.
			status = new Status(Status.CONNECTOR_ERROR_COMMUNICATION, e.toString());
			// The body of a call that ended in an IOException: reading it gives that failure again.
			responseEntity = new Representation(MediaType.TEXT_PLAIN)
			{
				@Override
				public String getText() throws IOException
				{
					throw e;
				}
			};
		}
		if (status.isError())
			throw new ResourceException(status);
		return responseEntity;
	}
}
