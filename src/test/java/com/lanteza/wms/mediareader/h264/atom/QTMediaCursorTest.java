/*
 * Builds sample tables in memory, with no file, and checks how QTMediaCursor and H264Cursor turn
 * them into sample times, file locations, sizes, key frames and composition offsets. The helpers
 * pack int arrays into tables, wrap them in an stbl and hang that under minf, mdia and trak with a
 * timescale. Most expected values below are traced from videoTrak.
 */
package com.lanteza.wms.mediareader.h264.atom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanteza.util.BufferUtils;
import com.lanteza.util.FastIntDirect;
import com.lanteza.util.FastLongDirect;
import com.lanteza.wms.mediareader.h264.H264Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

// The sample tables are given as the parse of stbl leaves them (QTUtils.parseAtomstbl): the entries of
// each box, big-endian, in a FastIntDirect or FastLongDirect.
public class QTMediaCursorTest
{
	private static byte[] table(int... values)
	{
		byte[] bytes = new byte[values.length * 4];
		for (int i = 0; i < values.length; i++)
			BufferUtils.intToByteArray(values[i], bytes, i * 4, 4);
		return bytes;
	}

	/**
	 * entrySize is the number of bytes per entry: 8 for stts count and delta, 12 for stsc, 4 for
	 * stsz. The fields inside each entry are 4 bytes.
	 */
	private static FastIntDirect ints(int entrySize, int... values)
	{
		FastIntDirect buffer = new FastIntDirect();
		buffer.setEntrySize(entrySize);
		buffer.setDataSize(4);
		buffer.setData(table(values));
		return buffer;
	}

	private static FastLongDirect longs(int... values)
	{
		FastLongDirect buffer = new FastLongDirect();
		buffer.setEntrySize(4);
		buffer.setDataSize(4);
		buffer.setData(table(values));
		return buffer;
	}

	private static QTAtomtrak trak(long timescale, QTAtomstbl stbl)
	{
		QTAtomminf minf = new QTAtomminf("minf", 0, 0, 8);
		minf.setStblAtom(stbl);
		QTAtommdia mdia = new QTAtommdia("mdia", 0, 0, 8);
		mdia.setTimescale(timescale);
		mdia.setMinfAtom(minf);
		QTAtomtrak trak = new QTAtomtrak("trak", 0, 0, 8);
		trak.setMdiaAtom(mdia);
		return trak;
	}

	private static QTAtomstbl stbl(int[] stts, int[] stsc, int[] stco, int... stsz)
	{
		QTAtomstbl stbl = new QTAtomstbl("stbl", 0, 0, 8);
		stbl.setTimeToSample(ints(8, stts));
		stbl.setSampleToChunk(ints(12, stsc));
		stbl.setChunkOffsets(longs(stco));
		stbl.setSampleSizes(ints(4, stsz));
		stbl.setSampleCount(stsz.length);
		return stbl;
	}

	// four video samples in two chunks of two; durations 1000, 1000, 2000, 2000; key frames 1 and 3
	private static QTAtomtrak videoTrak()
	{
		// Samples sit at 1000, 1100, 5000 and 5300. There are two per chunk, starting from offsets
		// 1000 and 5000, and each follows the sizes before it in its chunk. Start times are 0,
		// 1000, 2000 and 4000.
		QTAtomstbl stbl = stbl(new int[] {2, 1000, 2, 2000}, new int[] {1, 2, 1}, new int[] {1000, 5000}, 100, 200, 300, 400);
		stbl.setSyncSamples(longs(1, 3));
		// The composition offsets cover one sample of 0, one of 500 and two of 0, so only sample 1
		// shows c500.
		stbl.setCttsValues(ints(8, 1, 0, 1, 500, 2, 0));
		return trak(1000, stbl);
	}

	@Test
	public void theTracksOfAFileYieldTheirSamplesInTimeOrder()
	{
		// three audio samples of 1.5 s, one a chunk
		QTAtomtrak audio = trak(48000, stbl(new int[] {3, 72000}, new int[] {1, 1, 1}, new int[] {1300, 1500, 5700}, 150, 160, 170));
		// At timescale 48000, each 72000-unit sample lasts 1500 ms, giving times of 0, 1500 and
		// 3000. This trak sets no sync table, and every audio sample comes out as key.
		H264Cursor cursor = new H264Cursor(videoTrak(), audio, null);

		List<String> samples = new ArrayList<String>();
		while (!cursor.isAtEnd())
		{
			samples.add((cursor.getCurrentType() == H264Cursor.TYPE_VIDEO ? "v" : "a") + cursor.getTimeMillis() + "@" + cursor.getFileLoc() + "+" + cursor.getSize() + (cursor.isKeyFrame() ? "k" : "") + (cursor.getCTTSMillis() != 0 ? "c" + cursor.getCTTSMillis() : ""));
			cursor.moveNextSample();
		}
		// Samples of both tracks are merged in time order; at time 0 the video sample comes first.
		assertEquals("[v0@1000+100k, a0@1300+150k, v1000@1100+200c500, a1500@1500+160k, v2000@5000+300k, a3000@5700+170k, v4000@5300+400]", samples.toString());
	}

	@Test
	public void timesMapToSamplesAcrossTimeToSampleEntries()
	{
		QTMediaCursor cursor = new QTMediaCursor(videoTrak());
		assertEquals(4, cursor.getSampleCount());
		assertEquals(4000, cursor.sampleToTimecode(3));
		// Sample 1 spans 1000 to 1999 and sample 2 spans 2000 to 3999. A time past the end gives
		// the sample count, 4.
		assertEquals(1, cursor.timecodeToSample(1999));
		assertEquals(2, cursor.timecodeToSample(3999));
		assertEquals(4, cursor.timecodeToSample(9000));
		assertEquals(2, cursor.timecodeToSample(cursor.timeMillisToTimecode(2000)));
	}

	@Test
	public void seeksLandOnTheKeyFrameInTheAskedDirection()
	{
		QTMediaCursor cursor = new QTMediaCursor(videoTrak());
		// The key samples are 0 and 2. From sample 1, KEY_UP gives 0 and KEY_DOWN gives 2. From
		// sample 3 the closest is 2. A key sample asked for with KEY_UP gives itself.
		assertEquals(0, cursor.findKeySample(1, QTMediaCursor.KEY_UP));
		assertEquals(2, cursor.findKeySample(1, QTMediaCursor.KEY_DOWN));
		assertEquals(2, cursor.findKeySample(3, QTMediaCursor.KEY_CLOSESTS));
		assertEquals(2, cursor.findKeySample(2, QTMediaCursor.KEY_UP));
		assertEquals(2, cursor.getKeyFrameSample(1));
	}

	@Test
	public void keyFrameTimesAreThoseOfTheSyncSamples()
	{
		QTMediaCursor cursor = new QTMediaCursor(videoTrak());
		// The sync entries 1 and 3 are one-based, so the key frames are samples 0 and 2, at 0 and
		// 2000. Milliseconds equal timecodes at timescale 1000.
		assertEquals("[0, 2000]", Arrays.toString(cursor.getKeyFrameTimecodes()));
		assertEquals("[0, 2000]", Arrays.toString(cursor.getKeyFrameTimesMillis()));
	}

	@Test
	public void sampleToChunkRunsGiveEachSampleItsChunkOffsetAndDescription()
	{
		// chunks 1-2 hold two samples (description 1), chunks 3-4 hold one (description 2); fixed size 10
		QTAtomstbl stbl = new QTAtomstbl("stbl", 0, 0, 8);
		stbl.setTimeToSample(ints(8, 6, 10));
		// Each entry is first chunk, samples per chunk and description index. The second run
		// starts at chunk 3 and lasts to the last chunk.
		stbl.setSampleToChunk(ints(12, 1, 2, 1, 3, 1, 2));
		stbl.setChunkOffsets(longs(100, 200, 300, 400));
		stbl.setSampleSize(10);
		QTMediaCursor cursor = new QTMediaCursor(trak(1000, stbl));

		long[] locs = new long[6];
		long[] descs = new long[6];
		for (int i = 0; i < 6; i++)
		{
			assertTrue(cursor.moveToSample(i));
			locs[i] = cursor.getFileLoc();
			descs[i] = cursor.getSampleDesc();
			assertEquals(10, cursor.getSize());
			assertEquals(i * 10, cursor.getTimeMillis());
		}
		// Within a chunk each sample follows the one before by the fixed size of 10. Descriptions
		// come back zero-based, so description 2 reads as 1.
		assertEquals("[100, 110, 200, 210, 300, 400]", Arrays.toString(locs));
		assertEquals("[0, 0, 0, 0, 1, 1]", Arrays.toString(descs));
		assertFalse(cursor.moveToSample(6));
		assertFalse(cursor.moveNextSample());
	}
}
