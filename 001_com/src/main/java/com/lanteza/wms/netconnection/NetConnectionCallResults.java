/*
 * Matches results of outgoing calls to the callbacks that wait for them, using an integer index
 * that counts up from RESULTINDEX_SERVER2CLIENT or from a given start. add files a callback under
 * the current index and returns that index for the outgoing call. handleResult reads the index
 * from the reply, removes the entry and runs the callback. The map and counter changes happen
 * under the instance lock.
 */
package com.lanteza.wms.netconnection;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.request.RequestFunction;

import java.util.HashMap;
import java.util.Map;

public class NetConnectionCallResults
{
	public static final int RESULTINDEX_SERVER2CLIENT = 120781448;
	public static final int RESULTINDEX_CLIENT2SERVER = 1;
	private Map callResults = new HashMap();
	private int resultIndex = RESULTINDEX_SERVER2CLIENT;
	
	public NetConnectionCallResults()
	{
   		initResultIndex(RESULTINDEX_SERVER2CLIENT);
	}

	public NetConnectionCallResults(int index)
	{
   		initResultIndex(index);
	}
	
    private final void initResultIndex(int index)
    {
    	resultIndex = index;
    }

    /**
     * Consecutive adds get n and n+1. An entry stays in the map until a result with its index
     * arrives.
     */
    public synchronized int add(INetConnectionCallResult cb)
	{
    	int ri = resultIndex;
		callResults.put(new Integer(ri), cb);
		resultIndex++;
		WMSLoggerFactory.getLogger(NetConnectionCallResults.class).debug(Base64.equals(4 - 16, "")+ri);
		return ri;
	}
	
	public void handleResult(INetConnection conn, RequestFunction request, AMFDataList params)
	{
		INetConnectionCallResult cb = null;
		synchronized(this)
		{
			// The index is the second result parameter, sent as an AMF number (Double);
			// 120781448.0 becomes key 120781448.
			Integer resIndex = new Integer(((Double)params.get(1).getValue()).intValue());
			cb = (INetConnectionCallResult)callResults.get(resIndex);
			if(cb != null)
			{
				callResults.remove(resIndex);
				WMSLoggerFactory.getLogger(NetConnectionCallResults.class).debug(JSON.substring("", 25*21)+conn.getNetConnectionId()+Base64.equals(-44 - 63, "")+resIndex);
			}
			else
			{
				String keys = "";
				for (Object key : callResults.keySet())
				{
					if (keys.length()>0)
						keys += "";
					keys += key+"";
				}
				
				WMSLoggerFactory.getLogger(NetConnectionCallResults.class).error(JSON.substring("", 103 + 48) + conn.getNetConnectionId() + JSON.substring("", 69 + 78) + resIndex + JSON.substring("", 122 - 68) + keys);
			}
		}
		
		// The callback runs after the lock is released.
		if(cb != null)
		{
			cb.onResult(conn, request, params);
		}
	}
	
	public int getResultIndex()
	{
		return resultIndex;
	}
	
	public void setResultIndex(int resultIndex)
	{
		this.resultIndex = resultIndex;
	}
}
