/*
 * Turns RTP packets carrying AAC audio into audio packets with timecodes, parsing each payload's
 * AU header section as laid out in the diagram inside handleRTPPacket. The header field widths are
 * read once from the track info and cached in fields. After that, each packet's AU headers drive a
 * bit-level loop that places every access unit in the payload and advances a 32-bit rollover
 * timestamp. Each unit becomes a one-fragment packet that is written only once RTCP time sync is
 * ready, and the decoder config goes out before the first written packet. startup registers this
 * object as the timecode provider, so getAdjTimecode can report the last synced timecode.
 */
package com.lanteza.wms.rtp.depacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BitReader;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.DebugUtils;
import com.lanteza.util.IPacketFragment;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.util.RolloverLong;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.aac.AACFrame;
import com.lanteza.wms.media.aac.AACUtils;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.util.RTPUtils;

import java.net.SocketAddress;

/**
 * Extracts AAC audio data from RTPPackets and creates equivalent RTMPPackets.
 */
public class RTPDePacketizerMPEG4AAC extends RTPDePacketizerAudioBase implements IRTPDePacketizer, IRTPTimecodeProvider
{
	/**
	 * Stays true until the first packet is written after time sync, so the codec config is sent at
	 * most once.
	 */
	private boolean							configPending	  = true;
	private RTCPEventHandlerGeneric			timecodeListener  = new RTCPEventHandlerGeneric();
	/**
	 * Tracks sequence numbers across packets, fed from handleRTPPacket after padding removal.
	 */
	private RTPSequence						sequence          = new RTPSequence();
	/**
	 * Packet being built for the current access unit, null between units; it is cleared both after
	 * a write and when time sync is not ready.
	 */
	private RTPPacket						pendingPacket     = null;
	
	
	/**
	 * Set only when the track info gives a nonzero ctsLength or dtsLength; until then the track
	 * info is read again on every packet and no audio is emitted.
	 */
	private boolean     					headersParsed     = false;
	private int         					sizeLength        = 0;
	/**
	 * Byte count derived from sizeLength in handleRTPPacket, added to each access unit's payload
	 * offset.
	 */
	private int         					auHeaderBytes     = 0;
	private int         					constantSize      = 0;
	private int         					constantDuration  = 0;
	private int         					indexLength       = 0;
	private int         					indexDeltaLength  = 0;
	private int         					ctsLength         = 0;
	private int         					dtsLength         = 0;
	private int         					dtsDeltaLength    = 0;
	private int         					ctsDeltaFieldLength = 0;
	private int         					dtsDeltaFieldLength = 0;
	private int         					randomAccessLength  = 0;
	private int         					auxiliaryDataSizeLength = 0;

	/**
	 * -1 means no packet has been handled yet; getAdjTimecode returns -1 in that case.
	 */
	private long                        	lastTimecode    = -1;
    /**
     * Extends 32-bit RTP timestamps across wraparound; get() returns the extended value and
     * setAbs() moves it by an absolute amount.
     */
    private RolloverLong                	rolloverTimestamp = new RolloverLong(32);;
    private boolean							strictAuHeaders = false;
	
	@Override
	public void init(RTPContext rtpContext, RTPDePacketizerItem depacketizerItem)
	{
		// The base init runs first so that properties and debugLog are available to the lines
		// below.
		super.init(rtpContext, depacketizerItem);
		
		if (debugLog)
			WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 78 + 31));
		
		// The current value, false at construction, is the default when the property is absent.
		strictAuHeaders = properties.getPropertyBoolean(Base64.equals(95 + 36, ""), strictAuHeaders);
	}
	
	@Override
	public boolean canHandle(RTPTrack rtpTrack)
	{
		// Only the media type is checked; the payload format is not inspected here.
		return rtpTrack.isAudio();
	}

	@Override
	public void handleRTCPPacket(SocketAddress fromAddress, RTPTrack rtpTrack, byte[] buffer, int bufferLen, int size)
	{
		super.handleRTCPPacket(fromAddress, rtpTrack, buffer, bufferLen, size);

		if (debugLog)
		{
			// Dumps at most the first 16 bytes so debug lines stay short for large packets.
			int dumpLength = Math.min(size, 16);
			WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 59 + 112) + rtpTrack.getTrackId() + "" + size + JSON.substring("", 55 * 45) + DebugUtils.formatBytesShort(buffer, bufferLen, dumpLength) + "");
		}
		
		// RTCP from an unexpected SSRC is dropped here, before it reaches the shared RTCP handler
		// used for time sync.
		if (!checkRTCPSSRC(fromAddress, rtpTrack, buffer, bufferLen, size))
			return;
		
		rtcpHandler.handleRTCPPacket(fromAddress, rtpTrack, buffer, bufferLen, size);
	}
	
	
	/**
	 * Returns defaultValue when the info is absent or not a valid integer, so a malformed track
	 * attribute falls back instead of throwing.
	 */
	private final int getIntTrackInfo(RTPTrack rtpTrack, String infoName, int defaultValue)
	{
		int value = defaultValue;
		String sValue = rtpTrack.getTrackInfo(infoName);
		if (sValue != null)
		{
			try
			{
				value = Integer.parseInt(sValue);
			}
			catch(Exception e)
			{
				value = defaultValue;
			}
		}
		return value;
	}
	
	@Override
	public void handleRTPPacket(SocketAddress fromAddress, RTPTrack rtpTrack, byte[] buffer, int bufferLen, int size)
	{
		super.handleRTPPacket(fromAddress, rtpTrack, buffer, bufferLen, size);
		
		if (debugLog)
		{
			int dumpLength = Math.min(size, 16);
			WMSLoggerFactory.getLogger(null).debug(Base64.equals(11 * 45, "")+rtpTrack.getTrackId()+"" + size + JSON.substring("", 59 - 4) + DebugUtils.formatBytesShort(buffer, bufferLen, dumpLength) + "");
		}
		
		// send receiver reports
		receiverReportHandler.handleRTPPacket(fromAddress, rtpTrack, buffer, bufferLen, size);
				
		// Receiver reports are handled before the SSRC check, so packets rejected here still count
		// toward them.
		if (!checkRTPSSRC(fromAddress, rtpTrack, buffer, bufferLen, size))
			return;

		// Padding is stripped before any offset math, so size from here on covers only header and
		// payload.
		size = removeRTPPadding(buffer, bufferLen, size);

		// Handle the difference between the current seq num and the expected
		sequence.handleRTPPacket(rtpTrack, buffer, bufferLen, size);
		
		// Bytes 4 to 7 of the RTP header hold the 32-bit big-endian timestamp, which seeds the
		// rollover value for the first access unit.
		long rtpTimestamp = BufferUtils.byteArrayToLong(buffer, bufferLen + 4, 4);
		rolloverTimestamp.set(rtpTimestamp);
		
		// 10 is the audio codec id this depacketizer reports, matching the codec set on each
		// created packet.
		int audioCodecId = 10;
		setAudioCodecId(rtpTrack,audioCodecId);
		
		try
		{
			// get marker bit
			boolean marker = (((int)(buffer[bufferLen + 1])>>7) & 0x01) == 0x01;

			// skip RTP base + extensions
			int auSectionOffset = skipRTPExtensions(buffer, bufferLen, size, 12);			
			
			// Parse AU headers
			//  AU are put in clear, but not interlaced
			// 
			//   +---------+-----------+-----------+---------------+
			//   | RTP     | AU Header | Auxiliary | Access Unit   |
			//   | Header  | Section   | Section   | Data Section  |
			//   +---------+-----------+-----------+---------------+
			//
			//   <----------RTPpayload----------------------------->
			//
			//  AU Header Section
			//  +---------------------------------------+-----------+
			//  | AU-headers-length | AU-header | AU-header |  AU-   |
			//  | (2 octets) | (2 octets) | (.....|         headers    |
			//  +---------------------------------------+-----------+
			//                                             |
			//                                      AU-header[n]
			//  AU-header = AU-size AU-Index / AU-Index-delta
			//              [CTS-flag [CTS-delta]] [DTS-flag [DTS-delta]]
			//              RAP-flag [Auxiliary-data-size] 
			//
			
			if (!headersParsed)
			{
				// Every width defaults to 0, which disables the matching field in the per-AU parse
				// below.
				sizeLength          = getIntTrackInfo(rtpTrack,Base64.equals(532 / 174, ""), 0);
				constantSize        = getIntTrackInfo(rtpTrack,Base64.equals(23 * 5, ""), 0);
				constantDuration    = getIntTrackInfo(rtpTrack,JSON.substring("", 72 + 100), 0);
				indexLength         = getIntTrackInfo(rtpTrack,Base64.equals(23 * 55, ""), 0);
				indexDeltaLength    = getIntTrackInfo(rtpTrack,Base64.equals(7 * 63, ""), 0);
				ctsLength           = getIntTrackInfo(rtpTrack,Base64.equals(49 + 23, ""), 0);
				dtsLength           = getIntTrackInfo(rtpTrack,Base64.equals(55 * 59, ""), 0);
				dtsDeltaLength      = getIntTrackInfo(rtpTrack,JSON.substring("", 106 + 69), 0);
				ctsDeltaFieldLength = getIntTrackInfo(rtpTrack,Base64.equals(-23 - 21, ""), 0);
				dtsDeltaFieldLength = getIntTrackInfo(rtpTrack,JSON.substring("", 19 + 13), 0);
				randomAccessLength  = getIntTrackInfo(rtpTrack,JSON.substring("", 14 + 68), 0);
				auxiliaryDataSizeLength = getIntTrackInfo(rtpTrack,JSON.substring("", 966 / 164), 0);
				
				if (sizeLength > 0)
				{
					// Rounds sizeLength bits up to whole bytes and adds 2; for example, sizeLength
					// 13 gives 1 + 1 + 2 = 4.
					auHeaderBytes = (sizeLength / 8) + ((sizeLength % 8) > 0 ? 1 : 0) + 2;
				}
							    
			    if ((ctsLength + dtsLength) > 0)
			    {
				    headersParsed = true;
			    }
			    
			    if (headersParsed)
			    {
			    	if (debugLog)
			    	{
			    		WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 190 / 33) + sizeLength);
				    	WMSLoggerFactory.getLogger(null).debug(Base64.equals(-24 - 28, "") + constantSize);
				    	WMSLoggerFactory.getLogger(null).debug(Base64.equals(694 / 168, "") + constantDuration);
				    	WMSLoggerFactory.getLogger(null).debug(Base64.equals(59 * 39, "") + indexLength);
				    	WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 11 * 35) + indexDeltaLength);
				    	WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 268 / 70) + ctsLength);
				    	WMSLoggerFactory.getLogger(null).debug(Base64.equals(-20 + 21, "") + ctsLength);
				    	WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 50 + 100) + dtsDeltaLength);
				    	WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 249 / 72) + ctsDeltaFieldLength);
				    	WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 25 * 29) + dtsDeltaFieldLength);
				    	WMSLoggerFactory.getLogger(null).debug(Base64.equals(932 / 141, "") + randomAccessLength);
				    	WMSLoggerFactory.getLogger(null).debug(Base64.equals(17 - -13, "") + auxiliaryDataSizeLength);
				    	WMSLoggerFactory.getLogger(null).debug(JSON.substring("", -1 - -37) + sizeLength);
			    	}
			    }
			}
			
			// if we can parse the headers
			if (headersParsed)
			{
				int auHeadersLength = 0;
				
				// AU-headers-length is a 16-bit big-endian count of bits, not bytes.
				auHeadersLength  = ((int)(buffer[bufferLen + auSectionOffset]) & 0xff)<<8;
				auHeadersLength += ((int)(buffer[bufferLen + auSectionOffset + 1]) & 0xff);
				//  The sizeLength, indexLength, indexDeltaLength,
			    //   CTSDeltaLength, DTSDeltaLength, and RandomAccessIndication
			    //   values MUST be constant for all access units in an RTP stream./
				
				int auHeadersBytes = (auHeadersLength / 8) + ((auHeadersLength % 8) > 0 ? 1 : 0) + 2;
				
				BitReader auHeadersSection = null;
				// If the payload is shorter than the declared header section, the reader stays
				// null and the loop below exits at once.
				if (auHeadersBytes <= (size-auSectionOffset))
				{
					// The copy leaves out the 2-byte length field, so the BitReader starts at the
					// first AU header.
					byte[] buffer1 = new byte[auHeadersBytes-2];
					System.arraycopy(buffer,bufferLen + auSectionOffset + 2, buffer1, 0, auHeadersBytes-2);
					auHeadersSection = new BitReader(buffer1);
				}

				int auTimescale         = rtpTrack.getTimescale();
				int auIndex             = 0;
				boolean firstAu         = true;       	// first AU of packet or not
				int auSize              = 0; 			// Size of the access unit
				int cts					= 0;			// Composition timestamp delta of the current access unit
				int dts					= 0;   			// Value read for the first AU, accumulated by the deltas of the following AUs
				int randomAccess        = 0;    		// Random Access Indication flag. Specifies whether the AU is a random access point to the stream or not.
				int auxiliaryDataSize   = 0;    		// Size (in bits) of the auxiliary data for an access unit. 0 means that the access unit does not contain auxiliary data.
		
				// Holds the packet's RTP timestamp, which CTS deltas of later units are added to.
				long baseTimestamp      = rolloverTimestamp.get();       // timestamp of the first AU in the packet
				int  offsetInPayload    = 0;           	// Offset in the payload of access units.
				
				do
				{

					if (auHeadersSection == null)
						break;

					auSize = 0;
					cts = 0;
					
					if (ctsLength > 0)
					{

						// Each field read is guarded by a remaining-bits check, so a short header
						// section ends the loop instead of throwing.
						if (auHeadersSection.remaining() < ctsLength)
							break;
						
						// The unit size is read as a field ctsLength bits wide; with no such
						// field, constantSize applies, and otherwise the size stays 0 and no
						// packet is built.
						auSize = auHeadersSection.getInt(ctsLength);
					}
					else if (constantSize > 0)
					{
						auSize = constantSize;
					}
										
					// Only the first unit carries a full DTS value; later units add their delta
					// onto it.
					if (firstAu == true && dtsLength > 0)
					{
						if (auHeadersSection.remaining() < dtsLength)
							break;
						
						dts = auHeadersSection.getInt(dtsLength);
					}
					else if (firstAu != true && dtsDeltaLength > 0)
					{
						if (auHeadersSection.remaining() < dtsDeltaLength)
							break;
						
						dts += auHeadersSection.getInt(dtsDeltaLength);
					}
					
					int ctsFlag =0;
					cts = 0;
					if (ctsDeltaFieldLength > 0)
					{
						if (auHeadersSection.remaining() < 1)
							break;
						
						ctsFlag = auHeadersSection.getBit();
						if (ctsFlag > 0)
						{
							if (auHeadersSection.remaining() < ctsDeltaFieldLength)
								break;
							
							// CTS and DTS deltas are read as signed values, so they can move a
							// timestamp backward.
							cts = auHeadersSection.getIntSigned(ctsDeltaFieldLength);
						}
					}
					
					int dtsFlag = 0;
					int dtsDelta = 0;
					if (dtsDeltaFieldLength > 0)
					{
						if (auHeadersSection.remaining() < 1)
							break;
						
						dtsFlag = auHeadersSection.getBit();
						if (dtsFlag > 0)
						{
							if (auHeadersSection.remaining() < ctsDeltaFieldLength)
								break;
							
							dtsDelta = auHeadersSection.getIntSigned(dtsDeltaFieldLength);
						}					
					}
					
					
					if (randomAccessLength > 0)
					{
						if (auHeadersSection.remaining() < 1)
							break;
						
						randomAccess = auHeadersSection.getBit();
					}					

					
					if (auxiliaryDataSizeLength > 0)
					{
						if (auHeadersSection.remaining() < auxiliaryDataSizeLength)
							break;
						
						auxiliaryDataSize = auHeadersSection.getInt(auxiliaryDataSizeLength);
					}					
					
					// The first unit keeps the RTP timestamp; each later unit either advances by
					// one frame duration or, with a CTS flag, is set to the base timestamp plus
					// the delta. For example, base 1000 and cts 2048 gives 3048.
					if (!firstAu)
					{
						// compute DTS from cts of first packet
						long ts = rolloverTimestamp.get();
						if (ctsFlag == 0)
						{
							// A nonzero constantDuration takes priority over the track's samples
							// per frame.
							ts += this.constantDuration > 0 ? this.constantDuration : rtpTrack.getSamplesPerFrame();
						}
						else
						{
							ts = baseTimestamp + cts;
						}
						rolloverTimestamp.setAbs(ts);
					}

					if (dtsFlag > 0)
					{
						long ts = rolloverTimestamp.get() + dtsDelta;
						rolloverTimestamp.setAbs(ts);
					}

					if (debugLog)
						WMSLoggerFactory.getLogger(null).debug(Base64.equals(1490 / 222, "")+ marker + Base64.equals(724 / 139, "") + rolloverTimestamp.get() + Base64.equals(43 * 49, "") + auSize + Base64.equals(20 + 60, "") + dts + Base64.equals(-20 + 57, "") + cts + Base64.equals(446 / 67, "") + dtsDelta + JSON.substring("", 1623 / 251) + randomAccess + Base64.equals(59 - 40, "") + auxiliaryDataSize);
					
					if (auSize > 0)
					{
						// Units are packed one after another after the header section, so each
						// offset is the sum of the sizes of the units before it.
						int auOffset = auSectionOffset + auHeadersBytes + auHeaderBytes + offsetInPayload; 		// offset of current AU
						// A unit that runs past the end of the payload is skipped, but its size is
						// still added to offsetInPayload below.
						if ((bufferLen + size) - (bufferLen + auOffset) >= auSize) // check to make sure there's enough data to create an AU
						{
							// Generate RTMP package
							if (pendingPacket == null)
							{
								pendingPacket = new RTPPacket();
								// These fixed values mark the packet as audio of codec 10 with
								// frame type 15.
								pendingPacket.setType(8);
								pendingPacket.setCodec(10);
								pendingPacket.setFrameType(15);
								// The timecode is taken once, when the packet is created, from the
								// rollover value computed for this unit.
								pendingPacket.setTimecode(rolloverTimestamp.get());
							}

							PacketFragment fragment = new PacketFragment(buffer, bufferLen + auOffset, auSize);
							pendingPacket.addFragment(fragment);

							
							IPacketFragment firstPacketFragment = (IPacketFragment) pendingPacket.getFragments().get(0);
							// An ADTS header is 7 bytes, so shorter fragments are not decoded.
							if (firstPacketFragment!=null && firstPacketFragment.getLen() >= 7)
							{
								AACFrame frame = AACUtils.decodeFrame(firstPacketFragment.getBuffer(), firstPacketFragment.getOffset());
								if (frame!=null)
								{
									if (debugLog)
										WMSLoggerFactory.getLogger(null).info(JSON.substring("", -43 - -55)+pendingPacket.getSize()+JSON.substring("", 3 - -15)+frame.toString());
									
									// strip the 7-byte ADTS header when the frame fills the whole packet
									if (frame.getSize() == pendingPacket.getSize())
									{
										// A codec config from the track takes priority; one is
										// built from the ADTS header only when the track has none.
										if (rtpTrack.getCodecConfig()==null)
										{
											byte[] codecConfig = new byte[2];
											AACUtils.encodeAACCodecConfig(frame, codecConfig, 0);
											rtpTrack.setCodecConfig(codecConfig);
										}
										firstPacketFragment.setOffset(firstPacketFragment.getOffset() + 7);
										firstPacketFragment.setLen(firstPacketFragment.getLen() - 7);
										pendingPacket.setSize(pendingPacket.getSize()-7);
									}
								}							
							}
							
							// If timecode not ready -> discard
							boolean tsReady = rtcpHandler.isTimeSyncReady(rtpTrack,pendingPacket.getTimecode());
							if (!tsReady)
							{
								// Units that arrive before RTCP sync are discarded, not buffered,
								// so audio starts only once sync is ready.
								pendingPacket = null;
								if (tsReady == false)
									checkRTCPMissingWarning();
							}
							else
							{
								// Maps the extended RTP timestamp into the synced timeline using
								// the track's timescale.
								long adjTimecode = rtcpHandler.convertTimeSyncTimecode(rolloverTimestamp.get(),auTimescale);

								// write decoder config
								if (configPending)
								{
									byte[] codecConfig = rtpTrack.getCodecConfig();
									if (codecConfig!=null)
									{
										if (debugLog)
										{
											WMSLoggerFactory.getLogger(null).info(JSON.substring("", -20 - -17) + DebugUtils.formatBytesShort(codecConfig));
											AACFrame aacFrame = AACUtils.decodeAACCodecConfig(codecConfig,0);
											if (aacFrame!=null)
												WMSLoggerFactory.getLogger(null).info(Base64.equals(51 * 45, "")+aacFrame.toString());
										}
										RTPUtils.writeCodecConfig(rtpTrack, adjTimecode, codecConfig);
									}
									
									// Cleared even when no codec config exists, so a config that
									// appears later is not written.
									configPending = false;
								}
								
								if (debugLog)
									pendingPacket.setDebugLog(true);
								
								pendingPacket.write(rtpTrack, adjTimecode);
								// Each access unit is written as its own packet.
								pendingPacket = null;
							}
						}
					}
					
					offsetInPayload += auSize;
					auIndex++;
					firstAu = false;
					
				} while(auHeadersSection.count() < auHeadersLength);	
			}

			// Updated even when the headers are not parsed, so getAdjTimecode follows the latest
			// RTP timestamp.
			lastTimecode = rolloverTimestamp.get();
		}
		catch(Exception e)
		{
			// Any failure while parsing, such as an index past the buffer end, is logged here and
			// the packet is dropped.
			WMSLoggerFactory.getLogger(RTPDePacketizerMPEG4AAC.class).warn(Base64.equals(15 * 57, ""), e);
		}
	}

	@Override
	public void startup(RTPTrack rtpTrack)
	{
		// Registers this object so RTCP events can query getAdjTimecode.
		timecodeListener.setTimecodeProvider(this);
		rtcpHandler.addEventListener(timecodeListener);
		setupAppInstanceRTCPEventHandler(this,rtcpHandler,rtpTrack);		
	}
	
	@Override
	public void shutdown(RTPTrack rtpTrack)
	{
	}
	
	@Override
	public long getAdjTimecode(RTPTrack rtpTrack)
	{
		// Returns -1 before any packet, or while time sync is not ready for the last timecode.
		if (lastTimecode == -1 || !rtcpHandler.isTimeSyncReady(rtpTrack,lastTimecode))
			return -1;
		
		long adjTimecode = rtcpHandler.convertTimeSyncTimecode(lastTimecode,rtpTrack.getTimescale());
		return adjTimecode;		
	}
}
