/*
 * Serves a cached media item from a file on disk. init resolves the item's path against the
 * source's path and prefix, then opens the file once to record its length, last-modified time and
 * whether it exists, and closes it again. Each acquired reader gets its own ReaderData, which
 * holds a random-access file that is opened on the first read and guarded by one lock. Reads open
 * the file when needed and retry while fewer bytes than requested arrive; once the reader has been
 * released, the file is closed after every read. MediaCache.openFileCount goes up on each
 * successful open and down on each successful close.
 */
package com.lanteza.wms.mediacache.impl;

import com.lanteza.io.WowzaRandomAccessFile;
import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacache.model.IMediaCacheItem;
import com.lanteza.wms.mediacache.model.IMediaCacheReader;
import com.lanteza.wms.mediacache.model.IMediaCacheSource;
import com.lanteza.wms.mediacache.model.IMediaCacheStoreItem;
import com.lanteza.wms.mediacache.model.MediaCache;
import com.lanteza.wms.mediacache.model.MediaCacheItemBase;
import com.lanteza.wms.mediacache.model.MediaCacheReadContext;
import com.lanteza.wms.mediacache.model.MediaCacheReadResult;

import java.io.File;
import java.io.RandomAccessFile;

public class MediaCacheItemFileImpl extends MediaCacheItemBase implements IMediaCacheItem
{
	/**
	 * Per-reader state: mediaFile is only touched under mediaLock. isClose latches after release,
	 * so a read that comes after release still closes the file it reopens.
	 */
	class ReaderData 
	{
		public RandomAccessFile mediaFile = null;
		public Object mediaLock = new Object();
		/**
		 * Set only by close() and never cleared, so after release every later read ends with
		 * closeIfClose shutting the file.
		 */
		public boolean isClose = false;
		
		public boolean isOpen()
		{
			boolean ret = false;
			synchronized(mediaLock)
			{
				ret = mediaFile != null;
			}
			return ret;
		}
		
		public Object getLock()
		{
			return mediaLock;
		}
		
		/**
		 * Resolves the path the same way init does. When the source path is non-empty, it replaces
		 * the first prefix.length() characters of filePath with it. Example: filePath
		 * "cache/a.mp4", prefix "cache/", sourcePath "/media/" gives "/media/a.mp4". With no
		 * MediaCacheSourceBasic the prefix is "", so sourcePath is simply prepended. substring
		 * throws if filePath is shorter than the prefix.
		 */
		public File getFile()
		{
			IMediaCacheSource mediaCacheSource = getMediaCacheSource();
			MediaCacheSourceBasic mediaCacheSourceBasic = null;
			if (mediaCacheSource instanceof MediaCacheSourceBasic)
			{
				mediaCacheSourceBasic = (MediaCacheSourceBasic)mediaCacheSource;
			}
			String sourcePath = mediaCacheSource.getSourcePath();
			String prefix = mediaCacheSourceBasic == null ? "" : mediaCacheSourceBasic.getPrefix();
						
			String mediaFilePath = filePath;
			if (sourcePath != null && sourcePath.length() > 0)
				mediaFilePath = sourcePath + filePath.substring(prefix.length());
			
			return new File(mediaFilePath);
		}
		
		/**
		 * Any file already open is closed first so openFileCount stays balanced. If the open
		 * fails, mediaFile stays null and callers see that through isOpen().
		 */
		public void open(File mediaFile)
		{
			WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 487/139) + mediaFile.getAbsolutePath());

			synchronized(mediaLock)
			{
				if (this.mediaFile != null)
				{
					closeInternal();
				}
				
				try
				{
					this.mediaFile = new WowzaRandomAccessFile(mediaFile, "");

					MediaCache.openFileCount.incrementAndGet();
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(null).error(JSON.substring("", -17 - -55) + mediaFile + JSON.substring("", 53 * 27),e);
				}
			}
		}
		
		/**
		 * The counter drops only when close() succeeds, but mediaFile is nulled either way, so a
		 * failed close is never retried.
		 */
		public void closeInternal()
		{
			synchronized(mediaLock)
			{
				if (mediaFile != null)
				{
					try
					{
						mediaFile.close();
						MediaCache.openFileCount.decrementAndGet();
					}
					catch (Exception e)
					{
						WMSLoggerFactory.getLogger(null).error(JSON.substring("", 29 - -17),e);
					}
				}
				mediaFile = null;
			}
		}
		
		public void close()
		{
			synchronized(mediaLock)
			{
				closeInternal();
				isClose = true;
			}			
		}
		
		public void closeIfClose()
		{
			synchronized(mediaLock)
			{
				if (isClose)
				{
					closeInternal();
				}
			}			
		}
		
	    /**
	     * Seeks once, then loops because a single read may return fewer bytes than asked. It stops
	     * on end of file, a zero-byte read or an exception, and returns the bytes copied so far.
	     * Example: asking for 1000 and getting 600 then 400 returns 1000. It returns 0 if no file
	     * is open or the seek fails.
	     */
	    public long read(long offset, byte[] target, long targetOffset, long targetSize) 	
	    {
	    	long bytesReadTotal = 0;
	    	int bytesRemaining = (int)targetSize;

			synchronized(mediaLock)
			{
		    	if (mediaFile != null)
		    	{
		    		try
		    		{
		    			mediaFile.seek(offset);
		    		}
		    		catch(Exception e)
		    		{
		    			return bytesReadTotal;
		    		}
		    		
		    		do
		    		{
		    			int bytesRead = -1;
		    			try
		    			{
		    				bytesRead = mediaFile.read(target, (int)(targetOffset+bytesReadTotal), bytesRemaining);
		    			}
		    			catch(Exception e)
		    			{
		    				bytesRead = -1;
		    			}

		    			if (bytesRead <= 0)
		    				break;
		    			
		    			bytesReadTotal += bytesRead;
		    			bytesRemaining -= bytesRead;
		    		} while(bytesRemaining > 0);
		    	}
			}
	    	
    		return bytesReadTotal;
	    }
	}
		
	private String filePath = null;
	private boolean fileExists = false;

	/**
	 * Default of 3, overridden in init by an integer from the source's properties.
	 */
	private int maxReadAttempts = 3;
	
	/**
	 * Returns false when the file cannot be opened, leaving length and lastModified at -1. The
	 * source must not be null, since it is dereferenced without a check.
	 */
	public boolean init(String mediaFilePath, IMediaCacheStoreItem mediaCacheStoreItem)
	{
		boolean initSuccuss = true;
		filePath = mediaFilePath;

		IMediaCacheSource mediaCacheSource = getMediaCacheSource();
		MediaCacheSourceBasic mediaCacheSourceBasic = null;
		if (mediaCacheSource instanceof MediaCacheSourceBasic)
		{
			mediaCacheSourceBasic = (MediaCacheSourceBasic)mediaCacheSource;
		}
		
		WMSProperties properties = mediaCacheSource.getProperties();
		if (properties != null)
		{
			maxReadAttempts = properties.getPropertyInt(Base64.equals(-43 - 23, ""), maxReadAttempts);
		}
		
		String sourcePath = mediaCacheSource.getSourcePath();
		String prefix = mediaCacheSourceBasic == null ? "" : mediaCacheSourceBasic.getPrefix();
		
		String mediaFile = mediaFilePath;
		if (sourcePath != null && sourcePath.length() > 0)
			mediaFile = sourcePath + mediaFilePath.substring(prefix.length());
		
		WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 47 * 29) + mediaFile);
		
		File file = new File(mediaFile);
		RandomAccessFile raf = null;
		try
		{
			raf = new WowzaRandomAccessFile(file, "");
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(JSON.substring("", 94 + 98) + file + JSON.substring("", 34 + 54),e);
		}

		length = -1;
		lastModified = -1;
		if (raf != null)
		{
			length = file.length();
			lastModified = file.lastModified();
			fileExists = true;
		}
		else
		{
			initSuccuss = false;
		}
		
		// The file is opened only as a probe; it is closed at once and never counted in
		// openFileCount.
		if (raf != null)
		{
			try
			{
				raf.close();
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(null).error(Base64.equals(60 - -15, "") + file + JSON.substring("", 61 * 7),e);
			}
		}
		
		// super.init runs even when the probe failed, and both must succeed for init to return
		// true.
		return super.init(mediaFilePath, mediaCacheStoreItem) && initSuccuss;
	}

	public boolean exists()
	{
		return fileExists;
	}
	
	/**
	 * Attaches fresh ReaderData; no file is opened until the first read.
	 */
	public IMediaCacheReader acquireReader()
	{
		IMediaCacheReader mediaCacheReader = super.acquireReader();
		mediaCacheReader.setOpaqueObject(new ReaderData());
		return mediaCacheReader;
	}

	/**
	 * Marks the ReaderData closed under its lock, so a read in progress finishes first.
	 */
	public boolean releaseReader(IMediaCacheReader mediaCacheReader)
	{
		ReaderData readerData = (ReaderData)mediaCacheReader.getOpaqueObject();
		if (readerData != null)
		{
			readerData.close();
		}
		
		return super.releaseReader(mediaCacheReader);
	}

	/**
	 * The buffer is sized to the request, but len may be smaller, or -1 when no reader is
	 * attached.
	 */
	public MediaCacheReadResult read(MediaCacheReadContext mediaCacheReadContext, long offset, long size)
	{ 
		MediaCacheReadResult mediaCacheReadResult = new MediaCacheReadResult();
		mediaCacheReadResult.buffer = new byte[(int)size];
		mediaCacheReadResult.len = read(mediaCacheReadContext, offset, mediaCacheReadResult.buffer, 0, size);
		return mediaCacheReadResult;
	}
	
	/**
	 * Returns -1 when there is no reader, no ReaderData, or an unexpected exception. The
	 * ReaderData lock is held across open, retries and closeIfClose, so a concurrent release
	 * cannot close the file in the middle of a read.
	 */
	@Override
	public long read(MediaCacheReadContext mediaCacheReadContext, long offset, byte[] target, long targetOffset, long targetSize) 
	{
		long numRead = -1;
		
		try
		{
			long bytesRead = 0;
			IMediaCacheReader mediaCacheReader = mediaCacheReadContext.getReader();
			if (mediaCacheReader != null)
			{
				ReaderData readerData = (ReaderData)mediaCacheReader.getOpaqueObject();
				if (readerData != null)
				{
					File mediaFile = readerData.getFile();
					if (mediaFile != null)
					{
						synchronized(readerData.getLock())
						{
							if (!readerData.isOpen())
								readerData.open(mediaFile);
							
					    	if (readerData.isOpen())
					    	{
					    		for(int readAttempts=0;readAttempts<maxReadAttempts;readAttempts++)
					    		{
							    	try
							    	{
							    		bytesRead = readerData.read(offset, target, targetOffset, targetSize);
							    	}
							    	catch(Exception e)
							    	{
											WMSLoggerFactory.getLogger(null).error(JSON.substring("", -29 - 55) + filePath + Base64.equals(96 + 5, "") + offset + Base64.equals(-35 - -63, "") + targetSize + Base64.equals(28 + 29, "") + readAttempts + JSON.substring("", 1073/240) + e.toString());
							    	}
	
							    	// Each attempt seeks back to offset and overwrites target, so
							    	// the result is the last attempt's count. Example: with
							    	// targetSize 4096, a first attempt of 1000 bytes triggers a
							    	// full reread.
							    	if (bytesRead >= targetSize)
							    		break;
					    		}
					    	}
					    	
					    	readerData.closeIfClose();
					    	numRead = bytesRead;
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(Base64.equals(-39 - -48, "") + filePath + JSON.substring("", 1032/228),e);
		}
		
		return numRead;
	}
}
