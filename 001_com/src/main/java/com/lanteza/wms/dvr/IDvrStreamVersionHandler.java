package com.lanteza.wms.dvr;

import com.lanteza.wms.dvr.io.manifest.DvrManifestHolder;

import java.util.SortedSet;

/**
 * Declares the policy for versioned streams: the archive strategy per version, which existing
 * store to reuse for recording or playing, and what to do with each stored version.
 * DvrRecordingsLoader calls handleArchivedStream once per version found, with the full sorted set
 * of version numbers.
 */
public interface IDvrStreamVersionHandler
{
	public String getArchiveStrategy(IDvrStreamManager streamManager, String versionedStreamName);
	public IDvrStreamStore determineExistingStoreForRecording(IDvrStreamManager streamManager, String versionedStreamName);
	public IDvrStreamStore determineExistingStoreForPlaying(IDvrStreamManager streamManager, String versionedStreamName);
	/**
	 * The loader passes the same name as versionedStreamName and imagePath and ignores the boolean
	 * result.
	 */
	public boolean handleArchivedStream(IDvrStreamManager streamManager, String versionedStreamName, String imagePath, SortedSet<Integer> mediaVersions, DvrManifestHolder dvrManifest);
	public boolean shouldLoadArchivedStream(IDvrStreamManager streamManager, String versionedStreamName, String imagePath, SortedSet<Integer> mediaVersions, DvrManifestHolder dvrManifest);
	public boolean shouldDeleteArchivedStream(IDvrStreamManager streamManager, IDvrStreamStore streamStore);
}
