/*
 * Declares a consumer of transport stream packets, one per call, that is told whether adaptation
 * headers are wanted.
 */
package com.lanteza.wms.transport.mpeg2;

import java.io.IOException;

public interface IMPEG2PacketProcessor
{
	public void processMpeg2Packet(MPEG2MPTS.MPEG2MPTSBuffer.MPEG2Packet packet) throws IOException;
	public void notifyAdaptationHeaders(boolean enableAdaptationField);
}
