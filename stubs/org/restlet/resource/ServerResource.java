// Stands in for Restlet's org.restlet.resource.ServerResource: one resource per request, answering through its @Get/@Post method or its get, post, put and delete methods.
package org.restlet.resource;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.restlet.representation.Representation;

public class ServerResource
{
	private transient Request request;
	private transient Response response;

	public void init(Request request, Response response)
	{
		this.request = request;
		this.response = response;
		doInit();
	}

	protected void doInit() throws ResourceException
	{
	}

	public void release()
	{
		doRelease();
	}

	protected void doRelease() throws ResourceException
	{
	}

	public Request getRequest()
	{
		return request;
	}

	public Response getResponse()
	{
		return response;
	}

	public Map<String, Object> getRequestAttributes()
	{
		return request.getAttributes();
	}

	public String getQuery()
	{
		return request == null ? null : request.getResourceRef().getQuery();
	}

	public Status getStatus()
	{
		return response == null ? null : response.getStatus();
	}

	public void setStatus(Status status)
	{
		if (response != null)
			response.setStatus(status);
	}

	public void setStatus(Status status, String description)
	{
		setStatus(new Status(status, description));
	}

	// Answers the request and sets the returned representation as the response entity.
	public Representation handle()
	{
		String method = request.getMethod();
		Representation result;
		// Only @Get and @Post are looked up, and the first match from getMethods wins; Restlet
		// also dispatches @Put, @Delete and others and chooses among annotated methods by content
		// negotiation.
		Method annotated = findAnnotated(method.equals("GET") ? Get.class : method.equals("POST") ? Post.class : null);
		if (annotated != null)
			result = invoke(annotated);
		else if (method.equals("GET"))
			result = get();
		else if (method.equals("POST"))
			result = post(request.getEntity());
		else if (method.equals("PUT"))
			result = put(request.getEntity());
		else if (method.equals("DELETE"))
			result = delete();
		else
		{
			setStatus(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED);
			result = null;
		}
		if (result != null)
			response.setEntity(result);
		return result;
	}

	private Method findAnnotated(Class<? extends Annotation> annotation)
	{
		if (annotation == null)
			return null;
		for (Method method : getClass().getMethods())
		{
			if (method.isAnnotationPresent(annotation))
				return method;
		}
		return null;
	}

	private Representation invoke(Method method)
	{
		try
		{
			Object result = method.getParameterTypes().length == 0 ? method.invoke(this) : method.invoke(this, request.getEntity());
			// The annotated method must return a Representation here; Restlet converts other
			// return values, such as a String or a bean, through its converter service.
			return (Representation) result;
		}
		catch (InvocationTargetException e)
		{
			if (e.getCause() instanceof RuntimeException)
				throw (RuntimeException) e.getCause();
			throw new ResourceException(new Status(Status.SERVER_ERROR_INTERNAL, String.valueOf(e.getCause())));
		}
		catch (IllegalAccessException e)
		{
			throw new ResourceException(new Status(Status.SERVER_ERROR_INTERNAL, e.toString()));
		}
	}

	protected Representation get() throws ResourceException
	{
		setStatus(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED);
		return null;
	}

	protected Representation post(Representation entity) throws ResourceException
	{
		setStatus(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED);
		return null;
	}

	protected Representation put(Representation entity) throws ResourceException
	{
		setStatus(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED);
		return null;
	}

	protected Representation delete() throws ResourceException
	{
		setStatus(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED);
		return null;
	}
}
