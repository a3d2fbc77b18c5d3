/*
 * Reads and writes MPEG-2 descriptors, which are records of a tag byte, a length byte and a body.
 * decodeDescriptor peeks at the tag to choose a class. That class's constructor copies the raw
 * body into data, and the class then parses that copy. toBin and binarySize write the record back
 * with the length taken from the body size.
 */
package com.lanteza.wms.transport.mpeg2;

import com.lanteza.util.DebugUtils;
import com.lanteza.wms.ads.InsertionCueingSCTE35.CUEIdentifierDescriptor;
import com.lanteza.wms.ads.InsertionCueingSCTE35.StreamIdentifierDescriptor;

import java.nio.ByteBuffer;

public class Descriptor
{
	public static final int TAG_VIDEO_STREAM = 0x02;
	public static final int TAG_REGISTRATION = 0x05;
	public static final int TAG_LANGUAGE = 0x0A;
	public static final int TAG_STREAM_IDENTIFIER = 0x52;
	public static final int TAG_CUE_IDENTIFIER = 0x8A;

	public int tag = -1;
	public int length = 0;
	public byte[] data = null;

	public Descriptor()
	{
	}

	public Descriptor(ByteBuffer bb)
	{
		tag = bb.get() & 0xFF;
		// A tag with no byte after it gets length 0 and an empty body.
		length = bb.hasRemaining() ? bb.get() & 0xFF : 0;
		// The body is cut to the bytes left in the buffer. A length of 20 with 5 bytes remaining
		// copies 5 bytes and leaves the buffer at its limit, while length still records 20.
		data = new byte[Math.min(length, bb.remaining())];
		bb.get(data);
	}

	public static Descriptor decodeDescriptor(ByteBuffer bb)
	{
		// Fewer than two bytes cannot hold a tag and a length. The buffer is moved to its limit so
		// a reading loop ends, and null is returned.
		if (bb.remaining() < 2)
		{
			bb.position(bb.limit());
			return null;
		}

		Descriptor descriptor = null;
		// This absolute get reads the tag without moving the position, so the chosen constructor
		// reads the tag itself.
		int descriptorTag = bb.get(bb.position()) & 0xFF;
		switch (descriptorTag)
		{
			case TAG_VIDEO_STREAM:
				descriptor = new VideoStreamDescriptor(bb);
				break;
			case TAG_REGISTRATION:
				descriptor = new RegistrationDescriptor(bb);
				break;
			case TAG_LANGUAGE:
				descriptor = new LanguageDescriptor(bb);
				break;
			case TAG_STREAM_IDENTIFIER:
				descriptor = new StreamIdentifierDescriptor(bb);
				break;
			case TAG_CUE_IDENTIFIER:
				descriptor = new CUEIdentifierDescriptor(bb);
				break;
			default:
				descriptor = new Descriptor(bb);
				break;
		}

		try
		{
			// Parses a separate buffer over the copied body. A parse failure therefore cannot move
			// the outer buffer, which is already past this descriptor.
			descriptor.decodeDescriptorData(ByteBuffer.wrap(descriptor.data));
		}
		catch (RuntimeException e)
		{
			// a short or malformed body keeps the raw bytes in data
		}
		return descriptor;
	}

	public void decodeDescriptorData(ByteBuffer bb)
	{
		// The base hook forwards to DecodeDescriptorData, which does nothing here, so an unknown
		// tag keeps only its raw bytes. LanguageDescriptor overrides this hook directly.
		DecodeDescriptorData(bb);
	}

	// the body decoder of the registration and video stream descriptors
	public void DecodeDescriptorData(ByteBuffer bb)
	{
	}

	public void toBin(ByteBuffer bb)
	{
		bb.put((byte)tag);
		// The length byte written is the body size minus nothing else, binarySize() - 2, not the
		// parsed length field.
		bb.put((byte)(binarySize()-2));
		if (data != null)
			bb.put(data);
	}

	public int binarySize()
	{
		// Two header bytes plus the body, so a 5-byte body gives 7.
		return 2 + (data == null ? 0 : data.length);
	}

	public String getShortClassName()
	{
		String name = getClass().getName();
		// Also works for nested classes: a name like a.b.Outer$Inner gives Outer$Inner.
		return name.substring(name.lastIndexOf('.')+1);
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(getShortClassName()).append(" tag:").append(tag).append(" length:").append(length);
		if (data != null && data.length > 0)
			sb.append(" ").append(DebugUtils.formatBytesShort(data));
		return sb.toString();
	}
}
