package com.lanteza.wms.mediacache.model;

/**
 * A run of blocks of a cache item. While a block is read from its source, readers that want the same
 * block wait on this object: readResult is 0 while the read is pending, 1 when buffer holds the
 * block (from bufferOffset, bufferLen bytes) and 2 when the read failed.
 */
public class MediaCacheBlockPtr
{
	public long blockId = 0;
	public long blockSize = 0;
	public long blockCount = 0;
	public byte[] buffer = null;
	public long bufferOffset = 0;
	public long bufferLen = 0;
	public int readResult = 0;

	private MediaCachePendingRequestTracker pendingRequestTracker = null;

	public long getBlockId()
	{
		return blockId;
	}

	public long getBlockSize()
	{
		return blockSize;
	}

	public long getBlockCount()
	{
		return blockCount;
	}

	// where the first block starts in the media, and so in the item's store file
	public long getBlockOffset()
	{
		// Computed in long, so large items do not overflow. For example, blockId 3 with blockSize
		// 65536 gives 196608.
		return blockId * blockSize;
	}

	public byte[] getBuffer()
	{
		return buffer;
	}

	public long getBufferOffset()
	{
		return bufferOffset;
	}

	public long getBufferLen()
	{
		return bufferLen;
	}

	/**
	 * Synchronized on this object, the same monitor that readers wait on for the result.
	 */
	public synchronized int getReadResult()
	{
		return readResult;
	}

	public MediaCachePendingRequestTracker getPendingRequestTracker()
	{
		return pendingRequestTracker;
	}

	public void setPendingRequestTracker(MediaCachePendingRequestTracker pendingRequestTracker)
	{
		this.pendingRequestTracker = pendingRequestTracker;
	}

	@Override
	public String toString()
	{
		return "MediaCacheBlockPtr[blockId:" + blockId + " blockSize:" + blockSize + " blockCount:" + blockCount + " bufferLen:" + bufferLen + " readResult:" + readResult + "]";
	}
}
