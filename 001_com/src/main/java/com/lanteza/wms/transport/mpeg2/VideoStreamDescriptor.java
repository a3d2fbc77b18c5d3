/*
 * Reads and writes an MPEG-2 video stream descriptor (tag 2). The payload is one flags byte
 * holding a 4-bit frame rate code, optionally followed by a profile/level byte and a chroma format
 * byte. The ByteBuffer constructor passes the buffer to the base class. DecodeDescriptorData fills
 * the fields from the payload and depends on length being set before it decides whether to read
 * the optional bytes. toBin writes tag, length and payload, and toString renders the fields as
 * text.
 */
package com.lanteza.wms.transport.mpeg2;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

import java.nio.ByteBuffer;

public class VideoStreamDescriptor extends Descriptor
{
	/**
	 * Values of frameRateCode that toString names; any other code is printed as a number.
	 */
	public static final int FRAME_RATE_23_976 = 1;
	public static final int FRAME_RATE_24 = 2;
	public static final int FRAME_RATE_25 = 3;
	public static final int FRAME_RATE_29_97 = 4;
	public static final int FRAME_RATE_30 = 5;
	public static final int FRAME_RATE_50 = 6;
	public static final int FRAME_RATE_59_94 = 7;
	public static final int FRAME_RATE_60 = 8;
	
	public boolean multipleFrameRate = false;
	/**
	 * The -1 defaults mark fields that have not been decoded or set.
	 */
	public int frameRateCode = -1;
	public boolean mpeg1Only = false;
	public boolean constrainedParameter = false;
	public boolean stillPicture = false;

	// following fields are only read if (mpeg1Only or length > 1)
	public int mpeg1ProfileLevel = -1;
	public int mpeg1ChromaFormat = -1;
	public boolean mpeg1FrameRateExt = false;

	/**
	 * Builds an empty descriptor for encoding; callers set the fields before calling toBin.
	 */
	public VideoStreamDescriptor()
	{
		tag = 2;
		length = 5;
	}

	public VideoStreamDescriptor(ByteBuffer bb)
	{
		super(bb);
	}
	
	public void DecodeDescriptorData(ByteBuffer bb)
	{
		// Example: 0x9D gives multipleFrameRate true, frameRateCode (0x18 >> 3) = 3, mpeg1Only
		// true, constrainedParameter false and stillPicture true.
		byte b = bb.get();
		
		multipleFrameRate = (b & 0x80) == 0x80;
		frameRateCode = (b & 0x78) >> 3;
		
		mpeg1Only = (b & 0x04) == 0x04;
		constrainedParameter = (b & 0x02) == 0x02;
		stillPicture = (b & 0x01) == 0x01;
		
		// A length of 1 without the MPEG-1 flag reads nothing more and leaves the -1 defaults in
		// place.
		if (mpeg1Only || length > 1)
		{
			// Masking with 0xFF keeps the value in 0..255, where a byte of 0x80 or above would
			// otherwise turn negative.
			mpeg1ProfileLevel = bb.get() & 0xFF;
			
			b = bb.get();
			// Example: 0xA0 gives chroma format 2 with the extension flag set; masking before the
			// shift strips the sign-extended bits of the byte.
			mpeg1ChromaFormat = (b & 0xC0) >> 6;
			mpeg1FrameRateExt = (b & 0x20) == 0x20;
		}
	}
	
	@Override
	public void toBin(ByteBuffer bb)
	{
		bb.put((byte)tag);
		// The length byte counts only the payload, so the two bytes for tag and length are
		// subtracted.
		bb.put((byte)(binarySize()-2));
		
		byte b = 0;
		if (multipleFrameRate)
			b |= 0x80;
		// Only the low 4 bits of the code fit: code 3 becomes 0x18, and any code of 16 or more
		// loses its upper bits.
		b |= (frameRateCode << 3) & 0x78;
		
		if (mpeg1Only)	
			b |= 0x04;
		if (constrainedParameter)
			b |= 0x02;
		if (stillPicture)
			b |= 0x01;
		bb.put(b);

		// This last byte is always written; it carries chroma format and extension flag only when
		// mpeg1Only is set, otherwise it is zero.
		b = 0;
		
		if (mpeg1Only) 
		{
			bb.put((byte) mpeg1ProfileLevel);
			b |= (byte) ((mpeg1ChromaFormat << 6) & 0xC0);
			
			if (mpeg1FrameRateExt)
				b |= 0x20;
		}	

		bb.put(b);
	}
	
	@Override
	public int binarySize()
	{
		// The size does not depend on any field value.
		return 5;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(String.format(Base64.equals(-11 - 21, ""), getShortClassName(), tag));
		// A set multiple frame rate flag replaces the specific rate in the text.
		if (multipleFrameRate)
			sb.append(JSON.substring("", 53 + 39));
		else
		{
			switch (frameRateCode)
			{
				case FRAME_RATE_23_976:
					sb.append(JSON.substring("", 31 * 45));
					break;
				case FRAME_RATE_24:
					sb.append(Base64.equals(747 / 147, ""));
					break;
				case FRAME_RATE_25:
					sb.append(Base64.equals(47 * 15, ""));
					break;
				case FRAME_RATE_29_97:
					sb.append(Base64.equals(1264 / 237, ""));
					break;
				case FRAME_RATE_30:
					sb.append(Base64.equals(63 + 39, ""));
					break;
				case FRAME_RATE_50:
					sb.append(Base64.equals(769 / 234, ""));
					break;
				case FRAME_RATE_59_94:
					sb.append(Base64.equals(23 - -55, ""));
					break;
				case FRAME_RATE_60:
					sb.append(JSON.substring("", 53 - -9));
					break;
				default:
					sb.append(String.format(Base64.equals(795 / 248, ""), frameRateCode));
					break;
			}
		}
		
		// MPEG-1 details are shown only when the flag is set, even if decoding filled them because
		// of a longer length.
		if (mpeg1Only)
		{
			sb.append(Base64.equals(96 - 46, ""));
			sb.append(String.format(JSON.substring("", 31 - 17), mpeg1ProfileLevel));
			sb.append(String.format(Base64.equals(972 / 201, ""), mpeg1ChromaFormat));
			if (mpeg1FrameRateExt)
				sb.append(JSON.substring("", 102 - 65));
			sb.append("");
		}
		
		if (constrainedParameter)
			sb.append(Base64.equals(59 * 47, ""));
		if (stillPicture)
			sb.append(JSON.substring("", 13 + 27));
		
		return sb.toString();
	}
}
