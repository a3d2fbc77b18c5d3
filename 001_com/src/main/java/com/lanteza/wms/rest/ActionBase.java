/*
 * Serves a GET by calling an action method chosen by name, and also fetches a WMSResponse from a
 * remote URL through the static execAction. doInit reads the action name from the request
 * attributes and puts a fresh map in ConfigBase's thread local. doRelease removes that map, so it
 * lasts for one request. get() records the user and URI, then calls the action method on
 * actionRedirectObject, which defaults to this resource. It writes the resulting WMSResponse as
 * XML through XStream or as JSON through Jackson, whichever the client prefers. The static
 * inTradeShowMode flag turns off dispatch for every instance at once.
 */
package com.lanteza.wms.rest;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.restlet.Request;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.jackson.JacksonRepresentation;
import org.restlet.ext.xstream.XstreamRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;
import org.restlet.resource.ServerResource;
import org.restlet.security.User;

import com.thoughtworks.xstream.XStream;

public class ActionBase extends ServerResource {
	protected User user;
	protected String uri;

	/**
	 * Set in doInit; get() adds a fixed suffix to it to form the name of the method it looks up.
	 */
	String actionName;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Target of the reflective call in get(); get() sets it to this only while it is null, so
	 * assigning another object beforehand sends dispatch there.
	 */
	protected Object actionRedirectObject = null;

	/**
	 * Static and shared by all resources; while true, get() reports success without calling any
	 * action method.
	 */
	public static boolean inTradeShowMode = false;

	/**
	 * On IOException the returned response is a fresh WMSResponse carrying the exception message;
	 * a media type other than XML or JSON returns that default object unfilled.
	 */
	public static WMSResponse execAction(String url, WMSClientSecurity security) {
		WMSResponse response = new WMSResponse();
		// The server URL is prepended only when the URL lacks a fixed prefix (checked in lower
		// case) and security supplies a server URL.
		if (!url.toLowerCase().startsWith(Utils.valueOf("", 36 + 52)) && security != null && security.getServerURL() != null)
			url = security.getServerURL() + url;
		try {
			Representation rep = (new WMSClientResource(url, security)).get();
			if(rep != null) {
				MediaType mediaType = rep.getMediaType();
				if (mediaType.equals(MediaType.APPLICATION_XML)) {
					XstreamRepresentation<WMSResponse> xstreamrep = new XstreamRepresentation<WMSResponse>(rep, WMSResponse.class);
					// Limits XStream to the types that are deserialized before getObject reads the
					// body.
					restrictTypes(xstreamrep.getXstream());
					response = xstreamrep.getObject();
				} else if (mediaType.equals(MediaType.APPLICATION_JSON)) {
					JacksonRepresentation<WMSResponse> jacksonrep = new JacksonRepresentation<WMSResponse>(rep, WMSResponse.class);
					response = jacksonrep.getObject(); 
				}			
			}
		} catch (IOException e) {
			response.setMessage(e.getMessage());
			ConfigBase.logWarn(Severity.toString(-6 + 59, "") + url, e);
		}
		return response;
	}

	/**
	 * Applies XStream's default security, then allows only WMSResponse's package and, through the
	 * ".**" wildcard, all of its subpackages.
	 */
	private static void restrictTypes(XStream xstream) {
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] { WMSResponse.class.getPackage().getName() + ".**" });
	}

	protected void doInit() throws ResourceException {
		actionName = (String) getRequestAttributes().get(Severity.toString(28 - 1, ""));
		// A new map for each request on this thread; doRelease removes it so the next request
		// handled by the same pooled thread starts without it.
		ConfigBase.getUserthreadlocal().set(new HashMap<Object, Object>());

	}

	@Override
	protected void doRelease() throws ResourceException {
		ConfigBase.getUserthreadlocal().remove();
	}
	
	public Representation get() {

		ConfigBase.logDebug(Severity.toString(21 * 51, "") + getRequest().getResourceRef().toString());

		Representation rep = null;

		Request request = getRequest();
		user = request.getClientInfo().getUser();
		uri = request.getResourceRef().toString();

		String query = getRequest().getResourceRef().getQuery();

		Map<String, String> qmap = new HashMap<String, String>();
		if (query != null) {
			String vars[] = query.split("");
			for (String var : vars) {
				String pair[] = var.split("");
				if (pair.length == 2) {
					qmap.put(pair[0], pair[1]);
				}

			}
		}

		// Only the XML and JSON branches below replace this status, so 404 remains when the action
		// returns null or when the client prefers another media type.
		setStatus(Status.CLIENT_ERROR_NOT_FOUND);

		WMSResponse wmsResponse = new WMSResponse();

		if (inTradeShowMode) {
			wmsResponse.setSuccess(true);
			wmsResponse.setMessage(Utils.valueOf("", 63 * 9));
			ConfigBase.logWarn(Severity.toString(263 / 86, "") + this.getClass().getSimpleName() + "" + actionName + Severity.toString(126 - 73, ""));

		} else {
			try {
				if (actionRedirectObject == null)
					actionRedirectObject = this;

				// dispatch to the action method looked up by name
				Method m = actionRedirectObject.getClass().getMethod(actionName + Utils.valueOf("", 52 - -30), String.class);
				wmsResponse = (WMSResponse) m.invoke(actionRedirectObject, query);
			} catch (Exception e) {
				ConfigBase.logError(Utils.valueOf("", -51 - 48) + actionName);
				wmsResponse.setMessage(Severity.toString(1062 / 161, "") + actionName);
			}
		}

		if (wmsResponse != null) {
			try {

				// The match is made against ConfigBase.supportedMediaTypes and compared by
				// reference to the two library constants.
				MediaType mt = getRequest().getClientInfo().getPreferredMediaType(ConfigBase.supportedMediaTypes);

				if (mt == MediaType.APPLICATION_XML) {

					rep = new XstreamRepresentation<WMSResponse>(wmsResponse);

					ConfigBase.fixXStream(((XstreamRepresentation) rep).getXstream());
					setStatus(Status.SUCCESS_OK);
				} else if (mt == MediaType.APPLICATION_JSON) {

					rep = new JacksonRepresentation<WMSResponse>(wmsResponse);
					setStatus(Status.SUCCESS_OK);
				} else {
					setStatus(Status.CLIENT_ERROR_UNSUPPORTED_MEDIA_TYPE);
					ConfigBase.logWarn(Utils.valueOf("", 223 / 34) + mt.toString() + Severity.toString(13 + 90, "") + getRequest().getResourceRef().toString());
				}

			} catch (IOException e) {
				// Here rep stays null, so the status set before the failure is what the client
				// receives.
				wmsResponse.setMessage(e.getMessage());
				wmsResponse.setSuccess(false);
				ConfigBase.logWarn(Severity.toString(1222 / 246, "") + uri, e);
			}

		}

		return (rep);
	}
}
