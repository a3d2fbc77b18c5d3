/*
 * Receives a client's ping outcome: the ping time, the ping id and whether it succeeded.
 */
package com.lanteza.wms.module;

import com.lanteza.wms.client.IClient;

public interface IModulePingResult
{
	public void onResult(IClient client, long pingTime, int pingId, boolean result);
}
