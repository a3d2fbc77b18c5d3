package com.lanteza.util;

/**
 * Reads a byte array bit by bit, most significant bit first. remaining() and count() are in bits.
 */
public class BitReader implements IBitReader
{
	protected byte[] buffer = null;
	protected long bitPos = 0;
	protected long bitEnd = 0;
	protected long bitStart = 0;

	public BitReader(byte[] buffer)
	{
		this(buffer, 0, buffer.length);
	}

	public BitReader(byte[] buffer, int len)
	{
		this(buffer, 0, len);
	}

	public BitReader(byte[] buffer, int offset, int len)
	{
		this.buffer = buffer;
		this.bitStart = (long)offset * 8;
		this.bitPos = bitStart;
		this.bitEnd = bitStart + (long)len * 8;
	}

	public long getLong(int bits)
	{
		// The check comes before any bit is read, so a failed read leaves the position where it
		// was.
		if (bits > remaining())
			throw new IndexOutOfBoundsException("BitReader: " + bits + " bits asked, " + remaining() + " left");
		long value = 0;
		for (int i = 0; i < bits; i++)
		{
			// Bit 0 of each byte is its highest bit: bitPos & 7 = 0 means a shift of 7.
			int b = buffer[(int)(bitPos >> 3)] >> (7 - (int)(bitPos & 7));
			value = (value << 1) | (b & 1);
			bitPos++;
		}
		return value;
	}

	public int getInt(int bits)
	{
		return (int)getLong(bits);
	}

	/**
	 * Reads bits as a two's complement number of that width.
	 */
	public int getIntSigned(int bits)
	{
		int value = getInt(bits);
		// Example: the 4 bits 1110 give 14 unsigned and -2 signed.
		return bits > 0 && bits < 32 ? (value << (32 - bits)) >> (32 - bits) : value;
	}

	public int getBit()
	{
		return getInt(1);
	}

	public int peekInt(int bits)
	{
		long pos = bitPos;
		int value = getInt(bits);
		// The position is put back, so the next get reads the same bits again.
		bitPos = pos;
		return value;
	}

	public void skip(int bits)
	{
		// Clamped at the end of the data, so this never throws.
		bitPos = Math.min(bitEnd, bitPos + bits);
	}

	public void skip()
	{
		skip(1);
	}

	/**
	 * Reads an unsigned Exp-Golomb code, ue(v).
	 */
	public int readExpGolomb()
	{
		int leadingZeros = 0;
		// A run of zeros that reaches the end throws from getLong once no bits are left.
		while (getBit() == 0)
			leadingZeros++;
		// Example: 00101 has 2 leading zeros, then the suffix 01, so 4 - 1 + 1 = 4.
		return (int)((1L << leadingZeros) - 1 + getLong(leadingZeros));
	}

	/**
	 * Reads a signed Exp-Golomb code, se(v).
	 */
	public int readExpGolombSigned()
	{
		int code = readExpGolomb();
		// Codes 1, 2, 3, 4 map to 1, -1, 2, -2.
		return (code & 1) != 0 ? (code + 1) / 2 : -(code / 2);
	}

	public int remaining()
	{
		return (int)(bitEnd - bitPos);
	}

	public int count()
	{
		return (int)(bitPos - bitStart);
	}
}
