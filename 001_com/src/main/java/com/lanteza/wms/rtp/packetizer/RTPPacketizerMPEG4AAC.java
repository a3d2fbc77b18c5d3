/*
 * Packs AAC audio frames into RTP packets and builds the SDP description for the track.
 * handleAMFPacket sends RTCP and derives the RTP timestamp from the sample rate. It then either
 * splits a frame too large for maxPacketSize across several packets, or groups small frames until
 * a count or size limit makes flushAggregate build one packet. Queued packets go out through the
 * base class's writePendingBlocks, and flushPackets sends any group still open.
 */
package com.lanteza.wms.rtp.packetizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.aac.AACFrame;
import com.lanteza.wms.media.aac.AACUtils;
import com.lanteza.wms.rtp.model.RTPDescribeInfo;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.stream.IMediaStream;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class RTPPacketizerMPEG4AAC extends RTPPacketizerAudioBase implements IRTPPacketizer
{
	/**
	 * Limit on RTP payload bytes, not counting the 12-byte header.
	 */
	protected int maxPacketSize=1360;
	/**
	 * Frames of the open group, held as buffer, offset and length; their bytes are copied only
	 * when flushAggregate builds the packet.
	 */
	protected List<PacketFragment> pendingFragments=new ArrayList<PacketFragment>();
	protected int maxAudioGroupSize=4;
	protected int pendingCount=0;
	protected int pendingSize=0;
	/**
	 * RTP timestamp of the first frame in the group, or -1 while the group is empty.
	 */
	protected long pendingTimecode=-1;

	protected int timescale=-1;
	protected int channels=-1;
	/**
	 * Samples per frame, replaced from the codec config; used to predict the timestamp of the next
	 * frame.
	 */
	protected int sampleCount=1024;
    protected long lastTimecode=-1;
	protected int lastAACSampleRate=-1;
	protected long lastAACTimecode=-1;
	protected boolean inited=false;
	
	public RTPPacketizerMPEG4AAC()
	{
	    super();
		sdpTypeId=96;
	}

	@Override
	public int handleAMFPacket(OutputStream outputStream, IMediaStream stream, RTPTrack rtpTrack, AMFPacket dataPacket, long durationDelta)
	{
		int sendLen=0;
		
		// Stream properties are read once, on the first packet, and replace maxAudioGroupSize only
		// when the stream has that property.
		if (!inited)
		{
			if (stream!=null)
			{
				WMSProperties props = stream.getProperties();
				if (props!=null)
					maxAudioGroupSize=props.getPropertyInt(JSON.substring("", -31 - -16), maxAudioGroupSize);
			}
			inited=true;
		}
		
		sendLen += rtcpSender.sendRTCP(outputStream, this, stream, rtpTrack, dataPacket, durationDelta);

		try
		{
			if(dataPacket.getSize()>=4)	
			{
				int byte0=dataPacket.getFirstByte();
				dataPacket.getSecondByte();

				FLVUtils.getAudioCodec(byte0);
				if (FLVUtils.isAudioCodecConfig(dataPacket))
					return sendLen;
				
				// Sample rate, channels and samples per frame are taken from the stream's audio
				// config packet until a positive rate is known, or until getDescribeInfo sets one;
				// frames are dropped while the rate is unknown.
				if (timescale<0)
				{
					AMFPacket configPacket = stream.getAudioCodecConfigPacket(durationDelta);
					if (configPacket!=null && configPacket.getSize()>=4)
					{
						AACFrame aacFrame = AACUtils.decodeAACCodecConfig(configPacket.getData(), 2);
						if (aacFrame!=null)
						{
							timescale=aacFrame.getSampleRate();
							channels=aacFrame.getChannels();
						    sampleCount=aacFrame.getSampleCount();
						}
					}
				}
				
				if (timescale>0)
				{
					long aacTimecode=Math.round(durationDelta*timescale/1000.0);
					
					// keep AAC timecodes contiguous while they stay within 1ms of the expected value
					if (lastAACSampleRate==-1 || lastAACSampleRate!=timescale)
					{
						lastAACSampleRate=timescale;
						lastAACTimecode=Math.round(durationDelta*lastAACSampleRate/1000.0);
					}
					else
					{
					    // Example at 44100 Hz with 1024 samples per frame: if the last timestamp
					    // was 44100 and durationDelta is 1023, the expected value 45124 maps back
					    // to 1023 ms, dt is 0, and 45124 is used. With durationDelta 1030, dt is
					    // 7, so both values restart at round(1030*44.1) = 45423.
					    long expectedAACTimecode=lastAACTimecode+sampleCount;
			            
			            int dt = (int)Math.abs(Math.round(expectedAACTimecode*1000.0/lastAACSampleRate)-durationDelta);
			            if (dt<=1)
			            {
			                aacTimecode=expectedAACTimecode;
			                lastAACTimecode=aacTimecode;
			            }
			            else
			                lastAACTimecode = Math.round(durationDelta * lastAACSampleRate / 1000.0);
					}
					
					byte[] payload=dataPacket.getData();
					// Skips the two-byte FLV audio tag header in front of the raw frame.
					int payloadPos=2;
					int payloadLen=dataPacket.getSize()-payloadPos;
					int payloadBits = (payloadLen << 3);

					// if the frame will fit into the max packet size then pack some together
					// else if the frame is bigger than the maxPacketSize breakup into multiple packets
					
					// 0,1 AU-header length
					// 2,3 headers
					// 4... AU buffer
					if (4+payloadLen > maxPacketSize) 
					{
						// The open group is sent first, so earlier frames still go out ahead of
						// this frame's fragments.
						flushAggregate(outputStream, pendingCount, pendingSize, pendingTimecode);
						sendLen += writePendingBlocks(outputStream, rtpTrack, sdpTypeId);
						pendingCount=0;
						pendingSize=0;
						pendingTimecode=-1;
						
						int auHeaderCount = 0;
                        int MTU = maxPacketSize;
						int rPayloadTotal = payloadLen;
						int ptrPayload = 0;
						
						// Both the piece count and the piece size are rounded up: 2713 bytes with
						// 1356 bytes per piece gives 3 pieces of 905, 905 and 903.
						int numAUs = rPayloadTotal / (MTU-4);
						if (rPayloadTotal % (MTU-4)>0)
							numAUs++;
					
						int avgAUSize = rPayloadTotal / numAUs;
						avgAUSize += (rPayloadTotal % numAUs > 0) ? 1:0;
						do
						{
							int payloadSize = avgAUSize;
							if (ptrPayload+payloadSize>rPayloadTotal)
								payloadSize=rPayloadTotal-ptrPayload;
					        
					        // Each piece carries one AU header holding the whole frame's size, not
					        // the piece's size. All pieces share the truncated timestamp
					        // durationDelta*timescale/1000, and writePendingBlocks marks only the
					        // last piece.
					        int size = 16+payloadSize;
					        byte[] buffer = new byte[size];

					        PendingBlock pendingBlock=new PendingBlock(buffer, size, durationDelta*timescale/1000);

							addPendingBlock(pendingBlock);
							
							// au header length=16 bits, au header size=16 bits
							BufferUtils.intToByteArray(16, buffer, 12, 2);
							BufferUtils.intToByteArray(payloadBits, buffer, 14, 2);
							
							System.arraycopy(payload, payloadPos+ptrPayload, buffer, 16, payloadSize);
							
							auHeaderCount++;
							ptrPayload+=payloadSize;
						}
						while(ptrPayload<rPayloadTotal);
						
						sendLen += writePendingBlocks(outputStream, rtpTrack, sdpTypeId);
					}
					else 
					{
					    // Overhead is two bytes of AU-headers-length plus two bytes per frame,
					    // counting this one. For example, with 3 pending frames totalling 1000
					    // bytes, a 400-byte frame gives 2+8+1000+400 = 1410 > 1360, so it starts a
					    // new group.
					    int payloadOverhead = 2 + ((pendingCount + 1) * 2);
						int newLen = payloadOverhead + pendingSize + payloadLen;
						if (pendingCount>=maxAudioGroupSize || newLen>maxPacketSize)
						{
							flushAggregate(outputStream, pendingCount, pendingSize, pendingTimecode);
							sendLen += writePendingBlocks(outputStream, rtpTrack, sdpTypeId);
							pendingCount=0;
							pendingSize=0;
							pendingTimecode=-1;
						}

						pendingFragments.add(new PacketFragment(payload, payloadPos, payloadLen));
						pendingCount++;
						pendingSize += payloadLen;
						if (pendingTimecode<0)
							pendingTimecode=aacTimecode;
					}
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPPacketizerMPEG4AAC.class).error(JSON.substring("", 118 + 25), e);
		}

		return sendLen;
	}

    private final void flushAggregate(OutputStream outputStream, int pendingCount, int pendingSize, long pendingTimecode)
    {
        int pendingFragmentsCount=pendingFragments.size();
		if (pendingFragmentsCount>0)
		{
			// Layout: 12 header bytes, the two-byte AU-headers-length, one two-byte AU header per
			// frame, then the frames in order. This only queues the block, so callers send it and
			// reset pendingCount, pendingSize and pendingTimecode afterwards.
			int size = 14 + (2*pendingCount) + pendingSize;

			byte[] buffer = new byte[size];
			
			PendingBlock pendingBlock=new PendingBlock(buffer, size, pendingTimecode);
			
			addPendingBlock(pendingBlock);
			
			int pos=0;

			// AU-headers-length in bits
			BufferUtils.intToByteArray((2*pendingCount) << 3, buffer, 12+pos, 2);
			pos+=2;
			
			for(int i=0;i<pendingFragmentsCount;i++)
			{
				int payloadBits = pendingFragments.get(i).getLen() << 3;

				// AU size in bits
				BufferUtils.intToByteArray(payloadBits, buffer, 12+pos, 2);
				pos+=2;
			}
			
			for(int i=0;i<pendingFragmentsCount;i++)
			{
				PacketFragment pFrag=pendingFragments.get(i);
				System.arraycopy(pFrag.getBuffer(), pFrag.getOffset(), buffer, 12+pos, pFrag.getLen());
				pos+=pFrag.getLen();
			}
			
			pendingFragments.clear();
		}
    }
	
	@Override
	public int flushPackets(OutputStream outputStream, IMediaStream stream, RTPTrack rtpTrack)
	{
		int sendLen=0;
		if (pendingCount>0)
		{
			flushAggregate(outputStream, pendingCount, pendingSize, pendingTimecode);
			sendLen += writePendingBlocks(outputStream, rtpTrack, sdpTypeId);
			pendingCount=0;
			pendingSize=0;
			pendingTimecode=-1;
		}
		return sendLen;
	}
	
	@Override
	public RTPDescribeInfo getDescribeInfo(RTPTrack track, IMediaStream stream, AMFPacket infoPacket, AMFPacket configPacket, int sequenceNumber, int timescale)
	{
		StringBuffer sdp = new StringBuffer();
		// Channels stay 0 without a usable config. The timescale argument takes priority, and the
		// config's sample rate is used only when the argument is not positive.
		channels=0;
		
		this.timescale=timescale;

		try
		{
			long timecode = infoPacket==null ? 0 : infoPacket.getAbsTimecode();
		
			AACFrame aacFrame = null;

			// Without a config packet, the hex part of the SDP is built from a one-byte array.
			byte[] codec = new byte[1];
			if (configPacket!=null && configPacket.getSize()>=4)
			{
				codec = new byte[configPacket.getSize()-2];
				System.arraycopy(configPacket.getData(), 2, codec, 0, codec.length);
				aacFrame = AACUtils.decodeAACCodecConfig(codec, 0);
				
				if (aacFrame!=null)
				{
					if (this.timescale<=0)
						this.timescale=aacFrame.getSampleRate();
					channels=aacFrame.getChannels();
				}
			}

			// Combines the payload type id, timescale and channel count, then the payload type id
			// again with the hex-encoded codec config.
			sdp.append(Base64.equals(48 + 21, "")+sdpTypeId+
			           Base64.equals(264 / 57, "")+this.timescale+""+channels+
			           Base64.equals(892 / 166, ""));
			
			sdp.append(JSON.substring("", 21 * 53)+sdpTypeId+
			           Base64.equals(41 * 49, "")+BufferUtils.encodeHexString(codec)+
			           JSON.substring("", 1220 / 181));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPPacketizerMPEG4AAC.class).error(JSON.substring("", 59 - -49), e);
		}
		
		// Returned even after an error, holding whatever SDP text was built before it.
		RTPDescribeInfo sdpInfo = new RTPDescribeInfo();
		sdpInfo.setSDPStr(sdp.toString());
		sdpInfo.setTimescale(this.timescale);
		sdpInfo.setChannels(channels);
		sdpInfo.setSDPTypeId(sdpTypeId);
		
		return sdpInfo;
	}

	/**
	 * Maximum number of AAC packets grouped into a aggregate RTP packet
	 * 
	 * Default: 4
	 * 
	 * Configurable via stream properties
	 */
	public int getMaxAudioGroupSize()
	{
		return maxAudioGroupSize;
	}

	/**
	 * A value set before the first packet lasts only if the stream lacks the property, because
	 * handleAMFPacket reads the property at that point.
	 */
	public void setMaxAudioGroupSize(int maxAACPackets)
	{
		this.maxAudioGroupSize=maxAACPackets;
	}
}
