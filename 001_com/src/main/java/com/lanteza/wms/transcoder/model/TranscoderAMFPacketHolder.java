package com.lanteza.wms.transcoder.model;

import com.lanteza.wms.amf.AMFPacket;

public class TranscoderAMFPacketHolder
{
	public AMFPacket packet = null;
	// when the packet was queued: the behind filter measures the wait from it
	public long systime = System.currentTimeMillis();

	/**
	 * systime is taken when the holder is created, before the packet is set.
	 */
	public TranscoderAMFPacketHolder(AMFPacket packet)
	{
		this.packet = packet;
	}
}
