/*
 * Declares the callback through which a queued datagram is finally sent.
 */
package com.lanteza.wms.transport.udp;

public interface IUDPSender
{
	public void handleSendMessage(byte[] buffer, int offset, int length);
}
