/*
 * Declares a stream store's manifest. It adds, refreshes, imports, purges and serializes entries,
 * and it answers per-channel queries in which the int type argument selects the channel. The
 * manifest also exposes the time map used for time-scale conversion and the next index to assign
 * for metadata, codec, time map and chunk entries. DvrPersistedManifest builds on DvrManifestBase
 * and, through its persister, writes new entries out and rewrites the main manifest on refresh,
 * initialize and purge.
 */
package com.lanteza.wms.dvr;

import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

public interface IDvrManifest
{
	public void initialize();
	/**
	 * DvrPersistedManifest checks this flag in refreshManifest and skips rewriting the main
	 * manifest while it is set.
	 */
	public void disableManifestRefresh(boolean disable);
	public void addToManifest(List<DvrManifestEntry> entries);
	public void refreshManifest();
	/**
	 * Merges entries from another manifest; replaceExisting decides what happens when entries
	 * collide.
	 */
	public void importManifest(IDvrManifest other, boolean replaceExisting);

	/**
	 * Returns the concrete channel class, not the IDvrChannelManifest interface.
	 */
	public DvrChannelManifest getManifestChannel(int type);
	/**
	 * DvrTimeScaleUtils takes this map to convert playlist requests to DVR time, and it treats a
	 * null result as no conversion.
	 */
	public IDvrTimeMap getTimeMap();

	public long getClosestStartTime(int type, long timecode);
	public long expandEndTime(int type, long timecode);
	public long expandStartTime(int type, long timecode);
	public DvrManifestEntry getRecordedEntryByTimeKey(int type, long timecode);
	public DvrManifestEntry getRecordedEntryByIndex(int type, int index);
	public int getNumberLiveEntries(int type, long start);
	public int getNumberLiveEntries(int type, long start, long end);
	public int getNumberRecordedEntries(int type, long start);
	public int getNumberRecordedEntries(int type, long start, long end);
	public List<DvrManifestEntry> getLiveEntries(int type, long pos);
	public long getLiveDuration(int type);
	public List<DvrManifestEntry> getLiveEntriesWithLimit(int type, long pos, int limit);
	public DvrManifestEntry getFirstEntry(int type);
	public DvrManifestEntry getLastLiveEntry(int type);
	public DvrManifestEntry getLastRecordedEntry(int type);
	public List<DvrManifestEntry> getRecordedEntries(int type);
	public List<DvrManifestEntry> getRecordedEntries(int type, long pos);
	public List<DvrManifestEntry> getRecordedEntries(int type, long start, long end);
	public long getRecordedDuration(int type);
	public List<DvrManifestEntry> getRecordedEntriesWithLimit(int type, long pos, int limit);
	public Map<Integer, DvrManifestEntry> getRecordedEntriesMap(int type);
	/**
	 * Takes a range object rather than a channel type, so the range itself selects which entries
	 * are returned.
	 */
	public List<DvrManifestEntry> getRecordedEntriesInRange(DvrManifestEntryRange range);
	public DvrManifestOnMetadataEntry getMetadataEntryForTime(long timecode);
	public DvrManifestCodecEntry getCodecEntryForTime(long timecode);
	public long getDvrTime(int type);
	public int getLastRecordedIndex(int type);

	/**
	 * Works together with purgeEntries: this call finds the ranges to drop, and purgeEntries
	 * removes them and returns the removed entries.
	 */
	public DvrManifestEntryRangeGroup getEntriesToPurge(long withinTime);
	public List<DvrManifestEntry> purgeEntries(DvrManifestEntryRangeGroup ranges);

	public int getNextMetadataIndex();
	public int getNextCodecIndex();
	public int getNextTimeMapIndex();
	public int getNextChunkIndex();

	public boolean hasVideo();
	public boolean hasAudio();
	public boolean hasData();
	public boolean hasOnMetadata();
	public boolean hasCodecData();
	public boolean hasTimeMapData();

	/**
	 * The serializeDvrTime flag chooses whether DVR times go into the serialized form.
	 */
	public void serialize(DataOutputStream dos, boolean serializeDvrTime);
	public byte[] serialize(boolean serializeDvrTime);
	public void deserialize(byte[] contents);
	/**
	 * Reads from a byte array or a ByteBuffer, the counterparts of the serialize methods.
	 */
	public void deserialize(ByteBuffer buf);
}
