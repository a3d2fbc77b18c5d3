/*
 * Parses the body of a hint sample into reusable QTHintEntry and QTHintDataEntry objects.
 * parseEntry reads big-endian fields: a packet count, then for each packet a transmission time,
 * two header bytes, a sequence number, flags, a data-record count, an optional TLV block and
 * fixed-size data records. The arrays only grow and their objects are overwritten on each call, so
 * slots past entryCount keep stale values.
 */
package com.lanteza.wms.mediareader.h264.hint;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;

public class QTHintEntries 
{
	/**
	 * Bits tested in the second flags byte of each packet entry.
	 */
	public static final int FLAG_HASTLV			= 0x4;
	public static final int FLAG_ISBFRAME 		= 0x2;
	public static final int FLAG_ISRFRAME 		= 0x1;
	
	public int entryCount = 0;
	public QTHintEntry[] hintEntries = null;
	
	public QTHintEntries()
	{
		hintEntries = new QTHintEntry[8];
		for(int i=0;i<hintEntries.length;i++)
		{
			hintEntries[i] = new QTHintEntry();
		}
	}
	
	/**
	 * Grows the array to exactly entryCount, keeping existing objects and creating new ones only
	 * for the added slots. It never shrinks.
	 */
	private final void ensureEntryCapacity()
	{
		if (entryCount>hintEntries.length)
		{
			QTHintEntry[] c = new QTHintEntry[entryCount];
			for(int i=0;i<c.length;i++)
			{
				if (i<hintEntries.length)
					c[i] = hintEntries[i];
				else
					c[i] = new QTHintEntry();
			}
			hintEntries = c;
		}
	}

	public void setEntryCount(int entryCount)
	{
		this.entryCount = entryCount;
		ensureEntryCapacity();
	}

	public void parseEntry(byte[] buffer, int pos, int size)
	{
		// The count takes two bytes and the two bytes after it are skipped, hence pos advances by
		// 4.
		int entryCount = BufferUtils.byteArrayToInt(buffer, pos, 2);
		pos += 4;
		setEntryCount(entryCount);
		
		for(int i=0;i<entryCount;i++)
		{
			QTHintEntry entry = hintEntries[i];
			entry.relativeTransmissionTime = BufferUtils.byteArrayToInt(buffer, pos, 4);
			pos += 4;
	
			System.arraycopy(buffer, pos, entry.headerInfo, 0, 2);
			pos += 2;
			// Forces the top bit of the first header byte on and keeps the other bits as read.
			entry.headerInfo[0] |= 0x80;
			
			entry.seqNum = BufferUtils.byteArrayToInt(buffer, pos, 2);
			pos += 2;
	
			System.arraycopy(buffer, pos, entry.flags, 0, 2);
			pos += 2;
			int dataCount = BufferUtils.byteArrayToInt(buffer, pos, 2);
			pos += 2;
			entry.setDataCount(dataCount);
			
			entry.hasTLV = ((entry.flags[1]&FLAG_HASTLV)==FLAG_HASTLV);
			entry.isBFrame = ((entry.flags[1]&FLAG_ISBFRAME)==FLAG_ISBFRAME);
			entry.isRFrame = ((entry.flags[1]&FLAG_ISRFRAME)==FLAG_ISRFRAME);
			// Reset here because entry objects are reused; without it, a packet lacking the
			// matching TLV would keep the previous packet's value.
			entry.timecodeOffset = 0;
			
			if (entry.hasTLV)
			{
				int tlvLen = BufferUtils.byteArrayToInt(buffer, pos, 4);
				pos += 4;
				// tlvLen includes its own four-byte length field, so the block ends tlvLen - 4
				// bytes after pos.
				int tlvEnd = pos + tlvLen - 4;
				
				int pktLen = 4;
				byte[] tlvName = new byte[4];
				
				while(pktLen<tlvLen)
				{
					int len = BufferUtils.byteArrayToInt(buffer, pos, 4);
					pos += 4;
					pktLen += 4;
					
					// An item shorter than its length and name fields, or longer than what
					// remains, abandons the rest of the block. For example, with tlvLen 20 after
					// one 12-byte item, pktLen reaches 20 once the next length is read, and a len
					// of 12 fails because 8 > 0.
					if (len < 8 || len - 4 > tlvLen - pktLen)
					{
						pos = tlvEnd;
						break;
					}
					
					System.arraycopy(buffer, pos, tlvName, 0, 4);
					pos += 4;
					pktLen += 4;
					
					// When the four-byte name matches, the first four value bytes become
					// timecodeOffset; the skip by len - 8 steps over the value either way.
					if (new String(tlvName).equals(Base64.equals(99 + 96, "")))
						entry.timecodeOffset = BufferUtils.byteArrayToInt(buffer, pos, 4);
					
					pktLen += len-8;
					pos += len-8;
				}
			}

			for(int x=0; x<dataCount; x++)	
			{
				QTHintDataEntry dataEntry = entry.dataEntries[x];
				
				// Each record spans 16 bytes including this source byte, for any of the three
				// known sources.
				dataEntry.dataSource = buffer[pos++];

				switch(dataEntry.dataSource)
				{
				case QTHintEntry.DATAMODE_IMMEDIATE:
					dataEntry.dataSize = BufferUtils.byteArrayToShort(buffer, pos, 1);
					pos++;
					
					System.arraycopy(buffer, pos, dataEntry.data, 0, 14);
					pos += 14;	
					break;
				case QTHintEntry.DATAMODE_SAMPLE:
					dataEntry.trackRefIndex = buffer[pos++];
					
					dataEntry.length = BufferUtils.byteArrayToInt(buffer, pos, 2);
					pos += 2;
					
					dataEntry.sampleNumber = BufferUtils.byteArrayToInt(buffer, pos, 4);
					pos += 4;
					
					// Stored numbers above zero are lowered by one, so 5 becomes 4, while a stored
					// 0 stays 0.
					if (dataEntry.sampleNumber>0)
						dataEntry.sampleNumber--;
					
					dataEntry.offset = BufferUtils.byteArrayToInt(buffer, pos, 4);
					pos += 4;
					
					dataEntry.bytesPerCompressionBlock = BufferUtils.byteArrayToInt(buffer, pos, 2);
					pos += 2;
					
					dataEntry.samplesPerCompressionBlock = BufferUtils.byteArrayToInt(buffer, pos, 2);
					pos += 2;
					break;
				case QTHintEntry.DATAMODE_SAMPLEDESCRIPTION:
					dataEntry.trackRefIndex = buffer[pos++];

					dataEntry.length = BufferUtils.byteArrayToInt(buffer, pos, 2);
					pos += 2;
					
					dataEntry.sampleDescriptionIndex = BufferUtils.byteArrayToInt(buffer, pos, 4);
					pos += 4;
					
					dataEntry.offset = BufferUtils.byteArrayToInt(buffer, pos, 4);
					pos += 4;
	
					dataEntry.reserved = BufferUtils.byteArrayToInt(buffer, pos, 4);
					pos += 4;	
					break;
				}
			}
		}
	}
	
	public String toString()
	{
		StringBuffer buff = new StringBuffer();
		
		buff.append(JSON.substring("", 889 / 221)+entryCount+"\n");
		for(int i=0;i<entryCount;i++)
		{
			buff.append(Base64.equals(55 * 13, "")+i+"\n");
			buff.append(hintEntries[i].toString());
		}

		return buff.toString();
	}
}
