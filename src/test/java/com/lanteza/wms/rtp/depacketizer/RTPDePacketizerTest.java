/*
 * Drives de-packetizers with hand-built RTP and RTCP packets, calling a track's message handlers
 * directly or sending over loopback UDP. It then checks the frames captured from the stream: codec
 * ids, codec configuration, timecodes and the bytes of each frame. Every track sets its timing
 * from a sender report for RTP time 0 at 10 seconds, so a timecode is 10000 plus the RTP timestamp
 * divided by the clock rate in ms. For example, 3000 at 90000 Hz gives 10033. The packet sorter
 * and the H.264 packet rewriter are also tested on their own.
 */
package com.lanteza.wms.rtp.depacketizer;

import static com.lanteza.wms.rtp.RTPTestServer.hex;
import static com.lanteza.wms.rtp.RTPTestServer.rtp;
import static com.lanteza.wms.rtp.RTPTestServer.senderReport;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanteza.util.BufferUtils;
import com.lanteza.util.PacketFragment;
import com.lanteza.wms.rtp.RTPTestServer;
import com.lanteza.wms.rtp.RTPTestServer.CapturedStream;
import com.lanteza.wms.rtp.model.RTPRequestStatus;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.rtp.transport.RTPUDPTransport;
import com.lanteza.wms.vhost.IVHost;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RTPDePacketizerTest
{
	/**
	 * The source id of every packet. One test sends a different id to show that its packets are
	 * left out.
	 */
	private static final long SSRC = 0x11223344L;
	private static final SocketAddress FROM = new InetSocketAddress("127.0.0.1", 5004);
	private static final byte[] SPS = hex("6764001facd9405005bb0110000003001000000303c0f1831960");
	private static final byte[] PPS = hex("68ebe3cb22c0");

	private static IVHost vhost;

	@BeforeClass
	public static void startServer()
	{
		vhost = RTPTestServer.start();
	}

	@AfterClass
	public static void stopServer()
	{
		RTPTestServer.stop();
	}

	private static void rtcp(RTPTrack track, byte[] packet)
	{
		// The handler is called directly with no socket, and the tests assert as soon as it
		// returns.
		track.getRTCPMessageHandler().handleMessage(FROM, packet, 0, packet.length);
	}

	private static void send(RTPTrack track, byte[] packet)
	{
		track.getRTPMessageHandler().handleMessage(FROM, packet, 0, packet.length);
	}

	// an FLV video tag header and the NAL units, each with its 4-byte length
	private static byte[] videoFrame(int header, byte[]... nalUnits)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(header);
		// After the tag byte (0x17 for a key frame, 0x27 otherwise) come one byte of 1 and three
		// zero composition-time bytes.
		out.write(1);
		out.write(0);
		out.write(0);
		out.write(0);
		for (byte[] nalUnit : nalUnits)
		{
			out.write(0);
			out.write(0);
			// Only the low 16 bits of the length are written; the two bytes above them are zero.
			out.write(nalUnit.length >> 8);
			out.write(nalUnit.length);
			out.write(nalUnit, 0, nalUnit.length);
		}
		return out.toByteArray();
	}

	private static void shutdown(RTPTrack track)
	{
		track.getRTPStream().shutdown(new RTPRequestStatus());
	}

	@Test
	public void h264NalUnitsBecomeVideoFramesOfTheStreamThatItsLicenceRefuses()
	{
		RTPTrack track = RTPTestServer.publishTrack(vhost, "h264", 9, 90000, RTPDePacketizerRFC3984H264.class);
		try
		{
			// The sender report comes first, because no frame is captured before one arrives, as
			// the third test shows.
			rtcp(track, senderReport(SSRC, 10, 0));
			send(track, rtp(96, 100, 0, false, SSRC, SPS));
			send(track, rtp(96, 101, 0, false, SSRC, PPS));
			// The marker on the slice packet ends the first access unit: the SPS, the PPS and the
			// slice, all at RTP time 0.
			send(track, rtp(96, 102, 0, true, SSRC, hex("6588840011")));
			send(track, rtp(96, 103, 3000, true, SSRC, hex("419a0022")));
			send(track, rtp(96, 104, 6000, true, SSRC, hex("419a0033")));
			send(track, rtp(96, 105, 9000, true, SSRC, hex("419a0044")));

			CapturedStream stream = RTPTestServer.capturedStream(track);
			assertEquals(7, stream.getPublishVideoCodecId());
			assertArrayEquals(hex("0164001fffe1001a"), Arrays.copyOf(track.getCodecConfig(), 8));
			assertEquals(2, stream.videoFrames.size());
			assertEquals(10000, stream.videoFrames.get(0).timecode);
			// The key frame carries the SPS and PPS ahead of its slice in one tag.
			assertArrayEquals(videoFrame(0x17, SPS, PPS, hex("6588840011")), stream.videoFrames.get(0).data);
			assertEquals(10033, stream.videoFrames.get(1).timecode);
			assertArrayEquals(videoFrame(0x27, hex("419a0022")), stream.videoFrames.get(1).data);
			assertTrue(stream.getPlayPackets().isEmpty());
		}
		finally
		{
			shutdown(track);
		}
	}

	@Test
	public void aggregatedAndFragmentedNalUnitsAreJoinedAndALostFragmentDropsItsFrame()
	{
		RTPTrack track = RTPTestServer.publishTrack(vhost, "h264fu", 9, 90000, RTPDePacketizerRFC3984H264.class);
		try
		{
			rtcp(track, senderReport(SSRC, 10, 0));
			// Each unit in the aggregate has a two-byte size, and only the low byte is set because
			// both parameter sets are shorter than 256 bytes.
			byte[] stapA = new byte[1 + 2 + SPS.length + 2 + PPS.length];
			stapA[0] = 0x78;
			stapA[2] = (byte)SPS.length;
			System.arraycopy(SPS, 0, stapA, 3, SPS.length);
			stapA[4 + SPS.length] = (byte)PPS.length;
			System.arraycopy(PPS, 0, stapA, 5 + SPS.length, PPS.length);
			// The sequence numbers run 65534, 65535, 0, 1 across the wrap, so 0 must be taken as
			// the packet after 65535.
			send(track, rtp(96, 65534, 0, false, SSRC, stapA));
			// The three fragments of one slice end with the marker packet. Their bodies are
			// asserted below as a single joined NAL unit.
			send(track, rtp(96, 65535, 0, false, SSRC, hex("7c858884")));
			send(track, rtp(96, 0, 0, false, SSRC, hex("7c050011")));
			send(track, rtp(96, 1, 0, true, SSRC, hex("7c452233")));
			// Sequence number 3 is never sent, so the frame at 3000 loses its last fragment and is
			// dropped. The next frame captured is at 6000: 6000 / 90 = 66.7, giving 10066.
			send(track, rtp(96, 2, 3000, false, SSRC, hex("5c8188")));
			send(track, rtp(96, 4, 3000, true, SSRC, hex("5c4199")));
			send(track, rtp(96, 5, 6000, true, SSRC, hex("419a0033")));
			send(track, rtp(96, 6, 9000, true, SSRC, hex("419a0044")));
			send(track, rtp(96, 7, 12000, true, SSRC, hex("419a0055")));

			CapturedStream stream = RTPTestServer.capturedStream(track);
			assertEquals(2, stream.videoFrames.size());
			assertArrayEquals(videoFrame(0x17, SPS, PPS, hex("65888400112233")), stream.videoFrames.get(0).data);
			assertEquals(10066, stream.videoFrames.get(1).timecode);
			assertArrayEquals(videoFrame(0x27, hex("419a0033")), stream.videoFrames.get(1).data);
		}
		finally
		{
			shutdown(track);
		}
	}

	@Test
	public void framesWaitForTheSenderReportAndOtherSourcesPaddingAndExtensionsAreLeftOut()
	{
		RTPTrack track = RTPTestServer.publishTrack(vhost, "h264sr", 9, 90000, RTPDePacketizerRFC3984H264.class);
		try
		{
			send(track, rtp(96, 1, 0, false, SSRC, SPS));
			send(track, rtp(96, 2, 0, false, SSRC, PPS));
			send(track, rtp(96, 3, 0, true, SSRC, hex("6588840011")));
			send(track, rtp(96, 4, 3000, true, SSRC, hex("419a0022")));
			send(track, rtp(96, 5, 6000, true, SSRC, hex("419a0033")));
			CapturedStream stream = RTPTestServer.capturedStream(track);
			// Five packets arrive before any sender report, and none of them has produced a frame
			// yet.
			assertEquals(0, stream.videoFrames.size());

			rtcp(track, senderReport(SSRC, 10, 0));
			// Setting 0x20 turns on the padding bit. The last payload byte, 3, is the padding
			// count, so 000003 is cut off and 419a0044 is left.
			byte[] padded = rtp(96, 6, 9000, true, SSRC, hex("419a0044 000003"));
			padded[0] |= 0x20;
			send(track, padded);
			// This packet comes from another source id, so the frame at 12000 never reaches the
			// stream.
			send(track, rtp(96, 7, 12000, true, 0x55667788L, hex("419a0055")));
			// Setting 0x10 turns on the extension bit. The extension header's length field says
			// one 32-bit word follows, so aabbccdd is skipped before the NAL unit.
			byte[] extended = rtp(96, 7, 15000, true, SSRC, hex("bede0001 aabbccdd 419a0066"));
			extended[0] |= 0x10;
			send(track, extended);
			send(track, rtp(96, 8, 18000, true, SSRC, hex("419a0077")));
			send(track, rtp(96, 9, 21000, true, SSRC, hex("419a0088")));

			assertEquals(4, stream.videoFrames.size());
			assertEquals(10033, stream.videoFrames.get(0).timecode);
			assertArrayEquals(videoFrame(0x27, hex("419a0022")), stream.videoFrames.get(0).data);
			assertArrayEquals(videoFrame(0x27, hex("419a0044")), stream.videoFrames.get(2).data);
			// The extended frame is at 15000, and 15000 / 90 = 166.7, giving 10166.
			assertEquals(10166, stream.videoFrames.get(3).timecode);
			assertArrayEquals(videoFrame(0x27, hex("419a0066")), stream.videoFrames.get(3).data);
		}
		finally
		{
			shutdown(track);
		}
	}

	@Test
	public void latmAudioMuxElementsBecomeAACFramesOneFrameDurationApart()
	{
		RTPTrack track = RTPTestServer.publishTrack(vhost, "latm", 8, 48000, RTPDePacketizerMPEG4LATM.class);
		try
		{
			rtcp(track, senderReport(SSRC, 10, 0));
			// One packet carries two mux elements, each after its length byte (4 and 3). At 48000
			// Hz, 4800 ticks is 100 ms, so the first frame is at 10100. The next is one
			// 1024-sample frame later, about 21.3 ms, at 10121.
			send(track, rtp(96, 1, 4800, true, SSRC, hex("04 21100203 03 213040")));

			CapturedStream stream = RTPTestServer.capturedStream(track);
			assertEquals(10, stream.getPublishAudioCodecId());
			assertEquals(2, stream.audioFrames.size());
			assertEquals(10100, stream.audioFrames.get(0).timecode);
			// af01 is the AAC tag header in front of each raw frame, which matches codec id 10
			// asserted above.
			assertArrayEquals(hex("af01 21100203"), stream.audioFrames.get(0).data);
			assertEquals(10121, stream.audioFrames.get(1).timecode);
			assertArrayEquals(hex("af01 213040"), stream.audioFrames.get(1).data);
		}
		finally
		{
			shutdown(track);
		}
	}

	@Test
	public void mp3FragmentsAreJoinedIntoOneFrameAndALostFragmentDropsIt()
	{
		RTPTrack track = RTPTestServer.publishTrack(vhost, "mp3", 8, 90000, RTPDePacketizerRFC2250MP3.class);
		try
		{
			rtcp(track, senderReport(SSRC, 10, 0));
			// MPEG-1 layer III, 128 kbit/s, 44.1 kHz: 417 bytes
			byte[] frame = new byte[417];
			System.arraycopy(hex("fffb9064"), 0, frame, 0, 4);
			for (int i = 4; i < frame.length; i++)
				frame[i] = (byte)i;
			// Each fragment has a 4-byte header whose last two bytes are the frame offset: 0 for
			// the first fragment, then 300 for the rest.
			byte[] start = new byte[4 + 300];
			System.arraycopy(frame, 0, start, 4, 300);
			byte[] rest = new byte[4 + 117];
			rest[2] = (byte)(300 >> 8);
			rest[3] = (byte)300;
			System.arraycopy(frame, 300, rest, 4, 117);

			// The frame at 9000 arrives whole, and 9000 / 90 puts it at 10100.
			send(track, rtp(14, 1, 9000, false, SSRC, start));
			send(track, rtp(14, 2, 9000, true, SSRC, rest));
			send(track, rtp(14, 3, 18000, false, SSRC, start));
			// Sequence number 4 is never sent, so the second frame loses a fragment and only one
			// frame is captured.
			send(track, rtp(14, 5, 18000, true, SSRC, rest));

			CapturedStream stream = RTPTestServer.capturedStream(track);
			assertEquals(1, stream.audioFrames.size());
			assertEquals(10100, stream.audioFrames.get(0).timecode);
			byte[] expected = new byte[1 + frame.length];
			// The expected frame is one tag byte followed by the whole 417-byte frame.
			expected[0] = 0x2f;
			System.arraycopy(frame, 0, expected, 1, frame.length);
			assertArrayEquals(expected, stream.audioFrames.get(0).data);
		}
		finally
		{
			shutdown(track);
		}
	}

	@Test
	public void aScreenFrameWhoseEndIsLostIsDroppedAndTheNextFrameStartsAfresh()
	{
		RTPTrack track = RTPTestServer.publishTrack(vhost, "screen", 9, 90000, RTPDePacketizerScreenCodec.class);
		try
		{
			rtcp(track, senderReport(SSRC, 10, 0));
			send(track, rtp(96, 1, 9000, false, SSRC, hex("4800 1122")));
			// Sequence number 2 is never sent and packet 1 has no marker, so the frame at 9000 is
			// dropped. Packet 3 is a whole frame at 18000 / 90 = 200 ms, giving 10200. Its body
			// after the 2-byte header follows one tag byte.
			send(track, rtp(96, 3, 18000, true, SSRC, hex("6800 5566")));

			CapturedStream stream = RTPTestServer.capturedStream(track);
			assertEquals(1, stream.videoFrames.size());
			assertEquals(10200, stream.videoFrames.get(0).timecode);
			assertArrayEquals(hex("13 5566"), stream.videoFrames.get(0).data);
		}
		finally
		{
			shutdown(track);
		}
	}

	@Test
	public void vorbisPacketsSetTheAudioCodecOfTheStream()
	{
		RTPTrack track = RTPTestServer.publishTrack(vhost, "vorbis", 8, 48000, RTPDePacketizerVorbis.class);
		try
		{
			rtcp(track, senderReport(SSRC, 10, 0));
			send(track, rtp(96, 1, 4800, true, SSRC, hex("00 112233")));

			CapturedStream stream = RTPTestServer.capturedStream(track);
			assertEquals(9, stream.getPublishAudioCodecId());
			// -1 shows that no video codec was set on the stream.
			assertEquals(-1, stream.getPublishVideoCodecId());
		}
		finally
		{
			shutdown(track);
		}
	}

	@Test
	public void timecodeProvidersGiveTheAdjustedTimecodeOfTheLastPacket()
	{
		// A 4-byte header with offset 0 comes before a 417-byte frame that has a valid frame
		// header and zeros after it.
		byte[] mp3 = new byte[4 + 417];
		System.arraycopy(hex("fffb9064"), 0, mp3, 4, 4);
		Object[][] cases = {
			{RTPDePacketizerG711ALaw.class, 8, new byte[160]},
			{RTPDePacketizerSpeex.class, 8, new byte[20]},
			{RTPDePacketizerADPCM.class, 8, new byte[20]},
			{RTPDePacketizerRFC2250MP3.class, 8, mp3},
			{RTPDePacketizerScreenCodec.class, 9, hex("6000 112233")},
			{RTPDePacketizerSorensonVideo3.class, 9, hex("00112233")},
			{RTPDePacketizerRFC2250MPEG2.class, 9, hex("00000000 000001b3")},
			{RTPDePacketizerRFC3106MPEG4.class, 9, hex("000001b6 0011")},
			{RTPDePacketizerRFC2190H263.class, 9, hex("0000 00008002 0a")}};
		for (Object[] c : cases)
		{
			Class<?> dePacketizerClass = (Class<?>)c[0];
			RTPTrack track = RTPTestServer.publishTrack(vhost, dePacketizerClass.getSimpleName(), (Integer)c[1], 90000, dePacketizerClass);
			try
			{
				rtcp(track, senderReport(SSRC, 10, 0));
				send(track, rtp(96, 1, 9000, true, SSRC, (byte[])c[2]));
				send(track, rtp(96, 2, 18000, true, SSRC, (byte[])c[2]));

				// For every provider, the last packet is at 18000 on a 90000 Hz clock, which is
				// 200 ms after the report's 10 seconds: 10200.
				assertEquals(dePacketizerClass.getSimpleName(), 10200, ((IRTPTimecodeProvider)track.getRTPDePacketizer()).getAdjTimecode(track));
			}
			finally
			{
				shutdown(track);
			}
		}
	}

	private static String bits(int value, int count)
	{
		// The bit set just above the value gives exactly count + 1 binary digits, and dropping the
		// leading 1 leaves count digits. For example, bits(3, 4) gives "0011". The value must fit
		// in count bits.
		return Integer.toBinaryString((1 << count) | value).substring(1);
	}

	@Test
	public void aacCompositionTimeDeltaCountsFromThePacketTimestamp()
	{
		RTPTrack track = RTPTestServer.publishTrack(vhost, "aac", 8, 48000, RTPDePacketizerMPEG4AAC.class);
		try
		{
			// the AU header field lengths: their fmtp names are hidden strings, so each is 16 bits
			track.addTrackInfo("", "16");
			rtcp(track, senderReport(SSRC, 10, 0));
			// size, DTS, CTS flag, DTS flag, RAP flag, auxiliary size; then size, DTS delta, CTS flag, CTS delta, DTS flag, RAP flag, auxiliary size
			String headers = bits(3, 16) + bits(0, 16) + "001" + bits(0, 16) + bits(2, 16) + bits(0, 16) + "1" + bits(1024, 16) + "01" + bits(0, 16);
			byte[] payload = new byte[2 + 15 + 4 + 5];
			// The first two bytes give the header length in bits, and 118 fits in the low byte.
			payload[1] = (byte)headers.length();
			for (int i = 0; i < headers.length(); i++)
				payload[2 + i / 8] |= (headers.charAt(i) - '0') << (7 - i % 8);
			// the AU data follows the headers by the 4 bytes of one AU header of these lengths
			System.arraycopy(hex("112233 4455"), 0, payload, 21, 5);
			send(track, rtp(96, 1, 4800, true, SSRC, payload));

			CapturedStream stream = RTPTestServer.capturedStream(track);
			assertEquals(2, stream.audioFrames.size());
			assertEquals(10100, stream.audioFrames.get(0).timecode);
			assertArrayEquals(hex("af01 112233"), stream.audioFrames.get(0).data);
			assertEquals(10121, stream.audioFrames.get(1).timecode);
			assertArrayEquals(hex("af01 4455"), stream.audioFrames.get(1).data);
		}
		finally
		{
			shutdown(track);
		}
	}

	private static int freeUDPPort() throws Exception
	{
		// Binding port 0 finds a free port. The socket is closed so the track can bind that port
		// itself.
		DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	@Test
	public void rtpOverUDPReachesTheStreamAndTheSenderReportIsAnsweredWithAReceiverReport() throws Exception
	{
		RTPTrack track = RTPTestServer.publishTrack(vhost, "h264udp", 9, 90000, RTPDePacketizerRFC3984H264.class);
		DatagramSocket sender = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		try
		{
			// the stream's UDP transport class property: its name is a hidden string
			track.getRTPStream().getStream().getProperties().setProperty("", RTPUDPTransport.class.getName());
			track.getRTPStream().setRTSPBindIpAddress("127.0.0.1");
			track.setRTPInPortNum(freeUDPPort());
			track.setRTCPInPortNum(freeUDPPort());
			// record opens the track's RTP and RTCP ports, which the loops below wait on.
			track.record(new RTPRequestStatus(), false);

			InetSocketAddress rtpAddress = new InetSocketAddress(InetAddress.getLoopbackAddress(), track.getRTPInPortNum());
			InetSocketAddress rtcpAddress = new InetSocketAddress(InetAddress.getLoopbackAddress(), track.getRTCPInPortNum());
			byte[][] packets = {rtp(96, 10, 0, false, SSRC, SPS), rtp(96, 11, 0, false, SSRC, PPS), rtp(96, 12, 0, true, SSRC, hex("6588840011")),
				rtp(96, 13, 3000, true, SSRC, hex("419a0022")), rtp(96, 14, 6000, true, SSRC, hex("419a0033"))};
			CapturedStream stream = RTPTestServer.capturedStream(track);
			sender.setSoTimeout(100);
			byte[] report = new byte[1500];
			DatagramPacket received = new DatagramPacket(report, report.length);
			byte[] senderReport = senderReport(SSRC, 10, 0);
			// Bytes 12 and 13 are the high half of the report's NTP fraction. 0x1234 / 65536 is
			// about 0.071 s, which is why the first frame is at 10071 and not 10000.
			senderReport[12] = 0x12;
			senderReport[13] = 0x34;
			boolean answered = false;
			// The report is sent up to 40 times with a 100 ms receive timeout until any answer
			// comes back, which shows the RTCP port is listening.
			for (int i = 0; i < 40 && !answered; i++)
			{
				sender.send(new DatagramPacket(senderReport, senderReport.length, rtcpAddress));
				try
				{
					sender.receive(received);
					answered = true;
				}
				catch (SocketTimeoutException e)
				{
				}
			}
			// The packet set is sent again each round until a frame is captured, waiting up to 200
			// ms per round.
			for (int i = 0; i < 40 && stream.videoFrames.isEmpty(); i++)
			{
				for (byte[] packet : packets)
					sender.send(new DatagramPacket(packet, packet.length, rtpAddress));
				for (int j = 0; j < 10 && stream.videoFrames.isEmpty(); j++)
					Thread.sleep(20);
			}
			// with RTP received, the answer carries a report block on the sender
			sender.send(new DatagramPacket(senderReport, senderReport.length, rtcpAddress));
			sender.setSoTimeout(2000);
			// 8-byte answers are skipped. Those are a header and source id with no report block,
			// so the loop waits for a report that has one.
			do
				sender.receive(received);
			while (received.getLength() == 8);

			assertEquals(10071, stream.videoFrames.get(0).timecode);
			assertArrayEquals(videoFrame(0x17, SPS, PPS, hex("6588840011")), stream.videoFrames.get(0).data);
			// The answer is 32 bytes: the 8-byte header and source id plus one 24-byte block. That
			// matches 0x81, one block; 201, the receiver report type; and a length of 32 / 4 - 1 =
			// 7 words.
			assertEquals(32, received.getLength());
			assertEquals(0x81, report[0] & 0xff);
			assertEquals(201, report[1] & 0xff);
			assertEquals(7, report[3]);
			// The block at byte 8 reports on the sender's source id.
			assertEquals(SSRC, BufferUtils.byteArrayToLong(report, 8, 4));
			// the last sender report: the middle 32 bits of its NTP time
			assertEquals(0x000a1234L, BufferUtils.byteArrayToLong(report, 24, 4));
		}
		finally
		{
			sender.close();
			shutdown(track);
		}
	}

	@Test
	public void aRepeatedPacketLeavesThePacketSorterSortingThePacketsAfterIt() throws Exception
	{
		// The list is synchronized because the sorter may add to it on another thread while the
		// test later reads it.
		final List<Integer> delivered = Collections.synchronizedList(new ArrayList<Integer>());
		RTPDePacketizerWrapperPacketSorter sorter = new RTPDePacketizerWrapperPacketSorter();
		sorter.setDePacketizer(new RTPDePacketizerBase()
		{
			public boolean canHandle(RTPTrack track)
			{
				return true;
			}

			public void startup(RTPTrack track)
			{
			}

			public void shutdown(RTPTrack track)
			{
			}

			public void handleRTPPacket(SocketAddress address, RTPTrack track, byte[] buffer, int offset, int length)
			{
				// Records the sequence number from bytes 2 and 3 of each RTP packet delivered.
				delivered.add(BufferUtils.byteArrayToInt(buffer, offset + 2, 2));
			}
		});
		sorter.init(null, null);
		RTPTrack track = new RTPTrack("trackID=9");
		byte[] payload = hex("419a0022");
		try
		{
			sorter.handleRTPPacket(FROM, track, rtp(96, 1, 0, true, SSRC, payload), 0, 12 + payload.length);
			// The same sequence number is sent twice, and the expected list holds it only once.
			sorter.handleRTPPacket(FROM, track, rtp(96, 1, 0, true, SSRC, payload), 0, 12 + payload.length);
			// Waiting 800 ms, longer than the buffer time, lets packet 1 go out before the later
			// ones arrive.
			Thread.sleep(800);
			// out of order, within the sorter's buffer time of 500 ms
			sorter.handleRTPPacket(FROM, track, rtp(96, 3, 6000, true, SSRC, payload), 0, 12 + payload.length);
			Thread.sleep(200);
			sorter.handleRTPPacket(FROM, track, rtp(96, 2, 3000, true, SSRC, payload), 0, 12 + payload.length);
			Thread.sleep(800);

			// Packet 2 arrives 200 ms after packet 3 but is still delivered first, and the repeat
			// of packet 1 does not stop the later packets from being sorted.
			assertEquals(Arrays.asList(1, 2, 3), delivered);
		}
		finally
		{
			sorter.shutdown(track);
		}
	}

	@Test
	public void nalUnitsAfterStartCodesInsideOneOuterLengthKeepTheirOwnLengths()
	{
		RTPTrack track = RTPTestServer.playTrack(vhost, "h264wrap", 9);
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		payload.write(SPS, 0, SPS.length);
		payload.write(new byte[] {0, 0, 0, 1}, 0, 4);
		payload.write(PPS, 0, PPS.length);
		// An outer 4-byte length covers everything after it. Then bytes 4 to 7 are 0, 0, 0, 1, so
		// a start code comes before the SPS and another before the PPS.
		byte[] packetBytes = new byte[8 + payload.size()];
		BufferUtils.intToByteArray(packetBytes.length - 4, packetBytes, 0, 4);
		packetBytes[7] = 1;
		System.arraycopy(payload.toByteArray(), 0, packetBytes, 8, payload.size());
		RTPPacket packet = new RTPPacket();
		packet.addFragment(new PacketFragment(packetBytes, 0, packetBytes.length));

		RTPPacketCodecConfigInfo info = packet.getH264CodecConfigInfo(track);

		// the NAL units each with its 4-byte length, as an FLV video tag carries them after its header
		byte[] frame = videoFrame(0x17, SPS, PPS);
		// After the call, the packet holds each NAL unit behind its own 4-byte length, with the
		// start codes and the outer length gone.
		assertArrayEquals(Arrays.copyOfRange(frame, 5, frame.length), packet.toArray());
		assertArrayEquals(SPS, info.sps);
		assertArrayEquals(PPS, info.ppss.get(0));
	}
}
