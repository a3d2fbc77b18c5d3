/*
 * Builds a 28-byte RTCP sender report for a track and sends it at most once every five seconds.
 */
package com.lanteza.wms.rtp.packetizer;

import com.lanteza.util.BufferUtils;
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
		// A track with RTCP off, or with no positive timescale, gets no report and does not reset
		// the timer.
		if (!rtpTrack.isRTCP() || rtpTrack.getTimescale() <= 0)
			return 0;

		long now = System.currentTimeMillis();
		if (lastSendTime >= 0 && (now - lastSendTime) < SENDER_REPORT_INTERVAL)
			return 0;
		lastSendTime = now;

		// Byte 0x80 is version 2 with no padding and a count of zero. 200 is the sender-report
		// type. Length 6 is the number of 32-bit words minus one, that is 28/4 - 1.
		byte[] report = new byte[28];
		report[0] = (byte)0x80;
		report[1] = (byte)200;
		report[3] = 6;
		BufferUtils.longToByteArray(rtpTrack.getSSRC(), report, 4, 4);
		// NTP seconds are counted from 1900. The fraction scales the leftover milliseconds to
		// 2^32, so 500 ms gives 0x80000000.
		BufferUtils.longToByteArray(now / 1000 + NTP_EPOCH_OFFSET_SECONDS, report, 8, 4);
		BufferUtils.longToByteArray(((now % 1000) << 32) / 1000, report, 12, 4);
		// RTP timestamp in track units: a timecode of 2000 ms at timescale 90000 gives 180000.
		BufferUtils.longToByteArray(timecode * rtpTrack.getTimescale() / 1000, report, 16, 4);
		BufferUtils.longToByteArray(packetizer.getPacketCount(), report, 20, 4);
		BufferUtils.longToByteArray(packetizer.getRTCPOctetCount(), report, 24, 4);

		return rtpTrack.sendRCTPMessage(out, report, 0, report.length);
	}
}
