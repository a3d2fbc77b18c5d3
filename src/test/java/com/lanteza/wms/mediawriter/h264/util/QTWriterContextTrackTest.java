/*
 * Drives QTWriterContextTrack and QTWriterUtils as a recording would. Packets are added to the
 * video and audio tracks of one QTWriterContext, their media bytes go to the output file, and
 * flush completes the sample tables. The tests then read those tables back row by row and check
 * the chunk bytes in the file. The context also holds a temporary file, where tables that outgrow
 * one block are kept. Timecodes here run at 90 per millisecond, so 400 ms is 36000.
 */
package com.lanteza.wms.mediawriter.h264.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanteza.util.BufferUtils;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.mediawriter.h264.codecconfig.QTWriterCodecConfigAAC;
import com.lanteza.wms.mediawriter.h264.codecconfig.QTWriterCodecConfigH264;

import java.io.RandomAccessFile;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// MediaWriterH264 opens its files in a hidden mode, so the test opens them "rw" and calls the writer's steps in its order.
public class QTWriterContextTrackTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Both files are opened before each test and closed after it. open hands tmp to the context so
	 * it is in place before the first packet.
	 */
	private RandomAccessFile out = null;
	private RandomAccessFile tmp = null;
	private QTWriterContext context = null;

	@Before
	public void open() throws Exception
	{
		out = new RandomAccessFile(folder.newFile("rec.mp4"), "rw");
		tmp = new RandomAccessFile(folder.newFile("rec.mp4.tmp"), "rw");
		context = new QTWriterContext();
		context.setTmpOut(tmp);
	}

	@After
	public void close() throws Exception
	{
		out.close();
		tmp.close();
	}

	// an FLV packet: header bytes, then the payload, whose first byte is the marker
	private static byte[] flv(int headerLen, int marker, int size)
	{
		byte[] packet = new byte[headerLen + size];
		Arrays.fill(packet, headerLen, packet.length, (byte)marker);
		return packet;
	}

	/**
	 * The composition offset is the difference of two converted times rather than ctsMillis
	 * converted alone, so it rounds the same way as the sample times. For a frame at 400 ms shown
	 * 40 ms late it is 39600 - 36000 = 3600.
	 */
	private static void add(QTWriterContextTrack track, RandomAccessFile out, int headerLen, int marker, int size, boolean key, long millis, long ctsMillis)
	{
		long timecode = track.millisToTimecode(millis);
		track.addPacket(out, flv(headerLen, marker, size), headerLen, size, key, timecode, track.millisToTimecode(millis + ctsMillis) - timecode);
	}

	/**
	 * Splits only the first block of a table into big-endian values of fieldSize bytes, so it sees
	 * no rows past that block. Chunk offsets are read with 8-byte fields.
	 */
	private static int[] rows(QTWriterContextTrackAtomBase table, int fieldSize)
	{
		byte[] block = table.getBlock(0);
		int[] values = new int[block.length / fieldSize];
		for (int i = 0; i < values.length; i++)
			values[i] = (int)BufferUtils.byteArrayToLong(block, i * fieldSize, fieldSize);
		return values;
	}

	private byte[] read(long pos, int len) throws Exception
	{
		byte[] bytes = new byte[len];
		out.seek(pos);
		out.readFully(bytes);
		return bytes;
	}

	@Test
	public void recordedPacketsGoToChunksThatTheSampleTablesDescribe() throws Exception
	{
		QTWriterContextTrack video = context.getVideoTrack();
		QTWriterContextTrack audio = context.getAudioTrack();
		// The codec configs are taken from FLV sequence header packets (type 9 for video, 8 for
		// audio) and are set before the header is written.
		QTWriterCodecConfigH264.extractH264CodecInfoFromStream(null, video, 0, new AMFPacket(9, 0, new byte[] {0x17, 0, 0, 0, 0, 1, 0x42, 0, 0x1e, (byte)0xff, (byte)0xe0, 0}));
		QTWriterCodecConfigAAC.extractAACCodecInfoFromStream(null, audio, 0, new AMFPacket(8, 0, new byte[] {(byte)0xaf, 0, 0x12, 0x10}));

		QTWriterUtils.writeNewFileHeader(out, context);
		// video every 400 ms, key frames at 0 and 1200 ms, the second frame shown 40 ms late; audio in between
		add(video, out, 5, 0x10, 30, true, 0, 0);
		add(audio, out, 2, 0x20, 10, false, 200, 0);
		add(video, out, 5, 0x11, 31, false, 400, 40);
		add(audio, out, 2, 0x21, 11, false, 600, 0);
		add(video, out, 5, 0x12, 32, false, 800, 0);
		add(audio, out, 2, 0x22, 12, false, 1000, 0);
		add(video, out, 5, 0x13, 33, true, 1200, 0);
		add(audio, out, 2, 0x23, 13, false, 1400, 0);
		QTWriterUtils.flush(out, tmp, context);

		// The assertions fix the layout. Video samples at 0, 400 and 800 ms form one chunk, and
		// the three audio samples before 1200 ms follow it. The key frame at 1200 ms and the last
		// audio sample then form one chunk each, so chunks of the two tracks alternate in the
		// file.
		int[] videoChunks = rows(video.getSTCO(), 8);
		int[] audioChunks = rows(audio.getSTCO(), 8);
		assertEquals(2, videoChunks.length);
		assertEquals(videoChunks[0] + 30 + 31 + 32, audioChunks[0]);
		assertEquals(audioChunks[0] + 10 + 11 + 12, videoChunks[1]);
		assertEquals(videoChunks[1] + 33, audioChunks[1]);
		// Each video payload is filled with its marker byte. Finding 0x10 to 0x13 at the chunk
		// offsets plus the earlier sizes (30, then 30 + 31 = 61) proves each sample sits where the
		// tables say.
		assertArrayEquals(new byte[] {0x10, 0x11, 0x12, 0x13}, new byte[] {read(videoChunks[0], 1)[0], read(videoChunks[0] + 30, 1)[0], read(videoChunks[0] + 61, 1)[0], read(videoChunks[1], 1)[0]});
		assertEquals(0x23, read(audioChunks[1], 13)[12]);

		// Sample-to-chunk rows are first chunk, samples per chunk and description index. Chunk 1
		// holds 3 samples, and from chunk 2 on each chunk holds one.
		assertArrayEquals(new int[] {1, 3, 1, 2, 1, 1}, rows(video.getSTSC(), 4));
		assertArrayEquals(new int[] {30, 31, 32, 33}, rows(video.getSTSZ(), 4));
		// Sync samples are numbered from 1, so the key frames at 0 and 1200 ms are samples 1 and
		// 4.
		assertArrayEquals(new int[] {1, 4}, rows(video.getSTSS(), 4));
		assertArrayEquals(new int[] {4, 36000}, rows(video.getSTTS(), 4));
		// Rows are count then offset: only the second sample carries its 40 ms, and 40 * 90 =
		// 3600.
		assertArrayEquals(new int[] {1, 0, 1, 3600, 2, 0}, rows(video.getCTTS(), 4));
		assertArrayEquals(new int[] {4, 36000}, rows(audio.getSTTS(), 4));
		// The last frame starts at 1200 ms and keeps the 400 ms duration, so the track lasts 1600
		// ms, which is 144000 in timecode.
		assertEquals(1600 * 90, video.getDuration());
	}

	@Test
	public void aChangeOfDurationStartsANewTimeToSampleRowAndTheLastSampleKeepsThePreviousDuration() throws Exception
	{
		QTWriterContextTrack audio = context.getAudioTrack();
		for (long millis : new long[] {0, 20, 40, 70, 100})
			add(audio, out, 2, 1, 4, false, millis, 0);
		context.flush(out);
		// The gaps are 20, 20, 30 and 30 ms. The fifth sample has no next one and repeats 30 ms,
		// giving 2 samples at 1800 and 3 at 2700.
		assertArrayEquals(new int[] {2, 1800, 3, 2700}, rows(audio.getSTTS(), 4));
		// When every offset is zero, no composition row is made.
		assertEquals(0, audio.getCTTS().getItemCount());
	}

	@Test
	public void tablesLongerThanABlockAreKeptInTheTempFileAndReadBack() throws Exception
	{
		QTWriterContextTrack audio = context.getAudioTrack();
		// Sizes cycle from 1 to 7, so each entry can be checked by its index.
		for (int i = 0; i < 4100; i++)
			add(audio, out, 2, 1, 1 + i % 7, false, i, 0);
		context.flush(out);
		QTWriterContextTrackSTSZ stsz = audio.getSTSZ();
		assertEquals(4100, stsz.getItemCount());
		// A block holds 4096 four-byte entries, so 4100 samples need a second block of 4, and
		// sample 4099 is entry 3 there.
		assertEquals(2, stsz.getBlockCount());
		byte[] first = stsz.getBlock(0);
		assertEquals(4096 * 4, first.length);
		assertEquals(1 + 4095 % 7, BufferUtils.byteArrayToInt(first, 4095 * 4, 4));
		assertEquals(1 + 4099 % 7, BufferUtils.byteArrayToInt(stsz.getBlock(1), 3 * 4, 4));
	}

	@Test
	public void sampleTablesAreWrittenAsTheirBoxPayloads() throws Exception
	{
		QTWriterContextTrack video = context.getVideoTrack();
		add(video, out, 5, 1, 7, true, 0, 0);
		add(video, out, 5, 1, 9, false, 40, 0);
		context.flush(out);

		RandomAccessFile box = new RandomAccessFile(folder.newFile("stsz"), "rw");
		try
		{
			QTWriterUtils.writeAtomSTSZ(box, context, video);
			byte[] payload = new byte[(int)box.length() - 8];
			box.seek(8);
			box.readFully(payload);
			// After the 8-byte box header come 4 bytes of version and flags, then a sample size of
			// 0 so that each size is listed. Then come the count 2 and the sizes 7 and 9.
			assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 7, 0, 0, 0, 9}, payload);
		}
		finally
		{
			box.close();
		}
	}
}
