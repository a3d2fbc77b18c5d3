/*
 * Contract for turning a media stream's AMF packets into RTP for one track, written to an output
 * stream. init binds it to an application instance and session. handleAMFPacket and flushPackets
 * write packets and return an int. The counters feed RTCP, and RTPPacketizerRTCPSender reads the
 * packet count and RTCP octet count. Sequence numbers can be reset, and the SDP type id and the
 * RTP wrapping flag are settable.
 */
package com.lanteza.wms.rtp.packetizer;

import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.rtp.model.RTPDescribeInfo;
import com.lanteza.wms.rtp.model.RTPSession;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.stream.IMediaStream;

import java.io.OutputStream;

public interface IRTPPacketizer
{
	public void init(IApplicationInstance appInstance, RTPSession rtpSession);
	public int handleAMFPacket(OutputStream out, IMediaStream stream, RTPTrack rtpTrack, AMFPacket amfPacket, long timecode);
	public int flushPackets(OutputStream out, IMediaStream stream, RTPTrack rtpTrack);
	public void extractStreamInfo(RTPTrack rtpTrack, AMFPacket dataPacket, AMFPacket configPacket);
	public RTPDescribeInfo getDescribeInfo(RTPTrack rtpTrack, IMediaStream stream, AMFPacket dataPacket, AMFPacket configPacket, int param1, int param2);
	public long getPacketCount();
	public long getByteCount();
	public long getRTCPOctetCount();
	public boolean isRTPWrapped();
	public void setRTPWrapped(boolean wrapped);
	public void resetSequence();
	public int getNextSequence();
	public int getSDPTypeId();
	public void setSDPTypeId(int sdpTypeId);
}
