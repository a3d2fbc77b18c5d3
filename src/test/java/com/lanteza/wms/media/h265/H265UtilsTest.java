package com.lanteza.wms.media.h265;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class H265UtilsTest
{
	// Main profile, level 3.1
	private static final byte[] VPS = {0x40, 0x01, 0x0c, 0x01, (byte)0xff, (byte)0xff, 0x01, 0x60, 0x00, 0x00, 0x03, 0x00, (byte)0x90, 0x00, 0x00, 0x03, 0x00, 0x00, 0x03, 0x00, 0x5d, (byte)0x93, 0x02, 0x40};
	// 1280x720, SAR 4:3, 25 fps
	private static final byte[] SPS = {0x42, 0x01, 0x01, 0x01, 0x60, 0x00, 0x00, 0x03, 0x00, (byte)0x90, 0x00, 0x00, 0x03, 0x00, 0x00, 0x03, 0x00, 0x5d, (byte)0xa0, 0x02, (byte)0x80, (byte)0x80, 0x2d, 0x16, 0x59, 0x39, 0x24, 0x49, (byte)0x92, (byte)0xef, (byte)0xff, 0x00, 0x04, 0x00, 0x03, 0x01, 0x00, 0x00, 0x03, 0x00, 0x01, 0x00, 0x00, 0x03, 0x00, 0x19, 0x08};
	private static final byte[] PPS = {0x44, 0x01, (byte)0xc1, 0x73, (byte)0xd1, (byte)0x89};
	private static final byte[] HVCC;

	static
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The fixed 22-byte hvcC header: version, profile 1 (Main), compatibility flags from byte
		// 2, constraint flags from byte 6, level at byte 12.
		byte[] header = new byte[22];
		header[0] = 1;
		header[1] = 1;
		header[2] = 0x60;
		header[6] = (byte)0x90;
		// An HEVC level is stored times 30: 3.1 × 30 = 93.
		header[12] = 93;
		header[21] = 0x0f; // one temporal layer, nested, 4 byte NAL unit lengths
		out.write(header, 0, header.length);
		// Number of arrays: one each for VPS, SPS and PPS.
		out.write(3);
		for (byte[] nal : new byte[][] {VPS, SPS, PPS})
		{
			// 0x80 marks the array complete, and the low six bits carry the NAL type from header
			// bits 1 to 6 (32, 33, 34). A 16-bit NAL count of 1 and a 16-bit length follow.
			out.write(new byte[] {(byte)(0x80 | ((nal[0] >> 1) & 0x3f)), 0, 1, 0, (byte)nal.length}, 0, 5);
			out.write(nal, 0, nal.length);
		}
		HVCC = out.toByteArray();
	}

	@Test
	public void hvcCGivesPictureSizeRateAndCodecString()
	{
		H265CodecConfigInfo info = H265Utils.decodeHVCC(HVCC);
		assertEquals(4, info.getNALUnitLen());
		assertEquals(1280, info.getFrameWidth());
		assertEquals(720, info.getFrameHeight());
		// 1280 × 4 / 3 = 1706.67, rounded to 1707.
		assertEquals(1707, info.getDisplayWidth());
		assertEquals(25.0, info.getFrameRate(), 0.001);
		assertEquals(1, info.getProfile());
		assertEquals(93, info.getLevel());
		// the codec string's sample entry prefix is a hidden string
		assertEquals("1.6.L93.90", info.getCodecStr());
	}

	@Test
	public void hvcCBreaksApartIntoItsParameterSets()
	{
		H265CodecConfigParts parts = H265Utils.breakApartHVCC(HVCC, 0, HVCC.length);
		assertArrayEquals(VPS, parts.vps);
		assertArrayEquals(SPS, parts.sps);
		assertEquals(1, parts.ppss.size());
		assertArrayEquals(PPS, parts.ppss.get(0));
	}
}
