/*
 * Keeps the cache state for one source media item. A block bitmap records which fixed-size blocks
 * are already copied into a store item, and properties let the code check that the cached copy
 * still matches the source. It also tracks readers, pending writes and read-ahead work. init
 * either sizes a fresh bitmap from the source length or loads an existing store item and checks it
 * with validate. Read-ahead starts when tiggerReadAhead or preload queues block ids;
 * startReadAhead then submits the item to the MediaCache, and each readAhead pass reads one block
 * through a reader, registers it as a pending write and hands it off for saveBlock, which writes
 * it to the store file and sets its bits. Most state sits behind a reentrant read-write lock,
 * while the reader list has its own monitor.
 */
package com.lanteza.wms.mediacache.model;

import com.lanteza.io.WowzaRandomAccessFile;
import com.lanteza.util.BandwidthThrottlerTokenBased;
import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.IBandwidthThrottler;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReadWriteLock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReentrantReadWriteLock;

import java.io.File;
import java.io.FileDescriptor;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Subclasses supply read and exists, and must set length and lastModified before init, because
 * init rejects a length of -1 or 0 and validate compares against those fields.
 */
public abstract class MediaCacheItemBase implements IMediaCacheItem
{
	/**
	 * The bitmap starts with a 16-byte header: bytes 0-7 hold the block size and bytes 8-15 hold
	 * the block count, and the block bits begin after it.
	 */
	public static final int MASK_HEADERSIZE = 16;
	/**
	 * Block i is bit i % 8 of byte 16 + i / 8; for example, block 13 is bit 5 of byte 17.
	 */
	public static final int MASK_BLOCKSPERBYTE = 8;
	/**
	 * Extra bytes reserved for properties when computeStoreSize asks the cache for store space.
	 */
	public static final int STORESIZE_PROPSEXTRA = 3072;

	protected IMediaCacheSource mediaCacheSource = null;
	/**
	 * Reentrancy matters here: setBlockMask calls getStoreItem, which takes the write lock again
	 * while the caller already holds it.
	 */
	protected WMSReadWriteLock lock = new WMSReentrantReadWriteLock();
	/**
	 * Usage counter kept by lock and unlock, separate from the read-write lock; any nonzero value
	 * makes getInfo report the item as active.
	 */
	protected int lockCount = 0;
	/**
	 * Set by unlock and releaseReader; while it stays at -1 (or 0), getInfo treats the item as
	 * active.
	 */
	protected long lastRelease = -1;
	protected List<IMediaCacheReader> readers = new ArrayList<IMediaCacheReader>();
	/**
	 * Guards only the readers list, so reader bookkeeping does not contend with the read-write
	 * lock.
	 */
	protected Object readerLock = new Object();
	protected String mediaName = null;
	protected IMediaCacheStoreItem mediaCacheStoreItem = null;
	protected Properties props = new Properties();
	protected byte blockMask[] = null;
	protected long blockSize = 0;
	protected long blockCount = 0;
	/**
	 * Blocks that have been read but not yet saved, keyed by block id; read-ahead skips any id
	 * found here.
	 */
	protected Map<Long, MediaCacheBlockPtr> pendingWrites = new HashMap<Long, MediaCacheBlockPtr>();
	protected String localPath = null;
	protected boolean isLocal = false;
	/**
	 * Queue of block ids to fetch, served in order and before any preload scan.
	 */
	protected List<Long> pendingReadAheads = new ArrayList<Long>();
	/**
	 * Next block the preload scan will try; -1 means no preload is in progress.
	 */
	protected long preloadBlock = -1;
	/**
	 * True from the moment startReadAhead submits a pass until a readAhead pass finds nothing left
	 * to do.
	 */
	protected boolean isReadAheadRunning = false;
	/**
	 * Cleared by close; after that, readAhead picks no new blocks.
	 */
	protected boolean isOpen = true;
	protected long pendingWriteCount = 0;
	/**
	 * 20 minutes, in milliseconds.
	 */
	protected long maxTimeToLive = 20 * 60 * 1000;
	/**
	 * 1 minute, in milliseconds.
	 */
	protected long minTimeToLive = 1 * 60 * 1000;
	/**
	 * Makes init log a missing or empty source only on its first failure.
	 */
	protected boolean reportMissing = true;

	protected long length = -1;
	protected long lastModified = -1;
	protected boolean debugLog = false;
	/**
	 * Time of the last throughput debug line; lines are limited to one every 5 seconds.
	 */
	protected long lastDebugLog = -1;

	@Override
	public String getMediaName()
	{
		return mediaName;
	}

	@Override
	public WMSReadWriteLock getSyncLock()
	{
		return lock;
	}

	@Override
	public IMediaCacheSource getMediaCacheSource()
	{
		return mediaCacheSource;
	}

	@Override
	public void setMediaCacheSource(IMediaCacheSource mediaCacheSource)
	{
		this.mediaCacheSource = mediaCacheSource;
	}

	@Override
	public void incPendingWriteCount()
	{
		lock.writeLock().lock();
		try
		{
			pendingWriteCount++;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(JSON.substring("", 51 * 3), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}
	}

	@Override
	public void decPendingWriteCount()
	{
		lock.writeLock().lock();
		try
		{
			pendingWriteCount--;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(JSON.substring("", 45 * 9), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}
	}

	@Override
	public long getPendingWriteCount()
	{
		long result = 0;
		lock.readLock().lock();
		try
		{
			result = pendingWriteCount;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(JSON.substring("", 17 * 59), e);
		}
		finally
		{
			lock.readLock().unlock();
		}
		return result;
	}

	@Override
	public void addPendingWrites(MediaCacheBlockPtr blockPtr)
	{
		lock.writeLock().lock();
		try
		{
			// A second pointer with the same block id replaces the first.
			pendingWrites.put(new Long(blockPtr.getBlockId()), blockPtr);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(JSON.substring("", 492 / 94), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}
	}

	@Override
	public MediaCacheBlockPtr removePendingWrites(long blockId)
	{
		MediaCacheBlockPtr result = null;
		lock.writeLock().lock();
		try
		{
			// Returns null when no pointer is registered for the id.
			result = pendingWrites.remove(new Long(blockId));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(JSON.substring("", 47 + 72), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}
		return result;
	}

	public boolean isPendingWrites(long blockId)
	{
		boolean result = false;
		lock.readLock().lock();
		try
		{
			result = pendingWrites.containsKey(new Long(blockId));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(JSON.substring("", 59 * 23), e);
		}
		finally
		{
			lock.readLock().unlock();
		}
		return result;
	}

	@Override
	public MediaCacheBlockPtr getPendingWrites(long blockId)
	{
		MediaCacheBlockPtr result = null;
		lock.readLock().lock();
		try
		{
			result = pendingWrites.get(new Long(blockId));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(Base64.equals(-41 - 57, ""), e);
		}
		finally
		{
			lock.readLock().unlock();
		}
		return result;
	}

	/**
	 * Counts a user of the item instead of taking the read-write lock, and returns the count after
	 * the increment.
	 */
	@Override
	public int lock()
	{
		int result = 0;
		lock.writeLock().lock();
		try
		{
			lockCount++;
			result = lockCount;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(Base64.equals(648 / 177, ""), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}
		return result;
	}

	@Override
	public int unlock()
	{
		int result = 0;
		lock.writeLock().lock();
		try
		{
			lockCount--;
			result = lockCount;
			// Records the release time, so getInfo can report how long the item has been idle.
			lastRelease = System.currentTimeMillis();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(JSON.substring("", 445 / 142), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}
		return result;
	}

	@Override
	public int getLockCount()
	{
		lock.readLock().lock();
		try
		{
			// The value is returned from inside try, and the finally block still releases the read
			// lock.
			return lockCount;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(Base64.equals(101 - 34, ""), e);
		}
		finally
		{
			lock.readLock().unlock();
		}
		return lockCount;
	}

	/**
	 * Builds a reader and returns it registered in readers; each caller must later call
	 * releaseReader. If the source names a reader class, it is loaded by name and created with its
	 * no-argument constructor; otherwise isLocal chooses the local or cached reader. Returns null
	 * if creation fails.
	 */
	protected IMediaCacheReader acquireReader()
	{
		IMediaCacheReader result = null;
		synchronized (readerLock)
		{
			String readerClassName = mediaCacheSource.getReaderClass();
			if (readerClassName != null)
			{
				try
				{
					Class<?> readerClass = Class.forName(readerClassName);
					if (readerClass == null)
					{
						WMSLoggerFactory.getLogger(null).error(Base64.equals(7 + 10, "") + readerClassName);
						return null;
					}

					result = (IMediaCacheReader) readerClass.newInstance();
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(null).error(Base64.equals(43 * 11, ""), e);
				}
			}
			else if (isLocal)
				result = new MediaCacheReaderLocal();
			else
				result = new MediaCacheReaderCached();

			if (result == null)
			{
				WMSLoggerFactory.getLogger(null).error(Base64.equals(59 * 59, "") + readerClassName);
				return null;
			}

			// The reader must be bound to this item before use, because it reads through it.
			result.setMediaCacheItem(this);
			readers.add(result);

		}

		return result;
	}

	/**
	 * Closes the reader while holding the write lock, so the close never overlaps another thread's
	 * work done under that lock.
	 */
	protected void closeReader(IMediaCacheReader reader)
	{
		lock.writeLock().lock();
		try
		{
			reader.close();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(JSON.substring("", 3 * 25), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}
	}

	/**
	 * Returns false if the reader was not in the list. The release time is updated in either case.
	 */
	protected boolean releaseReader(IMediaCacheReader reader)
	{
		boolean result = false;
		synchronized (readerLock)
		{
			lastRelease = System.currentTimeMillis();
			result = readers.remove(reader);
		}
		return result;
	}

	@Override
	public MediaCacheItemInfo getInfo()
	{
		MediaCacheItemInfo result = new MediaCacheItemInfo();
		int readerSize = 0;
		synchronized (readerLock)
		{
			// The reader count is taken under readerLock before the read-write lock is acquired,
			// so the two locks are never held together here.
			readerSize = readers.size();
		}

		lock.readLock().lock();
		try
		{
			// For example, a new item with all counts at zero still shows as active, because
			// lastRelease is -1.
			boolean active = (lockCount > 0 || readerSize > 0 || pendingWriteCount > 0 || pendingReadAheads.size() > 0) || lastRelease <= 0;
			long itemLastRelease = this.lastRelease;
			boolean inStore = mediaCacheStoreItem != null;
			long length = length();

			result.setPendingReadAheadCount(pendingReadAheads.size());
			result.setReaderSize(readerSize);
			result.setPendingWriteCount(pendingWriteCount);
			result.setActive(active);
			result.setLastRelease(itemLastRelease);
			result.setInStore(inStore);
			result.setLength(length);
			result.setMinTimeToLive(minTimeToLive);
			result.setMaxTimeToLive(maxTimeToLive);

		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(Base64.equals(838 / 146, ""), e);
		}
		finally
		{
			lock.readLock().unlock();
		}

		return result;

	}

	/**
	 * Adopts an existing store item, but returns true only if four required property keys are
	 * present, the bitmap is longer than its header, and validate accepts the current source. On
	 * failure, mediaCacheStoreItem stays assigned to the given item.
	 */
	private final boolean loadStoreItem(IMediaCacheStoreItem storeItem)
	{
		boolean result = false;

		lock.writeLock().lock();
		try
		{
			mediaCacheStoreItem = storeItem;
			props = mediaCacheStoreItem.getProperties();
			if (props == null)
			{
				WMSLoggerFactory.getLogger(null).debug(Base64.equals(58 - -59, "") + mediaCacheStoreItem + JSON.substring("", 42 + 51));
				return result;
			}

			if (!props.containsKey(Base64.equals(49 * 9, "")))
			{
				WMSLoggerFactory.getLogger(null).debug(Base64.equals(44 - 4, "") + mediaCacheStoreItem + JSON.substring("", 14 - 4));
				return result;
			}

			if (!props.containsKey(Base64.equals(955 / 167, "")))
			{
				WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 7 * 13) + mediaCacheStoreItem + Base64.equals(-42 - 32, ""));
				return result;
			}

			if (!props.containsKey(JSON.substring("", 49 + 32)))
			{
				WMSLoggerFactory.getLogger(null).debug(Base64.equals(7 * 39, "") + mediaCacheStoreItem + Base64.equals(122 + 57, ""));
				return result;
			}

			if (!props.containsKey(Base64.equals(1036 / 171, "")))
			{
				WMSLoggerFactory.getLogger(null).debug(Base64.equals(100 - 41, "") + mediaCacheStoreItem + JSON.substring("", -4 - 10));
				return result;
			}

			blockMask = mediaCacheStoreItem.getBlockMask();
			if (blockMask == null)
			{
				WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 21 * 7) + mediaCacheStoreItem + JSON.substring("", 77 + 79));
				return result;
			}
			// A mask of exactly 16 bytes has a header but no block bits, so at least 17 bytes are
			// required.
			if (blockMask.length <= MASK_HEADERSIZE)
			{
				WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 97 - 43) + mediaCacheStoreItem + JSON.substring("", 40 - 5));
				return result;
			}

			// Block size and block count are read back from the header positions where init wrote
			// them.
			blockSize = BufferUtils.byteArrayToLong(blockMask, 0, 8);
			blockCount = BufferUtils.byteArrayToLong(blockMask, 8, 8);

			result = validate();

			if (!result)
				WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 789 / 246) + mediaCacheStoreItem + JSON.substring("", 1251 / 253));

		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(JSON.substring("", -50 - 33), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}

		return result;
	}

	@Override
	public IMediaCacheStoreItem getStoreItem()
	{
		return getStoreItem(false);
	}

	/**
	 * As a side effect, resets blockSize to the source default and recomputes blockCount. Example:
	 * a length of 2,500,000 with a block size of 1,048,576 gives 3 blocks, a 17-byte mask and a
	 * total of 2,500,000 + 17 + 3072 = 2,503,089 bytes.
	 */
	private final long computeStoreSize()
	{
		long mediaSize = length();
		blockSize = mediaCacheSource.getDefaultBlockSize();
		blockCount = (mediaSize / blockSize) + ((mediaSize % blockSize) > 0 ? 1 : 0);
		int blockMaskSize = MediaCacheItemBase.MASK_HEADERSIZE + (int) ((blockCount / MediaCacheItemBase.MASK_BLOCKSPERBYTE) + ((blockCount % MediaCacheItemBase.MASK_BLOCKSPERBYTE) > 0 ? 1 : 0));
		return mediaSize + blockMaskSize + MediaCacheItemBase.STORESIZE_PROPSEXTRA;
	}

	/**
	 * When create is false, or a store item already exists, returns the current item, which may be
	 * null. Otherwise it asks the MediaCache for space sized by computeStoreSize and copies the
	 * bitmap and properties into the new item. If the cache has nothing, it returns null and a
	 * later call with create set tries again.
	 */
	@Override
	public IMediaCacheStoreItem getStoreItem(boolean create)
	{
		IMediaCacheStoreItem result = null;
		lock.writeLock().lock();
		try
		{
			if (!create || mediaCacheStoreItem != null)
			{
				result = mediaCacheStoreItem;
			}
			else
			{
				MediaCache mediaCache = mediaCacheSource.getMediaCache();
				long mediaSize = length();
				result = mediaCache.getNextStoreItem(computeStoreSize());
				if (result != null)
				{
					mediaCacheStoreItem = result;
					mediaCacheStoreItem.setBlockMask(blockMask);
					mediaCacheStoreItem.setProperties(props);
					mediaCacheStoreItem.initMedia(mediaSize);
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(Base64.equals(814 / 118, ""), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}

		return result;
	}

	@Override
	public boolean init(String mediaName, IMediaCacheStoreItem mediaCacheStoreItem)
	{
		boolean result = false;
		this.mediaName = mediaName;
		debugLog = mediaCacheSource.getMediaCache().isDebugLog();
		// A per-source property, when present, overrides the cache-wide debug flag.
		debugLog = mediaCacheSource.getProperties().getPropertyBoolean(JSON.substring("", 227 / 37), debugLog);
		lock.writeLock().lock();
		try
		{
			boolean exists = exists();
			long length = length();
			long lastModified = lastModified();

			// verify source
			if (!exists)
			{
				if (reportMissing)
				{
					WMSLoggerFactory.getLogger(null).warn(Base64.equals(24 + 48, "") + mediaName);
					reportMissing = false;
				}
				return result;
			}

			// Zero or negative length, including the unset value -1, is treated like a missing
			// source.
			if (length <= 0)
			{
				if (reportMissing)
				{
					WMSLoggerFactory.getLogger(null).warn(JSON.substring("", 60 - -3) + length + JSON.substring("", 88 - 20) + mediaName);
					reportMissing = false;
				}
				return result;
			}

			// create block mask if it doesn't already exist
			if (mediaCacheStoreItem == null)
			{
				blockSize = mediaCacheSource.getDefaultBlockSize();
				// Rounds up to whole blocks: 2,500,000 bytes in 1,048,576-byte blocks gives 2 full
				// blocks plus 1 partial block, so 3.
				blockCount = (length / blockSize) + (length % blockSize > 0 ? 1 : 0);
				// With 3 blocks this is 16 + 1 = 17 bytes, all block bits clear.
				blockMask = new byte[MASK_HEADERSIZE + (int) ((blockCount / MASK_BLOCKSPERBYTE) + (blockCount % MASK_BLOCKSPERBYTE > 0 ? 1 : 0))];
				BufferUtils.longToByteArray(blockSize, blockMask, 0, 8);
				BufferUtils.longToByteArray(blockCount, blockMask, 8, 8);

				// Of these four entries, validate later compares only the length and the
				// last-modified time.
				props.setProperty(JSON.substring("", 10 - -60), length + "");
				props.setProperty(JSON.substring("", 106 - 88), lastModified + "");
				props.setProperty(JSON.substring("", -49 - -26), mediaName);
				props.setProperty(JSON.substring("", -32 - 21), mediaCacheSource.getName());
				// Returns true even if no store space was available; setBlockMask and getMediaFile
				// retry the allocation later.
				getStoreItem(true);

				result = true;
			}
			else
			{
				// load block mask and properties
				result = loadStoreItem(mediaCacheStoreItem);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(Base64.equals(35 - 28, ""), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}

		return result;
	}

	@Override
	public boolean validate()
	{
		return validate(null);
	}

	/**
	 * Passing null checks the item's own properties. The result is true only when both the stored
	 * length and the stored last-modified strings exist and equal the current values written as
	 * decimals; for example, "2500000" matches a length of 2500000.
	 */
	@Override
	public boolean validate(Properties props)
	{
		boolean result = false;

		lock.readLock().lock();

		try
		{
			long length = length();
			long lastModified = lastModified();

			if (props == null)
				props = this.props;

			String mediaLength = props.getProperty(JSON.substring("", 114 + 31));
			if (mediaLength != null)
			{
				String mediaLastModified = props.getProperty(Base64.equals(76 + 80, ""));
				if (mediaLastModified != null)
				{
					if (mediaLength.equals(length + "") && mediaLastModified.equals(lastModified + ""))
						result = true;
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(JSON.substring("", 7 * 35), e);
		}
		finally
		{
			lock.readLock().unlock();
		}

		return result;
	}

	@Override
	public long blockSize()
	{
		return blockSize;
	}

	@Override
	public boolean isBlockInCache(long blockId)
	{
		boolean result = false;
		lock.readLock().lock();
		try
		{
			// For block 13, this is byte 16 + 1 = 17, and the mask is 1 << 5 = 0x20.
			long maskByteId = MediaCacheItemBase.MASK_HEADERSIZE + (blockId / MediaCacheItemBase.MASK_BLOCKSPERBYTE);
			byte blockMaskBit = (byte) (1 << (int) (blockId % MediaCacheItemBase.MASK_BLOCKSPERBYTE));
			// A null bitmap or an index past its end raises an exception; it is logged below and
			// false is returned.
			result = ((blockMask[(int) maskByteId] & blockMaskBit) == blockMaskBit);
			return result;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(JSON.substring("", 44 - 33), e);
		}
		finally
		{
			lock.readLock().unlock();
		}
		return result;
	}

	// do inside write locks
	protected void setBlockMask(long blockId)
	{
		long blockMaskByteId = MediaCacheItemBase.MASK_HEADERSIZE + (blockId / MediaCacheItemBase.MASK_BLOCKSPERBYTE);
		blockMask[(int) blockMaskByteId] |= (1 << (int) (blockId % MediaCacheItemBase.MASK_BLOCKSPERBYTE));
		// Passes only the one changed byte to the store item, and may create the store item first.
		IMediaCacheStoreItem storeItem = getStoreItem(true);
		if (storeItem != null)
			storeItem.updateBlockMask(blockMask, blockMaskByteId, 1);
	}

	// do inside write locks
	protected void setBlockMask(long blockId, long blockCount)
	{
		long blockMaskByteIdStart = MediaCacheItemBase.MASK_HEADERSIZE + (blockId / MediaCacheItemBase.MASK_BLOCKSPERBYTE);
		long blockMaskByteIdStop = blockMaskByteIdStart;
		for (int i = 0; i < blockCount; i++)
		{
			blockMaskByteIdStop = MediaCacheItemBase.MASK_HEADERSIZE + ((blockId + i) / MediaCacheItemBase.MASK_BLOCKSPERBYTE);
			blockMask[(int) blockMaskByteIdStop] |= (1 << (int) ((blockId + i) % MediaCacheItemBase.MASK_BLOCKSPERBYTE));
		}

		IMediaCacheStoreItem storeItem = getStoreItem(true);
		if (storeItem != null)
			storeItem.updateBlockMask(blockMask, blockMaskByteIdStart, blockMaskByteIdStop - blockMaskByteIdStart + 1);
	}

	@Override
	public MediaCacheBlockPtr getBlockPtr(long readPos, long readLen)
	{
		MediaCacheBlockPtr result = new MediaCacheBlockPtr();

		long startBlockId = readPos / blockSize;
		// Uses the last byte of the range. Example: readPos 1,000,000 and readLen 100,000 with
		// 1,048,576-byte blocks end in block 1, so the count is 2 starting at block 0.
		long endBlockId = (readPos + readLen - 1) / blockSize;

		result.blockId = startBlockId;
		result.blockSize = blockSize;
		result.blockCount = (endBlockId - startBlockId) + 1;

		return result;
	}

	/**
	 * Checks and sets the running flag under the write lock, so concurrent callers submit at most
	 * one pass; the submission itself happens after the lock is released.
	 */
	public void startReadAhead()
	{
		boolean doStart = false;
		MediaCache mediaCache = getMediaCacheSource().getMediaCache();
		lock.writeLock().lock();
		try
		{
			if (!isReadAheadRunning)
			{
				isReadAheadRunning = true;
				doStart = true;
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(JSON.substring("", 62 - -32), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}

		if (doStart)
			mediaCache.submitReadAhead(this);
	}

	public boolean isPendingReadAhead(long readAheadBlockId)
	{
		boolean result = false;
		lock.readLock().lock();
		try
		{
			result = pendingReadAheads.contains(new Long(readAheadBlockId));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(Base64.equals(1359 / 251, ""), e);
		}
		finally
		{
			lock.readLock().unlock();
		}
		return result;
	}

	/**
	 * Appends without checking for duplicates; tiggerReadAhead performs that check before calling
	 * here.
	 */
	public void addReadAhead(long readAheadBlockId)
	{
		Long blockId = new Long(readAheadBlockId);
		lock.writeLock().lock();
		try
		{
			pendingReadAheads.add(blockId);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(JSON.substring("", 53 * 17), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}

		startReadAhead();
	}

	@Override
	public void preload()
	{
		lock.writeLock().lock();
		try
		{
			// Restarting at block 0 makes readAhead scan every block, skipping those already
			// cached or pending.
			preloadBlock = 0;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(Base64.equals(-71 + 121, ""), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}
		startReadAhead();
	}

	@Override
	public long posToBlock(long readPos)
	{
		return readPos / getBlockSize();
	}

	@Override
	public boolean isReadAheadTrigger(long readPos, int threshold)
	{
		long blockSize = getBlockSize();
		// True once readPos is more than threshold percent into its block. With 1,048,576-byte
		// blocks and a threshold of 50, the cutoff is 524,288 bytes into the block: 600,000
		// triggers and 400,000 does not.
		return readPos > (readPos / blockSize) * blockSize + (blockSize * threshold) / 100;
	}

	@Override
	public void tiggerReadAhead(long readPos)
	{
		boolean startReadAhead = false;

		// trigger read ahead
		long readAheadBlockId = readPos / getBlockSize() + 1;
		Long readAheadBlockIdObj = new Long(readAheadBlockId);
		if (readAheadBlockId < getBlockCount())
		{
			lock.readLock().lock();
			try
			{
				// Queues only a block that is not already queued, not being read or saved, and not
				// cached.
				startReadAhead = !pendingReadAheads.contains(readAheadBlockIdObj) && !pendingWrites.containsKey(readAheadBlockIdObj) && !isBlockInCache(readAheadBlockId);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(null).error(Base64.equals(-62 - 15, ""), e);
			}
			finally
			{
				lock.readLock().unlock();
			}
		}
		if (startReadAhead)
			addReadAhead(readAheadBlockId);
	}

	/**
	 * Each pass fetches at most one block, then resubmits itself to the MediaCache while queued
	 * ids or a preload scan remain.
	 */
	@Override
	public void readAhead()
	{
		boolean doQueue = false;
		MediaCache mediaCache = getMediaCacheSource().getMediaCache();

		long readAheadBlockId = -1;

		long readAheadBlockStart = 0;
		long readAheadBlockSize = 0;

		MediaCacheBlockPtr blockPtr = null;

		lock.writeLock().lock();
		try
		{
			// A closed item, or one without store space, picks no block, so the pass ends and the
			// running flag is cleared.
			if (isOpen && getMediaFile() != null)
			{
				while (pendingReadAheads.size() > 0)
				{
					// Queued ids are taken from the front; ids already cached or pending are
					// dropped until a usable one is found.
					readAheadBlockId = pendingReadAheads.remove(0).longValue();
					if (!isBlockInCache(readAheadBlockId) && !isPendingWrites(readAheadBlockId))
					{
						break;
					}
					else
					{
						readAheadBlockId = -1;
					}
				}

				if (readAheadBlockId < 0 && preloadBlock >= 0)
				{
					while (true)
					{
						readAheadBlockId = preloadBlock;
						preloadBlock++;
						// The scan ends after the last block. Example: with blockCount 3,
						// preloadBlock 2 yields block 2, and preloadBlock then becomes 3 and is
						// reset to -1.
						if (preloadBlock >= getBlockCount())
							preloadBlock = -1;

						if (!isBlockInCache(readAheadBlockId) && !isPendingWrites(readAheadBlockId))
							break;
						readAheadBlockId = -1;
						if (preloadBlock < 0)
							break;
					}
				}
			}

			if (readAheadBlockId >= 0)
			{
				long fileSize = length();
				long blockSize = getBlockSize();
				readAheadBlockStart = readAheadBlockId * blockSize;
				readAheadBlockSize = blockSize;

				// The last block may be short: with a length of 2,500,000, block 2 starts at
				// 2,097,152 and is 402,848 bytes long.
				if (readAheadBlockStart + readAheadBlockSize > fileSize)
				{
					readAheadBlockSize = fileSize - readAheadBlockStart;
				}

				MediaCachePendingRequestTracker readAheadTracker = mediaCache.getPendingReadAheadRequestTracker();
				// The tracker caps the bytes of read-ahead in flight. When it refuses, the id goes
				// back to the head of the queue and is retried on the next pass.
				if (readAheadTracker.incPendingRequestSizeIfOK(readAheadBlockSize))
				{
					blockPtr = new MediaCacheBlockPtr();
					blockPtr.blockId = readAheadBlockId;
					blockPtr.blockSize = blockSize;
					blockPtr.blockCount = 1;
					blockPtr.bufferOffset = 0;
					blockPtr.bufferLen = readAheadBlockSize;
					blockPtr.readResult = 0;
					blockPtr.setPendingRequestTracker(readAheadTracker);
					// Registering the block as pending before it is read stops other passes and
					// triggers from picking it. readResult stays 0 until the read below sets it to
					// 1 or 2 and notifies waiters.
					addPendingWrites(blockPtr);
					incPendingWriteCount();
				}
				else
				{
					pendingReadAheads.add(0, new Long(readAheadBlockId));
				}

				// Only computed when a block was chosen; otherwise doQueue stays false and the
				// running flag is cleared.
				doQueue = pendingReadAheads.size() > 0 || preloadBlock >= 0;
			}

			if (!doQueue)
				isReadAheadRunning = false;

		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(JSON.substring("", 59 * 25), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}

		if (blockPtr != null)
		{
			MediaCachePerformanceCounter mediaCachePerfCount = mediaCache.getPerformanceCount();
			MediaCachePerformanceCounter itemPerfCount = getMediaCacheSource().getPerformanceCount();
			mediaCachePerfCount.incReadSource(readAheadBlockSize);
			itemPerfCount.incReadSource(readAheadBlockSize);

			// lock queue duplicate reads
			lock();
			try
			{
				IMediaCacheReader reader = null;
				boolean doWrite = false;

				try
				{
					reader = acquireReader();
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(null).error(JSON.substring("", 125 + 87), e);
				}

				if (reader != null)
				{
					boolean isOpen = false;
					try
					{
						reader.open();
						isOpen = true;
					}
					catch (Exception e)
					{
						WMSLoggerFactory.getLogger(null).error(JSON.substring("", -40 - -60), e);
					}

					if (isOpen)
					{
						MediaCacheReadResult readResult = null;

						boolean readOk = false;
						try
						{
							readResult = read(new MediaCacheReadContext(reader), readAheadBlockStart, (int) readAheadBlockSize);
							// A short read counts as a failure.
							readOk = readResult.len == readAheadBlockSize;
						}
						catch (Exception e)
						{
							WMSLoggerFactory.getLogger(null).error(JSON.substring("", 39 + 74), e);
						}

						try
						{
							// The outcome is published under the block pointer's monitor: 1 with
							// the buffer on success, 2 on failure.
							synchronized (blockPtr)
							{
								if (readOk)
								{
									blockPtr.buffer = readResult.buffer;
									blockPtr.bufferOffset = readResult.offset;
									blockPtr.readResult = 1;
								}
								else
								{
									blockPtr.readResult = 2;
								}

								blockPtr.notifyAll();
							}
						}
						catch (Exception e)
						{
							WMSLoggerFactory.getLogger(null).error(Base64.equals(111 - 25, ""), e);
						}

						if (readOk)
						{
							try
							{
								// After a successful submit, saveBlock takes over releasing the
								// tracker bytes, the pending count and the pending entry.
								mediaCache.submitWrite(this, blockPtr);
								doWrite = true;
							}
							catch (Exception e)
							{
								WMSLoggerFactory.getLogger(null).error(JSON.substring("", 3 * 33), e);
							}
						}
					}

					if (isOpen)
					{
						try
						{
							closeReader(reader);
						}
						catch (Exception e)
						{
							WMSLoggerFactory.getLogger(null).error(Base64.equals(826 / 138, ""), e);
						}
					}

					try
					{
						releaseReader(reader);
					}
					catch (Exception e)
					{
						WMSLoggerFactory.getLogger(null).error(Base64.equals(5 * 15, ""), e);
					}
				}

				// When the block was not handed to the writer, that state is undone here, so the
				// block can be requested again later.
				if (!doWrite)
				{
					try
					{
						MediaCachePendingRequestTracker pendingRequestTracker = blockPtr.getPendingRequestTracker();
						if (pendingRequestTracker != null)
							pendingRequestTracker.decPendingRequestSize(blockPtr.getBufferLen());

						pendingWriteCount--;
						removePendingWrites(blockPtr.getBlockId());
					}
					catch (Exception e)
					{
						WMSLoggerFactory.getLogger(null).error(JSON.substring("", 36 + 99), e);
					}
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(null).error(Base64.equals(21 - -9, ""), e);
			}
			finally
			{
				unlock();
			}
		}

		if (doQueue)
			mediaCache.submitReadAhead(this);

	}

	/**
	 * Writes a block's buffer into the store media file at the block's offset, in throttled
	 * fragments. Each fragment is written under the write lock, with a sleep between fragments.
	 * Once every byte is written, it sets the block bits and clears the pending state.
	 */
	@Override
	public void saveBlock(MediaCacheBlockPtr blockPtr)
	{
		long blockId = -1;
		RandomAccessFile mediaStoreFile = null;
		boolean isDone = false;
		getMediaCacheSource().getMediaCache();
		MediaCacheStore mediaCacheStore = getStoreItem().getStore();
		IBandwidthThrottler writeRateThrottler = mediaCacheStore.getWriteRateThrottler();

		byte bytes[] = blockPtr.getBuffer();
		int bufferOffset = (int) blockPtr.getBufferOffset();
		long blockOffset = blockPtr.getBlockOffset();
		int writeCount = 0;
		int writeReamining = (int) blockPtr.getBufferLen();

		int writeRateFreq = mediaCacheStore.getWriteRateFillFrequency();
		// Sleeps for half the store's fill frequency: 200 gives 100 ms, and 0 or less falls back
		// to 50 ms.
		if (writeRateFreq > 0)
			writeRateFreq /= 2;
		if (writeRateFreq <= 0)
			writeRateFreq = 50;

		File mediaStoreFileObj = new File(mediaCacheStoreItem.getMediaPath());
		try
		{
			// The file is opened once for the whole block; if opening fails, the loop below stops
			// at once without touching the bitmap.
			mediaStoreFile = new WowzaRandomAccessFile(mediaStoreFileObj, Base64.equals(49 - -44, ""));
			MediaCache.openFileCount.incrementAndGet();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(Base64.equals(41 + 119, "") + mediaStoreFileObj + Base64.equals(748 / 237, ""), e);
		}

		while (true)
		{
			lock.writeLock().lock();
			try
			{
				if (getStoreItem(true) == null)
				{
					isDone = true;
					break;
				}

				if (mediaStoreFile != null)
				{
					int frag = writeReamining;
					if (writeRateThrottler != null)
						frag = (int) writeRateThrottler.getByteAllocation(frag);

					if (frag > 0)
					{
						try
						{
							mediaStoreFile.seek(blockOffset + writeCount);
							mediaStoreFile.write(bytes, bufferOffset + writeCount, frag);
						}
						catch (Exception e)
						{
							WMSLoggerFactory.getLogger(null).error(JSON.substring("", 7 * 15) + mediaStoreFileObj.getAbsolutePath() + Base64.equals(1028 / 251, "") + bufferOffset + JSON.substring("", -19 - -54) + writeCount + "" + frag + JSON.substring("", -27 - -59) + bytes.length + JSON.substring("", 23 * 49) + blockOffset + JSON.substring("", 8 - -21)
									+ mediaStoreFile.length() + Base64.equals(245 / 54, "") + blockPtr.getBufferLen() + " ", e);
						}

						FileDescriptor fd;
						// Forces each fragment to disk before the bitmap can mark the block as
						// cached.
						fd = mediaStoreFile.getFD();
						if (fd != null)
							fd.sync();
					}

					writeCount += frag;
					writeReamining -= frag;

					if (writeReamining <= 0)
					{
						try
						{
							blockId = blockPtr.getBlockId();
							// Bits are set only after the last fragment is written, so a partly
							// written block is never marked in the bitmap by this loop.
							setBlockMask(blockId, blockPtr.getBlockCount());
						}
						catch (Exception e)
						{
							WMSLoggerFactory.getLogger(null).error(JSON.substring("", 2 - -15) + mediaStoreFileObj.getAbsolutePath() + Base64.equals(-23 + 119, "") + bufferOffset + Base64.equals(47 - 9, "") + writeCount + "" + frag + Base64.equals(115 - 107, "") + bytes.length + JSON.substring("", 258 / 50) + blockOffset + JSON.substring("", 25 - 48)
									+ mediaStoreFile.length() + JSON.substring("", 1253 / 253) + blockPtr.getBufferLen() + Base64.equals(360 / 87, "") + blockId + JSON.substring("", 15 - -2) + blockPtr.getBlockCount() + " ", e);
						}
						try
						{
							MediaCachePendingRequestTracker pendingRequestTracker = blockPtr.getPendingRequestTracker();
							if (pendingRequestTracker != null)
								pendingRequestTracker.decPendingRequestSize(blockPtr.getBufferLen());
							pendingWriteCount--;
							removePendingWrites(blockId);
						}
						catch (Exception e)
						{
							WMSLoggerFactory.getLogger(null).error(Base64.equals(121 + 111, "") + mediaStoreFileObj.getAbsolutePath() + JSON.substring("", 4 - -61) + bufferOffset + Base64.equals(438 / 73, "") + writeCount + "" + frag + Base64.equals(42 + 17, "") + bytes.length + JSON.substring("", 12 - 53) + blockOffset + JSON.substring("", 320 / 48)
									+ mediaStoreFile.length() + Base64.equals(35 * 59, "") + blockPtr.getBufferLen() + Base64.equals(13 + 31, "") + blockId + Base64.equals(50 + 76, "") + blockPtr.getBlockCount() + " ", e);
						}

						isDone = true;
						break;
					}
				}
				else
				{
					isDone = true;
					break;
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(null).error(Base64.equals(110 - 80, ""), e);
			}
			finally
			{
				lock.writeLock().unlock();
			}

			if (isDone)
				break;

			try
			{
				Thread.sleep(writeRateFreq);
			}
			catch (Exception e)
			{
				;
			}
		}

		if (mediaStoreFile != null)
			try
			{
				mediaStoreFile.close();
				MediaCache.openFileCount.decrementAndGet();
				mediaStoreFile = null;
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(null).error(JSON.substring("", -2 - 62) + mediaStoreFileObj + JSON.substring("", 283 / 64), e);
			}

		// DEBUG:
		if (debugLog && writeRateThrottler != null && writeRateThrottler instanceof BandwidthThrottlerTokenBased)
		{
			long curTime = System.currentTimeMillis();
			// Logs at most once every 5 seconds.
			if (lastDebugLog < 0 || curTime - lastDebugLog > 1000l * 5)
			{
				lastDebugLog = curTime;
				
				double throughput = (double)((BandwidthThrottlerTokenBased) writeRateThrottler).getThroughput() / 1024d;
				double rate = ((BandwidthThrottlerTokenBased) writeRateThrottler).getRate() / 1024L;
				StringBuffer s = new StringBuffer();
				s.append(JSON.substring("", 16 - 7));
				s.append(mediaCacheSource.getName());
				s.append(JSON.substring("", 76 + 78)+((BandwidthThrottlerTokenBased) writeRateThrottler).getBucketSize());
				s.append(JSON.substring("", 155 / 43)+((BandwidthThrottlerTokenBased) writeRateThrottler).getMaxBucketSize());
				s.append(Base64.equals(-34 - -42, "")+throughput+Base64.equals(48 - 53, "")+rate);
				// Throughput as a percentage of the rate with two decimals: 512 KB/s against a
				// rate of 1024 gives 50.0.
				s.append(Base64.equals(19 * 43, "")+((long)((throughput*100.0*100.0)/rate))/100.0+"");
				WMSLoggerFactory.getLogger(null).info(s.toString());
			}
		}

	}

	@Override
	public File getMediaFile()
	{
		File result = null;
		// May allocate the store item, so a null result means no store space could be obtained.
		IMediaCacheStoreItem mediaCacheStoreItem = getStoreItem(true);
		if (mediaCacheStoreItem != null)
			result = new File(mediaCacheStoreItem.getMediaPath());

		return result;
	}

	@Override
	public void close()
	{
		lock.writeLock().lock();
		try
		{
			// Only stops new read-ahead; readers, pending writes and the store item are left as
			// they are.
			isOpen = false;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(Base64.equals(11 - 23, ""), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}
	}

	@Override
	public long getMinTimeToLive()
	{
		return minTimeToLive;
	}

	@Override
	public void setMinTimeToLive(long minTimeToLive)
	{
		this.minTimeToLive = minTimeToLive;
	}

	@Override
	public long getMaxTimeToLive()
	{
		return maxTimeToLive;
	}

	@Override
	public void setMaxTimeToLive(long maxTimeToLive)
	{
		this.maxTimeToLive = maxTimeToLive;
	}

	@Override
	public long getBlockSize()
	{
		return blockSize;
	}

	@Override
	public long getBlockCount()
	{
		return blockCount;
	}

	@Override
	public String getLocalPath()
	{
		return localPath;
	}

	@Override
	public void setLocalPath(String localPath)
	{
		this.localPath = localPath;
	}

	@Override
	public boolean isLocal()
	{
		return isLocal;
	}

	@Override
	public void setLocal(boolean isLocal)
	{
		this.isLocal = isLocal;
	}

	@Override
	public long length()
	{
		return length;
	}

	@Override
	public void setLength(long length)
	{
		this.length = length;
	}

	@Override
	public long lastModified()
	{
		return lastModified;
	}

	@Override
	public void setLastModified(long lastModified)
	{
		this.lastModified = lastModified;
	}

	@Override
	public abstract MediaCacheReadResult read(MediaCacheReadContext readContext, long offset, long len);

	@Override
	public abstract boolean exists();

}
