/*
 * Accumulates one MPEG-2 section from chunks of bytes in a 4096-byte buffer and lets callers read
 * it back field by field. write fills the buffer up to the length announced in the first three
 * bytes. The header getters decode fields lazily from the first eight buffered bytes. read,
 * readBytes, readInt and skip flip the buffer into read mode on first use. writeMode is the shared
 * state that decides whether position means fill level or read cursor, and a write after reading
 * compacts away the bytes already read.
 */
package com.lanteza.wms.transport.mpeg2;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MPEG2Section
{
	/**
	 * Stays null until the first write, so the header and read methods need a prior write.
	 */
	private ByteBuffer buffer = null;
	/**
	 * True while filling, when position is the fill level; false after a flip, when position is
	 * the read cursor and limit marks the end of the data.
	 */
	private boolean writeMode = true;
	
	protected int continuityCounter = -1;

	/**
	 * Byte offsets in the standard section header: table_id at 0, section_length in bytes 1-2,
	 * table_id_extension in 3-4, version and current_next in 5, section_number in 6 and
	 * last_section_number in 7.
	 */
	protected static final int LENGTH_OFFSET = 1;
	protected static final int LENGTH_SIZE = 2;
	protected static final byte LENGHT_HIGH_BYTE_MASK = (byte)0x03;
	protected static final int TABLE_ID_EXT_OFFSET = 3;
	protected static final int TABLE_ID_EXT_LENGHT = 2;
	protected static final int VERSION_OFFSET = 5;
	protected static final byte VERSION_MASK = (byte)0x3E;
	protected static final int CURNEXT_OFFSET = VERSION_OFFSET;
	protected static final byte CURNEXT_MASK = (byte)0x01;
	protected static final int SECTION_OFFSET = 6;
	protected static final int LAST_SECTION_OFFSET = 7;
	
	/**
	 * Each field stays -1 until parseHeader sees its byte, and each getter re-parses while its
	 * field is still -1.
	 */
	private int tableId = -1;
	private int sectionLength = -1;
	private int tableIdExtension = -1;
	private int version = -1;
	private int current = -1;
	private int sectionNo = -1;
	private int lastSectionNo = -1;
	private int crcValid = -1;

	/**
	 * Decodes whatever header fields the buffered bytes cover and restores the caller's position,
	 * so it can run in the middle of writing or reading.
	 */
	private final void parseHeader()
	{
		int pos = buffer.position();
		
		if (writeMode)
			buffer.flip();
		else
			buffer.position(0);

		// Eight header bytes (offsets 0 to 7) are taken, or fewer when less is buffered.
		int headerSize = LAST_SECTION_OFFSET+1;
		byte[] header = new byte[buffer.limit()>headerSize?headerSize:buffer.limit()];

		buffer.get(header, 0, header.length);
		
		// fall through: parse every field that the available header bytes cover
		switch(header.length)
		{
			default: 
				lastSectionNo = (header[LAST_SECTION_OFFSET]&0xFF);
			case 7:
				sectionNo = (header[SECTION_OFFSET]&0xFF);
			case 6:
				// Bits 1-5 hold the version and bit 0 holds current_next; for example 0xC3 gives
				// version (0x02)>>1 = 1 and current 1.
				version = (header[VERSION_OFFSET]&VERSION_MASK)>>1;
				current = (header[CURNEXT_OFFSET]&CURNEXT_MASK);
			case 5:
				tableIdExtension = (header[TABLE_ID_EXT_OFFSET]&0xFF)<<8;
				tableIdExtension += (header[TABLE_ID_EXT_OFFSET+1]&0xFF);
			case 4:
			case 3:
				// Only the low two bits of byte 1 join byte 2; for example 0xB0 0x0D gives 0<<8 +
				// 13 = 13.
				sectionLength =  (header[LENGTH_OFFSET]&LENGHT_HIGH_BYTE_MASK)<<8;
				sectionLength += (header[LENGTH_OFFSET+1]&0xFF);
			case 2:
			case 1:
				tableId = (header[0]&0xFF); 
				break;
			case 0:
				break;			
		}
		
		if (writeMode)
		{
			// Rewind and compact undo the flip: the same bytes move back to the start, and
			// position returns to the old fill level with the limit at capacity.
			buffer.rewind();
			buffer.compact();
		}
		
		buffer.position(pos);
	}
	
	/**
	 * Copies from data until the section is complete and returns how many bytes of data it used,
	 * so the caller can pass the rest on. Example: with section_length 13 a section needs 16
	 * bytes, and a 20-byte chunk into an empty section uses 3 bytes and then 13 more, returning
	 * 16.
	 */
	public int write(byte[] data) throws IOException
	{
		int dataPos = 0;

		if (buffer == null)
		{
			buffer = ByteBuffer.allocate(4096);
			buffer.clear();
		}
		
		if (!writeMode)
		{
			// Compact drops the bytes already read and puts the buffer back into fill mode.
			buffer.compact();
			writeMode = true;
		}
		
		// -1 means the length bytes have not arrived yet, so only the three-byte prefix is taken
		// first. The header is then parsed to learn the full size.
		if (getSectionLength() == -1)
		{
			if (data.length >= LENGTH_OFFSET+LENGTH_SIZE)
				dataPos = LENGTH_OFFSET+LENGTH_SIZE;
			else
				dataPos = data.length;
				
			buffer.put(data, 0, dataPos);
		}
		
		int sectionNeeds = LENGTH_OFFSET+LENGTH_SIZE+getSectionLength();
		
		if (buffer.position() < sectionNeeds)
		{
			int dataNeeds = sectionNeeds - buffer.position();
			
			if (dataNeeds > data.length-dataPos)
				dataNeeds = data.length-dataPos;
			
			buffer.put(data, dataPos, dataNeeds);
			
			dataPos += dataNeeds;
		}
		
		return dataPos;
	}
	
	/**
	 * Returns the fill level in write mode and the end of the data in read mode.
	 */
	public int bytesWritten()
	{
		if (writeMode)
			return buffer.position();
		else
			return buffer.limit();
	}

	public int getTableID()
	{
		if (tableId == -1)
			parseHeader();
		
		return tableId;
	}
	
	public int getSectionLength()
	{
		if (sectionLength == -1)
			parseHeader();

		return sectionLength;
	}
	
	public int getTableIDExtension()
	{
		if (tableIdExtension == -1)
			parseHeader();

		return tableIdExtension;
	}
	
	public int getVersion()
	{
		if (version == -1)
			parseHeader();

		return version;
	}
	
	public boolean isCurrent()
	{
		if (current == -1)
			parseHeader();

		return current == 1;
	}
	
	public int getSectionNo()
	{
		if (sectionNo == -1)
			parseHeader();

		return sectionNo;
	}
	
	public int getLastSectionNo()
	{
		if (lastSectionNo == -1)
			parseHeader();

		return lastSectionNo;
	}
	
	/**
	 * Excludes the 4-byte CRC trailer. In write mode it counts from offset 0; in read mode it
	 * counts from the cursor. The result goes negative when fewer than 4 bytes are left, which is
	 * why callers test >= 4 or clamp with Math.max.
	 */
	public int getAvailableData()
	{
		if (writeMode)
			return buffer.position() - 4; // exclude crc
		else
			return buffer.limit() - buffer.position() - 4; // exclude crc
	}
	
	public boolean CRCIsValid()
	{
		crcValid = 0;
		
		return true;
	}
	
	/**
	 * Moves the read cursor to 0 only in read mode; in write mode nothing changes.
	 */
	public void rewind()
	{
		if (!writeMode)
			buffer.rewind();
	}
	
	/**
	 * Returns 0 when no byte is left, which callers cannot tell apart from a zero byte.
	 */
	public int read()
	{
		try
		{
			if (writeMode)
			{
				buffer.flip();
				writeMode = false;
			}
			return (buffer.get()&0xFF);
		}
		catch(Exception e) {}
		
		return 0;
	}

	/**
	 * ByteBuffer.get copies nothing when fewer than len bytes remain, and the exception makes the
	 * result 0.
	 */
	public int readBytes(byte[] b, int pos, int len)
	{
		try
		{
			if (writeMode)
			{
				buffer.flip();
				writeMode = false;
			}

			buffer.get(b, pos, len);
		}
		catch(Exception e) { len = 0; }
		
		return len;
	}
	
	/**
	 * Builds a big-endian value from len bytes and then masks it; for example E1 00 with len 2 and
	 * mask 0x1FFF gives 0xE100 & 0x1FFF = 256. It returns 0 if the buffer runs out, but the bytes
	 * already read stay consumed.
	 */
	public int readInt(int len, int mask)
	{
		int retVal = 0;
		
		try
		{
			if (writeMode)
			{
				buffer.flip();
				writeMode = false;
			}

			for(int i=0;i<len;i++)
			{
				if (i > 0) retVal <<= 8;
				retVal |= (buffer.get()&0xFF);
			}
		}
		catch(Exception e) { return 0; }
		
		return retVal & mask;
	}
	
	/**
	 * A target past the limit throws inside ByteBuffer.position and is swallowed, which leaves the
	 * cursor unchanged.
	 */
	public void skip(int s)
	{
		try
		{
			if (writeMode)
			{
				buffer.flip();
				writeMode = false;
			}

			buffer.position(buffer.position() + s);
		}
		catch(Exception e) {}
	}
	
	/**
	 * Uses the cached fields without parsing, so fields not yet parsed show as -1.
	 */
	public String toString()
	{
		String retVal = "";
		
		retVal += String.format(Base64.equals(-55 - -27, ""), tableId);
		retVal += String.format(Base64.equals(39 * 13, ""), sectionLength);
		retVal += String.format(Base64.equals(64 + 95, ""), version);
		retVal += String.format(JSON.substring("", 29 + 8), sectionNo);
		retVal += String.format(Base64.equals(17 * 27, ""), lastSectionNo);
		
		return retVal;
	}
	
	/**
	 * Prints sectionLength bytes from offset 0, sixteen per row, and then restores the position.
	 * It uses the cached length, so it prints no rows while that length is -1.
	 */
	public String dumpSection(String indent)
	{
		int pos = buffer.position();
		
		StringBuilder output = new StringBuilder();
		
		output.append(indent+Base64.equals(-14 - -21, ""));
		
		try
		{
			buffer.position(0);
			
			int i = 0;
			while(i < sectionLength)
			{
				output.append(indent+JSON.substring("", 950 / 174));
				for(int y=0; y<16; y++)
				{
					output.append(String.format(JSON.substring("", 827 / 219), read()));
					i++;
					if (i >= sectionLength) break;
				}
				output.append("\n");
			}
		}
		catch(Exception e) {}
		
		output.append("\n");
		
		buffer.position(pos);
		
		return output.toString();
	}
	
}
