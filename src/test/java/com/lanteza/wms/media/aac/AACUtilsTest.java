/*
 * Tests of AACUtils parse AudioSpecificConfig bytes into an AACFrame and write an ADTS header for
 * a frame, then read it back. They also check that headers that are not ADTS are rejected and that
 * the scan for the first chunk starts at a frame that another frame follows.
 */
package com.lanteza.wms.media.aac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AACUtilsTest
{
	@Test
	public void audioSpecificConfigOfLowComplexityAac()
	{
		AACFrame frame = AACUtils.decodeAACCodecConfig(new byte[] {0x12, 0x10}, 0);
		assertEquals(AACUtils.PROFILE_AAC_LC, frame.getProfileObjectType());
		assertEquals(44100, frame.getSampleRate());
		assertEquals(2, frame.getChannels());
		// Low-complexity AAC gives 1024 samples a frame.
		assertEquals(1024, frame.getSampleCount());
	}

	@Test
	public void explicitSbrSignalsTheOutputRateAndDoubleFrames()
	{
		// object type 5, 22050 Hz, stereo, extension rate 44100 Hz, then AAC LC
		AACFrame frame = AACUtils.decodeAACCodecConfig(new byte[] {0x2b, 0x12, 0x08, 0x00}, 0);
		assertEquals(AACUtils.PROFILE_AAC_SBR, frame.getProfileObjectType());
		assertEquals(44100, frame.getSampleRate());
		// With SBR the sample count doubles from 1024 to 2048, along with the higher output rate.
		assertEquals(2048, frame.getSampleCount());
	}

	@Test
	public void anEscapedRateIsReadFromTheNext24Bits()
	{
		// object type 2, rate index 15, 0x00fa00 = 64000 Hz, mono
		AACFrame frame = AACUtils.decodeAACCodecConfig(new byte[] {0x17, (byte)0x80, 0x7d, 0x00, 0x08}, 0);
		assertEquals(64000, frame.getSampleRate());
		assertEquals(1, frame.getChannels());
	}

	@Test
	public void adtsHeaderWrittenForAFrameIsReadBack()
	{
		AACFrame frame = new AACFrame();
		frame.setProfileObjectType(AACUtils.PROFILE_AAC_LC);
		frame.setRateIndex(3);
		frame.setChannelIndex(2);
		frame.setSize(371);
		byte[] buffer = new byte[400];
		// The header goes at offset 10, and decodeFrame reads it from the same offset.
		AACUtils.frameToDTSBuffer(frame, buffer, 10);

		AACFrame read = AACUtils.decodeFrame(buffer, 10);
		// Rate index 3 reads back as 48000 Hz.
		assertEquals(48000, read.getSampleRate());
		assertEquals(2, read.getChannels());
		assertEquals(371, read.getSize());
		assertEquals(AACUtils.PROFILE_AAC_LC, read.getProfileObjectType());
		assertEquals(1024, read.getSampleCount());
	}

	@Test
	public void aHeaderWithoutSyncOrWithALayerIsNoAdtsFrame()
	{
		// Each of the two headers is expected to give null.
		assertNull(AACUtils.decodeFrame(new byte[] {(byte)0xff, (byte)0xf3, 0x50, (byte)0x80, 0x2e, 0x7f, (byte)0xfc}, 0));
		assertNull(AACUtils.decodeFrame(new byte[] {(byte)0xfe, (byte)0xf1, 0x50, (byte)0x80, 0x2e, 0x7f, (byte)0xfc}, 0));
	}

	@Test
	public void theFirstChunkStartsAtTheFirstFrameThatAnotherFollows()
	{
		AACFrame frame = new AACFrame();
		frame.setProfileObjectType(AACUtils.PROFILE_AAC_LC);
		frame.setRateIndex(4);
		frame.setChannelIndex(2);
		frame.setSize(20);
		// Two 20-byte frames at offsets 5 and 25 (5 + 20), after five leading bytes whose first
		// two look like a sync word with no frame following them.
		byte[] buffer = new byte[5 + 20 + 20];
		buffer[0] = (byte)0xff;
		buffer[1] = (byte)0xf1;
		AACUtils.frameToDTSBuffer(frame, buffer, 5);
		AACUtils.frameToDTSBuffer(frame, buffer, 25);
		// The scan skips the false start at 0 and returns 5, the frame followed by the one at 25.
		assertEquals(5, AACUtils.decodeFirstChunkAACP(buffer, 0, buffer.length));
	}
}
