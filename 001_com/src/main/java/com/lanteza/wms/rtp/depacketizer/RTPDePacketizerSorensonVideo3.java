package com.lanteza.wms.rtp.depacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BitReader;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.DebugUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.RolloverLong;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.model.RTPTrack;

import java.net.SocketAddress;

public class RTPDePacketizerSorensonVideo3 extends RTPDePacketizerVideoBase implements IRTPDePacketizer, IRTPTimecodeProvider
{
	private RTPSequence sequence = new RTPSequence();
	private long lastTimecode = -1;
	private RTCPEventHandlerGeneric rtcpEventHandler = new RTCPEventHandlerGeneric();
	/**
	 * Wraps the 32-bit RTP timestamp read from header bytes 4 to 7.
	 */
	private RolloverLong timestamp = new RolloverLong(32);
	
	private boolean waitForFirstEnd = false;

	public RTPDePacketizerSorensonVideo3()
	{
	}

	@Override
	public void init(RTPContext rtpContext, RTPDePacketizerItem rtpDePacketizerItem)
	{
		super.init(rtpContext, rtpDePacketizerItem);
		
		if (debugLog)
			WMSLoggerFactory.getLogger(null).debug(JSON.substring("",375/59));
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
				if (sampleTypeLC.startsWith(Base64.equals(43*49, "")))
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
			WMSLoggerFactory.getLogger(null).debug(Base64.equals(59 - -48, "") + track.getTrackId() + "" + length + JSON.substring("",23*55) + DebugUtils.formatBytesShort(buffer, offset, logPacketLength) + "");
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
			WMSLoggerFactory.getLogger(null).debug(JSON.substring("",45*9) + track.getTrackId() + "" + length + JSON.substring("",330/85) + DebugUtils.formatBytesShort(buffer, offset, logPacketLength) + "");
		}

		receiverReportHandler.handleRTPPacket(srcAddr, track, buffer, offset, length);

		// A packet from another SSRC returns here, after it has been counted for receiver reports
		// but before it changes sequence or timestamp state.
		if (!checkRTPSSRC(srcAddr, track, buffer, offset, length))
			return;

		length = removeRTPPadding(buffer, offset, length);

		sequence.handleRTPPacket(track, buffer, offset, length);

		long nTimestamp = BufferUtils.byteArrayToLong(buffer, offset + 4, 4);

		timestamp.set(nTimestamp);

		int timescale = track.getTimescale();
		
		setVideoCodecId(track, 2);

		try
		{
			// Prints up to the first 128 bytes of the packet on every call, whether or not
			// debugLog is set.
			System.out.println(DebugUtils.formatBytes(buffer, offset, Math.min(length, 128)));

			System.out.println(Base64.equals(27*61, "")+timestamp.get()+Base64.equals(91+86, "")+length+JSON.substring("",59*5)+sequence.longValue());


	    	int hlen = 0;
			
			int poffset 					= skipRTPExtensions(buffer, offset, length, 12);

			// The reader is bounded at offset + length, the end of the padding-stripped packet.
			BitReader reader 				= new BitReader(buffer, offset + length);
			// skip counts bits, so the payload's byte position is multiplied by eight; with offset
			// 0 and a 12-byte header with no extensions this skips 96 bits.
			reader.skip((offset + poffset + hlen) << 3);
			
			// After one skipped bit, three one-bit fields are read in order.
			reader.skip(1);
			int frame_type 					= reader.getInt(1);
			int deblocking_flag 		= reader.getInt(1);
			int quantizer 					= reader.getInt(1);

			// Only reached when parsing succeeds, so an exception leaves lastTimecode at the
			// previous packet's value.
			lastTimecode = timestamp.get();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(Base64.equals(66 + 65, ""), e);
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
		// Returns -1 until a timestamp has been stored and RTCP sync covers it.
		if (lastTimecode != -1 && rtcpHandler.isTimeSyncReady(track, lastTimecode))
			return rtcpHandler.convertTimeSyncTimecode(lastTimecode, track.getTimescale());
		return -1;
	}

}
