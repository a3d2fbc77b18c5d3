package com.lanteza.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BitReaderTest
{
	@Test
	public void bitsAreReadAcrossBytesAndExpGolombCodesAsH264WritesThem()
	{
		// 1 010 011 00100 00101 0011000: ue 0, 1, 2, then se +2, -2
		BitReader reader = new BitReader(new byte[] {(byte)0xA6, 0x42, (byte)0x98});
		assertEquals(0, reader.readExpGolomb());
		assertEquals(1, reader.readExpGolomb());
		assertEquals(2, reader.readExpGolomb());
		assertEquals(2, reader.readExpGolombSigned());
		assertEquals(-2, reader.readExpGolombSigned());
		assertEquals(7, reader.remaining());
		assertEquals(1, reader.peekInt(3));
		reader.skip(2);
		assertEquals(-1, reader.getIntSigned(2));
		assertEquals(21, reader.count());
	}

	@Test(expected = IndexOutOfBoundsException.class)
	public void readingPastTheEndOfItsRangeFails()
	{
		BitReader reader = new BitReader(new byte[] {0x00, (byte)0xFF, 0x00}, 1, 1);
		assertEquals(0xF, reader.getInt(4));
		reader.getInt(5);
	}
}
