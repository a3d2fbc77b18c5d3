/*
 * Rebuilds video frames from RTP packets by grouping packets that share an extended timestamp into
 * one RTPPacket. A packet with a new timestamp first sends the pending frame through sendPacket.
 * Each payload follows a 2- or 3-byte header that can also skip up to 63 further bytes; fragments
 * are appended only while rtcpHandler reports time sync ready for the frame's timecode. The first
 * payload of a frame is decoded with H263Utils to choose key or inter frame type, with synthetic
 * key frames as a fallback when none are seen. startup registers this object as the timecode
 * provider, and getAdjTimecode converts the timestamp of the latest packet.
 */
package com.lanteza.wms.rtp.depacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BitWriter;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.DebugUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.util.RolloverLong;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.h263.H263Frame;
import com.lanteza.wms.media.h263.H263Utils;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.model.RTPTrack;

import java.net.SocketAddress;

public class RTPDePacketizerRFC2190H263 extends RTPDePacketizerVideoBase implements IRTPDePacketizer, IRTPTimecodeProvider
{
	private RTPSequence			sequence					= new RTPSequence();
	private RTPPacket 			currentPacket				= null;
	private byte[]				payloadBuffer				= null;
	private BitWriter			bitWriter					= null;
	private long				firstSequence				= -1;
	private int					headerFormat				= 0;
	private int					headerSource				= 0;
	private H263Frame			lastH263Frame				= null;
	private byte[]				sequenceHeader				= null;
	private byte[]				pictureHeader				= null;
	private Object				lock 						= new Object();
	private long				syncTimecode				= -1;
	private long				lastFrameIndex				= -1;
	private boolean				waitForFirstEnd				= false;
	private int					state						= 0;
	private boolean				outboundFirstTimecodeSynced	= false;
	private int					outboundFrameCount			= 0;
	private byte[]				outboundBuffer				= null;

    private RTCPEventHandlerGeneric rtcpEventHandler = new RTCPEventHandlerGeneric();
	private RolloverLong		rolloverTimestamp			= new RolloverLong(32);
    private boolean				firstRTCPReceived			= false;
    private long 				firstRTCPTimecode			= -1;
    private RTPPacket			mismatchPacket				= null;
    private boolean				firstPacketReceived			= true;
	private byte[]				rtpOutputHeader				= null;
	/**
	 * Number of frames sent on a timestamp change; it is the clock for the synthetic key frame
	 * logic.
	 */
	private long				payloadCount				= 0;
	/**
	 * payloadCount at the last decoded key frame, or -1 while none has been seen.
	 */
	private long				lastKeyFrameCount			= -1;
	private boolean				useSyntheticKeyFrames		= false;
	/**
	 * With 300 and 48, synthetic key frames fall at payloadCount 300, 348, 396 and so on, but only
	 * once enabled.
	 */
	private int					syntheticKeyFrameThreshold	= 300;
	private int					syntheticKeyFrameFrequency	= 48;
	
	@Override
	public void init(RTPContext rtpContext,RTPDePacketizerItem rtpDePacketizerItem)
	{
		super.init(rtpContext,rtpDePacketizerItem);
		if (debugLog)
        	WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 5 - -3));
		// Allocated here, so init must run before any packet that sets the flag that adds these
		// two bytes as a fragment.
		rtpOutputHeader = new byte[2];
	}
	
	@Override
	public boolean canHandle(RTPTrack rtpTrack)
	{
		if (rtpTrack.isVideo())
		{
			String sampleType = rtpTrack.getSampleType();
			if (sampleType != null && sampleType.toLowerCase().startsWith(JSON.substring("", 11 * 29)))
				return true;
		}
		return false;
	}
		
	@Override
	public void handleRTCPPacket(SocketAddress address, RTPTrack rtpTrack, byte[] packet, int offset, int length)
	{
		super.handleRTCPPacket(address, rtpTrack, packet, offset, length);

		if (debugLog)
		{
        	WMSLoggerFactory.getLogger(null).debug(Base64.equals(-31 - -39, "")+rtpTrack.getTrackId()+""+length+Base64.equals(852 / 157, "")+DebugUtils.formatBytesShort(packet,offset,Math.min(length,16))+"");
		}
		
		if (!checkRTCPSSRC(address,rtpTrack,packet,offset,length))
			return;
		
		rtcpHandler.handleRTCPPacket(address, rtpTrack, packet, offset, length);
	}

	/**
	 * Creates a frame with inter type 2 and the given timecode only when none is pending;
	 * otherwise the pending one is returned unchanged.
	 */
	private final RTPPacket getOrCreatePacket(long ts)
	{
		if (currentPacket==null)
		{
			currentPacket = new RTPPacket();
			currentPacket.setType(9);
			currentPacket.setCodec(9);
			currentPacket.setFrameType(2);
			currentPacket.setTimecode(ts);
		}
		return currentPacket;
	}
	
	@Override
	public void handleRTPPacket(SocketAddress address, RTPTrack rtpTrack, byte[] packet, int offset, int length)
	{
		super.handleRTPPacket(address, rtpTrack, packet, offset, length);
		
		if (debugLog)
		{
        	WMSLoggerFactory.getLogger(null).debug(Base64.equals(25 * 43, "")+rtpTrack.getTrackId()+""+length+JSON.substring("", 756 / 159)+DebugUtils.formatBytesShort(packet,offset,Math.min(length,16))+"");
		}
		
    	receiverReportHandler.handleRTPPacket(address,rtpTrack,packet,offset,length);
    	
    	if (!checkRTPSSRC(address,rtpTrack,packet,offset,length))
    		return;
		
		length = removeRTPPadding(packet,offset,length);
		
		// up the sequence counter
		sequence.handleRTPPacket(rtpTrack,packet,offset,length);

		// rollover the timestamp 32bit pos 4
    	long ts = BufferUtils.byteArrayToLong(packet, offset+4, 4);
	    rolloverTimestamp.set(ts);
	    
	    rtpTrack.getTimescale();
	    
	    setVideoCodecId(rtpTrack, 9);

	    // a new timestamp completes the pending frame
	    ts = rolloverTimestamp.get();
		// For timestamps 3000, 3000, 6000, the third packet sends the frame holding the first two
		// and starts a new one at 6000. The last frame goes out only when a later timestamp
		// arrives.
		if (currentPacket != null && currentPacket.getTimecode()!=ts)
		{
			sendPacket(rtpTrack, currentPacket, false);
			payloadCount++;
			currentPacket = null;
		}
		if (currentPacket == null)
			currentPacket = getOrCreatePacket(ts);
		
		try 
	    {
			// skip extension headers if present
			int srcIndex = skipRTPExtensions(packet, offset, length, 12);
	
			int index = 0;
			
			// an extra header byte follows when set
			boolean packetMarked = ((packet[offset+srcIndex+index] >> 1) & 0x01) == 1;
			
			// the two bytes of rtpOutputHeader are prepended to the payload when set
			boolean lastPayload = ((packet[offset+srcIndex+index] >> 2) & 0x01) == 1;
			
			int reserved1 = packet[offset+srcIndex+index] & 0x01;
			index++;
			
			// Byte count to skip after the header: bit 0 of the first byte as the high bit, plus
			// the top 5 bits of the second. For example, 1 and 0x18 give 32+3 = 35.
			int source = (reserved1 << 5) + ((packet[offset+srcIndex+index] >> 3) & 0x1F);
			int reserved2 = packet[offset+srcIndex+index] & 0x07;
			index++;
			
			// The header is 3 bytes instead of 2 when this flag is set.
			if (packetMarked)
				index++;
			
			if (currentPacket!=null)
			{
				int payloadOffset = index;
				
				// Payloads that arrive before time sync is ready are not added, but the frame
				// object still exists and is sent on the next timestamp change.
				boolean timeSyncReady = rtcpHandler.isTimeSyncReady(rtpTrack, currentPacket.getTimecode());
				if (timeSyncReady)
				{
					if (source > 0)
						payloadOffset += source;
					
					boolean emptyPacket = currentPacket.getSize() <= 0;
					
					if (lastPayload)
						currentPacket.addFragment(new PacketFragment(rtpOutputHeader));
					
					int payloadLength = (length - (srcIndex + payloadOffset));
					if (payloadLength > 0)
					{
						// Only a frame's first payload of at least 5 bytes is decoded; a null
						// decode keeps inter type 2.
						if (emptyPacket && payloadLength >= 5) // try to decode the first payload to determine key frame
						{
							// default to interframe
							int packetType = 2;
							H263Frame h263Frame = H263Utils.decodeH263Header(packet, offset + srcIndex + payloadOffset, payloadLength);
							if (h263Frame != null)
								packetType = h263Frame.frameType;
		
							if (packetType == 1)
								lastKeyFrameCount = payloadCount;
							
							// no key frame seen yet, so mark frames as key frames at a fixed interval
							if (lastKeyFrameCount < 0 && payloadCount == syntheticKeyFrameThreshold)
							{
								WMSLoggerFactory.getLogger(null).warn(JSON.substring("", 406 / 92)+syntheticKeyFrameThreshold);
								useSyntheticKeyFrames = true; 
							}
							
							if (useSyntheticKeyFrames && ((payloadCount - syntheticKeyFrameThreshold) % syntheticKeyFrameFrequency) == 0)
								packetType = 1;
					        currentPacket.setFrameType(packetType);
						}
						
				        currentPacket.addFragment(new PacketFragment(packet, offset+srcIndex+payloadOffset, payloadLength));
					}
				}
				else
				{
					if (!timeSyncReady)
						checkRTCPMissingWarning();
				}
			}

			// Updated for every packet that reaches here, whether or not time sync was ready.
			syncTimecode = rolloverTimestamp.get();
	    } 
	    catch (Exception e) 
	    {
	    	// A failure is logged; the frame created before the try stays pending.
	    	WMSLoggerFactory.getLogger(null).error(JSON.substring("", 14 - 21), e);
		}
    }
	
	@Override
	public void startup(RTPTrack rtpTrack)
    {
		// Must run before time sync can be used, since it registers this object with rtcpHandler.
		waitForFirstEnd = rtpTrack.isWaitForFirstEnd();
		rtcpEventHandler.setTimecodeProvider(this);
    	rtcpHandler.addEventListener(rtcpEventHandler);
    	setupAppInstanceRTCPEventHandler(this,rtcpHandler,rtpTrack);
    }
    
	@Override
	public void shutdown(RTPTrack rtpTrack)
	{
	}
	
	@Override
	public long getAdjTimecode(RTPTrack rtpTrack)
	{
		long result = -1;
    	// Returns -1 until a packet has been processed and rtcpHandler reports sync ready for its
    	// timecode.
    	if (syncTimecode!=-1 && rtcpHandler.isTimeSyncReady(rtpTrack,syncTimecode))
    		result = rtcpHandler.convertTimeSyncTimecode(syncTimecode, rtpTrack.getTimescale());
    	return result;
	}
}
