/*
 * Rebuilds H.264 video frames from RTP packets carried as RFC 3984 payloads and passes them on as
 * length-prefixed NAL units. handleRTPPacket checks the SSRC, strips padding and tracks the
 * sequence number. Packets that share an RTP timestamp are collected into one RTPPacket, and a
 * change of timestamp hands the finished frame to sendPacket. sendPacket holds one frame back so
 * it can fix timecodes that arrive out of order before passing frames to the base class. A gap in
 * the sequence drops the partial frame and skips packets until the timestamp next changes. startup
 * registers this object as the RTCP timecode provider that getAdjTimecode relies on.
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
import com.lanteza.wms.logging.WMSLoggingThrottle;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.model.RTPStream;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.stream.IMediaStream;

import java.net.SocketAddress;
import java.util.Date;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * Keeps per-track state between calls, so one instance serves one video track, and packets must
 * arrive one at a time in the order handleRTPPacket receives them.
 */
public class RTPDePacketizerRFC3984H264 extends RTPDePacketizerVideoBase implements IRTPDePacketizer, IRTPTimecodeProvider
{
	private RTPSequence sequence = new RTPSequence();
	/**
	 * The frame being built for the current RTP timestamp; it is null between frames and after a
	 * frame is dropped.
	 */
	private RTPPacket packet = null;
	private byte[] scratchBuffer = null;
	private byte[] configBuffer = null;
	private Object lock = new Object();

	/**
	 * RTP timestamp of the latest in-order packet, or -1 before the first one; getAdjTimecode
	 * converts it through RTCP time sync.
	 */
	private long adjTimecodeBase = -1;
	/**
	 * -1 means no packet has been accepted yet, so the sequence check lets the first packet
	 * through.
	 */
	private long lastSequence = -1;
	/**
	 * While true, packets are thrown away until the RTP timestamp changes, so a frame whose start
	 * was lost is never emitted.
	 */
	private boolean waitForFirstEnd = false;
	private int droppedPackets = 0;

    private boolean pendingFlag = false;
    /**
     * Running byte count of the FU-A NAL unit being reassembled, including its rebuilt one-byte
     * header; flushPendingFragmentLength writes it into pendingHeader.
     */
    private int pendingFragmentLength = 0;
    private byte[] pendingHeader = null;
    
	private RTCPEventHandlerGeneric timecodeEventHandler = new RTCPEventHandlerGeneric();
	private RolloverLong timestamp = new RolloverLong(32);
	private boolean codecConfigFound = false;
	private long previousTimecode = -1;

	/**
	 * -1 before the first packet, so the first timestamp change does not count as the end of a
	 * frame.
	 */
	private long lastTimestamp = -1;
	private RTPPacket pendingPacket = null;
	/**
	 * Counts consecutive out-of-sequence packets; an in-order packet resets it, and more than 30
	 * forces a resync.
	 */
	private int gapCount = 0;
	private WMSLoggingThrottle loggingThrottle = new WMSLoggingThrottle();
	/**
	 * When true, payloads are copied without parsing NAL types, and start codes become length
	 * prefixes in sendPacket.
	 */
	private boolean convertStartCodes = false;
	
	/**
	 * 0 turns off the frame size limit that handleRTPPacket checks.
	 */
	private long maxPacketSize = 0;

	private String contextName = JSON.substring("", 204 / 38);
	/**
	 * Bit mask so each unsupported NAL type warns only once per instance: 1 for type 25, 2 for 26,
	 * 4 for 27, 8 for 29.
	 */
	private int warnedFlags = 0;
	
	public void init(RTPContext rtpContext, RTPDePacketizerItem item)
	{
		super.init(rtpContext, item);
        // super.init runs first because it supplies properties; the field values serve as
        // defaults, so a missing property leaves false and 0.
        convertStartCodes = properties.getPropertyBoolean(JSON.substring("", 29 + 2), convertStartCodes);
        maxPacketSize = properties.getPropertyLong(JSON.substring("", 65 - 56), maxPacketSize);
        
        if (debugLog)
			WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 116 + 117));
	}

	public boolean canHandle(RTPTrack track)
	{
		return track.isVideo() ? true : false;
	}

	public void handleRTCPPacket(SocketAddress sender, RTPTrack track, byte[] packetBuffer, int offset, int length)
	{
		super.handleRTCPPacket(sender, track, packetBuffer, offset, length);
		if (debugLog)
		{
			int dataLength = Math.min(length, 16);
			WMSLoggerFactory.getLogger(null).debug(JSON.substring("", -3 - -12) + track.getTrackId()+""+length+Base64.equals(213 / 32, "")+DebugUtils.formatBytesShort(packetBuffer, offset, dataLength)+"");
		}

		if (!checkRTCPSSRC(sender, track, packetBuffer, offset, length))
			return;
		
		rtcpHandler.handleRTCPPacket(sender, track, packetBuffer, offset, length);
	}
	
	protected boolean isCodecConfig(RTPTrack track)
	{
		// Latches: once the track reports a codec config, later calls return true without asking
		// the track again.
		if (!codecConfigFound)
			codecConfigFound = track.isCodecConfig();
		return codecConfigFound;
	}
	
	protected byte[] getCodecConfig(RTPTrack track)
	{
		return track.getCodecConfig();
	}

	// writes the accumulated FU-A length into the pending 4-byte length prefix
	private final void flushPendingFragmentLength()
	{
        // pendingHeader is null when no FU-A unit is open, and then only the counter is reset.
        if (pendingHeader != null)
        {
            // Writes a big-endian length into the slot already attached to the frame; for example,
            // 3001 bytes becomes 00 00 0B B9.
            pendingHeader[0] = (byte)( (pendingFragmentLength >> 24) & 0xFF);
            pendingHeader[1] = (byte)( (pendingFragmentLength >> 16) & 0xFF);
            pendingHeader[2] = (byte)( (pendingFragmentLength >> 8) & 0xFF);
            pendingHeader[3] = (byte)( pendingFragmentLength & 0xFF);
        }
        
        // Closing the slot keeps a later flush from overwriting a length that is already final.
        pendingHeader = null;
        pendingFragmentLength = 0;
        
	}
	
	private final void startPacket(long timecode)
	{
		// Creates a frame only when none is open, so the first packet with payload sets the
		// timecode for the whole timestamp.
		if (packet == null)
		{
			int frameType = 1;
			packet = new RTPPacket();
			packet.setType(9);
			packet.setCodec(7);
			packet.setFrameType(frameType);
			packet.setTimecode(timecode);
		}
		
	}
	
	public static String logTimeContext(RTPTrack track)
	{
		// Builds a log prefix from the stream name, or fixed text when track is null, followed by
		// the current time in the system default zone and locale.
		String contextName = "";
		Date date = new Date();
		FastDateFormat fdf = FastDateFormat.getInstance(JSON.substring("", -10 - 55), SystemUtils.defaultTimeZone, SystemUtils.defaultLocale);
		
		return (track == null ? JSON.substring("", -40 - 49) : track.getStream().getStreamName())+JSON.substring("", 44 - 18)+fdf.format(date)+JSON.substring("", 23 * 37);
	}

	public static String logContext(RTPTrack track)
	{
		String contextName = "";
		return (track == null ? Base64.equals(6 - -35, "") : track.getStream().getStreamName());
	}	
	
	// handle the RTP packet
	public void handleRTPPacket(SocketAddress sender, RTPTrack track, byte[] packetBuffer, int offset, int length)
	{
		// The base class and the receiver-report handler see every packet, including ones that the
		// SSRC check below then rejects.
		super.handleRTPPacket(sender, track, packetBuffer, offset, length);
		if (debugLog)
		{
			int dataLength = Math.min(length, 16);
			WMSLoggerFactory.getLogger(null).debug(Base64.equals(767 / 217, "")+track.getTrackId()+""+length+JSON.substring("", -30 - -16)+DebugUtils.formatBytesShort(packetBuffer, offset, dataLength)+"");
		}
	
        // send a receiver report event
        receiverReportHandler.handleRTPPacket(sender, track, packetBuffer, offset, length);

        if (!checkRTPSSRC(sender, track, packetBuffer, offset, length))
            return;
        
        // length shrinks to leave out RTP padding, so every payload slice below ends at real data.
        length = removeRTPPadding(packetBuffer, offset, length);
        
		sequence.handleRTPPacket(track, packetBuffer, offset, length);
		// Bytes 4 to 7 of the fixed RTP header hold the 32-bit timestamp that groups packets into
		// frames.
		long timestampLong = BufferUtils.byteArrayToLong(packetBuffer, offset+4, 4);
		timestamp.set(timestampLong);
		setVideoCodecId(track, 7);

		try
		{
			// get marker bit
			boolean marker = ((packetBuffer[offset+1] >> 7) & 1) == 1;
			boolean newTimestamp = false;
			// A new timestamp closes the open frame; the FU-A length is flushed first so its
			// prefix is correct before the frame leaves.
			if (timestamp.get() != lastTimestamp)
			{
				if (packet != null)
				{
				    flushPendingFragmentLength();
					sendPacket(track, packet, false);
				}
				packet = null;
	
				if (lastTimestamp >= 0)
					newTimestamp = true;
		
				lastTimestamp = timestamp.get();
			}

			// check for excessive packet sizes
			if (packet != null)
			{
				// An oversized frame is dropped after a warning, and the next payload packet with
				// this timestamp starts a fresh frame through startPacket.
				if (maxPacketSize > 0 && packet.getSize() > maxPacketSize)
				{
					WMSLoggerFactory.getLogger(null).warn(JSON.substring("", -56 - 14)+contextName+Base64.equals(53 * 11, "")+packet.getSize()+JSON.substring("", 769 / 199)+maxPacketSize);
					packet = null;
				}
			}
			
			// get the RTP extension too
			int rtpOffset = skipRTPExtensions(packetBuffer, offset, length, 12);

			if (waitForFirstEnd)
			{
				// Packets inside the damaged timestamp are counted and discarded; the first packet
				// with a new timestamp ends the wait.
				if (newTimestamp == false)
				{
					droppedPackets++;
					packet = null;
					if (debugLog)
						WMSLoggerFactory.getLogger(null).debug(logTimeContext(track)+Base64.equals(41 * 23, "") + droppedPackets);
					
					return;
				}
				waitForFirstEnd = false;
				adjTimecodeBase = timestamp.get();
				// Setting lastSequence one below the current number lets the in-order check just
				// below accept this packet.
				lastSequence = sequence.longValue() - 1;
			}

			// sequence checker
			long sequenceLong = sequence.longValue();
			// For example, with lastSequence 100, packet 101 is accepted here and packet 103 goes
			// to the gap branch.
			if (lastSequence == -1 || ((lastSequence + 1) == sequenceLong))
			{
				adjTimecodeBase = timestamp.get();
				lastSequence = sequence.longValue();
				gapCount = 0;
				
				// A packet with no payload left after the header still advances the sequence state
				// but adds nothing.
				if (rtpOffset < length)
				{
					// payload is added as is; start codes are converted to lengths in sendPacket
					if (convertStartCodes)
					{
						startPacket(timestamp.get());
						PacketFragment fragment = new PacketFragment(packetBuffer, offset + rtpOffset, length - rtpOffset);
						packet.addFragment(fragment);
					}
					else
					{
						// get the NALU header
						int firstHeaderByte = packetBuffer[offset + rtpOffset + 0];
						
						// get the NAL unit type
						int nal_unit_type = firstHeaderByte & 0x1F;
						
						// type 30: skip a 12-byte prefix and read the type again
						if (nal_unit_type == 30 && (rtpOffset + 12) < length)
						{
							rtpOffset += 12;
							nal_unit_type = packetBuffer[offset + rtpOffset + 0] & 0x1F;
						}
						
						if (nal_unit_type >= 0 && nal_unit_type <= 23)
						{
							// single nal unit
							int nal_unit_length = length - rtpOffset;
							if (debugLog)
								WMSLoggerFactory.getLogger(null).debug(Base64.equals(14 - -10, "")+timestamp.get()+Base64.equals(11 + 77, "")+nal_unit_length);
							
							if (nal_unit_length > 0)
							{
								startPacket(timestamp.get());

								// Flushing first closes any open FU-A unit, so this unit's bytes
								// are not added to its count.
								flushPendingFragmentLength();
								byte[] data = new byte[4];
								data[0] = (byte)( (nal_unit_length >> 24) & 0xFF);
								data[1] = (byte)( (nal_unit_length >> 16) & 0xFF);
								data[2] = (byte)( (nal_unit_length >> 8) & 0xFF);
								data[3] = (byte)( nal_unit_length & 0xFF);

								PacketFragment fragment = new PacketFragment(data, 0, data.length);
								packet.addFragment(fragment);
	
								fragment = new PacketFragment(packetBuffer, offset + rtpOffset, length - rtpOffset);
								packet.addFragment(fragment);
							}
						}
						else if (nal_unit_type == 24)
						{
							if (debugLog)
								WMSLoggerFactory.getLogger(null).debug(Base64.equals(95 - 72, "")+timestamp.get());
							// aggregate packets
							int lengthSize = 2;
							int packetLength = length - rtpOffset - 1;
							int startOffset = offset + rtpOffset + 1;
							int offsetx = 0;
							while (true)
							{
								// a-packet unit length
								if ((packetLength - offsetx) < lengthSize)
									break;
								int aLength = BufferUtils.byteArrayToInt(packetBuffer, startOffset + offsetx, lengthSize);
								// A zero size ends the loop, as does a size larger than the bytes
								// left, so a truncated aggregate keeps the units already added.
								if (aLength == 0)
									break;
								offsetx += lengthSize;
								
								if (aLength > 0 && aLength <= (packetLength - offsetx))
								{
									// get the NALU header type
									int aType = packetBuffer[startOffset + offsetx] & 0x1F;
									if (debugLog)
										WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 48 + 68)+timestamp.get()+JSON.substring("", 49 * 35)+aLength);
	
									// single nal unit
									if (aType >= 1 && aType <= 23 && aType != 14)
									{
										startPacket(timestamp.get());

										flushPendingFragmentLength();
										byte[] data = new byte[4];
										data[0] = (byte)( (aLength >> 24) & 0xFF);
										data[1] = (byte)( (aLength >> 16) & 0xFF);
										data[2] = (byte)( (aLength >> 8) & 0xFF);
										data[3] = (byte)( aLength & 0xFF);
										
										PacketFragment fragment = new PacketFragment(data, 0, data.length);
										packet.addFragment(fragment);
										
										fragment = new PacketFragment(packetBuffer, startOffset + offsetx, aLength);
										packet.addFragment(fragment);
									}
								}
								else
									break;
		
								offsetx += aLength;
							}
					
						}
						else if (nal_unit_type == 28)
						{
							// A fragment needs both the indicator byte and the FU header byte.
							if (rtpOffset + 1 < length)
							{
								boolean fuStart = (packetBuffer[offset + rtpOffset + 1] >> 7 & 1) == 1;
								if (debugLog)
									WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 37 * 23)+timestamp.get()+Base64.equals(104 - 73, "")+fuStart);
	
								startPacket(timestamp.get());
		
								if (fuStart)
								{
									flushPendingFragmentLength();
			
									int indicator = packetBuffer[offset + rtpOffset + 0] & 0xff;
								    int header = packetBuffer[offset + rtpOffset + 1] & 0xff;
								    int nal = header & 0x1f;
								    // Rebuilds the original NAL header from the indicator's F and
								    // NRI bits and the FU header's type; indicator 0x7C with
								    // header 0x85 gives 0x65.
								    header = indicator & 0xe0 | nal;
								    // Four bytes are left for the length that is written at flush
								    // time, plus one for the rebuilt header, which is why the
								    // count starts at the payload plus 1.
								    pendingHeader = new byte[1+4];
			                        pendingFragmentLength = length - rtpOffset - 2 + 1;
			                        
			                        byte data = (byte)(header & 0xff);
			
								    pendingHeader[4] = data;
		                                                    
									PacketFragment fragment = new PacketFragment(pendingHeader, 0, pendingHeader.length);
									packet.addFragment(fragment);
								}
							   	else
			                        pendingFragmentLength += length - rtpOffset - 2;
								
								PacketFragment fragment = new PacketFragment(packetBuffer, offset + rtpOffset + 2, length - rtpOffset - 2);
								packet.addFragment(fragment);
							}
						}
						else if(nal_unit_type==25)
						{
						    // Types 25, 26, 27 and 29 are not reassembled: their payload is
						    // dropped and a warning is logged once.
						    if ((warnedFlags & 1) == 0)
						    {
						        WMSLoggerFactory.getLogger(RTPDePacketizerQuicktimeH264.class).warn(JSON.substring("", 90 + 109)+contextName+Base64.equals(91 + 21, ""));
						        warnedFlags |= 1;
						    }
						}
						else if(nal_unit_type==26)
						{
						    if ((warnedFlags & 2) == 0)
						    {
						        WMSLoggerFactory.getLogger(RTPDePacketizerQuicktimeH264.class).warn(JSON.substring("", 176 / 40)+contextName+JSON.substring("", 44 - 25));
						        warnedFlags |= 2;
						    }
						}
						else if(nal_unit_type==27)
						{
						    if ((warnedFlags & 4) == 0)
						    {
						        WMSLoggerFactory.getLogger(RTPDePacketizerQuicktimeH264.class).warn(Base64.equals(-9 - 5, "")+contextName+Base64.equals(1282 / 207, ""));
						        warnedFlags |= 4;
						    }
						}
						else if(nal_unit_type==29)
						{
						    if ((warnedFlags & 8) == 0)
						    {
						        WMSLoggerFactory.getLogger(RTPDePacketizerQuicktimeH264.class).warn(JSON.substring("", 24 - -8)+contextName+JSON.substring("", 23 * 61));
						        warnedFlags |= 8;
						    }
						}
					}
				}
			}
			else
			{
				// we got an out of sequence packet
				gapCount++;
				boolean sendEarly = false;
				// More than 30 consecutive misses forces a resync whichever way the numbers
				// jumped.
				if (gapCount > 30)
				{
					waitForFirstEnd = true;
					droppedPackets = 0;
					sendEarly = true;
					if (debugLog)
						WMSLoggerFactory.getLogger(null).debug(logTimeContext(track)+JSON.substring("", 21 * 11) + sequenceLong + JSON.substring("", -20 - 23) + lastSequence + JSON.substring("", 29 * 25)+gapCount);
				}
				else
				{
					// A forward jump means packets were lost, so the partial frame is dropped and
					// packets are skipped until the next timestamp.
					if (sequenceLong > lastSequence)
					{
						waitForFirstEnd = true;
						droppedPackets = 0;
						sendEarly = true;
						if (debugLog)
							WMSLoggerFactory.getLogger(null).debug(logTimeContext(track)+JSON.substring("", 78 + 9) + sequenceLong + Base64.equals(706 / 227, "") + lastSequence + JSON.substring("", 69 + 106)+gapCount);
					}
					else
					{
						// late/duplicate packet
						if (debugLog)
							WMSLoggerFactory.getLogger(null).debug(logTimeContext(track)+JSON.substring("", 29 * 31) + sequenceLong + Base64.equals(4 + 63, "") + lastSequence + JSON.substring("", 30 - 25)+gapCount);
						// An older or repeated number is ignored; only gapCount changes.
						return;
					}
				}

				if (sendEarly)
				{
					// The partial frame is discarded and lastSequence jumps to the new number.
					packet = null;
					lastSequence = sequence.longValue();
				}
			}
		}
		catch (Exception e)
		{
			// A failure such as reading past a short payload is logged and stops work on this
			// packet; any state already changed stays as it is.
			WMSLoggerFactory.getLogger(RTPDePacketizerQuicktimeH264.class).error(Base64.equals(123 + 106, "")+contextName+JSON.substring("", 19 - 62), e);
		}
		
	}

	public void startup(RTPTrack track)
	{
		// Registering this object as the timecode provider connects RTCP sender reports to
		// getAdjTimecode.
		waitForFirstEnd = track.isWaitForFirstEnd();
		timecodeEventHandler.setTimecodeProvider(this);
		rtcpHandler.addEventListener(timecodeEventHandler);
		
		RTPStream rtpStream = track.getRTPStream();
		IMediaStream mediaStream = rtpStream.getStream();
		if (mediaStream != null)
		{
			// Without a media stream, contextName keeps its initial value in log messages.
			contextName =  mediaStream.getStreams().getAppInstance().getContextStr()+""+rtpStream.getStreamName();
		}		
		
		setupAppInstanceRTCPEventHandler(this, rtcpHandler, track);
	}

	public void shutdown(RTPTrack track)
	{		
	}

	public long getAdjTimecode(RTPTrack track)
	{
		// Returns -1 until an in-order packet has set the base and RTCP time sync is ready for it.
		if (adjTimecodeBase != -1 && rtcpHandler.isTimeSyncReady(track, adjTimecodeBase))
			return rtcpHandler.convertTimeSyncTimecode(adjTimecodeBase, track.getTimescale());
		
		return -1;
	}
	
	// holds back one packet so its timecode can be adjusted against the next one
	protected void sendPacket(RTPTrack track, RTPPacket newPacket, boolean isSR)
	{
		// Conversion happens here, once per finished frame, and not per packet.
		if (convertStartCodes)
			newPacket.h264StartCodesToLengths();

		RTPPacket rtpPacket = null;
		if (pendingPacket != null)
		{
			rtpPacket = pendingPacket;
			long timecode1 = rtpPacket.getTimecode();
			long timecode2 = newPacket.getTimecode();
			
			// Example: with previousTimecode 3000, a held frame at 9000 and a new frame at 6000,
			// the held frame gets 4500, which is (3000+6000)/2, and its time offset is sync(9000)
			// minus sync(4500).
			if (timecode2 < timecode1)
			{
				long adjTimecode1 = timecode2;
				long adjTimecode2 = timecode1;
				if (previousTimecode != -1)
					adjTimecode1 = (previousTimecode+timecode2)/2;
				
				int timescale = track.getTimescale();
				long adjSyncTime1 = rtcpHandler.convertTimeSyncTimecode(adjTimecode1, timescale);
				long adjSyncTime2 = rtcpHandler.convertTimeSyncTimecode(adjTimecode2, timescale);
				
				rtpPacket.setTimecode(adjTimecode1);
				rtpPacket.setTimeoffset(adjSyncTime2-adjSyncTime1);
				
			}
		}		
		
		// The new frame is always held back, so the latest frame is sent only when another frame
		// follows it.
		pendingPacket = newPacket;
		if (rtpPacket != null)
		{
			// Records the adjusted timecode, which the next reordering uses as its lower bound.
			previousTimecode = rtpPacket.getTimecode();
			super.sendPacket(track, rtpPacket, isSR);
		}
	}

}
