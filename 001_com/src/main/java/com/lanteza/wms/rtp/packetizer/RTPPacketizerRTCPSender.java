package com.lanteza.wms.rtp.packetizer;

import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.rtp.model.RTPSession;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.stream.IMediaStream;

import java.io.OutputStream;

public class RTPPacketizerRTCPSender implements IRTPPacketizerRTCPSender
{
	public static final int SENDER_REPORT_INTERVAL = 5000;
	public static final long NTP_EPOCH_OFFSET_SECONDS = 2208988800L;

	private long lastSendTime = -1;

	@Override
	public void init(IApplicationInstance appInstance, RTPSession rtpSession, IRTPPacketizer packetizer)
	{
		this.lastSendTime = -1;
	}

	@Override
	public int sendRTCP(OutputStream out, IRTPPacketizer packetizer, IMediaStream stream, RTPTrack rtpTrack, AMFPacket amfPacket, long timecode)
	{
		if (!rtpTrack.isRTCP() || rtpTrack.getTimescale() <= 0)
			return 0;

		long now = System.currentTimeMillis();
		if (lastSendTime >= 0 && (now - lastSendTime) < SENDER_REPORT_INTERVAL)
			return 0;
		lastSendTime = now;

		byte[] report = new byte[28];
		report[0] = (byte)0x80;
		report[1] = (byte)200;
		report[3] = 6;
		putUInt32(report, 4, rtpTrack.getSSRC());
		putUInt32(report, 8, now / 1000 + NTP_EPOCH_OFFSET_SECONDS);
		putUInt32(report, 12, ((now % 1000) << 32) / 1000);
		putUInt32(report, 16, timecode * rtpTrack.getTimescale() / 1000);
		putUInt32(report, 20, packetizer.getPacketCount());
		putUInt32(report, 24, packetizer.getRTCPOctetCount());

		return rtpTrack.sendRCTPMessage(out, report, 0, report.length);
	}

	private static void putUInt32(byte[] data, int offset, long value)
	{
		data[offset] = (byte)((value >> 24) & 0xff);
		data[offset+1] = (byte)((value >> 16) & 0xff);
		data[offset+2] = (byte)((value >> 8) & 0xff);
		data[offset+3] = (byte)(value & 0xff);
	}
}
