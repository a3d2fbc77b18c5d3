/*
 * Passes each extracted PES payload, with its length and header, to the listener as video; with a
 * null listener the data is dropped.
 */
package com.lanteza.wms.transport.mpeg2;

public class MPEG2VideoPacketProcessor extends MPEG2PESPacketProcessor
{
	public MPEG2VideoPacketProcessor(int pid, IMPEG2StreamListener listener)
	{
		this.PID = pid;
		this.listener = listener;
	}

	@Override
	public void handlePESData(int extractedLength, MPEG2PESPacket.PESHeader pesHeader)
	{
		if (listener != null)
			listener.videoAvailable(currentPacket, extractedLength, pesHeader);
	}
}
