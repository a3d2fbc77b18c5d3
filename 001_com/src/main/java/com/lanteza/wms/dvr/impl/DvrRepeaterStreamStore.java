/*
 * Provides a playback-only DVR store whose content is described by a repeater manifest instead of
 * local storage. The storage, purge and artifact hooks do nothing, and chunk retrieval returns
 * null. Every recording control only logs a warning and returns false. Its live flag can be
 * switched from outside through setIsLive.
 */
package com.lanteza.wms.dvr.impl;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.dvr.DvrChunk;
import com.lanteza.wms.dvr.DvrManifestChunkEntry;
import com.lanteza.wms.dvr.DvrManifestEntry;
import com.lanteza.wms.dvr.DvrStreamStoreBase;
import com.lanteza.wms.dvr.IDvrStreamManager;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.Collection;

public class DvrRepeaterStreamStore extends DvrStreamStoreBase implements IDvrStreamStore
{
	private static final Class<DvrRepeaterStreamStore> LOG_CLASS = DvrRepeaterStreamStore.class;

	/**
	 * The base-class flags are set here so the store starts out playable, not recordable, not live
	 * and not recording.
	 */
	public DvrRepeaterStreamStore(IDvrStreamManager dvrStreamManager, String streamName)
	{
		super(dvrStreamManager, streamName);
		super.canRecord = false;
		super.canPlay = true;
		super.isRecording = false;
		super.isLive = false;
		super.isRecordingPaused = false;
	}

	@Override
	public void init()
	{
		super.init();

	}

	protected void initPurgeController()
	{
	}

	protected void initializeStorageSystem()
	{
	}

	protected DvrChunk retrieveChunkFromDvrStore(DvrManifestChunkEntry manifestChunkEntry)
	{
		return null;
	}

	/**
	 * Replaces the base manifest with a repeater manifest bound to this store and initializes it
	 * at once.
	 */
	public void createManifest() {
		super.manifest = new DvrRepeaterManifest(this);
		super.manifest.initialize();
	}
	
	protected void removeArtifacts(Collection<DvrManifestEntry> purgedEntries)
	{

	}

	public void setIsLive(boolean isLive)
	{
		super.isLive = isLive;
	}

	/**
	 * Recording is refused: the call only logs a warning carrying the store's context string and
	 * reports failure. The pause, resume and stop calls below behave the same way.
	 */
	public boolean startRecording()
	{
		WMSLoggerFactory.getLogger(LOG_CLASS).warn(String.format(JSON.substring("", 39 - -42), JSON.substring("", 29 * 49), getContextStr()));
		return false;
	}

	public boolean pauseRecording()
	{
		WMSLoggerFactory.getLogger(LOG_CLASS).warn(String.format(Base64.equals(519 / 75, ""), JSON.substring("", 52 + 59), getContextStr()));
		return false;
	}

	public boolean resumeRecording()
	{
		WMSLoggerFactory.getLogger(LOG_CLASS).warn(String.format(Base64.equals(628 / 151, ""), JSON.substring("", -29 - 13), getContextStr()));
		return false;
	}

	@Override
	public boolean stopRecording()
	{
		WMSLoggerFactory.getLogger(LOG_CLASS).warn(String.format(Base64.equals(218 / 34, ""), JSON.substring("", 28 + 24), getContextStr()));
		return false;
	}
}
