/*
 * Packs FLV MP3 audio (codec id 2) into RTP payloads that carry a 4-byte audio header holding the
 * fragment's byte offset. A frame larger than the limit is split across several payloads.
 * handleAMFPacket sends RTCP first, then queues the fragments and writes them with
 * writePendingBlocks, taking its clock from the track rather than from the fields. getDescribeInfo
 * reads an MPEG audio frame header to fill the timescale and channel count it reports in the SDP
 * text.
 */
package com.lanteza.wms.rtp.packetizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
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

import javazoom.jl.decoder.buffered.MP3BufferedDecoder;
import javazoom.jl.decoder.buffered.MP3HeaderData;

public class RTPPacketizerRFC2250MP3 extends RTPPacketizerAudioBase implements IRTPPacketizer
{
	/**
	 * Limit for the 4-byte audio header plus data in one payload (1360), on top of the 12 RTP
	 * header bytes.
	 */
	protected int maxPacketSize = 1400 - 40;

	protected List<PacketFragment> pendingFragments = new ArrayList<PacketFragment>();

	protected int timescale = -1;
	protected int channels = -1;

	public RTPPacketizerRFC2250MP3()
	{
		this.sdpTypeId = 14;
	}

	@Override
	public int handleAMFPacket(OutputStream out, IMediaStream stream, RTPTrack rtpTrack, AMFPacket amfPacket, long packetDts)
	{
		int writeCount = 0;

		writeCount += rtcpSender.sendRTCP(out, this, stream, rtpTrack, amfPacket, packetDts);

		try
		{
			if (amfPacket.getSize() >= 2)
			{
				int flags = amfPacket.getFirstByte();

				int audioCodec = FLVUtils.getAudioCodec(flags);
				if (audioCodec != 2)
					return writeCount;

				byte[] mp3Data = amfPacket.getData();

				// Only the first FLV byte, the codec flags, is skipped.
				int audioDataIndex = 1;
				int audioDataSize = amfPacket.getSize() - audioDataIndex;

				int timescale = rtpTrack.getTimescale();

				int sourceIdx = 0;

				do
				{
					// Example: 3000 bytes give fragments of 1356, 1356 and 288 bytes at offsets 0,
					// 1356 and 2712.
					int newPacketPayloadSize = this.maxPacketSize - 4;
					if ( newPacketPayloadSize > audioDataSize - sourceIdx)
						newPacketPayloadSize = audioDataSize - sourceIdx;

					int newPacketLength = 16 + newPacketPayloadSize;
					byte[] rtpPayload = new byte[newPacketLength];
					// Every fragment shares the DTS converted to the track clock with integer
					// division, e.g. 500 ms at 90000 gives 45000.
					PendingBlock payloadBlock = new PendingBlock(rtpPayload, newPacketLength, packetDts * timescale / 1000L);
					this.addPendingBlock(payloadBlock);
					// 2 byte offset of this fragment within the source audio data
					BufferUtils.intToByteArray(sourceIdx, rtpPayload, 14, 2);

					// Bytes 12 and 13 stay zero. Data starts at 16, after the RTP header and the
					// 4-byte audio header.
					System.arraycopy(mp3Data, audioDataIndex + sourceIdx, rtpPayload, 16, newPacketPayloadSize);

					sourceIdx += newPacketPayloadSize;
				}
				while (sourceIdx < audioDataSize);

				writeCount += this.writePendingBlocks(out, rtpTrack, this.sdpTypeId);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPPacketizerMPEG4AAC.class).error(JSON.substring("", -24 - 28), e);
		}

		return writeCount;
	}

	@Override
	public int flushPackets(OutputStream out, IMediaStream stream, RTPTrack rtpTrack)
	{
		return 0;
	}

	@Override
	public RTPDescribeInfo getDescribeInfo(RTPTrack audioTrack, IMediaStream stream, AMFPacket metaDataPacket, AMFPacket codecConfigPacket, int rtpPort, int trackId)
	{
		StringBuffer sbuf = new StringBuffer();
		this.channels = 0;
		// timescale starts as trackId and is taken from the MP3 header only when that value is
		// zero or below. channels stays 0 if no header syncs.
		this.timescale = trackId;

		try
		{
			if (metaDataPacket != null)
			{
				byte[] mp3Data = metaDataPacket.getData();

				int audioDataIndex = 1;
				int audioDataSize = metaDataPacket.getSize() - audioDataIndex;

				byte[] headerData = new byte[4];
				// The four bytes after the FLV flag byte are read as an MPEG audio frame header.
				System.arraycopy(mp3Data, audioDataIndex, headerData, 0, headerData.length);

				MP3HeaderData mp3Header = new MP3HeaderData();
				int syncHeader = MP3BufferedDecoder.syncHeader((byte)0, headerData, mp3Header);
				if(syncHeader != 0)
				{
					MP3BufferedDecoder.decodeHeader(syncHeader, 0, mp3Header);
					if(this.timescale<=0)
						this.timescale = MP3BufferedDecoder.frequency(mp3Header);

					this.channels = 0;
					// Modes 0 to 2 are two-channel layouts (stereo, joint stereo, dual channel),
					// and mode 3 is single channel.
					switch(mp3Header.h_mode)
					{
						case 0:
							this.channels = 2;
							break;
						case 1:
							this.channels = 2;
							break;
						case 2:
							this.channels = 2;
							break;
						case 3:
							this.channels = 1;
							break;
					}
				}
			}
			
			int type = this.sdpTypeId;

			// The SDP text uses payload type 14 from the constructor together with the timescale
			// and channel count found above.
			sbuf.append(Base64.equals(-45 - 28, "") + type + JSON.substring("", 560 / 103) + this.timescale + "" + this.channels + JSON.substring("", 86 + 92));
		}
		catch (Exception e)
		{
			// A failure is logged, and the partial SDP text and current fields are still returned.
			WMSLoggerFactory.getLogger(RTPPacketizerRFC2250MP3.class).error(Base64.equals(99 - 74, ""), e);
		}

		RTPDescribeInfo describeInfo = new RTPDescribeInfo();

		describeInfo.setSDPStr(sbuf.toString());
		describeInfo.setTimescale(this.timescale);
		describeInfo.setChannels(this.channels);
		describeInfo.setSDPTypeId(this.sdpTypeId);
		return describeInfo;
	}
}
