/*
 * Checks H265Utils against hand-built H.265 data. An hvcC record assembled from fixed VPS, SPS and
 * PPS units is decoded for size, rate, profile, level and codec string, and is also split back
 * into its units. A bit-level SPS checks that fields after chained short-term reference picture
 * sets still decode.
 */
package com.lanteza.wms.media.h265;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

import com.lanteza.util.BitReader;

public class H265UtilsTest
{
	// Main profile, level 3.1
	private static final byte[] VPS = {0x40, 0x01, 0x0c, 0x01, (byte)0xff, (byte)0xff, 0x01, 0x60, 0x00, 0x00, 0x03, 0x00, (byte)0x90, 0x00, 0x00, 0x03, 0x00, 0x00, 0x03, 0x00, 0x5d, (byte)0x93, 0x02, 0x40};
	// 1280x720, SAR 4:3, 25 fps
	private static final byte[] SPS = {0x42, 0x01, 0x01, 0x01, 0x60, 0x00, 0x00, 0x03, 0x00, (byte)0x90, 0x00, 0x00, 0x03, 0x00, 0x00, 0x03, 0x00, 0x5d, (byte)0xa0, 0x02, (byte)0x80, (byte)0x80, 0x2d, 0x16, 0x59, 0x39, 0x24, 0x49, (byte)0x92, (byte)0xef, (byte)0xff, 0x00, 0x04, 0x00, 0x03, 0x01, 0x00, 0x00, 0x03, 0x00, 0x01, 0x00, 0x00, 0x03, 0x00, 0x19, 0x08};
	private static final byte[] PPS = {0x44, 0x01, (byte)0xc1, 0x73, (byte)0xd1, (byte)0x89};
	/**
	 * Filled once by the static block below.
	 */
	private static final byte[] HVCC;

	static
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The 22 fixed header bytes of the hvcC record; unset bytes stay zero. header[1] and
		// header[12] hold the profile 1 and level 93 asserted below, and header[6] holds the 0x90
		// that ends the codec string.
		byte[] header = new byte[22];
		header[0] = 1;
		header[1] = 1;
		header[2] = 0x60;
		header[6] = (byte)0x90;
		header[12] = 93;
		header[21] = 0x0f; // one temporal layer, nested, 4 byte NAL unit lengths
		out.write(header, 0, header.length);
		// Three arrays follow, one for each parameter set.
		out.write(3);
		for (byte[] nal : new byte[][] {VPS, SPS, PPS})
		{
			// Each array gets a type byte, then a two-byte count of 1, then a two-byte length. The
			// type byte is the completeness bit 0x80 plus the NAL type taken from the unit's first
			// byte, so 0x40 gives type 32 and 0xa0. The length's high byte is written as 0, so
			// each unit must be under 256 bytes; these are 24, 47 and 6.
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
		// 1280 widened by the 4:3 sample aspect ratio is 1706.67, which is reported as 1707.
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
		// Given the whole record, starting at offset 0 and running its full length.
		H265CodecConfigParts parts = H265Utils.breakApartHVCC(HVCC, 0, HVCC.length);
		assertArrayEquals(VPS, parts.vps);
		assertArrayEquals(SPS, parts.sps);
		assertEquals(1, parts.ppss.size());
		assertArrayEquals(PPS, parts.ppss.get(0));
	}

	@Test
	public void spsWithChainedPredictedReferenceSetsKeepsLaterFields()
	{
		// The SPS is written as a string of bit characters and packed into bytes below.
		StringBuilder bits = new StringBuilder();
		bits.append("0100001000000001"); // NAL header, SPS
		bits.append("00000001"); // vps id, one sub-layer, nested
		bits.append("00000001").append("0110").append(String.format("%076d", 0)).append("01011101"); // Main profile, level 3.1
		ue(bits, 0); ue(bits, 1); ue(bits, 320); ue(bits, 240); // sps id, 4:2:0, picture size
		bits.append("0");
		ue(bits, 0); ue(bits, 0); ue(bits, 4);
		bits.append("1"); ue(bits, 4); ue(bits, 0); ue(bits, 0);
		ue(bits, 0); ue(bits, 1); ue(bits, 0); ue(bits, 2); ue(bits, 0); ue(bits, 0);
		bits.append("0000"); // no scaling list, amp, sao, pcm
		ue(bits, 3); // three short-term reference picture sets
		// Set 0 is coded directly: two pictures before the current one and none after, each with a
		// delta and a used flag.
		ue(bits, 2); ue(bits, 0); ue(bits, 0); bits.append("1"); ue(bits, 1); bits.append("1");
		// A predicted set carries one used flag for each picture of its reference set plus one
		// more. Set 1, predicted from set 0's two pictures, therefore needs three flags, and the
		// next set, built on set 1's three, needs four. A wrong count would shift every field
		// after it.
		bits.append("11"); ue(bits, 0); bits.append("111"); // predicted from set 0: three pictures
		bits.append("11"); ue(bits, 0); bits.append("1111"); // predicted from set 1: four pictures
		bits.append("011"); // no long-term pictures, temporal mvp, strong intra smoothing
		bits.append("1111111111"); // VUI, extended SAR
		bits.append("00000000000001000000000000000011"); // 4:3
		bits.append("00000001");
		// A tick of 1 unit against a time scale of 25 gives 25 frames per second.
		bits.append("00000000000000000000000000000001");
		bits.append("00000000000000000000000000011001"); // 25 fps
		bits.append("01");
		// Pads the last byte with zero bits.
		while (bits.length() % 8 != 0)
			bits.append('0');
		byte[] sps = new byte[bits.length() / 8];
		for (int i = 0; i < sps.length; i++)
			sps[i] = (byte)Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);

		H265CodecConfigInfo info = new H265CodecConfigInfo();
		H265Utils.decodeSPS(info, new BitReader(sps));
		// The assertions read info only after postParse has run on the decoded fields.
		info.postParse();
		assertEquals(320, info.getFrameWidth());
		// 320 widened by 4:3 is 426.67, which is reported as 427.
		assertEquals(427, info.getDisplayWidth());
		assertEquals(25.0, info.getFrameRate(), 0.001);
	}

	/**
	 * Writes value as an unsigned Exp-Golomb code: value plus one in binary, preceded by one zero
	 * for each bit after its first. For example, 4 becomes 101 and is written 00101, while 0 is
	 * just 1.
	 */
	private static void ue(StringBuilder bits, int value)
	{
		String code = Integer.toBinaryString(value + 1);
		for (int i = 1; i < code.length(); i++)
			bits.append('0');
		bits.append(code);
	}
}
