/*
 * Receives sorter packets. TranscoderPacketSorterHolder.send passes itself to this method.
 */
package com.lanteza.wms.transcoder.model;

public interface ITranscoderWorkerSorterSender
{
	public void addSorterPacket(TranscoderPacketSorterHolder sorterPacket);
}
