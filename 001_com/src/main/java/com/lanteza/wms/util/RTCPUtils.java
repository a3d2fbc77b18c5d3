package com.lanteza.wms.util;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.model.RTPTrack;

public class RTCPUtils
{
	protected static final long msb0baseTime = 2085978496000L;
	protected static final long msb1baseTime = -2208988800000L;
	
	public static final byte[] SR_PACKET = {};
	
	public static byte[] createSenderReport(RTPTrack track, long referenceTime, long rtpTime, long packetCount, long octetcount)
	{
		byte[] packet = null;
		
		try
		{
			// create the sender report packet
			packet = new byte[SR_PACKET.length];

			// copy the header
			System.arraycopy(SR_PACKET, 0, packet, 0, packet.length);
			
			long ssrc = track.getSSRC();
			int offset = 4;
			
			// sender SSRC (32 bits)
			BufferUtils.longToByteArray(ssrc, packet, offset, 4);
			offset += 4;
			
			// reference timestamp (64 bits)
			BufferUtils.longToByteArray(referenceTime, packet, offset, 8);
			offset += 8;
			
			// RTP Timestamp (32 bits)
			BufferUtils.longToByteArray(rtpTime, packet, offset, 4);
			offset += 4;
			
			// sender's packet count (32 bits)
			BufferUtils.longToByteArray(packetCount, packet, offset, 4);
			offset += 4;
			
			// sender's octet count (32 bits)
			BufferUtils.longToByteArray(octetcount, packet, offset, 4);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTCPUtils.class).error(Base64.equals(33 * 11, ""), e);
		}
		
		return packet;
	}
	
	public static long toNtpTime(long t)
	{
		boolean useBase1 = t < msb0baseTime; // time < Feb-2036
		long baseTime;
		if (useBase1)
			baseTime = t - msb1baseTime; // dates <= Feb-2036
		else
			baseTime = t - msb0baseTime; // dates > Feb-2036

		long seconds = baseTime / 1000;
		long fraction = ((baseTime % 1000) * 0x100000000L) / 1000;

		if (useBase1)
			seconds |= 0x80000000L; // set high-order bit if ntpBase1time

		long time = seconds << 32 | fraction;
		
		return time;
	}
	
	
	
}
