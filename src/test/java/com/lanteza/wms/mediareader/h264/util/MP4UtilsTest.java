/*
 * Checks MP4Utils.readESDSData on esds bytes served from memory. The first test feeds it the bytes
 * QTWriterCodecConfigAAC writes, so the reader and the writer must agree on the layout. The second
 * feeds it hand-built bytes whose descriptor lengths take the long form.
 */
package com.lanteza.wms.mediareader.h264.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanteza.io.RandomAccessReaderBase;
import com.lanteza.wms.mediareader.h264.atom.ESDSData;
import com.lanteza.wms.mediawriter.h264.codecconfig.QTWriterCodecConfigAAC;

import org.junit.Test;

public class MP4UtilsTest
{
	/**
	 * A reader over a fixed array that is always open and never touches a file. read copies from
	 * the base class's position pos, moves pos on, and returns fewer bytes than asked near the
	 * end.
	 */
	private static RandomAccessReaderBase reader(final byte[] bytes)
	{
		return new RandomAccessReaderBase()
		{
			public void open()
			{
			}

			public void close()
			{
			}

			public boolean isOpen()
			{
				return true;
			}

			public boolean exists()
			{
				return true;
			}

			public long lastModified()
			{
				return 0;
			}

			public long length()
			{
				return bytes.length;
			}

			public int read(byte[] buffer, int offset, int len)
			{
				int n = (int)Math.min(len, bytes.length - pos);
				System.arraycopy(bytes, (int)pos, buffer, offset, n);
				pos += n;
				return n;
			}
		};
	}

	@Test
	public void theReaderFindsTheAudioConfigInTheEsdsTheWriterMakes()
	{
		QTWriterCodecConfigAAC aac = new QTWriterCodecConfigAAC();
		aac.setAACCodecConfig(new byte[] {0x12, 0x10});
		// The writer's esds goes straight into the reader, so a change to either side's descriptor
		// layout shows up here.
		ESDSData esds = MP4Utils.readESDSData(reader(aac.getESDSData(1)));
		assertEquals(0x40, esds.objecType);
		assertEquals(0x15, esds.streamType);
		assertArrayEquals(new byte[] {0x12, 0x10}, esds.getSpecData());
	}

	@Test
	public void descriptorLengthsMayTakeFourBytes()
	{
		// Each descriptor length is written as three 0x80 bytes and then the value, where a set
		// high bit means another length byte follows. A reader that took one length byte would
		// read every later field from the wrong place.
		byte[] esds = {0, 0, 0, 0, 3, (byte)0x80, (byte)0x80, (byte)0x80, 0x22, 0, 1, 0, 4, (byte)0x80, (byte)0x80, (byte)0x80, 0x14, 0x40, 0x15, 0, 0, 0, 0, 1, (byte)0xf4, 0, 0, 1, (byte)0xf4, 0, 5, (byte)0x80, (byte)0x80, (byte)0x80, 0x02, 0x11, (byte)0x90};
		ESDSData data = MP4Utils.readESDSData(reader(esds));
		assertEquals(128000, data.maxBitRate);
		assertArrayEquals(new byte[] {0x11, (byte)0x90}, data.getSpecData());
	}
}
