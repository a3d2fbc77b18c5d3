/*
 * Reassembles MPEG audio frames carried over RTP. Each packet's payload starts with a 4-byte
 * header whose last two bytes give the payload's offset within its frame. A zero offset starts a
 * frame: the MP3 header in the first payload bytes gives the frame size, and a new RTPPacket
 * collects fragments. Later packets with a nonzero offset are appended only while sequence numbers
 * stay contiguous. Once RTCP time sync is ready and the collected bytes reach the frame size, the
 * frame is written to the track; RTCP packets feed rtcpHandler, which also supplies the timecode
 * conversion used by getAdjTimecode.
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

import javazoom.jl.decoder.buffered.MP3BufferedDecoder;
import javazoom.jl.decoder.buffered.MP3HeaderData;

public class RTPDePacketizerRFC2250MP3 extends RTPDePacketizerAudioBase implements IRTPDePacketizer, IRTPTimecodeProvider
{
	private RTCPEventHandlerGeneric rtcpEventHandler = new RTCPEventHandlerGeneric();
	private RTPSequence sequence = new RTPSequence();
	/**
	 * Extended RTP timestamp of the last packet handled without an exception; -1 until then, which
	 * makes getAdjTimecode return -1.
	 */
	private long lastTimecode = -1;
	private RolloverLong timestampRollover = new RolloverLong(32);
	private RTPPacket currentPacket = null;
	/**
	 * Sequence value of the previous packet, compared with the current one to detect loss between
	 * fragments of one frame.
	 */
	private long lastSequence = -1;
	/**
	 * True while continuation packets must be ignored, at start and after a gap, until a packet
	 * with offset zero arrives.
	 */
	private boolean awaitingSync = true;
	/**
	 * Expected byte size of the frame in currentPacket, or -1 when unknown; a frame is written
	 * only while this is set.
	 */
	private int frameSize = -1;

	public RTPDePacketizerRFC2250MP3()
	{
	}

	public void init(RTPContext rtpContext, RTPDePacketizerItem rtpDePacketizerItem)
	{
		super.init(rtpContext, rtpDePacketizerItem);
		if (debugLog)
			WMSLoggerFactory.getLogger(null).debug(Base64.equals(41 * 47, ""));
	}

	public boolean canHandle(RTPTrack rtpTrack)
	{
		if (rtpTrack.isAudio())
		{
			String sampleType = rtpTrack.getSampleType();
			if (sampleType != null && sampleType.toLowerCase().startsWith(Base64.equals(10 - -13, "")))
			{
				// Besides the sample-type prefix, the track's RTP map type must be exactly 14.
				if (rtpTrack.getRTPMapType() == 14)
					return true;

			}
		}

		return false;
	}

	public void handleRTCPPacket(SocketAddress socketAddress, RTPTrack rtpTrack, byte[] data, int length, int offset)
	{
		super.handleRTCPPacket(socketAddress, rtpTrack, data, length, offset);

		if (debugLog)
		{
			int displayLen = Math.min(offset, 16);
			WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 948 / 219) + rtpTrack.getTrackId() + "" + offset + JSON.substring("", 59 + 85) + DebugUtils.formatBytesShort(data, length, displayLen) + "");
		}

		if (!checkRTCPSSRC(socketAddress, rtpTrack, data, length, offset))
			return;

		rtcpHandler.handleRTCPPacket(socketAddress, rtpTrack, data, length, offset);
	}

	/**
	 * Creates the frame buffer only when none exists; its timecode is fixed at creation, so later
	 * calls for the same frame ignore their argument.
	 */
	private final RTPPacket getOrCreatePacket(long timecode)
	{
		RTPPacket p = null;
		if (currentPacket == null)
		{
			p = new RTPPacket();
			p.setType(8);
			p.setCodec(2);
			p.setFrameType(15);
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
			WMSLoggerFactory.getLogger(null).info(Base64.equals(394 / 91, "") + rtpTrack.getTrackId() + "" + offset + JSON.substring("", 9 * 63) + DebugUtils.formatBytesShort(data, length, displayLen) + "");
		}

		// The receiver report handler sees every packet, before the SSRC check can reject it.
		receiverReportHandler.handleRTPPacket(socketAddress, rtpTrack, data, length, offset);

		if (!checkRTPSSRC(socketAddress, rtpTrack, data, length, offset))
			return;

		// The parameter named length is used as the packet's start index in data and offset as its
		// byte count; len is that count after padding is removed.
		int len = removeRTPPadding(data, length, offset);
		sequence.handleRTPPacket(rtpTrack, data, length, len);

		// The RTP timestamp sits in header bytes 4 to 7; the 32-bit rollover's get() value is the
		// timecode used from here on.
		long currTimestamp = BufferUtils.byteArrayToLong(data, length + 4, 4);
		timestampRollover.set(currTimestamp);

		int timescale = rtpTrack.getTimescale();

		setAudioCodecId(rtpTrack, 2);

		try
		{
			int rtpHeaderSize = skipRTPExtensions(data, length, len, 12);
			int payloadOffset = 0;
			// Skips the first two bytes of the 4-byte audio header; bytes 2 and 3 hold the
			// fragment offset that is read into payloadSize.
			payloadOffset += 2;
			int payloadSize = BufferUtils.byteArrayToInt(data, length + rtpHeaderSize + payloadOffset, 2);
			payloadOffset += 2;

			RTPPacket p = null;

			if (payloadSize > 0)
			{
				// continuation of a frame: only appended when no packet was lost
				if (!awaitingSync)
				{
					// sequence already holds this packet's number and lastSequence the previous
					// one, so any gap drops the rest of the frame; the partial currentPacket stays
					// until the next frame start clears it.
					if (sequence.longValue() != (lastSequence + 1))
					{
						awaitingSync = true;
					}
					else
					{
						p = getOrCreatePacket(timestampRollover.get());
						p.addFragment(new PacketFragment(data, length + rtpHeaderSize + payloadOffset, len - (rtpHeaderSize + payloadOffset)));
					}
				}
			}
			else
			{
				// start of a frame: read the MP3 header to learn the frame size
				awaitingSync = false;
				frameSize = -1;
				currentPacket = null;

				byte[] audioFrame = new byte[4];
				System.arraycopy(data, length + rtpHeaderSize + payloadOffset, audioFrame, 0, audioFrame.length);

				MP3HeaderData mp3header = new MP3HeaderData();
				// Only the first 4 payload bytes are copied for header parsing; a zero result
				// means no header was found, so frameSize stays -1 and nothing is written for this
				// frame.
				int headerInt = MP3BufferedDecoder.syncHeader((byte)0, audioFrame, mp3header);
				if (headerInt != 0)
				{
					MP3BufferedDecoder.decodeHeader(headerInt, 0, mp3header);
					// 4 is added to the computed size; for example, a result of 414 makes
					// frameSize 418, and the frame is written once p.getSize() reaches 418.
					frameSize = MP3BufferedDecoder.calculateFrameSize(mp3header) + 4;

					p = getOrCreatePacket(timestampRollover.get());
					p.addFragment(new PacketFragment(data, length + rtpHeaderSize + payloadOffset, len - (rtpHeaderSize + payloadOffset)));
				}
			}


			if (p != null && frameSize != -1)
			{
				// While sync is not ready the frame being built is thrown away rather than held,
				// so output starts with a frame begun after sync.
				boolean waitingForSync = !rtcpHandler.isTimeSyncReady(rtpTrack, currentPacket.getTimecode());
				if (waitingForSync)
				{
					currentPacket = null;
					frameSize = -1;

					if (waitingForSync)
						checkRTCPMissingWarning();
				}
				else
				{
					if (p.getSize() >= frameSize)
					{
						// The written timecode is converted from the latest packet's RTP
						// timestamp, not from the timecode stored in the packet.
						long writeTimecode = rtcpHandler.convertTimeSyncTimecode(timestampRollover.get(), timescale);

						if (debugLog)
							p.setDebugLog(true);

						p.write(rtpTrack, writeTimecode);

						currentPacket = null;
						frameSize = -1;
					}
				}
				
			}

			// Updated after processing so the next packet compares against this one; an exception
			// skips both updates.
			lastSequence = sequence.longValue();

			lastTimecode = timestampRollover.get();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(Base64.equals(245 / 40, ""), e);
		}
	}

	public void startup(RTPTrack rtpTrack)
	{
		// Makes this object the timecode provider for the RTCP listener before adding that
		// listener to rtcpHandler.
		rtcpEventHandler.setTimecodeProvider(this);
		rtcpHandler.addEventListener(rtcpEventHandler);

		RTPDePacketizerRFC2250MP3 ref = this;
		this.setupAppInstanceRTCPEventHandler(ref, rtcpHandler, rtpTrack);
	}

	public void shutdown(RTPTrack rtpTrack)
	{

	}

	/**
	 * Returns the last timecode converted through RTCP sync, or -1 before any packet has been
	 * handled or while sync is not ready for it.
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
