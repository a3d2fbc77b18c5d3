/*
 * Tests that MP3Utils finds the first MPEG audio frame that another follows and builds a mono
 * frame's wave format.
 */
package com.lanteza.wms.media.mp3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class MP3UtilsTest
{
	// MPEG-1 layer III, 128 kbit/s, 44100 Hz: 417 bytes a frame
	private static final byte[] HEADER = {(byte)0xff, (byte)0xfb, (byte)0x90, 0x00};

	@Test
	public void theFirstChunkStartsAtTheFirstHeaderThatTheNextFrameFollows()
	{
		// 144 × 128000 / 44100 = 417.96, rounded down to 417 bytes with no padding; frames sit at
		// 10, 427 and 844, and the stray header at 3 has none 417 bytes later.
		byte[] data = new byte[10 + 3 * 417];
		System.arraycopy(HEADER, 0, data, 3, 4);
		for (int i = 0; i < 3; i++)
			System.arraycopy(HEADER, 0, data, 10 + i * 417, 4);
		assertEquals(10, MP3Utils.decodeFirstChunkMP3(data, 0, data.length, 1));
		assertEquals(-1, MP3Utils.decodeFirstChunkMP3(new byte[64], 0, 64, 1));
	}

	@Test
	public void waveFormatOfAMonoFrame()
	{
		byte[] wfx = MP3Utils.mp3FrameToWaveFormatEX(new byte[] {(byte)0xff, (byte)0xfb, (byte)0x94, (byte)0xc0});
		// Little-endian format tag 0x0055, one channel, then rate bytes 0xbb80 = 48000 Hz.
		assertArrayEquals(new byte[] {0x55, 0, 1, 0, (byte)0x80, (byte)0xbb, 0, 0}, Arrays.copyOf(wfx, 8));
		assertEquals(3, MP3Utils.getLayer(HEADER, 0, 4));
	}
}
