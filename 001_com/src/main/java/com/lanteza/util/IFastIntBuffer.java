/*
 * The calls of a table of int values: setters give its layout and source, allocateBuffer prepares
 * the read window, get reads one value of an entry, and getIntSum adds the first value of every
 * entry.
 */
package com.lanteza.util;

import com.lanteza.io.IRandomAccessReader;

public interface IFastIntBuffer
{
	public void setName(String name);

	public void setEntrySize(int entrySize);

	public void setDataSize(int dataSize);

	public void setData(byte[] data);

	public void setBufferSize(int bufferSize);

	public void setRandomAccessReader(IRandomAccessReader reader);

	public void setRandomAccessReaderStartPos(long pos);

	public void setTotalSize(int totalSize);

	public void allocateBuffer();

	public int length();

	public int itemsPerChunk();

	public int get(int entry);

	public int get(int entry, int item);

	public long getIntSum();
}
