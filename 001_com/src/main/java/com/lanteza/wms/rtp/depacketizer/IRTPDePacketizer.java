/*
 * The contract for depacketizers of RTP tracks. Each is initialized with an RTPContext and its
 * RTPDePacketizerItem, asked through canHandle whether it takes a track, and started and shut down
 * per track. It is handed each RTP and RTCP packet and exposes a receiver report handler.
 */
package com.lanteza.wms.rtp.depacketizer;

import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.model.RTPTrack;

import java.net.SocketAddress;

public interface IRTPDePacketizer
{
	public void init(RTPContext rtpContext, RTPDePacketizerItem rtpDePacketizerItem);
	public void setProperties(WMSProperties properties);
	public WMSProperties getProperties();
	public boolean canHandle(RTPTrack track);
	public void startup(RTPTrack track);
	public void shutdown(RTPTrack track);
	/**
	 * offset and length mark the packet within buffer, which may hold other bytes.
	 */
	public void handleRTPPacket(SocketAddress address, RTPTrack track, byte[] buffer, int offset, int length);
	public void handleRTCPPacket(SocketAddress address, RTPTrack track, byte[] buffer, int offset, int length);
	public RTPReceiverReportHandler getReceiverReportHandler();
}
