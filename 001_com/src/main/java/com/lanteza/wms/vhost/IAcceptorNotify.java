/*
 * Called when a host port's acceptor is created or destroyed, with its socket address map.
 */
package com.lanteza.wms.vhost;

import java.util.Map;

public interface IAcceptorNotify
{
	public void onAcceptorCreate(HostPort hostPort, Map socketAddressMap);

	public void onAcceptorDestroy(HostPort hostPort, Map socketAddressMap);
}
