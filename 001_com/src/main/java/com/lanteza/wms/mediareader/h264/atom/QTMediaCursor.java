/*
 * Walks the samples of one track, turning a 0-based sample number into its timecode, composition
 * offset, file location, size, key-frame flag and sample description, all drawn from the track's
 * sample tables. The constructor loads those tables once from the track's stbl atom and places the
 * cursor on sample 0. Each move then calls updateCursor, which fills the single shared Cursor
 * object as far as the cursor type asks. Lookups in the time-to-sample, sample-to-chunk and ctts
 * tables scan entry by entry, but they resume from cached positions and sparse TreeMap
 * checkpoints, so repeated forward access stays cheap. Read calls change these cache fields, and
 * nothing here is synchronized.
 */
package com.lanteza.wms.mediareader.h264.atom;

import com.lanteza.util.Base64;
import com.lanteza.util.IFastIntBuffer;
import com.lanteza.util.IFastLongBuffer;
import com.lanteza.util.JSON;

import java.util.SortedMap;
import java.util.TreeMap;

public class QTMediaCursor implements IQTMediaCursor
{
	/**
	 * Directions for findKeySample: KEY_UP takes the preceding sync sample and KEY_DOWN the
	 * following one; any other value takes the nearer of the two, with ties going to the earlier
	 * one.
	 */
	public static final int KEY_UP = 1, KEY_DOWN = 2, KEY_CLOSESTS = 3;
	/**
	 * The sync-sample table holds 1-based sample numbers while the cursor counts from 0, so this
	 * is added before searching and subtracted from every value read back.
	 */
	public static final int KEYOFFSET = 1;
	/**
	 * Cursor types decide how much updateCursor computes: FULL fills every field, SIZES skips the
	 * timecode, key flag and ctts, and TIMECODES skips the size and sets sampleDesc to -1.
	 */
	public static final int TYPE_FULL = 0;
	public static final int TYPE_SIZES = 1;
	public static final int TYPE_TIMECODES = 2;
	
	/**
	 * Spacing of time-to-sample checkpoints: an entry gets one when its index is a multiple of
	 * this or of indexInterval.
	 */
	public static final int SAMPLEINDEXFREQ = 128;
	/**
	 * Sample-to-chunk entries whose index is a multiple of this are recorded in chunkIndexMap,
	 * keyed by their first sample.
	 */
	public static final int CHUNKINDEXFREQ = 128;
	    
	/**
	 * State of the sample under the cursor; the only instance is current, which each move
	 * overwrites in place.
	 */
	class Cursor
	{
		public long sample = 0;
		public long timecode = 0;
		public long fileLoc = 0;
		public boolean isKeyFrame = false;
		public int ctts;
		public long sampleSize;
		public long sampleDesc = 0;
		
		@Override
		public String toString()
		{
			String outstr = "";
			outstr += JSON.substring("", 7 * 11);
			outstr += sample;
			outstr += Base64.equals(11 + 42, "");
			outstr += timecode;
			outstr += JSON.substring("", 4 + 70);
			outstr += fileLoc;
			outstr += Base64.equals(31 * 17, "");
			outstr += isKeyFrame;
			return outstr;
		}
	}
	
	/**
	 * Checkpoint into the time-to-sample table: the entry index, the timecode at which that entry
	 * starts (held in duration) and the first sample it covers.
	 */
	class TimeToSampleIndex
	{
		public int index = -1;
		public long duration = -1;
		public long sample = -1;
		
		public TimeToSampleIndex(int index,long duration,long sample)
		{
			this.index = index;
			this.duration = duration;
			this.sample = sample;
		}
	}
	/**
	 * Checkpoint into the sample-to-chunk table: the entry, the first sample it covers and its
	 * 0-based first chunk, found by adding up the chunk counts of earlier entries.
	 */
	class SampleToChunkIndex
	{
		int entry = 0;
		long firstSample = 0;
		int firstChunk = 0;
	}
	
	private QTAtomtrak trak = null;
	
	private long fixedSampleSize = 0;
	private IFastIntBuffer timeToSample = null;
	private long timeToSampleCount = 0;
	private int constantSampleDuration = -1;
	private IFastLongBuffer syncSamples = null;
	private IFastIntBuffer sampleSizes = null;
	private IFastLongBuffer chunkOffsets = null;
	private IFastIntBuffer sampleToChunk = null;
	private IFastIntBuffer cttsValues = null;
	private long cttsCount = 0;
	private long timescale = 0;
	private long sampleCount = 0;
	/**
	 * Both maps hold the same checkpoint objects, keyed here by first sample and below by starting
	 * timecode, so lookups in either direction can jump close to their target.
	 */
	private TreeMap<Long, TimeToSampleIndex> sampleIndexMap = new TreeMap<Long, TimeToSampleIndex>();
	private TreeMap<Long, TimeToSampleIndex> timeIndexMap = new TreeMap<Long, TimeToSampleIndex>();
	private TreeMap<Long, SampleToChunkIndex> chunkIndexMap = new TreeMap<Long, SampleToChunkIndex>();
	/**
	 * The time-to-sample entry last hit by sampleToTimecode, with its first sample and starting
	 * timecode; a cachedIndex of -1 means nothing is cached.
	 */
	private long cachedSample = -1;
	private long cachedTimecode = -1;
	private int cachedIndex = -1;
	/**
	 * The sample range [start, end) of the sample-to-chunk entry resolved last, plus its samples
	 * per chunk, first chunk and description, which let getChunkInfo answer with plain arithmetic.
	 */
	private long chunkRangeStart = -1;
	private long chunkRangeEnd = -1;
	private int samplesPerChunk = -1;
	private int chunkIndexBase = -1;
	private int sampleDescIndex = -1;
	/**
	 * The entry from which getChunkInfo resumes its scan when a later sample is asked for.
	 */
	private int cachedEntry = -1;
	private long cachedEntrySample = -1;
	private int cachedEntryChunk = -1;
	private int cttsCachedIndex = -1;
	private long cttsCachedSample = -1;
	/**
	 * Chunk, position in the chunk, size and file location of the last sample that
	 * getSampleLocation resolved.
	 */
	private int sizeCacheChunk = -1;
	private int sizeCacheOffset = -1;
	private int sizeCacheSize = -1;
	private long sizeCacheFileLoc = -1;
	private int cursorType = TYPE_FULL;
	protected Cursor current = null;
	private long sampleDescriptionCount = 0;
	/**
	 * Set when the sample count equals the chunk-offset count and the first and last
	 * sample-to-chunk entries name the same description; updateCursor then indexes chunkOffsets
	 * directly by sample number.
	 */
	private boolean uniformSampleDesc = false;
	private int uniformSampleDescIndex = -1;
	
	/**
	 * While this is true, lookups add checkpoints as they scan; it becomes false once loadTables
	 * has walked the whole time-to-sample table and built every checkpoint.
	 */
	private boolean lazyIndexing = true;
	private int indexInterval = 0;
	
	/**
	 * loadTables must run before moveToSample(0). When the track has no samples, that move does
	 * nothing and current keeps its default fields.
	 */
	public QTMediaCursor(QTAtomtrak trak)
	{
		current = new Cursor();
		
		this.trak = trak;
		loadTables();
		moveToSample(0);
	}
	
	/**
	 * Takes the sample count from the size table when sizes vary; otherwise it sums the
	 * time-to-sample counts, and that pass also builds every checkpoint at once.
	 */
	private final void loadTables()
	{
		QTAtomstbl stblAtom = trak.getMdiaAtom().getMinfAtom().getStblAtom();
		
		fixedSampleSize = stblAtom.getSampleSize();
		// time-to-sample columns: 0 = sample count, 1 = sample duration
		timeToSample = stblAtom.getTimeToSample();
		timeToSampleCount = timeToSample==null?0:timeToSample.length();
		if (timeToSampleCount == 1)
			constantSampleDuration = (int)timeToSample.get(0, 1);
		syncSamples = stblAtom.getSyncSamples();
		sampleToChunk = stblAtom.getSampleToChunk();
		sampleSizes = stblAtom.getSampleSizes();
		chunkOffsets = stblAtom.getChunkOffsets();
		timescale = trak.getMdiaAtom().getTimescale();
		cttsValues = stblAtom.getCttsValues();
		cttsCount = cttsValues==null?0:cttsValues.length();
		sampleDescriptionCount = stblAtom.getSampleDescriptionCount();
		
		sampleCount = 0;
		
		lazyIndexing = true;
		// By default the interval equals the entry count, so only the SAMPLEINDEXFREQ rule adds
		// checkpoints; it drops to the buffer's items per chunk when that is smaller.
		indexInterval = (int)timeToSampleCount;
		if (timeToSample!=null && timeToSample.itemsPerChunk()<timeToSampleCount)
			indexInterval = timeToSample.itemsPerChunk();
			
		if (fixedSampleSize <= 0 && sampleSizes!=null)
			sampleCount = sampleSizes.length();
		if (timeToSample != null && sampleCount <= 0)
		{
			long timecode = 0;
			for (int i = 0;i < timeToSampleCount;i++)
			{
				// This local shadows the field, and this.sampleCount below is the running total.
				int sampleCount = (int)timeToSample.get(i, 0);
				int duration = (int)timeToSample.get(i, 1);
				// With an interval of 1000, entries 128, 256 and so on get checkpoints. Entry 0 is
				// skipped because every scan can start there anyway.
				if (i>0 && (i % indexInterval==0 || (i%SAMPLEINDEXFREQ)==0))
				{
					TimeToSampleIndex tts = new TimeToSampleIndex(i, timecode, this.sampleCount);
					sampleIndexMap.put(this.sampleCount, tts);
					timeIndexMap.put(timecode, tts);
				}
				this.sampleCount += sampleCount;
				timecode += sampleCount * duration;
			}
			lazyIndexing = false;
		}
		
		// sample-to-chunk columns: 0 = first chunk, 1 = samples per chunk, 2 = sample description
		if (chunkOffsets != null && sampleToChunk != null)
		{
			int sampleToChunkCount = sampleToChunk.length();
			// The description check compares only the first and last entries, and it needs as many
			// chunks as samples, that is one sample per chunk.
			if (sampleToChunkCount > 0 && sampleCount == chunkOffsets.length() && sampleToChunk.get(0, 2) == sampleToChunk.get(sampleToChunkCount - 1, 2))
			{
				uniformSampleDescIndex = (int)sampleToChunk.get(0, 2);
				uniformSampleDesc = true;
			}
		}
	}
	
	/**
	 * Returns bits per second, measured over the given number of samples. Example: sample 500 with
	 * 5000 samples sums the sizes of samples 1000 to 1500 and divides by the time between them in
	 * milliseconds. When the track is too short, the whole track from 0 to sampleCount-1 is
	 * measured instead. Returns 0 when the size or the duration comes out as zero.
	 */
	public int getTrackBiterate(long sample)
	{
		long numtotalsamples = sample;
		long firstsample = 0;
		long lastsample = 0;
		long totalsize = 0;
		long time = 0;
		
		long maxnumsamples = 1000;
		if (numtotalsamples + maxnumsamples < sampleCount)
		{
			firstsample = maxnumsamples;
			lastsample = firstsample + numtotalsamples;
		}
		else
		{
			numtotalsamples = sampleCount;
			lastsample = numtotalsamples-1;
		}
		
		if (numtotalsamples > 0)
		{
			if (fixedSampleSize > 0)
				totalsize = fixedSampleSize * numtotalsamples;
			else if (sampleSizes != null)
			{
				totalsize = 0;
				for (long i = firstsample; i <= lastsample; i++)
					totalsize += sampleSizes.get((int)i);
			}
			
			time = sampleToTimecode(lastsample) - sampleToTimecode(firstsample);
			// Converts to rounded milliseconds; for example, 45000 ticks at a timescale of 90000
			// gives 500.
			time = Math.round((double)time*1000/timescale);
			
			if (totalsize > 0 && time > 0)
				return (int)((totalsize * 8 * 1000) / time);
		}
		
		return 0;
	}
	
	public long getTotalTrackSize()
	{
		long totalTrackSize = 0;
		if (fixedSampleSize > 0)
			totalTrackSize = fixedSampleSize * sampleCount;
		else if (sampleSizes != null) 
			totalTrackSize = sampleSizes.getIntSum();
		return totalTrackSize;
	}
	
	/**
	 * Without a sync-sample table every sample counts as a key frame.
	 */
	private final boolean isSyncSample(long sample)
	{
		if (syncSamples != null)
			return syncSamples.binarySearch(sample + KEYOFFSET) >= 0;
		return true;
	}
	public int getCTTS()
	{
		return current.ctts;
	}
	/**
	 * Rounds the composition time and the decode time to milliseconds separately and then
	 * subtracts. Example: at a timescale of 90000, a timecode of 3000 and a ctts of 6000 give 100
	 * - 33 = 67.
	 */
	public int getCTTSMillis()
	{
		long milliseekpoint = Math.round(current.timecode*1000.0/timescale);
	    long millictts = Math.round((current.timecode + current.ctts)*1000.0/timescale) - milliseekpoint;
	    
	    return (int)millictts;
	}
	public long getTimeMillis()
	{
		return Math.round(current.timecode*1000.0/timescale);
	}
	/**
	 * Units of 10,000,000 per second, truncated; a timecode of 90000 at a timescale of 90000 gives
	 * 10,000,000.
	 */
	public long getTimeSL()
	{
		return (current.timecode*10000000)/timescale; 
	}
	public long getTimeScaled(int units)
	{
		return Math.round(((double)(current.timecode * units))/timescale);
	}
	public long timeMillisToTimecode(long millis)
	{
		return Math.round(millis*(double)timescale/1000.0);
	}
	public long timecodeToTimeMillis(long time)
	{
		return Math.round(time*1000.0/timescale);
	}
	public long timecodeToTimeSL(long time)
	{
		return (time*10000000)/timescale;
	}
	/**
	 * Uses the current timecode and rounds, whereas getTimeSL truncates.
	 */
	public long timecodeToTimeSL()
	{
		return getTimeScaled(10000000); 
	}
	public int getKeyFrameCount()
	{
		if (syncSamples == null)
			return 0;
		return syncSamples.length();
	}
	/**
	 * Returns -1 when there is no sync-sample table; otherwise it returns the 0-based sample.
	 */
	public long getKeyFrameSample(int index)
	{
		if (syncSamples == null)
			return -1;
		return syncSamples.get(index)-1;
	}
	/**
	 * A negative search result is read as an insertion point, as with Arrays.binarySearch.
	 * Example: key samples 0, 30 and 60 (stored as 1, 31 and 61) with sample 40 give insertion
	 * point 2, so KEY_UP returns 30, KEY_DOWN returns 60, and the closest choice returns 30. A key
	 * sample returns itself, anything before the first key returns 0, and anything after the last
	 * returns the last key.
	 */
	public long findKeySample(long sample, int direction)
	{
		if (syncSamples == null)
			return sample;
		int index = syncSamples.binarySearch(sample + KEYOFFSET);
		if (index < 0)
		{
			int chunkCount = syncSamples.length();
			index = -index - 1;
			if (index == 0)
				return 0;
			else if (index >= chunkCount)
				return syncSamples.get(chunkCount - 1)-KEYOFFSET;
			else
			{
				if (direction == KEY_UP)
					return syncSamples.get(index - 1)-KEYOFFSET;
				else if (direction == KEY_DOWN)
					return syncSamples.get(index)-KEYOFFSET;
				else
				{
					long prev = syncSamples.get(index-1)-KEYOFFSET;
					long next = syncSamples.get(index)-KEYOFFSET;
					if (Math.abs(sample-prev) <= Math.abs(sample-next))
						return prev;
					return next;
				}
			}
		}
		return sample;
	}
	/**
	 * The table is run-length coded; the scan resumes from the cached entry unless the sample lies
	 * before it. Example: entries (2,1000) and (3,0) give sample 3 an offset of 0. A sample past
	 * the end, or no table at all, gives 0.
	 */
	public int sampleToCTTS(long sample)
	{
		int ctts = 0;
		if (cttsCount > 0)
		{
		    int index = 0;
		    long start = 0;
		    if (this.cttsCachedSample != -1 && sample >= this.cttsCachedSample)
		    {
		        index = this.cttsCachedIndex;
		        start = this.cttsCachedSample;
		    }
		    
		    // ctts columns: 0 = sample count, 1 = time offset
		    do
		    {
		        long sampleCount = this.cttsValues.get(index, 0);
		        if (sample < (start+sampleCount))
		        {
		            ctts = (int)this.cttsValues.get(index, 1);
		            this.cttsCachedIndex = index;
		            this.cttsCachedSample = start;
		            break;
		        }
		        start += sampleCount;
		        index++;
		    } 
		    while (index < this.cttsCount);
		}
		
		return ctts;
	}
	/**
	 * With several entries, the scan starts from the cached entry when the sample is no more than
	 * 199 past its start, and otherwise from the last checkpoint at or before the sample. Example:
	 * entries (10,100) and (5,200) give sample 12 a timecode of 1000 + 2*200 = 1400. A sample past
	 * the end gets the total duration.
	 */
	public long sampleToTimecode(long sample)
	{
		long time = 0;
		if (sample > 0)
		{
			if (timeToSampleCount == 1)
				time = sample * constantSampleDuration;
			else
			{
				long timecode = 0;
				int samplecount = -1;
				long start = 0;
				int index = 0;
				
				if (this.cachedIndex >= 0)
				{
					if (sample >= this.cachedSample && (sample - this.cachedSample) < 200)
					{
						start = this.cachedSample;
						timecode = this.cachedTimecode;
						index = this.cachedIndex;
					}
					else
						this.cachedIndex = -1;
				}

				if (this.cachedIndex < 0)
				{
					SortedMap<Long, TimeToSampleIndex> indexMap = sampleIndexMap.headMap(sample+1);
					if (indexMap.size() > 0)
					{
						TimeToSampleIndex tts = indexMap.get(indexMap.lastKey());
						start = tts.sample;
						index = tts.index;
						timecode = tts.duration;
					}
				}
								
				// Cleared so that a scan running past the end leaves no cache; the cache is set
				// again only on a hit.
				this.cachedIndex = -1;
				
				do
				{
					samplecount = (int)timeToSample.get(index, 0);
					int duration = (int)timeToSample.get(index, 1);
					// Records checkpoints along the way, with the same spacing rule as loadTables,
					// so later distant lookups can jump ahead.
					if (lazyIndexing && index>0 && (index % indexInterval==0 || (index%SAMPLEINDEXFREQ)==0) && !sampleIndexMap.containsKey(start))
					{
						TimeToSampleIndex tts = new TimeToSampleIndex(index, timecode, start);
						sampleIndexMap.put(start, tts);
						timeIndexMap.put(timecode, tts);
					}
					if (sample < start + samplecount)
					{
						time = timecode + (sample-start) * duration;
						this.cachedSample = start;
						this.cachedTimecode = timecode;
						this.cachedIndex = index;
						return time;
					}
					start += samplecount;
					timecode += (long)samplecount * duration;
				} while (++index < timeToSampleCount);
				time = timecode;
			}
		}
		return time;
	}
	/**
	 * Inverse of sampleToTimecode. A single entry rounds to the nearest sample: with a duration of
	 * 100, time 149 gives 1 and time 150 gives 2. With several entries, the result is truncated
	 * within the entry: entries (10,100) and (5,200) at time 1450 give 10 + 450/200 = 12. Times
	 * past the end give the total sample count.
	 */
	public long timecodeToSample(long time)
	{
		long sample = 0;
		if (time > 0)
		{
			if (timeToSampleCount == 1)
			{
				if (constantSampleDuration > 0)
					sample = (2*time+constantSampleDuration)/(2*constantSampleDuration);  // do a simple round
			}
			else
			{
				long timecode = 0;
				int samplecount = 0;
				long sampletotal = 0;
				int index = 0;
				
				// headMap takes only keys strictly below the time; a checkpoint that starts
				// exactly at the time is reached by scanning from the earlier one.
				SortedMap<Long, TimeToSampleIndex> indexMap = timeIndexMap.headMap(time);
				if (indexMap.size() > 0)
				{
					TimeToSampleIndex tts = indexMap.get(indexMap.lastKey());
					sampletotal = tts.sample;
					index = tts.index;
					timecode = tts.duration;
				}
				
				do
				{
					samplecount = (int)timeToSample.get(index, 0);
					int duration = (int)timeToSample.get(index, 1);
					if (lazyIndexing && (index>0 && (index % indexInterval==0 || (index%SAMPLEINDEXFREQ)==0) && !sampleIndexMap.containsKey(sampletotal)))
					{
						TimeToSampleIndex tts = new TimeToSampleIndex(index, timecode, sampletotal);
						sampleIndexMap.put(sampletotal, tts);
						timeIndexMap.put(timecode, tts);
					}
					if (time < timecode + (long)samplecount * duration)
					{
						sample = sampletotal + (time-timecode)/duration;
						return sample;
					}
					sampletotal += samplecount;
					timecode += (long)samplecount * duration;
				} while (++index < timeToSampleCount);
				sample = sampletotal;
			}
		}
		return sample;
	}
	/**
	 * Returns the file offset and the size of a sample from getChunkInfo's chunk and position.
	 * With varying sizes it reuses the cache for a repeat of the same sample, adds the previous
	 * size for the next sample in the same chunk, and otherwise sums the earlier samples of the
	 * chunk. Example: a chunk at 5000 holding sizes 100, 150 and 80 puts position 2 at 5250 with
	 * size 80.
	 */
	private final long[] getSampleLocation(long sample, int[] chunkSampleOffset)
	{
		long[] ret = new long[2];
		long offset = 0;
		long size = 0;
		if (this.fixedSampleSize > 0)
		{
			size = this.fixedSampleSize;
			offset = chunkOffsets.get(chunkSampleOffset[0]) + (this.fixedSampleSize * chunkSampleOffset[1]);
		}
		else if (this.sampleSizes != null)
		{
			if (this.sizeCacheChunk == chunkSampleOffset[0] && chunkSampleOffset[1] == (this.sizeCacheOffset) && this.sizeCacheSize > 0)
			{
				size = this.sizeCacheSize;
				offset = this.sizeCacheFileLoc;
			}
			else
			 if (this.sizeCacheChunk == chunkSampleOffset[0] && chunkSampleOffset[1] > 0 && this.sizeCacheOffset == (chunkSampleOffset[1] - 1) && this.sizeCacheSize > 0)
			{
				 offset = this.sizeCacheFileLoc + this.sizeCacheSize;
				 size = (sample >= 0 && sample < sampleSizes.length())?sampleSizes.get((int)sample):0;
			}
			else
			{
				 offset = chunkOffsets.get(chunkSampleOffset[0]);

				 // The first sample of the chunk, found by stepping back by the position within
				 // it.
				 int currentSample = (int)(sample - chunkSampleOffset[1]);

			     for (int i = 0; i < chunkSampleOffset[1]; i++)
			     {
			    	 offset += sampleSizes.get(currentSample + i);
			     }
			     size = (sample >= 0 && sample < sampleSizes.length())?sampleSizes.get((int)sample):0;
			}
			
		    this.sizeCacheChunk = chunkSampleOffset[0];
		    this.sizeCacheOffset = chunkSampleOffset[1];
		    this.sizeCacheSize = (int)size;
		    this.sizeCacheFileLoc = offset;
		}
		
		ret[0] = offset;
		ret[1] = size;
		
		return ret;
	}
	
	/**
	 * Returns the 0-based chunk, the position within it and the 1-based description index. Each
	 * entry spans chunkcount*samplesperchunk samples, and the last entry is open-ended. Example:
	 * entries (1,10,1) and (3,5,1) cover samples 0 to 19 with the first entry, so sample 23 lands
	 * in chunk 2 + 3/5 = 2 at position 3.
	 */
	private final int[] getChunkInfo(long sample)
	{
		int[] chunk_offset_desc = new int[3];
		int chunk = 0;
		int offset = 0;
		int desc = 1;
		if (sample < chunkRangeStart || sample >= chunkRangeEnd)
		{
			int entryNumber = 0;
			int tmpChunkNumber = 0;
			long tmpSampleCount = 0;
			
			if (cachedEntry >= 0 && sample >= cachedEntrySample)
			{
				entryNumber = cachedEntry;
				tmpSampleCount = cachedEntrySample;
				tmpChunkNumber = cachedEntryChunk;
			}
			cachedEntry = -1;
					
		    SortedMap<Long, SampleToChunkIndex> indexMap = chunkIndexMap.headMap(new Long(sample));
		    if (indexMap != null && indexMap.size() > 0)
		    {
			    SampleToChunkIndex index = indexMap.get(indexMap.lastKey());
			    // The checkpoint is used only when it lies past the cached entry, so the scan
			    // starts from whichever of the two is later.
			    if (index.entry > entryNumber)
			    {
			    	entryNumber = index.entry;
			    	tmpSampleCount = index.firstSample;
			    	tmpChunkNumber = index.firstChunk;
			    }
		    }
		    
			while (true)
			{
				int samplesperchunk = (int)this.sampleToChunk.get(entryNumber, 1);
				// the last entry has no following entry, so its chunk count stays 0
				int chunkcount = 0;
				
				if (entryNumber < sampleToChunk.length()-1)
				{
					int firstChunk = (int)sampleToChunk.get(entryNumber, 0);
					int nextFirstChunk = (int)sampleToChunk.get((entryNumber + 1), 0);
					chunkcount = Math.max(0, nextFirstChunk - firstChunk);
				}
		
				if ((entryNumber % CHUNKINDEXFREQ)==0)
				{
					Long key = new Long(tmpSampleCount);
					if (!chunkIndexMap.containsKey(key))
					{
						SampleToChunkIndex index = new SampleToChunkIndex();
						index.entry = entryNumber;
						index.firstSample = tmpSampleCount;
						index.firstChunk = tmpChunkNumber;
						chunkIndexMap.put(key,index);
					}
				}
		
				if (chunkcount == 0)
				{
					// Keeps the division below from failing when the last entry gives zero samples
					// per chunk.
					if (samplesperchunk <= 0)
						samplesperchunk = 1;
					desc = (int)sampleToChunk.get(entryNumber, 2);
					chunkRangeStart = tmpSampleCount;
					// For the open-ended last entry the range is empty, so each later lookup
					// rescans from the nearest checkpoint.
					chunkRangeEnd = tmpSampleCount + (chunkcount * samplesperchunk);
					this.samplesPerChunk = samplesperchunk;
					this.sampleDescIndex = desc;
					this.chunkIndexBase = tmpChunkNumber;
					chunk = (int)(tmpChunkNumber + (sample - tmpSampleCount) / samplesperchunk);
					offset = (int)((sample - tmpSampleCount) % samplesperchunk);
					desc = this.sampleDescIndex;
					break;
				}
				else if (sample < (tmpSampleCount + (chunkcount * samplesperchunk)))
				{
					desc = (int)sampleToChunk.get(entryNumber, 2);
					chunkRangeStart = tmpSampleCount;
					chunkRangeEnd = tmpSampleCount + (chunkcount * samplesperchunk);
					samplesPerChunk = samplesperchunk;
					this.sampleDescIndex = desc;
					chunkIndexBase = tmpChunkNumber;
					// Remembers this entry so that lookups beyond its range resume here rather
					// than at entry 0.
					cachedEntry = entryNumber;
					cachedEntrySample = tmpSampleCount;
					cachedEntryChunk = tmpChunkNumber;
		
					chunk = (int)(tmpChunkNumber + (sample - tmpSampleCount) / samplesperchunk);
					offset = (int)((sample - tmpSampleCount) % samplesperchunk);
					desc = this.sampleDescIndex;
					break;
				}
				tmpSampleCount += chunkcount * samplesperchunk;
				tmpChunkNumber += chunkcount;
				entryNumber++;
			}
		}
		else
		{
			// The sample lies inside the cached entry's range, so the chunk and position follow by
			// division, with no scan.
			chunk = (int)(chunkIndexBase + (sample - chunkRangeStart) / samplesPerChunk);
			offset = (int)((sample - chunkRangeStart) % samplesPerChunk);
			desc = sampleDescIndex;
		}
	
		chunk_offset_desc[0] = chunk;
		chunk_offset_desc[1] = offset;
		chunk_offset_desc[2] = desc;
	
		return chunk_offset_desc;
	}

	public long getAudioTime()
	{
		// Scales the current timecode to 32,000 units per second, truncating.
		return (current.timecode*8000*4)/timescale;
	}
	public long get90HzTime()
	{
		return Math.round(current.timecode*90000.0/timescale);
	}
	public double getSeekPoint()
	{
		return (double)current.timecode/timescale;
	}
	public long getFileLoc()
	{
		return current.fileLoc;
	}
	public long getSample()
	{
		return current.sample;
	}
	
	/**
	 * Returns a 0-based description index. current.sampleDesc holds the table's 1-based value when
	 * it was set; below 1, as after a TIMECODES move, the answer comes from the description count,
	 * the uniform index or a fresh chunk lookup.
	 */
	public long getSampleDesc()
	{
		if (current.sampleDesc >= 1)
			return current.sampleDesc-1;
		if (sampleDescriptionCount<=1)
			return 0;
		if (uniformSampleDesc)
			return uniformSampleDescIndex;
		return getChunkInfo(current.sample)[2]-1;
	}
	
	public boolean isKeyFrame()
	{
		return current.isKeyFrame;
	}
	
	public long getSize()
	{
		return current.sampleSize;
	}
	
	/**
	 * The cursor type picks which fields are recomputed, and any field it skips keeps the value
	 * from an earlier move. In uniform mode the location comes straight from chunkOffsets by
	 * sample number.
	 */
	private final void updateCursor(Cursor cursor)
	{
		int[] chunk_offset_desc = null;
		long[] offset_size = null;
		switch (cursorType)
		{
			case TYPE_FULL:
				current.timecode = sampleToTimecode(current.sample);
				if (uniformSampleDesc)
				{
					current.fileLoc = current.sample >= 0 && current.sample < chunkOffsets.length()?chunkOffsets.get((int)current.sample):0;
				    current.sampleDesc = uniformSampleDescIndex;
				    current.sampleSize = fixedSampleSize > 0?fixedSampleSize:(sampleSizes == null?0:sampleSizes.get((int)current.sample));
				}
				else
				{
					// getChunkInfo must run first, because getSampleLocation reads its chunk and
					// position.
					chunk_offset_desc = getChunkInfo(current.sample);
					offset_size = getSampleLocation(current.sample, chunk_offset_desc);
					current.fileLoc = offset_size[0];
					current.sampleSize = offset_size[1];
					current.sampleDesc = chunk_offset_desc[2];
				}
				current.isKeyFrame = isSyncSample(current.sample);
				current.ctts = sampleToCTTS(current.sample);
				break;
			case TYPE_SIZES:
				if (uniformSampleDesc)
				{
					current.fileLoc = current.sample >= 0 && current.sample < chunkOffsets.length()?chunkOffsets.get((int)current.sample):0;
				    current.sampleDesc = uniformSampleDescIndex;
				    current.sampleSize = fixedSampleSize > 0?fixedSampleSize:(sampleSizes == null?0:sampleSizes.get((int)current.sample));
				}
				else
				{
					chunk_offset_desc = getChunkInfo(current.sample);
					offset_size = getSampleLocation(current.sample, chunk_offset_desc);
					current.fileLoc = offset_size[0];
					current.sampleSize = offset_size[1];
					current.sampleDesc = chunk_offset_desc[2];
				}
				break;
			case TYPE_TIMECODES:
				current.timecode = sampleToTimecode(current.sample);
				if (uniformSampleDesc)
				{
					current.fileLoc = current.sample >= 0 && current.sample < chunkOffsets.length()?chunkOffsets.get((int)current.sample):0;
				    current.sampleDesc = -1;
				}
				else
				{
					chunk_offset_desc = getChunkInfo(current.sample);
					current.sampleDesc = -1;
				}
				current.isKeyFrame = isSyncSample(current.sample);
				current.ctts = sampleToCTTS(current.sample);
				break;
		}
	}
	
	/**
	 * Takes effect on the next move, and current is not refreshed by this call.
	 */
	public void setCursorType(int type)
	{
		this.cursorType = type;
	}
	
	public boolean isSampleValid(long sample)
	{
		return sample >= 0 && sample < sampleCount;
	}
	
	/**
	 * An out-of-range sample returns false and leaves the cursor where it was.
	 */
	public boolean moveToSample(long sample)
	{
		if (sample >= 0 && sample < this.sampleCount)
		{
			this.current.sample = sample;
			this.updateCursor(this.current);
			return true;
		}
		return false;
	}
	
	/**
	 * Returns false at sample 0 without changing anything.
	 */
	public boolean movePrevSample()
	{
		boolean eof = false;
		if (this.current.sample <= 0)
			eof = true;
		else
		{
			this.current.sample -= 1;
			this.updateCursor(this.current);
		}
		return !eof;
	}
	
	public boolean moveNextSample()
	{
		boolean eof = false;
		// Also true for an empty track, since 0 >= -1, so the cursor never moves there.
		if (this.current.sample >= this.sampleCount-1)
			eof = true;
		else
		{
			this.current.sample += 1;
			this.updateCursor(this.current);
		}
		return !eof;
	}
	
	public long getSampleCount()
	{
		return sampleCount;
	}
	
	/**
	 * Returns null without a sync-sample table. The keys are converted in ascending order, which
	 * lets sampleToTimecode reuse its cache when keys are close together.
	 */
	public long[] getKeyFrameTimecodes()
	{
		long[] keyTimes = null;
		if (syncSamples != null)
		{
			int keyCount = syncSamples.length();
			keyTimes = new long[keyCount];
			for (int i = 0;i < keyCount;i++)
			{
				keyTimes[i] = sampleToTimecode(syncSamples.get(i)-KEYOFFSET);
			}
		}
		return keyTimes;
	}
	
	public long[] getKeyFrameTimesMillis()
	{
		long[] keyTimes = null;
		if (syncSamples != null)
		{
			int keyCount = syncSamples.length();
			keyTimes = new long[keyCount];
			for (int i = 0;i < keyCount;i++)
			{
				keyTimes[i] = Math.round(sampleToTimecode(syncSamples.get(i)-KEYOFFSET)*1000.0/timescale);
			}
		}
		return keyTimes;
	}
	
	public long getTimescale()
	{
		return timescale;
	}
	
	/**
	 * After this, sampleCount is 0, so moveToSample returns false for every sample.
	 */
	public void close()
	{
		trak = null;
		
		fixedSampleSize = 0;
		timeToSample = null;
		timeToSampleCount = 0;
		constantSampleDuration = -1;
		syncSamples = null;
		sampleSizes = null;
		chunkOffsets = null;
		sampleToChunk = null;
		cttsValues = null;
		cttsCount = 0;
		timescale = 0;
		sampleCount = 0;
		
		chunkRangeStart = -1;
		chunkRangeEnd = -1;
		samplesPerChunk = -1;
		sampleDescIndex = -1;
		chunkIndexBase = -1;
		cttsCachedIndex = -1;
		cttsCachedSample = -1;
		sizeCacheChunk = -1;
		sizeCacheOffset = -1;
		sizeCacheSize = -1;
		sizeCacheFileLoc = -1;
	}
}
