package com.lanteza.wms.dvr;

import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.dvr.io.IDvrFileSystem;

import java.util.List;

/**
 * Declares one recorded or loaded version of a stream. It has a lifecycle, media and permission
 * flags, and recording state controls. It stores chunks and onMetadata packets, and finds chunks
 * and entries per channel by time or index. It purges and adds manifest entries, notifies chunk
 * listeners, and gives access to its time mapper, purge controller, chunker, file system, manifest
 * and owning manager.
 */
public interface IDvrStreamStore
{
	public void init();
	public void shutdown();
	public void reset();

	public boolean hasVideo();
	public boolean hasAudio();
	public boolean hasData();
	public boolean hasOnMetadata();

	public boolean canRecord();
	public void setCanRecord(boolean canRecord);
	public boolean canPlay();
	public void setCanPlay(boolean canPlay);
	public boolean hasEncryption();
	public void setHasEncryption(boolean hasEncryption);

	public boolean isRecordingPaused();
	public boolean isRecording();
	public boolean isLive();
	public boolean isLoaded();
	public boolean startRecording();
	public boolean pauseRecording();
	public boolean resumeRecording();
	public boolean stopRecording();

	public DvrChunkStorageInfo storeChunks(int vDuration, DvrPacketHolder vPackets, int aDuration, DvrPacketHolder aPackets, int dDuration, DvrPacketHolder dPackets);
	/**
	 * Takes the packet time and UTC time of an onMetadata packet and reports success as a boolean.
	 */
	public boolean storeOnMetadata(long packetTime, long utcTime, AMFPacket amfPacket);

	/**
	 * Chunks are found by exact qualified time, by time within a tolerance in milliseconds, or by
	 * index.
	 */
	public DvrChunk getDvrChunkAtTime(int channel, long qualifiedChunkTime);
	public DvrChunk getDvrChunkNearTime(int channel, long time, long toleranceMilliseconds);
	public DvrChunk getDvrChunkByIndex(int channel, int index);
	public DvrManifestEntry getRecordedEntryByIndex(int channel, int index);
	public DvrManifestEntry getRecordedEntryByTime(int channel, long time);
	public List<DvrManifestEntry> getRecordedEntriesWithLimit(int channel, long startTime, int numEntries);
	public long getClosestStartTime(int channel, long time);

	public void purgeEntries(DvrManifestEntryRangeGroup entriesToPurge);
	public void addManifestEntries(List<DvrManifestEntry> manifestEntries);

	public void addDvrChunkListener(IDvrStoreChunkListener chunkListener);
	public void removeDvrChunkListener(IDvrStoreChunkListener chunkListener);

	public String getStreamName();
	public String getContextStr();
	/**
	 * DvrTimeMapper turns packet times into continuous DVR times, and reset takes effect at the
	 * next packet time mapped.
	 */
	public DvrTimeMapper getTimeMapper();
	public IDvrPurgeController getPurgeController();
	public int getDvrStorageWindowSeconds();
	public IDvrChunker getChunker();
	public IDvrFileSystem getFileSystem();
	public WMSProperties getProperties();
	public IApplicationInstance getAppInstance();
	/**
	 * DvrTimeScaleUtils reads the time map from this manifest, and a null manifest means no
	 * conversion.
	 */
	public IDvrManifest getManifest();
	public IDvrStreamManager getDvrManager();
}
