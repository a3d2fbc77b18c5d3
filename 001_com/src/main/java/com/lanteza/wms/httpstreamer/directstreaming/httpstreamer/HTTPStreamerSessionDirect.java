/*
 * Session type for direct HTTP streaming that only fixes its connection type and session protocol
 * codes on the base session.
 */
package com.lanteza.wms.httpstreamer.directstreaming.httpstreamer;

import com.lanteza.wms.httpstreamer.model.HTTPStreamerSessionBase;

public class HTTPStreamerSessionDirect extends HTTPStreamerSessionBase
{
	public HTTPStreamerSessionDirect()
	{
		super();
		connectionHolder.setConnectionType(5);
		setSessionProtocol(6);
	}
}
