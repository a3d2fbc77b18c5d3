/*
 * Writes a small MP3 file to a temporary folder and opens it through MediaReaderMP3. The tests
 * check its duration, its ID3 tags, its packets and byte counts, a seek, and a restored stream
 * position. open builds the file and names the local FileReader as the reader's random-access
 * class. read drives writePackets once, up to a maximum timecode, and returns the packets it
 * produced.
 */
package com.lanteza.wms.mediareader.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanteza.io.RandomAccessReaderBase;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.stream.IMediaReaderStreamPosition;
import com.lanteza.wms.stream.MediaReaderItem;
import com.lanteza.wms.stream.file.PlaylistCursor;
import com.lanteza.wms.stream.file.PlaylistReaderWriteResults;
import com.lanteza.wms.stream.file.PlaylistWriteControl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MediaReaderMP3Test
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// the file reader the application's settings name; the server's own one opens files in a hidden mode
	public static class FileReader extends RandomAccessReaderBase
	{
		private byte[] bytes = null;

		/**
		 * Loads the whole file named by basePath and mediaName into memory and rewinds pos; read
		 * then copies from that array.
		 */
		public void open() throws IOException
		{
			bytes = Files.readAllBytes(new File(basePath, mediaName).toPath());
			pos = 0;
		}

		public void close()
		{
			bytes = null;
		}

		public boolean isOpen()
		{
			return bytes != null;
		}

		public boolean exists()
		{
			return new File(basePath, mediaName).exists();
		}

		public long lastModified()
		{
			return new File(basePath, mediaName).lastModified();
		}

		public long length()
		{
			return bytes == null ? 0 : bytes.length;
		}

		public int read(byte[] buffer, int offset, int len)
		{
			// At most the bytes left after pos are copied; once none are left, read returns -1 for
			// end of file.
			int n = (int)Math.min(len, bytes.length - pos);
			if (n <= 0)
				return -1;
			System.arraycopy(bytes, (int)pos, buffer, offset, n);
			pos += n;
			return n;
		}
	}

	private static final IApplicationInstance APP_INSTANCE = (IApplicationInstance)Proxy.newProxyInstance(IApplicationInstance.class.getClassLoader(), new Class<?>[] {IApplicationInstance.class}, (proxy, method, args) -> null);

	/**
	 * Writes an ID3v2.3 text frame: a four-byte id, a four-byte size equal to the text length plus
	 * one, two zero flag bytes, a zero encoding byte, then the text. The size lives in one byte,
	 * so the text must be under 255 characters.
	 */
	private static void text(ByteArrayOutputStream out, String id, String text)
	{
		out.write(id.getBytes(), 0, 4);
		out.write(new byte[] {0, 0, 0, (byte)(text.length() + 1), 0, 0, 0}, 0, 7);
		out.write(text.getBytes(), 0, text.length());
	}

	// an ID3v2.3 tag, frames of MPEG-1 layer III mono 32 kbit/s 48 kHz (96 bytes, 24 ms) numbered in their data, an ID3v1 tag;
	// frames 1 and 50 are padded to 97 bytes
	private MediaReaderMP3 open(int frames) throws Exception
	{
		ByteArrayOutputStream tag = new ByteArrayOutputStream();
		text(tag, "TIT2", "Night Train");
		text(tag, "TPE1", "The Band");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The header is 'ID3', version 3.0 and no flags, then a syncsafe size with only its last
		// byte set. That is enough because the two frames total 22 + 19 = 41 bytes, under 128.
		out.write(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, (byte)tag.size()}, 0, 10);
		tag.writeTo(out);
		for (int i = 0; i < frames; i++)
		{
			boolean padded = i == 1 || i == 50;
			byte[] frame = new byte[padded ? 97 : 96];
			frame[0] = (byte)0xff;
			frame[1] = (byte)0xfb;
			// 0x16 differs from 0x14 only in the padding bit, which accounts for the 97th byte.
			frame[2] = (byte)(padded ? 0x16 : 0x14);
			frame[3] = (byte)0xc0;
			// Byte 40 carries the frame's number, so each packet can be matched to its frame.
			frame[40] = (byte)i;
			out.write(frame, 0, frame.length);
		}
		byte[] v1 = new byte[128];
		v1[0] = 'T';
		v1[1] = 'A';
		v1[2] = 'G';
		out.write(v1, 0, v1.length);
		File file = folder.newFile("song.mp3");
		Files.write(file.toPath(), out.toByteArray());

		MediaReaderMP3 reader = new MediaReaderMP3();
		reader.setMediaReaderItem(new MediaReaderItem("mp3", MediaReaderMP3.class.getName()));
		reader.randomAccessReaderClass = FileReader.class.getName();
		reader.init(APP_INSTANCE, null, null, folder.getRoot().getPath(), "song.mp3");
		reader.open(folder.getRoot().getPath(), "song.mp3");
		return reader;
	}

	/**
	 * The new long[2] collects stats, bytes written and packet count, as
	 * theBytesWrittenAreCountedOnce checks.
	 */
	private static List<AMFPacket> read(MediaReaderMP3 reader, PlaylistCursor cursor, long maxTC, PlaylistReaderWriteResults results)
	{
		PlaylistWriteControl control = new PlaylistWriteControl();
		control.setMaxTC(maxTC);
		List<AMFPacket> packets = new ArrayList<AMFPacket>();
		reader.writePackets(packets, cursor, control, results, new long[2], null);
		return packets;
	}

	@Test
	public void anMp3FileGivesItsTagsDurationAndAudioPackets() throws Exception
	{
		MediaReaderMP3 reader = open(10);
		assertTrue(reader.isOpen());
		// Ten frames of 24 ms make 240 ms.
		assertEquals(240, reader.getDuration());
		// The tags come back as AMF data whose second item holds TIT2 and TPE1.
		AMFDataList tags = new AMFDataList((ByteBuffer)reader.getMetadata().get(0));
		assertEquals("Night Train", tags.getObject(1).getString("TIT2"));
		assertEquals("The Band", tags.getObject(1).getString("TPE1"));

		PlaylistReaderWriteResults results = new PlaylistReaderWriteResults();
		List<AMFPacket> packets = read(reader, new PlaylistCursor(), 10000, results);
		assertEquals(10, packets.size());
		assertTrue(results.isHitEnd());
		for (int i = 0; i < 10; i++)
		{
			AMFPacket packet = packets.get(i);
			assertEquals(8, packet.getType());
			assertEquals(24 * i, packet.getAbsTimecode());
			// Each packet is the tag byte 0x2e followed by the frame. That makes 97 bytes, or 98
			// for the padded frame 1, and moves the frame's byte 40 to data[41].
			assertEquals(i == 1 ? 98 : 97, packet.getSize());
			assertEquals(0x2e, packet.getData()[0]);
			assertEquals((byte)0xff, packet.getData()[1]);
			assertEquals(i, packet.getData()[41]);
		}
		reader.close();
	}

	@Test
	public void theBytesWrittenAreCountedOnce() throws Exception
	{
		MediaReaderMP3 reader = open(10);
		PlaylistWriteControl control = new PlaylistWriteControl();
		control.setMaxTC(10000);
		long[] stats = new long[2];
		int written = reader.writePackets(new ArrayList<AMFPacket>(), new PlaylistCursor(), control, new PlaylistReaderWriteResults(), stats, null);
		// 9 × 97 + 98 = 971 bytes in 10 packets, the same total returned and recorded.
		assertEquals(971, written);
		assertEquals(971, stats[0]);
		assertEquals(10, stats[1]);
		reader.close();
	}

	@Test
	public void aSeekStartsAtTheFrameOfItsTime() throws Exception
	{
		MediaReaderMP3 reader = open(200);
		assertEquals(4800, reader.getDuration());
		PlaylistCursor cursor = new PlaylistCursor();
		// 1200 ms / 24 ms is frame 50, one of the two padded frames, hence the 98 bytes below.
		reader.setStreamPosition(reader.seek(1200, 0).getStreamPos());
		// Even with a maxTC of 0, the read yields at least the one packet get(0) takes.
		AMFPacket first = read(reader, cursor, 0, new PlaylistReaderWriteResults()).get(0);
		assertEquals(1200, first.getAbsTimecode());
		assertEquals(98, first.getSize());
		reader.close();
	}

	@Test
	public void aSavedStreamPositionComesBackToTheSameFrame() throws Exception
	{
		MediaReaderMP3 reader = open(200);
		PlaylistCursor cursor = new PlaylistCursor();
		// The position is saved after a first read and restored after reading on to 500 ms. The
		// packet read from it must match, in time and in its padded size of 98, the one read right
		// after the save.
		read(reader, cursor, 0, new PlaylistReaderWriteResults());
		IMediaReaderStreamPosition position = reader.getStreamPosition();
		AMFPacket next = read(reader, cursor, 0, new PlaylistReaderWriteResults()).get(0);
		read(reader, cursor, 500, new PlaylistReaderWriteResults());
		reader.setStreamPosition(position);
		AMFPacket again = read(reader, new PlaylistCursor(), 0, new PlaylistReaderWriteResults()).get(0);
		assertEquals(98, next.getSize());
		assertEquals(98, again.getSize());
		assertEquals(next.getAbsTimecode(), again.getAbsTimecode());
		reader.close();
	}
}
