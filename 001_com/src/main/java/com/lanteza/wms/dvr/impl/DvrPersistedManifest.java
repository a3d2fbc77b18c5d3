package com.lanteza.wms.dvr.impl;

import com.lanteza.wms.dvr.DvrManifestBase;
import com.lanteza.wms.dvr.DvrManifestEntry;
import com.lanteza.wms.dvr.DvrManifestEntryRangeGroup;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.dvr.io.IDvrManifestPersister;

import java.util.List;

/**
 * The manifest of a recordable store: every new entry is also written to its
 * container's manifest, and the main manifest is rewritten when the store's
 * state changes or entries are purged.
 */
public class DvrPersistedManifest extends DvrManifestBase
{
	protected IDvrManifestPersister manifestWriter;

	public DvrPersistedManifest(IDvrStreamStore store, IDvrManifestPersister manifestWriter)
	{
		super(store);
		this.manifestWriter = manifestWriter;
	}

	@Override
	public void initialize()
	{
		super.initialize();
		// Without a writer, this manifest behaves like DvrManifestBase except that refreshManifest
		// does nothing.
		if (manifestWriter != null)
			manifestWriter.persistMainManifest(false);
	}

	@Override
	public void addToManifest(List<DvrManifestEntry> entries)
	{
		// The entries join the in-memory manifest before they are written, so the persisted record
		// follows what was added.
		super.addToManifest(entries);
		if (manifestWriter != null)
			manifestWriter.persistManifestRecord(entries);
	}

	@Override
	public void refreshManifest()
	{
		if (!disableManifestRefresh && manifestWriter != null)
			manifestWriter.persistMainManifest(true);
	}

	@Override
	public List<DvrManifestEntry> purgeEntries(DvrManifestEntryRangeGroup ranges)
	{
		// The main manifest is rewritten after a purge so it drops the removed entries. This is
		// skipped while refresh is disabled.
		List<DvrManifestEntry> purged = super.purgeEntries(ranges);
		refreshManifest();
		return purged;
	}
}
