/*
 * Drives the vhost's audio packetizers by hand on a played RTP track and splits what they write,
 * RTSP-interleaved, into per-channel packets to check headers and payloads byte by byte. The
 * server starts once for the class; each test uses its own stream name and track, and sets the
 * track's timescale before sending frames, since the RTP timestamps asserted are the timecode in
 * milliseconds times the timescale over 1000.
 */
package com.lanteza.wms.rtp.packetizer;

import static com.lanteza.wms.rtp.RTPTestServer.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanteza.util.BufferUtils;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.rtp.RTPTestServer;
import com.lanteza.wms.rtp.model.RTPDescribeInfo;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.vhost.IVHost;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RTPPacketizerTest
{
	private static IVHost vhost;
	private static IApplicationInstance appInstance;

	@BeforeClass
	public static void startServer()
	{
		vhost = RTPTestServer.start();
		appInstance = RTPTestServer.appInstance(vhost);
	}

	@AfterClass
	public static void stopServer()
	{
		RTPTestServer.stop();
	}

	// the interleaved RTSP frames written to the connection: channel, then the packet
	private static List<byte[]> interleaved(ByteArrayOutputStream out)
	{
		List<byte[]> frames = new ArrayList<byte[]>();
		byte[] data = out.toByteArray();
		int pos = 0;
		// Each frame is a '$', a channel byte and a two-byte length before the packet; the loop
		// stops when fewer than four bytes remain, and the check after it fails on trailing bytes
		// that did not make a whole frame.
		while (pos + 4 <= data.length)
		{
			assertEquals('$', data[pos]);
			int length = BufferUtils.byteArrayToInt(data, pos + 2, 2);
			// The frame keeps the channel in its first byte, so every packet offset read from it
			// is one higher, as uint adds.
			byte[] frame = new byte[1 + length];
			frame[0] = data[pos + 1];
			System.arraycopy(data, pos + 4, frame, 1, length);
			frames.add(frame);
			pos += 4 + length;
		}
		assertEquals(data.length, pos);
		return frames;
	}

	private static long uint(byte[] frame, int packetOffset, int length)
	{
		return BufferUtils.byteArrayToLong(frame, 1 + packetOffset, length);
	}

	private static IRTPPacketizer audioPacketizer(RTPTrack track, int codec)
	{
		// Looks up the vhost's packetizer item for the codec in the application instance and takes
		// an instance tied to the track's session.
		return vhost.getRTPContext().getAudioPacketizerItem(appInstance, codec).getInstance(appInstance, track.getRTPStream().getSession());
	}

	private static AMFPacket audio(long timecode, String hex)
	{
		AMFPacket packet = new AMFPacket(8, 1, hex(hex));
		packet.setAbsTimecode(timecode);
		return packet;
	}

	@Test
	public void aacFramesBecomeRTPPacketsAfterASenderReport()
	{
		RTPTrack track = RTPTestServer.playTrack(vhost, "aacout", 8);
		IRTPPacketizer packetizer = audioPacketizer(track, 10);
		AMFPacket frame1 = audio(1000, "af01 aabbcc");
		// The config packet sets the timescale and channels that the describe info reports, here
		// 44100 and 2, and the track must be given that timescale before packets go out.
		RTPDescribeInfo describeInfo = packetizer.getDescribeInfo(track, null, frame1, audio(0, "af00 1210"), 0, -1);
		assertEquals(44100, describeInfo.getTimescale());
		assertEquals(2, describeInfo.getChannels());
		track.setTimescale(describeInfo.getTimescale());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		packetizer.handleAMFPacket(out, null, track, frame1, 1000);
		packetizer.handleAMFPacket(out, null, track, audio(1023, "af01 ddee"), 1023);
		packetizer.flushPackets(out, null, track);

		List<byte[]> frames = interleaved(out);
		assertEquals(2, frames.size());
		byte[] senderReport = frames.get(0);
		// A sender report goes out on channel 1 ahead of the first RTP packet; its RTP timestamp
		// 44100 is the first frame's 1000 ms at 44.1 per ms.
		assertEquals(1, senderReport[0]);
		assertEquals(1 + 28, senderReport.length);
		assertEquals(200, uint(senderReport, 1, 1));
		assertEquals(track.getSSRC(), uint(senderReport, 4, 4));
		assertEquals(44100, uint(senderReport, 16, 4));

		byte[] rtp = frames.get(1);
		assertEquals(0, rtp[0]);
		assertEquals(0x80, uint(rtp, 0, 1));
		// Marker bit on with payload type 96, then sequence number 1 and timestamp 44100.
		assertEquals(0x80 | 96, uint(rtp, 1, 1));
		assertEquals(1, uint(rtp, 2, 2));
		assertEquals(44100, uint(rtp, 4, 4));
		assertEquals(track.getSSRC(), uint(rtp, 8, 4));
		// Both frames share one packet behind an AU header section: 0x20 gives 32 bits of headers,
		// one 16-bit header per frame holding its size shifted left by three, 3 bytes as 0x18 and
		// 2 as 0x10, then the frames' bytes.
		assertArrayEquals(hex("0020 0018 0010 aabbcc ddee"), Arrays.copyOfRange(rtp, 13, rtp.length));
		assertEquals(1, packetizer.getPacketCount());
	}

	@Test
	public void aacFramesAreGroupedFourAPacketAndALargeFrameIsSplitWithItsWholeSize()
	{
		RTPTrack track = RTPTestServer.playTrack(vhost, "aacgroups", 8);
		IRTPPacketizer packetizer = audioPacketizer(track, 10);
		// Only the config matters here: no frame is passed, and the timescale is then set by hand.
		packetizer.getDescribeInfo(track, null, null, audio(0, "af00 1210"), 0, -1);
		track.setTimescale(44100);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < 5; i++)
			packetizer.handleAMFPacket(out, null, track, audio(1000 + 23 * i, "af01 0" + i + "0" + i), 1000 + 23 * i);
		byte[] large = new byte[2 + 2000];
		large[0] = (byte)0xaf;
		large[1] = 1;
		AMFPacket largeFrame = new AMFPacket(8, 1, large);
		packetizer.handleAMFPacket(out, null, track, largeFrame, 2000);

		List<byte[]> frames = interleaved(out);
		assertEquals(5, frames.size());
		// The first four frames fill one packet, with 0x40 bits of headers for four frames of 2
		// bytes, each as 0x10.
		assertArrayEquals(hex("0040 0010 0010 0010 0010 0000 0101 0202 0303"), Arrays.copyOfRange(frames.get(1), 13, frames.get(1).length));
		// The fifth frame's timestamp counts 1024 samples per earlier frame, 44100 + 4096, not its
		// 92 ms timecode offset, which would give about 44100 + 4057.
		assertEquals(44100 + 4 * 1024, uint(frames.get(2), 4, 4));
		assertArrayEquals(hex("0010 0010 0404"), Arrays.copyOfRange(frames.get(2), 13, frames.get(2).length));
		for (int i = 3; i < 5; i++)
		{
			// A frame too large for one packet is split in two, and each fragment's AU header
			// gives the whole frame's size, 2000 shifted left by three, not the fragment's.
			assertEquals(2000 << 3, uint(frames.get(i), 14, 2));
			// Both fragments carry the 2000 ms timecode as 88200, and only the last has the marker
			// bit.
			assertEquals(88200, uint(frames.get(i), 4, 4));
			assertEquals(i == 4, (uint(frames.get(i), 1, 1) & 0x80) != 0);
		}
		// Payload starts after the channel byte, 12 header bytes and four AU header bytes, hence
		// 17; the two fragments' payloads add up to the 2000 bytes.
		assertEquals(2000, frames.get(3).length - 17 + frames.get(4).length - 17);
	}

	@Test
	public void mp3FramesLargerThanAPacketCarryTheirFragmentOffsets()
	{
		RTPTrack track = RTPTestServer.playTrack(vhost, "mp3out", 8);
		track.setTimescale(90000);
		IRTPPacketizer packetizer = audioPacketizer(track, 2);
		// MPEG-1 layer III, 320 kbit/s, 32 kHz: 1440 bytes
		byte[] data = new byte[1 + 1440];
		data[0] = 0x2f;
		System.arraycopy(hex("fffbe844"), 0, data, 1, 4);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		packetizer.handleAMFPacket(out, null, track, new AMFPacket(8, 1, data), 1000);

		List<byte[]> frames = interleaved(out);
		assertEquals(3, frames.size());
		// Payload type 14, with sequence numbers counting from 1 and the 1000 ms timecode at 90
		// kHz written as 90000.
		assertEquals(14, uint(frames.get(1), 1, 1));
		assertEquals(1, uint(frames.get(1), 2, 2));
		assertEquals(90000, uint(frames.get(1), 4, 4));
		// The four bytes after the RTP header hold the fragment offset: 0 here, and in the next
		// packet the length of the first fragment's payload.
		assertEquals(0, uint(frames.get(1), 12, 4));
		// The audio frame itself starts at 17, after the channel byte, the 12-byte RTP header and
		// those four bytes.
		assertArrayEquals(hex("fffbe844"), Arrays.copyOfRange(frames.get(1), 17, 21));
		int firstLength = frames.get(1).length - 17;
		assertEquals(2, uint(frames.get(2), 2, 2));
		assertEquals(firstLength, uint(frames.get(2), 12, 4));
		assertEquals(1440, firstLength + frames.get(2).length - 17);
	}
}
