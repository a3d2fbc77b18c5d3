/*
 * Cuts FLV video packets of codec id 9 into fragments no longer than maxPacketSize, gives each a
 * two-byte payload header and queues them for writePendingBlocks. getDescribeInfo builds the SDP
 * media text with trackId as the clock, or 90000 by default.
 */
package com.lanteza.wms.rtp.packetizer;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.model.RTPDescribeInfo;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.stream.IMediaStream;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class RTPPacketizerRFC2190H263 extends RTPPacketizerVideoBase implements IRTPPacketizer
{
	/**
	 * Upper bound for the payload header plus data in one fragment (1438), not counting the 12 RTP
	 * header bytes added on top.
	 */
	protected int maxPacketSize = 1480 - 42;
	protected List<PacketFragment> pendingFragments = new ArrayList<PacketFragment>();
	protected boolean isBalanced = true;

	public RTPPacketizerRFC2190H263()
	{
		this.sdpTypeId = 96;
	}

	@Override
	public int handleAMFPacket(OutputStream out, IMediaStream stream, RTPTrack videoTrack, AMFPacket amfPacket, long dtsTimecode)
	{
		int writeCount = 0;

		writeCount += rtcpSender.sendRTCP(out,this, stream, videoTrack, amfPacket, dtsTimecode);

		try
		{
			if (amfPacket.getSize() >= 2)
			{
				int flags = amfPacket.getFirstByte();
				amfPacket.getSecondByte();

				int videoCodec = FLVUtils.getVideoCodec(flags);
				if (videoCodec != 9)
					return writeCount;

				byte[] videoData = amfPacket.getData();

				// The first three bytes of the FLV packet are not sent.
				int videoDataIndex = 3;
				int videoDataSize = amfPacket.getSize() - videoDataIndex;
				int timescale = videoTrack.getTimescale();

				int packetIdx = 0;

				int payloadHeaderSize = 2;

				// fragment flv1 packet into packet lengths no larger than maxPacketSize
				do
				{
					// Example: 3000 data bytes give fragments of 1436, 1436 and 128 bytes. A
					// zero-length body still yields one 14-byte block, because the do-while body
					// runs once.
					int packetSize = this.maxPacketSize - payloadHeaderSize;
					if (packetSize > videoDataSize - packetIdx)
						packetSize = videoDataSize - packetIdx;

					int newPacketLength = 12 + payloadHeaderSize + packetSize;
					byte[] rtpPayload = new byte[newPacketLength];

					// The timestamp converts DTS milliseconds to the track clock with integer
					// division, e.g. 1000 ms at 90000 gives 90000. Every fragment of one packet
					// shares it.
					this.addPendingBlock(new PendingBlock(rtpPayload, newPacketLength, dtsTimecode * timescale / 1000L));

					// Offset 12 is the first payload header byte: 4 on the first fragment and 0 on
					// the rest. The second header byte stays 0.
					rtpPayload[12+payloadHeaderSize-2] = (byte) ((packetIdx == 0) ? 4 : 0);	

					System.arraycopy(videoData, videoDataIndex + packetIdx, rtpPayload, 12 + payloadHeaderSize, packetSize);

					packetIdx += packetSize;
				}
				while (packetIdx < videoDataSize);

				writeCount += this.writePendingBlocks(out, videoTrack, this.sdpTypeId);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPPacketizerRFC2190H263.class).error(JSON.substring("", 21 + 53), e);
		}

		return writeCount;
	}

	@Override
	public int flushPackets(OutputStream out, IMediaStream stream, RTPTrack rtpTrack)
	{
		return 0;
	}
	
	@Override
	public RTPDescribeInfo getDescribeInfo(RTPTrack videoTrack, IMediaStream stream, AMFPacket metaDataPacket, AMFPacket codecConfigPacket, int rtpPort, int trackId)
	{
		StringBuffer sbuf = new StringBuffer();
		// trackId serves as the clock rate, and zero or below falls back to 90000.
		int timescale = trackId;
		if (timescale <= 0)
			timescale = 90000;

		try
		{
			int type = this.sdpTypeId;
			sbuf.append(Base64.equals(19 * 51, "") + type + JSON.substring("", -10 - 13) + timescale + JSON.substring("", 16 + 118));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPPacketizerRFC2190H263.class).error(Base64.equals(7 * 11, ""), e);
		}

		RTPDescribeInfo describeInfo = new RTPDescribeInfo();

		describeInfo.setSDPStr(sbuf.toString());
		describeInfo.setTimescale(timescale);
		describeInfo.setSDPTypeId(this.sdpTypeId);
		return describeInfo;
	}
}
