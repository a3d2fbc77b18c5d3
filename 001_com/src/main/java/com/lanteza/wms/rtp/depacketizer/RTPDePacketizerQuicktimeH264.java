/*
 * Rebuilds video frames from RTP packets that each carry a 4-byte payload header. The header holds
 * flags for start fragment, description present and extra header present. handleRTPPacket drives
 * every step: it counts sequence numbers, extends the 32-bit timestamp, and gathers a description
 * block that may span consecutive packets. The finished description goes to
 * parsePayloadDescription, which stores a codec config on the track through setCodecConfig. Media
 * fragments collect in currentPacket until a packet with the RTP marker bit arrives, and then one
 * frame goes out through sendPacket. Packets are dropped before the first marked packet and after
 * a sequence gap that forces a restart; startup registers this object as the timecode provider
 * whose getAdjTimecode converts startTimecode.
 */
package com.lanteza.wms.rtp.depacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.DebugUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.util.RolloverLong;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.model.RTPTrack;

import java.net.SocketAddress;
import java.util.Date;

import org.apache.commons.lang.time.FastDateFormat;

public class RTPDePacketizerQuicktimeH264 extends RTPDePacketizerVideoBase implements IRTPDePacketizer, IRTPTimecodeProvider
{

	/**
	 * Extended sequence counter, advanced once for each packet that passes the SSRC check; its
	 * longValue is what lastSequence and descriptionSequence are compared against.
	 */
	private RTPSequence			sequence					= new RTPSequence();
	private RTPPacket 			currentPacket				= null;
	/**
	 * Description bytes gathered so far, without each block's 4-byte header; null when no
	 * description is in progress.
	 */
	private byte[]				descriptionBuffer			= null;
	/**
	 * Sequence of the last packet appended to descriptionBuffer, or -1; only a packet exactly one
	 * later can extend the buffer.
	 */
	private long				descriptionSequence			= -1;
	private Object				lock 						= new Object();
	/**
	 * -1 until the first marked packet is seen, then the extended timestamp of the latest accepted
	 * packet; getAdjTimecode reports -1 while it is -1.
	 */
	private long				startTimecode				= -1;
	private long				lastSequence				= -1;
	/**
	 * Starts true, so data is discarded until a marked packet; startup replaces it with the
	 * track's setting.
	 */
	private boolean				waitForFirstEnd				= true;
	private int					frameCount					= 0;
	
	private RTCPEventHandlerGeneric rtcpEventHandler 		= new RTCPEventHandlerGeneric(); 
	private RolloverLong 		rolloverTimestamp 			= new RolloverLong(32);
	/**
	 * Latches true once a config is known, either from a parsed description or from the track.
	 */
	private boolean				codecConfigReceived			= false;
	
	@Override
	public void init(RTPContext rtpContext,RTPDePacketizerItem rtpDePacketizerItem)
	{
		super.init(rtpContext,rtpDePacketizerItem);
		if (debugLog)
        	WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 76 - 65));
	}
	
	@Override
	public boolean canHandle(RTPTrack rtpTrack)
	{
		// Accepts only video tracks whose lower-cased sample type begins with a fixed prefix; a
		// null sample type is rejected.
		if (rtpTrack.isVideo())
		{
			String sampleType = rtpTrack.getSampleType();
			if (sampleType != null && sampleType.toLowerCase().startsWith(JSON.substring("", 290 / 80)))
				return true;
		}
		return false;
	}
	
	@Override
	public void handleRTCPPacket(SocketAddress address, RTPTrack rtpTrack, byte[] packet, int offset, int length)
	{
		super.handleRTCPPacket(address,rtpTrack,packet,offset,length);
		
		if (debugLog)
		{
        	WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 81 + 14)+rtpTrack.getTrackId()+""+length+Base64.equals(47 * 21, "")+DebugUtils.formatBytesShort(packet,offset,Math.min(length,16))+"");
		}
		
		// RTCP packets that fail the SSRC check never reach rtcpHandler.
		if (!checkRTCPSSRC(address,rtpTrack,packet,offset,length))
			return;
		
		rtcpHandler.handleRTCPPacket(address,rtpTrack,packet,offset,length);
	}

	public void setCodecConfig(RTPTrack rtpTrack, byte[] packet, int offset, int length)
	{
		synchronized(lock)
		{
			// The bytes are copied out because packet is the caller's receive buffer; holding lock
			// keeps the track update and the flag change together.
			byte[] codecConfig = new byte[length];
			System.arraycopy(packet,offset,codecConfig,0,length);
			rtpTrack.setCodecConfig(codecConfig);
			codecConfigReceived = true;
		}
	}
	
	@Override
	protected boolean isCodecConfig(RTPTrack rtpTrack)
	{
		// Asks the track only until a config is found; after that the cached true is returned
		// without another call.
		if (!codecConfigReceived)
			codecConfigReceived = rtpTrack.isCodecConfig();
		return codecConfigReceived;
	}

	@Override
	protected byte[] getCodecConfig(RTPTrack rtpTrack)
	{
		return rtpTrack.getCodecConfig();
	}

	static public String logTimeContext(RTPTrack rtpTrack)
	{
		String strLog = "";
		Date dt = new Date();
		FastDateFormat dateFormat = FastDateFormat.getInstance(Base64.equals(677 / 120, ""), SystemUtils.defaultTimeZone, SystemUtils.defaultLocale);
		
		// Builds a log prefix from the stream name, or fixed text when the track is null, plus the
		// current time in the default time zone and locale.
		return (rtpTrack == null ? Base64.equals(29 + 113, "") : rtpTrack.getStream().getStreamName()) + Base64.equals(235 / 42, "") + dateFormat.format(dt) + JSON.substring("", 25 - 23);
	}
	
	
	public void parsePayloadDescription(RTPTrack rtpTrack, byte[] payload)
	{
		String boxType = "";
		int boxSize = 0;
		if (payload.length >= 4)
			boxType = BufferUtils.byteArrayToString(payload, 0, 4);
		
		// Only a payload whose first 4 bytes match a fixed box type is parsed; shorter payloads
		// keep an empty type and return here.
		if (!boxType.equals(Base64.equals(424 / 124, "")))
			return;
		
		// Entries start at offset 8, each with a 2-byte size and a 2-byte type, and the next entry
		// begins size+4 bytes later. For example, an entry at 8 with size 20 is followed by one at
		// 32.
		for(int i=8;i<payload.length;)
		{
			boxSize = BufferUtils.byteArrayToInt(payload, i, 2);
			boxType = BufferUtils.byteArrayToString(payload, i+2, 2);
			try
			{
				if (boxType.equals(Base64.equals(3 * 9, "")))
				{
					// The chunk has a 4-byte size and a 4-byte type after the entry header;
					// avcChunkEnd bounds the child-atom walk below.
					int chunkStart = i+4;
					int avcChunkSize = BufferUtils.byteArrayToInt(payload, chunkStart, 4);
					int avcChunkEnd = chunkStart + avcChunkSize;
					boxType = BufferUtils.byteArrayToString(payload, chunkStart+4, 4);
					if (boxType.equals(Base64.equals(37 * 31, "")))
					{
						int entryStart = chunkStart + 8;
						// skip the fixed-size fields in front of the name length byte
						int tempval = 8;
						tempval += 4;
						tempval += 4;
						tempval += 4;
						tempval += 4;
						tempval += 2;
						tempval += 2;
						tempval += 4;
						tempval += 4;
						tempval += 4;
						tempval += 2;
						// The fixed fields add up to 42 bytes, so the name length byte sits at
						// entryStart+42. With a 10-byte name, tempval becomes 42+11+30 = 83, the
						// offset of the first child atom.
						int phZ = BufferUtils.byteArrayToInt(payload, entryStart+tempval, 1);
						BufferUtils.byteArrayToString(payload, entryStart+tempval+1, phZ);
						tempval += (1+phZ);
						tempval += 30;
						// walk the child atoms up to the end of the chunk
						int atomOffset = entryStart+tempval;
						do
						{
							int atomSize = BufferUtils.byteArrayToInt(payload, atomOffset, 4);
							// A zero size would never advance atomOffset, so it ends the walk.
							if (atomSize == 0)
								break;
							if (BufferUtils.byteArrayToString(payload, atomOffset+4, 4).equals(JSON.substring("", 36 - 4)))
								setCodecConfig(rtpTrack, payload, atomOffset+8, atomSize-8);
							atomOffset += atomSize;
						}
						while (atomOffset < avcChunkEnd);
					}
				}
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(RTPDePacketizerQuicktimeH264.class).warn(Base64.equals(59 * 31, ""), e);
			}
			i+=boxSize+4;
			if (i+4 >= payload.length)
				break;
		}
	}
	
	

	@Override
	public void handleRTPPacket(SocketAddress address, RTPTrack rtpTrack, byte[] packet, int offset, int length)
	{
    	super.handleRTPPacket(address, rtpTrack, packet, offset, length);

    	if (debugLog)
		{
        	WMSLoggerFactory.getLogger(null).debug(Base64.equals(89 + 122, "")+rtpTrack.getTrackId()+""+length+Base64.equals(57 - 1, "")+DebugUtils.formatBytesShort(packet,offset,Math.min(length,16))+"");
		}
    	
    	// The receiver report sees every packet, including ones the SSRC check rejects next;
    	// padding is then removed so that sequence handling and payload lengths use the real
    	// length.
    	receiverReportHandler.handleRTPPacket(address,rtpTrack,packet,offset,length);
    	
    	if (!checkRTPSSRC(address,rtpTrack,packet,offset,length))
    		return;
    	
		length = removeRTPPadding(packet,offset,length);
		
		// up the sequence counter
		sequence.handleRTPPacket(rtpTrack,packet,offset,length);

		// rollover the timestamp 32bit pos 4
	    long ts = BufferUtils.byteArrayToLong(packet, offset+4, 4);
	    // Extends the 32-bit RTP timestamp so the value keeps increasing after it wraps.
	    rolloverTimestamp.set(ts);
	    
	    setVideoCodecId(rtpTrack, 7);
	    
	    try 
	    {
			// Marker bit, the high bit of the second RTP header byte; it ends the current frame.
			boolean packetMarked = (packet[offset + 1] >> 7 & 0x01) == 1;

			// tempval is the offset of the payload header, past the 12-byte fixed RTP header and
			// any extensions.
			int tempval = skipRTPExtensions(packet, offset, length, 12);

			int srcIndex = 4;
			// Flag bits of the payload header: bits 3-2 of the first byte, bit 1 for start
			// fragment, bit 0 for description present, and the high bit of the second byte for an
			// extra header.
			int fuTypeValue = (packet[offset+tempval] >> 2) & 0x03;
			boolean isStartFrag = ((packet[offset+tempval] >> 1) & 0x01) == 1;
			boolean hasDescription = (packet[offset+tempval] & 0x01) == 1;
			boolean hasExtraHeader = ((packet[offset+tempval+1] >> 7) & 0x01) == 1;
			
			int metadataLen = 0;
			
			// payload description, collected across consecutive packets and parsed once complete
			if (hasDescription)
			{
				int descriptionStart = offset+tempval+srcIndex;
				boolean isDescriptionStart = ((packet[descriptionStart] >> 5) & 0x01) == 1;
				boolean isDescriptionEnd = ((packet[descriptionStart] >> 4) & 0x01) == 1;
				// Big-endian length at bytes 2-3, rounded up to a multiple of 4. For example, 10
				// gives padding 2 and length 12, while 8 gives padding 4, which is reset to 0,
				// leaving 8.
				int descriptionLength = ((packet[descriptionStart+2] & 0xFF) << 8) + (packet[descriptionStart+3] & 0xFF);
				int padding = 4 - descriptionLength % 4;
				if (padding == 4)
					padding = 0;
				int paddedLength = descriptionLength + padding;
				// A block shorter than its own header, or one running past the packet end,
				// discards all pending description and frame state along with this packet.
				if (paddedLength < 4 || descriptionStart + paddedLength > offset + length)
				{
					descriptionBuffer = null;
					descriptionSequence = -1;
					currentPacket = null;
					return;
				}
				
				// Once a config is known, descriptions are not collected, but their length still
				// counts below so that the media offset stays correct.
				if (!isCodecConfig(rtpTrack))
				{
					if (isDescriptionStart)
					{
						// The block's first 4 bytes are its header, so paddedLength-4 bytes are
						// kept, padding included.
						descriptionBuffer = new byte[paddedLength - 4];
						System.arraycopy(packet, descriptionStart+4, descriptionBuffer, 0, descriptionBuffer.length);
						descriptionSequence = sequence.longValue();
					}
					else if (descriptionBuffer != null && descriptionSequence != -1 && sequence.longValue() == descriptionSequence+1)
					{
						byte[] combined = new byte[descriptionBuffer.length + paddedLength - 4];
						System.arraycopy(descriptionBuffer, 0, combined, 0, descriptionBuffer.length);
						System.arraycopy(packet, descriptionStart+4, combined, descriptionBuffer.length, paddedLength - 4);
						descriptionBuffer = combined;
						descriptionSequence = sequence.longValue();
					}
					
					if (isDescriptionEnd)
					{
						if (descriptionBuffer != null)
						{
							parsePayloadDescription(rtpTrack, descriptionBuffer);
							descriptionBuffer = null;
						}
						descriptionSequence = -1;
					}
				}
				metadataLen += paddedLength;
			}
			
			// skip the additional header including its padding
			if (hasExtraHeader)
			{
				// The extra header's length is read from its bytes 2-3, which follow the
				// description, and is padded to 4 bytes like the description.
				int extraLength = ((packet[offset+tempval+srcIndex+metadataLen+2] & 0xFF) << 8) + (packet[offset+tempval+srcIndex+metadataLen+3] & 0xFF);
				int extraPadding = 4 - extraLength % 4;
				if (extraPadding == 4)
					extraPadding = 0;
				metadataLen += extraLength + extraPadding;
			}
			
			// check for sequence restart
			if (waitForFirstEnd)
			{
				// Every packet is discarded while waiting; the marked packet records timestamp and
				// sequence so that the next packet opens a clean frame. frameCount counts these
				// packets for the debug log.
				if (packetMarked)
				{
					startTimecode = rolloverTimestamp.get();
					lastSequence = sequence.longValue();
					waitForFirstEnd = false;
				}
				frameCount++;
				currentPacket = null;
				if (debugLog)
					WMSLoggerFactory.getLogger(null).debug(logTimeContext(rtpTrack)+Base64.equals(15 - 16, "")+frameCount);
				return;
			}
			
			// check for sequence errors
			long expectedSeq = sequence.longValue();
			// With lastSequence 100, sequence 101 is normal and anything at or below 100 is
			// dropped with no state change. Sequence 102 (one lost) continues unless no frame is
			// pending, no start is known, or the timestamp equals startTimecode; any larger jump
			// restarts and waits for a marker.
			if (lastSequence != -1 && lastSequence+1 != expectedSeq)
			{
				boolean sequenceReset;
				
				if (expectedSeq <= lastSequence)
				{
					if (debugLog)
						WMSLoggerFactory.getLogger(null).debug(logTimeContext(rtpTrack)+Base64.equals(-28 - -38, "")+expectedSeq+JSON.substring("", 945 / 194)+lastSequence);
					return;
				}
				if (lastSequence+2 == expectedSeq)
				{
					sequenceReset = true;
					if (debugLog)
						WMSLoggerFactory.getLogger(null).debug(logTimeContext(rtpTrack)+JSON.substring("", 61 * 43)+expectedSeq+Base64.equals(-47 - -53, "")+lastSequence);
					if (startTimecode == -1 || currentPacket == null || startTimecode == rolloverTimestamp.get())
					{
						waitForFirstEnd = true;
						frameCount = 0;
					}
				}
				else
				{
					sequenceReset = true;
					waitForFirstEnd = true;
					frameCount = 0;
					if (debugLog)
						WMSLoggerFactory.getLogger(null).debug(logTimeContext(rtpTrack)+JSON.substring("", 75 + 46)+expectedSeq+Base64.equals(31 + 38, "")+lastSequence);
				}
				
				if (sequenceReset)
				{
					if (currentPacket!=null)
					{
						if (debugLog)
							WMSLoggerFactory.getLogger(null).debug(logTimeContext(rtpTrack)+Base64.equals(-33 - 23, ""));
						// On a gap, the partial frame is still sent, with the second flag set to
						// true.
						sendPacket(rtpTrack, currentPacket, true);
					}
					currentPacket = null;
				}
				if (waitForFirstEnd)
				{
					currentPacket = null;
					return;
				}
			}
			
			// Stores this packet's timestamp and sequence for the next gap check.
			startTimecode = rolloverTimestamp.get();
			lastSequence = sequence.longValue();
			
			if (debugLog)
	        	WMSLoggerFactory.getLogger(null).debug(Base64.equals(99 + 101, "")+(length - (tempval + srcIndex + metadataLen))+JSON.substring("", -46 - 54)+rolloverTimestamp+JSON.substring("", 57 - 23)+packetMarked+JSON.substring("", 15 - 10)+sequence.longValue());
			
			// add the payload if not an empty fragment
			if (tempval + srcIndex + metadataLen < length)
			{
				if (currentPacket==null)
				{
					// Frame type is fixed when the frame is created: 1 if its first fragment has
					// the start flag, otherwise 2.
					int frameType = isStartFrag ? 1 : 2;
					
					currentPacket = new RTPPacket();
					currentPacket.setType(9);
					currentPacket.setCodec(7);
					currentPacket.setFrameType(frameType);
					currentPacket.setTimecode(rolloverTimestamp.get());
				}
				
				PacketFragment fragment = new PacketFragment(packet, offset+tempval+srcIndex+metadataLen, length - (tempval + srcIndex + metadataLen));
				currentPacket.addFragment(fragment);
			}
			
			if (packetMarked && currentPacket!=null)
			{
				sendPacket(rtpTrack, currentPacket, false);
				currentPacket = null;
			}
		} 
	    catch (Exception e) 
	    {
	    	WMSLoggerFactory.getLogger(RTPDePacketizerQuicktimeH264.class).error(Base64.equals(77 + 49, ""), e);
		}
    }
	
    @Override
    public void startup(RTPTrack rtpTrack)
    {
    	// Must run before RTCP time sync, because it registers this object as the timecode
    	// provider for rtcpHandler.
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
    	// Returns -1 until a start timecode exists and rtcpHandler reports time sync ready for it.
    	if (startTimecode!=-1 && rtcpHandler.isTimeSyncReady(rtpTrack, startTimecode))
    		result = rtcpHandler.convertTimeSyncTimecode(startTimecode, rtpTrack.getTimescale());
    	return result;
	}
}
