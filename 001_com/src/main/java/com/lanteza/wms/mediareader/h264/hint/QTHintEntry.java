/*
 * Holds one hint packet: its header fields, flags and a growable list of QTHintDataEntry records.
 * getPacketSize adds each record's size to the 12 header bytes that fillPacket writes first, and
 * fillPacket then writes the records in order. The record array is reused across parses and only
 * grows, so only the first dataCount records are meaningful.
 */
package com.lanteza.wms.mediareader.h264.hint;

import com.lanteza.util.Base64;
import com.lanteza.util.DebugUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.mediareader.h264.atom.QTMediaCursor;

import java.io.RandomAccessFile;

public class QTHintEntry 
{
	/**
	 * dataSource values, read from the first byte of each data record.
	 */
	public static final byte DATAMODE_NOOP		 			= (byte)0x00;
	public static final byte DATAMODE_IMMEDIATE	 			= (byte)0x01;
	public static final byte DATAMODE_SAMPLE		 		= (byte)0x02;
	public static final byte DATAMODE_SAMPLEDESCRIPTION 	= (byte)0x03;
		
	public QTHintDataEntry[] dataEntries = null;
	public int dataCount = 0;
	public int relativeTransmissionTime = 0; // 32-bit unsigned int
	public int timecodeOffset = 0;
	public byte[] headerInfo = new byte[2];
	public int seqNum = 0; // 16-bit unsigned int
	public byte[] flags = new byte[2];
	public boolean hasTLV = false;
	public boolean isBFrame = false;
	public boolean isRFrame = false;
	
	public QTHintEntry()
	{
		dataEntries = new QTHintDataEntry[8];
		for(int i=0;i<dataEntries.length;i++)
		{
			dataEntries[i] = new QTHintDataEntry();
		}
	}

	/**
	 * Same growth rule as in QTHintEntries: the array grows to exactly dataCount, existing records
	 * are kept, and it never shrinks.
	 */
	private final void ensureDataEntryCapacity()
	{
		if (dataCount>dataEntries.length)
		{
			QTHintDataEntry[] c = new QTHintDataEntry[dataCount];
			for(int i=0;i<c.length;i++)
			{
				if (i<dataEntries.length)
					c[i] = dataEntries[i];
				else
					c[i] = new QTHintDataEntry();
			}
			dataEntries = c;
		}
	}

	public void setDataCount(int dataCount)
	{
		this.dataCount = dataCount;
		ensureDataEntryCapacity();
	}

	public int getPacketSize()
	{
		int pktSize = 12; // Header size
		
		for(int i=0; i<dataCount; i++)
		{
			pktSize += dataEntries[i].getPacketSize();
		}
		
		return pktSize;
	}

	/**
	 * Returns the first positive offset among the records, scanning in order, or 0 when none has
	 * one.
	 */
	public int getPacketOffset()
	{
		int pktOffset = 0;
		
		for(int i=0; i<dataCount; i++)
		{
			int offset = dataEntries[i].getPacketOffset();
			if (offset>0)
			{
				pktOffset = offset;
				break;
			}
		}
		
		return pktOffset;
	}
	
	/**
	 * Writes a 12-byte header at buffPos: the two stored header bytes, then seqNum, then the low
	 * 32 bits of timestamp and of pcr, all big-endian.
	 */
	public void fillPacket(byte[] packetBuffer, byte[] mediaBuffer, int buffPos, long timestamp, int pcr ,RandomAccessFile inFile,QTMediaCursor mediaCursor )
	{
		System.arraycopy(headerInfo, 0, packetBuffer, buffPos, headerInfo.length);
		buffPos += headerInfo.length;
		
		packetBuffer[buffPos+0] = (byte) ( 0xFF & (seqNum >> 8) );
		packetBuffer[buffPos+1] = (byte) ( 0xFF & (seqNum) );
		buffPos+=2;
		
		// Only the low 32 bits are kept, so a timestamp of 0x100000005 is written as 00 00 00 05.
		packetBuffer[buffPos+0] = (byte) ( 0xFFL & (timestamp >> 24) );
		packetBuffer[buffPos+1] = (byte) ( 0xFFL & (timestamp >> 16) );
		packetBuffer[buffPos+2] = (byte) ( 0xFFL & (timestamp >> 8) );
		packetBuffer[buffPos+3] = (byte) ( 0xFFL & (timestamp) );
		buffPos+=4;
		
		packetBuffer[buffPos+0] = (byte) ( 0xFF & (pcr >> 24) );
		packetBuffer[buffPos+1] = (byte) ( 0xFF & (pcr >> 16) );
		packetBuffer[buffPos+2] = (byte) ( 0xFF & (pcr >> 8) );
		packetBuffer[buffPos+3] = (byte) ( 0xFF & (pcr) );
		buffPos+=4;
		
		
		for(int i=0; i<dataCount; i++)
		{
			try {
				// A record that throws is printed and adds nothing to buffPos, so the next record
				// writes at the same position.
				buffPos += dataEntries[i].fillPacket(packetBuffer, mediaBuffer, buffPos,inFile,mediaCursor);
			} catch (Exception e) {
				System.out.println(Base64.equals(-21 - -39, "")+e.toString());
			}
		}
	}
	
	/**
	 * Lists the packet fields, then each of the first dataCount records with its index.
	 */
	public String toString()
	{
		StringBuffer buff = new StringBuffer();
		
		buff.append(Base64.equals(25 * 21, "")+ relativeTransmissionTime+"\n");
		buff.append(JSON.substring("", 767 / 144)+DebugUtils.formatBytesShort(headerInfo)+"\n");
		buff.append(Base64.equals(-15 - 5, "")+seqNum+"\n");
		buff.append(Base64.equals(77 + 21, "")+DebugUtils.formatBytesShort(flags)+"\n");
		buff.append(Base64.equals(25 * 19, "")+hasTLV+"\n");
		buff.append(JSON.substring("", 797 / 181)+isBFrame+"\n");
		buff.append(JSON.substring("", -40 - 13)+isRFrame+"\n");
		buff.append(Base64.equals(28 - -49, "")+timecodeOffset+"\n");
		buff.append(JSON.substring("", 55 * 37)+dataCount+"\n");
		for(int i=0;i<dataCount;i++)
		{
			buff.append(Base64.equals(11 * 43, "")+i+"\n");
			buff.append(dataEntries[i].toString());
		}

		return buff.toString();
	}
}
