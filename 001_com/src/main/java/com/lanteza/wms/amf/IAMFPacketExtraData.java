/*
 * Declares no methods; it types the values of AMFPacket's extra-data map.
 */
package com.lanteza.wms.amf;

public interface IAMFPacketExtraData
{
}
