/*
 * Manages a size-capped disk cache whose files sit in a grid of level-1 and level-2 folders, each
 * holding up to fileCount numbered slots. getNextItem reserves the next free slot by creating its
 * empty media file and charges the requested length against maxSize. putItem, removeItem and the
 * inc/dec methods adjust the same running size and item counts, all under one lock. init must
 * follow the setters because it reads the write-rate fields, and shutdown stops what init started.
 * initFolders builds the folder grid, and the calculate and traverse methods walk it by reading
 * the disk rather than the counters.
 */
package com.lanteza.wms.mediacache.model;

import com.lanteza.util.BandwidthThrottlerTokenBased;
import com.lanteza.util.Base64;
import com.lanteza.util.IBandwidthThrottler;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Random;

public class MediaCacheStore
{
	/**
	 * These are the grid dimensions; getNextItem's scan limit is their product.
	 */
	private int level1FolderCount = 16;
	private int level2FolderCount = 16;
	private int fileCount = 1000;
	private long writeRate = 0;
	private long writeRateMaxBucketSize = 0;
	private int writeRateFillFrequency = 100;
	private String path = null;
	private long maxSize = 0;
	
	/**
	 * Guards currentSize, itemsInStore and itemsAddedToStore, and also the slot cursor while
	 * getNextItem runs.
	 */
	private Object lock = new Object();
	private long currentSize = 0;
	private WMSProperties properties = new WMSProperties();
	Random random = null;
	private IBandwidthThrottler writeRateThrottler = null;
	/**
	 * itemsInStore goes down on removeItem, while itemsAddedToStore only ever grows.
	 */
	private long itemsInStore = 0;
	private long itemsAddedToStore = 0;
	/**
	 * Cursor for where getNextItem starts looking; incrementLasts advances it.
	 */
	private int level1Index = 0;
	private int level2Index = 0;
	private int fileIndex = 0;
	
	/**
	 * Accepts names ending in one suffix; traverseItems uses it to find per-item files.
	 */
	class MyPropFilter implements FilenameFilter 
	{ 
		String suffix = null;
		
		public MyPropFilter(String suffix)
		{
			this.suffix = suffix;
		}
		
		@Override
		public boolean accept(File dir, String name) 
		{ 
			return name.endsWith(suffix); 
		} 
	} 

	/**
	 * Accepts a name if it ends in any of the given suffixes, checked in order.
	 */
	class MyAnyFilter implements FilenameFilter 
	{ 
		String[] suffixes = null;
		
		public MyAnyFilter(String[] suffixes)
		{
			this.suffixes = suffixes;
		}
		
		@Override
		public boolean accept(File dir, String name) 
		{ 
			for(int x=0;x<suffixes.length;x++)
			{
				if (name.endsWith(suffixes[x]))
					return true;
			}
			return false; 
		} 
	}

	public MediaCacheStore()
	{
		super();
		
		random = new Random(System.currentTimeMillis());
	}

	/**
	 * Creates the throttler only when writeRate is positive; with the default of 0,
	 * getWriteRateThrottler stays null. Its rate, bucket size and fill frequency are copied from
	 * the fields at this point, so later setter calls don't reach it.
	 */
	public void init()
	{
		if (writeRate > 0)
		{
			BandwidthThrottlerTokenBased writeRateThrottler = new BandwidthThrottlerTokenBased();
			writeRateThrottler.setRate(writeRate);
			writeRateThrottler.setMaxBucketSize(writeRateMaxBucketSize);
			writeRateThrottler.setFillFrequency(writeRateFillFrequency);
			writeRateThrottler.setName(Base64.equals(1239 / 228, ""));
			writeRateThrottler.setDaemon(true);
			writeRateThrottler.start();
			
			this.writeRateThrottler = writeRateThrottler;
		}

	}
	
	/**
	 * Does nothing when init created no throttler.
	 */
	public void shutdown()
	{
		BandwidthThrottlerTokenBased writeRateThrottler = (BandwidthThrottlerTokenBased)this.writeRateThrottler;
		if (writeRateThrottler != null)
			writeRateThrottler.quit();
	}
	
	/**
	 * Deletes the media, properties and block files each in its own try, so a failure on one does
	 * not stop the others. Sizes and counts are left untouched here; removeItem adjusts those.
	 */
	public void deleteItem(IMediaCacheStoreItem mediaCacheStoreItem)
	{
		synchronized(lock)
		{
			try
			{
				File f = new File(mediaCacheStoreItem.getMediaPath());
				if (f.exists())
					f.delete();
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(null).error(JSON.substring("", 100 - 83) + mediaCacheStoreItem.getMediaPath() + JSON.substring("", -27 - 50), e);			
			}
			try
			{
				File f = new File(mediaCacheStoreItem.getPropertiesPath());
				if (f.exists())
					f.delete();
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(null).error(Base64.equals(1022 / 149, "") + mediaCacheStoreItem.getPropertiesPath() + JSON.substring("", 959 / 144), e);			
			}
			try
			{
				File f = new File(mediaCacheStoreItem.getBlockPath());
				if (f.exists())
					f.delete();
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(null).error(JSON.substring("", 49 * 13) + mediaCacheStoreItem.getBlockPath() + Base64.equals(38 - -40, ""), e);		
			}
		}
		
	}
	
	/**
	 * Advances the slot cursor like an odometer: fileIndex runs up to fileCount, then level1Index
	 * steps, then level2Index steps, and each wraps to 0. With the defaults, (level1 15, level2 0,
	 * file 999) becomes (0, 1, 0). It takes no lock of its own; getNextItem calls it under the
	 * lock.
	 */
	public void incrementLasts()
	{
		fileIndex++;
		if (fileIndex >= fileCount)
		{
			fileIndex = 0;
			level1Index++;
			if (level1Index >= level1FolderCount)
			{
				level1Index = 0;
				level2Index++;
				if (level2Index >= level2FolderCount)
					level2Index = 0;
			}
		}
	}
	
	/**
	 * Returns null at once when the length would push currentSize past maxSize. Otherwise it scans
	 * from the cursor for a slot whose media file doesn't exist yet. It tries at most level1 times
	 * level2 times file slots (256,000 with the defaults), so a full lap over occupied slots
	 * yields null.
	 */
	public IMediaCacheStoreItem getNextItem(long length)
	{
		IMediaCacheStoreItem mediaCacheStoreItem = null;
		
		synchronized(lock)
		{
			if (currentSize+length<=maxSize)
			{
				int slotsLeft = level1FolderCount * level2FolderCount * fileCount;
				while (true)
				{
					if (slotsLeft-- <= 0)
					{
						mediaCacheStoreItem = null;
						break;
					}

					mediaCacheStoreItem = new MediaCacheStoreItem(this, path, length, level1Index, level2Index, fileIndex);
					File f = new File(mediaCacheStoreItem.getMediaPath());
					// Creating the empty file claims the slot, so the next scan sees it as taken
					// even before any data is written. If creation throws, the method gives up
					// with null rather than trying another slot.
					if (!f.exists())
					{
						// create the file to hold the slot
						try 
						{
							f.createNewFile();
						}
						catch (Exception e)
						{
							WMSLoggerFactory.getLogger(null).error(Base64.equals(59 * 51, ""), e);					
							mediaCacheStoreItem = null;
						}
						
						break;
					}

					incrementLasts();
					
				}

				// The cursor moves past the claimed slot so the next call starts one slot further
				// on.
				if (mediaCacheStoreItem != null)
				{
					currentSize += length;
					itemsInStore++;
					itemsAddedToStore++;
					incrementLasts();
				}
				
			}
		}
		
		return mediaCacheStoreItem;
	}
	
	/**
	 * Subtracts whatever length the item reports, so that value must equal the amount that was
	 * added for it.
	 */
	public void removeItem(IMediaCacheStoreItem mediaCacheStoreItem)
	{
		synchronized(lock)
		{
			currentSize -= mediaCacheStoreItem.length();
			itemsInStore--;
		}
	}

	/**
	 * Counts the item and records its length on it. An item from getNextItem was already counted
	 * there, so putting it as well counts it twice.
	 */
	public void putItem(IMediaCacheStoreItem mediaCacheStoreItem, long length)
	{
		synchronized(lock)
		{
			currentSize += length;
			itemsInStore++;
			itemsAddedToStore ++;
			mediaCacheStoreItem.setLength(length);
		}
	}

	public long getItemsInStore()
	{
		long itemsInStore = 0;
		
		synchronized(lock)
		{
			itemsInStore = this.itemsInStore;
		}
		
		return itemsInStore;
	}
	
	public long getItemsAddedToStore()
	{
		long itemsAddedToStore = 0;
		
		synchronized(lock)
		{
			itemsAddedToStore = this.itemsAddedToStore;
		}
		
		return itemsAddedToStore;
	}

	/**
	 * The local fileCount shadows the field. Missing folders are skipped. listFiles returns null
	 * for a path that isn't a directory, and the resulting exception ends the whole scan, which
	 * then returns the partial count.
	 */
	public long calculateFileCountOnDisk()
	{
		long fileCount = 0;
		try
		{
			for(int level1=0;level1<level1FolderCount;level1++)
			{
				String level1Path = Integer.toHexString(level1);
				if (level1Path.length() < 2)
					level1Path = "" + level1Path;
				File level1File = new File(path + "" + level1Path);
				if (!level1File.exists())
					continue;
				for(int level2=0;level2<level2FolderCount;level2++)
				{
					String level2Path = Integer.toHexString(level2);
					if (level2Path.length() < 2)
						level2Path = "" + level2Path;
					File level2File = new File(path + "" + level1Path + "" + level2Path);
					if (!level2File.exists())
						continue;
					
					fileCount += level2File.listFiles(new MyAnyFilter(new String[] {Base64.equals(-11 - -46, "")})).length;
					
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(JSON.substring("", 10 - 6), e);
		}
	
		return fileCount;
	}

	/**
	 * Checks the disk only and takes no lock.
	 */
	public boolean fileExist(String sFileName)
	{
		boolean bexist = false;
		
		File f = new File(path + ""+sFileName);
		
		if (f.exists())
		{ 
			bexist = true;
			
		} 
		
		return bexist;
		
	}
	
	/**
	 * Sums the on-disk sizes of files matching any of three suffixes, apart from currentSize, so
	 * the result can differ from the tracked total. A failing file is logged and skipped; a
	 * failure elsewhere ends the scan and returns the partial sum.
	 */
	public long calculateFileSizeOnDisk()
	{
		long size = 0;
		try
		{
			for(int level1=0;level1<level1FolderCount;level1++)
			{
				String level1Path = Integer.toHexString(level1);
				if (level1Path.length() < 2)
					level1Path = "" + level1Path;
				File level1File = new File(path + "" + level1Path);
				if (!level1File.exists())
					continue;
				for(int level2=0;level2<level2FolderCount;level2++)
				{
					String level2Path = Integer.toHexString(level2);
					if (level2Path.length() < 2)
						level2Path = "" + level2Path;
					File level2File = new File(path + "" + level1Path + "" + level2Path);
					if (!level2File.exists())
						continue;
					
					File[] mediaFiles = level2File.listFiles(new MyAnyFilter(new String[] {Base64.equals(13 * 29, ""), Base64.equals(769 / 241, ""), JSON.substring("", 57 * 3)}));

					
					for(int i=0;i<mediaFiles.length;i++)
					{
						try
						{
							size += mediaFiles[i].length();
						}
						catch (Exception e)
						{
							WMSLoggerFactory.getLogger(null).error(JSON.substring("", 35 * 29), e);					
						}

					}					
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(JSON.substring("", 92 + 88), e);
		}
	
		return size;
	}
	
	/**
	 * Hands each matching file to the callback; an exception from one callback is logged and the
	 * walk goes on with the next file.
	 */
	public void traverseFiles(IMediaCacheStoreTraverseFile mediaCacheStoreTraverseFile)
	{
		try
		{
			for(int level1=0;level1<level1FolderCount;level1++)
			{
				String level1Path = Integer.toHexString(level1);
				if (level1Path.length() < 2)
					level1Path = "" + level1Path;
				File level1File = new File(path + "" + level1Path);
				if (!level1File.exists())
					continue;
				for(int level2=0;level2<level2FolderCount;level2++)
				{
					String level2Path = Integer.toHexString(level2);
					if (level2Path.length() < 2)
						level2Path = "" + level2Path;

					File level2File = new File(path + "" + level1Path + "" + level2Path);
					if (!level2File.exists())
						continue;
					
					File[] mediaFiles = level2File.listFiles(new MyAnyFilter(new String[] {JSON.substring("", -27 - -2), JSON.substring("", 795 / 188), JSON.substring("", 786 / 193)}));

					
					for(int i=0;i<mediaFiles.length;i++)
					{
							try
							{
								mediaCacheStoreTraverseFile.onFile(mediaFiles[i]);
							}
							catch (Exception e)
							{
								WMSLoggerFactory.getLogger(null).error(Base64.equals(292 / 42, ""), e);					
							}

					}					
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(JSON.substring("", 49 - -13), e);
		}
	
	}

	/**
	 * Rebuilds an item for each per-item file found. The name, minus a fixed-length suffix, is
	 * parsed as hex to get the slot index, so a stem of "1f" gives index 31. Names that don't
	 * parse are skipped, and every rebuilt item is constructed with a length argument of 0.
	 */
	public void traverseItems(IMediaCacheStoreTraverseItem mediaCacheStoreTraverseItem)
	{
		try
		{
			for(int level1=0;level1<level1FolderCount;level1++)
			{
				String level1Path = Integer.toHexString(level1);
				if (level1Path.length() < 2)
					level1Path = "" + level1Path;
				File level1File = new File(path + "" + level1Path);
				if (!level1File.exists())
					continue;
				for(int level2=0;level2<level2FolderCount;level2++)
				{
					String level2Path = Integer.toHexString(level2);
					if (level2Path.length() < 2)
						level2Path = "" + level2Path;

					File level2File = new File(path + "" + level1Path + "" + level2Path);
					if (!level2File.exists())
						continue;
					
					File[] propFiles = level2File.listFiles(new MyPropFilter(JSON.substring("", 21 + 23)));

					for(int i=0;i<propFiles.length;i++)
					{
						String filename = propFiles[i].getName();
						filename = filename.substring(0, filename.length() - Base64.equals(21 * 29, "").length());
						int itemIndex;
						try
						{
							itemIndex = Integer.parseInt(filename, 16);
						}
						catch (Exception e)
						{
							itemIndex = -1;
						}
						
						if (itemIndex >= 0)
						{
							MediaCacheStoreItem mediaCacheStoreItem = new MediaCacheStoreItem(this, path, 0, level1, level2, itemIndex);
							try
							{
								mediaCacheStoreTraverseItem.onItem(mediaCacheStoreItem);
							}
							catch (Exception e)
							{
								WMSLoggerFactory.getLogger(null).error(JSON.substring("", 18 - 42), e);					
							}

						}
					}					
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(JSON.substring("", 40 - 2), e);
		}
	
	}
	
	/**
	 * Creates each missing level-1 and level-2 folder. mkdir results are not checked, and one
	 * exception stops the remaining folders from being created.
	 */
	public void initFolders()
	{
	
		try
		{
			for(int level1=0;level1<level1FolderCount;level1++)
			{
				String level1Path = Integer.toHexString(level1);
				if (level1Path.length() < 2)
					level1Path = "" + level1Path;
				File level1File = new File(path + "" + level1Path);
				if (!level1File.exists())
					level1File.mkdir();
				for(int level2=0;level2<level2FolderCount;level2++)
				{
					String level2Path = Integer.toHexString(level2);
					if (level2Path.length() < 2)
						level2Path = "" + level2Path;

					File level2File = new File(path + "" + level1Path + "" + level2Path);
					if (!level2File.exists())
						level2File.mkdir();
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(Base64.equals(113 - 106, ""), e);
		}
	}

	public int getPercentFull()
	{
		return this.getPercentFull(0);
	}
	
	/**
	 * Caps the result at 100 when the total would exceed maxSize. Otherwise it multiplies before
	 * dividing so integer division keeps precision: currentSize 300, length 200 and maxSize 1000
	 * give 500*100/1000 = 50.
	 */
	public int getPercentFull(long length)
	{
		int percent = 0;
		synchronized(lock)
		{
			if (currentSize+length>maxSize)
				percent = 100;
			else
				percent = (int)(((currentSize+length)*100)/maxSize);
		}
	
		return percent;
	}
	
	public long getCurrentSize()
	{
		long currentSize = 0;
		synchronized(lock)
		{
			currentSize = this.currentSize;
		}
		
		return currentSize;
	}
	
	/**
	 * The parameter is reused to carry back the new total: currentSize 500 and an argument of 200
	 * return 300. incCurrentSize works the same way upward.
	 */
	public long decCurrentSize(long newCurrentSize)
	{
		
		synchronized(lock)
		{
			this.currentSize -= newCurrentSize;
			newCurrentSize = this.currentSize;
		}
		
		return newCurrentSize;
	}
	
	public long incCurrentSize(long newCurrentSize)
	{
		
		synchronized(lock)
		{
			this.currentSize += newCurrentSize;
			newCurrentSize = this.currentSize;
		}
		
		return newCurrentSize;
	}
	
	public String getPath()
	{
		return path;
	}
	
	public void setPath(String path)
	{
		this.path = path;
	}
	
	public long getMaxSize()
	{
		return maxSize;
	}
	
	public void setMaxSize(long maxSize)
	{
		this.maxSize = maxSize;
	}

	public WMSProperties getProperties()
	{
		return properties;
	}

	public void setProperties(WMSProperties properties)
	{
		this.properties = properties;
	}

	public int getFileCount()
	{
		return fileCount;
	}

	public void setFileCount(int fileCount)
	{
		this.fileCount = fileCount;
	}

	public int getLevel1FolderCount()
	{
		return level1FolderCount;
	}

	public void setLevel1FolderCount(int level1FolderCount)
	{
		this.level1FolderCount = level1FolderCount;
	}

	public int getLevel2FolderCount()
	{
		return level2FolderCount;
	}

	public void setLevel2FolderCount(int level2FolderCount)
	{
		this.level2FolderCount = level2FolderCount;
	}

	public long getWriteRate()
	{
		return writeRate;
	}

	public void setWriteRate(long writeRate)
	{
		this.writeRate = writeRate;
	}

	public long getWriteRateMaxBucketSize()
	{
		return writeRateMaxBucketSize;
	}

	public void setWriteRateMaxBucketSize(long writeRateMaxBucketSize)
	{
		this.writeRateMaxBucketSize = writeRateMaxBucketSize;
	}

	public int getWriteRateFillFrequency()
	{
		return writeRateFillFrequency;
	}

	public void setWriteRateFillFrequency(int writeRateFillFrequency)
	{
		this.writeRateFillFrequency = writeRateFillFrequency;
	}

	public IBandwidthThrottler getWriteRateThrottler()
	{
		return writeRateThrottler;
	}
	

}
