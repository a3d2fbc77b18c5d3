package com.lanteza.wms.httpstreamer.sanjosestreaming.util;

import java.util.Arrays;

/**
 * A growing byte buffer written like a file, for building HDS boxes whose sizes are filled in when they are closed.
 */
public class SanJoseRandomAccessBuffer
{
	private byte[] buffer = null;
	private int position = 0;
	private int length = 0;

	public SanJoseRandomAccessBuffer(int initialSize)
	{
		// At least 16 bytes, so doubling always grows even a zero initial size.
		buffer = new byte[Math.max(initialSize, 16)];
	}

	private void ensureCapacity(int needed)
	{
		if (needed > buffer.length)
			buffer = Arrays.copyOf(buffer, Math.max(needed, buffer.length * 2));
	}

	public long getFilePointer()
	{
		return position;
	}

	public void write(int b)
	{
		ensureCapacity(position + 1);
		buffer[position++] = (byte)b;
		length = Math.max(length, position);
	}

	public void write(byte[] data)
	{
		write(data, 0, data.length);
	}

	public void write(byte[] data, int offset, int len)
	{
		ensureCapacity(position + len);
		System.arraycopy(data, offset, buffer, position, len);
		position += len;
		length = Math.max(length, position);
	}

	/**
	 * Writes the size of the box that starts at boxStart and ends at the current position into its first 4 bytes.
	 */
	public void writeAtomSize(long boxStart)
	{
		// The four size bytes must already be written at boxStart, and the size counts them.
		// Example: a box from 8 to 40 gets the big-endian value 32.
		int start = (int)boxStart;
		int size = position - start;
		buffer[start] = (byte)(size >> 24);
		buffer[start + 1] = (byte)(size >> 16);
		buffer[start + 2] = (byte)(size >> 8);
		buffer[start + 3] = (byte)size;
	}

	public byte[] toArray()
	{
		return Arrays.copyOf(buffer, length);
	}

	public void close()
	{
		position = length;
	}
}
