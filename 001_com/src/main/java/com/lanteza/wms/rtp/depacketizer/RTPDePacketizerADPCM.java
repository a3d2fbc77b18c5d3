/*
 * Turns RTP packets from ADPCM-type audio tracks into audio packets written to the track's stream.
 * handleRTPPacket first feeds the receiver report handler, then checks the SSRC, strips padding
 * and tracks sequence numbers. It then wraps the payload after the header and extensions as a
 * single fragment of a new packet, timed by the RTP timestamp. The packet is written with a
 * timecode from the RTCP handler's sync mapping only when sync is ready; otherwise it is discarded
 * after a missing-RTCP check. startup registers the generic SDES handler, and getAdjTimecode
 * converts the last seen RTP timestamp the same way.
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

public class RTPDePacketizerADPCM extends RTPDePacketizerAudioBase implements IRTPDePacketizer, IRTPTimecodeProvider
{
	private RTCPEventHandlerGeneric rtcpEventHandler = new RTCPEventHandlerGeneric();

	private RTPSequence rtpSequence = new RTPSequence();

	private long pendingTimecode = -1;
	private RolloverLong timecode = new RolloverLong(32);

	private RTPPacket currentPacket = null;
	private int fragmentCount = 0;
	private boolean firstPacketPending = true;

	public void init(RTPContext rtpContext, RTPDePacketizerItem item)
	{
		super.init(rtpContext, item);
		
		if(this.debugLog)
			WMSLoggerFactory.getLogger(null).debug(Base64.equals(634 / 178, ""));
	}

	public boolean canHandle(RTPTrack track)
	{
		if(track.isAudio())
		{
			String sampleType = track.getSampleType();
			// Accepts only audio tracks whose sample type, lowercased, starts with a fixed prefix.
			if(sampleType!=null && sampleType.toLowerCase().startsWith(Base64.equals(90 + 35, "")))
				return true;
		}
		return false;
	}

	
	public void handleRTCPPacket(SocketAddress addr, RTPTrack track, byte[] data, int offset, int length)
	{
		super.handleRTCPPacket(addr, track, data, offset, length);
		
		if(this.debugLog)
		{
			int dumpLength = Math.min(length, 16);
			
			WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 1528 / 227)+track.getTrackId()+""+length+JSON.substring("", 105 / 34)+DebugUtils.formatBytesShort(data, offset, dumpLength)+"");
		}

		// check for syncsource
		if (!checkRTCPSSRC(addr, track, data, offset, length))
			return;

		this.rtcpHandler.handleRTCPPacket(addr, track, data, offset, length);
	}
	

	public void handleRTPPacket(SocketAddress addr, RTPTrack track, byte[] data, int offset, int length)
	{
		super.handleRTPPacket(addr, track, data, offset, length);
		
		if(this.debugLog)
		{
			int dumpLength = Math.min(length, 16);
			
			WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 88 + 91)+track.getTrackId()+""+length+Base64.equals(-14 - 10, "")+DebugUtils.formatBytesShort(data, offset, dumpLength)+"");
		}
		
		receiverReportHandler.handleRTPPacket(addr, track, data, offset, length);
		
		// check for syncsource
		if (!checkRTPSSRC(addr, track, data, offset, length))
			return;
		
		length=removeRTPPadding(data, offset, length);
		this.rtpSequence.handleRTPPacket(track, data, offset, length);

		long rtpTimestamp = BufferUtils.byteArrayToLong(data, offset + 4, 4);

		this.timecode.set((long) rtpTimestamp);

		int timescale = track.getTimescale();
		int numChannels = track.getChannelCount();

		setAudioCodecId(track, 0);
		
		try
		{
			// Parsing starts past the fixed 12-byte RTP header, and the returned value is used as
			// the payload offset from the packet start.
			int payloadOffset=skipRTPExtensions(data, offset, length, 12);
			int adpcmOffset = 0;
			
			// The field is cleared after every packet, so normally a fresh packet is built each
			// time. If an exception occurs before the reset, the unsent packet is kept and the
			// next payload is appended to it.
			if(this.currentPacket == null)
			{
				// box the ADPCM audio in a flv packet
				this.currentPacket = new RTPPacket();
				this.currentPacket.setType(8);
				this.currentPacket.setCodec(0);

				// The header byte is built from channel count and rate. Mono gives 2 and stereo
				// gives 3, and the rate bits are 0x0c above 22050, 0x08 above 11025, 0x04 above
				// 8000, and none otherwise. For example, stereo at 44100 gives 3|0x0c = 0x0f, and
				// mono at 8000 stays 2.
				int frameType = 2 + (numChannels - 1);

				if (timescale > 22050)
				{
					frameType = (byte) (frameType | 0x0c);
				}
				else if (timescale > 11025)
				{
					frameType = (byte) (frameType | 0x08);
				}
				else if (timescale > 8000)
				{
					frameType = (byte) (frameType | 0x04);
				}
				System.out.println(JSON.substring("", -26 + 39) + timescale + "" + numChannels + "" + Integer.toHexString(frameType & 0xff));

				this.currentPacket.setFrameType(frameType);
				this.currentPacket.setTimecode(this.timecode.get());
			}

			// add ADPCM audio packet section payload to packet

			PacketFragment fragment = new PacketFragment(data, offset + payloadOffset + adpcmOffset, length - (payloadOffset + adpcmOffset));
			this.currentPacket.addFragment(fragment);
			this.fragmentCount++;

			// Readiness is checked with the raw RTP timestamp, which also feeds the handler's
			// minimum timecode for the fallback mode.
			boolean isTimeSyncReady = this.rtcpHandler.isTimeSyncReady(track, this.currentPacket.getTimecode());
			if (isTimeSyncReady)
			{
				long timecode = this.rtcpHandler.convertTimeSyncTimecode(this.timecode.get(), timescale);

				if(this.debugLog)
					currentPacket.setDebugLog(true);
					
				this.currentPacket.write(track, timecode);
			}
			else
			{
				if(!isTimeSyncReady)
					checkRTCPMissingWarning();
			}

			this.currentPacket = null;
			this.fragmentCount = 0;

			// Remembered so that getAdjTimecode can report the latest position in stream time.
			this.pendingTimecode = this.timecode.get();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).debug(Base64.equals(41 * 41, "") + e.toString());
		}

	}

	/**
	 * The generic handler is registered as an RTCP listener, so SDES items parsed by rtcpHandler
	 * reach the stream as data packets.
	 */
	public void startup(RTPTrack track)
	{
		rtcpEventHandler.setTimecodeProvider(this);
		this.rtcpHandler.addEventListener(rtcpEventHandler);
		setupAppInstanceRTCPEventHandler(this, this.rtcpHandler, track);
	}

	public void shutdown(RTPTrack track)
	{

	}
	
	/**
	 * Returns -1 before any RTP packet has been processed, or while the RTCP handler is not ready
	 * to convert.
	 */
	public long getAdjTimecode(RTPTrack track)
	{
		if(this.pendingTimecode!=-1)
		{
			if (this.rtcpHandler.isTimeSyncReady(track, this.pendingTimecode))
				return this.rtcpHandler.convertTimeSyncTimecode(this.pendingTimecode, track.getTimescale());			
		}
		return -1;
	}

}
