/*
 * Starts the server the RTP tests share and builds the pieces they drive: a published stream with
 * one track fed through a chosen depacketizer, a played stream with one interleaved track, and raw
 * RTP and RTCP packets as bytes. Published streams get the test stream type, so their media goes
 * into a CapturedStream that stores each complete video and audio packet with its timecode for the
 * tests to compare. start must run before the other helpers, since they read the vhost's RTP
 * context and application.
 */
package com.lanteza.wms.rtp;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.rtp.depacketizer.RTPDePacketizerFactory;
import com.lanteza.wms.rtp.depacketizer.RTPDePacketizerItem;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.model.RTPRequestStatus;
import com.lanteza.wms.rtp.model.RTPSession;
import com.lanteza.wms.rtp.model.RTPStream;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.stream.live.MediaStreamLive;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.StreamItem;
import com.lanteza.wms.vhost.VHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

// the running server for the RTP tests: its default vhost, an application in a folder of the build's under the server home
// (an application's folder is the home path and the name joined by a hidden separator) and a stream type
// whose live streams keep what the server writes into them
public class RTPTestServer
{
	/**
	 * The leading slash is cut off to make a folder relative to the working directory, which start
	 * also sets as the server home, so the application's folder exists before the server starts.
	 */
	public static final String APPNAME = "/target/rtptest";
	public static final String STREAMTYPE = "rtptest";

	/**
	 * One whole media packet as the stream received it: its timecode and all the bytes of its
	 * data.
	 */
	public static class Frame
	{
		public final long timecode;
		public final byte[] data;

		Frame(long timecode, byte[] data)
		{
			this.timecode = timecode;
			this.data = data;
		}
	}

	/**
	 * Collects a packet's bytes as they arrive in pieces and records a Frame once the bytes
	 * gathered reach the size the stream holds for that packet; each piece is still passed on so
	 * the live stream works as usual.
	 */
	public static class CapturedStream extends MediaStreamLive
	{
		public final List<Frame> videoFrames = new ArrayList<Frame>();
		public final List<Frame> audioFrames = new ArrayList<Frame>();
		private ByteArrayOutputStream video = new ByteArrayOutputStream();
		private ByteArrayOutputStream audio = new ByteArrayOutputStream();

		@Override
		public void startVideoPacket()
		{
			// Emptied at each new packet, so bytes of an unfinished earlier packet never end up in
			// the next frame.
			video.reset();
			super.startVideoPacket();
		}

		@Override
		public void startAudioPacket()
		{
			audio.reset();
			super.startAudioPacket();
		}

		@Override
		public void addVideoData(byte[] data, int offset, int size)
		{
			video.write(data, offset, size);
			// Only the piece that completes the packet adds a frame: for a 100 byte packet sent in
			// pieces of 60 and 40, the frame is added on the second call.
			if (video.size() == getVideoSize())
			{
				videoFrames.add(new Frame(getVideoTC(), video.toByteArray()));
			}
			super.addVideoData(data, offset, size);
		}

		@Override
		public void addAudioData(byte[] data, int offset, int size)
		{
			audio.write(data, offset, size);
			if (audio.size() == getAudioSize())
			{
				audioFrames.add(new Frame(getAudioTC(), audio.toByteArray()));
			}
			super.addAudioData(data, offset, size);
		}
	}

	public static IVHost start()
	{
		System.setProperty("com.lanteza.wms.AppHome", new File("").getAbsolutePath());
		new File(APPNAME.substring(1)).mkdirs();
		Server.getInstance().startServer();
		IVHost vhost = VHostSingleton.getInstance(IVHost.VHOST_DEFAULT);
		((VHost)vhost).getStreamTypes().getStreamDefs().put(STREAMTYPE, new StreamItem(STREAMTYPE, CapturedStream.class.getName(), ""));
		return vhost;
	}

	public static void stop()
	{
		Server.getInstance().stopServer();
	}

	// a published RTP stream of the application with one track that the given depacketizer handles, as an RTSP ANNOUNCE and SETUP make it
	public static RTPTrack publishTrack(IVHost vhost, String streamName, int trackType, int timescale, Class<?> dePacketizerClass)
	{
		RTPContext rtpContext = vhost.getRTPContext();
		RTPDePacketizerItem item = new RTPDePacketizerItem(dePacketizerClass.getSimpleName(), dePacketizerClass.getName());
		// The item carries its own instance and is put in the context's list under the class's
		// simple name, which the track names below to find it.
		item.setInstance(RTPDePacketizerFactory.createInstance(rtpContext, item));
		rtpContext.getDePacketizerList().put(item.getName(), item);

		RTPSession session = new RTPSession(streamName);
		session.setVHost(vhost);
		RTPStream rtpStream = new RTPStream(rtpContext, streamName);
		rtpStream.setSession(session);
		rtpStream.setAppName(APPNAME);
		rtpStream.setAppInstanceName("_definst_");
		rtpStream.setStreamType(STREAMTYPE);
		rtpStream.setStreamName(streamName);
		rtpStream.setMode(RTPStream.MODE_PUBLISH);
		rtpStream.setRTSP(true);
		RTPRequestStatus status = new RTPRequestStatus();
		// The stream is created, recording into status, before any track is added; the same status
		// then goes to the track's setup.
		rtpStream.createStream(status);

		RTPTrack track = new RTPTrack("trackID=" + trackType);
		rtpStream.addTrack(track);
		track.setTrackType(trackType);
		track.setTimescale(timescale);
		track.setRTPDePacketizerName(item.getName());
		track.setup(status, null);
		return track;
	}

	public static IApplicationInstance appInstance(IVHost vhost)
	{
		return vhost.getApplication(APPNAME).getAppInstance("_definst_");
	}

	// a played RTP stream of the application with one track interleaved on channels 0 and 1 of the RTSP connection
	public static RTPTrack playTrack(IVHost vhost, String streamName, int trackType)
	{
		RTPSession session = new RTPSession(streamName);
		session.setVHost(vhost);
		// Unlike a published stream, a played one is given the application instance directly and
		// no stream type, and no stream is created here.
		session.setAppInstance(appInstance(vhost));
		RTPStream rtpStream = new RTPStream(vhost.getRTPContext(), streamName);
		rtpStream.setSession(session);
		rtpStream.setAppName(APPNAME);
		rtpStream.setAppInstanceName("_definst_");
		rtpStream.setStreamName(streamName);
		rtpStream.setMode(RTPStream.MODE_PLAY);

		RTPTrack track = new RTPTrack("trackID=" + trackType);
		rtpStream.addTrack(track);
		track.setTrackType(trackType);
		track.setInterleaved(true);
		// With interleaving on, these port numbers serve as channels of the RTSP connection: RTP
		// goes out on channel 0 and RTCP on channel 1, as the packetizer tests read them.
		track.setRTPOutPortNum(0);
		track.setRTCPOutPortNum(1);
		return track;
	}

	public static CapturedStream capturedStream(RTPTrack track)
	{
		// The cast holds only for a track from publishTrack, whose stream has the test stream
		// type.
		return (CapturedStream)track.getRTPStream().getStream();
	}

	public static byte[] hex(String hex)
	{
		// Spaces only group digits for reading; each remaining pair of characters makes one byte,
		// so "af01 aa" gives three bytes, and an odd last character is dropped by the halving.
		hex = hex.replace(" ", "");
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}

	public static byte[] rtp(int payloadType, int seq, long timestamp, boolean marker, long ssrc, byte[] payload)
	{
		// A 12-byte RTP header with no CSRCs or extension, followed by the payload.
		byte[] packet = new byte[12 + payload.length];
		packet[0] = (byte)0x80;
		// Version 2 sits in the top two bits of the first byte; the marker is the top bit of the
		// second byte, so the payload type must fit in the low seven bits.
		packet[1] = (byte)((marker ? 0x80 : 0) | payloadType);
		packet[2] = (byte)(seq >> 8);
		packet[3] = (byte)seq;
		for (int i = 0; i < 4; i++)
		{
			// Timestamp and SSRC are written big-endian: for i from 0 to 3 the shift runs 24, 16,
			// 8, 0, taking the highest byte first.
			packet[4 + i] = (byte)(timestamp >> (24 - 8 * i));
			packet[8 + i] = (byte)(ssrc >> (24 - 8 * i));
		}
		System.arraycopy(payload, 0, packet, 12, payload.length);
		return packet;
	}

	// an RTCP sender report: NTP time in whole seconds against an RTP timestamp
	public static byte[] senderReport(long ssrc, long ntpSeconds, long rtpTimestamp)
	{
		byte[] packet = new byte[28];
		packet[0] = (byte)0x80;
		// Packet type 200 marks a sender report; the length 6 counts 32-bit words less one, as 28
		// bytes make 7 words.
		packet[1] = (byte)200;
		packet[3] = 6;
		for (int i = 0; i < 4; i++)
		{
			packet[4 + i] = (byte)(ssrc >> (24 - 8 * i));
			// Bytes 8 to 11 take the NTP seconds while the fraction at 12 to 15 stays zero; the
			// sender's packet and byte counts at 20 to 27 also stay zero.
			packet[8 + i] = (byte)(ntpSeconds >> (24 - 8 * i));
			packet[16 + i] = (byte)(rtpTimestamp >> (24 - 8 * i));
		}
		return packet;
	}
}
