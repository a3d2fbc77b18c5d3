package com.lanteza.util;

/**
 * Writes bits into a byte array, most significant bit first.
 */
public class BitWriter
{
	private byte[] buffer = null;
	private int len = 0;
	private long bitPos = 0;

	public BitWriter(byte[] buffer)
	{
		this(buffer, buffer.length);
	}

	public BitWriter(byte[] buffer, int len)
	{
		this.buffer = buffer;
		this.len = len;
	}

	/**
	 * Writes the low bits of value, highest first.
	 */
	public void putInt(int bits, int value)
	{
		// Checked first, so nothing is written when the bits do not fit.
		if (bitPos + bits > (long)len * 8)
			throw new IndexOutOfBoundsException("BitWriter: " + bits + " bits do not fit");
		for (int i = bits - 1; i >= 0; i--)
		{
			int index = (int)(bitPos >> 3);
			int mask = 0x80 >> (int)(bitPos & 7);
			// With a width over 32, the bits above 32 are written as zeros.
			if (i < 32 && ((value >>> i) & 1) != 0)
				buffer[index] |= mask;
			else
				buffer[index] &= ~mask;
			bitPos++;
		}
	}
}
