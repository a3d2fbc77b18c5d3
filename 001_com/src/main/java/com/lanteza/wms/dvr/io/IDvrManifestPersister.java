/*
 * Contract for saving a store's manifest: the main manifest, optionally overwriting it, records of
 * manifest entries, and the removal of per-group manifests for the given chunk groups.
 */
package com.lanteza.wms.dvr.io;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.dvr.DvrManifestEntry;
import com.lanteza.wms.dvr.IDvrStreamStore;

import java.util.List;
import java.util.SortedSet;

public interface IDvrManifestPersister
{
	public void init(IApplicationInstance appInstance, IDvrFileSystem fileSystem, IDvrStreamStore store);
	public void persistMainManifest(boolean overwrite);
	public void persistManifestRecord(List<DvrManifestEntry> entries);
	public void purgeIndividualManifests(SortedSet<String> chunkGroups);
}
