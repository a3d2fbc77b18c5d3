/*
 * The calls of a table of long values: setters give its layout and source, get reads an entry's
 * first value, and binarySearch finds a key in a sorted table, narrowed by generateIndex.
 */
package com.lanteza.util;

import com.lanteza.io.IRandomAccessReader;

public interface IFastLongBuffer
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

	public void generateIndex();

	public int length();

	public long get(int entry);

	public int binarySearch(long key);
}
