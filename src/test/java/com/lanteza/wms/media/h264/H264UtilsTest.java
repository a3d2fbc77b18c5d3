/*
 * Tests of H264Utils run on a fixed SPS and PPS pair. They check the size, aspect ratio and frame
 * rate read from an avcC record, rebuild the same avcC from a length-prefixed key frame and split
 * it apart again, sort frames into key, inter and disposable, and add and remove
 * emulation-prevention bytes.
 */
package com.lanteza.wms.media.h264;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanteza.wms.rtp.depacketizer.RTPPacketCodecConfigInfo;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class H264UtilsTest
{
	// High profile, level 4.0, 1920x1088 cropped by 8 lines, SAR 4:3, 60000/1001 fields per second
	private static final byte[] SPS = {0x67, 0x64, 0x00, 0x28, (byte)0xac, (byte)0xd9, 0x40, 0x78, 0x02, 0x27, (byte)0xe5, (byte)0xff, (byte)0xc0, 0x01, 0x00, 0x00, (byte)0xc4, 0x00, 0x00, 0x0f, (byte)0xa4, 0x00, 0x03, (byte)0xa9, (byte)0x82, 0x10};
	private static final byte[] PPS = {0x68, (byte)0xeb, (byte)0xe3, (byte)0xcb, 0x22, (byte)0xc0};
	/**
	 * Built once in the static block below from SPS and PPS.
	 */
	private static final byte[] AVCC;

	static
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The avcC header is version, profile, compatibility, level, length-size and SPS-count
		// bytes, then a two-byte SPS length whose high byte is 0, so this only holds for parameter
		// sets under 256 bytes.
		out.write(new byte[] {1, 0x64, 0x00, 0x28, (byte)0xff, (byte)0xe1, 0, (byte)SPS.length}, 0, 8);
		out.write(SPS, 0, SPS.length);
		out.write(new byte[] {1, 0, (byte)PPS.length}, 0, 3);
		out.write(PPS, 0, PPS.length);
		AVCC = out.toByteArray();
	}

	/**
	 * Each NAL gets a four-byte big-endian length with three zero high bytes, so NALs must be
	 * under 256 bytes; this matches the length size 4 passed to extractFrameType.
	 */
	private static byte[] frame(byte[]... nals)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] nal : nals)
		{
			out.write(new byte[] {0, 0, 0, (byte)nal.length}, 0, 4);
			out.write(nal, 0, nal.length);
		}
		return out.toByteArray();
	}

	@Test
	public void avcCGivesTheCodedAndTheDisplayedPicture()
	{
		H264CodecConfigInfo info = H264Utils.decodeAVCC(AVCC);
		assertEquals(100, info.getProfile());
		assertEquals(40, info.getLevel());
		assertEquals(4, info.getNALUnitLen());
		assertEquals(1920, info.getFrameWidth());
		// 1088 coded lines minus 8 cropped give 1080.
		assertEquals(1080, info.getFrameHeight());
		// The 4:3 sample aspect ratio widens 1920 to 1920 × 4 / 3 = 2560.
		assertEquals(2560, info.getDisplayWidth());
		assertEquals(1080, info.getDisplayHeight());
		// 60000 / 1001 fields a second is about 59.94, and two fields make a frame: about 29.97.
		assertEquals(29.97, info.getFrameRate(), 0.01);
	}

	@Test
	public void parameterSetsInAKeyFrameRebuildTheAvcC()
	{
		byte[] frame = frame(SPS, PPS, new byte[] {0x65, (byte)0x88, (byte)0x84});
		RTPPacketCodecConfigInfo cc = H264Utils.extractCodecConfigFromFrame(frame, 0, frame.length);
		// Extracting SPS and PPS from the frame and encoding them gives back the very AVCC bytes.
		assertArrayEquals(AVCC, H264Utils.codecConfigInfoToAVCC(cc));

		H264CodecConfigParts parts = H264Utils.breakApartAVCC(AVCC, 0, AVCC.length);
		assertArrayEquals(SPS, parts.sps);
		assertArrayEquals(PPS, parts.ppss.get(0));
	}

	@Test
	public void frameTypeIsKeyForIdrInterForReferenceSlicesAndDisposableForTheRest()
	{
		// 0x65 has NAL type 5 (IDR) behind a leading 0x09 unit; 0x41 and 0x01 are both type 1
		// slices whose reference bits are 2 and 0.
		byte[] key = frame(new byte[] {0x09, 0x10}, new byte[] {0x65, (byte)0x88});
		byte[] inter = frame(new byte[] {0x41, (byte)0x9a});
		byte[] disposable = frame(new byte[] {0x01, (byte)0x9e});
		assertEquals(1, H264Utils.extractFrameType(key, 0, key.length, 4));
		assertEquals(2, H264Utils.extractFrameType(inter, 0, inter.length, 4));
		assertEquals(3, H264Utils.extractFrameType(disposable, 0, disposable.length, 4));
	}

	@Test
	public void emulationPreventionBytesAreAddedAndRemoved()
	{
		// 00 00 01 becomes 00 00 03 01; the five zeros become 00 00 03 00 00 03 00, after which
		// the raw 03 follows only one zero and stays unescaped.
		byte[] raw = {0x25, 0, 0, 1, 0, 0, 0, 0, 0, 3, 7};
		byte[] escaped = {0x25, 0, 0, 3, 1, 0, 0, 3, 0, 0, 3, 0, 3, 7};
		assertArrayEquals(escaped, H264Utils.nalEscape(raw, 0, raw.length));
		assertArrayEquals(raw, H264Utils.nalUnescape(escaped, 0, escaped.length));
	}
}
