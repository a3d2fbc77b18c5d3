package com.lanteza.util;

/**
 * A bit reader over a part of a byte array that reads whole bytes at once where the bits allow.
 */
public class BitReaderFast extends BitReader
{
	public BitReaderFast(byte[] buffer, int offset, int len)
	{
		super(buffer, offset, len);
	}

	@Override
	public long getLong(int bits)
	{
		// Only byte-aligned reads of whole bytes take the fast path. Everything else is read bit
		// by bit.
		if ((bitPos & 7) != 0 || (bits & 7) != 0 || bits > remaining())
			return super.getLong(bits);
		long value = 0;
		int index = (int)(bitPos >> 3);
		for (int i = 0; i < bits / 8; i++)
			value = (value << 8) | (buffer[index + i] & 0xff);
		bitPos += bits;
		return value;
	}
}
