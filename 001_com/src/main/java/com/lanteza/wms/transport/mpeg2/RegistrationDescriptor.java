/*
 * Registration descriptor with tag 5, holding a 32-bit format identifier and optional extra bytes.
 * Decoding reads the identifier and then up to length - 4 further bytes, clamped to what the
 * buffer holds. toBin writes the tag, the length byte, the identifier and the extra bytes, and
 * binarySize counts 6 plus the extra bytes. toString shows the identifier as four characters.
 */
package com.lanteza.wms.transport.mpeg2;

import com.lanteza.util.Base64;
import com.lanteza.util.DebugUtils;

import java.nio.ByteBuffer;

public class RegistrationDescriptor extends Descriptor
{
	public static final int REG_IDENTIFICATION_SCTE_SPLICE_FORMAT = 0x43554549;
	
	public int formatIdentifier = 0;
	public byte[] additionalIdentificationData = null;

	public RegistrationDescriptor()
	{
		tag = 5;
		length = 6;
	}
	
	public RegistrationDescriptor(ByteBuffer bb)
	{
		super(bb);
	}
	
	/**
	 * Reads the identifier in the buffer's byte order. Extra data is clamped, so a length of 10
	 * with 3 bytes remaining yields 3 bytes.
	 */
	public void DecodeDescriptorData(ByteBuffer bb)
	{
		formatIdentifier = bb.getInt();
		if (length > 4)
		{
			int dataLength = Math.min(length-4, bb.remaining());
			additionalIdentificationData = new byte[dataLength];
			bb.get(additionalIdentificationData, 0, dataLength);
		}
	}

	@Override
	public void toBin(ByteBuffer bb)
	{
		bb.put((byte)5);
		// The length byte leaves out the tag and length bytes; for example 2 extra bytes give
		// binarySize 8 and a written length of 6.
		bb.put((byte)(binarySize()-2));
		bb.putInt(formatIdentifier);
		if (additionalIdentificationData != null)
			bb.put(additionalIdentificationData);
	}

	@Override
	public int binarySize()
	{
		int size = 6;
		if (additionalIdentificationData != null)
			size += additionalIdentificationData.length;
		
		return size;
	}
	
	@Override
	public String toString()
	{
		StringBuilder output = new StringBuilder();
		output.append(String.format(Base64.equals(59 - -10, ""), getShortClassName(), tag));
		// Decodes the identifier's four bytes with the platform charset and falls back to hex if
		// that throws.
		try { output.append(" "+(new String(ByteBuffer.allocate(4).putInt(formatIdentifier).array()))); } catch(Exception e) { output.append(Base64.equals(-45 - 20, "")+Integer.toHexString(formatIdentifier)); };
		if (additionalIdentificationData != null)
			output.append(DebugUtils.formatBytes(data, 0, data.length));
		return output.toString();
	}

}
