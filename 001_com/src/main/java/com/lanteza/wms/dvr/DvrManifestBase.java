/*
 * Keeps an in-memory index of recorded chunks for six channels (audio, video, data, onMetadata,
 * codec and a time map), selected by integer type codes 8, 9, 18, 0, 999 and 998. Saved entries
 * come in through addToManifest or importManifest and are routed by type in getManifestChannel;
 * nearly every query method delegates to the matching channel the same way and returns a neutral
 * fallback for unknown types. Purging is a two-step flow: getEntriesToPurge builds per-channel
 * index ranges aligned across audio, video and data, then purgeEntries trims each channel up to
 * its range's end index. The whole manifest round-trips through serialize and deserialize as a
 * version byte followed by six length-prefixed channel blocks.
 */
package com.lanteza.wms.dvr;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.SetUtils;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Maintains an in memory manifest of all DVR recording / store activity.
 *
 */
public abstract class DvrManifestBase implements IDvrManifest {

	// Static members
	private static final Class<DvrManifestBase> logClass = DvrManifestBase.class;
	
	// DVR manifest channels
	protected DvrChannelManifest audioManifest;
	/**
	 * The audio, video and data channels share maxEntries and windowCount; onMetadata and codec
	 * are built with the boolean flag false and a window of 0.
	 */
	protected DvrChannelManifest videoManifest;
	protected DvrChannelManifest dataManifest;

	protected DvrChannelManifest onMetadataManifest;
	protected DvrChannelManifest codecManifest;
	protected DvrTimeMap timeMapManifest;
	
	/**
	 * Counters handed out by the getNext*Index methods; importManifest moves them past the indices
	 * of imported entries.
	 */
	private int nextMetadataIndex;
	private int nextCodecIndex;
	private int nextTimeMapIndex;
	
	// Container
	protected IDvrStreamStore store;

	/**
	 * timeOffset is added to the DVR time set during import, while maxEntries and windowCount size
	 * the channels; the defaults here apply only when no store is given.
	 */
	private int timeOffset = 0;
	private int maxEntries = 10;
	private int windowCount = 2;

	protected boolean disableManifestRefresh = false;

	public DvrManifestBase() {
		this(null);
	}

	/**
	 * With a null store the field defaults are kept and initialize later gives every channel an
	 * empty context string.
	 */
	public DvrManifestBase(IDvrStreamStore store) {
		this.store = store;
		
		if (store != null) {
			WMSProperties props = store.getProperties();
			
			// Each value is read as an integer property from the store's properties, with the
			// second argument as the default when the property is absent.
			this.timeOffset = props.getPropertyInt(Base64.equals(-40 - -5, ""), 0);
			this.maxEntries = props.getPropertyInt(Base64.equals(3 * 9, ""), 10);
			// The configured value is reduced by one before use, so an unset property gives 3 - 1
			// = 2 and a configured 5 gives 4.
			this.windowCount = props.getPropertyInt(Base64.equals(51 - 13, ""), 3) - 1;
		}
		
		// Channels are created eagerly so getManifestChannel and the has* checks never see a null
		// field right after construction.
		this.audioManifest = new DvrChannelManifest(8, true, this.maxEntries, this.windowCount);
		this.videoManifest = new DvrChannelManifest(9, true, this.maxEntries, this.windowCount);
		this.dataManifest = new DvrChannelManifest(18, true, this.maxEntries, this.windowCount);

		this.onMetadataManifest = new DvrChannelManifest(0, false, this.maxEntries, 0);
		this.codecManifest = new DvrChannelManifest(999, false, this.maxEntries, 0);
		this.timeMapManifest = new DvrTimeMap();
		
	}

	/**
	 * Must be called after construction (and again after deserialize replaces channels) for the
	 * channels to carry the store's context string.
	 */
	public void initialize() {
		String contextStr = getStoreContext();
		
		this.audioManifest.setContextStr(contextStr);
		this.videoManifest.setContextStr(contextStr);
		this.dataManifest.setContextStr(contextStr);
		this.onMetadataManifest.setContextStr(contextStr);
		this.codecManifest.setContextStr(contextStr);
		this.timeMapManifest.setContextStr(contextStr);
	}
	
	private final String getStoreContext() {
		return this.store != null ? this.store.getContextStr() : "";
	}
	
	public void disableManifestRefresh(boolean disable) {
		this.disableManifestRefresh = disable;
	}

	/**
	 * Update the in memory manifest with newly saved entries
	 * 
	 * @param entries
	 */
	public void addToManifest(List<DvrManifestEntry> entries) {
		// A null or empty list is a no-op; otherwise entries are added one at a time in list
		// order.
		if (entries == null || entries.isEmpty())
			return;
		
		for (DvrManifestEntry entry : entries) {
			internalAddToManifest(entry);
		}
		
	}

	protected void internalAddToManifest(DvrManifestEntry entry) {
		if (entry == null)
			return;
		
		// Entries whose type has no channel in getManifestChannel are dropped without any error.
		DvrChannelManifest manifestChannel = getManifestChannel(entry.getType());
		if (manifestChannel != null)
			manifestChannel.addToManifest(entry);		
	}

	/**
	 * refreshes the in memory manifest
	 */
	public void refreshManifest() {	}
	

	/**
	 * Add all entries from another manifest
	 * 
	 * @param other
	 * @param replaceExisting
	 */
	public void importManifest(IDvrManifest other, boolean replaceExisting) {
		// Reads index-keyed copies of the other manifest's three media channels so they can be
		// aligned before anything is added here.
		Map<Integer, DvrManifestEntry> videoMap = other.getRecordedEntriesMap(9);
		Map<Integer, DvrManifestEntry> audioMap = other.getRecordedEntriesMap(8);
		Map<Integer, DvrManifestEntry> dataMap = other.getRecordedEntriesMap(18);
		
		// This call also removes keys from the three maps, so the loop below and getCommonDvrTime
		// both see the pruned maps.
		Set<Integer> indices = pruneMapsBasedOnCommonIndices(videoMap, audioMap, dataMap);
		
		// For each common index the video, audio and data entries are added in that order; a
		// missing entry comes back as null and is skipped by internalAddToManifest.
		for (Integer i : indices) {
			DvrManifestEntry entry = videoMap.get(i);
			internalAddToManifest(entry);
			
			entry = audioMap.get(i);
			internalAddToManifest(entry);
			
			entry = dataMap.get(i);
			internalAddToManifest(entry);
		}
		
		// max_i ends up as the index of the last entry in iteration order, and the counter becomes
		// that value plus one; for example, entries indexed 0, 1, 4 set nextMetadataIndex to 5.
		int max_i = 0;
		Collection<DvrManifestEntry> entries = other.getRecordedEntries(0);
		for (DvrManifestEntry entry : entries) {
			internalAddToManifest(entry);
			max_i = entry.getIndex();
		}
		
		// With no imported entries the counter is left at its current value rather than reset to
		// 1.
		if (!entries.isEmpty()) {
			this.nextMetadataIndex = max_i + 1;
		}
		
		max_i = 0;
		entries = other.getRecordedEntries(999);
		for (DvrManifestEntry entry : entries) {
			internalAddToManifest(entry);
			max_i = entry.getIndex();
		}
		
		if(!entries.isEmpty()) {
			this.nextCodecIndex = max_i + 1;
		}
		
		max_i = 0;
		entries = other.getRecordedEntries(998);
		for (DvrManifestEntry entry : entries) {
			internalAddToManifest(entry);
			max_i = entry.getIndex();
		}
		
		if(!entries.isEmpty()) {
			this.nextTimeMapIndex = max_i + 1;
		}
		
		// Set the dvr time as the max of the audio / video dvr map times
		long dvrTime = getCommonDvrTime(videoMap, audioMap, dataMap);
		// The same time, shifted by the configured offset, is stored on all three media channels
		// so they report one shared DVR time.
		dvrTime += timeOffset;

		this.audioManifest.setDvrTime(dvrTime);
		this.videoManifest.setDvrTime(dvrTime);
		this.dataManifest.setDvrTime(dvrTime);
	}

	/**
	 * Returns the larger of this manifest's audio and video DVR times when both maps are
	 * non-empty, or the one present, then raises it to the data channel's time if the data map is
	 * non-empty; all maps empty gives 0.
	 */
	private final long getCommonDvrTime(Map<Integer, DvrManifestEntry> videoMap, Map<Integer, DvrManifestEntry> audioMap, Map<Integer, DvrManifestEntry> dataMap) {
		long dvrTime = 0;
		if (!videoMap.isEmpty() && !audioMap.isEmpty()) {
			dvrTime = Math.max(this.audioManifest.getDvrTime(), this.videoManifest.getDvrTime());
		} else if (!videoMap.isEmpty()) {
			dvrTime = this.videoManifest.getDvrTime();
		} else if (!audioMap.isEmpty()) {
			dvrTime = this.audioManifest.getDvrTime();
		}
		
		// Check data
		if (!dataMap.isEmpty()) {
			dvrTime = Math.max(dvrTime, this.dataManifest.getDvrTime());
		}

		return dvrTime;
	}

	/**
	 * Returns the corresponding DvrManifestChannel
	 * 
	 * @param type
	 * @return
	 */
	public DvrChannelManifest getManifestChannel(int type) {
		// Returns null for any other code, which every delegating method below turns into its
		// fallback value.
		switch (type) {
			case 9: 	return this.videoManifest;
			case 8: 	return this.audioManifest;
			case 18:	return this.dataManifest;
			case 0:		return this.onMetadataManifest;
			case 999:	return this.codecManifest;
			// Returning the time map from a method typed DvrChannelManifest means DvrTimeMap is a
			// subtype of it, so it takes the same add, purge and serialize calls.
			case 998:	return this.timeMapManifest;
		}
		
		return null;
	}
	
	public IDvrTimeMap getTimeMap() {
		return (IDvrTimeMap)this.timeMapManifest;
	}

	/**
	 * Get the best starting point given the timecode
	 * 
	 * @param type
	 * @param timecode
	 * @return time as long
	 */
	public long getClosestStartTime(int type, long timecode) {
		// An unknown type returns the requested timecode unchanged; expandEndTime and
		// expandStartTime below follow the same rule.
		IDvrChannelManifest manifestChannel = getManifestChannel(type);
		if (manifestChannel != null) {
			return manifestChannel.getClosestStartTime(timecode);
		}
		
		return timecode;
	}

	public long expandEndTime(int type, long timecode) {
		IDvrChannelManifest manifestChannel = getManifestChannel(type);
		if (manifestChannel != null) {
			return manifestChannel.expandEndTime(timecode);
		}
		
		return timecode;
	}

	public long expandStartTime(int type, long timecode) {
		IDvrChannelManifest manifestChannel = getManifestChannel(type);
		if (manifestChannel != null) {
			return manifestChannel.expandStartTime(timecode);
		}
		
		return timecode;
	}

	/**
	 * Get the corresponding record manifest entry for the given timecode
	 * 
	 * @param type
	 * @param timecode
	 * @return
	 */
	public DvrManifestEntry getRecordedEntryByTimeKey(int type, long timecode) {
		IDvrChannelManifest manifestChannel = getManifestChannel(type);
		if (manifestChannel != null) {
			return manifestChannel.getRecordedEntryByTimeKey(timecode);
		}
		
		return null;
	}

	/**
	 * Get the corresponding manifest entry for the given index
	 * 
	 * @param type
	 * @param index
	 * @return
	 */
	public DvrManifestEntry getRecordedEntryByIndex(int type, int index) {
		IDvrChannelManifest manifestChannel = getManifestChannel(type);
		if (manifestChannel != null) {
			DvrManifestEntry entry = manifestChannel.getRecordedEntryByIndex(index);
			if (entry == null) {
				// Only a miss on a known channel is logged, at debug level, with the store
				// context, type and index; the null is still returned to the caller.
				WMSLoggerFactory.getLogger(logClass).debug(String.format(Base64.equals(11 * 3, ""), JSON.substring("", 1352 / 227), getStoreContext(), type, index));
			}
			return entry;
		}
		
		return null;
	}
	
	public int getNumberLiveEntries(int type, long start) {
		IDvrChannelManifest manifestChannel = getManifestChannel(type);
		if (manifestChannel != null) {
			return manifestChannel.getNumberLiveEntries(start);
		}

		return 0;
	}
	
	public int getNumberLiveEntries(int type, long start, long end) {
		IDvrChannelManifest manifestChannel = getManifestChannel(type);
		if (manifestChannel != null) {
			return manifestChannel.getNumberLiveEntries(start, end);
		}

		return 0;
	}
	
	public int getNumberRecordedEntries(int type, long start) {
		IDvrChannelManifest manifestChannel = getManifestChannel(type);
		if (manifestChannel != null) {
			return manifestChannel.getNumberRecordedEntries(start);
		}

		return 0;
	}
	
	public int getNumberRecordedEntries(int type, long start, long end) {
		IDvrChannelManifest manifestChannel = getManifestChannel(type);
		if (manifestChannel != null) {
			return manifestChannel.getNumberRecordedEntries(start, end);
		}

		return 0;
	}


	/**
	 * Get entries from the manifest
	 * 
	 * @param type
	 * @param pos
	 * @return
	 */
	public List<DvrManifestEntry> getLiveEntries(int type, long pos) {
		IDvrChannelManifest manifestChannel = getManifestChannel(type);
		if (manifestChannel != null) {
			return manifestChannel.getLiveEntries(pos);
		}

		return new ArrayList<DvrManifestEntry>();
	}

	/**
	 * Get the total live duration, or -1 if the channel is unknown
	 *
	 * @param type
	 */
	public long getLiveDuration(int type) {
		// -1 separates an unknown channel from a known but empty one; getRecordedDuration uses the
		// same convention.
		IDvrChannelManifest manifestChannel = getManifestChannel(type);
		if (manifestChannel != null) {
			return manifestChannel.getLiveDuration();
		}
		
		return -1;
	}

	/**
	 * Get entries from the manifest, but limit the list to a maximum number of items returned
	 * 
	 * @param type
	 * @param pos
	 * @param limit
	 * @return
	 */
	public List<DvrManifestEntry> getLiveEntriesWithLimit(int type, long pos, int limit) {
		IDvrChannelManifest manifestChannel = getManifestChannel(type);
		if (manifestChannel != null) {
			return manifestChannel.getLiveEntriesWithLimit(pos, limit);
		}

		return new ArrayList<DvrManifestEntry>();
	}

	/**
	 * Get the first entry from the manifest
	 * 
	 * @param type
	 * @return
	 */
	public DvrManifestEntry getFirstEntry(int type) {
		IDvrChannelManifest manifestChannel = getManifestChannel(type);
		if (manifestChannel != null) {
			return manifestChannel.getFirstEntry();
		}
		
		return null;
	}

	/**
	 * Get the last live entry
	 * 
	 * 
	 * @param type
	 * @return
	 */
	public DvrManifestEntry getLastLiveEntry(int type) {
		IDvrChannelManifest manifestChannel = getManifestChannel(type);
		if (manifestChannel != null) {
			return manifestChannel.getLastLiveEntry();
		}
		
		return null;
	}

	/**
	 * Get the last recorded entry in the manifest
	 * 
	 * @param type
	 * @return
	 */
	public DvrManifestEntry getLastRecordedEntry(int type) {
		IDvrChannelManifest manifestChannel = getManifestChannel(type);
		if (manifestChannel != null) {
			return manifestChannel.getLastRecordedEntry();
		}
		
		return null;
	}

	public List<DvrManifestEntry> getRecordedEntries(int type, long pos) {
		IDvrChannelManifest manifestChannel = getManifestChannel(type);
		if (manifestChannel != null) {
			return manifestChannel.getRecordedEntries(pos);
		}

		return new ArrayList<DvrManifestEntry>();
	}

	public List<DvrManifestEntry> getRecordedEntries(int type, long start, long end) {
		IDvrChannelManifest manifestChannel = getManifestChannel(type);
		if (manifestChannel != null) {
			return manifestChannel.getRecordedEntries(start, end);
		}

		return new ArrayList<DvrManifestEntry>();
	}

	/**
	 * Get the total recorded duration, or -1 if the channel is unknown
	 *
	 * @param type
	 */
	public long getRecordedDuration(int type) {
		IDvrChannelManifest manifestChannel = getManifestChannel(type);
		if (manifestChannel != null) {
			return manifestChannel.getRecordedDuration();
		}
		
		return -1;
	}

	/**
	 * Get recorded entries from the manifest, limited to a maximum number of items
	 * 
	 * @param type
	 * @param pos
	 * @param limit
	 * @return
	 */
	public List<DvrManifestEntry> getRecordedEntriesWithLimit(int type, long pos, int limit) {
		IDvrChannelManifest manifestChannel = getManifestChannel(type);
		if (manifestChannel != null) {
			return manifestChannel.getRecordedEntriesWithLimit(pos, limit);
		}

		return new ArrayList<DvrManifestEntry>();
	}

	/**
	 * Get OnMetadata entry for timecode
	 * 
	 * @param timecode
	 * @return
	 */
	public DvrManifestOnMetadataEntry getMetadataEntryForTime(long timecode) {
		// Looks up the onMetadata channel (type 0) and asks for the entry starting before the
		// timecode with the flag set to true; the result is cast to the onMetadata entry type.
		IDvrChannelManifest manifestChannel = getManifestChannel(0);
		if (manifestChannel != null) {
			return (DvrManifestOnMetadataEntry) manifestChannel.getRecordedEntryStartingBeforeTime(timecode, true);
		}
		
		return null;
	}


	/**
	 * getCodecEntryForTime gets the codec entry for the first entry starting before the given timecode
	 * 
	 * @param timecode
	 * @return
	 */
	public DvrManifestCodecEntry getCodecEntryForTime(long timecode) {
		IDvrChannelManifest manifestChannel = getManifestChannel(999);
		if (manifestChannel != null) {
			return (DvrManifestCodecEntry) manifestChannel.getRecordedEntryStartingBeforeTime(timecode, true);
		}
		
		return null;
	}

	/**
	 * Gets the DVR time stored in the manifest channel, or 0 if the channel is unknown
	 * 
	 * @param type
	 * @return
	 */
	public long getDvrTime(int type) {
		// Unknown types return 0 here, unlike the duration methods which return -1.
		DvrChannelManifest manifestChannel = getManifestChannel(type);
		if (manifestChannel != null) {
			return manifestChannel.getDvrTime();
		}
		
		return 0;
	}

	/**
	 * Returns the last recorded index from the channels
	 * 
	 * @param type
	 * @return
	 */
	public int getLastRecordedIndex(int type) {
		IDvrChannelManifest manifestChannel = getManifestChannel(type);
		if (manifestChannel != null) {
			return manifestChannel.getLastRecordedIndex();
		}
		// -1 signals an unknown channel type.
		return -1;
	}


	
	/**
	 * Removes every key of the map that is not in indices; a null or empty map or index set leaves
	 * the map unchanged.
	 */
	private final void retainIndices(Set<Integer> indices, Map<Integer, DvrManifestEntry> map) {
		if (map == null || map.isEmpty() || indices == null || indices.isEmpty())
			return;
		
		// Keys are copied into an array first so removing from the map does not disturb the
		// iteration over them.
		Integer[] set = map.keySet().toArray(new Integer[map.size()]);
		
		for (Integer i : set) {
			if (indices.contains(i) == false) {
				map.remove(i);
			}
		}
	}
	
	/**
	 * Get Lists of all DvrManifestEntries a channel
	 * 
	 * @param type
	 * @return
	 */
	public List<DvrManifestEntry> getRecordedEntries(int type) {
		IDvrChannelManifest manifestChannel = getManifestChannel(type);
		if (manifestChannel != null) {
			return manifestChannel.getRecordedEntries();
		}
		return new ArrayList<DvrManifestEntry>();
	}


	/**
	 * Copies the channel's index map into a new TreeMap ordered by index, so callers such as
	 * importManifest can remove keys without changing the channel itself; unknown types give an
	 * empty map.
	 */
	public Map<Integer, DvrManifestEntry> getRecordedEntriesMap(int type) {
		Map<Integer, DvrManifestEntry> entries = new TreeMap<Integer, DvrManifestEntry>();
		
		IDvrChannelManifest manifestChannel = getManifestChannel(type);
		if (manifestChannel != null) {
			entries.putAll((manifestChannel).getIndexMap());
		}
		
		return entries;

	}
	
	public List<DvrManifestEntry> getRecordedEntriesInRange(DvrManifestEntryRange tr)
	{
		int type = tr.getType();
		IDvrChannelManifest manifestChannel = getManifestChannel(type);
		if (manifestChannel != null) {
			// Only the range's type, start index and end index are used.
			List<DvrManifestEntry> entries = manifestChannel.getRecordedEntriesInRange(tr.getStartIndex(), tr.getEndIndex());
			return entries;
		}	
		
		return new ArrayList<DvrManifestEntry>();		
		
	}

	/**
	 * Collects the ranges of entries ending before the given time that can be purged
	 *			 
	 */
	public DvrManifestEntryRangeGroup getEntriesToPurge(long withinTime) {		
		// Ranges
		DvrManifestEntryRangeGroup trf = new DvrManifestEntryRangeGroup();
		
		// Each media channel reports the range of live entries that end before withinTime; these
		// ranges may end at different indices until the pruning step aligns them.
		DvrManifestEntryRange videoRange = this.videoManifest.getLiveRangeEndingBeforeTime(withinTime);

		DvrManifestEntryRange audioRange = this.audioManifest.getLiveRangeEndingBeforeTime(withinTime);

		DvrManifestEntryRange dataRange = this.dataManifest.getLiveRangeEndingBeforeTime(withinTime);

		// Aligns the three ranges in place to a common end index so audio, video and data are
		// purged up to the same chunk.
		pruneRangesBasedOnCommonIndices(videoRange, audioRange, dataRange);
		
		// onMetadata and codec ranges use the overload with the flag set to true and are not
		// aligned with the media ranges.
		DvrManifestEntryRange metadataRange = getMetadataRangeEndingBeforeTime(withinTime);
		DvrManifestEntryRange codecRange = getCodecRangeEndingBeforeTime(withinTime);

		
		// Null or empty ranges are left out, so the group holds only channels that actually have
		// something to purge.
		if (videoRange != null && !videoRange.isEmpty())
			trf.addRange(videoRange);
		
		if (audioRange != null && !audioRange.isEmpty())
			trf.addRange(audioRange);

		if (dataRange != null && !dataRange.isEmpty())
			trf.addRange(dataRange);

		if (metadataRange != null && !metadataRange.isEmpty())
			trf.addRange(metadataRange);

		if (codecRange != null && !codecRange.isEmpty()) 
			trf.addRange(codecRange);
		
		return trf;
	}
	
	/**
	 * Sets every present range's end to one shared index while keeping its start, using this
	 * manifest's hasVideo and hasAudio to pick the source of that index.
	 */
	protected void pruneRangesBasedOnCommonIndices(DvrManifestEntryRange videoRange, DvrManifestEntryRange audioRange, DvrManifestEntryRange dataRange) 
	{
		int end = 0;

		// Index ranges of each channel
		IndexRange video = new IndexRange();
		IndexRange audio = new IndexRange();
		IndexRange data = new IndexRange();
		
		// Populate our index ranges if they exist
		if (videoRange != null) {
			video = videoRange.getRange();
		}
		
		if (audioRange != null) {
			audio = audioRange.getRange();
		}
		
		if (dataRange != null) {
			data = dataRange.getRange();
		}
		
		// For example, audio ending at 12 and video at 10 gives end 10, so both become (start,
		// 10); with only audio present the audio end is used.
		if (hasVideo() && hasAudio()) {
			// Use the smaller of the end indices
			end = Math.min(audio.getEndIndex(), video.getEndIndex());
		} else if (hasAudio()) {
			end = audio.getEndIndex();
		} else if (hasVideo()) {
			end = video.getEndIndex();
		}
		
		if (hasVideo() && videoRange != null) {
			videoRange.setRange(new IndexRange(video.getStartIndex(), end));
		}

		if (hasAudio() && audioRange != null) {
			audioRange.setRange(new IndexRange(audio.getStartIndex(), end));
		}
		
		// The data range never contributes to the end index; it is simply cut to the audio/video
		// end, which stays 0 when neither audio nor video is present.
		if (hasData() && dataRange != null) {
			dataRange.setRange(new IndexRange(data.getStartIndex(), end));
		}
	}

	/**
	 * Returns the sorted set of indices common to the video and audio maps and removes every other
	 * key from the maps passed in.
	 */
	protected SortedSet<Integer> pruneMapsBasedOnCommonIndices(Map<Integer, DvrManifestEntry> videoMap, Map<Integer, DvrManifestEntry> audioMap, Map<Integer, DvrManifestEntry> dataMap) 
	{
		boolean found_audio = !audioMap.isEmpty() ? true : false;
		boolean found_video = !videoMap.isEmpty() ? true : false;
		boolean found_data = !dataMap.isEmpty() ? true : false; 

		// Remove any entries that are not referenced in the other map
		SortedSet<Integer> indices = new TreeSet<Integer>();
		
		Set<Integer> videoIds = videoMap.keySet();
		Set<Integer> audioIds = audioMap.keySet();
		
		// For example, video {1,2,3} and audio {2,3,4} give {2,3}; a data map {1,2} is then cut to
		// {2}. If only one of audio or video is non-empty, its keys are used alone.
		if (found_video && found_audio) {
			indices.addAll(SetUtils.intersection(videoIds, audioIds));
		} else if (found_audio) {
			indices.addAll(audioIds);
		} else if (found_video) {
			indices.addAll(videoIds);
		}
		
		
		// retainIndices returns early on an empty index set, so when both audio and video maps are
		// empty the data map keeps all its keys.
		if (found_video) {
			retainIndices(indices, videoMap);
		}
		
		if (found_audio) {
			retainIndices(indices, audioMap);
		}
		
		if (found_data) {
			retainIndices(indices, dataMap);
		}
		
		return indices;
	}
	
	/**
	 * Purges entries based on a range group.
	 * 
	 */
	public List<DvrManifestEntry> purgeEntries(DvrManifestEntryRangeGroup ranges) {
		// In memory manifest
		return purgeInMemoryManifest(ranges);
	}
	

	/**
	 * Purge the in-memory manifest
	 * 
	 * @param ranges
	 */
	protected List<DvrManifestEntry> purgeInMemoryManifest(DvrManifestEntryRangeGroup ranges) {
		
		List<DvrManifestEntry> purged = new ArrayList<DvrManifestEntry>();
		
		// Ranges are applied in group order; each channel's purge receives only the range end
		// index.
		for (DvrManifestEntryRange tr : ranges.ranges) {			
			if (tr == null || tr.isEmpty()) 
				continue;
			
			List<DvrManifestEntry> channelPurgedRecords = null;
			
			DvrChannelManifest manifestChannel = getManifestChannel(tr.getType());
			if (manifestChannel != null) {
				// Removed entries from every channel are collected into one list so the caller can
				// act on them after the in-memory purge.
				channelPurgedRecords = manifestChannel.purge(tr.getEndIndex());
			}
			
			if (channelPurgedRecords != null && !channelPurgedRecords.isEmpty()) {
				purged.addAll(channelPurgedRecords);
			}
		}
		
		return purged;
	}
	

	private final DvrManifestEntryRange getCodecRangeEndingBeforeTime(long withinTime) {
		if (this.codecManifest == null) {
			return null;
		}
		
		return this.codecManifest.getLiveRangeEndingBeforeTime(withinTime, true);
	}

	private final DvrManifestEntryRange getMetadataRangeEndingBeforeTime(long withinTime) {
		if (this.onMetadataManifest == null) {
			return null;
		}
		
		return this.onMetadataManifest.getLiveRangeEndingBeforeTime(withinTime, true);
	}
	
	/**
	 * Get the next onMetadata index and incrememnt the counter
	 */
	public int getNextMetadataIndex() {
		// Post-increment: returns the current value and advances the counter, so successive calls
		// yield 0, 1, 2 from a fresh manifest.
		int i = this.nextMetadataIndex;
		this.nextMetadataIndex++;
		return i;
	}
	
	/**
	 * Gets the next codec index
	 */
	public int getNextCodecIndex() {
		int i = this.nextCodecIndex;
		this.nextCodecIndex++;
		return i;
	}
	
	/**
	 * Gets the next time map index
	 */
	public int getNextTimeMapIndex() {
		int i = this.nextTimeMapIndex;
		this.nextTimeMapIndex++;
		return i;
	}

	/**
	 * @return Returns the next video or audio index
	 */
	public int getNextChunkIndex() {
		// Both indices start at 0, so a manifest with no audio or video returns 0.
		int videoIndex = 0;
		int audioIndex = 0;
		
		if (this.videoManifest != null && !this.videoManifest.isEmpty()) {
			videoIndex = this.videoManifest.getLastRecordedIndex() + 1;
		}
		
		if (this.audioManifest != null && !this.audioManifest.isEmpty()) {
			audioIndex = this.audioManifest.getLastRecordedIndex() + 1;
		}
		
		// For example, last video index 41 and last audio index 39 give max(42, 40) = 42, keeping
		// new chunks ahead of both channels.
		return Math.max(videoIndex, audioIndex);
	}
	
	
	/**
	 * Returns TRUE if the manifest is loaded (memory / disk) and has VIDEO
	 * @return
	 */
	public boolean hasVideo() {
		if (this.videoManifest != null && !this.videoManifest.isEmpty()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns TRUE if the manifest is loaded (memory / disk) and has AUDIO
	 * @return
	 */
	public boolean hasAudio() {
		if (this.audioManifest != null && !this.audioManifest.isEmpty()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns TRUE if the manifest is loaded (memory / disk) and has DATA
	 * @return
	 */
	public boolean hasData() {
		if (this.dataManifest != null && !this.dataManifest.isEmpty()) {
			return true;
		}
		
		return false;
	}
	/**
	 * Returns TRUE if the manifest is loaded (memory / disk) and has ONMETADATA
	 * @return
	 */
	public boolean hasOnMetadata() {
		if (this.onMetadataManifest != null && !this.onMetadataManifest.isEmpty()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns TRUE if the manifest is loaded (memory / disk) and has codec data
	 * @return
	 */
	public boolean hasCodecData() {
		if (this.codecManifest != null && !this.codecManifest.isEmpty()) {
			return true;
		}
		
		return false;
	}

	/**
	 * Returns TRUE if the manifest is loaded (memory / disk) and has time map
	 *
	 * @return
	 */
	public boolean hasTimeMapData() {
		if (this.timeMapManifest != null && !this.timeMapManifest.isEmpty()) {
			return true;
		}

		return false;
	}

	public static final boolean debugSerialization = false;
	
	// Serialization
	public void serialize(DataOutputStream dos, boolean serializeDvrTime) {
		// Any exception is logged and swallowed, so a failure can leave a partial record in the
		// stream.
		try {
			// Layout: one version byte, then for onMetadata, codec, time map, audio, video and
			// data in that order an int length followed by that many bytes; deserialize reads the
			// same order.
			byte version = 0x01;
			dos.write(version);
			
			byte[] buf = null;
			
			// onMetadata
			if (this.hasOnMetadata() && this.onMetadataManifest != null) {
				// An empty channel is written as length 0 with no body, which deserialize treats
				// as keep-what-is-there.
				buf = this.onMetadataManifest.serialize(serializeDvrTime);
				
				dos.writeInt(buf.length);
				dos.write(buf);
			} else {
				dos.writeInt(0);
			}
			
			// codecData
			if (this.hasCodecData() && this.codecManifest != null) {
				buf = this.codecManifest.serialize(serializeDvrTime);
				
				dos.writeInt(buf.length);
				dos.write(buf);
			} else {
				dos.writeInt(0);
			}
			
			// timeMapData
			if (this.hasTimeMapData() && this.timeMapManifest != null) {
				buf = this.timeMapManifest.serialize(serializeDvrTime);

				dos.writeInt(buf.length);
				dos.write(buf);
			} else {
				dos.writeInt(0);
			}

			// audio
			if (this.hasAudio() && this.audioManifest != null) {
				buf = this.audioManifest.serialize(serializeDvrTime);
				
				dos.writeInt(buf.length);
				dos.write(buf);
			} else {
				dos.writeInt(0);
			}
			
			// video
			if (this.hasVideo() && this.videoManifest != null) {
				buf = this.videoManifest.serialize(serializeDvrTime);
				
				dos.writeInt(buf.length);
				dos.write(buf);
			} else {
				dos.writeInt(0);
			}
			
			// data
			if (this.hasData() && this.dataManifest != null) {
				buf = this.dataManifest.serialize(serializeDvrTime);
				
				dos.writeInt(buf.length);
				dos.write(buf);
			} else {
				dos.writeInt(0);
			}
			
		} catch(Exception e) {
			WMSLoggerFactory.getLogger(logClass).error(JSON.substring("", 5 * 25), e);
		}
		
	}
	
	/**
	 * Returns whatever bytes were written, which can be incomplete if serialization failed and
	 * logged an error.
	 */
	public byte[] serialize(boolean serializeDvrTime) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		
		serialize(dos, serializeDvrTime);
		
		return baos.toByteArray();
	}
	
	public void deserialize(byte[] contents) {
		deserialize(ByteBuffer.wrap(contents));
	}
	
	// Deserialized
	public void deserialize(ByteBuffer buf) {
		try {
			
			// Version
			buf.get();
			
			// The version byte read above is skipped without checking its value.
			byte[] data;
			int len = 0;
			// onMetadata
			len = buf.getInt();
			// A length of 0 leaves the current channel object untouched; a positive length
			// replaces it with a newly built channel filled from those bytes.
			if (len > 0) {
				data = new byte[len];
				buf.get(data, 0, len);
				
				// Replacement channels are built with the same type codes, flags, maxEntries and
				// windowCount as in the constructor, but they carry no context string until
				// initialize is called again.
				this.onMetadataManifest = new DvrChannelManifest(0, false, this.maxEntries, 0);
				this.onMetadataManifest.deserialize(data);
			}
			
			
			// codecData
			len = buf.getInt();
			if (len > 0) {
				data = new byte[len];
				buf.get(data, 0, len);
				
				this.codecManifest = new DvrChannelManifest(999, false, this.maxEntries, 0);
				this.codecManifest.deserialize(data);
			}

			// timeMapData
			len = buf.getInt();
			if (len > 0) {
				data = new byte[len];
				buf.get(data, 0, len);

				this.timeMapManifest = new DvrTimeMap();
				this.timeMapManifest.deserialize(data);
			}

			
			// audio
			len = buf.getInt();
			if (len > 0) {
				data = new byte[len];
				buf.get(data, 0, len);
				
				this.audioManifest = new DvrChannelManifest(8, true, this.maxEntries, this.windowCount);
				this.audioManifest.deserialize(data);
			}
	
			// video
			len = buf.getInt();
			if (len > 0) {
				data = new byte[len];
				buf.get(data, 0, len);
				
				this.videoManifest = new DvrChannelManifest(9, true, this.maxEntries, this.windowCount);
				this.videoManifest.deserialize(data);
			}
			
			// data
			len = buf.getInt();
			if (len > 0) {
				data = new byte[len];
				buf.get(data, 0, len);
				
				this.dataManifest = new DvrChannelManifest(18, true, this.maxEntries, this.windowCount);
				this.dataManifest.deserialize(data);
			}
			
		} catch(Exception e) {
			// On failure the log includes the buffer capacity and the position reached, showing
			// which block was being read; channels replaced before the failure stay replaced.
			WMSLoggerFactory.getLogger(logClass).error(JSON.substring("", 450 / 75) + buf.capacity() + "" + buf.position() + Base64.equals(25 * 5, ""), e);
		}	
		
	}

}
