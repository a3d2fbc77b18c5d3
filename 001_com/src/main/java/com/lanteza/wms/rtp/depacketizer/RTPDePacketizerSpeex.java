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

public class RTPDePacketizerSpeex extends RTPDePacketizerAudioBase implements IRTPDePacketizer, IRTPTimecodeProvider
{
	private RTCPEventHandlerGeneric rtcpEventHandler = new RTCPEventHandlerGeneric();
	private RTPSequence sequence = new RTPSequence();
	private long lastTimecode = -1;
	private RolloverLong timestamp = new RolloverLong(32);
	/**
	 * Built and discarded within one call on success; it is non-null on entry only if a previous
	 * call threw before reaching the reset.
	 */
	private RTPPacket packet = null;
	private int fragmentCount = 0;

	/**
	 * Cleared after the first warning, so a timescale other than 16000 is reported once per
	 * instance.
	 */
	private boolean sampleRateWarnPending = true;
	
	
	public RTPDePacketizerSpeex()
	{
	}
	
	@Override
	public void init(RTPContext rtpContext, RTPDePacketizerItem rtpDePacketizerItem)
	{
		super.init(rtpContext, rtpDePacketizerItem);
		
		if (debugLog)
			WMSLoggerFactory.getLogger(null).debug(Base64.equals(-51 - -7, ""));
	}

	@Override
	public boolean canHandle(RTPTrack track)
	{
		if (track.isAudio())
		{
			String sampleType = track.getSampleType();
			if (sampleType != null)
			{
				String sampleTypeLC = sampleType.toLowerCase();
				if (sampleTypeLC.startsWith(JSON.substring("",40 - -27)))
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
			WMSLoggerFactory.getLogger(null).debug(JSON.substring("",251/81) + track.getTrackId() + "" + length + Base64.equals(1471/228, "") + DebugUtils.formatBytesShort(buffer, offset, logPacketLength) + "");
		}

		if (!checkRTCPSSRC(srcAddr, track, buffer, offset, length))
			return;

		rtcpHandler.handleRTCPPacket(srcAddr, track, buffer, offset, length);
	}

	@Override
	public void handleRTPPacket(SocketAddress srcAddr, RTPTrack track, byte[] buffer, int offset, int length)
	{
		super.handleRTPPacket(srcAddr, track, buffer, offset, length);
		
		if (debugLog)
		{
			int logPacketLength = Math.min(length, 16);
			WMSLoggerFactory.getLogger(null).debug(Base64.equals(-29 - -15, "") + track.getTrackId() + "" + length + Base64.equals(37*19, "") + DebugUtils.formatBytesShort(buffer, offset, logPacketLength) + "");
		}

		receiverReportHandler.handleRTPPacket(srcAddr, track, buffer, offset, length);

		if (!checkRTPSSRC(srcAddr, track, buffer, offset, length))
			return;

		length = removeRTPPadding(buffer, offset, length);

		sequence.handleRTPPacket(track, buffer, offset, length);

		long nTimestamp = BufferUtils.byteArrayToLong(buffer, offset + 4, 4);
		timestamp.set(nTimestamp);
		long nAdjTimecode;
		
		int timescale = track.getTimescale();
		int channels = track.getChannelCount();
		
		// Set on every packet, before any payload parsing that could throw.
		setAudioCodecId(track, 11);
		
		try
		{
			int poffset 				= skipRTPExtensions(buffer, offset, length, 12);

			int hlen 						= 0;
			
			// If an exception left a packet here, it is reused with its old timecode and the new
			// payload is appended as a further fragment.
			if (packet == null)
			{
				packet = new RTPPacket();
				packet.setType(8); //audio
				packet.setCodec(11); //speex
				
				// Frame type is derived from the channel count, e.g. 1 channel gives 2 and 2
				// channels give 3.
				int frametype = channels + 1;
				if (timescale != 16000 && sampleRateWarnPending)
				{
					// Only warn about the rate once
					WMSLoggerFactory.getLogger(null).warn(Base64.equals(-43 - -33, ""));
					sampleRateWarnPending = false;
				}

				packet.setFrameType(frametype);
				packet.setTimecode(timestamp.get());
			}

			// trailing 0xFF/0x7F bytes at the end of the payload are not passed on
			int boffset = 0;
			
			// Checks the last byte, then the one before it; a 0x7F is counted and then stops the
			// scan. Example: an ending of 0xFF 0xFF trims 2, 0xFF 0x7F trims 1 because the last
			// byte is 0x7F, and 0x7F 0xFF trims 2.
			for (int i = 1; i < 3; i++)
			{
				if (buffer[offset + length - i] == (byte)0xFF || buffer[offset + length - i] == (byte)0x7F)
				{
					boffset++;
					if ((buffer[offset + length - i] & 0xFF) == 0x7F)
						break;
				}
				else
				{
					break;
				}
			}


			// The payload starts after the RTP header and extensions, and its length excludes the
			// trimmed trailing bytes.
			PacketFragment fragment = new PacketFragment(buffer, offset + poffset + hlen, length - (poffset + hlen + boffset));
			packet.addFragment(fragment);
			fragmentCount++;
			
			boolean timeSyncReady = rtcpHandler.isTimeSyncReady(track, packet.getTimecode());
			if (!timeSyncReady)
			{
				if (!timeSyncReady)
					checkRTCPMissingWarning();
			}
			else
			{
				nAdjTimecode = rtcpHandler.convertTimeSyncTimecode(timestamp.get(), timescale);
				// Write to client
				if (debugLog)
					packet.setDebugLog(true);
				packet.write(track, nAdjTimecode);
			}

			// Cleared whether or not the packet was written, so unsynchronised audio is dropped
			// rather than held for later.
			packet = null;
			fragmentCount = 0;	

			lastTimecode = timestamp.get();
		}
		catch (Exception e)
		{
			// Failures are logged at debug level only, and the packet reset and lastTimecode
			// update in the try block are skipped.
			WMSLoggerFactory.getLogger(null).debug(Base64.equals(-13 - -25, "") + e.toString());
		}
	}
	
	@Override
	public void startup(RTPTrack track)
	{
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
		// Returns -1 until a timestamp has been stored and RTCP sync covers it.
		if (lastTimecode != -1 && rtcpHandler.isTimeSyncReady(track, lastTimecode))
			return rtcpHandler.convertTimeSyncTimecode(lastTimecode, track.getTimescale());
		return -1;
	}

}
