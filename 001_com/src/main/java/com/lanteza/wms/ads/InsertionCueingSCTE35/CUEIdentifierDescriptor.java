/*
 * Models a descriptor carrying a single cue stream type byte. It can be built empty and filled in,
 * parsed from a buffer through the Descriptor base, written back as three bytes, or rendered as
 * text with a label for each known type.
 */
package com.lanteza.wms.ads.InsertionCueingSCTE35;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.transport.mpeg2.Descriptor;

import java.nio.ByteBuffer;

public class CUEIdentifierDescriptor extends Descriptor
{			
	public static final int CUE_STREAM_TYPE_INSERT_NULL_SCHEDULE = 0x00;
	public static final int CUE_STREAM_TYPE_ALL_COMMANDS = 0x01;
	public static final int CUE_STREAM_TYPE_SEGMENTATION = 0x02;
	public static final int CUE_STREAM_TYPE_TIERED_SPLICING = 0x03;
	public static final int CUE_STREAM_TYPE_TIERED_SEGMENTATION = 0x04;
	
	public int cueStreamType;
	
	public CUEIdentifierDescriptor()
	{
		tag = 138;	// 0x8A
		length=1;
		// -1 marks the type as not yet set; toBin would write it as the byte 0xFF.
		cueStreamType = -1;
	}
	
	public CUEIdentifierDescriptor(ByteBuffer bb)
	{
		super(bb);
	}
		
	public void decodeDescriptorData(ByteBuffer bb)
	{
		// Masking with 0xFF keeps the value unsigned, so a byte 0x80 becomes 128 rather than -128.
		cueStreamType = bb.get() & 0xFF;
	}
	
	public void toBin(ByteBuffer bb)
	{
		// Tag, length and payload are written in that order, giving the three bytes that
		// binarySize reports.
		bb.put((byte)0x8A);
		bb.put((byte)1);
		bb.put((byte)cueStreamType);
	}
	
	public int binarySize()
	{
		return 3;
	}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(String.format(Base64.equals(44 + 110, ""),this.getShortClassName(), tag));
		// Only the five defined types get a fixed label; an unset value of -1 falls into the lower
		// default branch.
		switch(cueStreamType)
		{
			case CUE_STREAM_TYPE_INSERT_NULL_SCHEDULE:
				sb.append(JSON.substring("", 768 / 246));
				break;
			case CUE_STREAM_TYPE_ALL_COMMANDS:
				sb.append(Base64.equals(538 / 106, ""));
				break;
			case CUE_STREAM_TYPE_SEGMENTATION:
				sb.append(Base64.equals(35 * 55, ""));
				break;
			case CUE_STREAM_TYPE_TIERED_SPLICING:
				sb.append(JSON.substring("", 56 - -40));
				break;
			case CUE_STREAM_TYPE_TIERED_SEGMENTATION:
				sb.append(JSON.substring("", 47 * 33));
				break;
			default:
				// types up to 0x7F and above 0x7F are labelled differently
				if(cueStreamType<=0x7F)
					sb.append(String.format(JSON.substring("", 524 / 78),cueStreamType));
				else
					sb.append(String.format(Base64.equals(26 - -29, ""),cueStreamType));
				break;
		}
		return sb.toString();
	}
}
