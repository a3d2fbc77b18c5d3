/*
 * Parses MPEG-2 PES data gathered as fragments. The outer packet adds fragments through
 * addFragment and keeps continuity state. The inner PESHeader decodes one PES packet from a
 * ByteBuffer in its constructor: the start code, stream id and length, then for most stream ids
 * the flag bytes and the optional fields those flags enable, and last the payload. findPESHeaders
 * takes the bytes from toArray and cuts them at each 00 00 01 start code found by findStartCode.
 * Both constructors call clear, which resets the state before reuse.
 */
package com.lanteza.wms.transport.mpeg2;

import com.lanteza.util.Base64;
import com.lanteza.util.BitReader;
import com.lanteza.util.DebugUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.wms.rtp.depacketizer.RTPPacket;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

public class MPEG2PESPacket extends RTPPacket
{
	
	/**
	 * Sentinel for continuityCounter meaning no counter has been recorded; clear sets it.
	 */
	public static final int INVALID = -1;

	public int continuityCounter;
	public boolean continuityCouterError;
	
	/**
	 * Running total of bytes added through addFragment, reset to 0 by clear.
	 */
	public int bufferPos = 0;
	public boolean packetStarted = false;

	/**
	 * Decodes one PES packet in the constructor that takes a ByteBuffer, leaving the results in
	 * public fields; the no-argument constructor leaves every field at its default (length -1, PTS
	 * and DTS -1).
	 */
	public class PESHeader
	{
		// debug
		private boolean debug = false;

		// picture 
		public static final int PES_PICTURE_START = 0x00;
		public static final int PES_USER_DATA = 0xB2;
		public static final int PES_SEQUENCE_HEADER = 0xB3;
		public static final int PES_SEQUENCE_ERROR = 0xB4;
		public static final int PES_EXTENSION = 0xB5;
		public static final int PES_SEQUENCE_END = 0xB7;
		public static final int PES_GROUP = 0xB8;
		
		// stream ID
		// program_stream_map            1011 1100
		// private_stream_1              1011 1101
		// padding_stream                1011 1110
		// private_stream_2              1011 1111
		// ECM                           1111 0000
		// EMM                           1111 0001
		// program_stream_directory      1111 1111
		// DSMCC                         1111 0010
		// H.222.1 type E                1111 1000
		// H.222.1 type A                1111 0100
		// H.222.1 type B                1111 0101
		// H.222.1 type C                1111 0110
		// H.222.1 type D                1111 0111
		
		public static final int PES_PROGRAM_MAP = 0xBC;
		public static final int PES_PRIVATE_STREAM_1 = 0xBD;
		public static final int PES_PADDING_STREAM = 0xBE;
		public static final int PES_PRIVATE_STREAM_2 = 0xBF;
		public static final int PES_ECM_STREAM = 0xF0;
		public static final int PES_EMM_STREAM = 0xF1;
		public static final int PES_DSMCC_STREAM = 0xF2;
		public static final int PES_H222_TYPE_A = 0xF4;
		public static final int PES_H222_TYPE_B = 0xF5;
		public static final int PES_H222_TYPE_C = 0xF6;
		public static final int PES_H222_TYPE_D = 0xF7;
		public static final int PES_H222_TYPE_E = 0xF8;
		public static final int PES_PROGRAM_STREAM_DIRECTORY = 0xFF;

		// size
		public int length = -1;

		// packet start
		public int startCodePrefix;		
		public int streamId; // stream_id
		// high [1 0 scramblingControl priority dataAlignment copyright originalOrCopy]
		public int scramblingControl;  // 2 bits
		public boolean priority;
		public boolean dataAlignment;
		public boolean copyright;
		public boolean originalOrCopy;
		
		// low [PTSDTSFlags ESCRFlag ESRateFlag DSMTrickMode additionalCopyInfoFlag CRCFlag extFlag]
		public int PTSDTSFlags; // 2 bits
		public boolean ESCRFlag;
		public boolean ESRateFlag;
		public boolean DSMTrickMode;
		public boolean additionalCopyInfoFlag;
		public boolean CRCFlag;
		public boolean extFlag;

		/**
		 * Stays -1 unless the PTS/DTS flags ask for it, so -1 means absent.
		 */
		public long PTS = -1; //(3) + 1 + (15) + 1 + (15) + 1;
		public long DTS = -1; //(3) + 1 + (15) + 1 + (15) + 1;

		public int ESCRBase = 0;
		public int ESCRExt = 0;
		/**
		 * Scratch space for the six ESCR bytes, filled only when ESCRFlag is set.
		 */
		public byte[] escrBuf = new byte[6];
		//integer PES-scrambling_control;     2 bits, scrambling mode of PES 
		//bit PES-priority;                   1 bit, PES packet is high priority 
		//bit data_alignment_indicator;       1 bit, next payload bytes start with video sync 
		//bit copyright;                      1 bit, PES packet contains copyrighted material 
		//bit original-or_copy;               1 bit, payload contains a copy of the original 
		
		public int ESRate  = 0;
		public int previousPacketCRC = 0;
		
		// PES extension
		public boolean privateDataFlag = false;
		public boolean packHeaderFieldFlag = false;
		public boolean programPacketSeqCounterFlag = false;
		public int orginalStuffLen = 0;
		public boolean PSTDBufferFlag = false;
		public boolean PES2ExtFlag = false;
		
		// private data
		public byte[] privateData = null;
		public byte[] packetHeaderBytes = null;
		public int programPacketSequenceCounter = 0;
		public int PSTDBufferSize = 0;
		public byte[] PESExt2Data = null;
		
		// packet data
		public byte[] packetDataBytes = null;
		
		public PESHeader()
		{
		
		}

		public PESHeader(ByteBuffer inBuf)
		{

			// Builds the 24-bit prefix from a short and a byte, so bytes 00 00 01 give 0x000001. A
			// mismatch is only printed; parsing carries on with the same buffer.
			startCodePrefix = inBuf.getShort() & 0xffff;
			startCodePrefix = (startCodePrefix << 8) | (inBuf.get() & 0xff);

			if (startCodePrefix != 0x01) 
			{
				// not a valid pes packet
				System.out.println(JSON.substring("", 413 / 72) + startCodePrefix);
			}

			streamId = inBuf.get() & 0xff;
			// Counts the bytes after this field; it is later reduced to the payload size.
			length = inBuf.getShort() & 0xffff;
			
			// The listed stream ids have no flag bytes or optional header, so for them length
			// stays as read and all of it is payload. Private stream 1 is not listed, so its
			// optional header is parsed.
			if (streamId != PES_PROGRAM_MAP && streamId != PES_PADDING_STREAM && streamId != PES_PRIVATE_STREAM_2
					&& streamId != PES_ECM_STREAM && streamId != PES_EMM_STREAM
					&& streamId != PES_PROGRAM_STREAM_DIRECTORY
					&& streamId != PES_DSMCC_STREAM && streamId != PES_H222_TYPE_E)
			{
				int high = inBuf.get() & 0xff;
				
				scramblingControl = (high >> 4) & 0x3;
				priority = ((high & 0x08) == 0x08);
				dataAlignment = ((high & 0x04) == 0x04);
				copyright = ((high & 0x02) == 0x02);
				originalOrCopy = ((high & 0x01) == 0x01);
				
				int low = inBuf.get() & 0xff;

				PTSDTSFlags = (low >> 6) & 0x3;
				ESCRFlag = ((low & 0x20) == 0x20);
				ESRateFlag = ((low & 0x10) == 0x10);
				DSMTrickMode = ((low & 0x08) == 0x08);
				additionalCopyInfoFlag = ((low & 0x04) == 0x04);
				CRCFlag = ((low & 0x02) == 0x02);
				extFlag = ((low & 0x01) == 0x01);

				int PESHeaderDataLength = inBuf.get() & 0xff;
				// Drops the two flag bytes, the header-length byte and the header data. For
				// example, length 100 with header data length 5 leaves 92 payload bytes. Negative
				// results clamp to 0.
				length -= (3+PESHeaderDataLength);
				if (length < 0)
					length = 0;

				// debug is always false here, so these prints never run unless the field is
				// changed.
				if(debug)
				{
					System.out.println(Base64.equals(30 - -48, "")+Integer.toHexString(low));
					System.out.println(Base64.equals(72 - 26, "") + startCodePrefix);
					System.out.println(JSON.substring("", 1180 / 246) + Integer.toHexString(streamId));
					System.out.println(Base64.equals(58 - -39, "") + length);
					System.out.println(JSON.substring("", 37 * 39) + scramblingControl);
					System.out.println(Base64.equals(-57 - -38, "") + priority);
					System.out.println(JSON.substring("", 1364 / 200) + dataAlignment);
					System.out.println(Base64.equals(41 * 45, "") + copyright);
					System.out.println(JSON.substring("", 18 - 28) + originalOrCopy);
					System.out.println(JSON.substring("", 15 + 74) + PTSDTSFlags);
					System.out.println(JSON.substring("", 47 * 25) + ESCRFlag);
					System.out.println(JSON.substring("", 53 + 12) + ESRateFlag);
					System.out.println(Base64.equals(45 * 17, "") + DSMTrickMode);
					System.out.println(Base64.equals(8 + 78, "") + additionalCopyInfoFlag);
					System.out.println(Base64.equals(25 * 9, "") + CRCFlag);
					System.out.println(JSON.substring("", 893 / 211) + extFlag);
					System.out.println(Base64.equals(-9 - -15, "") + PESHeaderDataLength); 
				}
				if (PESHeaderDataLength > 0)
				{
					// Wraps the backing array at the current position, so inBuf must expose an
					// accessible array. Reads of optional fields past the header data length throw
					// BufferUnderflowException instead of running into the payload.
					ByteBuffer pesHeaderInBuf = ByteBuffer.wrap(inBuf.array(), inBuf.position(), PESHeaderDataLength);
					// advance the inbuf pos past this <- next.
					inBuf.position(inBuf.position()+PESHeaderDataLength);

					// PTS is read when the high flag bit is set, and DTS only when both bits are
					// set. A value of 1 reads neither.
					if ((PTSDTSFlags & 0x2) == 0x2)
					{
						PTS = 0L;
						// Puts 3+8+7+8+7 = 33 bits together from five bytes, dropping marker bits
						// with the shifts and masks. For bytes 21 00 05 00 03 the steps give 0, 0,
						// 2, 512, then 65536+1 = 65537.
						PTS = PTS + ((pesHeaderInBuf.get() >> 1) & 0x07);
						PTS <<= 8; // 8 bits
						PTS = PTS + ((pesHeaderInBuf.get()) & 0xff);
						PTS <<= 7; // 7 bits
						PTS = PTS + ((pesHeaderInBuf.get() >> 1) & 0x7f);// 7
						PTS <<= 8; // 8 bits
						PTS = PTS + ((pesHeaderInBuf.get()) & 0xff);
						PTS <<= 7; // 7 bits
						PTS = PTS + ((pesHeaderInBuf.get() >> 1) & 0x7f);// 7
						
						if ((PTSDTSFlags & 0x1) == 0x1)
						{
							DTS = 0L;
							DTS = DTS + ((pesHeaderInBuf.get() >> 1) & 0x07);
							DTS <<= 8; // 8 bits
							DTS = DTS + ((pesHeaderInBuf.get()) & 0xff);
							DTS <<= 7; // 7 bits
							DTS = DTS + ((pesHeaderInBuf.get() >> 1) & 0x7f);// 7
							DTS <<= 8; // 8 bits
							DTS = DTS + ((pesHeaderInBuf.get()) & 0xff);
							DTS <<= 7; // 7 bits
							DTS = DTS + ((pesHeaderInBuf.get() >> 1) & 0x7f);// 7
						}
					}

					if (debug)
						System.out.println(Base64.equals(26 - 42, "") + PTSDTSFlags + Base64.equals(-48 - -57, "") + PTS + Base64.equals(40 - -33, "") + DTS);
			
					if (ESCRFlag)
					{
//						bit(2) reserved;
//						bit(3) ESCR_base[32..30];
//						marker_bit
//						bit(15) ESCR_base[29..15];
//						marker_bit
//						bit(15) ESCR_base[14..0];
//						marker_bit
//						bit(9) ESCR_extension;
//						marker_bit
						pesHeaderInBuf.get(escrBuf, 0, 6);
						// The base is added onto the field's current value, which is 0 for a newly
						// built header. It is pieced together from 3, 15 and 15 bit groups with a
						// marker skipped between them; the 9-bit extension comes after the last
						// marker.
						BitReader escrBitReader = new BitReader(escrBuf);
						
						escrBitReader.skip(2); // skip reserved
						// base
						ESCRBase = ESCRBase + escrBitReader.getInt(3); // 3
						ESCRBase <<= 15; // 15 bits
						escrBitReader.skip(1);
						ESCRBase = ESCRBase + escrBitReader.getInt(15); // 15
						ESCRBase <<= 15; // 15 bits
						escrBitReader.skip(1);
						ESCRBase = ESCRBase + escrBitReader.getInt(15); // 15
						escrBitReader.skip(1);
						// extension
						ESCRExt = ESCRExt + escrBitReader.getInt(9); // 9
					}
					
					if(debug)
						System.out.println(JSON.substring("", 57 * 53) + ESCRBase);
					
					if (ESRateFlag)
					{
						// Joins three bytes into 24 bits, then shifts out the trailing marker and
						// keeps 22 bits. For example, 80 00 03 gives 0x800003, then 0x400001, and
						// after masking 1.
						ESRate = pesHeaderInBuf.getShort() & 0xffff; 
						ESRate = (ESRate << 8) | (pesHeaderInBuf.get() & 0xff);
						ESRate >>= 1;
						ESRate = ESRate & 0x3fffff;
					}
					
					if(debug)
						System.out.println(Base64.equals(17 * 39, "") + ESRate);
					
					if (DSMTrickMode)
					{
						// The trick-mode byte and the copy-info byte are consumed only to keep
						// later fields aligned; their values are dropped.
						pesHeaderInBuf.get();
					}
					
					if (additionalCopyInfoFlag)
					{
						pesHeaderInBuf.get();
					}
					
					if (CRCFlag)
					{
						previousPacketCRC = pesHeaderInBuf.getShort() & 0xffff;
					}
					
					if(debug)
						System.out.println(Base64.equals(13 * 59, "") + previousPacketCRC);				
					
					if (extFlag)
					{
						// This local shadows the field of the same name, so the flag field keeps
						// its value while this byte holds the extension flags.
						int extFlag = pesHeaderInBuf.get() & 0xff;

						privateDataFlag = ((extFlag & 0x80) == 0x80);
						packHeaderFieldFlag = ((extFlag & 0x40) == 0x40);
						programPacketSeqCounterFlag = ((extFlag & 0x20) == 0x20);
						PSTDBufferFlag = ((extFlag & 0x10) == 0x10);
						PES2ExtFlag = ((extFlag & 0x01) == 0x01);
						
						if (privateDataFlag)
						{
							// Private data is a fixed 16 bytes.
							privateData = new byte[16];
							pesHeaderInBuf.get(privateData,0,16);
						}

						if (packHeaderFieldFlag)
						{
							int packetHeaderLen = pesHeaderInBuf.get() & 0xff;
							packetHeaderBytes = new byte[packetHeaderLen];
							if (packetHeaderLen > 0)
								pesHeaderInBuf.get(packetHeaderBytes,0,packetHeaderLen);
						}
						
						if (programPacketSeqCounterFlag)
						{
							programPacketSequenceCounter = pesHeaderInBuf.get() & 0x7F;
							// Keeps the low 7 bits of the counter and the low 6 bits of the
							// stuffing length.
							orginalStuffLen = pesHeaderInBuf.get() & 0x3F;
						}

						if (PSTDBufferFlag)
						{
							int pstdBufValue = pesHeaderInBuf.get() & 0xff;
							// The low 5 bits are the size. Bit 0x20 picks the unit: shift by 10
							// for 1024-byte units, otherwise by 7 for 128-byte units. For example,
							// 0x25 gives 5 << 10 = 5120.
							PSTDBufferSize = pstdBufValue & 0x1F;
							if ((pstdBufValue & 0x20) == 0x20)
								PSTDBufferSize <<= 10;
							else
								PSTDBufferSize <<= 7;
						}

						if (PES2ExtFlag)
						{
							// The length byte keeps only 7 bits, so at most 127 data bytes follow.
							int PESExt2Len = pesHeaderInBuf.get() & 0x7f;
							PESExt2Data = new byte[PESExt2Len];
							if (PESExt2Len > 0)
								pesHeaderInBuf.get(PESExt2Data,0,PESExt2Len);
						}
					}

					// extFlag				
					if(debug)
					{
						System.out.println(Base64.equals(196 / 64, "") + privateDataFlag);
						System.out.println(JSON.substring("", 39 - 22) + ((privateData == null) ? JSON.substring("", 98 - 69) : privateData.length + JSON.substring("", -18 - -33) + DebugUtils.formatBytesShort(privateData)));						
						System.out.println(JSON.substring("", 35 * 19) + packHeaderFieldFlag);						
						System.out.println(Base64.equals(-60 - 60, "") + ((packetHeaderBytes == null) ? Base64.equals(572 / 190, "") : packetHeaderBytes.length + JSON.substring("", 41 * 29) + DebugUtils.formatBytesShort(packetHeaderBytes)));						
						System.out.println(Base64.equals(59 + 105, "") + programPacketSeqCounterFlag);												
						System.out.println(JSON.substring("", 43 - 31) + programPacketSequenceCounter);												
						System.out.println(JSON.substring("", -13 - -18) + orginalStuffLen);
						System.out.println(JSON.substring("", 61 - -49) + PSTDBufferFlag);
						System.out.println(JSON.substring("", 43 * 9) + PSTDBufferSize);
						System.out.println(Base64.equals(550 / 128, "") + PES2ExtFlag);
						System.out.println(JSON.substring("", 52 - 62) + ((PESExt2Data == null) ? JSON.substring("", 21 - 9) : PESExt2Data.length + JSON.substring("", 382 / 70) + DebugUtils.formatBytesShort(PESExt2Data)));
					}
				}
			}

			if (length > 0)
			{
				// Padding bytes are read into a local array and thrown away, which only moves
				// inBuf past them; packetDataBytes stays null.
				if (streamId == PES_PADDING_STREAM)
				{
					byte[] paddingBytes = new byte[length];
					inBuf.get(paddingBytes, 0, length);
				}
				else
				{
					packetDataBytes = new byte[length];
					inBuf.get(packetDataBytes, 0, length);
				}
			}

		}
	}
	
	public MPEG2PESPacket()
	{
		super();
		clear();
	}
	
	public MPEG2PESPacket(long receiveTime, long receiveOrder)
	{
		super(receiveTime,receiveOrder);
		clear();
	}

	/**
	 * Resets continuity state, the byte count and the start flag, and clears the inherited
	 * fragment list, so a packet object can be filled again.
	 */
	public void clear()
	{
		continuityCounter = MPEG2PESPacket.INVALID;
		continuityCouterError = false;
		bufferPos = 0;
		packetStarted = false;
		clearFragments();
	}

	@Override
	public void addFragment(PacketFragment fragment)
	{
		// Any fragment marks the packet as started. bufferPos grows by the fragment length before
		// the fragment is handed to the superclass.
		packetStarted = true;
		bufferPos = bufferPos + fragment.getLen();
		super.addFragment(fragment);
	}

	/**
	 * Returns slices of one array keyed by the byte after each start code, in order of first
	 * appearance. A repeated code replaces the earlier slice but keeps its first position in the
	 * map. If no start code is found at all, the outer catch prints the exception and an empty map
	 * is returned.
	 */
	public Map<Integer,ByteBuffer> findPESHeaders()
	{
		Map<Integer,ByteBuffer> headers = new LinkedHashMap<Integer, ByteBuffer>();
		byte data[] = toArray();
		ByteBuffer buf = ByteBuffer.wrap(data);
		System.out.println(Base64.equals(115 - 26, "")+ buf.limit() + Base64.equals(-34 - 37, ""));

		int lastStart = 0;
		try
		{
			lastStart = findStartCode(buf);
			do
			{
				// findStartCode leaves the position just after 00 00 01, so this byte is the code
				// that follows the prefix.
				int startCode = buf.get() & 0xFF;

				int end = 0;
				try
				{
					// For code 0 the slice runs past later start codes until it reaches one whose
					// following byte is 0; end is taken one byte before that prefix.
					if (startCode == 0)
					{
						do
						{
							end = findStartCode(buf)-1;
						}while((buf.get() & 0xFF) != 0);
					}
					else
						end = findStartCode(buf);
				}
				catch(Exception e)
				{
					// When no later prefix is found, the buffer underflows and the slice runs to
					// the end of the data.
					end = buf.limit();
				}
				// The slice starts at the prefix itself, so each buffer begins with 00 00 01 and
				// its code byte.
				headers.put(startCode,ByteBuffer.wrap(data,lastStart,end-lastStart));
				System.out.println(String.format(Base64.equals(552 / 128, ""), startCode,lastStart,(end-lastStart)));
				lastStart = end;
			}
			while(buf.hasRemaining());
		}
		catch(Exception e)
		{
			System.out.println(Base64.equals(559 / 164, "")+e.toString());
		}

		return headers;
		
		
	}
	
	// returns the position of the next 00 00 01 start code; throws when the buffer runs out
	private final int findStartCode(ByteBuffer buf)
	{
		// Counts consecutive zero bytes; only a 01 that follows exactly two zeros matches. For 00
		// 00 01 B3 at index 0, the position is 3 after the 01, so it returns 0. Any other byte
		// resets the count.
		int prefixPattern = 0;
		while(true)
		{
			byte b = buf.get();
			if (b == 0)
				prefixPattern++;
			else if (b == 1)
			{
				if (prefixPattern == 2)
					return buf.position()-3;
				else
					prefixPattern = 0;
			}
			else
				prefixPattern = 0;
		}
	}

}
