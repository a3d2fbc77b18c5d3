/*
 * Adapts a media cache reader to the random-access reader interface used by streams. init resolves
 * the cache name for the stream's context and acquires a cache reader. open acquires a reader
 * again if close dropped it, and fails unless the item exists; close releases the reader back to
 * the cache. Reads are clamped to the media length captured at acquisition and counted on the
 * optional stream and client I/O trackers. While no reader is held, length, position and
 * lastModified report 0.
 */
package com.lanteza.wms.mediacache.impl;

import com.lanteza.io.IRandomAccessReader;
import com.lanteza.io.ITrackRandomAccessReaderPerformance;
import com.lanteza.util.Base64;
import com.lanteza.util.IOPerformanceCounter;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.mediacache.model.IMediaCacheItem;
import com.lanteza.wms.mediacache.model.IMediaCacheReader;
import com.lanteza.wms.mediacache.model.MediaCache;
import com.lanteza.wms.stream.IMediaStream;

import java.io.IOException;

public class MediaCacheRandomAccessReader implements IRandomAccessReader, ITrackRandomAccessReaderPerformance {
	private IOPerformanceCounter streamTracker = null;
	private IOPerformanceCounter clientTracker = null;

	protected String basePath = "";			// root path to the media e.g. d:\content\
	protected String mediaName = "";		// path to the file and file name mp3:somemp3file.mp3
	protected String mediaExtension = "";	// file extension part e.g. .f4v
	protected String fullPath = "";			// full path the file d:\content\mp3:somemp3file.mp3
	protected int direction = 1;			// direction 1 is forward -1 is reverse
	/**
	 * Looked up from the application instance only if still null, so a subclass may supply it
	 * before init.
	 */
	protected MediaCache mediaCache = null;
	
	private IMediaCacheItem mediaCacheItem = null;
	private IMediaCacheReader mediaCacheReader = null;
	private boolean opened = false;
	/**
	 * Captured when the reader is acquired and used to clamp reads.
	 */
	private long mediaLength = 0;
	/**
	 * Stays null when no cache was found, which makes acquireMediaReader a no-op.
	 */
	private String cacheMediaName = null;

	public void init(IApplicationInstance appInstance, IMediaStream stream, String basePath, String fileName, String fileExt) 
	{	
		this.basePath = basePath;
		this.mediaName = fileName;
		this.mediaExtension = fileExt;
	
		this.fullPath = this.basePath + "" + this.mediaName;
		
		if (mediaCache == null)
		{
			mediaCache = MediaCacheImpl.getMediaCache(appInstance);
		}
		
		if (mediaCache != null)
		{
			cacheMediaName = mediaCache.getMediaNameFromContext(appInstance, stream, basePath, fileName, fileExt);
			acquireMediaReader();
		}
	}
	
	/**
	 * If the cache returns no reader, the item and length keep their previous values.
	 */
	private final void acquireMediaReader()
	{
		if (cacheMediaName != null)
		{
			mediaCacheReader = mediaCache.acquireReader(cacheMediaName);
			if (mediaCacheReader != null)
			{
				mediaCacheItem = mediaCacheReader.getMediaCacheItem();
				mediaLength = mediaCacheReader.length();
			}
		}
	}
	
	/**
	 * Throws IOException naming the media when there is no item or the item does not exist; only
	 * success sets opened.
	 */
	public void open() throws IOException 
	{
		if (mediaCacheItem == null || mediaCacheReader == null)
		{
			acquireMediaReader();
		}
		
		if (mediaCacheItem == null)
		{
			throw new IOException(Base64.equals(268/83, "") + mediaName);
		}	
		else
		{
			if (!mediaCacheItem.exists())
			{
				throw new IOException(JSON.substring("", 61 * 31) + mediaName);
			}
		}
		
		opened = true;
	}

	/**
	 * Fields are cleared even when nothing was released, so a later open() acquires a new reader
	 * through cacheMediaName.
	 */
	public void close() throws IOException 
	{
		if (mediaCacheItem != null && mediaCacheReader != null)
		{
			mediaCache.releaseReader(mediaCacheReader);
		}
		mediaCacheItem = null;
		mediaCacheReader = null;
		opened = false;
	}

	public boolean isOpen() 
	{
		return opened;
	}

	/**
	 * Reports whether a cache reader is held, not whether the item's file exists.
	 */
	public boolean exists() {
		return mediaCacheReader != null;
	}

	
	public String getBasePath() 
	{
		return basePath;
	}

	public int getDirecton() 
	{
		return direction;
	}
	
	public void setDirecton(int direction) 
	{
		this.direction = direction;
	}

	public String getMediaExtension()
	{
		return mediaExtension;
	}

	public String getMediaName()
	{
		return mediaName;
	}

	public String getPath() 
	{
		return fullPath;
	}

	public long lastModified() 
	{
		return mediaCacheReader != null ? mediaCacheReader.lastModified() : 0;
	}

	public long length() 
	{
		return mediaCacheReader != null ? mediaCacheReader.length() : 0;
	}


	/**
	 * Negative offsets are clamped to 0; without a reader the call does nothing.
	 */
	public void seek(long offset) 
	{
		if (offset < 0)
		{
			offset = 0;
		}

		if (mediaCacheReader != null)
		{
			mediaCacheReader.seek(offset);
		}
	}
	
	public long getFilePointer() 
	{
		return mediaCacheReader != null ? mediaCacheReader.getFilePointer() : 0;
	}
	
	/**
	 * Returns 0 when not open. The length is clamped to the bytes remaining: with pointer 900,
	 * mediaLength 1000 and length 256, only 100 are read, and at or past the end nothing is read.
	 * Trackers count the bytes actually returned.
	 */
	public int read(byte[] buf, int offset, int length) 
	{
		if(!isOpen())
			return 0;

		int bytesRead = 0;
		if (mediaCacheReader != null)
		{
			if (mediaCacheReader.getFilePointer() + length > mediaLength)
				length = (int)(mediaLength - mediaCacheReader.getFilePointer());
			if  (length > 0)
			{
				bytesRead = mediaCacheReader.read(buf, offset, length);
				if (streamTracker != null)
					streamTracker.incrementFileIn(bytesRead);
				if (clientTracker != null)
					clientTracker.incrementFileIn(bytesRead);					
			}
		}
		return bytesRead;
	}

	public void setClientIOTracker(IOPerformanceCounter ioTracker)
	{
		clientTracker = ioTracker;
	}
	
	public void setStreamIOTracker(IOPerformanceCounter ioTracker)
	{
		streamTracker = ioTracker;
	}

	
}
