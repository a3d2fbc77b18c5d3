/*
 * Builds an MPEG transport stream in memory, with a PAT, a PMT and PES packets of H.264 video and
 * ADTS audio. It feeds the stream to MPEG2MPTS and checks the frames and times that a listener
 * collects. The builders nest: nal and adts make the elementary data, pes wraps it with a PTS,
 * section adds a pointer field and CRC to a table, and packets cuts either into 188-byte packets
 * while counting continuity per PID. Listener starts the PAT, then each PMT that the PAT names,
 * then each audio or video PID that a PMT lists.
 */
package com.lanteza.wms.transport.mpeg2;

import static com.lanteza.wms.rtp.RTPTestServer.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanteza.util.BufferUtils;
import com.lanteza.wms.ads.InsertionCueingSCTE35.SpliceInformationTable;
import com.lanteza.wms.rtp.depacketizer.RTPDePacketizerMPEGTS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MPEG2MPTSTest
{
	private static final int PMT_PID = 0x1000;
	private static final int VIDEO_PID = 0x100;
	private static final int AUDIO_PID = 0x101;
	private static final byte[] SPS = hex("6764001facd9405005bb0110000003001000000303c0f1831960");
	private static final byte[] PPS = hex("68ebe3cb22c0");

	/**
	 * Holds the last continuity counter written for each PID; an absent key means the next packet
	 * of that PID gets 0. JUnit makes a new test object for each test, so each stream starts its
	 * counters afresh.
	 */
	private Map<Integer, Integer> continuity = new HashMap<Integer, Integer>();

	// MPEG-2 CRC-32 of a PSI section
	private static long crc32(byte[] data, int offset, int length)
	{
		// Bitwise CRC, most significant bit first, with polynomial 0x04C11DB7, starting at all
		// ones and with no final inversion. Each byte is XORed into the top eight bits and shifted
		// out one bit at a time, and the mask keeps crc to 32 bits inside the long.
		long crc = 0xffffffffL;
		for (int i = offset; i < offset + length; i++)
		{
			crc ^= (data[i] & 0xffL) << 24;
			for (int bit = 0; bit < 8; bit++)
				crc = ((crc & 0x80000000L) != 0 ? (crc << 1) ^ 0x04c11db7L : crc << 1) & 0xffffffffL;
		}
		return crc;
	}

	private static byte[] section(String body)
	{
		// The new array starts zeroed, which gives the leading pointer field 0. The CRC covers the
		// body alone, so the pointer byte is outside the checksum. The first PAT body here has 12
		// bytes, giving a 17-byte section: 1 pointer byte, 12 body bytes and 4 CRC bytes.
		byte[] content = hex(body);
		byte[] section = new byte[1 + content.length + 4];
		System.arraycopy(content, 0, section, 1, content.length);
		BufferUtils.longToByteArray(crc32(section, 1, content.length), section, 1 + content.length, 4);
		return section;
	}

	// the payload cut into 188-byte packets of the PID, the last one filled out with adaptation field stuffing
	private void packets(ByteArrayOutputStream out, int pid, byte[] payload)
	{
		int pos = 0;
		while (pos < payload.length)
		{
			// The continuity counter wraps modulo 16: after 15, the next packet of the PID gets 0.
			int cc = continuity.containsKey(pid) ? (continuity.get(pid) + 1) & 0x0f : 0;
			continuity.put(pid, cc);
			int length = Math.min(184, payload.length - pos);
			byte[] packet = new byte[188];
			packet[0] = 0x47;
			// Payload unit start is set only on the packet that begins the payload. pid >> 8 fills
			// the low bits of this byte, which holds for PIDs up to 0x1fff.
			packet[1] = (byte)((pos == 0 ? 0x40 : 0) | (pid >> 8));
			packet[2] = (byte)pid;
			int headerLength = 4;
			// A short tail gets an adaptation field (control 0x30) whose length byte, flags byte
			// and 0xff stuffing fill the gap. For 17 payload bytes the length is 166, stuffing
			// runs from byte 6 to 170 and the payload takes bytes 171 to 187. For 183 bytes the
			// length is 0 and only the length byte is written.
			if (length < 184)
			{
				packet[3] = (byte)(0x30 | cc);
				int adaptationLength = 184 - length - 1;
				packet[4] = (byte)adaptationLength;
				if (adaptationLength > 0)
					packet[5] = 0;
				for (int i = 6; i < 5 + adaptationLength; i++)
					packet[i] = (byte)0xff;
				headerLength = 5 + adaptationLength;
			}
			else
				packet[3] = (byte)(0x10 | cc);
			System.arraycopy(payload, pos, packet, headerLength, length);
			out.write(packet, 0, packet.length);
			pos += length;
		}
	}

	private static byte[] pes(int streamId, long pts, byte[]... data)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : data)
			out.write(part, 0, part.length);
		byte[] payload = out.toByteArray();
		// Fourteen header bytes: the start code 00 00 01 (its first two zeros come from the fresh
		// array), the stream id, the length, two flag bytes marking a PTS only, header data length
		// 5, and the 5-byte PTS.
		byte[] pes = new byte[14 + payload.length];
		pes[2] = 1;
		pes[3] = (byte)streamId;
		// A PES length of 0, left unbounded, is used for the video id 0xe0. Otherwise the length
		// counts the 8 header bytes after the length field plus the payload.
		int length = streamId == 0xe0 ? 0 : 8 + payload.length;
		pes[4] = (byte)(length >> 8);
		pes[5] = (byte)length;
		pes[6] = (byte)0x80;
		pes[7] = (byte)0x80;
		pes[8] = 5;
		// The 33-bit PTS is split into 3, 15 and 15 bits, each group followed by a marker bit and
		// the first behind the 0010 prefix. For example, 900000 gives 21 00 37 77 41.
		pes[9] = (byte)(0x21 | ((pts >> 29) & 0x0e));
		pes[10] = (byte)(pts >> 22);
		pes[11] = (byte)(0x01 | ((pts >> 14) & 0xfe));
		pes[12] = (byte)(pts >> 7);
		pes[13] = (byte)(0x01 | ((pts << 1) & 0xfe));
		System.arraycopy(payload, 0, pes, 14, payload.length);
		return pes;
	}

	private static byte[] nal(byte[] nalUnit)
	{
		// Prepends the four-byte Annex B start code 00 00 00 01.
		byte[] annexB = new byte[4 + nalUnit.length];
		annexB[3] = 1;
		System.arraycopy(nalUnit, 0, annexB, 4, nalUnit.length);
		return annexB;
	}

	// an ADTS frame of AAC LC, 44.1 kHz, stereo
	private static byte[] adts(String raw)
	{
		byte[] data = hex(raw);
		int length = 7 + data.length;
		byte[] frame = new byte[length];
		System.arraycopy(hex("fff15080"), 0, frame, 0, 4);
		// The 13-bit frame length, header included, spreads over bytes 3 to 5. The 0x1f and 0xfc
		// set every buffer fullness bit and leave zero extra raw blocks. For two data bytes, the
		// length 9 gives byte 4 = 0x01 and byte 5 = 0x3f.
		frame[3] |= (length >> 11) & 0x03;
		frame[4] = (byte)(length >> 3);
		frame[5] = (byte)(((length & 0x07) << 5) | 0x1f);
		frame[6] = (byte)0xfc;
		System.arraycopy(data, 0, frame, 7, data.length);
		return frame;
	}

	// what the MPEG-TS depacketizer does with the tables and the PES data, as far as the frames it collects
	public static class Listener implements IMPEG2StreamListener
	{
		public MPEG2MPTS mpts = new MPEG2MPTS();
		List<ProgramMapTable> pmts = new ArrayList<ProgramMapTable>();
		/**
		 * Holds the PTS and DTS of each video PES, index-aligned with video; audio keeps only the
		 * PTS, aligned with audio.
		 */
		List<long[]> videoTimes = new ArrayList<long[]>();
		List<ByteArrayOutputStream> video = new ArrayList<ByteArrayOutputStream>();
		List<Long> audioTimes = new ArrayList<Long>();
		List<ByteArrayOutputStream> audio = new ArrayList<ByteArrayOutputStream>();

		public Listener()
		{
			// The listener is registered first, and only the PAT is started here; PMT and
			// elementary PIDs are started from the callbacks below as their tables arrive.
			mpts.listen(this);
			mpts.startStreamPAT();
		}

		public boolean logThrottleDoLog()
		{
			return false;
		}

		public void logFatal(String msg)
		{
		}

		public void logError(String msg)
		{
		}

		public void logError(String msg, Exception e)
		{
		}

		public void logWarn(String msg)
		{
		}

		public void logInfo(String msg)
		{
		}

		public void logDebug(String msg)
		{
		}

		public void sitAvailable(SpliceInformationTable sit)
		{
		}

		public void adaptationFieldAvailable(AdaptationField adaptationField)
		{
		}

		public void patAvailable(ProgramAssociationTable pat)
		{
			for (ProgramAssociationTable.ProgramEntry program : pat.programs.values())
				if (program.programNo != 0)
					mpts.startStreamPMT(program);
		}

		public void pmtAvailable(ProgramMapTable pmt)
		{
			pmts.add(pmt);
			for (ProgramMapTable.StreamInfo streamInfo : pmt.streams.values())
			{
				// Only video and audio stream types get started; other PMT entries are not.
				if (streamInfo.isVideoStreamType())
					mpts.startStreamVideo(streamInfo.PID, RTPDePacketizerMPEGTS.streamTypeToVideoCodec(streamInfo.streamType));
				else if (streamInfo.isAudioStreamType())
					mpts.startStreamAudio(streamInfo.PID, RTPDePacketizerMPEGTS.streamTypeToAudioCodec(streamInfo.streamType));
			}
		}

		public void videoAvailable(MPEG2MPTS.MPEG2MPTSBuffer.MPEG2Packet packet, int len, MPEG2PESPacket.PESHeader pesHeader)
		{
			// A non-null PES header marks the start of a new PES and opens a new frame buffer, and
			// later packets without one append to the latest. Payload that arrives before any
			// header is read out of the packet and dropped.
			if (pesHeader != null)
			{
				videoTimes.add(new long[]{pesHeader.PTS, pesHeader.DTS});
				video.add(new ByteArrayOutputStream());
			}
			byte[] data = new byte[len];
			packet.payloadRead(data, 0, len);
			if (!video.isEmpty())
				video.get(video.size() - 1).write(data, 0, len);
		}

		public void audioAvailable(MPEG2MPTS.MPEG2MPTSBuffer.MPEG2Packet packet, int len, MPEG2PESPacket.PESHeader pesHeader)
		{
			if (pesHeader != null)
			{
				audioTimes.add(pesHeader.PTS);
				audio.add(new ByteArrayOutputStream());
			}
			byte[] data = new byte[len];
			packet.payloadRead(data, 0, len);
			if (!audio.isEmpty())
				audio.get(audio.size() - 1).write(data, 0, len);
		}
	}

	private static void feed(Listener listener, ByteArrayOutputStream ts) throws IOException
	{
		// as a UDP receiver hands them on: seven TS packets a datagram
		byte[] data = ts.toByteArray();
		// Chunks are 1316 bytes; the last takes whatever remains, so 10 packets go in as 7 and
		// then 3.
		for (int pos = 0; pos < data.length; pos += 7 * 188)
			listener.mpts.processNewBuffer(data, pos, Math.min(7 * 188, data.length - pos));
	}

	@Test
	public void transportStreamPacketsBecomeVideoAndAudioFramesWithTheirTimes() throws IOException
	{
		ByteArrayOutputStream ts = new ByteArrayOutputStream();
		// Tables come first in the stream, ahead of the PES packets of the PIDs they list. Packets
		// on PID 0x102 are fed too, and the assertions count only the video and audio frames.
		packets(ts, 0, section("00 b00d 0001 c1 00 00 0001 f000"));
		packets(ts, PMT_PID, section("02 b01c 0001 c1 00 00 e100 f000 1b e100 f000 0f e101 f000 02 e102 f000"));
		byte[] idr = new byte[400];
		idr[0] = 0x65;
		for (int i = 1; i < idr.length; i++)
			idr[i] = (byte)i;
		for (int i = 0; i < 3; i++)
		{
			// PTS steps of 3000 on the 90 kHz clock: 900000, 903000, 906000.
			long pts = 900000 + 3000 * i;
			if (i == 0)
				packets(ts, VIDEO_PID, pes(0xe0, pts, nal(hex("09f0")), nal(SPS), nal(PPS), nal(idr)));
			else
				packets(ts, VIDEO_PID, pes(0xe0, pts, nal(hex("09f0")), nal(hex("419a00" + i + i))));
			packets(ts, AUDIO_PID, pes(0xc0, pts, adts("21100" + i)));
			packets(ts, 0x102, pes(0xe0, pts, hex("000001b3")));
		}
		Listener listener = new Listener();
		feed(listener, ts);

		assertEquals(1, listener.pmts.size());
		assertEquals(3, listener.video.size());
		assertEquals(900000, listener.videoTimes.get(0)[0]);
		ByteArrayOutputStream firstFrame = new ByteArrayOutputStream();
		for (byte[] nalUnit : new byte[][]{nal(hex("09f0")), nal(SPS), nal(PPS), nal(idr)})
			firstFrame.write(nalUnit, 0, nalUnit.length);
		assertArrayEquals(firstFrame.toByteArray(), listener.video.get(0).toByteArray());
		assertEquals(906000, listener.videoTimes.get(2)[0]);
		// No PES start follows the last video PES, yet the test expects its whole payload, so the
		// payload has to be handed on packet by packet.
		assertArrayEquals(hex("0000000109f0 00000001419a0022"), listener.video.get(2).toByteArray());
		assertEquals(3, listener.audio.size());
		assertEquals(903000, (long)listener.audioTimes.get(1));
		assertArrayEquals(adts("211001"), listener.audio.get(1).toByteArray());
	}

	@Test
	public void repeatedTablesAreDeliveredAgainOnlyForANewVersion() throws IOException
	{
		ByteArrayOutputStream ts = new ByteArrayOutputStream();
		// PAT and PMT go out twice unchanged, then a PMT that reads c3 where the others read c1
		// and adds the audio stream. pmts must hold the first PMT and the changed one, not the
		// repeat.
		for (int i = 0; i < 2; i++)
		{
			packets(ts, 0, section("00 b00d 0001 c1 00 00 0001 f000"));
			packets(ts, PMT_PID, section("02 b012 0001 c1 00 00 e100 f000 1b e100 f000"));
		}
		packets(ts, PMT_PID, section("02 b017 0001 c3 00 00 e100 f000 1b e100 f000 0f e101 f000"));
		packets(ts, AUDIO_PID, pes(0xc0, 900000, adts("2110")));
		packets(ts, AUDIO_PID, pes(0xc0, 903000, adts("2111")));
		Listener listener = new Listener();
		feed(listener, ts);

		assertEquals(2, listener.pmts.size());
		assertEquals(1, listener.pmts.get(0).streams.size());
		assertEquals(2, listener.pmts.get(1).streams.size());
		// Both audio PES come after the changed PMT that starts the audio PID, and both are
		// collected.
		assertEquals(2, listener.audio.size());
	}
}
