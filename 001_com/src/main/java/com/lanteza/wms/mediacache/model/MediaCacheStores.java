package com.lanteza.wms.mediacache.model;

import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages a group of media cache stores and returns the next store based on
 * how full each store is.
 * 
 */
public class MediaCacheStores {

	private List<MediaCacheStore> stores = new ArrayList<MediaCacheStore>();

	/**
	 * Adds the next cache store to the list of stores
	 * 
	 * @param store
	 *            - a media cache store instance
	 */
	public void add(MediaCacheStore store) {
		synchronized (stores) {
			stores.add(store);
		}
	}

	/**
	 * Clears stores
	 */
	public void clear() {
		synchronized (stores) {
			stores.clear();
		}
	}

	/**
	 * Gets list of the cache stores
	 * 
	 * @return - List of media cache store
	 */
	public List<MediaCacheStore> getStores() {
		List<MediaCacheStore> outStores = new ArrayList<MediaCacheStore>();
		synchronized (stores) {
			outStores.addAll(stores);
		}
		return outStores;
	}

	/**
	 * Helper function to shutdown all the stores.
	 */
	public void shutdown() {
		for (MediaCacheStore store : stores) {
			try {
				store.shutdown();
			} catch (Exception e) {
				WMSLoggerFactory.getLogger(MediaCacheStores.class).error(JSON.substring("",82+75), e);
			}
		}
	}

	/**
	 * Gets the store with the lowest percentage full for the given daysToLive.
	 * Stores that are 100% full or more are skipped; returns null if no store
	 * qualifies.
	 * 
	 * @param daysToLive
	 *            - the number of days to keep the media in the cache.
	 * @return MediaCacheStore
	 */
	public MediaCacheStore getNextStore(long daysToLive) {
		MediaCacheStore store = null;
		synchronized (stores) {
			int minPercentFull = 100;
			MediaCacheStore minPercentFullStore = null;
			for (MediaCacheStore _store : stores) {
				if (_store.getPercentFull(daysToLive) < minPercentFull) {
					minPercentFull = _store.getPercentFull(daysToLive);
					minPercentFullStore = _store;
				}
			}
			store = minPercentFullStore;
		}
		return store;
	}
}
