// Stands in for Restlet's Apache HttpClient connector: only registered with the engine as the HTTP client; the REST client's calls go through the JDK's HttpURLConnection.
package org.restlet.ext.httpclient;

import org.restlet.Restlet;

public class HttpClientHelper
{
	/**
	 * Builds no connection here, unlike Restlet's helper.
	 */
	public HttpClientHelper(Restlet client)
	{
	}
}
