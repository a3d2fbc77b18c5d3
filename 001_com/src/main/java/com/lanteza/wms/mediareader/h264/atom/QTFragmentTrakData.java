/*
 * Collects, in growable arrays, a track's per-sample durations, sizes and composition offsets, its
 * sync samples and its runs as they are read from fragments. The sizes of a run's samples must be
 * added before addChunk, which sums them into the run size; addChunkFileOffset then sets that
 * run's offset. Runs with no offset keep -1 until resolveChunkFileOffsets lays them out. flush
 * turns everything into the compact tables of a sample table box.
 */
package com.lanteza.wms.mediareader.h264.atom;

import java.util.Arrays;

import com.lanteza.util.BufferUtils;
import com.lanteza.util.FastIntDirect;
import com.lanteza.util.FastLongDirect;
import com.lanteza.util.IFastIntBuffer;
import com.lanteza.util.IFastLongBuffer;

// the sample tables of one track, gathered from all its track fragments
public class QTFragmentTrakData
{
	private int trakId = 0;
	/**
	 * Sample counter advanced by incCurrentSample and read by getCurrentSample; the tables do not
	 * depend on it.
	 */
	private int currentSample = 0;

	private int[] durations = new int[256];
	private int[] sizes = new int[256];
	private int[] ctts = new int[256];
	private int durationCount = 0;
	private int sizeCount = 0;
	private int cttsCount = 0;

	private long[] syncSamples = new long[64];
	private int syncCount = 0;

	// per chunk (one track run): sample count, sample description index, byte size, file offset (-1 until known)
	private int[] chunkSamples = new int[64];
	private int[] chunkDescs = new int[64];
	private long[] chunkSizes = new long[64];
	private long[] chunkOffsets = new long[64];
	private int chunkCount = 0;
	/**
	 * Runs below this index were already handled by resolveChunkFileOffsets and are not looked at
	 * again.
	 */
	private int resolvedChunks = 0;

	public QTFragmentTrakData(int trakId)
	{
		this.trakId = trakId;
	}

	public int getTrakId()
	{
		return trakId;
	}

	public int getCurrentSample()
	{
		return currentSample;
	}

	public void incCurrentSample(int count)
	{
		currentSample += count;
	}

	/**
	 * Called before each write. When count equals the length, the array doubles; for example, the
	 * 257th duration copies 256 slots into 512, so index count always fits.
	 */
	private static int[] grow(int[] values, int count)
	{
		return count < values.length ? values : Arrays.copyOf(values, values.length * 2);
	}

	private static long[] grow(long[] values, int count)
	{
		return count < values.length ? values : Arrays.copyOf(values, values.length * 2);
	}

	public void addTimeToSample(int duration)
	{
		durations = grow(durations, durationCount);
		durations[durationCount++] = duration;
	}

	public void addSampleSize(int size)
	{
		sizes = grow(sizes, sizeCount);
		sizes[sizeCount++] = size;
	}

	public void addCTTS(int offset)
	{
		ctts = grow(ctts, cttsCount);
		ctts[cttsCount++] = offset;
	}

	public void addSyncSample(long sample)
	{
		syncSamples = grow(syncSamples, syncCount);
		syncSamples[syncCount++] = sample;
	}

	// a run of sampleCount samples, the last ones added
	public void addChunk(int sampleCount, int sampleDescIndex)
	{
		chunkSamples = grow(chunkSamples, chunkCount);
		chunkDescs = grow(chunkDescs, chunkCount);
		chunkSizes = grow(chunkSizes, chunkCount);
		chunkOffsets = grow(chunkOffsets, chunkCount);
		long size = 0;
		// Sums the last sampleCount sizes; when there are fewer sizes than that, the start clamps
		// to 0 and all of them are summed.
		for (int i = Math.max(0, sizeCount - sampleCount); i < sizeCount; i++)
			size += sizes[i];
		chunkSamples[chunkCount] = sampleCount;
		// A description index of 0 or below is stored as 1.
		chunkDescs[chunkCount] = sampleDescIndex > 0 ? sampleDescIndex : 1;
		chunkSizes[chunkCount] = size;
		chunkOffsets[chunkCount] = -1;
		chunkCount++;
	}

	// the file offset of the last run
	public void addChunkFileOffset(long fileOffset)
	{
		if (chunkCount > 0)
			chunkOffsets[chunkCount - 1] = fileOffset;
	}

	// gives the runs whose offsets are not known yet consecutive offsets from fileOffset on; returns the offset after them
	public long resolveChunkFileOffsets(long fileOffset)
	{
		for (int i = resolvedChunks; i < chunkCount; i++)
		{
			// A run that already has an offset keeps it and does not advance the running offset.
			// Unknown runs of 100 and 200 bytes starting from 5000 get 5000 and 5100, and 5300 is
			// returned.
			if (chunkOffsets[i] < 0)
			{
				chunkOffsets[i] = fileOffset;
				fileOffset += chunkSizes[i];
			}
		}
		resolvedChunks = chunkCount;
		return fileOffset;
	}

	public boolean isEmpty()
	{
		return chunkCount == 0;
	}

	private static FastIntDirect intTable(int[][] columns, int rows)
	{
		// Rows are laid out one after another, each column taking 4 bytes. With 3 columns an entry
		// is 12 bytes, and column c of row r starts at r * 12 + c * 4.
		int entrySize = 4 * columns.length;
		byte[] data = new byte[entrySize * rows];
		for (int r = 0; r < rows; r++)
		{
			for (int c = 0; c < columns.length; c++)
				BufferUtils.intToByteArray(columns[c][r], data, r * entrySize + c * 4, 4);
		}
		FastIntDirect table = new FastIntDirect();
		table.setEntrySize(entrySize);
		table.setDataSize(4);
		table.setData(data);
		return table;
	}

	// pairs of (count, value) for runs of equal values
	private static IFastIntBuffer runTable(int[] values, int count)
	{
		int[] runCounts = new int[count];
		int[] runValues = new int[count];
		int runs = 0;
		// Only neighbouring equal values merge: durations 10, 10, 10, 20 give (3, 10) and (1, 20),
		// while 10, 20, 10 give three runs.
		for (int i = 0; i < count; i++)
		{
			if (runs > 0 && runValues[runs - 1] == values[i])
				runCounts[runs - 1]++;
			else
			{
				runCounts[runs] = 1;
				runValues[runs] = values[i];
				runs++;
			}
		}
		return intTable(new int[][] {runCounts, runValues}, runs);
	}

	private static FastLongDirect longTable(long[] values, int count, int entrySize)
	{
		// Each value takes entrySize bytes: 8 for chunk offsets and 4 for sync sample numbers.
		byte[] data = new byte[entrySize * count];
		for (int i = 0; i < count; i++)
			BufferUtils.longToByteArray(values[i], data, i * entrySize, entrySize);
		FastLongDirect table = new FastLongDirect();
		table.setEntrySize(entrySize);
		table.setDataSize(entrySize);
		table.setData(data);
		return table;
	}

	// puts the gathered tables into the track's sample table box
	public void flush(QTAtomstbl stbl)
	{
		// With no runs, the sample table box is left untouched.
		if (chunkCount == 0)
			return;

		stbl.setTimeToSample(runTable(durations, durationCount));
		// A fixed size of 0 is followed by the per-sample sizes table.
		stbl.setSampleSize(0);
		stbl.setSampleSizes(intTable(new int[][] {sizes}, sizeCount));
		stbl.setCttsValues(runTable(ctts, cttsCount));

		int[] firstChunks = new int[chunkCount];
		int[] samplesPerChunk = new int[chunkCount];
		int[] descs = new int[chunkCount];
		int entries = 0;
		// A new entry starts only when the samples per run or the description index changes, and
		// first chunk numbers count from 1. Runs of 5, 5 and 3 samples with index 1 give (1, 5, 1)
		// and (3, 3, 1).
		for (int i = 0; i < chunkCount; i++)
		{
			if (entries > 0 && samplesPerChunk[entries - 1] == chunkSamples[i] && descs[entries - 1] == chunkDescs[i])
				continue;
			firstChunks[entries] = i + 1;
			samplesPerChunk[entries] = chunkSamples[i];
			descs[entries] = chunkDescs[i];
			entries++;
		}
		stbl.setSampleToChunk(intTable(new int[][] {firstChunks, samplesPerChunk, descs}, entries));

		long[] offsets = new long[chunkCount];
		// Offsets that are still unknown (-1) are written as 0.
		for (int i = 0; i < chunkCount; i++)
			offsets[i] = Math.max(0, chunkOffsets[i]);
		IFastLongBuffer chunkOffsetTable = longTable(offsets, chunkCount, 8);
		stbl.setChunkOffsets(chunkOffsetTable);

		if (syncCount > 0)
		{
			// Sorting puts duplicates next to each other, so one comparison drops them: samples 4,
			// 0, 4 become 1, 5.
			long[] sorted = Arrays.copyOf(syncSamples, syncCount);
			Arrays.sort(sorted);
			long[] syncNumbers = new long[syncCount];
			int count = 0;
			for (int i = 0; i < syncCount; i++)
			{
				if (count == 0 || syncNumbers[count - 1] != sorted[i] + 1)
					syncNumbers[count++] = sorted[i] + 1; // sample numbers count from 1
			}
			stbl.setSyncSamples(longTable(syncNumbers, count, 4));
		}
	}
}
