package com.lanteza.wms.client;

import com.lanteza.wms.module.IModuleCallResult;

import java.util.HashMap;
import java.util.Map;

public class ClientCallResults
{
	public static final int RESULTINDEX_SERVER2CLIENT = 120781448;

	private Map<Integer, IModuleCallResult> callResults = new HashMap<Integer, IModuleCallResult>();
	private int resultIndex = RESULTINDEX_SERVER2CLIENT;

	public synchronized int add(IModuleCallResult callResult)
	{
		int index = resultIndex++;
		callResults.put(index, callResult);
		return index;
	}

	public synchronized void setResultIndex(int resultIndex)
	{
		this.resultIndex = resultIndex;
	}
}
