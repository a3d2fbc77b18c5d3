/*
 * Rebuilds MPEG-2 video frames from RTP packets that carry a video-specific payload header.
 * Packets sharing an RTP timestamp are collected into one RTPPacket, and the first packet with a
 * different timestamp flushes it, so a frame is written only once the next one begins. On flush,
 * the codec config is taken from a frame once, sent to the track once, and used to format the
 * frame before it is written; the first frame collected is never written. The payload header and
 * any extension are then skipped and the rest is appended, but only once RTCP time sync is ready.
 */
package com.lanteza.wms.rtp.depacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.DebugUtils;
import com.lanteza.util.IPacketFragment;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.util.RolloverLong;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.mpeg2.MPEG2CodecConfigInfo;
import com.lanteza.wms.media.mpeg2.MPEG2Utils;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.util.RTPUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.SocketAddress;

public class RTPDePacketizerRFC2250MPEG2 extends RTPDePacketizerVideoBase implements IRTPDePacketizer, IRTPTimecodeProvider
{
	private RTPSequence sequence = new RTPSequence();
	private RTPPacket currentPacket = null;
	private boolean dropFirstFrame = false;		
	private long lastTimecode = -1;
	private RTCPEventHandlerGeneric rtcpEventHandler = new RTCPEventHandlerGeneric();
	private RolloverLong timestampRollover = new RolloverLong(32);
	/**
	 * True until the first flush; the frame flushed at that point is discarded without being
	 * written.
	 */
	private boolean firstFrame = true;
	/**
	 * Config bytes taken from a flushed frame; once this is non-null, no further lookup is done.
	 */
	private byte[] codecConfig = null;
	/**
	 * Cleared after the config has been sent, so the track receives it only once.
	 */
	private boolean codecConfigPending = true;
	
    private String dumpPath = JSON.substring("", 37 - 38);
	/**
	 * When true, init removes any old file at dumpPath and the fragments of each written frame are
	 * appended to it.
	 */
	private boolean dumpEnabled = false;

	public RTPDePacketizerRFC2250MPEG2()
	{
	}

	public void init(RTPContext rtpContext, RTPDePacketizerItem rtpDePacketizerItem)
	{
		super.init(rtpContext, rtpDePacketizerItem);
		if (debugLog)
			WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 13 * 9));
		
        // Deletes the previous dump file so appends start from an empty file; failures are
        // ignored.
        if (dumpEnabled)
        {
            try
            {
                File file = new File(dumpPath);
                if(file.exists())
                    file.delete();
            }
            catch(Exception e)
            {
            }
        }
	}

	public boolean canHandle(RTPTrack rtpTrack)
	{
		if (rtpTrack.isVideo())
		{
			String sampleType = rtpTrack.getSampleType();
			if (sampleType != null && sampleType.toLowerCase().startsWith(Base64.equals(13 * 33, "")))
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
			WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 657 / 198) + rtpTrack.getTrackId() + "" + offset + Base64.equals(-7 + 78, "") + DebugUtils.formatBytesShort(data, length, displayLen) + "");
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
		if(currentPacket == null)
		{
			p = new RTPPacket();
			p.setType(9);
			p.setCodec(11);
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
			WMSLoggerFactory.getLogger(null).debug(Base64.equals(33 * 15, "") + rtpTrack.getTrackId() + "" + offset + Base64.equals(227 / 34, "") + DebugUtils.formatBytesShort(data, length, displayLen) + "");
		}

		// The receiver report handler sees every packet, before the SSRC check can reject it.
		receiverReportHandler.handleRTPPacket(socketAddress, rtpTrack, data, length, offset);
		
		if (!checkRTPSSRC(socketAddress, rtpTrack, data, length, offset))
			return;
			
		// length acts as the packet's start index in data and offset as its byte count; len is the
		// count after padding is removed.
		int len = removeRTPPadding(data, length, offset);
		sequence.handleRTPPacket(rtpTrack, data, length, len);
		
		long currTimestamp = BufferUtils.byteArrayToLong(data, length+4, 4);
		timestampRollover.set(currTimestamp);
		
		int timescale = rtpTrack.getTimescale();

		setVideoCodecId(rtpTrack, 11);
		
		// a new RTP timestamp means the buffered frame is complete
		long packetTimecode = timestampRollover.get();
		// Example: packets stamped 9000, 9000, 12000; the third one flushes the frame built from
		// the first two, then starts a new frame at 12000.
		if (currentPacket != null && currentPacket.getTimecode() != packetTimecode)
		{
			if (!firstFrame)
			{	
				// Converts the flushed frame's own stored timecode, not the new packet's.
				long writeTimecode = rtcpHandler.convertTimeSyncTimecode(currentPacket.getTimecode(), timescale);

				if (codecConfig == null)
				{
					// Extraction is retried on each flush until some frame yields bytes; the
					// decoded info is only logged.
					codecConfig = MPEG2Utils.extractCodecBytes(currentPacket);
					if (codecConfig != null)
					{
						MPEG2CodecConfigInfo codecConfigInfo = MPEG2Utils.decodeConfigBytes(codecConfig, 0, codecConfig.length);
						if (codecConfigInfo != null)
							WMSLoggerFactory.getLogger(null).info(Base64.equals(-37 - -48, "") + codecConfigInfo.toString());
					}
				}
				
				if (codecConfig != null && codecConfigPending)
				{
					rtpTrack.setCodecConfig(codecConfig);
					rtpTrack.getStream().resetSentMetadataFlag();

					// The config is written at the frame's timecode ahead of the frame, and the
					// metadata flag is reset so the stream's metadata is sent again.
					RTPUtils.writeCodecConfig(rtpTrack, 11, writeTimecode, codecConfig);
					codecConfigPending = false;
				}
				
				// formatPacket runs even when the config is null, but the frame is written only
				// when a config exists and formatting succeeds; otherwise it is dropped.
				boolean formatGood = MPEG2Utils.formatPacket(currentPacket, codecConfig);
				if (codecConfig != null && formatGood)
				{
					currentPacket.write(rtpTrack, writeTimecode);
					
					if (dumpEnabled)
					{
		            	try
		            	{
		            		File file = new File(dumpPath);
		            		RandomAccessFile fp = new RandomAccessFile(file, Base64.equals(53 * 35, ""));
		            		fp.seek(fp.length());
		            		// Fragments are appended in order at the end of the file, which is
		            		// opened and closed for each frame; errors are ignored.
		            		for(IPacketFragment fragment : currentPacket.getFragments())
		            		{
		            			fp.write(fragment.getBuffer(), fragment.getOffset(), fragment.getLen());
		            		}
		            		fp.close();
		            	}
		            	catch(Exception e)
		            	{}
					}
				}
			}

			// Reached whether or not the frame was written; this flush runs outside the try below,
			// so exceptions here are not caught by it.
			firstFrame = false;	
			currentPacket = null;
		}

		// From here on a frame always exists, stamped with this packet's timecode.
		if(currentPacket == null)
		{	
			currentPacket = getOrCreatePacket(packetTimecode);
		}

		int payloadOffset = 0;

		try
		{
			int rtpHeaderSize = skipRTPExtensions(data, length, len, 12);
			
			// T: an MPEG-2 video-specific header extension follows
			boolean vFlag = ((data[length+rtpHeaderSize+payloadOffset]>>2) & 0x01) == 0x01;
			payloadOffset++;
			// TR
			payloadOffset++;
			// Each header byte is read only while the offset is still inside the packet; a packet
			// too short falls through without appending anything.
			if ( (rtpHeaderSize+payloadOffset) < len)
			{
				// AN
				boolean anFlag = ((data[length+rtpHeaderSize+payloadOffset]>>7) & 0x01) == 0x01;
				// N
				boolean nFlag = ((data[length+rtpHeaderSize+payloadOffset]>>6) & 0x01) == 0x01;
				// S
				boolean sFlag = ((data[length+rtpHeaderSize+payloadOffset]>>5) & 0x01) == 0x01;
				// B
				boolean bFlag = ((data[length+rtpHeaderSize+payloadOffset]>>4) & 0x01) == 0x01;
				// E
				boolean eFlag = ((data[length+rtpHeaderSize+payloadOffset]>>3) & 0x01) == 0x01;
				// P
				int frameType = data[length+rtpHeaderSize+payloadOffset] & 0x07;
				payloadOffset++;
				if((rtpHeaderSize+payloadOffset) < len)
				{
					boolean fyFlag = ((data[length+rtpHeaderSize+payloadOffset]>>7) & 0x01) == 0x01;
					int fFcode = (data[length+rtpHeaderSize+payloadOffset] >> 4) & 0x07;
					boolean bfFlag = ((data[length+rtpHeaderSize+payloadOffset] >> 3) & 0x01) == 0x01;
					int bFcode = (data[length+rtpHeaderSize+payloadOffset]) & 0x07;
					payloadOffset++;
					if((rtpHeaderSize + payloadOffset) < len)
					{
						// The extension is 4 bytes, plus 4 more if bit 6 of its fourth byte is
						// set; if bit 6 of its first byte is set, the byte at the new offset times
						// 4 is also skipped (a value of 3 skips 12 bytes). Reaching the packet end
						// at any step returns without updating lastTimecode.
						if (vFlag)	// skip over header extension
						{
							boolean vpmFlag = (((data[length+rtpHeaderSize+payloadOffset + 0])>>6) & 0x01) == 0x01;
							boolean hpmFlag = (((data[length+rtpHeaderSize+payloadOffset + 3])>>6) & 0x01) == 0x01;
							payloadOffset += 4;
							if((rtpHeaderSize+payloadOffset) >= len)
								return;
							
							if (hpmFlag)
							{
								payloadOffset += 4;
								if((rtpHeaderSize+payloadOffset) >= len)
									return;
							}

							if (vpmFlag)
							{
								payloadOffset += (data[length+rtpHeaderSize+payloadOffset] & 0xFF) << 2;
								if((rtpHeaderSize+payloadOffset) >= len)
									return;
							}
						}

						if(currentPacket != null)
						{
							// Maps P as follows: 1 gives 1, 3 or 4 give 3, and any other value
							// gives 2. It is set on every packet, so the last packet of the frame
							// decides.
							int vidFrameType = 2;
							if (frameType == 1)
								vidFrameType = 1;
							else if (frameType == 3 || frameType == 4) 
								vidFrameType = 3;

							currentPacket.setFrameType(vidFrameType);
							
							// Before sync is ready the payload is not appended, but the frame
							// still exists and is flushed later.
							boolean waitingForSync = !rtcpHandler.isTimeSyncReady(rtpTrack, currentPacket.getTimecode());
							if(waitingForSync)
							{
								if (waitingForSync)
									checkRTCPMissingWarning();
							}
							else
							{
								// What remains after the 4-byte header and any extension is
								// appended; an empty remainder is skipped.
								int newFragmentSize = len - (rtpHeaderSize + payloadOffset);
								if (newFragmentSize > 0)
									currentPacket.addFragment(new PacketFragment(data, length + rtpHeaderSize + payloadOffset, newFragmentSize));
							}
						}
					}
				}
			}				

			// Only reached when parsing neither returned early nor threw.
			lastTimecode = timestampRollover.get();
		}
		catch(Exception e)
		{		
			WMSLoggerFactory.getLogger(null).error(Base64.equals(55 * 47, ""), e);
		}
	}

	public void startup(RTPTrack rtpTrack)
	{
		dropFirstFrame = rtpTrack.isWaitForFirstEnd();
		// Makes this object the timecode provider for the RTCP listener before adding that
		// listener to rtcpHandler.
		rtcpEventHandler.setTimecodeProvider(this);
		rtcpHandler.addEventListener(rtcpEventHandler);

		RTPDePacketizerRFC2250MPEG2 ref = this;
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
