/*
 * Drives the RTSP adapter with raw connection reads on a shared test server: an OPTIONS request
 * mixed with interleaved RTP and RTCP packets for a published H.264 track, reads that cut a packet
 * or a request in two, data arriving while a request waits, and a Base64-tunneled POST body split
 * inside a quad. Captured frames are counted, and bytes not yet usable are checked as session
 * leftovers between reads.
 */
package com.lanteza.wms.rtsp;

import static com.lanteza.wms.rtp.RTPTestServer.hex;
import static com.lanteza.wms.rtp.RTPTestServer.rtp;
import static com.lanteza.wms.rtp.RTPTestServer.senderReport;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanteza.util.Base64;
import com.lanteza.wms.rtp.RTPTestServer;
import com.lanteza.wms.rtp.RTPTestServer.CapturedStream;
import com.lanteza.wms.rtp.depacketizer.RTPDePacketizerRFC3984H264;
import com.lanteza.wms.rtp.model.RTPRequestStatus;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.server.RtmpRequestMessage;
import com.lanteza.wms.server.RtmpResponseMessage;
import com.lanteza.wms.server.RtmpSessionInfo;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.IVHostRTSPRequestValidator;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RTSPRequestAdapterTest
{
	private static final long SSRC = 0x11223344L;
	private static final byte[] OPTIONS = "OPTIONS rtsp://localhost/live/cam RTSP/1.0\r\nCSeq: 1\r\n\r\n".getBytes();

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

	/**
	 * Writes RTSP interleaved framing: a dollar sign, the channel byte, then the length as two
	 * big-endian bytes, since write keeps only the low eight bits of each int. For example, a
	 * 300-byte packet gets 0x01 0x2C, and lengths above 65535 do not fit.
	 */
	private static void interleave(ByteArrayOutputStream out, int channel, byte[] packet)
	{
		out.write('$');
		out.write(channel);
		out.write(packet.length >> 8);
		out.write(packet.length);
		out.write(packet, 0, packet.length);
	}

	// a sender report on channel 1, then the parameter sets, a key frame and two more frames of H.264 on channel 0
	private static void interleaveH264(ByteArrayOutputStream out)
	{
		interleave(out, 1, senderReport(SSRC, 10, 0));
		interleave(out, 0, rtp(96, 1, 0, false, SSRC, hex("6764001facd9405005bb0110000003001000000303c0f1831960")));
		interleave(out, 0, rtp(96, 2, 0, false, SSRC, hex("68ebe3cb22c0")));
		interleave(out, 0, rtp(96, 3, 0, true, SSRC, hex("6588840011")));
		interleave(out, 0, rtp(96, 4, 3000, true, SSRC, hex("419a0022")));
		interleave(out, 0, rtp(96, 5, 6000, true, SSRC, hex("419a0033")));
	}

	// the RTSP connection's read, as the server's listener hands it to the RTSP adapter
	private static void read(RtmpSessionInfo sessionInfo, byte[] data)
	{
		RtmpRequestMessage request = new RtmpRequestMessage(sessionInfo, vhost.getName(), 0, false);
		request.setVHost(vhost);
		request.setType(RtmpRequestMessage.REQTYPE_SEND);
		request.setBody(ByteBuffer.wrap(data));
		RTSPRequestAdapter.service(null, request, new RtmpResponseMessage(vhost.getName()));
	}

	// an RTSP publish over TCP: the SETUP's interleaved channels 0 and 1 carry the RTP and RTCP packets
	private static RTPTrack interleavedTrack(RtmpSessionInfo sessionInfo, String streamName)
	{
		// Marking the track interleaved with out ports 0 and 1 matches the channels that
		// interleave writes, and the stream is attached to the same session info the reads use.
		RTPTrack track = RTPTestServer.publishTrack(vhost, streamName, 9, 90000, RTPDePacketizerRFC3984H264.class);
		track.setInterleaved(true);
		track.setRTPOutPortNum(0);
		track.setRTCPOutPortNum(1);
		track.getRTPStream().attachToWMSSession(sessionInfo);
		return track;
	}

	@Test
	public void requestsAreAnsweredInTurnAndInterleavedPacketsReachTheirTrack()
	{
		RtmpSessionInfo sessionInfo = new RtmpSessionInfo(false, "127.0.0.1");
		RTPTrack track = interleavedTrack(sessionInfo, "rtsptcp");
		try
		{
			int sessions = vhost.getRTPContext().getSessions().getSessionList().size();
			ByteArrayOutputStream in = new ByteArrayOutputStream();
			in.write(OPTIONS, 0, OPTIONS.length);
			interleaveH264(in);
			read(sessionInfo, in.toByteArray());

			CapturedStream stream = RTPTestServer.capturedStream(track);
			// Of the three frames sent, the test expects exactly one to be captured, carrying
			// timecode 10000, after the whole buffer is read in a single call.
			assertEquals(1, stream.videoFrames.size());
			assertEquals(10000, stream.videoFrames.get(0).timecode);
			assertFalse(sessionInfo.isLeftover());
			// the request's method and URL are hidden strings: no application, so no RTSP session is made
			assertEquals(sessions, vhost.getRTPContext().getSessions().getSessionList().size());
		}
		finally
		{
			track.getRTPStream().shutdown(new RTPRequestStatus());
		}
	}

	@Test
	public void aPacketOrRequestSplitAcrossReadsWaitsForItsRest()
	{
		RtmpSessionInfo sessionInfo = new RtmpSessionInfo(false, "127.0.0.1");
		RTPTrack track = interleavedTrack(sessionInfo, "rtspsplit");
		try
		{
			ByteArrayOutputStream in = new ByteArrayOutputStream();
			interleaveH264(in);
			in.write(OPTIONS, 0, OPTIONS.length);
			byte[] all = in.toByteArray();
			// The cut falls 7 bytes before the end of the last interleaved packet, so the first
			// read leaves that packet incomplete and the OPTIONS request wholly unread.
			int split = all.length - OPTIONS.length - 7;
			read(sessionInfo, Arrays.copyOfRange(all, 0, split));
			CapturedStream stream = RTPTestServer.capturedStream(track);
			// The test expects no frame yet and the start of the cut packet kept as a leftover.
			assertEquals(0, stream.videoFrames.size());
			assertTrue(sessionInfo.isLeftover());

			// The second read supplies the packet's last 7 bytes plus all but the last 10 bytes of
			// OPTIONS, so the kept leftover must then be exactly that partial request and none of
			// the completed packet.
			read(sessionInfo, Arrays.copyOfRange(all, split, all.length - 10));
			assertEquals(1, stream.videoFrames.size());
			assertTrue(sessionInfo.isLeftover());
			assertArrayEquals(Arrays.copyOf(OPTIONS, OPTIONS.length - 10), sessionInfo.getLeftovers().get(0).buffer);

			read(sessionInfo, Arrays.copyOfRange(all, all.length - 10, all.length));
			assertFalse(sessionInfo.isLeftover());
		}
		finally
		{
			track.getRTPStream().shutdown(new RTPRequestStatus());
		}
	}

	@Test
	public void dataReadWhileARequestWaitsIsKeptOnceWhenTheRequestIsAnswered()
	{
		RtmpSessionInfo sessionInfo = new RtmpSessionInfo(false, "127.0.0.1");
		RtmpRequestMessage waiting = new RtmpRequestMessage(sessionInfo, vhost.getName(), 0, false);
		waiting.setVHost(vhost);
		// A cloned OPTIONS request is set pending on the session before any read.
		sessionInfo.setPendingRequest(waiting.clone(OPTIONS, 0, OPTIONS.length));

		// In the framing that interleave writes, these five bytes open a channel 0 packet whose
		// length field asks for 8 bytes, with only one byte following.
		byte[] partial = hex("2400000880");
		read(sessionInfo, partial);
		// Answering the pending request clears it, and the partial packet must appear in the
		// leftovers byte for byte, once rather than twice.
		assertFalse(sessionInfo.isPendingRequest());
		assertArrayEquals(partial, sessionInfo.getLeftovers().get(0).buffer);
	}

	// a connection whose attribute is the given session info
	private static IoSession session(final RtmpSessionInfo sessionInfo)
	{
		// getAttribute returns the given session info for any key, and hashCode and equals go by
		// identity so each proxy is a distinct key. Other calls return null, which throws
		// NullPointerException for a primitive return type.
		return (IoSession)Proxy.newProxyInstance(IoSession.class.getClassLoader(), new Class[] {IoSession.class}, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args)
			{
				if (method.getName().equals("getAttribute"))
					return sessionInfo;
				if (method.getName().equals("hashCode"))
					return System.identityHashCode(proxy);
				if (method.getName().equals("equals"))
					return proxy == args[0];
				return null;
			}
		});
	}

	// one chunk of a tunneled POST body after its first, as the POST connection's read hands it on
	private static void post(RTSPTunnelingSession tunnel, IoSession postSession, String chunk)
	{
		// Each chunk arrives on a fresh session info, with its content length set to its character
		// count; this equals its byte count because Base64 text is ASCII.
		RtmpRequestMessage request = new RtmpRequestMessage(new RtmpSessionInfo(false, "127.0.0.1"), vhost.getName(), 0, false);
		request.setVHost(vhost);
		request.setBody(ByteBuffer.wrap(chunk.getBytes()));
		request.setContentLength(chunk.length());
		tunnel.handleMessage(postSession, request, new RtmpResponseMessage(vhost.getName()), false);
	}

	@Test
	public void base64CharactersShortOfAQuadWaitForTheRestOfTheRequest()
	{
		final List<RTSPRequestMessage> requests = new ArrayList<RTSPRequestMessage>();
		IVHostRTSPRequestValidator validator = vhost.getRTSPRequestValidator();
		// The validator records and accepts each request it is asked about, and the finally block
		// restores the shared vhost's original one.
		vhost.setRTSPRequestValidator(new IVHostRTSPRequestValidator()
		{
			public boolean validateRTSPRequest(RTSPRequestMessage requestMessage)
			{
				requests.add(requestMessage);
				return true;
			}
		});
		try
		{
			RTSPTunnelingSession tunnel = new RTSPTunnelingSession(vhost.getRTPContext(), "tunnel");
			tunnel.setResponseSession(session(new RtmpSessionInfo(false, "127.0.0.1")));
			IoSession postSession = session(null);
			String encoded = Base64.encodeBytes(OPTIONS);

			// Two Base64 characters fall short of one four-character group, so no request is
			// validated until the rest arrives and completes the encoded OPTIONS.
			post(tunnel, postSession, encoded.substring(0, 2));
			assertEquals(0, requests.size());
			post(tunnel, postSession, encoded.substring(2));
			assertEquals(1, requests.size());
		}
		finally
		{
			vhost.setRTSPRequestValidator(validator);
		}
	}
}
