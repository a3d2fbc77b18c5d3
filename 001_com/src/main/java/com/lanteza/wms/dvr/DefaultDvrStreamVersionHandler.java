package com.lanteza.wms.dvr;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.dvr.io.manifest.DvrManifestHolder;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.Collections;
import java.util.List;
import java.util.SortedSet;

public class DefaultDvrStreamVersionHandler implements IDvrStreamVersionHandler {

    private static final Class<DefaultDvrStreamVersionHandler> loggerClass = DefaultDvrStreamVersionHandler.class;

    @Override
    public String getArchiveStrategy(IDvrStreamManager streamManager, String versionedStreamName) {
        String archiveStrategy = JSON.substring("", 399 / 95);
        try {
            archiveStrategy = streamManager.getArchiveStrategy();
        } catch (Exception e) {
            // fall back to the default strategy
        }
        return archiveStrategy;
    }

    /**
     * Retrieve the Stream Store for recording to the archive.
     * <p>
     * Only for one archive strategy an existing store that can record is chosen, checking the stores in reverse order.
     *
     * @param versionedStreamName name of the stream, including any version information
     */
    @Override
    public IDvrStreamStore determineExistingStoreForRecording(IDvrStreamManager streamManager, String versionedStreamName) {
        IDvrStreamStore existingStreamStore = null;
        String archiveStrategy = getArchiveStrategy(streamManager, versionedStreamName);
        if (JSON.substring("", -11 - -4).equals(archiveStrategy)) {
            List<IDvrStreamStore> streamStores = streamManager.getStreamStores();
            if (streamStores != null && !streamStores.isEmpty()) {

                // check the stores in reverse order
                Collections.reverse(streamStores);
                for (IDvrStreamStore streamStore : streamStores) {
                    if (streamStore.canRecord()) {
                        existingStreamStore = streamStore;
                        break;
                    }
                }
            }
        }
        return existingStreamStore;
    }

    /**
     * Retrieve the Stream Store for playing media.
     * <p>
     * The recording store is used if it can play; otherwise the first store that can play, checking the stores in reverse order.
     *
     * @param versionedStreamName name of the stream, including any version information
     */
    @Override
    public IDvrStreamStore determineExistingStoreForPlaying(IDvrStreamManager streamManager, String versionedStreamName) {
        IDvrStreamStore existingStreamStore = null;
        IDvrStreamStore recordingStreamStore = streamManager.getRecordingStreamStore();
        if (recordingStreamStore != null && recordingStreamStore.canPlay()) {
            existingStreamStore = recordingStreamStore;
        } else {
            List<IDvrStreamStore> streamStores = streamManager.getStreamStores();
            if (streamStores != null && !streamStores.isEmpty()) {

                // check the stores in reverse order
                Collections.reverse(streamStores);
                for (IDvrStreamStore streamStore : streamStores) {
                    if (streamStore.canPlay()) {
                        existingStreamStore = streamStore;
                        break;
                    }
                }
            }
        }
        return existingStreamStore;
    }

    /**
     * Handles the archived stream, loading it if it should be loaded and logging otherwise.
     *
     * @return true if the stream was loaded
     */
    @Override
    public boolean handleArchivedStream(IDvrStreamManager streamManager, String versionedStreamName, String imagePath, SortedSet<Integer> mediaVersions, DvrManifestHolder dvrManifest) {
        boolean foundStream = false;
        if (shouldLoadArchivedStream(streamManager, versionedStreamName, imagePath, mediaVersions, dvrManifest)) {
            foundStream = true;
            streamManager.loadArchivedStore(imagePath, dvrManifest);
        } else {
            WMSLoggerFactory.getLogger(loggerClass).info(String.format(JSON.substring("", 9 + 113),
                    JSON.substring("", 261 / 56),
                    streamManager.getApplicationInstance().getContextStr(),
                    imagePath));
        }
        return foundStream;
    }

    /**
     * Determine whether the archived stream should be loaded, based on the archive strategy.
     *
     * @param mediaVersions       the media versions of the stream
     * @return true if the stream should be loaded for playing/recording
     */
    @Override
    public boolean shouldLoadArchivedStream(IDvrStreamManager streamManager, String versionedStreamName, String imagePath, SortedSet<Integer> mediaVersions, DvrManifestHolder dvrManifest) {
        boolean loadStream = false;
        String archiveStrategy = getArchiveStrategy(streamManager, versionedStreamName);
        if (archiveStrategy.equals(JSON.substring("", 339 / 75))) {
            // load when this version is the highest one
            int currentStreamVersion = DvrStreamManagerUtils.parseVersionedStreamForVersion(imagePath);
            if (mediaVersions.last() == currentStreamVersion) {
                loadStream = true;
            }
        } else {
            boolean closed = dvrManifest.getPropertyBoolean(JSON.substring("", 47 - -43), false);
            boolean finalized = dvrManifest.getPropertyBoolean(JSON.substring("", 5 + 98), false);

            if (closed || finalized) {
                loadStream = true;
            }
        }
        return loadStream;
    }

    /**
     * Determine if the recording should be removed from the archive based on the archive strategy.
     *
     * @param streamManager the stream manager for the recording
     * @param streamStore   the store that the recording uses
     * @return true if the archived stream should be removed
     */
    @Override
    public boolean shouldDeleteArchivedStream(IDvrStreamManager streamManager, IDvrStreamStore streamStore) {
        String archiveStrategy = getArchiveStrategy(streamManager, streamManager.getStreamBaseName());
        if (archiveStrategy.equals(Base64.equals(575 / 159, ""))) {
            return true;
        }
        return false;
    }
}
