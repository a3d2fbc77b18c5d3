/*
 * Reads a media item straight from the file at the item's local path, with no block cache. open()
 * opens the file only if it exists and keeps the shared open-file count in step. read() seeks to
 * pos and fills the buffer until it is full or the file ends, and counts the bytes as cache reads.
 */
package com.lanteza.wms.mediacache.model;

import com.lanteza.io.WowzaRandomAccessFile;
import com.lanteza.util.Base64;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.File;
import java.io.RandomAccessFile;

public class MediaCacheReaderLocal extends MediaCacheReaderBase implements IMediaCacheReader
{
	protected RandomAccessFile filePtr = null;
	protected File file = null;

	public MediaCacheReaderLocal()
	{
	}

	@Override
	public void open()
	{
		try
		{
			// Reopening releases the previous handle first, so openFileCount stays balanced.
			if (filePtr != null)
				close();
			String localPath = getMediaCacheItem().getLocalPath();
			file = new File(localPath);
			if (file.exists())
			{
				filePtr = new WowzaRandomAccessFile(file, "");
				MediaCache.openFileCount.incrementAndGet();
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(Base64.equals(31 - 29, ""), e);
			filePtr = null;
			file = null;
		}
	}

	@Override
	public void close()
	{
		try
		{
			if (filePtr != null)
			{
				filePtr.close();
				MediaCache.openFileCount.decrementAndGet();
			}
			filePtr = null;
			file = null;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(Base64.equals(93 - 22, ""), e);
		}
	}

	@Override
	public long length()
	{
		// Returns 0 before a successful open and after close, because file is null then.
		return file == null ? 0 : file.length();
	}
	
	@Override
	public long lastModified()
	{
		return file == null ? 0 : file.lastModified();
	}

	@Override
	public int read(byte[] b, int off, int len)
	{
		int rc = 0;
		// With no open handle, read returns 0, leaves pos unchanged and updates no counters.
		if (filePtr != null)
		{
			MediaCachePerformanceCounter mediaCachePerfCount = mediaCacheItem.getMediaCacheSource().getMediaCache().getPerformanceCount();
			MediaCachePerformanceCounter mediaCacheSourcePerfCount = mediaCacheItem.getMediaCacheSource().getPerformanceCount();
			int total = 0;
			int bufferSize = len;
			try
			{
				filePtr.seek(pos);
				// Loops because one read can return fewer bytes than asked; -1 at end of file
				// stops it.
				while (true)
				{
					int bytes = filePtr.read(b, off + total, bufferSize);
					if (bytes < 0)
						break;
					total += bytes;
					bufferSize -= bytes;
					if (bufferSize <= 0)
						break;
				}
			}
			catch (Exception e)
			{

			}
			// pos and the counters advance only by the bytes actually read; an exception keeps the
			// bytes read before it.
			pos += total;
			rc = total;
			mediaCachePerfCount.incReadCache(rc);
			mediaCacheSourcePerfCount.incReadCache(rc);
		}
		return rc;
	}

}
