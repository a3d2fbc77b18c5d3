package com.lanteza.wms.dvr;

import java.util.List;

/**
 * Declares callbacks before and after a chunk is added and before and after entries are purged;
 * the post-purge call also gets the purged entries.
 */
public interface IDvrStoreChunkListener
{
	public void preChunkAdded(IDvrStreamStore store);
	public void postChunkAdded(IDvrStreamStore store);
	public void preChunksPurged(IDvrStreamStore store, DvrManifestEntryRangeGroup entriesToPurge);
	public void postChunksPurged(IDvrStreamStore store, DvrManifestEntryRangeGroup entriesToPurge, List<DvrManifestEntry> purgedEntries);
}
