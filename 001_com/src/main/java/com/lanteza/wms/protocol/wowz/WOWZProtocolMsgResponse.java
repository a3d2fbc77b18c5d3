package com.lanteza.wms.protocol.wowz;

/**
 * What handling a message asks for: action 0 to go on, 2 to close the connection, with the reason.
 */
public class WOWZProtocolMsgResponse
{
	public int action = 0;
	/**
	 * Null unless set; it carries the reason when the action is to close.
	 */
	public String description = null;
}
