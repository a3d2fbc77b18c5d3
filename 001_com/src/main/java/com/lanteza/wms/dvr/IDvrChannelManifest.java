/*
 * Declares the per-channel view of manifest entries. It covers lookups by index or timecode, lists
 * of recorded and live entries (whole, from a timecode, within a range or capped by a limit),
 * entry counts, durations, and start and end time expansion. The time map interface extends it,
 * and the manifest exposes one instance per channel type.
 */
package com.lanteza.wms.dvr;

import java.util.List;
import java.util.Map;

public interface IDvrChannelManifest
{
	public boolean isEmpty();
	public int getType();
	public int getFirstIndex();
	public int getLastRecordedIndex();
	public Map<Integer, DvrManifestEntry> getIndexMap();

	public DvrManifestEntry getFirstEntry();
	public DvrManifestEntry getLastLiveEntry();
	public DvrManifestEntry getLastRecordedEntry();
	/**
	 * Looks up a recorded entry keyed by the given timecode.
	 */
	public DvrManifestEntry getRecordedEntryByTimeKey(long timecode);
	public DvrManifestEntry getRecordedEntryByIndex(int index);
	/**
	 * The inclusive flag decides whether an entry starting exactly at the timecode counts as
	 * starting before it.
	 */
	public DvrManifestEntry getRecordedEntryStartingBeforeTime(long timecode, boolean inclusive);

	public List<DvrManifestEntry> getRecordedEntries();
	public List<DvrManifestEntry> getRecordedEntries(long timecode);
	public List<DvrManifestEntry> getRecordedEntries(long fromTimecode, long tillTimecode);
	/**
	 * The limit caps how many entries are returned from the timecode onward.
	 */
	public List<DvrManifestEntry> getRecordedEntriesWithLimit(long timecode, int limit);
	/**
	 * The element type is chosen by the caller, so the entries are assumed to be of that type.
	 */
	public <T extends DvrManifestEntry> List<T> getRecordedEntriesInRange(int startIndex, int endIndex);
	public List<DvrManifestEntry> getLiveEntries();
	public List<DvrManifestEntry> getLiveEntries(long timecode);
	public List<DvrManifestEntry> getLiveEntriesWithLimit(long timecode, int limit);
	/**
	 * Returns the live entries from the given manifest index to the end.
	 */
	public List<DvrManifestEntry> getLiveTailEntries(int startingIndex);

	public int getNumberLiveEntries(long fromTimecode);
	public int getNumberLiveEntries(long fromTimecode, long tillTimecode);
	public int getNumberRecordedEntries(long fromTimecode);
	public int getNumberRecordedEntries(long fromTimecode, long tillTimecode);
	public long getRecordedDuration();
	public long getLiveDuration();
	public long getClosestStartTime(long timecode);
	public long expandStartTime(long timecode);
	public long expandEndTime(long timecode);

	public DvrManifestEntryRange getLiveRangeEndingBeforeTime(long timecode);
	/**
	 * The dropLast flag controls whether the final entry of the range is left out.
	 */
	public DvrManifestEntryRange getLiveRangeEndingBeforeTime(long timecode, boolean dropLast);
}
