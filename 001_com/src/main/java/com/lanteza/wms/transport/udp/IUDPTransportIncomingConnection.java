/*
 * Marker type for the handle that bind returns and unbind takes.
 */
package com.lanteza.wms.transport.udp;

public interface IUDPTransportIncomingConnection
{
}
