/*
 * Holds the settings a cache source shares with its items (block size, time-to-live bounds,
 * read-ahead, pass-through, class names and properties), plus its own performance counter and
 * owning cache. loadCacheItem builds an item by reflection from the configured base class name. It
 * attaches this source, applies any known length and modification time, runs init, and then copies
 * the time-to-live bounds onto the item. Subclasses supply canHandle to decide which source paths
 * they serve.
 */
package com.lanteza.wms.mediacache.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;

public abstract class MediaCacheSourceBase implements IMediaCacheSource
{
	/**
	 * Block size in bytes handed out through getDefaultBlockSize; 262144 unless set.
	 */
	private int defaultBlockSize = 1024 * 256; // 256K
	private long maxTimeToLive = 1000l * 60 * 20; // 20 minutes
	private long minTimeToLive = 1000l * 60; // 1 minute
	private boolean readAhead = true;
	/**
	 * Readers pass this value unchanged to the item's isReadAheadTrigger check.
	 */
	private int readAheadThreshold = 50;
	private boolean passThru = false;
	private String name = null;
	private String description = null;
	/**
	 * Fully qualified class name that loadCacheItem instantiates; the class needs an accessible
	 * no-argument constructor and must implement IMediaCacheItem, or the cast fails.
	 */
	private String baseClass = null;
	private String readerClass = null;
	private String sourcePath = null;
	/**
	 * Starts as an empty property set rather than null; setProperties can replace it.
	 */
	private WMSProperties properties = new WMSProperties();
	private MediaCache mediaCache = null;

	/**
	 * Per-source counter; readers update it alongside the cache-wide counter.
	 */
	private MediaCachePerformanceCounter performanceCount = new MediaCachePerformanceCounter();

	public MediaCacheSourceBase()
	{
	}

	@Override
	public MediaCachePerformanceCounter getPerformanceCount()
	{
		return performanceCount;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public String getDescription()
	{
		return description;
	}

	@Override
	public void setDescription(String description)
	{
		this.description = description;
	}

	@Override
	public String getBaseClass()
	{
		return baseClass;
	}

	@Override
	public void setBaseClass(String baseClass)
	{
		this.baseClass = baseClass;
	}

	@Override
	public String getSourcePath()
	{
		return sourcePath;
	}

	@Override
	public void setSourcePath(String sourcePath)
	{
		this.sourcePath = sourcePath;
	}

	@Override
	public int getDefaultBlockSize()
	{
		return defaultBlockSize;
	}

	@Override
	public void setDefaultBlockSize(int defaultBlockSizeBytes)
	{
		this.defaultBlockSize = defaultBlockSizeBytes;
	}

	@Override
	public WMSProperties getProperties()
	{
		return properties;
	}

	@Override
	public void setProperties(WMSProperties properties)
	{
		this.properties = properties;
	}

	@Override
	public String getReaderClass()
	{
		return readerClass;
	}

	@Override
	public void setReaderClass(String readerClass)
	{
		this.readerClass = readerClass;
	}

	@Override
	public abstract boolean canHandle(String sourcePath);

	@Override
	public MediaCache getMediaCache()
	{
		return mediaCache;
	}

	@Override
	public void setMediaCache(MediaCache mediaCache)
	{
		this.mediaCache = mediaCache;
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
	public IMediaCacheItem loadCacheItem(String mediaName, IMediaCacheStoreItem mediaCacheStoreItem)
	{
		// Passes -1 for both values, so neither length nor modification time is set on the item.
		return loadCacheItem(mediaName, mediaCacheStoreItem, -1, -1);
	}
	
	/**
	 * Returns null when the class cannot be loaded or instantiated, or when init rejects the item;
	 * errors are logged, not thrown.
	 */
	@Override
	public IMediaCacheItem loadCacheItem(String mediaName, IMediaCacheStoreItem mediaCacheStoreItem, long len, long lastModified)
	{
		IMediaCacheItem cacheItem = null;
		String baseClass = getBaseClass();
		try
		{
			Class cacheItemClass = Class.forName(baseClass);
			if (cacheItemClass == null)
				WMSLoggerFactory.getLogger(null).error(Base64.equals(-54 - -28, "") + baseClass);
			else
			{
				cacheItem = (IMediaCacheItem) cacheItemClass.newInstance();
				if (cacheItem == null)
					WMSLoggerFactory.getLogger(null).error(Base64.equals(48 - -31, "") + baseClass);
				else
				{
					cacheItem.setMediaCacheSource(this);
					// A length of 0 is applied, but a modification time of 0 is not, since only
					// positive times are set.
					if(len >= 0)
					{
						cacheItem.setLength(len);
					}
					if(lastModified > 0)
					{
						cacheItem.setLastModified(lastModified);
					}
					// Length and modification time are already set when init runs.
					if (cacheItem.init(mediaName, mediaCacheStoreItem) == false)
					{
						cacheItem = null;
					}
					if (cacheItem != null)
					{
						// The time-to-live bounds are copied as values, so later changes to this
						// source do not reach items already created.
						cacheItem.setMaxTimeToLive(getMaxTimeToLive());
						cacheItem.setMinTimeToLive(getMinTimeToLive());
					}
				}
			}

		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(Base64.equals(124 + 68, "") + baseClass + JSON.substring("", 54 - 19), e);
		}

		return cacheItem;
	}

	@Override
	public IMediaCacheItem newCacheItem(String mediaName)
	{
		// A new item has no store entry, so null is passed and length and modification time stay
		// unset.
		return loadCacheItem(mediaName, null);
	}

	@Override
	public boolean isReadAhead()
	{
		return readAhead;
	}

	@Override
	public void setReadAhead(boolean readAhead)
	{
		this.readAhead = readAhead;
	}

	@Override
	public int getReadAheadThreshold()
	{
		return readAheadThreshold;
	}

	@Override
	public void setReadAheadThreshold(int readAheadThreshold)
	{
		this.readAheadThreshold = readAheadThreshold;
	}

	@Override
	public boolean isPassThru()
	{
		return passThru;
	}

	@Override
	public void setPassThru(boolean passThru)
	{
		this.passThru = passThru;
	}
}
