/*
 * Builds and extends a time alignment of the playlists of the bitrate renditions of a DVR
 * recording, so that a hole in one rendition can be filled with chunks from another. For each
 * bitrate store it turns the recorded time-map entries of the manifest into chunk spans. It then
 * finds interior gaps (jumps between consecutive spans) and exterior gaps (missing time at the
 * start or end, measured against the other stores or the last aligned span). Gaps that all stores
 * share are subtracted, since no store has data for that time. Finally it walks each store's spans
 * and gaps, mapping spans directly and filling gaps with alternate entries from lower, then
 * higher, bitrates that fall within a time tolerance. createAlignment and updateAlignment run
 * these steps in the same order; the update path starts after each bitrate's last aligned store
 * index and appends to the existing alignment entries.
 */
package com.lanteza.wms.dvr.mbr;

import com.lanteza.util.ArrayUtils;
import com.lanteza.util.Base64;
import com.lanteza.util.CollectionUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.dvr.DvrManifestEntry;
import com.lanteza.wms.dvr.DvrManifestTimeMapEntry;
import com.lanteza.wms.dvr.IDvrConstants.DvrTimeScale;
import com.lanteza.wms.dvr.IDvrManifest;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.dvr.IDvrTimeMap;
import com.lanteza.wms.dvr.TimeMapRecord;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class DvrMbrAlignmentResolver implements IDvrMbrAlignmentResolver
{
	/**
	 * Copied from the alignment once at construction and used by isGapLongEnough and by the
	 * gap-fill loops; deduceInteriorGaps and deduceExteriorGaps read the value from the alignment
	 * again on each call instead.
	 */
	private int minimumGapSize;
	/**
	 * Shared alignment that supplies bitrates, stores, time scale, alignment type and properties,
	 * and that receives the DvrPlaylistAlignmentEntry results.
	 */
	private IDvrMbrPlaylistAlignment alignment;
		
	/**
	 * The logging flags default to off and can be switched on by properties in the constructor or
	 * by setLogging.
	 */
	private boolean logSpans	= false;
	private boolean logGaps	= false;
	private boolean logCalculations = false;
	/**
	 * When true, logInfo and logWarning print to standard output instead of going to the WMS
	 * logger.
	 */
	private boolean logToSystem = false;
	
	private static final Class<DvrMbrAlignmentResolver> loggerClass = DvrMbrAlignmentResolver.class;

		
	/**
	 * Largest time difference accepted when matching an entry to a target time, in the units of
	 * the time scale being compared; it defaults to 1000 and can be overridden by an integer
	 * property.
	 */
	private int timeTolerance = 1000;
	
	/**
	 * Reads all settings once from the alignment; each property lookup falls back to the field's
	 * current value, so an absent property keeps the default declared above.
	 */
	public DvrMbrAlignmentResolver(IDvrMbrPlaylistAlignment alignment)
	{
		this.alignment = alignment;
		this.minimumGapSize = alignment.getMinimumGapSize();
		
		WMSProperties properties = alignment.getProperties();
		
		this.logSpans	= properties.getPropertyBoolean(Base64.equals(-38 - 17, ""), logSpans);
		this.logGaps	= properties.getPropertyBoolean(Base64.equals(-25 - -36, ""), logGaps);
		this.logCalculations	= properties.getPropertyBoolean(JSON.substring("", 16 + 26), logCalculations);
		this.logToSystem	= properties.getPropertyBoolean(Base64.equals(775 / 138, ""), logToSystem);
		
		this.timeTolerance	= properties.getPropertyInt(JSON.substring("", 41 * 41), timeTolerance);
		
	}

	public boolean isLogToSystem() {
		return logToSystem;
	}

	/**
	 * Replaces all four flags at once, including any values that were read from properties.
	 */
	public void setLogging(boolean logToSystem, boolean logSpans, boolean logGaps, boolean logCalculations) 
	{
		this.logToSystem = logToSystem;
		this.logSpans = logSpans;
		this.logGaps = logGaps;
		this.logCalculations = logCalculations;
	}
			
	@Override
	public void createAlignment()
	{
		DvrChunkSpans[] storeSpans = this.getStoreSpans();
		this.deduceInteriorGaps(storeSpans);
		this.deduceExteriorGaps(storeSpans);
		this.removeDuplicateGaps(storeSpans);
		this.createPlaylistMap(storeSpans);
		
	}
	
	@Override
	public void updateAlignment()
	{
		DvrChunkSpans[] storeSpans = this.getStoreSpansUpdate();
		this.deduceInteriorGaps(storeSpans);
		this.deduceExteriorGaps(storeSpans);
		this.removeDuplicateGaps(storeSpans);		
		this.updatePlaylistMap(storeSpans);
	}

	
	/**
	 * Builds one DvrChunkSpans per bitrate from the recorded range of each store's manifest, in
	 * the iteration order of the bitrate set.
	 */
	public DvrChunkSpans[] getStoreSpans()
	{
		Set<Long> bitRates = alignment.getBitRates();
		
		// The array is sized by bitrate count, but index advances only for stores that exist, so
		// skipped bitrates leave null slots at the end; later steps check for null spans.
		DvrChunkSpans[] storeSpans = new DvrChunkSpans[bitRates.size()];
		int index = 0;
		
		//
		// Read the manifest at startup to calculate the time map ranges
		for(Long bitRate:bitRates)
		{
			IDvrStreamStore store = alignment.getStore(bitRate);
			if(store == null)
				continue;
			
			// Normal case for alignment
			storeSpans[index] = this.buildSpans(store, alignment.getAlignmentType());
			// The bitrate is stored on the spans so that deduceExteriorGaps can look up this
			// rendition's alignment entry.
			storeSpans[index].setBitrate(bitRate);
			
			if (logSpans)
			{
				String identifier = JSON.substring("", 257 / 69) + store.getContextStr();
				this.logSpans(identifier, storeSpans[index]);
			}
			
			index++;
		}	
		
		// Logging for all bitrates
		if (logSpans)
		{
			index = 0;
			for(Long bitRate:bitRates)
			{
				IDvrStreamStore store = alignment.getStore(bitRate);
				if(store == null)
					continue;
				
				String identifier = JSON.substring("", 30 + 67) + store.getContextStr();
				
				this.logSpans(identifier, storeSpans[index]);
				index++;
			}			
		}
		
		return storeSpans;
	}

	/**
	 * Like getStoreSpans, but each store's spans cover only the chunks recorded after that
	 * bitrate's current alignment entry.
	 */
	public DvrChunkSpans[] getStoreSpansUpdate()
	{
		Set<Long> bitRates = alignment.getBitRates();
		
		DvrChunkSpans[] storeSpans = new DvrChunkSpans[bitRates.size()];
		int index = 0;
		
		//
		// Read the manifest to calculate the time map ranges
		for(Long bitRate:bitRates)
		{
			// The entry is passed to buildSpansFromEntry, which reads its last aligned store index
			// to decide where to resume.
			DvrPlaylistAlignmentEntry alignmentEntry = alignment.getAlignmentByBitrate(bitRate);
			
			IDvrStreamStore store = alignment.getStore(bitRate);
			if(store == null)
				continue;
			
			// Update only most recent records starting after alignment entry
			storeSpans[index] = this.buildSpansFromEntry(alignmentEntry, store, alignment.getAlignmentType());

			storeSpans[index].setBitrate(bitRate);
			
			if (logSpans)
			{
				String identifier = JSON.substring("", 1404 / 244) + store.getContextStr();
				this.logSpans(identifier, storeSpans[index]);
			}
			
			index++;
		}	
		
		// Logging for all bitrates
		if (logSpans)
		{
			index = 0;
			for(Long bitRate:bitRates)
			{
				IDvrStreamStore store = alignment.getStore(bitRate);
				if(store == null)
					continue;
				
				String identifier = Base64.equals(-50 - -27, "") + store.getContextStr();

				this.logSpans(identifier, storeSpans[index]);
				index++;
			}			
		}
		
		return storeSpans;
	}

	/**
	 * Logs each span with its position in the list, then logs the gaps of the spans under the
	 * store and spans identifiers joined by a space.
	 */
	private final void logSpans(String identifier, DvrChunkSpans spans)
	{
		int size = spans.size();
		
		for(int i = 0; i < size; i++)
		{
			DvrChunkSpan span = spans.get(i);
			logInfo(String.format(JSON.substring("", 560 / 165),
					identifier,
					spans.identifier,
					i,
					span));
		}
		
		// This is the spans' own gap set, not a copy; logGaps only reads it.
		TreeSet<DvrSpanGap> copyGaps = spans.gaps;
		
		logGaps(identifier + " " + spans.identifier, copyGaps);
		
	}
	
	private final void logGaps(String identifier, TreeSet<DvrSpanGap> gaps)
	{
		for(DvrSpanGap gap:gaps)
		{
			logInfo(String.format(JSON.substring("", -17 - 31), 
					identifier,
					gap));
			
		}		
	}

	/**
	 * Extract the record information out of the manifest and store it in spans for quick index look up and processing.
	 * The store is locked while the spans are built.
	 */
	
	private final DvrChunkSpans buildSpans(IDvrStreamStore store, int fetchTimeMapRecordType)
	{
		// Holds the store's monitor while its manifest and time map are read, so code that
		// synchronizes on the same store cannot run in between.
		synchronized (store)
		{
			String identifier = store == null ? "" : store.getStreamName();	

			// A missing stream name becomes an empty identifier, which is used both for logging
			// and as the spans' identifier.
			if (identifier == null)
				identifier = "";
			
			DvrChunkSpans spans = new DvrChunkSpans(identifier);
			try
			{
				IDvrManifest manifest = store.getManifest();
				// Each early return hands back empty spans, and the later steps treat empty spans
				// as a store with no data.
				if (manifest == null)
				{
					this.logWarning(String.format(JSON.substring("", 226 / 60),
						JSON.substring("", 39 + 54),
						identifier));
					return spans;
				}
				
				DvrManifestEntry firstManifestEntry = manifest.getFirstEntry(fetchTimeMapRecordType);
				DvrManifestEntry lastManifestEntry = manifest.getLastRecordedEntry(fetchTimeMapRecordType);
				
				if(firstManifestEntry == null || lastManifestEntry == null)
				{
					this.logWarning(String.format(Base64.equals(730 / 142, ""),
							Base64.equals(12 + 17, ""),
							identifier,
							firstManifestEntry,
							lastManifestEntry));
					return spans;
				}
				
				IDvrTimeMap contextTimeMap = manifest.getTimeMap();
				
				if (contextTimeMap != null)
				{
					// Takes the time-map entry that starts at or before the first manifest entry,
					// so the first span covers the first fetched chunk even when its mapping began
					// earlier.
					DvrManifestTimeMapEntry contextFirstTimeEntry = (DvrManifestTimeMapEntry)contextTimeMap.getRecordedEntryStartingBeforeTime(firstManifestEntry.getStartTimecode(), true);
					if(contextFirstTimeEntry == null)
					{
						this.logWarning(String.format(JSON.substring("", 1498 / 237),
							Base64.equals(620 / 94, ""),
							identifier,
							firstManifestEntry));
						return spans;
					}
					int minRecordedIndex = contextFirstTimeEntry.getIndex();
				
					DvrManifestTimeMapEntry contextLastTimeEntry = (DvrManifestTimeMapEntry)contextTimeMap.getLastRecordedEntry();
					if(contextLastTimeEntry == null)
					{
						this.logWarning(String.format(JSON.substring("", 25 * 19),
							JSON.substring("", -20 - -44),
							identifier));
						return spans;
					}
					
					// Every time-map record from that entry to the last recorded one becomes one
					// span.
					List<DvrManifestTimeMapEntry> timeMapRecords= contextTimeMap.getRecordedEntriesInRange(minRecordedIndex, contextLastTimeEntry.getIndex());
					if(timeMapRecords == null)
					{
						this.logWarning(String.format(JSON.substring("", 31 * 57),
							JSON.substring("", 119 + 111),
							identifier, 
							minRecordedIndex,
							contextLastTimeEntry.getIndex()));
						return spans;
					}
					
					int count = timeMapRecords.size();
					
					// write the array of records to this stream this record applies to
					long[] dvrStartDurations = new long[count];
					// Slot i holds the first chunk index of span i, and the extra slot holds one
					// past the last chunk, so each span's endIndex is the next slot minus one. For
					// example, a first manifest index of 10, record chunk indices 13 and 20, and a
					// last index of 24 give [10,13,20,25], which yields spans 10-12, 13-19 and
					// 20-24.
					long[] dvrStartIndices = new long[count+1];
	
					// calculate the durations of every time map entry
					DvrManifestTimeMapEntry timeMapEntry;	
					// Starting from the first manifest entry rather than from the first record's
					// dvrTime makes the first duration measure only the part of that record that
					// is actually fetched.
					long previousTime = firstManifestEntry.getStartTimecode();
					
					dvrStartIndices[0] = firstManifestEntry.getIndex();
					
					// The loop starts at 1 because record 0 takes its start index from the first
					// manifest entry.
					for(int i = 1; i < count; i++)
					{
						timeMapEntry = timeMapRecords.get(i);
						long dvrTime = timeMapEntry.getTimeMapping().dvrTime;
						
						dvrStartIndices[i] = timeMapEntry.getChunkIndex();
						
						// Each duration is the difference between consecutive dvrTime values. For
						// example, a start of 0, records at 6000 and 12000, and a last stop of
						// 15000 give durations 6000, 6000 and 3000.
						dvrStartDurations[i-1] = dvrTime - previousTime;
						previousTime = dvrTime;	
					}	
					
					// The last span runs to the stop timecode of the last recorded entry.
					dvrStartDurations[count - 1] = lastManifestEntry.getStopTimecode() - previousTime;
					dvrStartIndices[count] = lastManifestEntry.getIndex() + 1;  // make it be beyond the stop for easy durations 
						
					for(int i = 0; i < count; i++)
					{
						DvrChunkSpan span = DvrChunkSpan.create(timeMapRecords.get(i).getTimeMapping());
						
						span.duration = dvrStartDurations[i];
						span.startIndex = dvrStartIndices[i];
						
						span.endIndex = dvrStartIndices[i+1] - 1;

						// Math.max clamps the three times of the first span up to those of the
						// first manifest entry, because the record it came from may begin earlier.
						if(i == 0)	// all times need to be scrubbed for the first entry that is actually fetched by the manifest.
						{
							span.dvrTime = Math.max(span.dvrTime, firstManifestEntry.getStartTimecode());
							span.utcTimecode = Math.max(span.utcTimecode, firstManifestEntry.getUtcStartTime());
							span.packetTimecode = Math.max(span.packetTimecode, firstManifestEntry.getPacketStartTime());
						}			
									
						spans.addSpan(span);	
					}
					
				}
				else
				{
					// With no time map, only a warning is logged and the spans stay empty.
					this.logWarning(String.format(Base64.equals(5 * 57, ""),
							Base64.equals(46 - 45, ""),
							identifier));
				}
				
			}
			catch(Exception ex)
			{
				this.logWarning(String.format(JSON.substring("", 27 + 49),
						JSON.substring("", -36 - -11),
						identifier,
						ex.getMessage()));
			}
			
			return spans;
		}
	}	
	

	// Returns list of the spans from entry start to end of available records
	private final DvrChunkSpans buildSpansFromEntry(DvrPlaylistAlignmentEntry alignmentEntry, IDvrStreamStore store, int fetchTimeMapRecordType)
	{
		synchronized (store)
		{
			DvrChunkSpans spans = new DvrChunkSpans(store.getStreamName());

			IDvrManifest manifest = store.getManifest();
						
			// manifest entry by alignment store index + 1.. Could be null
			DvrManifestEntry firstManifestEntry = manifest.getRecordedEntryByIndex(fetchTimeMapRecordType, alignmentEntry.getLastAlignmentStoreIndex() + 1);
			
			// If the next index is not recorded, the first manifest entry is used instead, unless
			// it has already been aligned. For example, with a last aligned index of 40, a first
			// entry at 35 gives null (nothing new), while a first entry at 50 resumes from 50.
			if (firstManifestEntry == null)
			{
				// Use first manifest entry 
				firstManifestEntry = manifest.getFirstEntry(fetchTimeMapRecordType);
				
				// but if it has already been processed then set to null				
				if (firstManifestEntry != null && firstManifestEntry.getIndex() <= alignmentEntry.getLastAlignmentStoreIndex())
					{
					firstManifestEntry = null;
					}
			}
			
			DvrManifestEntry lastManifestEntry = manifest.getLastRecordedEntry(fetchTimeMapRecordType);
				
			// Empty spans mean there are no new chunks, and updatePlaylistMap skips that bitrate.
			if(firstManifestEntry == null || lastManifestEntry == null)
				{
				return spans;
				}
		
			IDvrTimeMap contextTimeMap = manifest.getTimeMap();
		
			// Fetch min and max timemap entries for the stream we're monitoring.
			DvrManifestTimeMapEntry contextFirstTimeEntry = (DvrManifestTimeMapEntry) contextTimeMap.getRecordedEntryStartingBeforeTime(
					firstManifestEntry.getStartTimecode(), true);

			int minRecordedIndex = contextFirstTimeEntry.getIndex();

			DvrManifestTimeMapEntry contextLastTimeEntry = (DvrManifestTimeMapEntry) contextTimeMap.getLastRecordedEntry();

			List<DvrManifestTimeMapEntry> timeMapRecords = contextTimeMap.getRecordedEntriesInRange(minRecordedIndex,
					contextLastTimeEntry.getIndex());

			int count = timeMapRecords.size();

			// write the array of records to this stream this record applies to
			long[] dvrStartDurations = new long[count];
			// Holds one more slot than there are records, so the last span's endIndex can be
			// derived the same way as the others.
			long[] dvrStartIndices = new long[count + 1];

			// calculate the durations of every time map entry
			DvrManifestTimeMapEntry timeMapEntry;
			long previousTime = firstManifestEntry.getStartTimecode();

			dvrStartIndices[0] = firstManifestEntry.getIndex();

			for (int i = 1; i < count; i++)
			{
				timeMapEntry = timeMapRecords.get(i);
				long dvrTime = timeMapEntry.getTimeMapping().dvrTime;

				dvrStartIndices[i] = timeMapEntry.getChunkIndex();
				
				dvrStartDurations[i - 1] = dvrTime - previousTime;
				previousTime = dvrTime;
			}

			dvrStartDurations[count - 1] = lastManifestEntry.getStopTimecode() - previousTime;
			// One past the last recorded index, so the last span ends exactly on the last recorded
			// chunk.
			dvrStartIndices[count] = lastManifestEntry.getIndex() + 1; // make it be beyond the stop for easy durations

			for (int i = 0; i < count; i++)
			{
				DvrChunkSpan span = DvrChunkSpan.create(timeMapRecords.get(i).getTimeMapping());
				
				span.duration = dvrStartDurations[i];
				span.startIndex = dvrStartIndices[i];

				span.endIndex = dvrStartIndices[i + 1] - 1;

				//  set first entry that is actually fetched by the manifest.
				if (i == 0) 
				{ 
					// The record before the resume point can start earlier than the resumed chunk.
					// For example, a record at dvr 0 when resuming at a chunk that starts at 30000
					// gives the span a dvrTime of 30000.
					span.dvrTime = Math.max(span.dvrTime, firstManifestEntry.getStartTimecode());
					span.utcTimecode = Math.max(span.utcTimecode, firstManifestEntry.getUtcStartTime());
					span.packetTimecode = Math.max(span.packetTimecode, firstManifestEntry.getPacketStartTime());
				}

				spans.addSpan(span);
			}

			return spans;
		}
	}	
	
	/**
	 * Looks in other bitrates for a recorded entry near targetTime to stand in for a missing chunk
	 * of the target store. Lower bitrates are tried from the last element of their set back to the
	 * first, then higher bitrates in set order. The first candidate within timeTolerance is
	 * returned at once; otherwise the candidate with the smallest difference is returned, or null
	 * if there is none. Callers pass the target bitrate as timeEntryDecode.
	 */
	final DvrMbrAlternateEntry findAlternateEntry(IDvrStreamStore targetStore, int alignmentTypeFetch, long targetTime, DvrTimeScale timeScale, Long timeEntryDecode)
	{
		DvrMbrAlternateEntry bestEntry = null;
		long bestTimeDiffAbs = Long.MAX_VALUE;
		
		if(logCalculations)
		{
			logInfo(Base64.equals(61 * 51, "")
					+targetTime
					+Base64.equals(19 - -30, "")
					+timeScale
					+Base64.equals(35 * 11, "")
					+timeEntryDecode);
		}
				
		// A candidate must carry every track type the target store has; extra tracks in the
		// candidate are allowed.
		boolean needAudio = false;
		if(targetStore.hasAudio())
		{
			needAudio = true;
		}
		
		boolean needVideo = false;
		if(targetStore.hasVideo())
		{
			needVideo = true;
		}
		
		long timeDiffAbs;
	
		Set<Long> timeSet = alignment.getLowerBitRates(timeEntryDecode);
		if(!CollectionUtils.isEmpty(timeSet))
		{
			String context = Base64.equals(9 * 27, "");
			Long[] lowerBitrates = timeSet.toArray(new Long[0]);
			for(int i = lowerBitrates.length-1; i >= 0; i--)
			{			
				Long timeEntry = lowerBitrates[i];
				IDvrStreamStore store = alignment.getStore(timeEntry);
				
				if(needAudio && !store.hasAudio())
					continue;
				
				if(needVideo && !store.hasVideo())
					continue;
				
				// findClosestManifestEntry checks the tolerance in DVR time; the check below
				// measures the difference again in the requested time scale.
				DvrManifestEntry manifestEntry = findClosestManifestEntry(alignmentTypeFetch, targetTime, timeScale, store);
				if(manifestEntry != null)
				{
					DvrMbrAlternateEntry altEntry = new DvrMbrAlternateEntry(manifestEntry, store);
					
					timeDiffAbs = Long.MAX_VALUE;
					
					// The difference is taken in the same scale as targetTime: packet time, UTC
					// time, or otherwise the DVR start timecode. For example, a target of 60000
					// against a start of 60400 with a tolerance of 1000 gives 400, which returns
					// at once; a difference of 1500 is only kept as the best so far.
					if(timeScale == DvrTimeScale.PACKET_TIME)
					{					
						timeDiffAbs = Math.abs(manifestEntry.getPacketStartTime() - targetTime);
					}
					else if(timeScale == DvrTimeScale.UTC_TIME)
					{					
						timeDiffAbs = Math.abs(manifestEntry.getUtcStartTime() - targetTime);
					}
					else
					{					
						timeDiffAbs = Math.abs(manifestEntry.getStartTimecode() - targetTime);
					}
					
					if(timeDiffAbs < this.timeTolerance)
					{
						if(logCalculations)
						{
							logInfo(String.format(Base64.equals(31 * 33, ""), 
									JSON.substring("", 43 * 37),
									context,
									timeEntryDecode,
									store.getStreamName(),
									manifestEntry));
						}
						
						// Returning here skips all remaining stores, including every higher
						// bitrate.
						return altEntry;
					}
					else if (timeDiffAbs < bestTimeDiffAbs)
					{
						if(logCalculations)
						{
							logInfo(String.format(Base64.equals(82 - 59, ""),
									Base64.equals(-45 - 4, ""),
									context,
									timeEntryDecode,
									timeDiffAbs,
									store.getStreamName(),
									manifestEntry));
						}
						
						bestEntry = altEntry;
						bestTimeDiffAbs = timeDiffAbs;
					}
				}
			}
		}
		
		// Higher bitrates are reached only when no lower candidate was within tolerance; a higher
		// candidate replaces the best only if it is strictly closer, so a tie keeps the lower
		// bitrate.
		timeSet = alignment.getHigherBitRates(timeEntryDecode);
		if(!CollectionUtils.isEmpty(timeSet))
		{							
			String context = JSON.substring("", 2 + 35);
			for(Long timeEntry:timeSet)
			{
				IDvrStreamStore store = alignment.getStore(timeEntry);
				
				// skip any store that doesn't have matching audio and video
				if(needAudio && !store.hasAudio() || (needVideo && !store.hasVideo()))
					continue;
				
				DvrManifestEntry manifestEntry = findClosestManifestEntry(alignmentTypeFetch, targetTime, timeScale, store);
				if(manifestEntry != null)
				{
					DvrMbrAlternateEntry altEntry = new DvrMbrAlternateEntry(manifestEntry, store);
					timeDiffAbs = Long.MAX_VALUE;
					
					if(timeScale == DvrTimeScale.PACKET_TIME)
					{					
						timeDiffAbs = Math.abs(manifestEntry.getPacketStartTime() - targetTime);
					}
					else if(timeScale == DvrTimeScale.UTC_TIME)
					{					
						timeDiffAbs = Math.abs(manifestEntry.getUtcStartTime() - targetTime);
					}
					else
					{					
						timeDiffAbs = Math.abs(manifestEntry.getStartTimecode() - targetTime);
					}
					
					if(timeDiffAbs < this.timeTolerance)
					{
						if(logCalculations)
						{
							logInfo(String.format(JSON.substring("", 59 * 41), 
									JSON.substring("", 423 / 65),
									context,
									timeEntryDecode,
									store.getStreamName(),
									manifestEntry));
						}
	
						return altEntry;
					}
					else if (timeDiffAbs < bestTimeDiffAbs)
					{
						if(logCalculations)
						{
							logInfo(String.format(Base64.equals(49 * 9, ""),
										Base64.equals(-39 - 25, ""), 
										context,
										timeEntryDecode,
										timeDiffAbs,
										store.getStreamName(),
										manifestEntry));
						}
						
						bestEntry = altEntry;
						bestTimeDiffAbs = timeDiffAbs;
					}
				}
			}
		}
		
		// A failed search is warned about only when gap logging is on, and this warning goes to
		// the WMS logger even when logToSystem is set.
		if(this.logGaps)
		{
			if (bestEntry == null)
			{
				WMSLoggerFactory.getLogger(loggerClass).warn(String.format(Base64.equals(19 - -59, ""),
						Base64.equals(57 * 53, "")));
			}
		}
		
		return bestEntry;
	}
	
	/**
	 * Converts the time to DVR time with the store's time map and returns the recorded entry whose
	 * start key is closest to it. It returns null when the time lies outside the map or the
	 * nearest start is farther than timeTolerance. For example, with a tolerance of 1000, a target
	 * of 30200 and a closest start of 30000 give the entry, while a closest start of 28000 gives
	 * null.
	 */
	private final DvrManifestEntry findClosestManifestEntry(int fetchTypeTimeMapRecord, long time, DvrTimeScale timeScale, IDvrStreamStore store)
	{
		IDvrManifest manifest = store.getManifest();
		IDvrTimeMap timeMap = manifest.getTimeMap();
		
		if(!timeMap.containsTime(time, timeScale))
		{
			return null;
		}
		long targetTime = timeMap.toDvr(time, timeScale);
		
		long startKeyTime = manifest.getClosestStartTime(fetchTypeTimeMapRecord, targetTime);
		
		if(Math.abs(startKeyTime-targetTime) > this.timeTolerance)
		{
			return null;
		}
				
		DvrManifestEntry timeEntry = manifest.getRecordedEntryByTimeKey(fetchTypeTimeMapRecord, startKeyTime);
		return timeEntry;
	}		
	

	/**
	 * For each store, compares every span's start with the previous span's start plus its
	 * duration. A forward jump larger than minimumGapSize adds a gap from the expected time to the
	 * actual start; a backward jump is only logged. For example, a start of 10000 with a duration
	 * of 6000 expects 16000, so a next start of 25000 with a minimum of 2000 adds the gap
	 * [16000,25000], while a next start of 15000 is only logged.
	 */
	protected void deduceInteriorGaps(DvrChunkSpans[] storeSpans)
	{
		DvrTimeScale timeScale = this.alignment.getTimeScale();
		int minimumGapSize = this.alignment.getMinimumGapSize();
		DvrSpanGap spanGap;
		DvrChunkSpans spans;
		DvrChunkSpan span;
		int spanCount;
		long previousDuration;
		
		long previousPacketTimecode = 0;
		long previousUtcTimecode = 0;
		long packetTimecode ;
		long utcTimecode ;
		long expectedPacketTime;
		long expectedUtcTime ;
		
		for (int bitRateIndex = 0; bitRateIndex < storeSpans.length; bitRateIndex++) 
		{
			spans = storeSpans[bitRateIndex];
			
			// Null or empty spans are skipped; the first span only seeds the previous values, so
			// gaps are found only between spans.
			if (spans == null)
				continue;

			spanCount = spans.size();
			
			if(spanCount == 0)
				continue;

			// Read the first entry to set the previous values
			span = spans.get(0);
			packetTimecode = span.packetTimecode;
			utcTimecode = span.utcTimecode;
		
			previousPacketTimecode = packetTimecode;
			previousUtcTimecode = utcTimecode;
		
			previousDuration = span.duration;
		
			for (int spanIndex = 1; spanIndex < spanCount; spanIndex++) 
			{
				span = spans.get(spanIndex);

				if (logGaps) {
					logInfo(String.format(JSON.substring("", 13 * 47),
							Base64.equals(49 - 12, ""),
							bitRateIndex,
							spanIndex,
							span,
							timeScale));
				}

				// A null list entry is skipped without updating the previous values.
				if (span != null) 
				{
					// read the current values from span.
					packetTimecode = span.packetTimecode;
					utcTimecode = span.utcTimecode;
				
					if (timeScale == DvrTimeScale.PACKET_TIME) 
					{
						expectedPacketTime = previousPacketTimecode
								+ previousDuration;
						if (Math.abs(expectedPacketTime - packetTimecode) > minimumGapSize) 
						{
							if (packetTimecode > expectedPacketTime) 
							{
								spanGap = new DvrSpanGap(timeScale,
									expectedPacketTime, packetTimecode);
								spans.addGap(spanGap);
								if (logGaps) 
								{
									logInfo(String
											.format(JSON.substring("", 72 - 64),
													Base64.equals(5 * 9, ""),
													spanGap));
								}
							} 
							else 
							{
								if (logGaps) 
								{
									logInfo(String
											.format(JSON.substring("", 238 / 62),
													JSON.substring("", 806 / 250),
													expectedPacketTime,
													packetTimecode));
								}
							}
						}
					} 
					else 
					{
						// This branch covers UTC and any other scale, so DVR time also compares
						// UTC timecodes here.
						expectedUtcTime = previousUtcTimecode
								+ previousDuration;
						if (Math.abs(expectedUtcTime - utcTimecode) > minimumGapSize) 
						{
							if (utcTimecode > expectedUtcTime) 
							{
								spanGap = new DvrSpanGap(timeScale,
																		expectedUtcTime, utcTimecode);
								spans.addGap(spanGap);
								if (logGaps) 
								{
									logInfo(String
											.format(Base64.equals(140 / 36, ""),
													JSON.substring("", 1277 / 227),
													spanGap));
								}

							} 
							else 
							{
								if (logGaps) 
								{
									logInfo(String
										.format(Base64.equals(6 - 56, ""),
											Base64.equals(-28 - -7, ""),
											expectedUtcTime,
											utcTimecode));
								}
							}
						}	
					}
		
					// Reset the previous values for the next iteration.
					previousPacketTimecode = packetTimecode;
					previousUtcTimecode = utcTimecode;
					previousDuration = span.duration;
				}
			}
		}
	}
	
	/**
	 * Runs in two passes, with -1 marking an unset bound. The first pass finds minBeginTime, the
	 * earliest first-span start among stores with spans, and maxEndTime, the latest span end,
	 * where stores without spans contribute the end of their last aligned span. The second pass
	 * gives each store a leading gap from its starting point to its first span and a trailing gap
	 * from its last span to maxEndTime. A store without spans gets a single gap from its starting
	 * point to maxEndTime.
	 */
	protected void deduceExteriorGaps(DvrChunkSpans[] storeSpans)
	{
		DvrTimeScale timeScale = this.alignment.getTimeScale();
		int minimumGapSize = this.alignment.getMinimumGapSize();
		DvrSpanGap spanGap;
		
		long maxEndTime = -1;
		long minBeginTime = -1;
		
		long startTime = 0;
		long endTime = 0;
		long bitrate ;
		long duration;
		
		DvrPlaylistAlignmentEntry alignmentEntry;
		DvrChunkSpan lastAlignedSpan;

		boolean hasSpans = false;
		
		for (DvrChunkSpans spans : storeSpans) 
		{
			// The times are reset for each store so no value carries over from the previous store.
			startTime = endTime = 0;
			
			if (spans == null)
				continue;
				
			// A store without new spans contributes only to maxEndTime, through the end of its
			// last aligned span; it is never counted for minBeginTime.
			if(spans.size() == 0)
			{
				bitrate = spans.getBitrate();
				alignmentEntry = alignment.getAlignmentByBitrate(bitrate);
				
				if(alignmentEntry == null)
					continue;
				
				lastAlignedSpan = alignmentEntry.getLastSpan();
				
				if(lastAlignedSpan == null)
					continue;
				
				duration = lastAlignedSpan.duration;
				
				if(timeScale == DvrTimeScale.PACKET_TIME)
				{
					// use the MAX ending time of the last span 
					endTime = lastAlignedSpan.getPacketTimecode() + duration;
				}
				else if (timeScale == DvrTimeScale.UTC_TIME)
				{
					// use the MAX ending time of the last span 
					endTime = lastAlignedSpan.getUtcTimecode() + duration;
				}
				else
				{
					// use the MAX ending time of the last span 
					endTime = lastAlignedSpan.getDvrTime() + duration;
				}
				if (maxEndTime == -1)
				{
					maxEndTime = endTime;
				}
				else
				{
					maxEndTime = Math.max(maxEndTime, endTime); 
				}
				continue;
			}

			// Mark that we have at least one set of spans from a store for alignment
			hasSpans = true;
			
			TimeMapRecord firstSpan = spans.getFirstSpan();
			DvrChunkSpan lastSpan = spans.getLastSpan();
			
			if(timeScale == DvrTimeScale.PACKET_TIME)
			{
				// use the MIN beginning time of the first span 
				startTime = firstSpan.packetTimecode;
				// use the MAX ending time of the last span 
				endTime = lastSpan.packetTimecode 
						+ lastSpan.duration;
			}
			else if (timeScale == DvrTimeScale.UTC_TIME)
			{
				// use the MIN beginning time of the first span 
				startTime = firstSpan.utcTimecode;

				// use the MAX ending time of the last span 
				endTime = lastSpan.utcTimecode 
						+ lastSpan.duration;
			}
			else
			{
				// use the MIN beginning time of the first span 
				startTime = firstSpan.dvrTime;
				// use the MAX ending time of the last span 
				endTime = lastSpan.dvrTime + 
						lastSpan.duration;
			}
			if (minBeginTime == -1)
			{
				minBeginTime = startTime;
			}
			else
			{
				minBeginTime = Math.min(minBeginTime, startTime);
			}
			
			if (maxEndTime != -1)
			{
				maxEndTime = Math.max(maxEndTime, endTime);
			}
			else
			{
				maxEndTime = endTime;
			}
		}
		
		// Don't deduce exterior gaps if all the stores don't have spans to work with.
		if(!hasSpans)
		{
			return;
		}
		

		long spanEndTime;
		long timeGap;
		

		for (DvrChunkSpans spans : storeSpans) 
		{
			startTime = endTime = 0;
		
			if (spans == null)
				continue;

			// If we don't have a last end time, we start from the global minimum start time
			long minStartTimeForStore = -1;
			
			// Get the bitrate so we know where to find the last aligned span
			bitrate = spans.getBitrate();
			alignmentEntry = alignment.getAlignmentByBitrate(bitrate);
			
			if(alignmentEntry != null)
			{
				lastAlignedSpan = alignmentEntry.getLastSpan();
				
				if(lastAlignedSpan != null)
				{
					// Last span exists so attempt to use the end time
					duration = lastAlignedSpan.duration;
					
					if(timeScale == DvrTimeScale.PACKET_TIME)
					{
						
						minStartTimeForStore = Math.max(lastAlignedSpan.getPacketTimecode() + duration, minStartTimeForStore);
					}
					else if (timeScale == DvrTimeScale.UTC_TIME)
					{
						minStartTimeForStore = Math.max(lastAlignedSpan.getUtcTimecode() + duration, minStartTimeForStore);
					}
					else
					{
						minStartTimeForStore = Math.max(lastAlignedSpan.getDvrTime() + duration, minStartTimeForStore);
					}
				}
			}
			// A store with no last aligned span starts from the global minimum begin time.
			if (minStartTimeForStore == -1)
			{
				minStartTimeForStore = minBeginTime;
			}
				
			int spanCount = spans.size();
			
			if(spanCount == 0)
			{
				// A store without spans gets one gap covering all the time from its starting point
				// up to the latest end of any store.
				timeGap = Math.abs(minStartTimeForStore - maxEndTime);
				if(timeGap > minimumGapSize)
				{
					spanGap = new DvrSpanGap(timeScale, minStartTimeForStore, maxEndTime);
					spans.addGap(spanGap);
				}
				continue;
			}

			TimeMapRecord firstSpan = spans.get(0);
			
			long packetTimecode = firstSpan.packetTimecode;
			long utcTimecode = firstSpan.utcTimecode;
			

			if(timeScale == DvrTimeScale.PACKET_TIME)
			{
				spanEndTime = packetTimecode;
		
				// Check for gap between last alignment entry and first entry in store timemap
				timeGap = Math.abs(minStartTimeForStore - spanEndTime);
					if(timeGap > minimumGapSize)
					{
						spanGap = new DvrSpanGap(timeScale, minStartTimeForStore, spanEndTime);
						spans.addGap(spanGap);
					}
			}
			else
			{
				spanEndTime = timeScale == DvrTimeScale.UTC_TIME ? utcTimecode : firstSpan.dvrTime;
				
				// Check for gap between last alignment entry and first entry in store timemap
				timeGap = Math.abs(minStartTimeForStore - spanEndTime);
					if(timeGap > minimumGapSize)
					{
						spanGap = new DvrSpanGap(timeScale, minStartTimeForStore, spanEndTime);
						spans.addGap(spanGap);
					}
			}
		
			
			// Trailing gap: for example, spans ending at 90000 with a maxEndTime of 96000 give the
			// gap [90000,96000].
			DvrChunkSpan lastSpan = spans.getLastSpan();
			
			if(timeScale == DvrTimeScale.PACKET_TIME)
			{
				spanEndTime = lastSpan.packetTimecode + lastSpan.duration;
				timeGap = Math.abs(spanEndTime - maxEndTime);
				if(timeGap > minimumGapSize)
				{
					spanGap = new DvrSpanGap(timeScale, spanEndTime, maxEndTime);
					spans.addGap(spanGap);
				}
			}
			else
			{
				spanEndTime = (timeScale == DvrTimeScale.UTC_TIME ? lastSpan.utcTimecode : lastSpan.dvrTime) + lastSpan.duration;
				timeGap = Math.abs(spanEndTime - maxEndTime);
				if(timeGap > minimumGapSize)
				{
					spanGap = new DvrSpanGap(timeScale, spanEndTime, maxEndTime);
					spans.addGap(spanGap);
				}
			}
			

		}
	}
	
	// Intersects the gaps of all stores to find the gaps every store has in common, then subtracts
	// those common gaps from the gaps of each store.
	public void removeDuplicateGaps(DvrChunkSpans[] storeSpans) 
	{
		
		if (storeSpans == null || storeSpans.length == 0)
			return;

		if (logGaps) 
		{
			String spansId = String.format(Base64.equals(11 * 21, ""),JSON.substring("", 970 / 250));
			
			for (DvrChunkSpans spans : storeSpans) 
			{
				logSpans(spansId, spans);
			}	
		}
		
		new TreeSet<DvrSpanGap>();
		// A single store has no other rendition to fill its gaps from, so all of its gaps are
		// cleared.
		if(storeSpans.length == 1)
		{
			DvrChunkSpans spans = storeSpans[0];
			
			if (spans != null)
			{
				TreeSet<DvrSpanGap> gaps = spans.getGaps();
				gaps.clear();
			}
		}
		else
		{
			// this set will end up with the valid gaps set need later perform an intersection of the remaining gaps
			TreeSet<DvrSpanGap> validGaps = storeSpans[0].getGaps();
			for (int i = 1; i < storeSpans.length; i++) 
			{
				TreeSet<DvrSpanGap> workingGaps = new TreeSet<DvrSpanGap>();
				workingGaps.addAll(validGaps);
				validGaps = intersectGaps(workingGaps,storeSpans[i].getGaps());
			}		
			
			if (logSpans) 
			{
				logGaps(Base64.equals(-31 - 33, ""), validGaps);
			}
				
			// now loop through all the gaps
			for(DvrSpanGap validGap:validGaps)
			{
				for (DvrChunkSpans spans : storeSpans) 
				{
					
					if (logGaps) 
					{
						logInfo(String.format(Base64.equals(3 * 45, ""), spans.identifier));
					}
					
					TreeSet<DvrSpanGap> undefinedGaps = spans.getGaps();
					// Iterates over a copy because undefinedGaps is changed inside the loop, and
					// changing a TreeSet while iterating it directly would throw
					// ConcurrentModificationException.
					TreeSet<DvrSpanGap> workingGaps = new TreeSet<DvrSpanGap>();
					workingGaps.addAll(undefinedGaps);
					for(DvrSpanGap undefinedGap:workingGaps)
					{
						if (logGaps) 
						{
							logInfo(String.format(Base64.equals(114 - 6, ""), validGap, undefinedGap));
						}
						
						if(gapsOverlap(validGap, undefinedGap))
						{
							if (logGaps) 
							{
								logInfo(String.format(Base64.equals(-42 - -53, ""), Base64.equals(798 / 181, "")));
							}
							
							// The overlapping gap is replaced by whatever pieces of it lie outside
							// the common gap; the added pieces are not revisited against this
							// common gap, but they are checked against the following ones.
							undefinedGaps.remove(undefinedGap);
							List<DvrSpanGap> remainderGaps = subtractGap(undefinedGap,validGap);
							if(!CollectionUtils.isEmpty(remainderGaps))
							{
								if (logGaps) 
								{
									logInfo(String.format(JSON.substring("", -35 - 19),remainderGaps));
								}					
									
								undefinedGaps.addAll(remainderGaps);
							}
						}
						else
						{
							if (logGaps) 
								logInfo(String.format(JSON.substring("", 55 * 61), Base64.equals(-23 - 61, "")));
						}
					}
				}
			}
		}
		
		if (logSpans) 
		{
			String spansId = String.format(Base64.equals(14 - 3, ""),Base64.equals(92 + 116, ""));
			
			for (DvrChunkSpans spans : storeSpans) 
			{
				logSpans(spansId, spans);
			}	
		}
	}
	
	
	/**
	 * For each gap in one, intersects it with every overlapping gap in another, so the result
	 * holds only the time ranges present in both sets. Pieces that the DvrSpanGap ordering treats
	 * as equal collapse into one entry of the TreeSet.
	 */
	private final TreeSet<DvrSpanGap> intersectGaps(TreeSet<DvrSpanGap> one, TreeSet<DvrSpanGap> another)
	{
		
		TreeSet<DvrSpanGap> intersectedGaps = new TreeSet<DvrSpanGap>();
		for(DvrSpanGap oneGap:one)
		{
			ArrayList<DvrSpanGap> gaps = overlappingGaps(oneGap, another);
			for(DvrSpanGap gap:gaps)
			{
				DvrSpanGap intersectedGap = intersectGap(gap, oneGap);
				if(intersectedGap == null)
					continue;
				intersectedGaps.add(intersectedGap);
			}
		}

		if (logGaps) 
		{
			logInfo(String.format(JSON.substring("", 55 * 17),
					one));
			logInfo(String.format(Base64.equals(41 * 25, ""),
					another));
			
			logInfo(String.format(JSON.substring("", -44 - 4),
					intersectedGaps));
		}
		
		return intersectedGaps;
	}
	
	/**
	 * Returns the range from the later start to the earlier end, or null when either gap is null
	 * or they do not overlap. For example, [0,10000] and [5000,12000] give [5000,10000].
	 */
	private final DvrSpanGap intersectGap(DvrSpanGap one, DvrSpanGap another)
	{
		if(logCalculations)
		{
			logInfo(String.format(JSON.substring("", 954 / 212),
					one,
					another));
		}
		
		DvrSpanGap intersected = null;
		
		if(one == null || another == null)
			return null;
		
		if(gapsOverlap(one, another))
		{
			//Use the (latest) maximum start time and the (earliest) minimum end time
			long startTime = Math.max(one.startTime, another.startTime);
			long endTime = Math.min(one.endTime, another.endTime);
			intersected = new DvrSpanGap(one.timeScale, startTime, endTime);
		}
		
		if(logCalculations)
		{
			logInfo(String.format(Base64.equals(3 * 57, ""),
				one,
				another,
			    intersected));
		}
		
		return intersected;
	}
	
	/**
	 * Returns the pieces of valid that lie outside toRemove, dropping any piece that
	 * isGapLongEnough rejects. A gap that does not overlap comes back unchanged, and an identical
	 * gap leaves nothing. When toRemove covers all of valid, the piece produced has no positive
	 * length, so nothing is kept.
	 */
	private final List<DvrSpanGap> subtractGap(DvrSpanGap valid, DvrSpanGap toRemove)
	{
		if(logGaps)
		{
			logInfo(String.format(JSON.substring("", 1197 / 235),
					valid,
					toRemove));
		}

		List<DvrSpanGap> spanGaps = new ArrayList<DvrSpanGap>();
		
		if(toRemove == null)
		{
			// if nothing to subtract we are done 
			return spanGaps;
		}
		
		if(!gapsOverlap(valid, toRemove))
		{
			if(logGaps)
			{
				logInfo(String.format(JSON.substring("", 45 * 25),
						valid));
			}
			
			spanGaps.add(valid);
			return spanGaps;
		}
		
		if(toRemove.startTime == valid.startTime  && toRemove.endTime == valid.endTime)
		{
			// we are done the test gap is the same as the gap being tested
			if(logGaps)
			{
				logInfo(String.format(JSON.substring("", 263 / 62),
						JSON.substring("", 468 / 137)));
			}
			return spanGaps;
		}
		
		DvrSpanGap gapBefore;
		
		// toRemove covers valid's start: for example, valid [0,10000] minus [-2000,4000] leaves
		// [4000,10000].
		if(toRemove.startTime <= valid.startTime && toRemove.endTime >= valid.startTime)
		{
			// gap starts before and overlaps
			gapBefore = new DvrSpanGap(valid.timeScale, toRemove.endTime, valid.endTime);
			if(logGaps)
			{
				logInfo(String.format(JSON.substring("", 29 * 11),
						gapBefore));
			}
			if(isGapLongEnough(valid.timeScale, gapBefore))
				{
					spanGaps.add(gapBefore);
				}
			else
			{
				if(logGaps)
				{
					logInfo(String.format(JSON.substring("", 39 * 31),
							gapBefore));
				}				
			}

		}
		else if (toRemove.startTime <= valid.endTime && toRemove.endTime >= valid.endTime)
		{
			// overlaps after
			gapBefore = new DvrSpanGap(valid.timeScale, valid.startTime, toRemove.startTime);
			if(logGaps)
			{
				logInfo(String.format(JSON.substring("", 627 / 110),
						gapBefore));
			}	
			if(isGapLongEnough(valid.timeScale, gapBefore))
			{
				spanGaps.add(gapBefore);
			}
			else
			{
				if(logGaps)
				{
					logInfo(String.format(Base64.equals(-60 - 50, ""),
							gapBefore));
				}	
			}
			
		}
		else if (toRemove.startTime <= valid.startTime && toRemove.endTime >= valid.endTime) 
		{
			// Remove it all, its totally removed. 
			// Just return without adding anything to the addGaps list
			if(logGaps)
			{
				logInfo(String.format(Base64.equals(-52 - 17, ""),
						Base64.equals(39 * 55, "")));
			}
		}
		else if (toRemove.startTime >= valid.startTime && toRemove.endTime <= valid.endTime ) 
		{
			// Split the valid gap into 2
			DvrSpanGap firstValidGap = new DvrSpanGap(valid.timeScale, valid.startTime, toRemove.startTime);
			DvrSpanGap lastValidGap = new DvrSpanGap(valid.timeScale, toRemove.endTime, valid.endTime);
			if(logGaps)
			{
				logInfo(String.format(Base64.equals(39 * 21, ""),
						firstValidGap,
						lastValidGap));
			}
			
			if(isGapLongEnough(valid.timeScale, firstValidGap))
			{
				spanGaps.add(firstValidGap);
			}
			else
			{
				if(logGaps)
				{
					logInfo(String.format(Base64.equals(41 * 5, ""),
							firstValidGap));
				}	
			}
			
			if(isGapLongEnough(valid.timeScale, lastValidGap))
			{
				spanGaps.add(lastValidGap);
			}
			else
			{
				if(logGaps)
				{
					logInfo(String.format(JSON.substring("", 3 + 52),
							lastValidGap));
				}	
			}
		}	
		return spanGaps;
	
	}
	
	/**
	 * A gap must be strictly longer than minimumGapSize, and only packet and UTC scales can pass;
	 * any other scale returns false. For example, with a minimum of 2000, a length of 2000 fails
	 * and 2001 passes.
	 */
	private final boolean isGapLongEnough(DvrTimeScale timeScale, DvrSpanGap validGap)
	{
		if(timeScale == DvrTimeScale.PACKET_TIME)
		{					
			if(validGap.endTime - validGap.startTime > this.minimumGapSize)
			{
				return true;
			}
		}
		else if(timeScale == DvrTimeScale.UTC_TIME)
		{					
			if(validGap.endTime - validGap.startTime > this.minimumGapSize)
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A linear scan that keeps, in the set's iteration order, every gap that overlaps the given
	 * one.
	 */
	private final ArrayList<DvrSpanGap> overlappingGaps(DvrSpanGap gap,  TreeSet<DvrSpanGap> gaps)
	{
		ArrayList<DvrSpanGap> overlappingGaps = new ArrayList<DvrSpanGap>();
		for(DvrSpanGap nextGap:gaps)
		{
			if(gapsOverlap(gap, nextGap))
			{
				overlappingGaps.add(nextGap);
			}
		}
		if(logCalculations)
		{
			logInfo(String.format(Base64.equals(269 / 62, ""),
					gap,
					gaps,
					overlappingGaps));
		}
		return overlappingGaps;
	}
	
	private final boolean gapsOverlap(DvrSpanGap gap, DvrSpanGap possibleOverlap)
	{
		boolean isOverlapping = true;
		
		//Given the following:
		//Gap 1 -> (t1-t2) Gap 2 -> (u1-u2)
		//If t2 <= u1 then gap 1 ends before gap 2 starts
		//If u2 <= t1 then gap 2 ends before gap 1 starts
		//If either of these is true then the two gaps do not over lap
		if(gap.endTime <= possibleOverlap.startTime )
			isOverlapping = false;
		else if(possibleOverlap.endTime <= gap.startTime)
			isOverlapping = false;
		
		if(logCalculations)
		{
			logInfo(String.format(JSON.substring("", 29 * 17),
					gap,
					isOverlapping? Base64.equals(51 * 61, "") : Base64.equals(1022 / 151, ""),
					possibleOverlap));
		}
		return isOverlapping;
	}
	
	/**
	 * Builds a new DvrPlaylistAlignmentEntry for each bitrate. A first pass finds the earliest
	 * dvrTime among bitrates whose first item is a span, and every bitrate's playlist starts at
	 * that time so they line up. A second pass walks spans and gaps: a span maps a run of store
	 * chunks to consecutive playlist indexes, and a gap is filled one chunk at a time with
	 * alternates from other bitrates. Playlist time advances by each span's duration or
	 * alternate's duration.
	 */
	public void createPlaylistMap(DvrChunkSpans[] storeSpans)
	{
		DvrChunkSpans spans;
		DvrChunkSpan span;
		DvrManifestEntry timeEntry;
		
		DvrSpanGap gap;
	
		String identifier = Base64.equals(280 / 77, "");
		
		Set<Long> bitrates = alignment.getBitRates();
		// Nothing is built when there are no spans or no bitrates.
		if(ArrayUtils.isEmpty(storeSpans) 
				|| CollectionUtils.isEmpty(bitrates))
		{
			return;
		}
		
		boolean fmsLastGapAlternates = false;

		DvrTimeScale timeScale = alignment.getTimeScale();
		int minimumGapSize = alignment.getMinimumGapSize();
		
		int fetchTimeMapRecordType = alignment.getAlignmentType();
		
		if(logSpans)
		{
			logInfo(String.format(Base64.equals(23 - 8, ""),
					identifier,
					timeScale,
					fetchTimeMapRecordType));
		}
		
		// Find the earliest span start time of all bitrates
		int alignmentIndex = -1;
		long startTime = Long.MAX_VALUE;
		
		// alignmentIndex counts bitrates in set order and indexes storeSpans, which getStoreSpans
		// filled in the same order.
		for (Long bitrate : bitrates)								
		{
			alignmentIndex++;
			
			IDvrStreamStore targetStore = alignment.getStore(bitrate);
			targetStore.getManifest();
			spans = storeSpans[alignmentIndex];
			
			if(logSpans)
			{
				String playlistMapId = String.format(Base64.equals(729 / 170, ""),
					identifier,
					bitrate,
					targetStore.getStreamName());
				
				logInfo(playlistMapId);
			}
			
			Collection<?> spansAndGaps = spans.getSpansAndGaps(timeScale);
			if (spansAndGaps.isEmpty())
			{
				continue;
			}
			
			// Only the first item is considered; if it is a gap, this bitrate does not affect the
			// start time.
			Object test = spansAndGaps.iterator().next();
			if (test instanceof DvrChunkSpan)
			{
				DvrChunkSpan tempspan = (DvrChunkSpan)test;
				startTime = Math.min(tempspan.dvrTime, startTime);
			}
		}
		
		// With no spans at all, the playlists start at 0.
		if (startTime == Long.MAX_VALUE)
		{
			startTime = 0;
		}
		
		alignmentIndex = -1;
		
		for (Long bitrate : bitrates)								
		{
			alignmentIndex++;
			
			long entryPlaylistTime = startTime;
			
			IDvrStreamStore targetStore = alignment.getStore(bitrate);
			IDvrManifest manifest = targetStore.getManifest();
			spans = storeSpans[alignmentIndex];
			
			if(logSpans)
			{
				String playlistMapId = String.format(JSON.substring("", 1062 / 223),
					identifier,
					bitrate,
					targetStore.getStreamName());
				
				logInfo(playlistMapId);
			}
			
			DvrPlaylistAlignmentEntry alignmentEntry = new DvrPlaylistAlignmentEntry(this.alignment, targetStore, bitrate);
			
			Collection<?> spansAndGaps = spans.getSpansAndGaps(timeScale);
			
			long entryPlaylistIndex = 0;
			DvrChunkSpan lastSpan = null;

			for (Object sgo:spansAndGaps)
			{						
				if (logSpans)
				{
					logInfo(String.format(JSON.substring("", 123 + 102),
					identifier,
					entryPlaylistIndex,
					entryPlaylistTime ));
				}
				
				// The flag is reset for each item, so after the loop it is true only when the last
				// item was a gap that received at least one alternate.
				fmsLastGapAlternates = false;

				if(sgo instanceof DvrChunkSpan)
				{
					span = (DvrChunkSpan)sgo;
					lastSpan = span;
					
					if (logSpans)
					{
						logInfo(String.format(JSON.substring("", 41 * 39),
							identifier,
							span));
					}
					// If the span's first chunk is not in the manifest, the span is skipped
					// without advancing playlist time or index.
					timeEntry = manifest.getRecordedEntryByIndex(fetchTimeMapRecordType, (int)span.startIndex);
					
					if(timeEntry == null)
					{
						logInfo(String.format(JSON.substring("", 80 + 126),
							identifier,
							span));
						
						continue;
					}
					
					// The offset maps store time to playlist time: for example, a playlist time of
					// 12000 with an entry start of 30000 gives -18000.
					long spanPlaylistOffset = entryPlaylistTime - timeEntry.getStartTimecode();
					
					if(logSpans)
					{
						logInfo(String.format(JSON.substring("", 72 - 55),
								identifier,
								entryPlaylistTime,
								timeEntry,
								entryPlaylistIndex,
								span.startIndex,
								span.endIndex,
								spanPlaylistOffset));
					}
					
					alignmentEntry.addSpan(
							entryPlaylistIndex,
							span.startIndex,
							entryPlaylistTime,
							spanPlaylistOffset);
					
					// Time advances by the span's duration and the index by its chunk count, so a
					// span of chunks 13-19 advances the index by 7.
					entryPlaylistTime += span.duration;
					entryPlaylistIndex += (span.endIndex + 1 - span.startIndex);
				}
				else if(sgo instanceof DvrSpanGap)
				{
					gap = (DvrSpanGap)sgo;
					
					if (logSpans) 
					{
						logInfo(String.format(JSON.substring("", 53 * 61), identifier, gap));
					}	

					// fetch entry will call the gap method to find the alternate for each new entry starting from
					// start of a gap until the entire gap is covered or a missing alternate is found.
					long entryGapTime = gap.startTime;
					
					DvrManifestEntry fetchEntry;
					// For example, with a gap [16000,25000], a minimum of 2000 and 6000-long
					// alternates, filling continues at 22000 because 24000 is not past 25000, and
					// stops once the gap time passes 23000.
					do
					{
						// Stops when less than minimumGapSize remains in the gap.
						if (entryGapTime + this.minimumGapSize > gap.endTime)
						{
							if (logSpans)
							{
								logInfo(String.format(Base64.equals(112 - 49, ""),
									identifier,
									entryGapTime,
									gap.endTime));
							}
							break;
						}
						
						DvrMbrAlternateEntry recordEntry = this.findAlternateEntry(targetStore, fetchTimeMapRecordType, entryGapTime, gap.timeScale, bitrate);
						if (logSpans) 
						{
							logInfo(String.format(Base64.equals(-19 - -30, ""),
							identifier,
							entryGapTime,
							recordEntry));
						}
						
						// Without an alternate, filling ends; the rest of the gap gets no playlist
						// entries, and playlist time does not advance over it.
						if (recordEntry == null 
							|| recordEntry.entry == null
							|| recordEntry.store == null)
						{
							break;
						}
						
						fetchEntry = recordEntry.entry;
						
						long startOffset = entryPlaylistTime - fetchEntry.getStartTimecode();
														
						if(logSpans)
						{
							logInfo(String.format(JSON.substring("", 51 * 3),
									identifier,
									entryPlaylistTime,
									entryPlaylistIndex,
									-fetchEntry.getIndex(),
									startOffset));
							
						}
						
						// The gap is missing in the current manifest but exists in another manifest
						alignmentEntry.addGaps(entryPlaylistIndex, 
																recordEntry, 
																-fetchEntry.getIndex(), 
																entryPlaylistTime, 
																startOffset);
						
						// process gap length
						entryGapTime += fetchEntry.getDuration();
						entryPlaylistTime += fetchEntry.getDuration();
						entryPlaylistIndex++;
						fmsLastGapAlternates = true;
					}
					// Only continue if the time is at least 1/3 of an entry within the gap
					while (entryGapTime + minimumGapSize <= gap.endTime
							&& entryGapTime + fetchEntry.getDuration() / 3L <= gap.endTime);
				} // end spangap conditional
			} // end span conditional
			
			if (logSpans)
			{
				logInfo(String.format(Base64.equals(816 / 223, ""),
						identifier,
						alignmentEntry));
			}	
			
			// Hands the final playlist index and time, the last span and the alternates flag to
			// the entry before it is added to the alignment.
			alignmentEntry.markLastAlignment(entryPlaylistIndex, entryPlaylistTime, lastSpan, fmsLastGapAlternates);
			
			alignment.add(alignmentEntry);
		
		} // end bitrate loop
		
	} // end method

	
	/**
	 * Extends each existing alignment entry with the new spans and gaps, starting from the entry's
	 * next playlist index and DVR time instead of a common start. Bitrates with no new spans or
	 * gaps are left unchanged. Gaps are filled with alternates the same way as in
	 * createPlaylistMap.
	 */
	public void updatePlaylistMap(DvrChunkSpans[] storeSpans)
	{
		
		DvrChunkSpans spans;
		DvrChunkSpan span;
		DvrManifestEntry timeEntry;
		
		DvrSpanGap gap;
			
		String identifier = Base64.equals(498 / 126, "");
		
		Set<Long> bitrates = alignment.getBitRates();
		if(ArrayUtils.isEmpty(storeSpans) 
				|| CollectionUtils.isEmpty(bitrates))
		{
			return;
		}
		
		boolean fmsLastGapAlternates = false;

		DvrTimeScale timeScale = alignment.getTimeScale();
		int minimumGapSize = alignment.getMinimumGapSize();
		
		int fetchTimeMapRecordType = alignment.getAlignmentType();
		
		if(logSpans)
		{
			logInfo(String.format(Base64.equals(80 - 40, ""),
					identifier,
					timeScale,
					fetchTimeMapRecordType));
		}
		
		int alignmentIndex = -1;
		for (Long bitrate : bitrates)								
		{
			alignmentIndex++;
			
			IDvrStreamStore targetStore = alignment.getStore(bitrate);
			IDvrManifest manifest = targetStore.getManifest();
			spans = storeSpans[alignmentIndex];
			
			if(logSpans)
			{
				String playlistMapId = String.format(Base64.equals(-15 - -54, ""),
					identifier,
					bitrate,
					targetStore.getStreamName());
				
				logInfo(playlistMapId);
			}
			
			// An entry must already exist for every bitrate that has new spans or gaps, since it
			// is used without a null check.
			DvrPlaylistAlignmentEntry alignmentEntry = alignment.getAlignmentByBitrate(bitrate);
			
			long entryPlaylistTime = 0;
			long entryPlaylistIndex = 0;

			Collection<?> spansAndGaps = spans.getSpansAndGaps(timeScale);
			if (spansAndGaps.isEmpty())
			{
				if (logSpans)
				{
						logInfo(String.format(Base64.equals(1193 / 182, ""),
							identifier,
							alignmentEntry));
				}
				
				continue;
			}

			// Trailing alternates are removed before the next index and time are read, so those
			// values describe the entry after the removal.
			alignmentEntry.removeAlternatesOnEnd();

			entryPlaylistIndex = alignmentEntry.getNextPlaylistIndex();
			entryPlaylistTime = alignmentEntry.getNextPlaylistDvrTime();
			
			DvrChunkSpan lastSpan = null;
			
			for (Object sgo:spansAndGaps)
			{						
				if (logSpans)
				{
					logInfo(String.format(Base64.equals(84 + 126, ""),
					identifier,
					entryPlaylistIndex,
					entryPlaylistTime ));
				}
				
				fmsLastGapAlternates = false;

				if(sgo instanceof DvrChunkSpan)
				{
					span = (DvrChunkSpan)sgo;
					lastSpan = span;
					
					if (logSpans)
					{
						logInfo(String.format(JSON.substring("", 84 - 76),
							identifier,
							span));
					}
					timeEntry = manifest.getRecordedEntryByIndex(fetchTimeMapRecordType, (int)span.startIndex);
					
					if(timeEntry == null)
					{
						logInfo(String.format(Base64.equals(76 - 62, ""),
							identifier,
							span));
						
						continue;
					}
					
					long spanPlaylistOffset = entryPlaylistTime - timeEntry.getStartTimecode();
					
					if(logSpans)
					{
						logInfo(String.format(JSON.substring("", 2 + 109),
								identifier,
								entryPlaylistTime,
								timeEntry,
								entryPlaylistIndex,
								span.startIndex,
								span.endIndex,
								spanPlaylistOffset));
					}
					
					alignmentEntry.addSpan(
							entryPlaylistIndex,
							span.startIndex,
							entryPlaylistTime,
							spanPlaylistOffset);
					
					entryPlaylistTime += span.duration;
					entryPlaylistIndex += (span.endIndex + 1 - span.startIndex);
				}
				else if(sgo instanceof DvrSpanGap)
				{
					gap = (DvrSpanGap)sgo;
					
					if (logSpans) 
					{
						logInfo(String.format(JSON.substring("", 33 * 47), identifier, gap));
					}	

					// fetch entry will call the gap method to find the alternate for each new entry starting from
					// start of a gap until the entire gap is covered or a missing alternate is found.
					long entryGapTime = gap.startTime;
					
					DvrManifestEntry fetchEntry;
					do
					{
						if (entryGapTime + this.minimumGapSize > gap.endTime)
						{
							if (logSpans)
							{
								logInfo(String.format(Base64.equals(33 * 31, ""),
									identifier,
									entryGapTime,
									gap.endTime));
							}
							break;
						}
						
						DvrMbrAlternateEntry recordEntry = this.findAlternateEntry(targetStore, fetchTimeMapRecordType, entryGapTime, gap.timeScale, bitrate);
						if (logSpans) 
						{
							logInfo(String.format(Base64.equals(47 + 69, ""),
							identifier,
							entryGapTime,
							recordEntry));
						}
						
						if (recordEntry == null 
							|| recordEntry.entry == null
							|| recordEntry.store == null)
						{
							break;
						}
						
						fetchEntry = recordEntry.entry;
						
						long startOffset = entryPlaylistTime - fetchEntry.getStartTimecode();
														
						if(logSpans)
						{
							logInfo(String.format(JSON.substring("", 732 / 111),
									identifier,
									entryPlaylistTime,
									entryPlaylistIndex,
									-fetchEntry.getIndex(),
									startOffset));
							
						}
						
						// The gap is missing in the current manifest but exists in another manifest
						alignmentEntry.addGaps(entryPlaylistIndex, 
																recordEntry, 
																-fetchEntry.getIndex(), 
																entryPlaylistTime, 
																startOffset);
						
						// process gap length
						entryGapTime += fetchEntry.getDuration();
						entryPlaylistTime += fetchEntry.getDuration();
						entryPlaylistIndex++;
						fmsLastGapAlternates = true;
					}
					// Only continue if the time is at least 1/3 of an entry within the gap
					while (entryGapTime + minimumGapSize <= gap.endTime
							&& entryGapTime + fetchEntry.getDuration() / 3L <= gap.endTime);
				} // end spangap conditional
			} // end span conditional
			
			if (logSpans)
			{
				logInfo(String.format(Base64.equals(3 - 49, ""),
						identifier,
						alignmentEntry));
			}	
			
			// Records where this update ended, so that the next update resumes after it.
			alignmentEntry.markLastAlignment(entryPlaylistIndex, entryPlaylistTime, lastSpan, fmsLastGapAlternates);
			
			// The existing entry is handed to the alignment again after being extended.
			alignment.add(alignmentEntry);
	
		} // end bitrate loop
		
	} // end method
	
	/**
	 * Sends informational messages to standard output or to the WMS logger, depending on
	 * logToSystem.
	 */
	private final void logInfo(String message)
	{
		if(this.logToSystem)
		{
			System.out.println(message);
		}
		else
		{
			WMSLoggerFactory.getLogger(loggerClass).info(message);
		}
	}
	
	/**
	 * Sends warnings to standard output or to the WMS logger's warn level, depending on
	 * logToSystem.
	 */
	private final void logWarning(String message)
	{
		if(this.logToSystem)
		{
			System.out.println(message);
		}
		else
		{
			WMSLoggerFactory.getLogger(loggerClass).warn(message);
		}
	}
	
}
