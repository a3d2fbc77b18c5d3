package com.lanteza.wms.mediawriter.webm;

import java.io.OutputStream;
import java.util.Arrays;

// a growing byte buffer that EBML elements are written into
public class WebMWriterOutputStream extends OutputStream
{
	private byte[] buffer = null;
	private int count = 0;
	private long positionBase = 0;

	public WebMWriterOutputStream(int initialSize)
	{
		// Holds at least 16 bytes.
		buffer = new byte[Math.max(16, initialSize)];
	}

	private void ensureCapacity(int size)
	{
		if (size > buffer.length)
			buffer = Arrays.copyOf(buffer, Math.max(size, buffer.length * 2));
	}

	@Override
	public void write(int b)
	{
		ensureCapacity(count + 1);
		buffer[count++] = (byte)b;
	}

	@Override
	public void write(byte[] b, int off, int len)
	{
		ensureCapacity(count + len);
		System.arraycopy(b, off, buffer, count, len);
		count += len;
	}

	// overwrites bytes already written
	public void writeAt(int offset, byte[] b, int off, int len)
	{
		// The range must already be written; count does not move.
		System.arraycopy(b, off, buffer, offset, len);
	}

	public int size()
	{
		return count;
	}

	// stream position that the first byte of this buffer stands at
	public void setPosition(long position)
	{
		this.positionBase = position;
	}

	public long getPosition()
	{
		return positionBase + count;
	}

	// the bytes written; a copy of exactly that length, or the buffer itself when copy is false
	public byte[] getBuffer(boolean copy)
	{
		// Without a copy the array may be longer than size(), and only the first size() bytes hold
		// data.
		return copy ? Arrays.copyOf(buffer, count) : buffer;
	}
}
