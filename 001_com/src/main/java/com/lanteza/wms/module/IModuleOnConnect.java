/*
 * Notified of a client's connect request with its AMF parameters, of its disconnect, and of
 * whether the connection was accepted or rejected.
 */
package com.lanteza.wms.module;

import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.request.RequestFunction;

public interface IModuleOnConnect
{
	public void onConnect(IClient client, RequestFunction function, AMFDataList params);

	public void onDisconnect(IClient client);

	public void onConnectAccept(IClient client);

	public void onConnectReject(IClient client);
}
