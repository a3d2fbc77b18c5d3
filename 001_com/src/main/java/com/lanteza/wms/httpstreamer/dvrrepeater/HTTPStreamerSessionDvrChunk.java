/*
 * Session type for DVR chunk requests that only sets its own connection type and session protocol
 * codes on the base session.
 */
package com.lanteza.wms.httpstreamer.dvrrepeater;

import com.lanteza.wms.httpstreamer.model.HTTPStreamerSessionBase;

public class HTTPStreamerSessionDvrChunk extends HTTPStreamerSessionBase
{
	public HTTPStreamerSessionDvrChunk()
	{
		super();
		connectionHolder.setConnectionType(7);
		setSessionProtocol(5);
	}
}
