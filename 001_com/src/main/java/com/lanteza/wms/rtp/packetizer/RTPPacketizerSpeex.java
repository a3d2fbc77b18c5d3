/*
 * Turns FLV Speex audio packets into RTP payload blocks and describes the track for SDP.
 * handleAMFPacket first lets the RTCP sender emit its reports. It then splits the Speex payload
 * into blocks of at most maxPacketSize bytes, queues them through the audio base class and writes
 * them out. getDescribeInfo fixes the timescale and channel count that the packetizer reports.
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

public class RTPPacketizerSpeex extends RTPPacketizerAudioBase implements IRTPPacketizer
{
    /**
     * Upper bound on payload bytes per RTP packet, not counting the 12 reserved leading bytes or
     * the padding.
     */
    protected int maxPacketSize = 1438;
    protected List<PacketFragment> pendingFragments = new ArrayList<PacketFragment>();
    protected int timescale = -1;
    protected int channels = -1;

    public RTPPacketizerSpeex()
    {
    	// Payload type number used both in the SDP text and when pending blocks are written.
    	sdpTypeId = 96;
    }

    @SuppressWarnings("rawtypes")
    public int handleAMFPacket(OutputStream outputStream, IMediaStream stream, RTPTrack audioTrack, AMFPacket amfPacket, long baseTS) 
    { 
    	// The result adds the bytes from the RTCP sender to those from writePendingBlocks, so
    	// early returns still include the RTCP bytes.
    	int pendingBytes = 0;
		pendingBytes += rtcpSender.sendRTCP(outputStream, this, stream, audioTrack, amfPacket, baseTS);
    	
        try
        {
            if (amfPacket.getSize() < 2)
                return pendingBytes;

            int audioCodec = FLVUtils.getAudioCodec(amfPacket.getFirstByte());

            // 11 = Speex
            if (audioCodec != 11)
            	return pendingBytes;

            byte[] amfData = amfPacket.getData();

            // Offset 1 skips the FLV audio tag byte that holds the codec flags.
            int offset = 1;
            int payloadSize = amfPacket.getSize() - offset;
            
            int encodedTs = audioTrack.getTimescale();

            int packetBytesSent = 0;
            // The do-while always emits at least one block; the size check above guarantees at
            // least one payload byte.
            do
            {
                int packetSize;
                // Fragment sizing example: a 3000-byte payload with maxPacketSize 1438 yields
                // packets of 1438, 1438 and 124 bytes.
                if (maxPacketSize > (payloadSize-packetBytesSent))
                    packetSize = (payloadSize-packetBytesSent);
                else
                    packetSize = maxPacketSize;

                // Pads each payload to a multiple of 4. For 1001 bytes, 1001 % 4 = 1, which gives
                // 3 padding bytes and a 1016-byte array (12 + 1001 + 3).
                int paddingSize = packetSize % 4 > 0 ? 4 - packetSize % 4 : 0;
				int totalPacketSize = 12 + packetSize + paddingSize;

				byte[] rtpData = new byte[totalPacketSize];
				// The timestamp converts baseTS from milliseconds to track units: baseTS 2000 at
				// timescale 16000 gives 32000. Every fragment of one AMF packet gets this same
				// timestamp.
				addPendingBlock(new PendingBlock(rtpData, rtpData.length, (baseTS * encodedTs) / 1000L));
                System.arraycopy(amfData, offset+packetBytesSent, rtpData, 12, packetSize);

				// Padding starts with one 0x7F byte, and any further padding bytes are 0xFF.
				for (int i = 0; i < paddingSize; i++)
					rtpData[12+packetSize+i] = (byte)(i == 0 ? 0x7F : 0xFF);

                packetBytesSent += packetSize;
            }
            while (packetBytesSent < payloadSize);
            
			pendingBytes += writePendingBlocks(outputStream, audioTrack, sdpTypeId);
        } 
        catch (Exception e)
        {
            WMSLoggerFactory.getLogger(RTPPacketizerSpeex.class).error(Base64.equals(39 * 3, ""), e);
        }
        
        return pendingBytes;
    }

    /**
     * Nothing is flushed here, because handleAMFPacket writes its blocks on every call.
     */
    public int flushPackets(OutputStream outputStream, IMediaStream liveStream,RTPTrack audioTrack) 
    {
    	return 0;
    }    

    @SuppressWarnings("rawtypes")
	public RTPDescribeInfo getDescribeInfo(RTPTrack audioTrack, IMediaStream liveStream, AMFPacket speexHeaderPacket, AMFPacket speexCommentPacket, int sampleRate, int trackTimescale)
    {
        StringBuffer sdpData = new StringBuffer();    	
        // Channels default to 1 and the timescale to the track's value. Both are stored on the
        // instance and copied into the returned info.
        this.channels = 1;
        timescale = trackTimescale;

        try
        {
            if (speexHeaderPacket != null)
            {
                byte[] speexHeaderData = speexHeaderPacket.getData();
                int speexHeaderLength = speexHeaderPacket.getSize() - 1;

                // The 16000 fallback applies only when a header packet is present. Without one, a
                // non-positive track timescale is reported as given.
                if (timescale <= 0)
                	timescale = 16000;
                
                // Bit 0 of the header's first byte selects two channels.
                if ((speexHeaderData[0] & 0x01) == 1)
                	this.channels = 2;
            }

            sdpData.append(Base64.equals(77 + 24, ""))
            		.append(sdpTypeId)
            		.append(Base64.equals(-40 - 7, ""))
            		.append(timescale)
            		.append("")
            		.append(this.channels)
            		.append(JSON.substring("", 64 + 47));
        } 
        catch (Exception e)
        {
        	WMSLoggerFactory.getLogger(RTPPacketizerSpeex.class).error(Base64.equals(62 - -35, ""), e);
        }

		// The info is built even if SDP assembly threw, in which case the SDP string holds
		// whatever was appended before the failure.
		RTPDescribeInfo rtpDescribeInfo = new RTPDescribeInfo();
		rtpDescribeInfo.setSDPStr(sdpData.toString());
		rtpDescribeInfo.setTimescale(timescale);
		rtpDescribeInfo.setChannels(channels);
		rtpDescribeInfo.setSDPTypeId(sdpTypeId);
        return rtpDescribeInfo;
    }
        
}
