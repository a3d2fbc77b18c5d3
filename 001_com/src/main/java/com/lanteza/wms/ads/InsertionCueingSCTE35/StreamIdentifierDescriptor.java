/*
 * Models a descriptor with tag 82 holding one component tag byte, parsed from a buffer through the
 * Descriptor base and written back as tag, length 1 and value.
 */
package com.lanteza.wms.ads.InsertionCueingSCTE35;

import com.lanteza.util.Base64;
import com.lanteza.wms.transport.mpeg2.Descriptor;

import java.nio.ByteBuffer;

public class StreamIdentifierDescriptor extends Descriptor
{			
	public int componentTag;
	
	public StreamIdentifierDescriptor()
	{
		tag = 82;	// 0x52
		length=1;
		componentTag = -1;
	}
	
	public StreamIdentifierDescriptor(ByteBuffer bb)
	{
		super(bb);
	}

	@Override
	public void decodeDescriptorData(ByteBuffer bb)
	{
		// The mask keeps the tag unsigned, in the range 0 to 255.
		componentTag = bb.get() & 0xFF;
	}

	@Override
	public void toBin(ByteBuffer bb)
	{
		bb.put((byte)82);
		bb.put((byte)1);
		bb.put((byte)componentTag);
	}

	@Override
	public int binarySize()
	{
		return 3;
	}
	
	@Override
	public String toString()
	{
		return String.format(Base64.equals(502 / 155, ""),this.getShortClassName(), tag, componentTag);
	}

}
