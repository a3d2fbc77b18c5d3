/*
 * Keeps a name-keyed map of media cache items built by registered sources and kept in disk stores,
 * hands out readers on those items, and evicts idle items. init must run first: it builds the
 * writer and read-ahead thread pools, the two pending-request trackers and an optional context
 * mapper, and shutdown later notifies listeners and stops the pools. acquireReader creates items
 * on demand through the matching source, using a null placeholder so that concurrent callers wait
 * instead of creating the same item twice. gc, run from doWork, orders inactive items by last
 * release time, then closes them and deletes their store files, while flushItemFromCache marks
 * names for removal on the next pass.
 */
package com.lanteza.wms.mediacache.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.NoMBean;
import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStream;
import com.lanteza.wms.util.ModuleUtils;

import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReadWriteLock;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MediaCache
{
	private int gcFrequency = 10000;
	
	/**
	 * Read only by init when the pools are built, so a change after init does not resize running
	 * pools.
	 */
	private int writerPoolSize = 4;
	private int readAheadPoolSize = 2;

	/**
	 * Both caps are handed to the trackers in init. 200 * 1024 * 1024 = 209,715,200 is computed in
	 * int arithmetic and still fits below Integer.MAX_VALUE, so no overflow occurs before widening
	 * to long.
	 */
	private long maxPendingWriteRequestSize = 200 * 1024 * 1024;		// 200MB
	private long maxPendingReadAheadRequestSize = 100 * 1024 * 1024;	// 100MB
	
	/**
	 * Class name loaded by reflection in initContextMapper; the setter trims it and turns a blank
	 * value into null, which means no mapper is loaded.
	 */
	private String contextMapperClassStr = null;
	
	private WMSProperties properties = new WMSProperties();
	
	private MediaCacheSources sources = new MediaCacheSources();
	private MediaCacheStores stores = new MediaCacheStores();

	private ThreadPoolExecutor writerExecutor = null;
	private ThreadPoolExecutor readAheadExecutor = null;
	
	/**
	 * An entry may map to null while acquireReader's creating thread builds the item, so
	 * containsKey and get can disagree; all access here is meant to go through itemsLock.
	 */
	private Map<String, IMediaCacheItem> cacheItems = new HashMap<String, IMediaCacheItem>();

	/**
	 * itemsLock guards cacheItems and sources and is also the monitor waited on and notified
	 * during item creation; gcLock keeps gc and clearAll from overlapping; storesLock guards
	 * stores; executorLock guards the two executor references.
	 */
	private Object itemsLock = new Object();
	private Object gcLock = new Object();
	private Object storesLock = new Object();
	private Object executorLock = new Object();
	
	private MediaCachePerformanceCounter performanceCounter = new MediaCachePerformanceCounter();

	private MediaCachePendingRequestTracker pendingWriteRequestTracker = null;
	private MediaCachePendingRequestTracker pendingReadAheadRequestTracker = null;
	
	private List<IMediaCacheSourceNotify> sourceListeners = new ArrayList<IMediaCacheSourceNotify>();
	private List<IMediaCacheStoreNotify> storeListeners = new ArrayList<IMediaCacheStoreNotify>();
		
	private IMediaCacheContextMapper contextMapper = null;
	
	/**
	 * Names marked by flushItemFromCache; gc gives these items release time 0 so they are removed
	 * first, and drops a name once its store item is deleted. Guarded by synchronizing on the set
	 * itself.
	 */
	private Set<String> flushedNames = new HashSet<String>();
	
	/**
	 * Defaults that init may override from properties; used by getMediaNameFromContext only when
	 * no context mapper is set.
	 */
	private boolean addFileExtensionIfNeeded = true;
	private boolean urlEscapeStreamNameSpaces = true;
	private boolean urlEscapeStreamNameAll = false;

	private boolean debugLog = false;
	
	/**
	 * Static, so the count is shared by every MediaCache instance; getOpenFileCount only reads it.
	 */
	public static AtomicInteger openFileCount = new AtomicInteger();
	
	public MediaCache()
	{
	}

	/**
	 * Must be called after setProperties and the size setters, since it reads them once. Each pool
	 * has equal core and max size and an unbounded LinkedBlockingQueue, so extra tasks queue
	 * rather than being rejected, and the 3-second keep-alive does not retire core threads.
	 */
	public void init()
	{
		initContextMapper();
		synchronized(executorLock)
		{
			writerExecutor = new ThreadPoolExecutor(writerPoolSize, writerPoolSize, 3, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			readAheadExecutor = new ThreadPoolExecutor(readAheadPoolSize, readAheadPoolSize, 3, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		}
		
		// Trackers take the current limits; later setMax... calls do not reach an existing
		// tracker.
		pendingWriteRequestTracker = new MediaCachePendingRequestTracker(maxPendingWriteRequestSize);
		pendingWriteRequestTracker.setDebugLog(isDebugLog());
		pendingWriteRequestTracker.setContextStr(Base64.equals(-38 - -24, ""));
		
		pendingReadAheadRequestTracker = new MediaCachePendingRequestTracker(maxPendingReadAheadRequestSize);
		pendingReadAheadRequestTracker.setDebugLog(isDebugLog());
		pendingReadAheadRequestTracker.setContextStr(Base64.equals(29 * 21, ""));

		// Each boolean falls back to the field's current value when the property is absent.
		addFileExtensionIfNeeded = properties.getPropertyBoolean(JSON.substring("", 78 - 11), addFileExtensionIfNeeded);
		urlEscapeStreamNameSpaces = properties.getPropertyBoolean(Base64.equals(47 * 27, ""), urlEscapeStreamNameSpaces);
		urlEscapeStreamNameAll = properties.getPropertyBoolean(JSON.substring("", -61 - -50), urlEscapeStreamNameAll);

	}

	/**
	 * Only runs when a class name was set. Class.forName and newInstance need the class on the
	 * classpath with an accessible no-arg constructor; a failure there is logged and leaves
	 * contextMapper unchanged, and no exception escapes.
	 */
	private final void initContextMapper()
	{
		if (contextMapperClassStr != null)
		{
			try
			{
				Class<?> sc = Class.forName(contextMapperClassStr);
				if (sc != null)
				{
					contextMapper = (IMediaCacheContextMapper)sc.newInstance();
					contextMapper.init(this);
				}
			}
			catch(Exception ex)
			{
				WMSLoggerFactory.getLogger(null).error(JSON.substring("", 111-106), ex);
			}
		}
	}
	
	public MediaCachePendingRequestTracker getPendingWriteRequestTracker()
	{
		return pendingWriteRequestTracker;
	}
	
	public MediaCachePendingRequestTracker getPendingReadAheadRequestTracker()
	{
		return pendingReadAheadRequestTracker;
	}

	@NoMBean
	public MediaCachePerformanceCounter getPerformanceCount()
	{
		return performanceCounter;
	}
	
	/**
	 * Order: source-destroy notifications, stores.shutdown, store-destroy notifications, then the
	 * executors. ThreadPoolExecutor.shutdown lets queued tasks finish but refuses new ones; once
	 * the references are nulled, submitWrite and submitReadAhead silently drop work.
	 */
	public void shutdown()
	{
		for(String name : getSourceNames())
		{
			notifySourceDestroy(getSource(name));
		}

		try
		{
			stores.shutdown();
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(null).error(JSON.substring("", 13 * 45), ex);
		}	
		
		for(MediaCacheStore store : getStores())
		{
			notifyStoreDestroy(store);
		}
		
		synchronized(executorLock)
		{
			try
			{
				if (writerExecutor != null)
					writerExecutor.shutdown();
				
				if (readAheadExecutor != null)
					readAheadExecutor.shutdown();
			}
			catch(Exception ex)
			{
				WMSLoggerFactory.getLogger(null).error(Base64.equals(55 * 37, ""), ex);
			}
			
			writerExecutor = null;
			readAheadExecutor = null;
			
		}
	}

	/**
	 * The executor reference is read under executorLock and used outside it, so queuing never
	 * holds the lock; before init or after shutdown the reference is null and the write is
	 * dropped.
	 */
	public void submitWrite(IMediaCacheItem item, MediaCacheBlockPtr ptr)
	{
		MediaCacheWriter cacheWriter = new MediaCacheWriter(item, ptr);
	
		ThreadPoolExecutor exec = null;
		synchronized(executorLock)
		{
			exec = writerExecutor;
		}
		
		if (cacheWriter != null && exec != null)
			exec.execute(cacheWriter);
	}
	
	/**
	 * Same pattern as submitWrite, on the read-ahead pool.
	 */
	public void submitReadAhead(IMediaCacheItem item)
	{
		MediaCacheReadAhead readAhead = new MediaCacheReadAhead(item);
		
		ThreadPoolExecutor exec = null;
		synchronized(executorLock)
		{
			exec = readAheadExecutor;
		}
		
		if (readAhead != null && exec != null)
			exec.execute(readAhead);
	}
	
	@NoMBean
	public WMSProperties getProperties()
	{
		return properties;
	}
	
	public void setProperties(WMSProperties properties)
	{
		this.properties = properties;
	}
	
	public int getOpenFileCount()
	{
		return openFileCount.get();
	}
	
	/**
	 * Counts placeholder entries too, so an item still being created is included.
	 */
	public int getItemCount()
	{
		int size = 0;
		
		synchronized(itemsLock)
		{
			size = cacheItems.size();
		}

		return size;
	}

	/**
	 * Returns a copy taken under the lock, so callers may iterate while the map changes;
	 * placeholder names are included.
	 */
	@NoMBean
	public List<String> cacheItemNames()
	{
		List<String> names = new ArrayList<String>();
		
		synchronized(itemsLock)
		{
			names.addAll(cacheItems.keySet());
		}
		
		return names;
	}

	/**
	 * A placeholder maps to null, so a name still being created reports false here.
	 */
	@NoMBean
	public boolean cacheItemExists(String mediaName)
	{
		boolean exists = false;
		synchronized(itemsLock)
		{
			IMediaCacheItem cacheItem = cacheItems.get(mediaName);
			if (cacheItem != null)
				exists = true;
		}
		
		return exists;
	}

	/**
	 * Unlike getSource, this looks up by media name without itemsLock; any exception is logged and
	 * null returned.
	 */
	public IMediaCacheSource getSourceFromMediaName(String mediaName)
	{
		IMediaCacheSource source = null;
		
		try
		{
			source = sources.getSource(mediaName);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(null).error(Base64.equals(-51 - -27, "") + mediaName + Base64.equals(31 + 122, ""), ex);
		}
		
		return source;
	}
	
	/**
	 * Called by acquireReader after it placed a placeholder. On success the placeholder is
	 * replaced by the item; when no source matches, the source returns null, or an exception
	 * occurs, the placeholder is removed so waiting threads see the key gone and stop waiting.
	 */
	private final IMediaCacheItem createCacheItem(String mediaName)
	{
		IMediaCacheItem cacheItem = null;
		
		try
		{
			IMediaCacheSource source = sources.getSource(mediaName);
			
			if (source == null)
			{
				WMSLoggerFactory.getLogger(null).warn(JSON.substring("", 376/80) + mediaName + JSON.substring("", 35 * 13));
			}
			else
				cacheItem = source.newCacheItem(mediaName);
			
			synchronized(itemsLock)
			{
				if (cacheItem != null)
					cacheItems.put(mediaName, cacheItem);
				else
					cacheItems.remove(mediaName);
			}
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(null).error(JSON.substring("", 119+17), ex);

			synchronized(itemsLock)
			{
				cacheItems.remove(mediaName);
			}
		}
		
		return cacheItem;
	}

	/**
	 * Three paths: an existing item gives a reader at once; an absent name makes this thread the
	 * creator; a placeholder makes this thread wait. For example, thread A finds no key, puts null
	 * and builds the item, while thread B finds the null, polls until A's notifyAll, then reads
	 * A's item. If creation fails, B finds the key gone and returns null.
	 */
	@NoMBean
	public IMediaCacheReader acquireReader(String mediaName)
	{
		IMediaCacheReader reader = null;
		IMediaCacheItem cacheItem = null;
		
		boolean createItem = false;
		synchronized(itemsLock)
		{
			cacheItem = cacheItems.get(mediaName);
			if (cacheItem != null)
				reader = ((MediaCacheItemBase)cacheItem).acquireReader();
			else
			{
				// A present key with a null value means another thread is creating the item.
				if (!cacheItems.containsKey(mediaName))
				{
					createItem = true;

					// placeholder marks the item as being created by this thread
					cacheItems.put(mediaName, null);
				}
			}
		}
		
		if (cacheItem == null)
		{
			if (!createItem)
			{
				WMSLoggerFactory.getLogger(null).debug(Base64.equals(10 - -54, "") + mediaName + Base64.equals(-7 - -62, ""));
				
				int count = 0;
				boolean gotSync = false;
				// Each pass re-takes itemsLock; wait(250) releases it so the creator can store its
				// result, and the timeout bounds each wait if a notify is missed. The loop ends
				// when a reader is acquired or the key disappears.
				while(true)
				{
					synchronized(itemsLock)
					{
						if (cacheItems.containsKey(mediaName))
						{
							cacheItem = cacheItems.get(mediaName);
							if (cacheItem == null)
							{
								try
								{
									itemsLock.wait(250);
								}
								catch(Exception ex)
								{}
								
								count++;
								continue;
							}
							
							reader = ((MediaCacheItemBase)cacheItem).acquireReader();
							
							gotSync = true;
						}
					}
					
					break;
				}
				
				if (gotSync)
					WMSLoggerFactory.getLogger(null).info(Base64.equals(569 / 184, "") + mediaName + "" + count + JSON.substring("", 591/100) + reader);
				else
					WMSLoggerFactory.getLogger(null).info(JSON.substring("", -53 - 51) + mediaName + "" + count + Base64.equals(-41 - 57, ""));

			}
			else
			{
				WMSLoggerFactory.getLogger(null).debug(JSON.substring("", -53 - 61) + mediaName + JSON.substring("", 665-518));
				
				// Run outside itemsLock so source.newCacheItem does not block other map users;
				// createCacheItem takes the lock itself when updating the map.
				createCacheItem(mediaName);
				
				synchronized(itemsLock)
				{
					cacheItem = cacheItems.get(mediaName);
					if (cacheItem != null)
						reader = ((MediaCacheItemBase)cacheItem).acquireReader();
					
					// Notifies even when creation failed, so waiters re-check and leave with a
					// null reader.
					itemsLock.notifyAll();
				}
			}
		}

		// Opened after the lock is released, on every path that produced a reader.
		if (reader != null)
			reader.open();
		
		return reader;
	}

	/**
	 * The reader must be non-null. closeReader runs outside itemsLock and releaseReader inside it;
	 * the result is whatever the item's releaseReader reports, or false when the reader has no
	 * item.
	 */
	@NoMBean
	public boolean releaseReader(IMediaCacheReader reader)
	{	
		boolean isOpen = false;
		IMediaCacheItem cacheItem = null;
		synchronized(itemsLock)
		{
			cacheItem = reader.getMediaCacheItem();
		}
		
		if (cacheItem != null)
		{			
			((MediaCacheItemBase)cacheItem).closeReader(reader);
			
			synchronized(itemsLock)
			{
				isOpen = ((MediaCacheItemBase)cacheItem).releaseReader(reader);
			}
		}
		
		return isOpen;
	}
	
	@NoMBean
	public IMediaCacheItem getCacheItem(String mediaName)
	{
		IMediaCacheItem cacheItem = null;
		
		synchronized(itemsLock)
		{
			cacheItem = cacheItems.get(mediaName);
		}
		
		return cacheItem;
	}
	
	/**
	 * Listeners are notified after storesLock is released.
	 */
	public void addStore(MediaCacheStore store)
	{
		synchronized(storesLock)
		{
			stores.add(store);
		}
		
		notifyStoreCreate(store);
	}
	
	/**
	 * The source gets its back-reference before it becomes visible in sources; itemsLock is used
	 * because it also guards sources.
	 */
	public void addSource(String name, IMediaCacheSource source)
	{
		synchronized(itemsLock)
		{
			source.setMediaCache(this);
			
			sources.addSource(name, source);
		}
		
		notifySourceCreate(source);
	}

	@NoMBean
	public IMediaCacheSource getSource(String name)
	{
		IMediaCacheSource source = null;
		synchronized(itemsLock)
		{
			source = sources.getSourceByName(name);
		}

		return source;
	}
	
	@NoMBean
	public List<String> getSourceNames()
	{
		List<String> sourceNames = null;
		synchronized(itemsLock)
		{
			sourceNames = sources.getSourceNames();
		}
		
		return sourceNames;
	}

	/**
	 * Returns the list from stores.getStores as it is, without a further copy here.
	 */
	@NoMBean
	public List<MediaCacheStore> getStores()
	{
		List<MediaCacheStore> list = null;
		
		synchronized(storesLock)
		{
			list = stores.getStores();
		}
		
		return list;
	}
	
	/**
	 * Choosing the store and taking an item from it both run under storesLock, so no other store
	 * operation in this class runs between the two steps. Returns null when no store reports room
	 * for requiredSpace.
	 */
	@NoMBean
	public IMediaCacheStoreItem getNextStoreItem(long requiredSpace) 
	{
		IMediaCacheStoreItem nextStoreItem = null;
				
		synchronized(storesLock)
		{
			MediaCacheStore nextStore = stores.getNextStore(requiredSpace);
			if (nextStore != null)
				nextStoreItem = nextStore.getNextItem(requiredSpace);
		}
		
		return nextStoreItem;
	}

	/**
	 * Deletes every existing file each store yields, one store at a time; the store list is taken
	 * under storesLock and the traversal runs under itemsLock. Per-file exceptions are ignored,
	 * and cacheItems itself is not cleared.
	 */
	public void clearStores()
	{
		List<MediaCacheStore> list = null;
		
		synchronized(storesLock)
		{
			list = stores.getStores();
		}
		
		synchronized(itemsLock)
		{
			for(MediaCacheStore store : list)
			{
				class DeleteFileTraverser implements IMediaCacheStoreTraverseFile
			    {
					MediaCacheStore store = null;

			    	public DeleteFileTraverser(MediaCacheStore store)
			    	{
			    		this.store = store;
			    	}
			    	
					public void onFile(File file)
					{
						try
						{
							if (file.exists())
							{
								WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 41 * 49) + file.getAbsolutePath());
								file.delete();
							}
						}
						catch(Exception ex)
						{}
					}
			    }

				store.traverseFiles(new DeleteFileTraverser(store));
			}
		}
	}
	
	public void loadStores()
	{
		loadStores(false);
	}
	
	/**
	 * Rebuilds cacheItems from what the stores hold. A store item is kept only if its properties
	 * carry a media name, that name is not already mapped, a source matches it and that source
	 * loads an item; in every other case the store item is deleted. With skipLengths true, total
	 * and count reach loadCacheItem as -1, as they do when the stored values are missing or not
	 * numbers.
	 */
	public void loadStores(boolean skipLengths)
	{
		List<MediaCacheStore> list = null;
		
		synchronized(storesLock)
		{
			list = stores.getStores();
		}
		
		synchronized(itemsLock)
		{
			for(final MediaCacheStore store : list)
			{
				class LoadItemTraverser implements IMediaCacheStoreTraverseItem
				{
					MediaCacheStore store = null;
					boolean skipLengths = true;
					
					public LoadItemTraverser(MediaCacheStore store, boolean skipLengths)
					{
						this.store = store;
						this.skipLengths = skipLengths;
					}
					
					public void onItem(IMediaCacheStoreItem storeItem)
					{
						boolean doDelete = true;
						Properties props = storeItem.getProperties();
						if (props == null)
							WMSLoggerFactory.getLogger(null).debug(Base64.equals(441 / 81, ""));
						else
						{
							String mediaName = props.getProperty(JSON.substring("", 57 * 23));
							if (mediaName == null)
							{
								WMSLoggerFactory.getLogger(null).warn(Base64.equals(589 / 176, ""));
							}
							else
							{
								long total = -1;
								long count = -1;
								
								if (!skipLengths)
								{
									String tStr = props.getProperty(Base64.equals(47-24, ""));
									if (tStr != null)
									{
										try
										{
											total = Long.parseLong(tStr);
										}
										catch(Exception ex)
										{
											total = -1;
										}
									}
									
									String cStr = props.getProperty(JSON.substring("", -38 - 63));
									if (cStr != null)
									{
										try
										{
											count = Long.parseLong(cStr);
										}
										catch(Exception ex)
										{
											count = -1;
										}
									}
								}
								
								// A name already mapped means an earlier store item claimed it, so
								// this duplicate is deleted.
								if (cacheItems.containsKey(mediaName))
								{
									WMSLoggerFactory.getLogger(null).warn(JSON.substring("", 15 - -22) + mediaName +  JSON.substring("", -65 - 38));
								}
								else
								{
									IMediaCacheSource source = sources.getSource(mediaName);
									if (source == null)
									{
										WMSLoggerFactory.getLogger(null).warn(JSON.substring("", 1116/207) + mediaName + Base64.equals(13 - -8, ""));
									}
									else
									{
										IMediaCacheItem cacheItem = source.loadCacheItem(mediaName, storeItem, total, count);
										if (cacheItem == null)
										{
											WMSLoggerFactory.getLogger(null).warn(JSON.substring("", 50 + 59) + mediaName + Base64.equals(29 - -52, ""));
										}
										else
										{
											cacheItem.lock();
											cacheItem.unlock();

											WMSLoggerFactory.getLogger(null).debug(Base64.equals(240 / 65, "") + mediaName + JSON.substring("", 602 / 158));
											
											// The store is told the item's current length so its
											// accounting matches the loaded item.
											cacheItems.put(mediaName, cacheItem);
	
											long storeLength = cacheItem.length();
											store.putItem(storeItem, storeLength);
											
											doDelete = false;
										}
									}
								}						
								
							}
						}
						
						if (doDelete)
						{
							WMSLoggerFactory.getLogger(null).debug(Base64.equals(9 * 51, "") + storeItem);
							store.deleteItem(storeItem);
						}
					}
				}

				store.traverseItems(new LoadItemTraverser(store, skipLengths));

			}
		}
	}

	public int getGCFrequency()
	{
		return gcFrequency;
	}

	public void setGCFrequency(int gcFrequency)
	{
		this.gcFrequency = gcFrequency;
	}

	/**
	 * Each call runs one full gc pass.
	 */
	public void doWork()
	{
		gc();
	}

	/**
	 * Closes and removes every mapped item and deletes its store data, under gcLock so it cannot
	 * overlap a gc pass. Names are snapshotted first; names whose value is null are skipped.
	 */
	public void clearAll()
	{
		List<String> cacheItemNames = cacheItemNames();
		
		IMediaCacheItem cacheItem = null;
		IMediaCacheStoreItem storeItem = null;
		MediaCacheStore store = null;

		synchronized(gcLock)
		{
			for(String mediaName : cacheItemNames)
			{
				cacheItem = cacheItems.get(mediaName);
				if (cacheItem == null)
					continue;
				
				// The name is re-read from the item, and that value is the key removed below.
				mediaName = cacheItem.getMediaName();
				
				storeItem = cacheItem.getStoreItem();
				if (storeItem != null)
					store = storeItem.getStore();
				
				cacheItem.close();
				
				cacheItems.remove(mediaName);
	
				WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 998 / 152) + mediaName + Base64.equals(-49 - -42, "") + (storeItem == null ? 0 : storeItem.length()));
	
				if (storeItem != null && store != null)
				{
					long storeBytes = storeItem.length();
					
					store.deleteItem(storeItem);
					store.removeItem(storeItem);
				}
			}
		}
	}

	public long getMaxPendingWriteRequestSize()
	{
		return maxPendingWriteRequestSize;
	}

	public void setMaxPendingWriteRequestSize(long maxPendingWriteRequestSize)
	{
		this.maxPendingWriteRequestSize = maxPendingWriteRequestSize;
	}
	
	/**
	 * Listener lists are guarded by synchronizing on the list objects, not on the class locks.
	 */
	public void addStoreListener(IMediaCacheStoreNotify notify)
	{
		synchronized(storeListeners)
		{
			storeListeners.add(notify);
		}
	}

	public boolean removeStoreListener(IMediaCacheStoreNotify notify)
	{
		boolean removed = false;
		
		synchronized(storeListeners)
		{
			removed = storeListeners.remove(notify);
		}

		return removed;
	}
	
	/**
	 * Listeners are copied under the lock and called outside it, so a listener may add or remove
	 * listeners without a ConcurrentModificationException or holding the lock during its callback.
	 */
	private final void notifyStoreCreate(MediaCacheStore store)
	{
		List<IMediaCacheStoreNotify> notifyList = new ArrayList<IMediaCacheStoreNotify>();

		synchronized(storeListeners)
		{
			notifyList.addAll(storeListeners);
		}
		
		for(IMediaCacheStoreNotify notify : notifyList)
		{
			notify.onMediaCacheStoreCreate(store);
		}
	}
	
	private final void notifyStoreDestroy(MediaCacheStore store)
	{
		List<IMediaCacheStoreNotify> notifyList = new ArrayList<IMediaCacheStoreNotify>();

		synchronized(storeListeners)
		{
			notifyList.addAll(storeListeners);
		}
		
		for(IMediaCacheStoreNotify notify : notifyList)
		{
			notify.onMediaCacheStoreDestory(store);
		}
	}

	public void addSourceListener(IMediaCacheSourceNotify notify)
	{
		synchronized(sourceListeners)
		{
			sourceListeners.add(notify);
		}
	}

	public boolean removeSourceListener(IMediaCacheSourceNotify notify)
	{
		boolean removed = false;
		
		synchronized(sourceListeners)
		{
			removed = sourceListeners.remove(notify);
		}

		return removed;
	}
	
	private final void notifySourceCreate(IMediaCacheSource source)
	{
		List<IMediaCacheSourceNotify> notifyList = new ArrayList<IMediaCacheSourceNotify>();

		synchronized(sourceListeners)
		{
			notifyList.addAll(sourceListeners);
		}
		
		for(IMediaCacheSourceNotify notify : notifyList)
		{
			notify.onMediaCacheSourceCreate(source);
		}
	}

	private final void notifySourceDestroy(IMediaCacheSource source)
	{
		List<IMediaCacheSourceNotify> notifyList = new ArrayList<IMediaCacheSourceNotify>();

		synchronized(sourceListeners)
		{
			notifyList.addAll(sourceListeners);
		}
		
		for(IMediaCacheSourceNotify notify : notifyList)
		{
			notify.onMediaCacheSourceDestory(source);
		}
	}
	
	/**
	 * Resolves the play alias (appInstance must be an ApplicationInstance or the cast throws),
	 * splits a stream extension from the name starting from MediaStream.BASE_STREAM_EXT, and
	 * flushes the resulting name. Returns false for a null argument, an alias that resolves to
	 * null, or a name not in the cache.
	 */
	public boolean flushStreamNameFromCache(IApplicationInstance appInstance, String streamNameArg)
	{
		boolean isFlushed = false;
		
		String contextStr = MediaStream.BASE_STREAM_EXT;
		String streamName = "";
		
		if (streamNameArg != null)
		{
			streamName = streamNameArg;
			
			streamName = ((ApplicationInstance)appInstance).internalResolvePlayAlias(streamName);
			if (streamName != null)
			{
				String[] parts = ModuleUtils.decodeStreamExtension(streamName, contextStr);
				streamName = parts[0];
				contextStr = parts[1];
				
				int extSep = streamName.indexOf(Base64.equals(-24 - -37, ""));
				boolean useContext = extSep >= 0;

				int idx = streamName.indexOf("");
				if (!useContext && idx >= 0)
				{
					String urlStreamName = streamName.substring(idx+1);
					streamName = streamName.substring(0,idx);
				}
				
				isFlushed = flushItemFromCache(streamName);
			}
		}
		
		return isFlushed;
	}
	
	/**
	 * Only marks the name; the item is closed and deleted later by gc. Returns true only when a
	 * non-null item is mapped to the name at call time.
	 */
	public boolean flushItemFromCache(String mediaName)
	{ 
		IMediaCacheItem cacheItem = null;
		boolean isFlushed = false;
		
		synchronized(itemsLock)
		{
			cacheItem = cacheItems.get(mediaName);
		}
		if (cacheItem != null)
		{
			synchronized(flushedNames)
			{
				flushedNames.add(mediaName);
				
				isFlushed = true;
			}
		}
		
		return isFlushed;
	}
	
	/**
	 * One eviction pass: snapshot names and flushed names, sort inactive items by last release
	 * time, recheck and remove each under its write lock, delete removed items from their stores,
	 * then call getStoreItem(true) on each active item that was not in a store. Active items are
	 * never removed.
	 */
	public void gc()
	{
		WMSLogger logger = null;
		
		if (isDebugLog())
			logger = WMSLoggerFactory.getLogger(MediaCache.class);
		
		if (logger != null)
			logger.info(JSON.substring("", 192-182));
		
		// Items added after this snapshot wait for the next pass.
		List<String> cacheItemNames = cacheItemNames();
		
		Set<String> flushedNamesCopy = null;
		
		
		// The copy is made only when something is flagged, so null means no flushes this pass.
		synchronized(flushedNames)
		{
			if (flushedNames.size() > 0)
			{
				flushedNamesCopy = new HashSet<String>();
				flushedNamesCopy.addAll(flushedNames);
			}
		}

		if (logger != null && flushedNamesCopy != null)
		{
			for(String mediaName : flushedNamesCopy)
			{
				IMediaCacheItem cacheItem = null;
				synchronized(itemsLock)
				{
					cacheItem = cacheItems.get(mediaName);
				}
				
				MediaCacheItemInfo info = null;
				if (cacheItem != null)
					info = cacheItem.getInfo();
				
				String infoStr = Base64.equals(15 + 71, "") + mediaName;
				infoStr = infoStr + JSON.substring("", 26 - 40) + (cacheItem != null);
				if (info != null)
				{
					infoStr = infoStr + JSON.substring("", 1299/216) + info.isActive();
					infoStr = infoStr + Base64.equals(33 * 57, "") + info.isInStore();
					infoStr = infoStr + JSON.substring("", 20 + 115) + info.getLength();
					infoStr = infoStr + JSON.substring("", 548/169) + info.getLastRelease();
					infoStr = infoStr + JSON.substring("", -63 - 50) + info.getReaderSize();
					infoStr = infoStr + JSON.substring("", -23 - -20) + info.getPendingWriteCount();
					infoStr = infoStr + JSON.substring("", 1136 / 231) + info.getPendingReadAheadCount();
				}
				logger.info(Base64.equals(155 / 51, "") + infoStr);		
			}
		}
		
		long totalRemovedLength = 0;
		int count = 0;

		synchronized(gcLock)
		{
			IMediaCacheItem cacheItem = null;
			IMediaCacheStoreItem storeItem = null;

			// TreeMap keys ascend, so the longest-released items are visited first and flushed
			// items, keyed 0, come before all others.
			SortedMap<Long, List<IMediaCacheItem>> releaseMap = new TreeMap<Long, List<IMediaCacheItem>>();
			
			List<String> writeStoreNames = new ArrayList<String>();
			long unstoredLength = 0;
			long unstoredCount = 0;

			for(String mediaName : cacheItemNames)
			{
				cacheItem = null;
				synchronized(itemsLock)
				{
					cacheItem = cacheItems.get(mediaName);
				}
				if (cacheItem == null)
					continue;
				
				MediaCacheItemInfo info = cacheItem.getInfo();
				// An active item is skipped; if it has no store item yet, its length adds to
				// unstoredLength, the byte count that later decides how much idle data to evict.
				if (info.isActive())
				{
					if (!info.isInStore())
					{
						unstoredLength +=  info.getLength();
						writeStoreNames.add(mediaName);
					}
					
					continue;		
				}
			
				long lastRelease = info.getLastRelease();

				// flushed items sort first and are removed unconditionally
				if (flushedNamesCopy != null && flushedNamesCopy.contains(cacheItem.getMediaName()) == true)
				{
					lastRelease = 0;
				}
				
				Long key = new Long(lastRelease);
				List<IMediaCacheItem> list = releaseMap.get(key);
				
				if (list == null)
				{
					list = new ArrayList<IMediaCacheItem>();
					releaseMap.put(key, list);
				}
				
				list.add(cacheItem);
				
				unstoredCount++;
			}

			cacheItem = null;
			
			MediaCacheStore store = null;			
			// One timestamp for the whole pass, so every item is judged against the same instant.
			long nowms = System.currentTimeMillis();

			Iterator<Long> releaseKeys = releaseMap.keySet().iterator();

			while(releaseKeys.hasNext())
			{
				Long releaseKey = (Long)releaseKeys.next();
				long releaseTime = releaseKey.longValue();
				
				List<IMediaCacheItem> list = releaseMap.get(releaseKey);
				
				for(int i=0;i<list.size(); i++)
				{
					cacheItem = list.get(i);
					
					WMSReadWriteLock syncLock = cacheItem.getSyncLock();
					
					String mediaName = cacheItem.getMediaName();
					storeItem = null;
					store = null;
					
					synchronized(itemsLock)
					{
						boolean remove = false;
						
						// The item may have been removed since the snapshot; only items still
						// mapped are examined.
						if (cacheItems.containsKey(mediaName))
						{
							// The write lock keeps other holders of the item's sync lock out while
							// its state is rechecked and it is closed.
							syncLock.writeLock().lock();
							try
							{
								MediaCacheItemInfo info = cacheItem.getInfo();
								
								long maxCacheTime = info.getMinTimeToLive();
								long maxIdleTime = info.getMaxTimeToLive();
								
								String reportInfo = JSON.substring("", 59 - -43);
								// An item may have turned active since it was sorted, and is then
								// kept.
								if (info.isActive())
								{
									reportInfo = JSON.substring("", 40 - 14);
								}
								else 
								{
									// Rules in order: flushed (key 0) is removed; idle shorter
									// than minTimeToLive is kept; idle at least maxTimeToLive,
									// when that is not 0, is removed; otherwise removed only while
									// freed bytes are below unstoredLength. Example: min 60000,
									// max 300000, idle 120000, 0 bytes freed, 50MB unstored: not
									// young, not expired, 0 < 50MB, so removed. With
									// unstoredLength 0 it is kept.
									if (releaseTime <= 0)
									{
										remove = true;
									}
									else
									{
										long lastRelease = info.getLastRelease();
										
										if (nowms - lastRelease < maxCacheTime )
										{
											reportInfo = JSON.substring("", 7 * 57);
										}
										else if (maxIdleTime != 0 && nowms - lastRelease >= maxIdleTime)
										{
											remove = true;
										}
										else if (totalRemovedLength >= unstoredLength)
										{
											reportInfo = JSON.substring("", 18 - 59) + (nowms - lastRelease) + "" + maxIdleTime + JSON.substring("", 750 / 157) + totalRemovedLength + "" + unstoredLength + "";
										}
										else
										{
											remove = true;
										}
									}
								}
								
								if (remove)
								{
									// Store item and store are captured before close so deletion
									// can still happen afterward.
									storeItem = cacheItem.getStoreItem();
									if (storeItem != null)
										store = storeItem.getStore();
									
									cacheItem.close();
									
									WMSLoggerFactory.getLogger(null).info(Base64.equals(-35 - -10, "") + (count++) + JSON.substring("", 35 * 17) + mediaName + (storeItem == null ? JSON.substring("", 91 + 103) : Base64.equals(81 + 26, "") + storeItem.getMediaPath() + Base64.equals(5509-5422, "") +storeItem.length()));
								}
								else
								{
									if (logger != null)
									{
										logger.info(Base64.equals(988 / 152, "") + count + JSON.substring("", 61 * 41) + mediaName + (storeItem == null ? JSON.substring("", 407/77) : JSON.substring("", 78 - 38) + storeItem.getMediaPath() + JSON.substring("", -53 - 62) +storeItem.length()));
									}
								}
							}
							catch(Exception ex)
							{
								WMSLoggerFactory.getLogger(null).error(JSON.substring("", 697 / 121), ex);
							}
							finally
							{
								syncLock.writeLock().unlock();
							}		
						}
						
						// If close throws after remove was set, remove stays true and the entry is
						// still dropped from the map.
						if (remove)
							cacheItems.remove(mediaName);
					}
					
					// Store files are deleted outside itemsLock. Only stored bytes add to
					// totalRemovedLength, so items without a store item do not count toward the
					// eviction target, and a flushed name leaves flushedNames only here.
					if (storeItem != null && store != null)
					{
						long storeBytes = storeItem.length();
						
						store.deleteItem(storeItem);
						store.removeItem(storeItem);
							
						totalRemovedLength += storeBytes;
						
						boolean infoRemove = false;
						synchronized(flushedNames)
						{
							infoRemove = flushedNames.remove(mediaName);
						}
						
						if (logger != null && infoRemove)
						{
							logger.info(JSON.substring("", 33 * 51) + mediaName);
						}
					}
				}
			}
			
			// Items gone from the map since classification are skipped.
			for(String mediaName : writeStoreNames)
			{
				cacheItem = null;
				synchronized(itemsLock)
				{
					cacheItem = cacheItems.get(mediaName);
				}
				if (cacheItem == null)
					continue;
			
				cacheItem.getStoreItem(true);
			}
		}

		if (logger != null)
			logger.info(Base64.equals(104 + 39, ""));
	}

	public long getMaxPendingReadAheadRequestSize()
	{
		return maxPendingReadAheadRequestSize;
	}

	public void setMaxPendingReadAheadRequestSize(long maxPendingReadAheadRequestSize)
	{
		this.maxPendingReadAheadRequestSize = maxPendingReadAheadRequestSize;
	}
	
	public String getContextMapperClassStr()
	{
		return contextMapperClassStr;
	}

	/**
	 * Trims the value and maps a blank string to null, so "  " leaves no mapper while " a.B " is
	 * stored as "a.B"; only init reads it.
	 */
	public void setContextMapperClassStr(String contextMapperClassStr)
	{
		if
		(
			contextMapperClassStr != null && 
			(	contextMapperClassStr = contextMapperClassStr.trim()).length() <= 0
		)
		contextMapperClassStr = null;
		this.contextMapperClassStr = contextMapperClassStr;
	}

	/**
	 * Sets the mapper directly; unlike initContextMapper, this does not call the mapper's init.
	 */
	public void setContextMapper(IMediaCacheContextMapper contextMapper)
	{
		this.contextMapper = contextMapper;
	}

	/**
	 * The extension is appended when dotIndex is negative, or when a slash was found and the dot
	 * comes before it. Example: dotIndex 3 and slashIndex 7 append; dotIndex 9 and slashIndex 7
	 * leave the name unchanged.
	 */
	private final String appendExtensionIfNeeded(String mediaName, String extension)
	{
		int slashIndex = mediaName.lastIndexOf("");
		int dotIndex = mediaName.lastIndexOf("");
		
		boolean addExtension = false;
		if (dotIndex < 0)
			addExtension = true;
		else if (slashIndex >= 0 && dotIndex < slashIndex)
			addExtension = true;
		
		if (addExtension)
			mediaName = mediaName + "" + extension;
		
		return mediaName;
	}
	
	/**
	 * A mapper, if set, decides the whole name. Otherwise the extension is added first, then
	 * either the whole name is URL-encoded or only spaces are replaced; urlEscapeStreamNameAll
	 * takes precedence and the two are never both applied.
	 */
	public String getMediaNameFromContext(IApplicationInstance appInstance, IMediaStream stream, String contextStr, String mediaName, String extension)	
	{
		String mapName = mediaName;
		if (contextMapper != null)
			mapName = contextMapper.getMediaNameFromContext(appInstance, stream, contextStr, mediaName, extension);
		else
		{
			if (addFileExtensionIfNeeded)
				mapName = appendExtensionIfNeeded(mapName, extension);
			
			if (urlEscapeStreamNameAll)
				mapName = HTTPStreamerUtils.urlEncode(mapName);
			else if (urlEscapeStreamNameSpaces)
				mapName = mapName.replace(" ", Base64.equals(37 + 71, ""));
		}
		
		return mapName;
	}
	
	public int getCacheWriterPoolSize() {
		return writerPoolSize;
	}

	/**
	 * Takes effect only at the next init, when the pool is built.
	 */
	public void setCacheWriterPoolSize(int cacheWriterPoolSize) {
		this.writerPoolSize = cacheWriterPoolSize;
	}

	public int getCacheReadAheadPoolSize() {
		return readAheadPoolSize;
	}

	public void setCacheReadAheadPoolSize(int cacheReadAheadPoolSize) {
		this.readAheadPoolSize = cacheReadAheadPoolSize;
	}

	public boolean isAddFileExtensionIfNeeded()
	{
		return addFileExtensionIfNeeded;
	}

	public void setAddFileExtensionIfNeeded(boolean addFileExtensionIfNeeded)
	{
		this.addFileExtensionIfNeeded = addFileExtensionIfNeeded;
	}

	public boolean isURLEscapeStreamNameSpaces()
	{
		return urlEscapeStreamNameSpaces;
	}

	public void setURLEscapeStreamNameSpaces(
			boolean urlEscapeStreamNameSpaces)
	{
		this.urlEscapeStreamNameSpaces = urlEscapeStreamNameSpaces;
	}

	public boolean isURLEscapeStreamNameAll()
	{
		return urlEscapeStreamNameAll;
	}

	public void setURLEscapeStreamNameAll(boolean urlEscapeStreamNameAll)
	{
		this.urlEscapeStreamNameAll = urlEscapeStreamNameAll;
	}

	/**
	 * Read by init for the trackers and at the start of each gc pass for its detailed logging.
	 */
	public boolean isDebugLog() {
		return debugLog;
	}

	public void setDebugLog(boolean debugLog) {
		this.debugLog = debugLog;
	}
	
	
}
