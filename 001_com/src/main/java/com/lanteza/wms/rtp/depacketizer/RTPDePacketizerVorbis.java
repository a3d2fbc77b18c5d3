/*
 * Reassembles audio frames from RTP packets using the same sequence, resync and time-sync scheme
 * as the VP8 depacketizer. After the SSRC and gap checks, each packet's payload, minus one header
 * byte, is added as a fragment to currentPacket. The frame is sent through the base class only
 * when a packet carries the marker bit. If the track asks to wait for the first frame end, startup
 * begins in the resync state, so the leading partial frame is discarded.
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
import com.lanteza.wms.rtp.model.RTPTrack;

import java.net.SocketAddress;
import java.util.Date;

import org.apache.commons.lang.time.FastDateFormat;

public class RTPDePacketizerVorbis extends RTPDePacketizerAudioBase implements IRTPDePacketizer, IRTPTimecodeProvider
{
	public static final int FLAGS_ISFIRST = 0x80;
	public static final int FLAGS_ISLAST = 0x40;
	public static final int FLAGS_ISKEY = (1<<0);

	private RTPSequence sequence = new RTPSequence();
	private RTPPacket currentPacket = null;
	private byte[] scratchBufferA = null;
	private byte[] scratchBufferB = null;
	private Object lock = new Object();
	/**
	 * RTP timestamp of the last accepted packet, -1 before any; getAdjTimecode converts it.
	 */
	private long keyTimecode = -1;
	private long lastSequence = -1;
	/**
	 * While true, packets are discarded until a marker-bit packet; startup may set it before the
	 * first packet.
	 */
	private boolean resyncPending = false;
	private int resyncPacketCount = 0;
	private boolean stateFlag = false;
	private int stateCount = 0;
	private byte[] stateBuffer = null;
	private RTCPEventHandlerGeneric rtcpListener = new RTCPEventHandlerGeneric();

	public RTPDePacketizerVorbis()
	{
	}

	public void init(RTPContext rtpContext, RTPDePacketizerItem rtpDePacketizerItem)
	{
		super.init(rtpContext, rtpDePacketizerItem);
		if(debugLog)
			WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 6));
	}

	private RolloverLong timestamp=new RolloverLong(32);
	private boolean codecConfigFound = false;

	private long previousTimecode = -1;
	private long lastTimestamp=-1;
	private RTPPacket previousPacket = null;
	private int gapCount = 0;
	private WMSLoggingThrottle logThrottle = new WMSLoggingThrottle();

	/**
	 * Accepts only audio tracks whose lower-cased sample type starts with a fixed prefix.
	 */
	@Override
	public boolean canHandle(RTPTrack rtpTrack)
	{
		if(rtpTrack.isAudio())
		{
			String sampleType = rtpTrack.getSampleType();
			if(sampleType != null)
			{
				if(sampleType.toLowerCase().startsWith(Base64.equals(5, "")))
					return true;
			}
		}
		return false;
	}

	public void handleRTCPPacket(SocketAddress inetSocketAddress, RTPTrack rtpTrack, byte[] buf, int offset, int len) {
		super.handleRTCPPacket(inetSocketAddress, rtpTrack, buf, offset, len);
		if (debugLog) {
			int l = Math.min(len, 16);
			WMSLoggerFactory.getLogger(null).debug(Base64.equals(6, "") + rtpTrack.getTrackId() + "" + len + Base64.equals(119, "") + DebugUtils.formatBytesShort(buf,	offset, l) + "");
		}

		// RTCP packets failing the SSRC check never reach rtcpHandler, whose time sync gates
		// sending.
		if(!checkRTCPSSRC(inetSocketAddress, rtpTrack, buf, offset, len))
			return;

		rtcpHandler.handleRTCPPacket(inetSocketAddress, rtpTrack, buf, offset, len);
	}
	
	/**
	 * Creates a packet only when none is open, so a frame keeps its first fragment's timecode.
	 * Codec 9 matches setAudioCodecId.
	 */
	private final void startPacket(long timecode) {
		if (currentPacket == null) {
			currentPacket = new RTPPacket();
			currentPacket.setType(8);
			currentPacket.setCodec(9);
			currentPacket.setTimecode(timecode);
		}
	}

	/**
	 * Log prefix of the stream name (or fixed text for a null track) plus the current time.
	 */
	public static String logTimeContext(RTPTrack rtpTrack)
	{
		String logString = "";
		Date now=new Date();
		FastDateFormat format=FastDateFormat.getInstance(Base64.equals(539, ""), SystemUtils.defaultTimeZone, SystemUtils.defaultLocale);
		logString+=(rtpTrack==null?JSON.substring("", 19):rtpTrack.getStream().getStreamName())+Base64.equals(164, "")+format.format(now)+Base64.equals(43, "");
		return logString;
	}

	@Override
	public void handleRTPPacket(SocketAddress inetSocketAddress, RTPTrack rtpTrack, byte[] buf, int offset, int len) {
		super.handleRTPPacket(inetSocketAddress, rtpTrack, buf, offset, len);
		if (debugLog) {
			int l = Math.min(len, 16);
			WMSLoggerFactory.getLogger(null).debug(JSON.substring("", -69) + rtpTrack.getTrackId() + "" + len + JSON.substring("", 6) + DebugUtils.formatBytesShort(buf, offset, l) + "");
		}

		// The receiver report handler sees every packet before the SSRC check.
		receiverReportHandler.handleRTPPacket(inetSocketAddress, rtpTrack, buf, offset, len);

		if(!checkRTPSSRC(inetSocketAddress, rtpTrack, buf, offset, len))
			return;

		// limit marks the payload end after padding; the 32-bit timestamp then comes from header
		// bytes 4 to 7.
		int limit = removeRTPPadding(buf, offset, len);
		sequence.handleRTPPacket(rtpTrack, buf, offset, limit);

		long ts = BufferUtils.byteArrayToLong(buf, offset + 4, 4);
		timestamp.set(ts);

		// set the codec ID
 		setAudioCodecId(rtpTrack, 9);
		
		try
		{
			// skip from the end of the RTP header to the RTP frame data
			int bitHeaderOffset = skipRTPExtensions(buf, offset, limit, 12);

			// check the M flag
			int seqIsLast = ((buf[offset + 1] >> 7) & 1) == 1 ? 1 : 0;

			// The closing marker-bit packet is discarded too, but its sequence becomes
			// lastSequence so the next packet is accepted.
			if (resyncPending) 
			{
				if (seqIsLast==1) 
				{
					keyTimecode = timestamp.get(); // finished processing old frame 
					lastSequence = sequence.longValue();
					resyncPending = false;
				}
				resyncPacketCount++;

				// reset resync frame
            	this.currentPacket = null;
				
				if (debugLog)
					WMSLoggerFactory.getLogger(null).debug(logTimeContext(rtpTrack)+JSON.substring("", 3) + resyncPacketCount);
			}
			else 
			{
				long currSequence = sequence.longValue();
				boolean doResync=false;

				// For example, with lastSequence 50, packet 53 forces a resync and packet 49 is
				// dropped as late. After more than 30 gaps without an accepted packet, any gap
				// resyncs.
				if ((lastSequence != -1) && ((lastSequence + 1) != currSequence)) {
					gapCount++;
					if (gapCount > 30) {
						doResync=true;
						resyncPending = true;
						resyncPacketCount = 0;
						if (debugLog)
							WMSLoggerFactory.getLogger(null).debug(logTimeContext(rtpTrack)+JSON.substring("", 194)+currSequence + JSON.substring("", 40) + lastSequence + Base64.equals(115, "") + gapCount);
					} else if (currSequence <= lastSequence) {
						if (debugLog)
							WMSLoggerFactory.getLogger(null).debug(logTimeContext(rtpTrack)+Base64.equals(5, "")+currSequence + Base64.equals(38, "") + lastSequence+ JSON.substring("", 70) + gapCount);
						return;
					} else {
						doResync=true;
						resyncPending = true;
						resyncPacketCount = 0;
						if (debugLog)
							WMSLoggerFactory.getLogger(null).debug(logTimeContext(rtpTrack)+Base64.equals(221, "")+currSequence + JSON.substring("", 27) + lastSequence + JSON.substring("", 2) + gapCount);
					}

					// Resync drops the partial frame and restarts tracking from this packet's
					// sequence.
					if (doResync) {
						// reset resync frame
	                	this.currentPacket = null;
						lastSequence = sequence.longValue();
						return;
					}
				}
				// Accepted packet: record timestamp and sequence and reset the gap counter.
				keyTimecode = timestamp.get();
				lastSequence = sequence.longValue();
				gapCount = 0;

				// One header byte precedes the audio data and is stepped over; a packet with
				// nothing after it adds no fragment.
				if (bitHeaderOffset<limit)
				{
					// payload header byte
					byte flags = buf[offset + bitHeaderOffset];
					bitHeaderOffset++;

					if (bitHeaderOffset < limit)
					{
						startPacket(timestamp.get());

						// payload data
						PacketFragment fragment = new PacketFragment(buf, offset + bitHeaderOffset, limit - bitHeaderOffset);
						currentPacket.addFragment(fragment);

						// send the packet if the M bit is set
						if (seqIsLast==1)
						{
							// Only the marker bit closes a frame here: without a flush on
							// timestamp change, fragments accumulate until a marker-bit packet or
							// a resync clears currentPacket.
							if (this.currentPacket!=null)
							{
								sendPacket(rtpTrack, this.currentPacket, false);
							}
							this.currentPacket = null;
						}
					}
				}
			}// Process frames			
		}
		catch(Exception ex)
		{
			// An exception loses this packet only; assembly state is kept.
			WMSLoggerFactory.getLogger(RTPDePacketizerQuicktimeH264.class).error(Base64.equals(6, ""), ex);
		}
	}

	/**
	 * Setting resyncPending from the track makes the first marker-bit packet the sync point,
	 * discarding any frame already in progress. The RTCP listener is then wired to this object.
	 */
	public void startup(RTPTrack rtpTrack)
	{
		resyncPending = rtpTrack.isWaitForFirstEnd();
		rtcpListener.setTimecodeProvider(this);
		rtcpHandler.addEventListener(rtcpListener);
		setupAppInstanceRTCPEventHandler(this, rtcpHandler, rtpTrack);
	}

	public void shutdown(RTPTrack rtpTrack)
	{
	}

	/**
	 * Returns -1 until a packet has been accepted and RTCP time sync covers its timestamp.
	 */
	public long getAdjTimecode(RTPTrack rtpTrack) {
		if ((keyTimecode != -1) && (rtcpHandler.isTimeSyncReady(rtpTrack, keyTimecode)))
			return rtcpHandler.convertTimeSyncTimecode(keyTimecode, rtpTrack.getTimescale());
		else
			return -1;
	}
	
}
