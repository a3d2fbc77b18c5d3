package com.lanteza.wms.dvr.mbr;

import com.lanteza.wms.dvr.IDvrStreamStore;

/**
 * Where a requested playlist position (index or time) of a store is found: the
 * store and index that hold it, and the time shift between the two.
 */
public class DvrMbrAlignedEntry
{
	/**
	 * store is the store asked about. actualStore and actualStoreIndex say where the position is
	 * actually held, which may be another store.
	 */
	public IDvrStreamStore store;
	public long playlistPosition;
	public IDvrStreamStore actualStore;
	public long actualStoreIndex;
	public long delta;

	public DvrMbrAlignedEntry(IDvrStreamStore store, long playlistPosition, IDvrStreamStore actualStore, long actualStoreIndex, long delta)
	{
		this.store = store;
		this.playlistPosition = playlistPosition;
		this.actualStore = actualStore;
		this.actualStoreIndex = actualStoreIndex;
		this.delta = delta;
	}

	@Override
	public String toString()
	{
		// Null stores print as null.
		return String.format("DvrMbrAlignedEntry{store:%s, playlistPosition:%d, actualStore:%s, actualStoreIndex:%d, delta:%d}",
			store == null ? null : store.getStreamName(), playlistPosition, actualStore == null ? null : actualStore.getStreamName(), actualStoreIndex, delta);
	}
}
