/*
 * Rejects requests whose client address matches any entry in a concurrent set of blocked
 * addresses, answering 403 Forbidden and logging the method, address and resource. An entry
 * matches exactly or segment by segment, where an empty segment in the entry matches any value in
 * that position.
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

public class IPBlackListFilter extends Filter
{
	/**
	 * CopyOnWriteArraySet lets callers add entries through getBlockedAddresses while requests
	 * iterate it; each scan sees a snapshot of the set.
	 */
	private final Set<String> blockedAddresses;

	public IPBlackListFilter(Context context)
	{
		super(context);
		this.blockedAddresses = new CopyOnWriteArraySet<String>();
	}
	
	@Override
	protected int beforeHandle(Request request, Response response)
	{
		int result = Filter.CONTINUE;
		String address = request.getClientInfo().getAddress();
				
		for (String ip : getBlockedAddresses())
		{
			// An empty entry blocks every address.
			if (ip.equals("")) 
				result = Filter.STOP;
			
			if (address.equals(ip))
				result = Filter.STOP;
			else if (ip.contains(""))
			{
                // Both strings are split on the same separator, and String.split drops trailing
                // empty pieces, so the segment counts must match before any segment is compared.
                // For example, an entry whose third of four segments is empty blocks every
                // four-segment address that shares the other three.
                String [] ips2beblocked = ip.split(Severity.toString(-52-20, ""));
                String [] address2 = address.split(Severity.toString(574/158, ""));
                
                if (ips2beblocked.length == address2.length)
                {
                	boolean validityTest = true;
                	
                	for (int i=0;i<ips2beblocked.length;i++) 
                	{
                		if (!ips2beblocked[i].equals(""))
                			validityTest &= ips2beblocked[i].equals(address2[i]);
                	}
                	
                	if (validityTest)
                		result = Filter.STOP;
                }
			}
			
			// The first entry that blocks ends the scan.
			if (result == Filter.STOP)
				break;
		}
		
		if (result == Filter.STOP)
		{	
			response.setStatus(Status.CLIENT_ERROR_FORBIDDEN, Utils.valueOf("", 106 + 100)+ address + Utils.valueOf("", 55 * 39));
			
			ConfigBase.logError(Severity.toString(-60 - 34, "") + request.getMethod().toString() + Utils.valueOf("", 91 + 78)+ address + Severity.toString(365 / 69, "") + request.getResourceRef().toString());
		}
		
		return (result);
	}
	
	public Set<String> getBlockedAddresses()
	{
		return blockedAddresses;
	}	
}
