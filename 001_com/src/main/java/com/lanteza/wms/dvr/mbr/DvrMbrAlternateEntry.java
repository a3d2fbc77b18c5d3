package com.lanteza.wms.dvr.mbr;

import com.lanteza.wms.dvr.DvrManifestEntry;
import com.lanteza.wms.dvr.IDvrStreamStore;

/**
 * A manifest entry of another bitrate's store that fills a gap in a store.
 */
public class DvrMbrAlternateEntry
{
	public DvrManifestEntry entry;
	public IDvrStreamStore store;

	/**
	 * store is the store the entry comes from, not the store that has the gap.
	 */
	public DvrMbrAlternateEntry(DvrManifestEntry entry, IDvrStreamStore store)
	{
		this.entry = entry;
		this.store = store;
	}

	@Override
	public String toString()
	{
		return String.format("DvrMbrAlternateEntry{store:%s, entry:%s}", store == null ? null : store.getStreamName(), entry);
	}
}
