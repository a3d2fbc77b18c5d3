/*
 * Decodes EBML element ids, variable length sizes and typed values from a window of a byte array.
 * Callers see offsets from the window start, while position holds the absolute array index. Every
 * read advances position; at the window end, read and readId return -1, while the other reads
 * throw IllegalArgumentException.
 */
package com.lanteza.wms.mediareader.webm.util;

import java.nio.charset.StandardCharsets;

// reads EBML from bytes start..end of a buffer
public class WebMRandomAccessReaderBuffer
{
	private byte[] buffer = null;
	private int start = 0;
	private int end = 0;
	private int position = 0;

	public WebMRandomAccessReaderBuffer(byte[] buffer, int start, int end)
	{
		this.buffer = buffer;
		this.start = start;
		// end is clipped to the array length, so reads never index past the array.
		this.end = Math.min(end, buffer.length);
		this.position = start;
	}

	// position relative to the start
	public long getFilePointer()
	{
		return position - start;
	}

	public void seek(long pos)
	{
		// A position beyond the window clamps to its end, where read then returns -1.
		position = (int)Math.min(end, start + pos);
	}

	public long length()
	{
		return end - start;
	}

	public int available()
	{
		return end - position;
	}

	public int read()
	{
		// The byte is returned as 0..255, leaving -1 free to mark the end.
		return position < end ? buffer[position++] & 0xff : -1;
	}

	public byte[] readBytes(int len)
	{
		if (len < 0 || len > available())
			throw new IllegalArgumentException("WebMRandomAccessReaderBuffer: cannot read " + len + " bytes, " + available() + " left");
		byte[] ret = new byte[len];
		System.arraycopy(buffer, position, ret, 0, len);
		position += len;
		return ret;
	}

	// an element id with its marker bits, -1 at the end
	public long readId()
	{
		int first = read();
		if (first < 0)
			return -1;
		int len = 1;
		// The number of leading zero bits plus one gives the id length, 1 to 4 bytes. Example: a
		// first byte of 0x1A has three leading zeros, so the id is 4 bytes.
		while (len <= 4 && (first & (0x80 >> (len - 1))) == 0)
			len++;
		// A first byte with none of its top four bits set cannot start an id.
		if (len > 4)
			throw new IllegalArgumentException("WebMRandomAccessReaderBuffer: bad element id");
		long id = first;
		for (int i = 1; i < len; i++)
			id = (id << 8) | readRequired();
		return id;
	}

	// a variable length size without its marker bits; -1 for an unknown size
	public long readSize()
	{
		// A size must follow an id, so running out of data throws here instead of returning -1.
		int first = readRequired();
		int len = 1;
		while (len <= 8 && (first & (0x80 >> (len - 1))) == 0)
			len++;
		if (len > 8)
			throw new IllegalArgumentException("WebMRandomAccessReaderBuffer: bad element size");
		// The mask removes the length marker. Example: 0x82 has length 1 and mask 0x7f, which
		// gives 2.
		long value = first & (0xff >> len);
		// A size whose data bits are all set is the reserved unknown size; for one byte, 0xff
		// gives -1.
		boolean allOnes = value == (0xff >> len);
		for (int i = 1; i < len; i++)
		{
			int b = readRequired();
			allOnes &= b == 0xff;
			value = (value << 8) | b;
		}
		return allOnes ? -1 : value;
	}

	private int readRequired()
	{
		int b = read();
		if (b < 0)
			throw new IllegalArgumentException("WebMRandomAccessReaderBuffer: unexpected end of data");
		return b;
	}

	public long readUnsigned(int len)
	{
		long value = 0;
		// Big-endian; a len of 0 gives 0.
		for (int i = 0; i < len; i++)
			value = (value << 8) | readRequired();
		return value;
	}

	public double readFloat(int len)
	{
		if (len == 4)
			return Float.intBitsToFloat((int)readUnsigned(4));
		if (len == 8)
			return Double.longBitsToDouble(readUnsigned(8));
		// Lengths other than 4 or 8 are skipped and decoded as 0.
		readBytes(len);
		return 0;
	}

	public String readString(int len)
	{
		byte[] bytes = readBytes(len);
		int strLen = 0;
		// The text stops at the first zero byte, so zero padding is dropped.
		while (strLen < len && bytes[strLen] != 0)
			strLen++;
		return new String(bytes, 0, strLen, StandardCharsets.UTF_8);
	}
}
