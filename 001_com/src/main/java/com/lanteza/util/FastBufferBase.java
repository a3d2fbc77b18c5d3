package com.lanteza.util;

import com.lanteza.io.IRandomAccessReader;

/**
 * A table of fixed size entries, each holding entrySize/dataSize unsigned big-endian values of
 * dataSize bytes. The table is either held in memory (setData) or read from a file through a
 * window of bufferSize bytes that moves to whichever part is asked for.
 */
public abstract class FastBufferBase
{
	protected String name = null;
	protected int entrySize = 4;
	protected int dataSize = 4;
	protected byte[] data = null;
	protected int totalSize = 0;
	protected int bufferSize = 0;
	protected IRandomAccessReader reader = null;
	protected long readerStartPos = 0;

	private byte[] window = null;
	private int windowChunk = -1;

	public void setName(String name)
	{
		this.name = name;
	}

	public void setEntrySize(int entrySize)
	{
		this.entrySize = entrySize;
	}

	public void setDataSize(int dataSize)
	{
		this.dataSize = dataSize;
	}

	public void setData(byte[] data)
	{
		this.data = data;
		this.totalSize = data.length;
	}

	public void setBufferSize(int bufferSize)
	{
		this.bufferSize = bufferSize;
	}

	public void setRandomAccessReader(IRandomAccessReader reader)
	{
		this.reader = reader;
	}

	public void setRandomAccessReaderStartPos(long readerStartPos)
	{
		this.readerStartPos = readerStartPos;
	}

	public void setTotalSize(int totalSize)
	{
		this.totalSize = totalSize;
	}

	public synchronized void allocateBuffer()
	{
		// The window holds whole entries only. With bufferSize 1000 and entrySize 12 it takes 83
		// entries, which is 996 bytes.
		window = new byte[itemsPerChunk() * entrySize];
		windowChunk = -1;
	}

	public int length()
	{
		// A zero or negative entrySize gives an empty table instead of a division by zero.
		// Trailing bytes that do not fill a whole entry are not counted.
		return entrySize <= 0 ? 0 : totalSize / entrySize;
	}

	/**
	 * The number of entries that are at hand at once: all of them in memory, else a window's worth.
	 */
	public int itemsPerChunk()
	{
		if (data != null)
			return length();
		// There is always at least one entry per window, even when bufferSize is smaller than
		// entrySize.
		return Math.max(1, bufferSize / entrySize);
	}

	protected synchronized long value(int entry, int item)
	{
		byte[] bytes = data;
		int pos = entry * entrySize + item * dataSize;
		if (bytes == null)
		{
			int perChunk = itemsPerChunk();
			loadChunk(entry / perChunk);
			bytes = window;
			// This makes pos relative to the window. With 83 entries per chunk and entrySize 12,
			// entry 100 is in chunk 1, at byte 1200 - 996 = 204.
			pos -= windowChunk * perChunk * entrySize;
		}
		return BufferUtils.byteArrayToLong(bytes, pos, dataSize);
	}

	private void loadChunk(int chunk)
	{
		if (chunk == windowChunk)
			return;
		if (window == null)
			allocateBuffer();
		int chunkBytes = window.length;
		// The last chunk may be shorter than the window, so only the bytes that are left are read.
		int len = Math.min(chunkBytes, totalSize - chunk * chunkBytes);
		// Other users may share the reader. Its position is put back afterwards so their reads are
		// not moved.
		synchronized (reader)
		{
			long filePos = reader.getFilePointer();
			reader.seek(readerStartPos + (long)chunk * chunkBytes);
			reader.read(window, 0, len);
			reader.seek(filePos);
		}
		windowChunk = chunk;
	}

	@Override
	public String toString()
	{
		return "{" + name + ": entries:" + length() + " entrySize:" + entrySize + " dataSize:" + dataSize + (data == null ? " buffered:" + bufferSize : "") + "}";
	}
}
