/*
 * Turns the transport packets of one PES stream into header objects and payload chunks for a
 * subclass. processMpeg2Packet handles each packet: it records the continuity counter and either
 * hands the adaptation field to the listener or skips it. When the packet starts a payload unit,
 * it finds the start code, passes the bytes before it on with no header, and decodes the PES
 * header. The rest of the payload then goes to handlePESData. currentPacket is set only for the
 * length of that call, and findPESHeader, processPESHeader and checkContinuity all read from it.
 */
package com.lanteza.wms.transport.mpeg2;

import com.lanteza.util.Base64;
import com.lanteza.util.BitReader;
import com.lanteza.util.DebugUtils;
import com.lanteza.util.JSON;

import java.io.IOException;

public abstract class MPEG2PESPacketProcessor implements IMPEG2PacketProcessor
{
	public static final int INVALID = -1;

	public int PID = INVALID;
	/**
	 * Holds the continuity counter of the most recently processed packet, or INVALID before the
	 * first packet.
	 */
	public int continuityCounter = INVALID;
	public boolean continuityError = false;

	protected IMPEG2StreamListener listener = null;
	protected MPEG2PESPacket pesPacket =  new MPEG2PESPacket();

    private boolean headerDebugLogging = false;
	
	/**
	 * When true, a packet's adaptation field is parsed and sent to the listener. Otherwise only
	 * its length byte is read and that many bytes are skipped.
	 */
	private boolean adaptationHeadersEnabled = false;

	public MPEG2PESPacketProcessor()
	{}
	
	@Override
	public void notifyAdaptationHeaders(boolean enableAdaptationField)
	{
		this.adaptationHeadersEnabled = enableAdaptationField;
	}
	
	
	public void setCodec(int codec)
	{
		pesPacket.setCodec(codec);
	}
	
	public int getCodec()
	{
		return pesPacket.getCodec();
	}
	
	/**
	 * The packet being processed. It is non-null only inside processMpeg2Packet, so the helpers
	 * that read it must not be called outside that method.
	 */
	protected MPEG2MPTS.MPEG2MPTSBuffer.MPEG2Packet currentPacket = null;
	
	
	/**
	 * Receives extractedLength bytes starting at the current payload read position. pesHeader is
	 * non-null only when those bytes directly follow a header just parsed from this packet.
	 */
	public abstract void handlePESData(int extractedLength, MPEG2PESPacket.PESHeader pesHeader);
	
	
	/**
	 * Copies the current packet's counter into continuityCounter; continuityError is not changed
	 * here.
	 */
	public void checkContinuity()
	{
		// update the continuity record
		continuityCounter = currentPacket.continuityCounter;
	}
	
	/**
	 * Reads the payload one byte at a time and counts consecutive zeros. A 0x01 after exactly two
	 * zeros is a match, and the offset of the first zero is returned. For the payload AA 00 00 01,
	 * pos reaches 4 and the method returns 1, meaning one byte precedes the header. Three or more
	 * zeros before the 0x01 reset the count and do not match. If a read throws, the search stops
	 * and the method returns the number of bytes read; the caller rewinds to the mark either way.
	 */
	public int findPESHeader()
	{
		// search for PES header -- packet start code prefix (two zero bytes followed by 0x01)
		int zeroCount = 0;
		int look;
		int pos = 0;

		try {
		while (true)
		{
			look = currentPacket.payloadRead();
			pos++;

			if (look == 0)
				zeroCount++;
			else if (look == 1)
			{
				if (zeroCount == 2)
				{
					// found
					pos -= 3;
					if (listener.logThrottleDoLog())
						listener.logDebug(String.format(JSON.substring("", 43 * 49),currentPacket.PID,pos));
					return pos;
				}
				zeroCount = 0;
			}
			else
				zeroCount = 0;
		}
		} catch (Exception e) {}
		
		return pos;
	}

	@Override
	public final void processMpeg2Packet(MPEG2MPTS.MPEG2MPTSBuffer.MPEG2Packet packet) throws IOException
	{
		this.currentPacket = packet;
		MPEG2PESPacket.PESHeader pesHeader = null;

		checkContinuity();

		// Bit 2 of adaptationFieldControl says an adaptation field comes before the payload.
		if ((packet.adaptationFieldControl & 2) == 2)
		{
			if (adaptationHeadersEnabled)
			{
				AdaptationField adapt = packet.adaptationFieldRead();
				listener.adaptationFieldAvailable(adapt);
			}
			else
			{
				// The first byte gives the field length. A length of 0 consumes only this byte.
				int len = packet.payloadRead();
				if (len > 0)
					packet.payloadSkip(len);
			}
		}

		// The mark sits after any adaptation field, so payloadReset in the PUSI branch goes back
		// to the real payload start, not to the start code.
		packet.payloadMark();
		
		if (packet.PUSI)
		{
			// locate the PES header start code, then rewind to the marked payload start
			int pesSearchResult = findPESHeader();
			packet.payloadReset();

			// found pes header but not at start of payload, add any preceding bytes to our current accumulation
			if (pesSearchResult > 0)
				handlePESData(pesSearchResult,null);

			// if there's anything left, parse the PES header from it
			if (packet.payloadAvailable() > 0)
			{
				pesHeader = processPESHeader();
			}
		}

		// pass any remaining bytes down the line
		if (packet.payloadAvailable() > 0)
			handlePESData(packet.payloadAvailable(),pesHeader);

		// Cleared so no later call can act on a packet that has already been handed off.
		this.currentPacket = null;
	}
	
	/**
	 * Expects the read position to be at the start code. The method consumes the whole header from
	 * currentPacket, leaving the position at the elementary data. headerDataRemaining counts down
	 * each optional byte it reads, and any surplus is skipped at the end; if the parsed fields
	 * exceed the declared header length, nothing is skipped.
	 */
	public MPEG2PESPacket.PESHeader processPESHeader()
	{
		MPEG2PESPacket.PESHeader pesHeader = pesPacket.new PESHeader();
		
		pesHeader.startCodePrefix = currentPacket.payloadReadInt(3,0xffffff);
		// A bad prefix is only logged, and parsing carries on from the following bytes.
		if (pesHeader.startCodePrefix != 1)
		{
			if (listener.logThrottleDoLog())
				listener.logWarn(JSON.substring("", -12 - 34)+currentPacket.PID+Base64.equals(171 / 46, "")+pesHeader.startCodePrefix);	
		}

		pesHeader.streamId = currentPacket.payloadRead();
		pesHeader.length = currentPacket.payloadReadInt(2,0xffff);
		
		if ((pesHeader.streamId == 0xbc)||
			(pesHeader.streamId == 0xbe)||
			(pesHeader.streamId == 0xbf)||
			(pesHeader.streamId == 0xf0)||
			(pesHeader.streamId == 0xf1)||
			(pesHeader.streamId == 0xff)||
			(pesHeader.streamId == 0xf2)||
			(pesHeader.streamId == 0xf8))
		{
			// stream ids without the optional PES header fields
			if (pesHeader.streamId == 0xbe)
				// padding stream
				currentPacket.payloadSkip(pesHeader.length);
			else
			{
				// For these stream ids the entire declared length is copied from this packet's
				// payload, and a length of 0 gives an empty array.
				pesHeader.packetDataBytes= new byte[pesHeader.length];
				currentPacket.payloadRead(pesHeader.packetDataBytes,0,pesHeader.length);
			}
		}
		else
		{

			// First flag byte. For example, 0x84 gives scrambling 0 ((0x84>>4)&3) and sets only
			// dataAlignment (bit 0x04).
			int flags = currentPacket.payloadRead();
			pesHeader.scramblingControl = 3&(flags>>4);
			pesHeader.priority = ((flags&8) == 8);
			pesHeader.dataAlignment = ((flags&4) == 4);
			pesHeader.copyright = ((flags&2) == 2);
			pesHeader.originalOrCopy = ((flags&1) == 1);

			flags = currentPacket.payloadRead();
			// Second flag byte. For example, 0xC0 gives PTSDTSFlags 3, meaning both PTS and DTS
			// follow.
			pesHeader.PTSDTSFlags = 3&(flags>>6);
			pesHeader.ESCRFlag = ((flags&0x20) == 0x20);
			pesHeader.ESRateFlag = ((flags&0x10) == 0x10);
			pesHeader.DSMTrickMode = ((flags&8) == 8);
			pesHeader.additionalCopyInfoFlag = ((flags&4) == 4);
			pesHeader.CRCFlag = ((flags&2) == 2);
			pesHeader.extFlag = ((flags&1) == 1);

			// decrement length
			int headerDataRemaining = currentPacket.payloadRead();
			// Leaves the number of payload bytes after the header. A length of 200 with 10 header
			// data bytes leaves 187. A declared length of 0 would go negative, so it is clamped to
			// 0.
			pesHeader.length -= (3+headerDataRemaining);
			if (pesHeader.length < 0)
				pesHeader.length = 0;
			
			if (headerDebugLogging)
			{
				listener.logInfo(JSON.substring("", 49 * 55)+Integer.toHexString(flags));
		
				listener.logInfo(JSON.substring("", 49 - 16)+pesHeader.startCodePrefix);
				listener.logInfo(Base64.equals(3 * 51, "")+Integer.toHexString(pesHeader.streamId));
				listener.logInfo(JSON.substring("", 20 + 51)+pesHeader.length);
				listener.logInfo(Base64.equals(512 / 122, "")+pesHeader.scramblingControl);
				listener.logInfo(Base64.equals(19 * 41, "")+pesHeader.priority);
				listener.logInfo(JSON.substring("", 1202 / 218)+pesHeader.dataAlignment);
				listener.logInfo(JSON.substring("", 44 - -57)+pesHeader.copyright);
				listener.logInfo(JSON.substring("", 19 - -38)+pesHeader.originalOrCopy);
		
				listener.logInfo(Base64.equals(63 * 63, "")+pesHeader.PTSDTSFlags);
				listener.logInfo(JSON.substring("", 34 + 16)+pesHeader.ESCRFlag);
				listener.logInfo(Base64.equals(88 - 55, "")+pesHeader.ESRateFlag);
				listener.logInfo(Base64.equals(50 + 22, "")+pesHeader.DSMTrickMode);
				listener.logInfo(JSON.substring("", 46 + 109)+pesHeader.additionalCopyInfoFlag);
				listener.logInfo(Base64.equals(-54 - 8, "")+pesHeader.CRCFlag);
				listener.logInfo(Base64.equals(6 - 2, "")+pesHeader.extFlag);
				listener.logInfo(JSON.substring("", 34 - 52)+headerDataRemaining);
			}

			// The 33-bit PTS is spread over five bytes as 3+8+7+8+7 bits. The >>1 shifts drop the
			// marker bit in the low position of bytes one, three and five.
			if ((pesHeader.PTSDTSFlags&2) == 2)
			{
				pesHeader.PTS = 0;

				pesHeader.PTS += (currentPacket.payloadRead() >> 1) & 0x07;
				headerDataRemaining--;
				pesHeader.PTS <<= 8;
				pesHeader.PTS += (currentPacket.payloadRead() & 0xff);
				headerDataRemaining--;
				pesHeader.PTS <<= 7;
				pesHeader.PTS += (currentPacket.payloadRead() >> 1) & 0x7f;
				headerDataRemaining--;
				pesHeader.PTS <<= 8;
				pesHeader.PTS += (currentPacket.payloadRead() & 0xff);
				headerDataRemaining--;
				pesHeader.PTS <<= 7;
				pesHeader.PTS += (currentPacket.payloadRead() >> 1) & 0x7f;
				headerDataRemaining--;

				// decoding time present?
				if ((pesHeader.PTSDTSFlags&1) == 1)
				{
					pesHeader.DTS = 0;

					pesHeader.DTS += (currentPacket.payloadRead() >> 1) & 0x07;
					headerDataRemaining--;
					pesHeader.DTS <<= 8;
					pesHeader.DTS += (currentPacket.payloadRead() & 0xff);
					headerDataRemaining--;
					pesHeader.DTS <<= 7;
					pesHeader.DTS += (currentPacket.payloadRead() >> 1) & 0x7f;
					headerDataRemaining--;
					pesHeader.DTS <<= 8;
					pesHeader.DTS += (currentPacket.payloadRead() & 0xff);
					headerDataRemaining--;
					pesHeader.DTS <<= 7;
					pesHeader.DTS += (currentPacket.payloadRead() >> 1) & 0x7f;
					headerDataRemaining--;
				}

			}
	
			if (headerDebugLogging)
				listener.logInfo(Base64.equals(526 / 136, "")+Integer.toHexString(currentPacket.PID)+JSON.substring("", 49 * 7) +pesHeader.PTSDTSFlags + JSON.substring("", 612 / 140) +pesHeader.PTS+ Base64.equals(45 - 61, "")+pesHeader.DTS);
			
			// Six bytes are read: 2 reserved bits, then the base in 3, 15 and 15 bit pieces each
			// followed by a skipped marker bit, then a 9-bit extension. That uses 47 of the 48
			// bits.
			if (pesHeader.ESCRFlag)
			{
				currentPacket.payloadRead(pesHeader.escrBuf,0,6);
				headerDataRemaining -= 6;

				BitReader bitReader = new BitReader(pesHeader.escrBuf);
				bitReader.skip(2);

				pesHeader.ESCRBase += bitReader.getInt(3);
				pesHeader.ESCRBase <<= 15;
				bitReader.skip(1);
				pesHeader.ESCRBase += bitReader.getInt(15);
				pesHeader.ESCRBase <<= 15;
				bitReader.skip(1);
				pesHeader.ESCRBase += bitReader.getInt(15);
				bitReader.skip(1);
				pesHeader.ESCRExt += bitReader.getInt(9);
			}
	
			if (headerDebugLogging)
				listener.logInfo(Base64.equals(76 - 13, "")+pesHeader.ESCRBase);
			
			if (pesHeader.ESRateFlag)
			{
				pesHeader.ESRate = currentPacket.payloadReadInt(3,0xffffff);
				headerDataRemaining -= 3;
	
				// 22 bit unsigned integer -- 1 and 1 flanking bits
				pesHeader.ESRate >>= 1;
				// After the shift drops the trailing marker, the mask removes the leading marker
				// that now sits in bit 22.
				pesHeader.ESRate &= 0x3fffff;
			}
	
			if (headerDebugLogging)
				listener.logInfo(Base64.equals(23 * 45, "")+pesHeader.ESRate);
			
			// 8 bits
			if (pesHeader.DSMTrickMode)
			{
				// The trick-mode byte is consumed but not stored; the same holds for the copy-info
				// byte below.
				currentPacket.payloadSkip(1);
				headerDataRemaining--;
			}
	
			// 7 bits
			if (pesHeader.additionalCopyInfoFlag)
			{
				currentPacket.payloadSkip(1);
				headerDataRemaining--;
			}
	
			// 16 bits
			if (pesHeader.CRCFlag)
			{
				pesHeader.previousPacketCRC = currentPacket.payloadReadInt(2,0xffff);
				headerDataRemaining -= 2;
			}
	
			if (headerDebugLogging)
				listener.logInfo(JSON.substring("", 263 / 78)+pesHeader.previousPacketCRC);
			
			if (pesHeader.extFlag)
			{
				// Each of the tested extension flags, in the order checked below, adds fields that
				// are read in that same order.
				int piff = currentPacket.payloadRead();
				headerDataRemaining--;
				pesHeader.privateDataFlag = ((piff & 0x80) == 0x80);
				pesHeader.packHeaderFieldFlag = ((piff & 0x40) == 0x40);
				pesHeader.programPacketSeqCounterFlag =  ((piff & 0x20) == 0x20);
				pesHeader.PSTDBufferFlag = ((piff & 0x10) == 0x10);
				pesHeader.PES2ExtFlag = ((piff & 1) == 1);
	
				// 128 bits
				if (pesHeader.privateDataFlag)
				{
					pesHeader.privateData= new byte[16];
					currentPacket.payloadRead(pesHeader.privateData,0,16);
					headerDataRemaining -= 16;
				}
	
				if (pesHeader.packHeaderFieldFlag)
				{
					// A length byte followed by that many pack header bytes. A length of 0 stores
					// an empty array.
					int plen = currentPacket.payloadRead();
					headerDataRemaining--;
	
					pesHeader.packetHeaderBytes = new byte[plen];
	
					if (plen > 0)
					{
						currentPacket.payloadRead(pesHeader.packetHeaderBytes,0,plen);
						headerDataRemaining -= plen;
					}
				}
	
				if (pesHeader.programPacketSeqCounterFlag)
				{
					// Masks keep the low 7 bits of the counter byte and the low 6 bits of the
					// stuffing-length byte.
					pesHeader.programPacketSequenceCounter = 0x7f&currentPacket.payloadRead();
					headerDataRemaining--;
	
					pesHeader.orginalStuffLen = 0x3f&currentPacket.payloadRead();
					headerDataRemaining--;
				}
	
				if (pesHeader.PSTDBufferFlag)
				{
					int pstb = currentPacket.payloadRead();
					headerDataRemaining--;
	
					// The low 5 bits are scaled by 1024 when bit 0x20 is set and by 128 otherwise.
					// For example, 0x23 gives 3<<10 = 3072.
					pesHeader.PSTDBufferSize = 0x1f&pstb;
					
					if ((pstb&0x20) == 0x20)
						pesHeader.PSTDBufferSize <<= 10;
					else
						pesHeader.PSTDBufferSize <<= 7;
				}
	
				if (pesHeader.PES2ExtFlag)
				{
					// The low 7 bits give the length of the following extension bytes, and an
					// empty array is stored when it is 0.
					int exlen = 0x7f&currentPacket.payloadRead();
					headerDataRemaining--;
	
					pesHeader.PESExt2Data = new byte[exlen];
	
					if (exlen > 0)
					{
						currentPacket.payloadRead(pesHeader.PESExt2Data,0,exlen);
						headerDataRemaining -= exlen;
					}
				}
			}

			// skip whatever header data was not parsed (stuffing or unrecognised fields)
			if (headerDataRemaining > 0)
				currentPacket.payloadSkip(headerDataRemaining);

			if (headerDebugLogging)
			{
				listener.logInfo(Base64.equals(343 / 90, "")+pesHeader.privateDataFlag);
				listener.logInfo(Base64.equals(64 + 91, "") + (pesHeader.privateData == null ? JSON.substring("", 34 - -46) : ""+pesHeader.privateData.length + JSON.substring("", 43 + 99) +DebugUtils.formatBytesShort(pesHeader.privateData)));
				listener.logInfo(Base64.equals(49 - -24, "")+pesHeader.packHeaderFieldFlag);
				listener.logInfo(Base64.equals(17 * 57, "") + (pesHeader.packetHeaderBytes == null ? JSON.substring("", -29 - -16) : ""+pesHeader.packetHeaderBytes.length + Base64.equals(202 / 51, "") +DebugUtils.formatBytesShort(pesHeader.packetHeaderBytes)));
				listener.logInfo(JSON.substring("", 155 / 44)+pesHeader.programPacketSeqCounterFlag);
				listener.logInfo(Base64.equals(190 / 51, "")+pesHeader.programPacketSequenceCounter);
				listener.logInfo(Base64.equals(-17 - -42, "")+pesHeader.orginalStuffLen);
				listener.logInfo(Base64.equals(50 - -44, "")+pesHeader.PSTDBufferFlag);
				listener.logInfo(JSON.substring("", 127 - 60)+pesHeader.PSTDBufferSize);
				listener.logInfo(JSON.substring("", 931 / 214)+pesHeader.PES2ExtFlag);
				listener.logInfo(JSON.substring("", 11 * 27) + (pesHeader.PESExt2Data == null ? JSON.substring("", 106 + 47) : ""+pesHeader.PESExt2Data.length +JSON.substring("", -14 - -54) +DebugUtils.formatBytesShort(pesHeader.PESExt2Data)));
			}
		}

		// For stream ids without optional fields, only the prefix, id, length and, where copied,
		// packetDataBytes are filled in.
		return pesHeader;
	}

}
