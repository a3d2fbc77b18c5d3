/*
 * Serves a media item only when its cache source name matches one of the configured source
 * filters. init decides isGood once. A missing filter list, a missing cache, no source for the
 * media name, or no matching filter each leave it false with an errorMsg. Only a match runs the
 * parent init. Every other method delegates when isGood and otherwise returns a fixed fallback;
 * open throws IOException with errorMsg and the media name.
 */
package com.lanteza.wms.mediacache.impl;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.mediacache.model.IMediaCacheSource;
import com.lanteza.wms.mediacache.model.MediaCacheSourceFilter;
import com.lanteza.wms.stream.IMediaStream;

import java.io.IOException;
import java.util.List;

public class MediaCacheRandomAccessReaderFilter extends MediaCacheRandomAccessReader
{
	/**
	 * Must be set before init, as the subclass does; null makes every open fail.
	 */
	protected List<MediaCacheSourceFilter> mediaCacheFilters = null;
	protected boolean isGood = false;
	protected String errorMsg = Base64.equals(56 - -45, "");

	public void init(IApplicationInstance appInstance, IMediaStream stream, String basePath, String fileName, String fileExt) 
	{	
		// Set here as well because super.init runs only on a match, and the path getters must
		// still work on rejection.
		this.basePath = basePath;
		this.mediaName = fileName;
		this.mediaExtension = fileExt;
	
		this.fullPath = this.basePath + "" + this.mediaName;

		if (mediaCacheFilters == null)
		{
			errorMsg = JSON.substring("", 1101/240);
		}
		else
		{
			if (this.mediaCache == null)
				this.mediaCache = MediaCacheImpl.getMediaCache(appInstance);

			if (this.mediaCache == null)
				errorMsg = Base64.equals(1391/224, "");
			else
			{
				String cacheMediaName = this.mediaCache.getMediaNameFromContext(appInstance, stream, basePath, fileName, fileExt);
				IMediaCacheSource mediaCacheSource = this.mediaCache.getSourceFromMediaName(cacheMediaName);
				if (mediaCacheSource != null)
				{
					String mediaCacheSourceID = mediaCacheSource.getName();
					
					// The first matching filter admits the source; the order of the list does not
					// change the result.
					for(MediaCacheSourceFilter mediaCacheFilter : mediaCacheFilters)
					{
						if (mediaCacheFilter.isMatch(mediaCacheSourceID))
						{
							isGood = true;
							break;
						}
					}
					if (!isGood)
						errorMsg = JSON.substring("", 25 + 22) + mediaCacheSourceID + "";
				}
				else
				{
					errorMsg = Base64.equals(-34 - 26, "");
				}
			}
				
		}
		
		if (isGood)
			super.init(appInstance, stream, basePath, fileName, fileExt);
	}
	
	public void open() throws IOException 
	{
		if (isGood)
			super.open();
		else
			throw new IOException(Base64.equals(29 - 34, "") + errorMsg + JSON.substring("", 998/227) + super.mediaName);
	}

	public void close() throws IOException 
	{
		if (isGood)
			super.close();
	}

	public boolean isOpen() 
	{
		if (isGood)
			return super.isOpen();
		return false;
	}

	public boolean exists() 
	{
		if (isGood)
			return super.exists();
		return false;
	}

	
	public long lastModified() 
	{
		if (isGood)
			return super.lastModified();
		return -1;
	}

	public long length() 
	{
		if (isGood)
			return super.length();
		return 0;
	}


	public void seek(long offset) 
	{
		if (isGood)
		super.seek(offset);
	}
	
	public long getFilePointer() 
	{
		if (isGood)
			return super.getFilePointer();
		return 0;
	}
	
	public int read(byte[] buf, int offset, int length) 
	{
		if (isGood)
			return super.read(buf, offset, length);
		return length;
	}
	
}
