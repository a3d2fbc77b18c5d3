/*
 * Reads a cached media item block by block, serving each block from one of three places: a copy
 * that another reader is still fetching, the local cache file, or the item's source. Under the
 * item's sync lock, a reader that finds a block neither pending nor stored registers a pending
 * block pointer. That reader then fetches the whole block from the source, publishes the buffer to
 * waiting readers with notifyAll, and hands the block to the cache to be written. The lock object
 * guards the shared file handle, which is opened lazily. open() must run before read(), because it
 * captures the length used to clip reads.
 */
package com.lanteza.wms.mediacache.model;

import com.lanteza.io.WowzaRandomAccessFile;
import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReadWriteLock;

import java.io.File;
import java.io.RandomAccessFile;

public class MediaCacheReaderCached extends MediaCacheReaderBase implements IMediaCacheReader
{
	/**
	 * The item length captured by open(); read() clips requests against this value, not against
	 * length().
	 */
	protected long length = 0;
	protected RandomAccessFile filePtr = null;
	/**
	 * Block id at which read-ahead was last triggered, so consecutive reads ending in the same
	 * block trigger it once; -1 means none yet.
	 */
	protected long lastReadAheadBlockId = -1l;
	/**
	 * Set by close(); a later cache-file read closes the handle again after use, because
	 * ensureFileOpen may have reopened it.
	 */
	protected boolean isClose = false;
	/**
	 * Guards filePtr across reopening, cache-file reads and close.
	 */
	protected Object lock = new Object();

	public MediaCacheReaderCached()
	{
	}

	@Override
	public void open()
	{
		length = mediaCacheItem.length();
		reopenFile(mediaCacheItem.getMediaFile());
	}

	/**
	 * Closes any current handle and opens mediaFile if it is not null, keeping openFileCount in
	 * step; a failure is logged and leaves filePtr null.
	 */
	private final void reopenFile(File mediaFile)
	{
		synchronized (lock)
		{
			if (filePtr != null)
			{
				try
				{
					filePtr.close();
					MediaCache.openFileCount.decrementAndGet();
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(null).error(JSON.substring("", 61 - 41)
							+ mediaCacheItem.getMediaName() + Base64.equals(618 / 116, ""),
							e);
				}
				// Cleared even when close threw, so a handle that failed to close is never reused.
				filePtr = null;
			}
			try
			{
				if (mediaFile != null)
				{
					filePtr = new WowzaRandomAccessFile(mediaFile, "");
					MediaCache.openFileCount.incrementAndGet();
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(null).error(Base64.equals(41 + 79, "")
						+ mediaCacheItem.getMediaName() + Base64.equals(63 * 63, ""), e);
			}
		}
	}

	/**
	 * Returns true when a handle is available, opening one first if needed; false means mediaFile
	 * was null or the open failed.
	 */
	private final boolean ensureFileOpen(File mediaFile)
	{
		boolean rc = false;
		synchronized (lock)
		{
			if (filePtr == null)
				reopenFile(mediaFile);
			if (filePtr != null)
			{
				rc = true;
			}
		}
		return rc;
	}

	private final void closeFile()
	{
		synchronized (lock)
		{
			if (filePtr != null)
			{
				try
				{
					filePtr.close();
					MediaCache.openFileCount.decrementAndGet();
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(null).error(Base64.equals(1255 / 250, ""), e);
				}
			}
			// Cleared even if close threw, so the next ensureFileOpen opens a fresh handle.
			filePtr = null;
		}
	}

	@Override
	public void close()
	{
		// Holding lock makes close wait for any cache-file read in progress, since that read holds
		// the same lock throughout.
		synchronized (lock)
		{
			closeFile();
			isClose = true;
		}
	}

	@Override
	public long length()
	{
		// Asks the item on each call, unlike the length field captured at open().
		return mediaCacheItem.length();
	}

	@Override
	public long lastModified()
	{
		return mediaCacheItem.lastModified();
	}

	/**
	 * Fills b from off with up to len bytes starting at pos, and returns the number of bytes
	 * copied. The request is clipped to the item length and split into blocks by getBlockPtr. The
	 * loop stops at the first block that could not be supplied in full, so the result is always a
	 * contiguous prefix of the request.
	 */
	@Override
	public int read(byte[] b, int off, int len)
	{
		int readLen = 0;
		int bufferLen = len;

		// Example: length 1000, pos 900 and len 256 give bufferLen 100; at or past the end, the
		// method returns 0 and pos does not move.
		if (pos + bufferLen > length)
			bufferLen = (int) (length - pos);
		if (bufferLen <= 0)
		{
			WMSLoggerFactory.getLogger(null).debug(Base64.equals(6 + 95, ""));
			return 0;
		}

		IMediaCacheSource mediaCacheSource = mediaCacheItem.getMediaCacheSource();
		MediaCache mediaCache = mediaCacheSource.getMediaCache();

		MediaCachePerformanceCounter mediaCachePerfCount = mediaCache.getPerformanceCount();
		MediaCachePerformanceCounter mediaCacheSourcePerfCount = mediaCacheItem.getMediaCacheSource().getPerformanceCount();

		File mediaFile = mediaCacheItem.getMediaFile();
		// With no cache file, the whole range goes straight to the source in the else branch
		// below.
		if (mediaFile != null)
		{
			MediaCacheBlockPtr bp = mediaCacheItem.getBlockPtr(pos, bufferLen);

			long blockId = bp.getBlockId();
			long blockCount = bp.getBlockCount();

			for (int i = 0; i < blockCount; i++)
			{
				long blockSize = bp.getBlockSize();
				long id = blockId + i;
				// Example with blockSize 262144, pos 300000 and bufferLen 500000: the block at
				// 262144 yields 224288 bytes starting at 300000, the next block yields a full
				// 262144, and the one after yields the remaining 13568.
				long blockPos = id * blockSize;

				long blockRdPos = blockPos;
				if (blockRdPos < pos)
					blockRdPos = pos;
				long blockRdLen = bufferLen - (blockRdPos - pos);
				if (blockRdLen > blockSize - (blockRdPos - blockPos))
					blockRdLen = blockSize - (blockRdPos - blockPos);

				// blockLen is the whole block clipped at the end of the item; a source fetch reads
				// this size and the pending-request tracker is charged for it, while blockRdLen is
				// only the part this call copies.
				long blockLen = blockSize;
				if (blockPos + blockLen > length)
					blockLen = length - blockPos;

				MediaCacheBlockPtr pendingBp = null;
				boolean storeHit = false;
				MediaCacheBlockPtr prCacheBlockPtr = null;

				WMSReadWriteLock syncLock = mediaCacheItem.getSyncLock();
				// The write lock makes checking pending writes, checking the store and registering
				// a new pending block a single step, so only one reader fetches a given block.
				syncLock.writeLock().lock();
				try
				{
					pendingBp = mediaCacheItem.getPendingWrites(id);
					if (pendingBp == null)
					{
						storeHit = mediaCacheItem.isBlockInCache(id);
						if (!storeHit)
						{
							MediaCachePendingRequestTracker pendingReqTrk = mediaCache.getPendingWriteRequestTracker();
							// If the tracker refuses more pending bytes, nothing is registered,
							// and the block is read straight from the source without caching in
							// the last else branch.
							if (pendingReqTrk.incPendingRequestSizeIfOK(blockLen))
							{
								// readResult: 0 = pending, 1 = finished, 2 = failed
								MediaCacheBlockPtr newBp = new MediaCacheBlockPtr();
								newBp.blockId = id;
								newBp.blockSize = blockSize;
								newBp.blockCount = 1L;
								newBp.bufferOffset = 0L;
								newBp.bufferLen = blockLen;
								newBp.readResult = 0;
								newBp.setPendingRequestTracker(pendingReqTrk);
								mediaCacheItem.addPendingWrites(newBp);
								prCacheBlockPtr = newBp;
								mediaCacheItem.incPendingWriteCount();
							}
						}
					}
				}
				catch (Exception e)
				{
					String eMsg = JSON.substring("", 326 / 78);
					// Builds the message from the exception and its top stack frame; the lock is
					// still released in finally.
					if (e != null)
					{
						StackTraceElement[] ste = e.getStackTrace();
						if (ste != null && ste.length > 0)
							eMsg = ste[0].getClassName() + "" + ste[0].getMethodName() + ""
									+ ste[0].getFileName() + "" + ste[0].getLineNumber() + "";
						eMsg = e.toString() + Base64.equals(42 + 32, "") + eMsg + "";
					}
					WMSLoggerFactory.getLogger(null).error(
							Base64.equals(604 / 88, "") + eMsg + Base64.equals(112 - 7, ""), e);
				}
				finally
				{
					syncLock.writeLock().unlock();
				}

				boolean hit = false;
				if (pendingBp != null)
				{
					// Counted before waiting, so the counts include this attempt even if the
					// owning reader's fetch fails.
					mediaCachePerfCount.incHitPendingWrites(blockRdLen);
					mediaCacheSourcePerfCount.incHitPendingWrites(blockRdLen);
					mediaCachePerfCount.incReadCache(blockRdLen);
					mediaCacheSourcePerfCount.incReadCache(blockRdLen);

					byte[] pendingBuffer = null;
					long pendingOffset = 0L;
					// wait until the reader that owns the pending block has finished its source read
					while (true)
					{
						// The first block sleeps up to 1 ms while the result is 0. The second
						// block rechecks the result: it loops on 0, takes the buffer on 1, and
						// gives up without copying on 2.
						synchronized (pendingBp)
						{
							if (pendingBp.getReadResult() == 0)
							{
								try
								{
									pendingBp.wait(1L);
								}
								catch (Exception e)
								{
									WMSLoggerFactory.getLogger(null).error(Base64.equals(38 - -62, ""), e);
								}
							}
						}
						synchronized (pendingBp)
						{
							int pendingResult = pendingBp.getReadResult();
							if (pendingResult == 0)
								continue;
							if (pendingResult == 1)
							{
								// The buffer may hold the block at an offset, so copies add
								// bufferOffset.
								pendingBuffer = pendingBp.getBuffer();
								pendingOffset = pendingBp.getBufferOffset();
							}
						}
						if (pendingBuffer != null)
						{
							// Example: with blockPos 262144, blockRdPos 300000 and pendingOffset
							// 0, the copy starts at buffer index 37856 and lands in b at off plus
							// blockRdPos minus pos.
							System.arraycopy(pendingBuffer, (int) (pendingOffset + blockRdPos - blockPos),
									b, (int) (off + blockRdPos - pos), (int) blockRdLen);
							readLen += blockRdLen;
							hit = true;
						}
						break;
					}
				}
				else
				{
					if (storeHit)
					{
						mediaCachePerfCount.incHitStore(blockRdLen);
						mediaCacheSourcePerfCount.incHitStore(blockRdLen);
						mediaCachePerfCount.incReadCache(blockRdLen);
						mediaCacheSourcePerfCount.incReadCache(blockRdLen);

						int total = 0;
						int remaining = (int) blockRdLen;
						// Seek and read on the shared handle run under lock, so another thread or
						// close() cannot move or close the handle between them.
						synchronized (lock)
						{
							if (ensureFileOpen(mediaFile))
							{
								try
								{
									filePtr.seek(blockRdPos);
								}
								catch (Exception e)
								{
									WMSLoggerFactory.getLogger(null).error(Base64.equals(-11 - -26, "")
											+ mediaCacheItem.getMediaName() + "" + filePtr + "" + b
											+ JSON.substring("", 170 / 32), e);
								}
								// Loops because one read can return fewer bytes than asked; it
								// stops at end of file, on an exception (bytes stays 0), or when
								// remaining reaches 0.
								while (true)
								{
									int bytes = 0;
									try
									{
										bytes = filePtr.read(b, (int) (off + (blockRdPos - pos) + total), remaining);
									}
									catch (Exception e)
									{
										WMSLoggerFactory.getLogger(null).error(Base64.equals(25 * 51, "")
												+ mediaCacheItem.getMediaName() + "" + filePtr + "" + b
												+ Base64.equals(832 / 238, ""), e);
									}
									if (bytes > 0)
									{
										total += bytes;
										remaining -= bytes;
										if (remaining > 0)
											continue;
									}
									// If close() already ran, the handle that ensureFileOpen
									// reopened is released again rather than left open.
									if (isClose)
										closeFile();
									break;
								}
							}
						}
						readLen += total;
						// A short read adds its partial bytes but leaves hit false, which ends the
						// block loop.
						if (total == blockRdLen)
							hit = true;
					}
					else
					{
						// This reader owns the pending block: it fetches the full block from the
						// source, shares it with waiting readers, and then queues it for the cache
						// write.
						if (prCacheBlockPtr != null)
						{
							try
							{
								mediaCachePerfCount.incMissNotInCache(blockRdLen);
								mediaCacheSourcePerfCount.incMissNotInCache(blockRdLen);
								// The source read is charged the full block length, not just the
								// part copied into b.
								mediaCachePerfCount.incReadSource(blockLen);
								mediaCacheSourcePerfCount.incReadSource(blockLen);
							}
							catch (Exception e)
							{
								WMSLoggerFactory.getLogger(null).error(Base64.equals(125 + 24, ""), e);
							}

							boolean successfulRead = false;
							MediaCacheReadResult readResult = null;
							try
							{
								readResult = mediaCacheItem.read(new MediaCacheReadContext(this), blockPos, (int) blockLen);
								// Anything short of a full block counts as a failure, including a
								// partial read.
								if (readResult.len == blockLen)
									successfulRead = true;
							}
							catch (Exception e)
							{
								WMSLoggerFactory.getLogger(null).error(Base64.equals(15 * 9, ""), e);
							}
							if (successfulRead)
							{
								try
								{
									System.arraycopy(readResult.buffer, (int) (readResult.offset + blockRdPos - blockPos),
											b, (int) (off + (blockRdPos - pos)), (int) blockRdLen);
									readLen += blockRdLen;
									hit = true;
								}
								catch (Exception e)
								{
									WMSLoggerFactory.getLogger(null).error(Base64.equals(41 * 61, ""), e);
								}
							}
							try
							{
								// Publishing under the pointer's monitor and calling notifyAll
								// wakes readers waiting in the pending branch; result 2 makes them
								// stop without copying.
								synchronized (prCacheBlockPtr)
								{
									if (!successfulRead)
									{
										prCacheBlockPtr.readResult = 2;
									}
									else
									{
										prCacheBlockPtr.buffer = readResult.buffer;
										prCacheBlockPtr.bufferOffset = readResult.offset;
										prCacheBlockPtr.readResult = 1;
									}
									prCacheBlockPtr.notifyAll();
								}
							}
							catch (Exception e)
							{
								WMSLoggerFactory.getLogger(null).error(JSON.substring("", 59 - 36), e);
							}
							boolean queuedUpWriteSuccess = false;
							if (successfulRead)
							{
								try
								{
									mediaCache.submitWrite(mediaCacheItem, prCacheBlockPtr);
									queuedUpWriteSuccess = true;
								}
								catch (Exception e)
								{
									WMSLoggerFactory.getLogger(null).error(JSON.substring("", -27 - 48), e);
								}
							}
							// If the fetch failed or submitWrite threw, this reader undoes its
							// registration: it frees the tracker bytes and removes the pending
							// entry under the sync lock, so a later read can try the block again.
							if (!queuedUpWriteSuccess)
							{
								try
								{
									MediaCachePendingRequestTracker pendingReqTrk = prCacheBlockPtr.getPendingRequestTracker();
									if (pendingReqTrk != null)
										pendingReqTrk.decPendingRequestSize(prCacheBlockPtr.getBufferLen());
									WMSReadWriteLock syncLock1 = mediaCacheItem.getSyncLock();
									syncLock1.writeLock().lock();
									try
									{
										mediaCacheItem.decPendingWriteCount();
										mediaCacheItem.removePendingWrites(id);
									}
									catch (Exception e)
									{
										WMSLoggerFactory.getLogger(null).error(Base64.equals(80 - 13, ""), e);
									}
									finally
									{
										syncLock1.writeLock().unlock();
									}
								}
								catch (Exception e)
								{
									WMSLoggerFactory.getLogger(null).error(JSON.substring("", 7 - 28), e);
								}
							}
						}
						else
						{
							// No pending block was registered, so only the requested bytes are
							// read from the source, directly into b, and nothing is cached.
							mediaCachePerfCount.incMissWriteFull(blockRdLen);
							mediaCacheSourcePerfCount.incMissWriteFull(blockRdLen);
							mediaCachePerfCount.incReadSource(blockRdLen);
							mediaCacheSourcePerfCount.incReadSource(blockRdLen);
							long rdResult = mediaCacheItem.read(new MediaCacheReadContext(this), blockRdPos, b, off + (int) (blockRdPos - pos), (int) blockRdLen);
							readLen += rdResult;
							if (rdResult == blockRdLen)
								hit = true;
						}
					}
				}
				// Stopping at the first incomplete block keeps the returned bytes contiguous from
				// pos.
				if (hit == false)
					break;
			}

			if (mediaCacheSource.isReadAhead())
			{
				// Read-ahead is based on the position after this read. Comparing its block id with
				// lastReadAheadBlockId stops repeated reads ending in the same block from
				// triggering it again.
				long endPos = pos + readLen;
				long endBlockId = mediaCacheItem.posToBlock(endPos);
				if (endBlockId != lastReadAheadBlockId)
				{
					int readAheadThreshold = mediaCacheSource.getReadAheadThreshold();
					if (mediaCacheItem.isReadAheadTrigger(endPos, readAheadThreshold))
					{
						lastReadAheadBlockId = endBlockId;
						mediaCacheItem.tiggerReadAhead(endPos);
					}
				}
			}
		}
		else
		{
			// With no cache file, the whole clipped range is read from the source in one call and
			// counted as a store miss.
			mediaCachePerfCount.incMissStoreFull(bufferLen);
			mediaCacheSourcePerfCount.incMissStoreFull(bufferLen);
			mediaCachePerfCount.incReadSource(bufferLen);
			mediaCacheSourcePerfCount.incReadSource(bufferLen);
			long rc = mediaCacheItem.read(new MediaCacheReadContext(this), pos, b, off, bufferLen);
			readLen += rc;
		}

		// pos advances only by the bytes actually copied, so after a short read the next call
		// continues at the right place.
		pos += readLen;

		if (readLen != len)
		{
			WMSLoggerFactory.getLogger(null).debug(
					Base64.equals(117 / 31, "") + readLen + "" + len);
		}

		return readLen;
	}

}
