/*
 * Listener callbacks for accepted, rejected and closed connections, each given the counter, the
 * holder, a Date and a millisecond time.
 */
package com.lanteza.wms.client;

import java.util.Date;

public interface IConnectionNotify
{
	public void onAcceptConnection(ConnectionCounter counter, ConnectionHolder holder, Date date, long time);

	public void onRejectConnection(ConnectionCounter counter, ConnectionHolder holder, int reason, Date date, long time);

	public void onDisconnect(ConnectionCounter counter, ConnectionHolder holder, boolean flag, Date date, long time);
}
