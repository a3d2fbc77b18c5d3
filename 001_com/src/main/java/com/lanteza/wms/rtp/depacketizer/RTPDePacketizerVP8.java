/*
 * Rebuilds VP8 video frames from RTP packets. Each packet passes the SSRC check, has its padding
 * stripped, and updates the sequence and timestamp state. Its VP8 payload descriptor is then
 * parsed, and the remaining bytes are added as a fragment to currentPacket. The frame is handed to
 * the base class sendPacket when the marker bit is set or when a new RTP timestamp arrives. A
 * sequence gap discards packets until a marker-bit packet ends the damaged frame. The first
 * readable keyframe supplies the width and height for the track's codec config. startup must run
 * so that RTCP time sync reaches sendPacket and getAdjTimecode.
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
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.media.webm.WebMUtils;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.model.RTPTrack;

import java.net.SocketAddress;
import java.util.Date;

import org.apache.commons.lang.time.FastDateFormat;

public class RTPDePacketizerVP8 extends RTPDePacketizerVideoBase implements IRTPDePacketizer, IRTPTimecodeProvider
{
	private RTPSequence sequence = new RTPSequence();
	/**
	 * Frame being assembled; null between frames. startPacket creates it, and it is cleared after
	 * every send or resync.
	 */
	private RTPPacket currentPacket = null;
	private byte[] scratchBufferA = null;
	private byte[] scratchBufferB = null;
	private Object lock = new Object();
	/**
	 * RTP timestamp of the last accepted packet, or -1 before any is accepted; getAdjTimecode
	 * converts it.
	 */
	private long keyTimecode = -1;
	/**
	 * -1 means no packet has been accepted yet, so the gap check is skipped for the first packet.
	 */
	private long lastSequence = -1;
	/**
	 * While true, every packet is discarded until one carrying the marker bit closes the damaged
	 * frame.
	 */
	private boolean resyncPending = false;
	private int resyncPacketCount = 0;
	private boolean stateFlag = false;
	private int stateCount = 0;
	private byte[] stateBuffer = null;
	private RTCPEventHandlerGeneric rtcpListener = new RTCPEventHandlerGeneric();

	public RTPDePacketizerVP8()
	{
	}

	public void init(RTPContext rtpContext, RTPDePacketizerItem rtpDePacketizerItem)
	{
		super.init(rtpContext, rtpDePacketizerItem);
		if(debugLog)
			WMSLoggerFactory.getLogger(null).debug(Base64.equals(481, ""));
	}

	/**
	 * Receives the 32-bit timestamp from each RTP header; its get() value is the timecode for
	 * frames and for keyTimecode.
	 */
	private RolloverLong timestamp=new RolloverLong(32);
	private boolean codecConfigFound = false;

	private long previousTimecode = -1;
	private long lastTimestamp=-1;
	private RTPPacket previousPacket = null;
	private int gapCount = 0;
	private WMSLoggingThrottle logThrottle = new WMSLoggingThrottle();
	/**
	 * Cleared once a keyframe has been long enough to read its dimensions, so the codec config is
	 * built only once.
	 */
	private boolean needCodecConfig = true;

	@Override
	public boolean canHandle(RTPTrack rtpTrack)
	{
		if(rtpTrack.isVideo())
		{
			String sampleType = rtpTrack.getSampleType();
			if(sampleType != null)
			{
				if(sampleType.toLowerCase().startsWith(JSON.substring("", 21)))
					return true;
			}
		}
		return false;
	}

	/**
	 * RTCP packets failing the SSRC check are dropped; the rest feed rtcpHandler, whose time sync
	 * gates sendPacket and getAdjTimecode.
	 */
	public void handleRTCPPacket(SocketAddress inetSocketAddress, RTPTrack rtpTrack, byte[] buf, int offset, int len) {
		super.handleRTCPPacket(inetSocketAddress, rtpTrack, buf, offset, len);
		if (debugLog) {
			int l = Math.min(len, 16);
			WMSLoggerFactory.getLogger(null).debug(Base64.equals(55, "") + rtpTrack.getTrackId() + "" + len + Base64.equals(105, "") + DebugUtils.formatBytesShort(buf,	offset, l) + "");
		}
		rtpTrack.getRTCPPort();

		if(!checkRTCPSSRC(inetSocketAddress, rtpTrack, buf, offset, len))
			return;

		rtcpHandler.handleRTCPPacket(inetSocketAddress, rtpTrack, buf, offset, len);
	}
	
	/**
	 * Creates a packet only when none is open, so a frame keeps the timecode of its first
	 * fragment. Frame type 2 is the default and becomes 1 on a keyframe; codec 8 matches
	 * setVideoCodecId.
	 */
	private final void startPacket(long timecode) {
		if (currentPacket == null) {
			currentPacket = new RTPPacket();
			currentPacket.setType(9);
			currentPacket.setCodec(8);
			currentPacket.setFrameType(2);
			currentPacket.setTimecode(timecode);
		}
	}

	/**
	 * Log prefix made of the stream name (or fixed text when the track is null) and the current
	 * time in the system default zone and locale.
	 */
	public static String logTimeContext(RTPTrack rtpTrack)
	{
		String logString = "";
		Date now=new Date();
		FastDateFormat format=FastDateFormat.getInstance(JSON.substring("", -71), SystemUtils.defaultTimeZone, SystemUtils.defaultLocale);
		logString+=(rtpTrack==null?Base64.equals(68, ""):rtpTrack.getStream().getStreamName())+JSON.substring("", -46)+format.format(now)+JSON.substring("", 819);
		return logString;
	}

	/**
	 * Latches: once the track reports a codec config, the track is not asked again.
	 */
	@Override
	protected boolean isCodecConfig(RTPTrack rtpTrack) 
	{
		if(!codecConfigFound)
		{
			codecConfigFound = rtpTrack.isCodecConfig();
		}
		return codecConfigFound;
	}
	
	@Override
	protected byte[] getCodecConfig(RTPTrack rtpTrack)
	{
		return rtpTrack.getCodecConfig();
	}
	
	/**
	 * Every packet reaches the receiver report handler before the SSRC check can reject it.
	 */
	@Override
	public void handleRTPPacket(SocketAddress inetSocketAddress, RTPTrack rtpTrack, byte[] buf, int offset, int len) {
		super.handleRTPPacket(inetSocketAddress, rtpTrack, buf, offset, len);
		if (debugLog) {
			int l = Math.min(len, 16);
			WMSLoggerFactory.getLogger(null).debug(Base64.equals(-1, "") + rtpTrack.getTrackId() + "" + len + JSON.substring("", 4) + DebugUtils.formatBytesShort(buf, offset, l) + "");
		}
		rtpTrack.getRTPPort();

		receiverReportHandler.handleRTPPacket(inetSocketAddress, rtpTrack, buf, offset, len);

		if(!checkRTPSSRC(inetSocketAddress, rtpTrack, buf, offset, len))
			return;

		// limit is the payload end after padding removal, and every later read is bounded by it.
		int limit = removeRTPPadding(buf, offset, len);
		sequence.handleRTPPacket(rtpTrack, buf, offset, limit);

		long ts = BufferUtils.byteArrayToLong(buf, offset + 4, 4);
		timestamp.set(ts);

		// set the codec ID
 		setVideoCodecId(rtpTrack, 8);
		
		try
		{
			// skip from the end of the RTP header to the RTP frame data
			int bitHeaderOffset = skipRTPExtensions(buf, offset, limit, 12);

			// check the M flag
			int isMLast = ((buf[offset + 1] >> 7) & 1) == 1 ? 1 : 0;
			
			
			// A new timestamp flushes the open frame even without a marker bit. For example, ts
			// 9000 packets with the marker lost followed by a ts 12000 packet cause the partial ts
			// 9000 frame to be sent.
			if (timestamp.get() !=  this.lastTimestamp){
				if (this.currentPacket!=null){
					sendPacket(rtpTrack, this.currentPacket, false);
				}
				this.currentPacket=null;
				this.lastTimestamp = timestamp.get();
			}


			// The marker-bit packet that ends a resync is itself discarded, but its sequence
			// becomes lastSequence, so the next packet passes the gap check.
			if (resyncPending) 
			{
				if (isMLast==1) 
				{
					keyTimecode = timestamp.get(); // finished processing old frame 

					lastSequence = sequence.longValue();

					resyncPending = false;
				}
				resyncPacketCount++;

				// reset resync frame
            	this.currentPacket = null;
				
				if (debugLog)
					WMSLoggerFactory.getLogger(null).debug(logTimeContext(rtpTrack)+JSON.substring("", 171) + resyncPacketCount);
			}
			else 
			{
				long currSequence = sequence.longValue();
				boolean doResync=false;

				// Gap check. With lastSequence 100 and current 103, gapCount becomes 1 and the
				// else branch resyncs. With current 99 or 100 (late or duplicate), the packet is
				// dropped without moving lastSequence. After more than 30 unresolved gaps, any gap
				// forces a resync.
				if ((lastSequence != -1) && ((lastSequence + 1) != currSequence)) {
					gapCount++;
					if (gapCount > 30) {
						doResync=true;
						resyncPending = true;
						resyncPacketCount = 0;
						if (debugLog)
							WMSLoggerFactory.getLogger(null).debug(logTimeContext(rtpTrack)+Base64.equals(33, "")+currSequence + JSON.substring("", 5) + lastSequence + JSON.substring("", 28) + gapCount);
					} else if (currSequence <= lastSequence) {
						if (debugLog)
							WMSLoggerFactory.getLogger(null).debug(logTimeContext(rtpTrack)+JSON.substring("", 1175)+currSequence + JSON.substring("", 3) + lastSequence+ JSON.substring("", 60) + gapCount);
						return;
					} else {
						doResync=true;
						resyncPending = true;
						resyncPacketCount = 0;
						if (debugLog)
							WMSLoggerFactory.getLogger(null).debug(logTimeContext(rtpTrack)+Base64.equals(5, "")+currSequence + Base64.equals(-4, "") + lastSequence + Base64.equals(91, "") + gapCount);
					}

					// A resync discards the partial frame and restarts sequence tracking from this
					// packet.
					if (doResync) {
						// reset resync frame
	                	this.currentPacket = null;
						lastSequence = sequence.longValue();
						return;
					}
				}
				// In-order packet: record its timestamp and sequence and clear the gap counter.
				keyTimecode = timestamp.get();
				lastSequence = sequence.longValue();
				gapCount = 0;

				// The first descriptor byte holds X (bit 7), N (bit 5), S (bit 4) and the
				// partition index (low three bits).
				if (bitHeaderOffset < limit)
				{
					// parse the first payload descriptor byte
					int X = buf[offset+bitHeaderOffset];
					bitHeaderOffset++;

					int extendedControlBits = (X >> 7) & 1;

					int II = 0;
					int L = 0;
					int T = 0;
					int K = 0;
					int bNBit = (X >> 5) & 1;
					int bSBit = (X >> 4) & 1;
					int bPriBit = (X & 7);

					// The X extension byte flags the optional picture ID (I), TL0PICIDX (L), TID
					// (T) and KEYIDX (K) fields that follow.
					if (extendedControlBits == 1)
					{
						if (bitHeaderOffset >= limit)
							return;

						X = buf[offset+bitHeaderOffset];
						bitHeaderOffset++;

						II = (X >> 7) & 1;
						L = (X >> 6) & 1;
						T = (X >> 5) & 1;
						K = (X >> 4) & 1;
					}

					// The picture ID is 7 bits, or 15 bits when its top bit is set.
					if(II != 0)
					{
						if (bitHeaderOffset >= limit)
							return;

						// check the M bit of the picture ID
						X = buf[offset+bitHeaderOffset];
						bitHeaderOffset++;

						int pid = X & 0x7F;
						int mBit = (X >> 7) & 1;
						if(mBit==1)
						{
							if (bitHeaderOffset >= limit)
								return;

							// For example, bytes 0x81 0x02 give pid = (1 << 8) | 2 = 258.
							pid = (pid << 8) | (buf[offset+bitHeaderOffset] & 0xFF);
							bitHeaderOffset++;
						}
					}
					// The TL0PICIDX byte is stepped over.
					if(L != 0)
					{
						if (bitHeaderOffset >= limit)
							return;

						X = buf[offset+bitHeaderOffset];
						bitHeaderOffset++;
					}
					// The TID/KEYIDX share one byte, which is consumed here.
					if((T != 0) || (K != 0))
					{
						if (bitHeaderOffset >= limit)
							return;
						X = buf[offset+bitHeaderOffset];
						int tidBit = T==0?0:((X >> 6) & 3);
						int keyIdx = K==0?0:((X >> 8) & 7);
						bitHeaderOffset++;
					}

					// A packet with no bytes after the descriptor adds nothing, though its
					// sequence was already accepted.
					if (bitHeaderOffset < limit)
					{
						// new VP8 packet
						startPacket(timestamp.get());

						// check for keyframe (start of partition 0 with the P bit of the payload header cleared)
						if (bSBit==1 && bPriBit == 0 && (buf[offset + bitHeaderOffset] & 1) == 0)
						{
							// A keyframe needs S set, partition 0 and the low bit of the first VP8
							// header byte clear. The type persists on currentPacket for the
							// remaining fragments.
							currentPacket.setFrameType(1);
							if (needCodecConfig)
							{
								// Width and height sit at bytes 6–9 as little-endian 14-bit values
								// with the top two scale bits masked off. For example, bytes 0x80
								// 0x02 give width (0x02 & 0x3F) << 8 | 0x80 = 640.
								if((bitHeaderOffset + 10) < limit)
								{
									int width = (buf[offset + bitHeaderOffset + 6+1] & 0x3F) << 8 | (int)(buf[offset + bitHeaderOffset + 6] & 0xFF);
									int height = (buf[offset + bitHeaderOffset + 8+1] & 0x3F) << 8 | (int)(buf[offset + bitHeaderOffset + 8] & 0xFF);

									MediaCodecInfoVideo vci = new MediaCodecInfoVideo();
									vci.setCodecId(8);
									vci.setVideoWidth(width);
									vci.setVideoHeight(height);
									vci.setDisplayWidth(width);
									vci.setDisplayHeight(height);
									byte[] codecConfigBytes = WebMUtils.videoCodecConfigToWebMTrack(vci, 0, 0);
									// Storing the config lets isCodecConfig turn true, after which
									// sendPacket writes VP8 frames instead of holding them back.
									rtpTrack.setCodecConfig(codecConfigBytes);
									needCodecConfig = false;
								}
							}
						}

						// add the frame data
						PacketFragment fragment = new PacketFragment(buf, offset + bitHeaderOffset, limit - bitHeaderOffset);
						currentPacket.addFragment(fragment);

						// send the packet if the M bit is set
						if (isMLast==1)
						{
							// The marker bit ends the frame, so it is sent immediately rather than
							// waiting for the next timestamp.
							if (currentPacket!= null)
								sendPacket(rtpTrack, currentPacket, false);
							currentPacket = null;
						}
					}
				}
			}// Process frames
		}
		catch(Exception ex)
		{
			// Any exception loses this packet but leaves the assembly state as it was.
			WMSLoggerFactory.getLogger(RTPDePacketizerQuicktimeH264.class).error(Base64.equals(6, ""), ex);
		}
	}

	/**
	 * Registers this object as the RTCP listener's timecode provider so that RTCP events can query
	 * getAdjTimecode.
	 */
	public void startup(RTPTrack rtpTrack)
	{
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
