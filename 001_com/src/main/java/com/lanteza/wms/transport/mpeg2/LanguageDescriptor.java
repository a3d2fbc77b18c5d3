/*
 * Parses and writes the language descriptor. Its body is a run of 4-byte entries, each a
 * 3-character language code followed by an audio type byte. Entries are kept in a map keyed by
 * code, in first-seen order.
 */
package com.lanteza.wms.transport.mpeg2;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class LanguageDescriptor extends Descriptor
{
	public class LanguageCode
	{
		public String code = null;
		public int audioType = 0;

		@Override
		public String toString()
		{
			return code + ":" + audioType;
		}
	}

	public Map<String, LanguageCode> codes = new LinkedHashMap<String, LanguageCode>();

	public LanguageDescriptor()
	{
		// Builds an empty descriptor for writing. Codes are then put into the map directly.
		tag = TAG_LANGUAGE;
		length = 0;
	}

	public LanguageDescriptor(ByteBuffer bb)
	{
		super(bb);
	}

	@Override
	public void decodeDescriptorData(ByteBuffer bb)
	{
		codes.clear();
		byte[] codeBytes = new byte[3];
		// Leftover bytes fewer than 4 are ignored. An entry that repeats a code replaces the
		// earlier value but keeps the first entry's place in the order.
		while (bb.remaining() >= 4)
		{
			bb.get(codeBytes);
			LanguageCode code = new LanguageCode();
			// ISO-8859-1 maps each byte to one character, so any 3 bytes give a 3-character code.
			code.code = new String(codeBytes, StandardCharsets.ISO_8859_1);
			code.audioType = bb.get() & 0xFF;
			codes.put(code.code, code);
		}
	}

	@Override
	public void toBin(ByteBuffer bb)
	{
		bb.put((byte)tag);
		bb.put((byte)(binarySize()-2));
		for (LanguageCode code : codes.values())
		{
			// Writes the first 3 bytes of each code. A code shorter than 3 characters throws here.
			bb.put(code.code.getBytes(StandardCharsets.ISO_8859_1), 0, 3);
			bb.put((byte)code.audioType);
		}
	}

	@Override
	public int binarySize()
	{
		// Two header bytes plus 4 per code, so 2 codes give 10.
		return 2 + 4 * codes.size();
	}

	@Override
	public String toString()
	{
		return getShortClassName() + " tag:" + tag + " " + codes.values();
	}
}
