/*
 * Admits only requests whose client address matches an entry in a concurrent set of allowed
 * addresses; every other request gets 403 Forbidden and an error log naming the method, address
 * and resource. An entry matches exactly or segment by segment, with an empty entry segment
 * matching any value in that position.
 */
package com.lanteza.wms.rest.restserver;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.restlet.routing.Filter;

public class IPWhiteListFilter extends Filter
{
	private final Set<String> allowedAddresses;

	public IPWhiteListFilter(Context context)
	{
		super(context);
		// A copy-on-write set lets entries be added through getAllowedAddresses while requests
		// iterate over a snapshot.
		this.allowedAddresses = new CopyOnWriteArraySet<String>();
	}
	
	@Override
	protected int beforeHandle(Request request, Response response)
	{
		// Rejection is the default, so an empty allowed set refuses every request.
		int result = Filter.STOP;
		String address = request.getClientInfo().getAddress();
				
		for (String ip : getAllowedAddresses())
		{
			// An empty entry admits every address.
			if (ip.equals(""))
				result = Filter.CONTINUE;
			
			if (address.equals(ip))
				result = Filter.CONTINUE;
			else if (ip.contains(""))
			{
                // Segment counts must match first, and String.split drops trailing empty pieces.
                // An entry with an empty last-but-one of four segments admits any four-segment
                // address that shares the other three.
                String [] ips2beadded = ip.split(Utils.valueOf("", 57 - -25));
                String [] address2 = address.split(Severity.toString(80-54, ""));
                
                if (ips2beadded.length == address2.length)
                {
                	boolean validityTest = true;
                	
                	for (int i=0;i<ips2beadded.length;i++) 
                	{
                		if (!ips2beadded[i].equals(""))
                			validityTest &= ips2beadded[i].equals(address2[i]);
                	}
                	
                	if (validityTest)
                		result = Filter.CONTINUE;
                }
			}
			
			// The first matching entry admits the request and ends the scan.
			if (result == Filter.CONTINUE)
				break;
		}
		
		if (result == Filter.STOP)
		{	
			response.setStatus(Status.CLIENT_ERROR_FORBIDDEN, Utils.valueOf("", 1264 / 193)+ address + Severity.toString(15 + 114, ""));
			
			ConfigBase.logError(Severity.toString(473 / 79, "") + request.getMethod().toString() + Severity.toString(17 - -17, "") + address + Utils.valueOf("", 7 * 3) + request.getResourceRef().toString());
		}
		
		return (result);
	}
	
	public Set<String> getAllowedAddresses()
	{
		return allowedAddresses;
	}	
}
