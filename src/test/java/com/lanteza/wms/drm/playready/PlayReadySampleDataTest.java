/*
 * Checks the per-sample PlayReady data that a fragment carries. Samples are added, flush builds
 * one byte fragment per sample, and the tests check the bytes, the subsample flag and the sizes.
 */
package com.lanteza.wms.drm.playready;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanteza.util.PacketFragment;
import com.lanteza.wms.media.mp4.fragment.MP4FragmentWriter;

import org.junit.Test;

public class PlayReadySampleDataTest
{
	/**
	 * Builds a result with an 8-byte IV ending in ivByte and one segment per pair of clear and
	 * encrypted byte counts.
	 */
	private static PlayReadyEncryptionResult sample(int ivByte, int... clearAndEncrypted)
	{
		PlayReadyEncryptionResult result = new PlayReadyEncryptionResult();
		result.setIv(new byte[] {0, 0, 0, 0, 0, 0, 0, (byte)ivByte});
		for (int i = 0; i < clearAndEncrypted.length; i += 2)
			result.addSegment(clearAndEncrypted[i], clearAndEncrypted[i + 1]);
		return result;
	}

	private static byte[] bytes(PacketFragment fragment)
	{
		byte[] bytes = new byte[fragment.getLen()];
		System.arraycopy(fragment.getBuffer(), fragment.getOffset(), bytes, 0, bytes.length);
		return bytes;
	}

	@Test
	public void theVideoSamplesOfAFragmentGiveTheirIvsAndSubSamples()
	{
		PlayReadySampleData sampleData = new PlayReadySampleData();
		sampleData.add(sample(1, 5, 300, 4, 1000));
		sampleData.add(sample(2, 5, 20));

		sampleData.flush();

		assertEquals(2, sampleData.getCount());
		assertTrue(sampleData.isSubSamples());
		assertEquals(8, sampleData.getIvLen());
		// Each fragment is the IV, a 16-bit subsample count, then a 16-bit clear count and a
		// 32-bit encrypted count per subsample. Here count 2, then 5 and 300 (1, 44), then 4 and
		// 1000 (3, 232), giving 22 bytes.
		assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0, 1, 0, 2, 0, 5, 0, 0, 1, 44, 0, 4, 0, 0, 3, (byte)232}, bytes(sampleData.getFragments().get(0)));
		assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0, 2, 0, 1, 0, 5, 0, 0, 0, 20}, bytes(sampleData.getFragments().get(1)));
		// 22 + 16 bytes of the second sample = 38.
		assertEquals(38, sampleData.getSize());
		assertEquals(16 + 8 + 4 + 4 + 38, MP4FragmentWriter.getPlayReadySize(sampleData));
	}

	@Test
	public void samplesWithoutSubSamplesGiveTheirIvsOnlyUnlessAnotherSampleHasSome()
	{
		PlayReadySampleData audio = new PlayReadySampleData();
		audio.add(sample(1));
		audio.add(sample(2));
		audio.flush();
		assertFalse(audio.isSubSamples());
		// Without subsamples, only the IVs are written: 2 × 8 = 16.
		assertEquals(16, audio.getSize());

		PlayReadySampleData mixed = new PlayReadySampleData();
		mixed.add(sample(1));
		mixed.add(sample(2, 5, 20));
		mixed.flush();
		// Since the second sample has subsamples, the first gets its IV plus a zero count, 10
		// bytes, and 10 + 16 = 26.
		assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0, 1, 0, 0}, bytes(mixed.getFragments().get(0)));
		assertEquals(26, mixed.getSize());
	}
}
