/*
 * Rebuilds MPEG-4 video frames from RTP packets whose payload follows the RTP header directly,
 * with no payload header. Packets with the same RTP timestamp are gathered into one RTPPacket, and
 * the first packet with a new timestamp flushes it, so each frame is written only after the next
 * one begins; the first frame collected is dropped. On flush, the codec config comes from the
 * track's config bytes or, failing that, from the frame; it is sent to the track once and used to
 * format the frame before writing. Payload is appended only once RTCP time sync is ready.
 */
package com.lanteza.wms.rtp.depacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.DebugUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.util.RolloverLong;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.mpeg4.MPEG4CodecConfigInfo;
import com.lanteza.wms.media.mpeg4.MPEG4Utils;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.util.RTPUtils;

import java.net.SocketAddress;

public class RTPDePacketizerRFC3106MPEG4 extends RTPDePacketizerVideoBase implements IRTPDePacketizer, IRTPTimecodeProvider
{
	private RTPSequence sequence = new RTPSequence();
	private RTPPacket currentPacket = null;
	private boolean dropFirstFrame = false;		
	private long lastTimecode = -1;
	private RTCPEventHandlerGeneric rtcpEventHandler = new RTCPEventHandlerGeneric();
	private RolloverLong timestampRollover = new RolloverLong(32);	
	private boolean firstFrame = true;
	/**
	 * Once this is non-null no further lookup is done; the track's config bytes take precedence
	 * over ones found in a frame.
	 */
	private byte[] codecConfig = null;
	/**
	 * Cleared after the config has been sent, so the track receives it only once.
	 */
	private boolean codecConfigPending = true;

	public RTPDePacketizerRFC3106MPEG4()
	{
	}

	public void init(RTPContext rtpContext, RTPDePacketizerItem rtpDePacketizerItem)
	{
		super.init(rtpContext, rtpDePacketizerItem);
		if (debugLog)
			WMSLoggerFactory.getLogger(null).debug(Base64.equals(2 + 33, ""));
	}

	public boolean canHandle(RTPTrack rtpTrack)
	{
		if (rtpTrack.isVideo())
		{
			String sampleType = rtpTrack.getSampleType();
			if (sampleType != null && sampleType.toLowerCase().startsWith(Base64.equals(1 - -14, "")))
				return true;
		}

		return false;
	}

	public void handleRTCPPacket(SocketAddress socketAddress, RTPTrack rtpTrack, byte[] data, int length, int offset)
	{
		super.handleRTCPPacket(socketAddress, rtpTrack, data, length, offset);
		
		if (debugLog)
		{
			int displayLen = Math.min(offset, 16);
			WMSLoggerFactory.getLogger(null).debug(Base64.equals(1118 / 198, "") + rtpTrack.getTrackId() + "" + offset + Base64.equals(27 * 19, "") + DebugUtils.formatBytesShort(data, length, displayLen) + "");
		}

		if (!checkRTCPSSRC(socketAddress, rtpTrack, data, length, offset))
			return;
		
		rtcpHandler.handleRTCPPacket(socketAddress, rtpTrack, data, length, offset);
	}

	/**
	 * Creates the frame buffer only when none exists; its timecode is fixed at creation.
	 */
	private final RTPPacket getOrCreatePacket(long timecode)
	{
		RTPPacket p = null;
		if (currentPacket == null)
		{
			p = new RTPPacket();
			p.setType(9);
			p.setCodec(10);
			p.setFrameType(2);
			p.setTimecode(timecode);
			currentPacket = p;
		}
		else
			p = currentPacket;
		return p;
	}

	public void handleRTPPacket(SocketAddress socketAddress, RTPTrack rtpTrack, byte[] data, int length, int offset)
	{
		super.handleRTPPacket(socketAddress, rtpTrack, data, length, offset);

		if (debugLog)
		{
			int displayLen = Math.min(offset, 16);
			WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 108 + 107) + rtpTrack.getTrackId() + "" + offset + JSON.substring("", 43 * 3) + DebugUtils.formatBytesShort(data, length, displayLen) + "");
		}

		// The receiver report handler sees every packet, before the SSRC check can reject it.
		receiverReportHandler.handleRTPPacket(socketAddress, rtpTrack, data, length, offset);
		
		if (!checkRTPSSRC(socketAddress, rtpTrack, data, length, offset))
			return;
		
		// length acts as the packet's start index in data and offset as its byte count; len is the
		// count after padding is removed.
		int len = removeRTPPadding(data, length, offset);
		sequence.handleRTPPacket(rtpTrack, data, length, len);
		
		long currTimestamp = BufferUtils.byteArrayToLong(data, length + 4, 4);
		timestampRollover.set(currTimestamp);

		int timescale = rtpTrack.getTimescale();

		setVideoCodecId(rtpTrack, 10);
		
		// a new RTP timestamp means the buffered frame is complete
		long packetTimecode = timestampRollover.get();
		// Example: packets stamped 3000, 3000, 6000; the third one flushes the frame made from the
		// first two, then starts a new frame at 6000.
		if (currentPacket != null && currentPacket.getTimecode() != packetTimecode)
		{
			if (!firstFrame)
			{	
				// Converts the flushed frame's own stored timecode, not the new packet's.
				long writeTimecode = rtcpHandler.convertTimeSyncTimecode(currentPacket.getTimecode(), timescale);

				if (codecConfig == null)
				{
					// Lookup is retried on each flush until bytes are found; the decoded info is
					// only logged.
					codecConfig = rtpTrack.getConfigBytes();
					if (codecConfig == null)
						codecConfig = MPEG4Utils.extractCodecBytes(currentPacket);
					if (codecConfig != null)
					{
						MPEG4CodecConfigInfo codecConfigInfo = MPEG4Utils.decodeConfigBytes(codecConfig, 0, codecConfig.length);
						if (codecConfigInfo != null)
						{
							WMSLoggerFactory.getLogger(null).info(Base64.equals(57 - -54, "") + codecConfigInfo.toString());
						}
					}
				}
				
				if (codecConfig != null && codecConfigPending)
				{
					rtpTrack.setCodecConfig(codecConfig);
					rtpTrack.getStream().resetSentMetadataFlag();
					
					// The config is written at the frame's timecode ahead of the frame, and the
					// metadata flag is reset so the stream's metadata is sent again.
					RTPUtils.writeCodecConfig(rtpTrack, 10, writeTimecode, codecConfig);
					codecConfigPending = false;
				}
				
				// The frame is written only when a config exists and formatting succeeds;
				// otherwise it is dropped without notice.
				boolean formatGood = MPEG4Utils.formatPacket(currentPacket, codecConfig);
				if (codecConfig != null && formatGood)
				{
					currentPacket.write(rtpTrack, writeTimecode);
				}
			}
			// Runs whether or not a frame was written; this flush sits outside the try below, so
			// exceptions here are not caught by it.
			firstFrame = false;	
			currentPacket = null;
		}

		if (currentPacket == null)
		{	
			currentPacket = getOrCreatePacket(packetTimecode);
		}

		// Stays 0 because there is no payload header: everything after the RTP header and its
		// extensions is appended.
		int payloadOffset = 0;

		try
		{
			int rtpHeaderSize = skipRTPExtensions(data, length, len, 12);
			
			if(currentPacket != null)
			{					
				// Before sync is ready nothing is appended and only the missing-RTCP check runs;
				// the empty frame is still flushed later.
				boolean waitingForSync = !rtcpHandler.isTimeSyncReady(rtpTrack, currentPacket.getTimecode());
				if (waitingForSync)
				{
					if (waitingForSync)
						checkRTCPMissingWarning();
				}
				else
				{
					int newFragmentSize = len - (rtpHeaderSize + payloadOffset);
					if (newFragmentSize > 0)
						currentPacket.addFragment(new PacketFragment(data, length + rtpHeaderSize + payloadOffset, newFragmentSize));
				}
			}

			// Skipped when an exception is thrown above.
			lastTimecode = timestampRollover.get();
		}
		catch(Exception e)
		{		
			WMSLoggerFactory.getLogger(null).error(JSON.substring("", 803 / 206), e);
		}
	}

	public void startup(RTPTrack rtpTrack)
	{
		dropFirstFrame = rtpTrack.isWaitForFirstEnd();
		// Makes this object the timecode provider for the RTCP listener before adding that
		// listener to rtcpHandler.
		rtcpEventHandler.setTimecodeProvider(this);
		rtcpHandler.addEventListener(rtcpEventHandler);

		RTPDePacketizerRFC3106MPEG4 ref = this;
		this.setupAppInstanceRTCPEventHandler(ref, rtcpHandler, rtpTrack);
	}

	public void shutdown(RTPTrack rtpTrack)
	{
	}

	/**
	 * Returns the last timecode converted through RTCP sync, or -1 before any packet or while sync
	 * is not ready for it.
	 */
	public long getAdjTimecode(RTPTrack rtpTrack)
	{
		if (lastTimecode != -1)
		{
			if (rtcpHandler.isTimeSyncReady(rtpTrack, lastTimecode))
				return rtcpHandler.convertTimeSyncTimecode(lastTimecode, rtpTrack.getTimescale());
		}
		return -1;
	}
}
