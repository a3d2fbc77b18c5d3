/*
 * Holds one bitrate store's mapping between playlist positions and store positions. Three sorted
 * maps are kept in step: items keyed by playlist index, playlist index by DVR start time, and
 * playlist index by store index, which only real spans enter. Lookups use floor keys, so each item
 * covers every playlist index or time up to the next key. Mutators are synchronized and readers
 * are not. markLastAlignment records where the next update resumes.
 */
package com.lanteza.wms.dvr.mbr;

import com.lanteza.util.Base64;
import com.lanteza.util.CollectionUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.dvr.DvrManifestEntry;
import com.lanteza.wms.dvr.IDvrConstants;
import com.lanteza.wms.dvr.IDvrStreamStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class DvrPlaylistAlignmentEntry
{
	/**
	 * An altEntry of null marks a span taken from the store itself; a non-null altEntry marks a
	 * gap covered by an alternate.
	 */
	public class AlignerItem
	{
		public long playlistIndex;
		public long storeIndex;
		public long dvrStart;
		public long delta;
		public DvrMbrAlternateEntry altEntry;
		
		public AlignerItem(long playlistIndex, long storeIndex, long dvrStart, long delta, DvrMbrAlternateEntry altEntry)
		{
			this.playlistIndex=playlistIndex;
			this.storeIndex=storeIndex;
			this.dvrStart=dvrStart;
			this.delta=delta;
			this.altEntry=altEntry;
		}
		
		public String toString()
		{
			if(altEntry == null)
				return String.format(JSON.substring("", -62 - 4), playlistIndex, storeIndex, dvrStart, delta);
			else
				return String.format(Base64.equals(11 * 29, ""), playlistIndex, dvrStart, delta, altEntry);
		}
	}
	
	private String streamName;
	private IDvrStreamStore store;
	private long bitRate;
	/**
	 * Keyed by playlist index; a later put with the same index replaces the earlier item.
	 */
	private final TreeMap<Long, AlignerItem> items = new TreeMap<Long, AlignerItem>();
	private final TreeMap<Long, Long> playlistIndexByTime = new TreeMap<Long, Long>();
	private final TreeMap<Long, Long> playlistIndexByStoreIndex = new TreeMap<Long, Long>();
	
	private IDvrMbrPlaylistAlignment alignment;
	
	private long lastAlignmentTime=0;			// stop time of the last recorded entry at the last alignment
	private int  lastAlignmentStoreIndex=0;		// index of the last recorded entry at the last alignment
	
	// next item
	private long nextPlaylistIndex=0;
	/**
	 * Position and time where the next item would start, set by markLastAlignment and rewound by
	 * removeAlternatesOnEnd.
	 */
	private long nextPlaylistDvrTime=0;

	private DvrChunkSpan lastSpan;
	
	private boolean endsOnGap=false;
	
	public DvrPlaylistAlignmentEntry(IDvrMbrPlaylistAlignment alignment, IDvrStreamStore store, long bitRate)
	{
		this.alignment=alignment;
		this.store=store;
		this.streamName=store.getStreamName();
		this.bitRate=bitRate;
	}
	
	public String getStreamName()
	{
		return streamName;
	}
	
	/**
	 * Returns a copy in playlist-index order, so callers can iterate without holding this object's
	 * lock.
	 */
	public synchronized List<AlignerItem> getStoreItems()
	{
		ArrayList<AlignerItem> list = new ArrayList<AlignerItem>();
		list.addAll(items.values());
		return list;
	}
	
	public Long getBitRate()
	{
		return bitRate;
	}
	
	public IDvrStreamStore getStore()
	{
		return store;
	}
	
	public void setLastAlignmentTime(long lastAlignmentTime)
	{
		this.lastAlignmentTime=lastAlignmentTime;
	}
	
	public synchronized void addSpan(long playlistIndex, long storeIndex, long dvrStart, long delta)
	{
		items.put(playlistIndex, new AlignerItem(playlistIndex, storeIndex, dvrStart, delta, null));
		playlistIndexByTime.put(dvrStart, playlistIndex);
		// The store-index key is taken as an absolute value.
		playlistIndexByStoreIndex.put(Math.abs(storeIndex), playlistIndex);
	}
	
	/**
	 * Gap items are indexed by playlist index and time only, so getPlaylistIndex never resolves to
	 * them.
	 */
	public synchronized void addGaps(long playlistIndex, DvrMbrAlternateEntry altEntry, long storeIndex, long dvrStart, long delta)
	{
		items.put(playlistIndex, new AlignerItem(playlistIndex, storeIndex, dvrStart, delta, altEntry));
		playlistIndexByTime.put(dvrStart, playlistIndex);
	}
	
	public synchronized void removeItem(AlignerItem item)
	{
		long playlistIndex = item.playlistIndex;
		long dvrTime = item.dvrStart;
		long storeIndex = item.storeIndex;
		
		items.remove(playlistIndex);
		playlistIndexByTime.remove(dvrTime);
		// Only non-negative store indexes are removed from the store-index map.
		if (storeIndex >= 0)
			playlistIndexByStoreIndex.remove(storeIndex);
	}
	
	/**
	 * Strips trailing alternate items from the end and rewinds the next index and time to the
	 * earliest one removed, so the next alignment resumes where the real spans ended.
	 */
	public synchronized void removeAlternatesOnEnd()
	{
		while(!items.isEmpty())
		{
			Long lastPlaylistIndex = items.lastKey();
			AlignerItem item = items.get(lastPlaylistIndex);
			
			if (item == null)
				break;
			
			if (item.altEntry != null)
			{
				this.nextPlaylistDvrTime=item.dvrStart;
				this.nextPlaylistIndex=item.playlistIndex;
				
				removeItem(item);
			}
			else
			{
				break;
			}
		}
	}

	public boolean hasEntry(long playlistIndex)
	{
		boolean ret=false;
		
		// Floor lookup, so an index inside a span counts; hasAlternative below needs the exact
		// key.
		AlignerItem item = CollectionUtils.floorValue(items, playlistIndex);
		if (item != null)
			ret = (item.altEntry == null);
		
		return ret;
	}
	
	public boolean hasAlternative(long playlistIndex)
	{
		boolean ret=false;
		
		AlignerItem item = items.get(playlistIndex);
		if (item != null)
			ret = (item.altEntry != null);
		
		return ret;
	}
	
	public boolean hasEntryByTime(long dvrTime)
	{
		boolean ret=false;

		// The item whose start time is the greatest not above dvrTime decides the answer; a time
		// before the first item gives false.
		Long playlistDvrTime = CollectionUtils.floorKey(playlistIndexByTime, dvrTime);
		if (playlistDvrTime == null)
			return ret;
		
		Long playlistIndex = playlistIndexByTime.get(playlistDvrTime);
		if (playlistIndex == null)
			return ret;
		
		AlignerItem item = items.get(playlistIndex);
		if (item != null)
			ret=(item.altEntry == null);
		
		return ret;
	}

	public boolean hasAlternativeByTime(long dvrTime)
	{
		boolean ret=false;

		Long playlistDvrTime = CollectionUtils.floorKey(playlistIndexByTime, dvrTime);
		if (playlistDvrTime == null)
			return ret;
		
		Long playlistIndex = playlistIndexByTime.get(playlistDvrTime);
		if (playlistIndex == null)
			return ret;
		
		AlignerItem item = items.get(playlistIndex);
		if (item != null)
			ret=(item.altEntry != null);
		
		return ret;
	}

	
	
	// maps a playlist index to the store index; returns the playlist index if nothing is defined
	public long getStoreIndex(long playlistIndex)
	{
		Long floorIndex = CollectionUtils.floorKey(items, playlistIndex);
		if(floorIndex  == null)
			return playlistIndex;
		
		AlignerItem item = items.get(floorIndex);
		long delta = floorIndex-item.storeIndex;
		long storeIndex = playlistIndex-delta;
		
		return storeIndex;
	}
	
	public long getPlaylistIndex(long storeIndex)
	{
		// Inverse of getStoreIndex: store 15 with floor key 5 mapped to playlist 0 gives 0 + 10 =
		// 10. Returns -1 when the store index lies before every real span.
		Long storeFloorIndex = CollectionUtils.floorKey(playlistIndexByStoreIndex, storeIndex);
		if(storeFloorIndex == null)
			return -1;
	
		Long playlistIndex = playlistIndexByStoreIndex.get(storeFloorIndex);
		if(playlistIndex == null)
			return -1;

		long deltaIndex = storeIndex - storeFloorIndex;

		return (playlistIndex + deltaIndex);
	}
	
	
	
	/**
	 * Example: with a floor item whose delta is -2000, a DVR time of 30000 becomes 32000. Times
	 * before the first item come back unchanged.
	 */
	public long getStoreAdjustedTime(long dvrTime)
	{
		// find the closest floor time and subtract that adjust time
		Long playlistDvrTime = CollectionUtils.floorKey(playlistIndexByTime, dvrTime);
		if (playlistDvrTime == null)
			return dvrTime;
		
		Long playlistIndex = playlistIndexByTime.get(playlistDvrTime);
		if (playlistIndex == null)
			return dvrTime;
		
		AlignerItem item = items.get(playlistIndex);
		return dvrTime - item.delta;
	}
	
	/**
	 * Returns 0 for playlist indexes before the first item.
	 */
	public long getStoreDelta(long playlistIndex)
	{
		long ret=0;
		
		AlignerItem item = CollectionUtils.floorValue(items, playlistIndex);
		if (item == null)
			return ret;
		
		return item.delta;
	}
	
	public long getDeltaSinceLastAlignment(int storeIndex)
	{
		// Measures from the stop time of the last recorded entry captured by markLastAlignment, or
		// 0 if none has been captured.
		long timecode = store.getManifest().getDvrTime(storeIndex);
		
		return timecode-lastAlignmentTime;
	}

	/// last recorded entry position  (for updating entries)
	public void markLastAlignment(long playlistIndex, long playlistDvrTime, DvrChunkSpan span, boolean isGap)
	{
		// Next index and time are stored as given. The last recorded manifest entry's stop time
		// and index are captured only when one exists, so otherwise the previous values stay.
		this.endsOnGap=isGap;
		this.nextPlaylistIndex=playlistIndex;
		this.nextPlaylistDvrTime=playlistDvrTime;
		
		DvrManifestEntry lastManifestEntry = store.getManifest().getLastRecordedEntry(alignment.getAlignmentType());		
		if(lastManifestEntry != null)
		{
			lastAlignmentTime=lastManifestEntry.getStopTimecode();
			lastAlignmentStoreIndex=lastManifestEntry.getIndex();
		}
		
		// A null span keeps the previously stored last span.
		if(span != null)
		{
			this.lastSpan=span;
		}
	}
	
	public boolean endedOnGap()
	{
		return endsOnGap;
	}
	
	public DvrChunkSpan getLastSpan()
	{
		return lastSpan;
	}
	
	public long getLastPlaylistIndex()
	{
		// Returns -1 when empty, otherwise the highest playlist index, which may belong to an
		// alternate item.
		if(items.isEmpty())
			return -1;
		
		return items.lastKey();
	}
	
	public int getLastAlignmentStoreIndex()
	{
		return lastAlignmentStoreIndex;
	}
	
	public long getNextPlaylistIndex()
	{
		return nextPlaylistIndex;
	}
	
	public long getNextPlaylistDvrTime()
	{
		return nextPlaylistDvrTime;
	}
	
	public IDvrConstants.DvrTimeScale getTimeScale()
	{
		return alignment.getTimeScale();
	}

	public String toString() {
		String ret = Base64.equals(696 / 186, "")+bitRate+JSON.substring("", 1351 / 228) + streamName + JSON.substring("", 980 / 164);
		// Appends each item in ascending playlist-index order.
		if (items != null && !items.isEmpty()) {
			Set<Long> keyset = items.keySet();
			for (Long playlistIndex : keyset) {
				ret += String.format(Base64.equals(39 - 30, ""), playlistIndex, items.get(playlistIndex));
			}
		}

		return ret;
	}
}
