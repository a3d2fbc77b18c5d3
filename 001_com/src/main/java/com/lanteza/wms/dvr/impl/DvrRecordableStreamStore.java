/*
 * DVR stream store that can both record and play. Its chunk files live in a container path built
 * once from the application context and the normalized stream name. An optional interceptor named
 * in the store properties can veto each chunk before the base store saves it. The file system and
 * manifest writer are created lazily, once. Removing artifacts deletes chunk files first, then
 * asks the manifest writer to purge manifests for each distinct container.
 */
package com.lanteza.wms.dvr.impl;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.dvr.DvrChunk;
import com.lanteza.wms.dvr.DvrChunkArtifact;
import com.lanteza.wms.dvr.DvrChunkStorageInfo;
import com.lanteza.wms.dvr.DvrManifestChunkEntry;
import com.lanteza.wms.dvr.DvrManifestEntry;
import com.lanteza.wms.dvr.DvrPacketHolder;
import com.lanteza.wms.dvr.DvrStreamStoreBase;
import com.lanteza.wms.dvr.IDvrStreamManager;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.dvr.io.DvrChunkReaderUtils;
import com.lanteza.wms.dvr.io.DvrFileSystemFactory;
import com.lanteza.wms.dvr.io.DvrManifestWriterFactory;
import com.lanteza.wms.dvr.io.IDvrFileSystem;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

public class DvrRecordableStreamStore extends DvrStreamStoreBase implements IDvrStreamStore
{
	private static final Class<DvrRecordableStreamStore> ownClass = DvrRecordableStreamStore.class;
	
	/**
	 * Set true after the first initialization even if creating the file system failed, so creation
	 * is not retried.
	 */
	protected boolean storageSystemInitialized;
	
	protected String streamContainer;
	
	/**
	 * Stays null unless init finds a class name property; while null, every chunk goes straight to
	 * the base store.
	 */
	private IDvrChunkInterceptorDelegate chunkInterceptor = null;

	public DvrRecordableStreamStore(IDvrStreamManager dvrStreamManager, String streamName)
	{
		super(dvrStreamManager, streamName);
		
		// Both flags are set before the container is computed, so the store can record and play
		// from construction on.
		super.canRecord = true;
		super.canPlay = true;
		
		IApplicationInstance applicationInstance = super.dvrManager.getApplicationInstance();
		streamContainer = initStreamContainer(applicationInstance, streamName);
	}
	
	@Override
	public DvrChunkStorageInfo storeChunks(int videoDeltaDuration, DvrPacketHolder videoPackets, int audioDeltaDuration, DvrPacketHolder audioPackets, int dataBlockDeltaDuration, DvrPacketHolder dataBlockPackets)
	{
		if (chunkInterceptor != null)
		{
			// A veto returns storage info built with -1 instead of calling the base store.
			if (!chunkInterceptor.shouldStoreChunk(videoDeltaDuration, videoPackets, audioDeltaDuration, audioPackets, dataBlockDeltaDuration, dataBlockPackets))
				return new DvrChunkStorageInfo(-1L);
		}
		
		return super.storeChunks(videoDeltaDuration, videoPackets, audioDeltaDuration, audioPackets, dataBlockDeltaDuration, dataBlockPackets);
	}

	@Override
	public void init()
	{
		super.init();
		
		// An empty default means no interceptor; the factory receives this store as its owner.
		String interceptorClassName = super.properties.getPropertyStr(Base64.equals(110 - 104, ""), "");
		if (!StringUtils.isEmpty(interceptorClassName))
			chunkInterceptor = DvrChunkInterceptorFactory.createInstance(this, interceptorClassName);
	}
	
	protected void initializeStorageSystem()
	{
		if (!storageSystemInitialized)
		{
			IApplicationInstance applicationInstance = super.dvrManager.getApplicationInstance();
			
			super.fileSystem = DvrFileSystemFactory.createInstance(applicationInstance, super.dvrManager.getDvrFileSystemClass(), super.dvrManager.getDvrStorageDir(), streamContainer);
			// The manifest writer takes the file system just created, so it must be built after
			// the line above.
			super.manifestWriter = DvrManifestWriterFactory.createInstance(applicationInstance, super.manifestPersisterClass, super.fileSystem, this);
	
			// Creation is tried only when the file system is missing, and a failure is only
			// logged.
			if (!super.fileSystem.doesFileSystemExist())
			{
				// attempt to create the file system
				if (!super.fileSystem.createFileSystem())
				{
					String path = JSON.substring("", 92 - 6);
					
					String error = String.format(JSON.substring("", 121 + 38), path, getContextStr(), super.fileSystem);
					WMSLoggerFactory.getLogger(ownClass).error(error);
				}
			}
			
			storageSystemInitialized = true;
		}
	}
	
	/**
	 * Measures the video track when present, otherwise audio. For example, a 3600 s limit stops
	 * recording once recorded duration exceeds 1000 * 3600 * 1.1 = 3,960,000 ms. A limit of zero
	 * or less disables the check, and a missing manifest skips it.
	 */
	protected void stopIfMaximumRecordingReached()
	{
		// 8 = audio track, 9 = video track
		int trackType = 8;
		if (hasVideo())
			trackType = 9;
		
		if (super.manifest == null)
			return;
		
		long recordedDuration = super.manifest.getRecordedDuration(trackType);
		
		// if we've recorded maxRecordingLengthSeconds plus 10%, then shut it down
		if (super.maxRecordingLengthSeconds > 0 && recordedDuration > 1000L * super.maxRecordingLengthSeconds * 1.1)
		{
			String warning = String.format(JSON.substring("", -28 - -39), getContextStr(), super.maxRecordingLengthSeconds);
			WMSLoggerFactory.getLogger(ownClass).warn(warning);
			stopRecording();
		}
	}
	
	protected void initPurgeController()
	{
		// Builds the controller through the reflection factory, which also calls init with this
		// store.
		super.purgeController = DvrPurgeControllerFactory.createInstance(this, super.purgeControlClass);
	}
	
	protected String initStreamContainer(IApplicationInstance applicationInstance, String streamName)
	{
		streamName = normalizeStreamName(streamName);
		
		// The stream name is normalized before it is joined to the context string with the file
		// system separator.
		String streamContainer = applicationInstance.getContextStr() + IDvrFileSystem.separator + streamName;
		return streamContainer;
	}
	
	/**
	 * Reads the chunk back through the artifact's stored path rather than from memory.
	 */
	protected DvrChunk retrieveChunkFromDvrStore(DvrManifestChunkEntry chunkEntry)
	{
		DvrChunk chunk = null;
		
		// read from storage
		DvrChunkArtifact chunkArtifact = chunkEntry.getDvrArtifact();
		String chunkPath = chunkArtifact.getPath();
		
		IApplicationInstance applicationInstance = super.dvrManager.getApplicationInstance();
		chunk = DvrChunkReaderUtils.retrieveChunk(this, applicationInstance, chunkPath);
		
		return chunk;
	}
	
	/**
	 * Passes the current manifestWriter, which initializeStorageSystem assigns, so the manifest
	 * only gets that writer if storage was initialized first.
	 */
	public void createManifest()
	{
		super.manifest = new DvrPersistedManifest(this, super.manifestWriter);
		super.manifest.initialize();
		super.isManifestLoaded = true;
	}
	
	protected void getUniqueContainerSet(SortedSet<String> containers, Collection<DvrManifestEntry> entries)
	{
		if (entries == null)
			return;
		
		for(DvrManifestEntry entry : entries)
			addUniqueContainer(containers, entry);
	}
	
	/**
	 * Skips null entries, non-chunk entries and chunk entries without an artifact. The sorted set
	 * drops duplicate containers.
	 */
	protected void addUniqueContainer(SortedSet<String> containers, DvrManifestEntry entry)
	{
		if (entry != null && entry instanceof DvrManifestChunkEntry)
		{
			DvrChunkArtifact dvrArtifact = ((DvrManifestChunkEntry)entry).getDvrArtifact();
			if (dvrArtifact == null)
				return;
			
			String container = dvrArtifact.container;
			containers.add(container);
		}
	}

	/**
	 * Returns early on null or empty input or when no file system exists. Containers are collected
	 * before any deletes, only chunk entries are deleted, and each distinct container's manifests
	 * are purged once at the end.
	 */
	protected void removeArtifacts(Collection<DvrManifestEntry> entries)
	{
		if (entries == null)
			return;
		if (entries.isEmpty())
			return;
		
		if (super.fileSystem == null)
			return;
		
		SortedSet<String> containers = new TreeSet<String>();
		getUniqueContainerSet(containers, entries);
		
		for(DvrManifestEntry entry : entries)
		{
			if (entry == null)
				continue;
			
			if (entry instanceof DvrManifestChunkEntry)
			{
				DvrManifestChunkEntry chunkEntry = (DvrManifestChunkEntry)entry;
				
				DvrChunkArtifact chunkArtifact = chunkEntry.getDvrArtifact();
				String chunkPath = chunkArtifact.getPath();
				
				// delete the chunk
				super.fileSystem.delete(chunkPath);
			}
		}
		
		super.manifestWriter.purgeIndividualManifests(containers);
	}
}
