package com.lanteza.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BufferUtilsTest
{
	@Test
	public void numbersAreReadAndWrittenInBothByteOrdersWithoutSign()
	{
		byte[] buffer = {0x01, (byte)0xFF, (byte)0xFE, (byte)0x80, 0x00};
		assertEquals(0x01FFFE80L, BufferUtils.byteArrayToLong(buffer, 0, 4));
		assertEquals(0x80FEFF01L, BufferUtils.byteArrayToLong(buffer, 0, 4, true));
		assertEquals(0xFFFE80, BufferUtils.byteArrayToInt(buffer, 1, 3));
		assertEquals(0x80FEFF01, BufferUtils.byteArrayToInt(buffer, 0, 4, true));

		byte[] written = new byte[5];
		BufferUtils.longToByteArray(0x1FFFE8000L, written, 0, 5);
		assertArrayEquals(new byte[] {0x01, (byte)0xFF, (byte)0xFE, (byte)0x80, 0x00}, written);
		BufferUtils.intToByteArray(0x0102, written, 1, 2, true);
		assertArrayEquals(new byte[] {0x01, 0x02, 0x01, (byte)0x80, 0x00}, written);
	}

	@Test
	public void transportStreamSectionCrcComesOutInStreamOrderWhenWrittenLowByteFirst()
	{
		// a PAT section (program 1 at PID 0x1000), whose CRC in the stream is 2A B1 04 B2
		byte[] section = BufferUtils.decodeHexString("00b00d0001c100000001f000");
		int crc = BufferUtils.doCRC32(-1, section, 0, section.length);
		byte[] written = new byte[4];
		BufferUtils.intToByteArray(crc, written, 0, 4, true);
		assertEquals("2ab104b2", BufferUtils.encodeHexString(written));
	}
}
