/*
 * Pairs each outgoing call with its IModuleCallResult under a sequential index, and routes the
 * reply carrying that index back to it once.
 */
package com.lanteza.wms.client;

import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.module.IModuleCallResult;
import com.lanteza.wms.request.RequestFunction;

import java.util.HashMap;
import java.util.Map;

public class ClientCallResults
{
	public static final int RESULTINDEX_SERVER2CLIENT = 120781448;

	private Map<Integer, IModuleCallResult> callResults = new HashMap<Integer, IModuleCallResult>();
	private int resultIndex = RESULTINDEX_SERVER2CLIENT;

	public synchronized int add(IModuleCallResult callResult)
	{
		// Indexes count up from RESULTINDEX_SERVER2CLIENT, or from the value last passed to
		// setResultIndex.
		int index = resultIndex++;
		callResults.put(index, callResult);
		return index;
	}

	// hands a _result or _error from the client to the callback its call was made with
	public void handleResult(Client client, RequestFunction function, AMFDataList params)
	{
		if (params == null || params.size() < 2)
			return;
		IModuleCallResult callResult = null;
		synchronized(this)
		{
			// The index is read from the second parameter as a double and cast to int. Removing
			// the entry means a second reply with the same index finds nothing.
			callResult = callResults.remove((int)params.getDouble(1));
		}
		// The callback runs outside the lock, so other threads can add or resolve calls while it
		// runs.
		if (callResult != null)
			callResult.onResult(client, function, params);
	}

	public synchronized void setResultIndex(int resultIndex)
	{
		this.resultIndex = resultIndex;
	}
}
