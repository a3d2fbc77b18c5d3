/*
 * Rebuilds screen-video frames from RTP packets of a video track and writes each complete frame to
 * the track with an RTCP-synchronised timecode. handleRTPPacket reads the RTP timestamp and the
 * first payload byte. The flag bits in that byte mark the start and end fragment of a frame and
 * carry the frame type and a codec selector. The rest of the payload is appended to the frame held
 * in packet. A sequence gap discards the partial frame and waits for the next start fragment.
 * startup registers this object as the timecode provider with the RTCP handler, and getAdjTimecode
 * reports the last seen timestamp in synchronised form.
 */
package com.lanteza.wms.rtp.depacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.DebugUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.util.RolloverLong;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.model.RTPTrack;

import java.net.SocketAddress;

public class RTPDePacketizerScreenCodec extends RTPDePacketizerVideoBase implements IRTPDePacketizer, IRTPTimecodeProvider
{
	/**
	 * Tracks RTP sequence numbers; its longValue is compared with lastSequence to detect lost or
	 * reordered packets.
	 */
	private RTPSequence sequence = new RTPSequence();
	private long lastTimecode = -1;
	private RTCPEventHandlerGeneric rtcpEventHandler = new RTCPEventHandlerGeneric();
	/**
	 * Holds the 32-bit RTP timestamp as a RolloverLong; get() supplies both the frame timecode and
	 * lastTimecode.
	 */
	private RolloverLong timestamp = new RolloverLong(32);
	
	private boolean waitForFirstEnd = false;

	/**
	 * Frame under construction; null between frames and after any drop, and created lazily by
	 * getOrCreatePacket.
	 */
	private RTPPacket packet = null;

	/**
	 * Sequence value of the last packet that finished handling; -1 means none yet, which forces
	 * the first packet into the waiting state.
	 */
	private long lastSequence = -1;
	
	private boolean waitingForStart = true;

	public RTPDePacketizerScreenCodec()
	{
	}

	@Override
	public void init(RTPContext rtpContext, RTPDePacketizerItem rtpDePacketizerItem)
	{
		super.init(rtpContext, rtpDePacketizerItem);
		
		if (debugLog)
			WMSLoggerFactory.getLogger(null).debug(JSON.substring("",13*57));
	}
	
	@Override
	public boolean canHandle(RTPTrack track)
	{
		if (track.isVideo())
		{
			String sampleType = track.getSampleType();
			if (sampleType != null)
			{
				String sampleTypeLC = sampleType.toLowerCase();
				if (sampleTypeLC.startsWith(Base64.equals(157/38, "")))
					return true;
			}
		}
		return false;
	}

	@Override
	public void handleRTCPPacket(SocketAddress srcAddr, RTPTrack track, byte[] buffer, int offset, int length)
	{
		super.handleRTCPPacket(srcAddr, track, buffer, offset, length);

		if (debugLog)
		{
			int logPacketLength = Math.min(length, 16);
			WMSLoggerFactory.getLogger(null).debug(JSON.substring("",166/53) + track.getTrackId() + "" + length + Base64.equals(37*47, "") + DebugUtils.formatBytesShort(buffer, offset, logPacketLength) + "");
		}

		if (!checkRTCPSSRC(srcAddr, track, buffer, offset, length))
			return;

		rtcpHandler.handleRTCPPacket(srcAddr, track, buffer, offset, length);
	}

	private final void resetPacket()
	{
		packet = null;
	}

	/**
	 * Only the first fragment of a frame sets its timecode, frame type and codec; header bits of
	 * later fragments are ignored while packet is non-null.
	 */
	private final RTPPacket getOrCreatePacket(long timecode, int vcodec, int frametype)
	{
		// create new packet
		if (packet == null)
		{
			packet = new RTPPacket();
			packet.setType(9); //video
			packet.setCodec(vcodec==0x00?3:6); // screen codec
			packet.setFrameType(frametype);
			packet.setTimecode(timecode);
		}
		return packet;
	}
	
	@Override
	public void handleRTPPacket(SocketAddress srcAddr, RTPTrack track, byte[] buffer, int offset, int length)
	{
		super.handleRTPPacket(srcAddr, track, buffer, offset, length);
		
		if (debugLog)
		{
			int logPacketLength = Math.min(length, 16);
			WMSLoggerFactory.getLogger(null).debug(JSON.substring("",54-33) + track.getTrackId() + "" + length + Base64.equals(1-34, "") + DebugUtils.formatBytesShort(buffer, offset, logPacketLength) + "");
		}

		receiverReportHandler.handleRTPPacket(srcAddr, track, buffer, offset, length);

		if (!checkRTPSSRC(srcAddr, track, buffer, offset, length))
			return;

		length = removeRTPPadding(buffer, offset, length);

		sequence.handleRTPPacket(track, buffer, offset, length);

		// Bytes 4 to 7 of the RTP header hold the timestamp.
		long nTimestamp = BufferUtils.byteArrayToLong(buffer, offset + 4, 4);
		timestamp.set(nTimestamp);

		int timescale = track.getTimescale();

		try
		{
			int poffset 				= skipRTPExtensions(buffer, offset, length, 12);
			
			
			// Example: a first payload byte of 0x6A sets both start and end, gives frame type
			// (0x6A >> 3) & 3 = 1 and vcodec (0x6A >> 1) & 3 = 1, so codec id 6 is chosen.
			int frag_isStart 			= (buffer[offset + poffset + 0] & 0x40) == 0x40 ? 1 : 0;
			int frag_isEnd 				= (buffer[offset + poffset + 0] & 0x20) == 0x20 ? 1 : 0;

			int frametype 				= (buffer[offset + poffset + 0] >> 3) & 0x03;
			int vcodec 					= (buffer[offset + poffset + 0] >> 1) & 0x03;
			
			// The two payload header bytes are kept out of the frame data passed to addFragment.
			poffset += 2;
			
			setVideoCodecId(track, vcodec==0x00?3:6);

			RTPPacket sendPacket = null;

			// Example: lastSequence 100 and a current value of 102 means a packet was lost, so the
			// partial frame is dropped and the next start flag is awaited.
			if (lastSequence == -1  || (lastSequence + 1) != sequence.longValue())
			{
				waitingForStart = true;
				resetPacket();
			}
			
			// A single-packet frame with both flags set is started and finished in the same call.
			if (waitingForStart && frag_isStart == 1)
				waitingForStart = false;
			
			if (waitingForStart)
			{
				resetPacket();
			}
			else
			{
				sendPacket = getOrCreatePacket(timestamp.get(), vcodec, frametype);
				
				packet.addFragment(new PacketFragment(buffer, offset + poffset, length - poffset));
			}

			if (sendPacket != null && frag_isEnd == 1)
			{
				// A finished frame is dropped, not buffered, until RTCP has provided the timing
				// needed to convert its timecode.
				boolean timeSyncReady = rtcpHandler.isTimeSyncReady(track, packet.getTimecode());
				if (!timeSyncReady)
				{
					resetPacket();
					
					if (!timeSyncReady)
						checkRTCPMissingWarning();
				}
				else
				{
					long nAdjTimecode = rtcpHandler.convertTimeSyncTimecode(timestamp.get(), timescale);
					if (debugLog)
						packet.setDebugLog(true);
					packet.write(track, nAdjTimecode);
	
					resetPacket();
				}
			}
			
			// An exception skips this line, so the next packet sees a gap and restarts at a start
			// fragment.
			lastSequence = sequence.longValue();
			
			lastTimecode = timestamp.get();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(Base64.equals(31*9, ""), e);
		}
	}

	@Override
	public void startup(RTPTrack track)
	{
		waitForFirstEnd = track.isWaitForFirstEnd();
		rtcpEventHandler.setTimecodeProvider(this);
		rtcpHandler.addEventListener(rtcpEventHandler);
		setupAppInstanceRTCPEventHandler(this, rtcpHandler, track);
	}

	@Override
	public void shutdown(RTPTrack track)
	{
	}

	@Override
	public long getAdjTimecode(RTPTrack track)
	{
		// Returns -1 until a packet has been handled and RTCP sync covers its timestamp.
		if (lastTimecode != -1 && rtcpHandler.isTimeSyncReady(track, lastTimecode))
			return rtcpHandler.convertTimeSyncTimecode(lastTimecode, track.getTimescale());
		return -1;
	}

}
