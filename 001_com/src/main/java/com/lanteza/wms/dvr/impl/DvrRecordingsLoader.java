/*
 * The loader opens the application's DVR storage with the manager's file system class and
 * directory. It keeps only containers whose names parse to a non-negative version and to the
 * manager's base stream name, and it orders them by version. Each kept container is opened as its
 * own file system and its main manifest is parsed. Versions that have a manifest are handed, in
 * ascending version order, to the version handler. init must run first, because every step reads
 * the stored manager.
 */
package com.lanteza.wms.dvr.impl;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.dvr.DvrStreamManagerUtils;
import com.lanteza.wms.dvr.IDvrRecordingsLoader;
import com.lanteza.wms.dvr.IDvrStreamManager;
import com.lanteza.wms.dvr.IDvrStreamVersionHandler;
import com.lanteza.wms.dvr.io.DvrFileSystemFactory;
import com.lanteza.wms.dvr.io.IDvrFileSystem;
import com.lanteza.wms.dvr.io.manifest.DvrManifestHolder;
import com.lanteza.wms.dvr.io.manifest.DvrPrimaryManifestParser;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Finds the stored versions of a manager's stream in the application's DVR
 * storage and hands each, with its main manifest, to the manager's version
 * handler, which loads the ones it wants.
 */
public class DvrRecordingsLoader implements IDvrRecordingsLoader
{
	private static final Class<DvrRecordingsLoader> logClass = DvrRecordingsLoader.class;

	protected IDvrStreamManager streamManager;

	@Override
	public void init(IDvrStreamManager streamManager)
	{
		this.streamManager = streamManager;
	}

	@Override
	public void loadArchivedRecordings()
	{
		// The application's context string names the top-level container that holds each stored
		// stream version.
		IApplicationInstance appInstance = streamManager.getApplicationInstance();
		String appContainer = appInstance.getContextStr();
		IDvrFileSystem appFileSystem = DvrFileSystemFactory.createInstance(appInstance, streamManager.getDvrFileSystemClass(), streamManager.getDvrStorageDir(), appContainer);
		// Returns quietly when the storage cannot be created or does not exist yet.
		if (appFileSystem == null || !appFileSystem.doesFileSystemExist())
			return;

		// The TreeMap keeps versions in ascending order. If two containers parse to the same
		// version, the later one listed replaces the earlier.
		SortedMap<Integer, String> versions = new TreeMap<Integer, String>();
		for (String container : appFileSystem.listContainers())
		{
			int version = DvrStreamManagerUtils.parseVersionedStreamForVersion(container);
			// A negative parsed version or a different base name excludes the container, so other
			// streams' folders are skipped.
			if (version >= 0 && streamManager.getStreamBaseName().equals(DvrStreamManagerUtils.parseVersionedStreamForBase(container)))
				versions.put(version, container);
		}

		IDvrStreamVersionHandler versionHandler = streamManager.getStreamVersionHandler();
		// Nothing to do without matching versions or without a handler to decide about them.
		if (versions.isEmpty() || versionHandler == null)
			return;

		// Every handler call gets the set of all found version numbers, including versions whose
		// manifest later turns out to be missing.
		TreeSet<Integer> mediaVersions = new TreeSet<Integer>(versions.keySet());
		for (String versionedStreamName : versions.values())
		{
			// Each version's file system is rooted at the application container joined with the
			// versioned stream name.
			IDvrFileSystem streamFileSystem = DvrFileSystemFactory.createInstance(appInstance, streamManager.getDvrFileSystemClass(), streamManager.getDvrStorageDir(), appContainer + IDvrFileSystem.separator + versionedStreamName);
			DvrManifestHolder manifestHolder = new DvrPrimaryManifestParser(appInstance, streamFileSystem).retrieveManifest();
			if (manifestHolder == null)
			{
				WMSLoggerFactory.getLogger(logClass).warn("DvrRecordingsLoader.loadArchivedRecordings[" + streamManager.getContextStr() + "]: no main manifest: " + versionedStreamName);
				// A version without a readable main manifest is logged and skipped, and the loop
				// goes on with the next version.
				continue;
			}
			// The versioned name is passed as both the stream name and the image path, and the
			// handler's boolean result is not used.
			versionHandler.handleArchivedStream(streamManager, versionedStreamName, versionedStreamName, mediaVersions, manifestHolder);
		}
	}
}
