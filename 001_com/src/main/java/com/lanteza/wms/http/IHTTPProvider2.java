/*
 * Adds init, a full-URL check for whether the provider handles a request, and settable request
 * filters and authentication method.
 */
package com.lanteza.wms.http;

public interface IHTTPProvider2 extends IHTTPProvider
{
	public void init();

	public boolean canHandle(String fullUrl);

	public void setRequestFilters(String filters);

	public String getRequestFilters();

	public String getAuthenticationMethod();

	public void setAuthenticationMethod(String authenticationMethod);
}
