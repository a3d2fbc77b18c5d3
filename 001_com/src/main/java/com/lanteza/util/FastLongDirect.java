package com.lanteza.util;

/**
 * A table of long values held in memory, sorted where binarySearch is used.
 */
public class FastLongDirect extends FastBufferBase implements IFastLongBuffer
{
	private long[] chunkFirstValues = null;

	public long get(int entry)
	{
		return value(entry, 0);
	}

	/**
	 * Notes the first value of each window, so that binarySearch reads only the window that can
	 * hold the key.
	 */
	public synchronized void generateIndex()
	{
		int perChunk = itemsPerChunk();
		// This rounds up. For example, 250 entries at 100 per chunk make 3 chunks.
		int chunks = (length() + perChunk - 1) / perChunk;
		chunkFirstValues = new long[chunks];
		for (int i = 0; i < chunks; i++)
			chunkFirstValues[i] = value(i * perChunk, 0);
	}

	/**
	 * As Arrays.binarySearch: the index of the key, or -(insertion point)-1 when it is absent.
	 */
	public synchronized int binarySearch(long key)
	{
		int low = 0;
		int high = length() - 1;
		if (chunkFirstValues != null && chunkFirstValues.length > 0)
		{
			int perChunk = itemsPerChunk();
			int chunk = 0;
			// This picks the last chunk whose first value is not above the key. A key below every
			// first value stays in chunk 0.
			while (chunk + 1 < chunkFirstValues.length && chunkFirstValues[chunk + 1] <= key)
				chunk++;
			low = chunk * perChunk;
			// The search stays in that one chunk. On a sorted table a miss still gives the right
			// insertion point, because the key lies between this chunk's first value and the next
			// one's.
			high = Math.min(high, low + perChunk - 1);
		}
		while (low <= high)
		{
			int mid = (low + high) >>> 1;
			long midValue = value(mid, 0);
			if (midValue < key)
				low = mid + 1;
			else if (midValue > key)
				high = mid - 1;
			else
				return mid;
		}
		return -(low + 1);
	}
}
