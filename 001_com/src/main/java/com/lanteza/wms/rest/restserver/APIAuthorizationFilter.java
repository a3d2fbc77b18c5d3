/*
 * Gates each request passing through this Restlet filter on a header check done by
 * WMSRESTAPILicense. When the check returns anything other than 200 OK, the chain stops, the
 * response takes the returned status, and an error naming the method and resource is logged.
 */
package com.lanteza.wms.rest.restserver;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.WMSRESTAPILicense;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.restlet.routing.Filter;

public class APIAuthorizationFilter extends Filter
{
	public APIAuthorizationFilter(Context context)
	{
		super(context);
	}
	
	@Override
	protected int beforeHandle(Request request, Response response)
	{
		int result = Filter.CONTINUE;
		
		Status checkRESTAPIHeaderStatus = WMSRESTAPILicense.checkRESTAPIHeader(request);
				
		// Any non-OK status ends handling here, so the next Restlet never runs for that request.
		if(checkRESTAPIHeaderStatus != Status.SUCCESS_OK)
		{
			result = Filter.STOP;

			response.setStatus(checkRESTAPIHeaderStatus,Severity.toString(43 * 61, ""));
			
			ConfigBase.logError(Severity.toString(22 + 112, "") + request.getMethod().toString() + Severity.toString(37 * 43, "") + request.getResourceRef().toString());
		}
		
		return (result);
	}
}
