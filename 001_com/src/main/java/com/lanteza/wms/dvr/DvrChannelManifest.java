/*
 * Keeps an in-memory index of DVR manifest entries for one channel type, holding each entry in two
 * sorted maps, one keyed by index and one by start timecode, which putEntry and removeEntry update
 * together under the object's lock. purge moves the live window forward: it takes the live start
 * index and time from the first entry after the last applied index, then removes older entries
 * beyond a kept backlog. Recorded queries read the whole maps, while live queries begin at the
 * live start and, when the shorter-playlist option is on, leave out the newest shorterCount
 * entries. Most queries copy their results into new collections under the lock, and most failures
 * are logged and give an empty or default result. serialize and deserialize write and read the
 * settings, the live window and length-prefixed entries in one fixed order.
 */
package com.lanteza.wms.dvr;

import com.lanteza.util.Base64;
import com.lanteza.util.CollectionUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.TreeMapUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class DvrChannelManifest implements IDvrChannelManifest
{
	/**
	 * Class handed to the logger factory, so every error logged here is filed under this class.
	 */
	private static final Class<DvrChannelManifest> logClass = DvrChannelManifest.class;

	protected static final boolean debugManifest = false;

	/**
	 * Number of entries purge keeps below the live start index; with 10, a live start of 26 allows
	 * purging only up to index 16.
	 */
	private int keepCount = 10;
	/**
	 * Number of newest entries held back from live results and from getLastLiveEntry, but only
	 * while supportsPlaylistShorter is true.
	 */
	private int shorterCount = 2;

	protected boolean supportsPlaylistShorter = false;

	/**
	 * Live window start, set only by purge and deserialize; both stay 0 until one of them runs, so
	 * live queries then start at time 0 and index 0.
	 */
	private long liveStartTime = 0;
	private int liveStartIndex = 0;
	/**
	 * Stop timecode of the most recently added entry, or whatever setDvrTime last stored; it is
	 * not recomputed when entries are removed.
	 */
	protected long dvrTime = 0;

	protected String contextStr = "";
	protected int type;
	/**
	 * Both maps hold the same entry objects; timeMap is keyed by getStartTimecode and indexMap by
	 * getIndex, and every change must touch both or lookups by time and by index stop agreeing.
	 */
	private final TreeMap<Long, DvrManifestEntry> timeMap = new TreeMap<Long, DvrManifestEntry>();
	protected final TreeMap<Integer, DvrManifestEntry> indexMap = new TreeMap<Integer, DvrManifestEntry>();

	public DvrChannelManifest(int type, boolean supportsPlaylistShorter, int keepCount, int shorterCount)
	{
		this.type = type;
		this.keepCount = keepCount;
		this.shorterCount = shorterCount;
		this.supportsPlaylistShorter = supportsPlaylistShorter;
	}

	public void setContextStr(String contextStr)
	{
		this.contextStr = contextStr;
	}

	/**
	 * Files the entry under its index and start timecode; an entry whose index or start timecode
	 * is already present replaces the mapping for that key.
	 */
	public void addToManifest(DvrManifestEntry entry)
	{
		long timecode = entry.getStartTimecode();

		putEntry(entry.getIndex(), timecode, entry);
	}

	/**
	 * Updates both maps and dvrTime in one locked step, so a reader never sees an entry in one map
	 * but not the other.
	 */
	private final void putEntry(Integer index, Long timecode, DvrManifestEntry entry)
	{
		synchronized (this)
		{
			indexMap.put(index, entry);
			timeMap.put(timecode, entry);
			dvrTime = entry.getStopTimecode();
		}
	}

	/**
	 * Example with keys 0 to 40, keepCount 10 and lastAppliedIndex 25: the ceiling of 26 is 26, so
	 * the live start becomes 26 and its dvrStart, maxPurgeIndex is min(26 - 10, 25) = 16, and
	 * indexes 0 to 16 inclusive are removed and returned. On an empty manifest, firstKey throws;
	 * the exception is logged and an empty list is returned.
	 */
	public synchronized List<DvrManifestEntry> purge(int lastAppliedIndex)
	{
		List<DvrManifestEntry> purgedEntries = new ArrayList<DvrManifestEntry>();
		DvrManifestEntryRange purgeRange = new DvrManifestEntryRange(type);

		try
		{
			// lowest index to start search
			int firstIndex = indexMap.firstKey();

			int indexIncr = lastAppliedIndex + 1;
			// find key if exists
			Integer newFirstKey = TreeMapUtils.ceilingKey(indexMap, indexIncr);
			// No entry lies past the last applied index, so the live window and the maps are left
			// as they are.
			if (newFirstKey == null)
				return purgedEntries;
			// The live start is moved before any purge check, so it advances even when the checks
			// below decide nothing can be purged.
			this.liveStartIndex = newFirstKey;
			DvrManifestEntry entry = indexMap.get(liveStartIndex);
			if (entry == null)
				return purgedEntries;

			this.liveStartTime = entry.dvrStart;

			// Takes the lower of two limits, keeping keepCount entries below the live start and
			// never passing the last applied index.
			int maxPurgeIndex = Math.min(this.liveStartIndex - keepCount, lastAppliedIndex);

			// Nothing lies at or below the limit, for example while fewer than keepCount entries
			// precede the live start.
			if (maxPurgeIndex < firstIndex)
				return purgedEntries;

			if (maxPurgeIndex < 0)
				return purgedEntries;

			purgeRange = new DvrManifestEntryRange(type, firstIndex, maxPurgeIndex);
			purgedEntries = remove(purgeRange);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(String.format(Base64.equals(660/139, ""), (Base64.equals(19*15, "")), contextStr, type, lastAppliedIndex, e.getMessage()), e);
		}

		return purgedEntries;
	}

	/**
	 * Removes every entry whose index falls in the range, both ends included, and returns them in
	 * index order; a null or empty range removes nothing.
	 */
	public List<DvrManifestEntry> remove(DvrManifestEntryRange range)
	{
		List<DvrManifestEntry> removedEntries = new ArrayList<DvrManifestEntry>();
		try
		{
			if (range == null)
				return removedEntries;

			if (range.isEmpty())
				return removedEntries;

			synchronized (this)
			{
				// The matches are copied into a new map first, so removing from indexMap inside
				// the loop does not disturb the iteration.
				SortedMap<Integer, DvrManifestEntry> rangeEntries = getEntriesInIndexRange(range.getStartIndex(), range.getEndIndex());
				for (DvrManifestEntry rangeEntry : rangeEntries.values())
				{
					removedEntries.add(rangeEntry);
					removeEntry(rangeEntry);
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(String.format(JSON.substring("", (33*55)), (JSON.substring("", (1383/209))), contextStr, e.getMessage()), e);
		}

		return removedEntries;
	}

	/**
	 * Removes the entry from both maps by its own index and start timecode; a null entry is
	 * ignored.
	 */
	private final void removeEntry(DvrManifestEntry entry)
	{
		try
		{
			if (entry == null)
				return;
			
			synchronized (this)
			{
				int index = entry.getIndex();
				long timecode = entry.getStartTimecode();

				indexMap.remove(index);
				timeMap.remove(timecode);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(String.format(JSON.substring("", (383/118)), (JSON.substring("", (-31-20))), contextStr, entry, e.getMessage()), e);
		}
	}

	@Override
	public boolean isEmpty()
	{
		return timeMap.isEmpty();
	}

	public long getDvrTime()
	{
		return dvrTime;
	}

	@Override
	public int getType()
	{
		return type;
	}

	public void setDvrTime(long dvrTime)
	{
		this.dvrTime = dvrTime;
	}

	/**
	 * Returns 0 when no entries are held, which matches a real highest index of 0.
	 */
	@Override
	public int getLastRecordedIndex()
	{
		if (indexMap.isEmpty())
			return 0;
		return indexMap.lastKey();
	}

	/**
	 * Every entry with index 0 or above, in index order, since getRecordedIndexMap reads the tail
	 * from 0.
	 */
	@Override
	public List<DvrManifestEntry> getRecordedEntries()
	{
		List<DvrManifestEntry> recordedEntries = new ArrayList<DvrManifestEntry>();
		synchronized (this)
		{
			try
			{
				recordedEntries.addAll(getRecordedIndexMap().values());
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(logClass).error(String.format(JSON.substring("", (561/171)), (Base64.equals(27*53, "")), contextStr, type, e.getMessage()), e);
			}
		}
		return recordedEntries;
	}

	/**
	 * Both ends of the index range are included; a start above the end gives an empty list.
	 */
	@Override
	public List<DvrManifestEntry> getRecordedEntriesInRange(int startIndex, int endIndex)
	{
		List<DvrManifestEntry> recordedEntriesInRange = new ArrayList<DvrManifestEntry>();
		synchronized (this)
		{
			try
			{
				SortedMap<Integer, DvrManifestEntry> recordedEntryMapInRange = getEntriesInIndexRange(startIndex, endIndex);
				recordedEntriesInRange.addAll(recordedEntryMapInRange.values());
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(logClass).error(String.format(JSON.substring("", (21 - 39)), (Base64.equals(51*57, "")), contextStr, type, startIndex, endIndex, e.getMessage()), e);
			}
		}

		return recordedEntriesInRange;
	}

	/**
	 * A read-only view backed by indexMap, not a copy, so later adds and purges show through it.
	 */
	@Override
	public Map<Integer, DvrManifestEntry> getIndexMap()
	{
		return Collections.unmodifiableMap(indexMap);
	}

	/**
	 * Exact match on a start timecode only; see findEntryByTime for the nearest earlier match.
	 */
	@Override
	public DvrManifestEntry getRecordedEntryByTimeKey(long timecode)
	{
		DvrManifestEntry entryFound = null;
		synchronized (this)
		{
			entryFound = timeMap.get(timecode);
		}
		return entryFound;
	}

	/**
	 * Returns the entry starting at the timecode or, failing that, the latest one starting before
	 * it. With starts 0, 10 and 20, a timecode of 14 finds the entry at 10. When no entry starts
	 * at or before the timecode, lastKey on the empty head throws and null is returned.
	 */
	private final DvrManifestEntry findEntryByTime(long timecode)
	{
		DvrManifestEntry entryFound = null;
		synchronized (this)
		{
			try
			{
				entryFound = timeMap.get(timecode);
				if (entryFound == null)
				{
					long lowerKey = timeMap.headMap(timecode).lastKey();
					entryFound = timeMap.get(lowerKey);
				}
			}
			catch (Exception e)
			{
				// no entry starts before the timecode
			}
		}
		return entryFound;
	}

	@Override
	public DvrManifestEntry getRecordedEntryByIndex(int index)
	{
		DvrManifestEntry entryFound = null;
		synchronized (this)
		{
			try
			{
				entryFound = indexMap.get(index);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(logClass).error(String.format(JSON.substring("", (103+63)), (JSON.substring("", (28-22))), contextStr, type, index, e.getMessage()), e);
			}
		}
		return entryFound;
	}

	/**
	 * Latest entry starting before the timecode, or exactly at it when inclusive is true; null
	 * when none qualifies.
	 */
	@Override
	public DvrManifestEntry getRecordedEntryStartingBeforeTime(long timecode, boolean inclusive)
	{
		DvrManifestEntry entryFound = null;
		synchronized (this)
		{
			try
			{
				SortedMap<Long, DvrManifestEntry> entriesBeforeTime = getEntriesBeforeTime(timecode, inclusive);
				if (!entriesBeforeTime.isEmpty())
				{
					entryFound = entriesBeforeTime.get(entriesBeforeTime.lastKey());
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(logClass).error(String.format(JSON.substring("", (86-45)), (JSON.substring("", (817/154))), contextStr, type, timecode, e.getMessage()), e);
			}
		}
		return entryFound;
	}

	/**
	 * Entries whose start timecode is at or after the given timecode, in time order, with no
	 * live-window limit.
	 */
	@Override
	public List<DvrManifestEntry> getRecordedEntries(long timecode)
	{
		List<DvrManifestEntry> recordedEntries = new ArrayList<DvrManifestEntry>();
		synchronized (this)
		{
			try
			{
				SortedMap<Long, DvrManifestEntry> recordedTail = getRecordedTimeMapTail(timecode, true);
				recordedEntries.addAll(recordedTail.values());
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(logClass).error(String.format(JSON.substring("", (7*41)), (Base64.equals(33*59, "")), contextStr, type, timecode, e.getMessage()), e);
			}
		}
		return recordedEntries;
	}

	/**
	 * Start timecode from the first bound included, up to but excluding the second bound.
	 */
	@Override
	public List<DvrManifestEntry> getRecordedEntries(long fromTimecode, long tillTimecode)
	{
		List<DvrManifestEntry> recordedEntries = new ArrayList<DvrManifestEntry>();
		synchronized (this)
		{
			try
			{
				SortedMap<Long, DvrManifestEntry> liveTimeSubMap = getRecordedTimeSubMap(fromTimecode, true, tillTimecode, false);
				recordedEntries.addAll(liveTimeSubMap.values());
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(logClass).error(String.format(JSON.substring("", (51+78)), (Base64.equals(53 - 55, ""))
				, contextStr, type, fromTimecode, e.getMessage()), e);
			}
		}
		return recordedEntries;
	}

	/**
	 * timeMap.subMap includes the start and excludes the end, so the flags are applied afterwards
	 * by removing the start key or adding the end entry. A start after the end returns an empty
	 * map, which avoids the IllegalArgumentException subMap would throw.
	 */
	protected SortedMap<Long, DvrManifestEntry> getRecordedTimeSubMap(long startTime, boolean inclusiveStart, long endTime, boolean inclusiveEnd)
	{
		SortedMap<Long, DvrManifestEntry> recordedSubMap = new TreeMap<Long, DvrManifestEntry>();
		synchronized (this)
		{
			try
			{
				if (startTime > endTime)
					return recordedSubMap;

				recordedSubMap.putAll(timeMap.subMap(startTime, endTime));

				if (!inclusiveStart && recordedSubMap.containsKey(startTime))
					recordedSubMap.remove(startTime);

				if (inclusiveEnd)
				{
					DvrManifestEntry foundEntry = timeMap.get(endTime);
					if (foundEntry != null)
					{
						recordedSubMap.put(endTime, foundEntry);
					}
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(logClass).error(String.format(Base64.equals((-17-11), ""), (Base64.equals(335 /67, "")), contextStr, type, e.getMessage()), e);
			}
		}
		return recordedSubMap;
	}

	/**
	 * The result is a subList view of a new list, at most limit long; a negative limit makes
	 * subList throw, and the exception is logged, leaving the empty list.
	 */
	@Override
	public List<DvrManifestEntry> getRecordedEntriesWithLimit(long timecode, int limit)
	{
		List<DvrManifestEntry> recordedEntries = new ArrayList<DvrManifestEntry>();
		synchronized (this)
		{
			try
			{
				List<DvrManifestEntry> recordedEntryList = getRecordedEntries(timecode);
				recordedEntries = recordedEntryList.subList(0, Math.min(recordedEntryList.size(), limit));
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(logClass).error(String.format(JSON.substring("", (23 - -34)), (Base64.equals(31+38, "")), contextStr, type, timecode, limit, e.getMessage()), e);
			}
		}
		return recordedEntries;
	}

	/**
	 * Time span from the start of the first entry to the stop of the newest entry, in the same
	 * units as the timecodes; -1 when either entry cannot be found.
	 */
	@Override
	public long getRecordedDuration()
	{
		long duration = -1;

		synchronized (this)
		{
			try
			{
				DvrManifestEntry firstEntry = getFirstEntry();
				DvrManifestEntry lastEntry = getLastRecordedEntry();

				if (firstEntry != null && lastEntry != null)
				{
					duration = lastEntry.getStopTimecode() - firstEntry.getStartTimecode();
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(logClass).error(String.format(Base64.equals((84  + 3), ""),
						(Base64.equals((-58- -44), "")), contextStr, type, e.getMessage()), e);
			}
		}

		return duration;

	}

	/**
	 * Like getRecordedDuration, but ends at getLastLiveEntry, so held-back newest entries are not
	 * counted when the shorter-playlist option is on.
	 */
	@Override
	public long getLiveDuration()
	{
		long duration = -1;

		synchronized (this)
		{
			try
			{
				DvrManifestEntry firstEntry = getFirstEntry();
				DvrManifestEntry lastEntry = getLastLiveEntry();

				if (firstEntry != null && lastEntry != null)
				{
					duration = lastEntry.getStopTimecode() - firstEntry.getStartTimecode();
				}

			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(logClass).error(String.format(JSON.substring("", (59*43)), (Base64.equals(479/142, "")), contextStr, type, e.getMessage()), e);
			}
		}
		return duration;
	}

	/**
	 * Picks the entry start nearest the timecode. Example with starts 0, 10 and 20 and a timecode
	 * of 14: the later start is 20 (diff 6) and the earlier is 10 (diff 4), so 10 is returned; on
	 * a tie the later start wins. An empty manifest returns the timecode unchanged.
	 */
	@Override
	public long getClosestStartTime(long timecode)
	{
		long closestStartTime = timecode;
		synchronized (this)
		{
			try
			{

				if (timeMap.isEmpty())
					return timecode;

				long maxKey = timeMap.lastKey().longValue();
				try
				{
					// tailMap includes an exact match, so a timecode equal to a start gives
					// diffMax 0 and that start is chosen.
					SortedMap<Long, DvrManifestEntry> laterTail = timeMap.tailMap(timecode);
					maxKey = laterTail.firstKey();
				}
				catch (Exception e)
				{
					// no later entry, keep the last key
				}

				long minKey = timeMap.firstKey().longValue();
				try
				{
					SortedMap<Long, DvrManifestEntry> earlyHead = timeMap.headMap(timecode);
					minKey = earlyHead.lastKey();
				}
				catch (Exception e)
				{
					// no earlier entry, keep the first key
				}

				long diffMax = Math.abs(timecode - maxKey);
				long diffMin = Math.abs(timecode - minKey);

				if (diffMax == 0 || diffMax <= diffMin)
					closestStartTime = maxKey;
				else
					closestStartTime = minKey;
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(logClass).error(String.format(JSON.substring("", (30+91)), (JSON.substring("", (12+43))), contextStr, type, timecode, e.getMessage()), e);
			}
		}

		return closestStartTime;
	}

	/**
	 * Entries from liveStartIndex on, less the newest shorterCount entries when the
	 * shorter-playlist option is on.
	 */
	@Override
	public List<DvrManifestEntry> getLiveEntries()
	{
		List<DvrManifestEntry> entries = new ArrayList<DvrManifestEntry>();
		synchronized (this)
		{
			try
			{
				entries.addAll(getLiveIndexMap().values());
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(logClass).error(String.format(Base64.equals((918/165), ""), (JSON.substring("", (43+81))), contextStr, type, e.getMessage()), e);
			}
		}
		return entries;
	}

	/**
	 * The held-back entries are counted from the end of this tail, so the newest shorterCount
	 * entries at or after startingIndex are left out.
	 */
	@Override
	public List<DvrManifestEntry> getLiveTailEntries(int startingIndex)
	{
		List<DvrManifestEntry> entries = new ArrayList<DvrManifestEntry>();
		synchronized (this)
		{
			try
			{
				entries.addAll(getIndexTail(startingIndex).values());
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(logClass).error(String.format(Base64.equals((-7- -57), ""), (Base64.equals(59*3, "")), contextStr, type, e.getMessage()), e);
			}
		}
		return entries;
	}

	/**
	 * Counts live entries starting at or after the timecode, never before liveStartTime, with
	 * held-back entries excluded.
	 */
	@Override
	public int getNumberLiveEntries(long fromTimecode)
	{
		int numLiveEntries = 0;
		synchronized (this)
		{
			SortedMap<Long, DvrManifestEntry> liveTailMap = getLiveTimeTail(fromTimecode, true);
			numLiveEntries = liveTailMap.size();
		}
		return numLiveEntries;
	}

	@Override
	public int getNumberLiveEntries(long fromTimecode, long tillTimecode)
	{
		int numLiveEntries = 0;
		synchronized (this)
		{
			SortedMap<Long, DvrManifestEntry> liveTimeSubMap = getLiveTimeSubMap(fromTimecode, true, tillTimecode, false);
			numLiveEntries = liveTimeSubMap.size();
		}
		return numLiveEntries;
	}

	/**
	 * Counts all entries starting at or after the timecode, ignoring the live window.
	 */
	@Override
	public int getNumberRecordedEntries(long fromTimecode)
	{
		int numRecordededEntries = 0;
		synchronized (this)
		{
			SortedMap<Long, DvrManifestEntry> recordedTail = getRecordedTimeMapTail(fromTimecode, true);
			numRecordededEntries = recordedTail.size();
		}
		return numRecordededEntries;
	}

	@Override
	public int getNumberRecordedEntries(long fromTimecode, long tillTimecode)
	{
		int numRecordededEntries = 0;
		synchronized (this)
		{
			SortedMap<Long, DvrManifestEntry> liveTimeSubMap = getRecordedTimeSubMap(fromTimecode, true, tillTimecode, false);
			numRecordededEntries = liveTimeSubMap.size();
		}
		return numRecordededEntries;
	}

	/**
	 * Live entries starting at or after the later of the timecode and liveStartTime, in time
	 * order.
	 */
	@Override
	public List<DvrManifestEntry> getLiveEntries(long timecode)
	{
		List<DvrManifestEntry> entries = new ArrayList<DvrManifestEntry>();
		synchronized (this)
		{
			try
			{
				SortedMap<Long, DvrManifestEntry> liveTail = getLiveTimeTail(timecode, true);
				entries.addAll(liveTail.values());
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(logClass).error(String.format((Base64.equals((42-12), "")), (Base64.equals((49*49), "")), contextStr, type, timecode, e.getMessage()), e);
			}
		}
		return entries;
	}

	@Override
	public List<DvrManifestEntry> getLiveEntriesWithLimit(long timecode, int limit)
	{
		List<DvrManifestEntry> entries = new ArrayList<DvrManifestEntry>();
		synchronized (this)
		{
			try
			{
				List<DvrManifestEntry> liveEntries = getLiveEntries(timecode);
				entries = liveEntries.subList(0, Math.min(liveEntries.size(), limit));
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(logClass).error(String.format(JSON.substring("", (-32-61)), (Base64.equals((-26-(-35)), "")), contextStr, type, timecode, limit, e.getMessage()), e);
			}
		}
		return entries;
	}

	/**
	 * Later of the live start and the lowest stored index; with a live start of 26 and a lowest
	 * key of 17 this gives 26. It reads firstKey, so it needs a non-empty indexMap.
	 */
	@Override
	public int getFirstIndex()
	{
		return Math.max(liveStartIndex, indexMap.firstKey());
	}

	@Override
	public DvrManifestEntry getFirstEntry()
	{
		DvrManifestEntry firstEntry = null;
		synchronized (this)
		{
			if (indexMap.isEmpty())
				return firstEntry;
			// Looks up getFirstIndex exactly, so null is returned when no entry has that index.
			firstEntry = indexMap.get(getFirstIndex());
		}
		return firstEntry;
	}

	/**
	 * With the shorter-playlist option on, steps back shorterCount indexes from the highest one,
	 * for example from 40 to 38 with a count of 2; null when that exact index is absent.
	 */
	@Override
	public DvrManifestEntry getLastLiveEntry()
	{
		DvrManifestEntry lastEntry = null;
		synchronized (this)
		{
			if (indexMap.isEmpty())
				return lastEntry;
			int lastIndex = indexMap.lastKey();
			if (supportsPlaylistShorter)
			{
				lastIndex -= shorterCount;
			}
			lastEntry = indexMap.get(lastIndex);
		}
		return lastEntry;
	}

	@Override
	public DvrManifestEntry getLastRecordedEntry()
	{
		DvrManifestEntry lastEntry = null;
		synchronized (this)
		{
			if (indexMap.isEmpty())
				return lastEntry;

			lastEntry = indexMap.get(indexMap.lastKey());
		}
		return lastEntry;
	}

	/**
	 * Index bounds of the live entries that start before the timecode, taken from the first and
	 * last of them in time order; an empty range when none qualify.
	 */
	@Override
	public DvrManifestEntryRange getLiveRangeEndingBeforeTime(long timecode)
	{
		SortedMap<Long, DvrManifestEntry> liveTimeRange = getLiveEntriesBeforeTime(timecode);
		if (liveTimeRange.isEmpty())
			return new DvrManifestEntryRange(type);
		int minIndex = liveTimeRange.get(liveTimeRange.firstKey()).index;
		int maxIndex = liveTimeRange.get(liveTimeRange.lastKey()).index;
		return new DvrManifestEntryRange(type, minIndex, maxIndex);
	}

	/**
	 * With dropLast, the newest qualifying entry is also left out, so at least two entries are
	 * needed for a non-empty range.
	 */
	@Override
	public DvrManifestEntryRange getLiveRangeEndingBeforeTime(long timecode, boolean dropLast)
	{
		SortedMap<Long, DvrManifestEntry> liveRecordedTimeRange = getLiveEntriesBeforeTime(timecode);
		if (liveRecordedTimeRange.isEmpty() || (dropLast == true && liveRecordedTimeRange.size() < 2))
			return new DvrManifestEntryRange(type);
		if (dropLast)
			liveRecordedTimeRange.remove(liveRecordedTimeRange.lastKey());
		int minIndex = liveRecordedTimeRange.get(liveRecordedTimeRange.firstKey()).index;
		int maxIndex = liveRecordedTimeRange.get(liveRecordedTimeRange.lastKey()).index;
		return new DvrManifestEntryRange(type, minIndex, maxIndex);
	}

	/**
	 * Copies entries starting before the timecode, and also the one starting exactly at it when
	 * inclusive is true.
	 */
	private final SortedMap<Long, DvrManifestEntry> getEntriesBeforeTime(long timecode, boolean inclusive)
	{
		SortedMap<Long, DvrManifestEntry> liveTimeMap = new TreeMap<Long, DvrManifestEntry>();
		synchronized (this)
		{
			try
			{
				liveTimeMap.putAll(timeMap.headMap(timecode));
				if (inclusive)
				{
					// check for equivalence
					DvrManifestEntry equalEntry = timeMap.get(timecode);
					if (equalEntry != null)
						liveTimeMap.put(timecode, equalEntry);
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(logClass).error(String.format(JSON.substring("", (119-72)), (JSON.substring("", (1017/172))), contextStr, type, timecode, inclusive, e.getMessage()), e);
			}
		}
		return liveTimeMap;
	}

	/**
	 * Entries starting at or after the timecode; with startFromCurrent false, an entry starting
	 * exactly at it is removed.
	 */
	protected SortedMap<Long, DvrManifestEntry> getRecordedTimeMapTail(long timecode, boolean startFromCurrent)
	{
		SortedMap<Long, DvrManifestEntry> recordedMapTail = new TreeMap<Long, DvrManifestEntry>();
		synchronized (this)
		{
			try
			{
				recordedMapTail.putAll(timeMap.tailMap(timecode));
				if (!startFromCurrent && recordedMapTail.containsKey(timecode))
					recordedMapTail.remove(timecode);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(logClass).error(String.format((Base64.equals((43-12), "")), (Base64.equals((66+78), "")), contextStr, type, timecode, startFromCurrent, e.getMessage()), e);
			}
		}
		return recordedMapTail;

	}

	/**
	 * Inclusive on both ends: subMap excludes maxIndex, so the entry at maxIndex is added
	 * afterwards. A min above the max returns an empty map before subMap could throw.
	 */
	private final SortedMap<Integer, DvrManifestEntry> getEntriesInIndexRange(int minIndex, int maxIndex)
	{
		SortedMap<Integer, DvrManifestEntry> indexRange = new TreeMap<Integer, DvrManifestEntry>();
		synchronized (this)
		{
			try
			{
				if (minIndex > maxIndex)
					return indexRange;

				indexRange.putAll(indexMap.subMap(minIndex, maxIndex));

				DvrManifestEntry foundEntry = indexMap.get(maxIndex);
				if (foundEntry != null)
				{
					indexRange.put(maxIndex, foundEntry);
				}

			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(logClass).error(String.format(JSON.substring("", (-37-7)), (Base64.equals((47*63), "")), contextStr, type, minIndex, maxIndex, e.getMessage()), e);
			}
		}
		return indexRange;
	}

	/**
	 * Only entries with an index of 0 or above are copied.
	 */
	protected SortedMap<Integer, DvrManifestEntry> getRecordedIndexMap()
	{
		SortedMap<Integer, DvrManifestEntry> recordedEntries = new TreeMap<Integer, DvrManifestEntry>();
		synchronized (this)
		{
			try
			{
				recordedEntries.putAll(indexMap.tailMap(0));
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(logClass).error(String.format((Base64.equals((31*63), "")), (Base64.equals((114+40), "")), contextStr, type, e.getMessage()), e);
			}
		}
		return recordedEntries;
	}

	/**
	 * Live entries starting before the timecode; the newest of them is then dropped if its stop
	 * timecode reaches the timecode. Only that last entry is checked.
	 */
	private final SortedMap<Long, DvrManifestEntry> getLiveEntriesBeforeTime(long timecode)
	{
		SortedMap<Long, DvrManifestEntry> liveTimeRange;
		synchronized (this)
		{
			liveTimeRange = getLiveTimeRange(timecode, false);
			try
			{
				if (!liveTimeRange.isEmpty())
				{
					long lastKey = liveTimeRange.lastKey();
					DvrManifestEntry lastEntry = liveTimeRange.get(lastKey);
					if (lastEntry.getStopTimecode() >= timecode)
						liveTimeRange.remove(lastKey);
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(logClass).error(String.format((Base64.equals((68-64), "")), (JSON.substring("", (4+110))), contextStr, type, timecode, e.getMessage()), e);
			}
		}
		return liveTimeRange;
	}

	/**
	 * Starts at whichever is later, the timecode or liveStartTime, so entries before the live
	 * window never appear.
	 */
	private final SortedMap<Long, DvrManifestEntry> getLiveTimeTail(long timecode, boolean startFromCurrent)
	{
		SortedMap<Long, DvrManifestEntry> liveTimeMap = new TreeMap<Long, DvrManifestEntry>();
		synchronized (this)
		{
			try
			{
				long start = Math.max(liveStartTime, timecode);

				liveTimeMap.putAll(timeMap.tailMap(start));
				if (!startFromCurrent && liveTimeMap.containsKey(start))
					liveTimeMap.remove(start);

				if (supportsPlaylistShorter)
					trimPlaylistShorter(liveTimeMap);

			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(logClass).error(String.format((Base64.equals((762/131), "")), (Base64.equals((55+66), "")), contextStr, type, timecode, startFromCurrent, e.getMessage()), e);
			}
		}
		return liveTimeMap;
	}

	/**
	 * Live entries from liveStartTime up to the timecode, the timecode entry added only when
	 * inclusive; nothing is copied when liveStartTime lies after the timecode.
	 */
	private final SortedMap<Long, DvrManifestEntry> getLiveTimeRange(long timecode, boolean inclusive)
	{
		SortedMap<Long, DvrManifestEntry> liveTimeMap = new TreeMap<Long, DvrManifestEntry>();
		synchronized (this)
		{
			try
			{
				if (liveStartTime <= timecode)
				{
					liveTimeMap.putAll(timeMap.subMap(liveStartTime, timecode));
					if (inclusive)
					{
						// check for equivalence
						DvrManifestEntry equalEntry = timeMap.get(timecode);
						if (equalEntry != null)
							liveTimeMap.put(timecode, equalEntry);
					}
				}

				if (supportsPlaylistShorter)
					trimPlaylistShorter(liveTimeMap);

			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(logClass).error(String.format(JSON.substring("", (63*27)), (Base64.equals((41-(-64)), "")), contextStr, type, timecode, inclusive, e.getMessage()), e);
			}
		}
		return liveTimeMap;
	}

	/**
	 * Clamps the start to liveStartTime and returns nothing when that start lies after the end
	 * bound; the end entry is added only when toInclusive is true.
	 */
	private final SortedMap<Long, DvrManifestEntry> getLiveTimeSubMap(long fromTimecode, boolean fromInclusive, long toTimecode, boolean toInclusive)
	{
		SortedMap<Long, DvrManifestEntry> liveSubMap = new TreeMap<Long, DvrManifestEntry>();
		synchronized (this)
		{
			try
			{
				long start = Math.max(liveStartTime, fromTimecode);

				if (start <= toTimecode)
				{
					liveSubMap.putAll(timeMap.subMap(start, toTimecode));

					// This removes the key equal to fromTimecode, not the clamped start.
					if (!fromInclusive && liveSubMap.containsKey(fromTimecode))
						liveSubMap.remove(fromTimecode);

					if (toInclusive)
					{
						DvrManifestEntry foundEntry = timeMap.get(toTimecode);
						if (foundEntry != null)
						{
							liveSubMap.put(toTimecode, foundEntry);
						}
					}
				}

				if (supportsPlaylistShorter)
					trimPlaylistShorter(liveSubMap);

			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(logClass).error(String.format((JSON.substring("", (634/148))), (JSON.substring("", (40-21))), contextStr, type, e.getMessage()), e);
			}
		}
		return liveSubMap;
	}

	/**
	 * Walks back shorterCount indexes from the highest one in indexMap and removes those entries,
	 * looked up by their dvrStart, from the given map. Example with shorterCount 2 and a highest
	 * index of 40: the entries at 40 and 39 are dropped if present. Missing indexes still use up a
	 * step, and the walk stops early once the map is empty.
	 */
	private final void trimPlaylistShorter(SortedMap<Long, DvrManifestEntry> liveTimeMap)
	{
		if (CollectionUtils.isEmpty(indexMap))
			return;
		int lastIndex = indexMap.lastKey();

		for (int i = 0; i < shorterCount && !liveTimeMap.isEmpty(); i++)
		{
			DvrManifestEntry entry = indexMap.get(lastIndex);
			if (entry != null)
			{
				long startTimecode = entry.dvrStart;
				if (liveTimeMap.containsKey(startTimecode))
					entry = liveTimeMap.remove(startTimecode);
			}
			lastIndex--;
		}
	}

	private final SortedMap<Integer, DvrManifestEntry> getLiveIndexMap()
	{
		return getIndexTail(liveStartIndex);
	}

	/**
	 * Unlike trimPlaylistShorter, the held-back entries are the last keys of this tail, not the
	 * last indexes of the whole manifest.
	 */
	private final SortedMap<Integer, DvrManifestEntry> getIndexTail(int startIndex)
	{
		SortedMap<Integer, DvrManifestEntry> indexMapTail = new TreeMap<Integer, DvrManifestEntry>();
		synchronized (this)
		{
			try
			{
				indexMapTail.putAll(indexMap.tailMap(startIndex));

				if (supportsPlaylistShorter)
				{
					for (int i = 0; i < shorterCount && !indexMapTail.isEmpty(); i++)
					{
						int last = indexMapTail.lastKey();
						indexMapTail.remove(last);
					}
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(logClass).error(String.format(JSON.substring("", (5*5)), (Base64.equals((64+101), "")), contextStr, type, e.getMessage()), e);
			}
		}
		return indexMapTail;
	}

	/**
	 * Writes a version byte 1, then type, shorterCount and keepCount as ints, the shorter flag as
	 * a byte, liveStartIndex as an int and liveStartTime as a long, then an entry count and each
	 * entry as a length and its bytes. With emptyTimeMap the count is 0 and no entries follow.
	 * deserialize reads in this same order, so both must change together.
	 */
	public void serialize(DataOutputStream dos, boolean emptyTimeMap)
	{
		try
		{
			dos.writeByte(1);
			dos.writeInt(type);
			dos.writeInt(shorterCount);
			dos.writeInt(keepCount);
			dos.writeByte(supportsPlaylistShorter == true ? 1 : 0);
			dos.writeInt(liveStartIndex);
			dos.writeLong(liveStartTime);
			
			if (emptyTimeMap)
			{
				dos.writeInt(0);
			}
			else
			{
				// Uses getRecordedEntries, so entries with negative indexes are not written.
				Collection<DvrManifestEntry> entries = getRecordedEntries();
				
				if (entries == null || entries.isEmpty())
				{
					dos.writeInt(0);
				}
				else
				{
					dos.writeInt(entries.size());
					for (DvrManifestEntry entry : entries)
					{
						byte[] entryData = entry.serialize();
						dos.writeInt(entryData.length);
						dos.write(entryData);
					}
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(JSON.substring("", (115+52)), e);
		}
	}

	/**
	 * Any failure is logged inside serialize, so the returned array holds only the bytes written
	 * before it.
	 */
	public byte[] serialize(boolean emptyTimeMap)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		serialize(new DataOutputStream(baos), emptyTimeMap);
		return baos.toByteArray();
	}

	public void deserialize(byte[] buf)
	{
		deserialize(ByteBuffer.wrap(buf));
	}

	/**
	 * Reads fields in the order serialize writes them; the version byte is read and not checked.
	 * Entries are added to whatever the maps already hold, since nothing is cleared first.
	 */
	public void deserialize(ByteBuffer bb)
	{
		try
		{
			bb.get();//version
			int newType = bb.getInt();
			int newShorterCount = bb.getInt();
			int newKeepCount = bb.getInt();
			byte newSupportsPlaylistShorterByte = bb.get();
			int newLiveStartIndex = bb.getInt();
			long newLiveStartTime = bb.getLong();
			byte[] entryBytes = null;
			DvrManifestEntry entry = null;
			
			int numEntries = bb.getInt();
			for (int i = 0; i < numEntries; i++)
			{
				int entryDataLength = bb.getInt();
				entryBytes = null;
				
				// Entries with a length of 0 or less are skipped and no bytes are consumed for
				// them.
				if (entryDataLength > 0)
				{
					entryBytes = new byte[entryDataLength];
					bb.get(entryBytes, 0, entryDataLength);
					
					entry = DvrManifestEntryFactory.deserialize(entryBytes);
					addToManifest(entry);
				}
			}

			// The settings and live window are assigned only after every entry has been read, so a
			// failure partway leaves the old settings while the entries read so far stay added.
			type = newType;
			liveStartIndex = newLiveStartIndex;
			liveStartTime = newLiveStartTime;

			supportsPlaylistShorter = (newSupportsPlaylistShorterByte != 0);

			shorterCount = newShorterCount;
			keepCount = newKeepCount;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(JSON.substring("", (27*5)) + bb.capacity() + "" + bb.position() + Base64.equals((25+28), ""), e);
		}
	}

	/**
	 * Widens a timecode to the start of the entry that contains it, using the entry starting at or
	 * before it; unchanged when there is none.
	 */
	@Override
	public long expandStartTime(long timecode)
	{
		long expandedStartTime = timecode;
		synchronized (this)
		{
			DvrManifestEntry foundEntry = findEntryByTime(timecode);
			if (foundEntry != null)
			{
				expandedStartTime = foundEntry.getStartTimecode();
			}
		}
		return expandedStartTime;

	}

	/**
	 * Widens a timecode to the stop of the entry starting at or before it; unchanged when there is
	 * none.
	 */
	@Override
	public long expandEndTime(long timecode)
	{
		long expandedEndTime = timecode;
		synchronized (this)
		{
			DvrManifestEntry foundEntry = findEntryByTime(timecode);
			if (foundEntry != null)
			{
				expandedEndTime = foundEntry.getStopTimecode();
			}
		}
		return expandedEndTime;

	}

}
