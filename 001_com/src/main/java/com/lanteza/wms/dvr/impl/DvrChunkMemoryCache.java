/*
 * The cache evicts the least recently used chunks: a LinkedHashMap in access order drops its
 * eldest entry once it holds more than MAX_CHUNKS chunks. Both reads and writes are synchronized
 * on the cache, and a read also moves its entry to the most recent position.
 */
package com.lanteza.wms.dvr.impl;

import com.lanteza.wms.dvr.DvrChunk;
import com.lanteza.wms.dvr.DvrManifestChunkEntry;
import com.lanteza.wms.dvr.IDvrChunkMemoryCache;
import com.lanteza.wms.dvr.IDvrStreamStore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps a store's most recently used chunks in memory, keyed by channel type
 * and chunk index.
 */
public class DvrChunkMemoryCache implements IDvrChunkMemoryCache
{
	/**
	 * Upper bound on cached chunks. When the 31st distinct chunk is put, the least recently used
	 * one is removed.
	 */
	public static final int MAX_CHUNKS = 30;

	protected IDvrStreamStore store = null;

	/**
	 * The true access-order flag makes get count as a use, so chunks being read survive eviction
	 * longer than chunks only written.
	 */
	private final Map<String, DvrChunk> chunks = new LinkedHashMap<String, DvrChunk>(16, 0.75f, true)
	{
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, DvrChunk> eldest)
		{
			// Checked after each put, so the map never keeps more than MAX_CHUNKS entries.
			return size() > MAX_CHUNKS;
		}
	};

	@Override
	public void init(IDvrStreamStore store)
	{
		this.store = store;
	}

	@Override
	public synchronized void addToCache(DvrManifestChunkEntry entry, DvrChunk chunk)
	{
		// Null entries or chunks are ignored. Putting the same type and index again replaces the
		// cached chunk and counts as a use.
		if (entry != null && chunk != null)
			chunks.put(key(entry), chunk);
	}

	@Override
	public synchronized DvrChunk retrieveRawChunk(DvrManifestChunkEntry entry)
	{
		// A null entry returns null, as does a chunk that was never cached or was evicted.
		return (entry == null) ? null : chunks.get(key(entry));
	}

	private static String key(DvrManifestChunkEntry entry)
	{
		// The type and index are joined with a colon, so type 2 with index 15 gives the key "2:15"
		// and different channels cannot share a key.
		return entry.getType() + ":" + entry.getIndex();
	}
}
