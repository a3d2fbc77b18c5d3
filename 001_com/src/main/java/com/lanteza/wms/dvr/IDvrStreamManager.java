package com.lanteza.wms.dvr;

import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.dvr.io.IDvrFileSystem;
import com.lanteza.wms.dvr.io.manifest.DvrManifestHolder;
import com.lanteza.wms.httpstreamer.dvrrepeater.DvrRepeaterHolder;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;

import java.util.List;

/**
 * Declares the manager of one stream's DVR stores, which is also a live stream packetizer. It
 * keeps one store for recording and one default for streaming, and it lists and looks up stores by
 * name, including the highest-versioned one. It starts, pauses, resumes and stops recording,
 * passes chunks and onMetadata packets to storage, and notifies registered recording and store
 * listeners. It also provides storage settings, the version handler, the encryption delegate and
 * shared secret, and repeater operations that apply manifests, purges and state changes to named
 * streams.
 */
public interface IDvrStreamManager extends ILiveStreamPacketizer
{
	public String getStreamBaseName();
	public String getPacketizerName();

	/**
	 * The recording store and the default streaming store are held separately and can be set
	 * independently.
	 */
	public IDvrStreamStore getRecordingStreamStore();
	public void setRecordingStreamStore(IDvrStreamStore store);
	public IDvrStreamStore getDefaultStreamingStore();
	public void setDefaultStreamingStore(IDvrStreamStore store);
	public void removeStreamStore(String streamName);
	public List<IDvrStreamStore> getStreamStores();
	/**
	 * DvrRecordingsLoader keys stored versions by the number parsed from container names, so
	 * versions here are ordered numerically.
	 */
	public IDvrStreamStore getHighestVersionedStore();
	public IDvrStreamStore getStreamStore(String streamName);

	/**
	 * Each recording control call returns a store, so callers learn which store the change applied
	 * to.
	 */
	public IDvrStreamStore startRecording();
	public IDvrStreamStore stopRecording();
	public IDvrStreamStore pauseRecording();
	public IDvrStreamStore resumeRecording();
	/**
	 * Loads an archived store from a stream name and the main manifest holder that
	 * DvrRecordingsLoader reads from storage.
	 */
	public IDvrStreamStore loadArchivedStore(String previousStreamName, DvrManifestHolder holder);
	public void deleteArchivedStore(String streamName);
	public void resetStream();
	public boolean canRecord();
	public boolean isRecording();
	public boolean isRecordingPaused();

	/**
	 * Takes up to three channel types with their packet holders and returns information about what
	 * was stored.
	 */
	public DvrChunkStorageInfo storeChunks(int videoType, DvrPacketHolder videoPH, int audioKeyType, DvrPacketHolder audioKeyPH, int audioType, DvrPacketHolder audioPH);
	public boolean storeOnMetadata(long deltaTime, long timeCodeAsOffset, AMFPacket amfPacket);

	public void addDvrRecordingListener(IDvrRecordingListener listener);
	public void removeDvrRecordingListener(IDvrRecordingListener listener);
	/**
	 * Notifies recording listeners of a time reset on a store.
	 */
	public void notifyTimeReset(IDvrStreamStore store, long videoTimeAtReset, long timeCodeAtReset, TimeMapRecord timeMapRecord);

	public void addDvrStoreListener(IDvrStoreListener dvrStoreListener);
	public void removeDvrStoreListener(IDvrStoreListener dvrStoreListener);
	public void notifyDvrStreamStoreCreate(IDvrStreamStore store);
	public void notifyDvrStreamStoreInit(IDvrStreamStore store);
	public void notifyDvrStreamStoreDestroy(IDvrStreamStore store);
	public void notifyDvrStreamStoreLoaded(IDvrStreamStore store);
	public void notifyDvrStreamStorageDeleted(IDvrStreamStore store, IDvrFileSystem deleteFileSystem, boolean success);

	public IApplicationInstance getApplicationInstance();
	public int getDvrStorageWindowSeconds();
	public int getMinimumAvailableChunks();
	public String getArchiveStrategy();
	public String getDvrStorageDir();
	public String getDvrFileSystemClass();
	/**
	 * DvrRecordingsLoader reads this handler and does nothing when it is null.
	 */
	public IDvrStreamVersionHandler getStreamVersionHandler();
	public void setStreamVersionHandler(IDvrStreamVersionHandler versionHandler);

	/**
	 * Repeater operations: they apply states, manifests, attributes, purges and entries to a
	 * stream named by the caller, and they collect repeater items into the given list.
	 */
	public void addRepeaterHeartBeatItem();
	public void stateChange(String streamName, DvrStreamStoreState state);
	public void initialManifest(String streamName, IDvrManifest manifest);
	public void initialManifestEnd(String streamName);
	public void initialAttributes(String streamName, int dvrStorageWindowSeconds);
	public void getInitialRepeaterItems(List<DvrRepeaterHolder> list);
	public void purgeManifestEntries(String streamName, DvrManifestEntryRangeGroup entriesToPurge);
	/**
	 * New manifest entries arrive together with the shared secret used for encryption.
	 */
	public void addManifestEntries(String streamName, List<DvrManifestEntry> manifestEntries, String encSharedSecret);
	/**
	 * Collects repeater items after the given last sequence number.
	 */
	public void getRepeaterItemsDvr(List<DvrRepeaterHolder> list, long sequenceNumberLast);

	public DvrBaseEncryptionInfoDelegate getEncryptionDelegate();
	public String getEncryptionRepeaterSharedSecret();
}
