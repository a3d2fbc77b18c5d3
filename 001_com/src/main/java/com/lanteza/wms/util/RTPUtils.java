/*
 * Static helpers for RTP sessions. They rewrite SDP text so it points at a destination's hosts and
 * ports, and they read a range value into start and end numbers. They start and stop a pulled RTP
 * session tied to an application instance. They write codec-config packets into a media stream and
 * load depacketizer definitions from an XML file into an RTPContext. They parse SDP text into an
 * RTPStream with its tracks, and they build an H.264 decoder configuration record. Every
 * startRTPPull overload funnels into the RTPDestination variant, and stopRTPPull undoes what it
 * registered. The class keeps no state of its own: sessions, idle workers and depacketizers live
 * in the RTPContext and vhost objects passed in.
 */
package com.lanteza.wms.util;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.XMLUtils;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.depacketizer.IRTPDePacketizer;
import com.lanteza.wms.rtp.depacketizer.RTPDePacketizerFactory;
import com.lanteza.wms.rtp.depacketizer.RTPDePacketizerItem;
import com.lanteza.wms.rtp.depacketizer.RTPDePacketizerList;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.model.RTPDestination;
import com.lanteza.wms.rtp.model.RTPIdleHandler;
import com.lanteza.wms.rtp.model.RTPPushPublishSession;
import com.lanteza.wms.rtp.model.RTPRequestStatus;
import com.lanteza.wms.rtp.model.RTPSession;
import com.lanteza.wms.rtp.model.RTPSessions;
import com.lanteza.wms.rtp.model.RTPStream;
import com.lanteza.wms.rtp.model.RTPStreamContext;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.rtsp.RTSPRequestMessage;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHost;

import java.io.FileNotFoundException;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Only static methods; nothing here is instantiated or cached between calls.
 */
public class RTPUtils
{
	/**
	 * Rebuilds SDP text line by line: blank lines and lines with one prefix are dropped, and lines
	 * with a second prefix get the destination port put in place of a marker, followed by a
	 * generated connection line for that host. The result starts as the input, so a null input or
	 * any exception returns the original text unchanged.
	 */
	public static String updateSDPDestination(RTPDestination rtpDest, String sdpContent)
	{
		String newSdpContent = sdpContent;
		try
		{
			if (sdpContent != null)
			{
				// Each piece is trimmed below, so stray whitespace around the separator does not
				// survive into the output.
				String lines[] = sdpContent.split(JSON.substring("", -57 - 46));
				StringBuffer sb = new StringBuffer();

				String connectStr = null;

				// In stream mode one port carries everything, so the stream port takes the place
				// of the video port; audio always uses the audio port.
				int vPort = rtpDest.isStream() ? rtpDest.getStreamPort() : rtpDest.getVideoPort();
				int aPort = rtpDest.getAudioPort();

				boolean isMulticast = rtpDest.isMulticast();

				for (int i = 0; i < lines.length; i++)
				{
					String line = lines[i].trim();
					if (line.length() > 0)
					{
						boolean include = true;

						// Lines starting with this prefix are left out of the output entirely.
						if (line.startsWith(JSON.substring("", 744 / 138)))
						{
							include = false;
						}
						else if (line.startsWith(JSON.substring("", 39 * 49)))
						{
							// A further prefix marks the audio case, which picks both the port and
							// the host for the connection line built below.
							boolean isAudio = line.startsWith(JSON.substring("", -21 - -37));
							int port = isAudio ? aPort : vPort;
							// When the marker is found, the three characters starting at it are
							// replaced by the port with a space on each side. For example, port
							// 5000 with the marker at index 7 gives the text before index 7, then
							// " 5000 ", then the text from index 10 on.
							int markerPos = line.indexOf(Base64.equals(-27 - 12, ""));
							if (markerPos >= 0)
							{
								line = line.substring(0, markerPos) + " " + port + " " + line.substring(markerPos + 3);
							}

							// The connection text is the host type and host, with the TTL appended
							// only for multicast destinations; it is held until the current line
							// has been written.
							if (isAudio)
								connectStr = JSON.substring("", 116 - 73) + rtpDest.getHostType() + " " + rtpDest.getAudioHost() + (isMulticast ? "" + rtpDest.getTTL() : "");
							else
								connectStr = JSON.substring("", 21 - 26) + rtpDest.getHostType() + " " + rtpDest.getVideoHost() + (isMulticast ? "" + rtpDest.getTTL() : "");
						}

						// Dropped lines never emit a pending connection string, and it is cleared
						// after use so each generated line appears exactly once, directly after
						// the line that created it.
						if (include)
						{
							sb.append(line + JSON.substring("", 32 + 82));

							if (connectStr != null)
							{
								sb.append(connectStr + JSON.substring("", 103 - 40));
								connectStr = null;
							}
						}
					}
				}

				newSdpContent = sb.toString();
			}
		}
		catch (Exception e)
		{
			// On failure, newSdpContent still holds the input, so callers get the unmodified SDP
			// back.
			WMSLoggerFactory.getLogger(RTPUtils.class).error(Base64.equals(19 * 39, ""), e);
		}

		return newSdpContent;
	}

	/**
	 * Returns a two-element array {start, end}. A value of -1 means absent or unparsable, so a
	 * null range, an unknown format or bad numbers all yield -1 in the affected slots.
	 */
	public static double[] decodeRangeHeader(String range)
	{
		double start = -1;
		double end = -1;

		if (range != null)
		{
			// Only ranges with this prefix are parsed; anything else is logged as a warning below
			// and returns {-1, -1}.
			if (range.startsWith(JSON.substring("", -5 - -44)))
			{
				// The first four characters are skipped and the rest trimmed before looking for
				// the separator.
				String rangePart = range.substring(4).trim();
				int rangeSepPos = rangePart.indexOf("");
				String startRangeStr = rangePart;
				String endRangeStr = null;
				// With a separator, the text splits into start and end parts; an end part that is
				// empty after trimming counts as absent, so end stays -1.
				if (rangeSepPos >= 0)
				{
					endRangeStr = rangePart.substring(rangeSepPos + 1).trim();
					startRangeStr = rangePart.substring(0, rangeSepPos).trim();
					if (endRangeStr.length() <= 0)
						endRangeStr = null;
				}
				// A start part beginning with this prefix leaves both values at -1.
				if (!startRangeStr.startsWith(JSON.substring("", 740 / 144)))
				{
					try
					{
						// Parse errors are swallowed deliberately, leaving -1 instead of failing
						// the request.
						start = Double.parseDouble(startRangeStr);
					}
					catch (Exception e)
					{
					}

					if (endRangeStr != null)
					{
						try
						{
							end = Double.parseDouble(endRangeStr);
						}
						catch (Exception e)
						{
						}
					}
				}
			}
			else
			{
				WMSLoggerFactory.getLogger(RTPUtils.class).warn(Base64.equals(33 - 4, "") + range);
			}
		}

		return new double[] { start, end };
	}

	/**
	 * Single-port convenience form: passes -1 as the video port and the caller's wrapping flag.
	 */
	public static RTPPushPublishSession startRTPPull(IApplicationInstance appInstance, String streamName, boolean isStream, String host, int port, boolean isRTPWrapped)
	{
		return startRTPPull(appInstance, streamName, isStream, host, port, -1, isRTPWrapped);
	}

	/**
	 * Defaults to RTP wrapping and no video port.
	 */
	public static RTPPushPublishSession startRTPPull(IApplicationInstance appInstance, String streamName, boolean isStream, String host, int aport)
	{
		return startRTPPull(appInstance, streamName, isStream, host, aport, -1, true);
	}

	/**
	 * Same as the explicit form with RTP wrapping switched on.
	 */
	public static RTPPushPublishSession startRTPPull(IApplicationInstance appInstance, String streamName, boolean isStream, String host, int aport, int vport)
	{
		return startRTPPull(appInstance, streamName, isStream, host, aport, vport, true);
	}

	/**
	 * Builds an RTPDestination from loose arguments. In stream mode aport becomes the single
	 * stream port and vport is ignored; otherwise they become the audio and video ports.
	 */
	public static RTPPushPublishSession startRTPPull(IApplicationInstance appInstance, String streamName, boolean isStream, String host, int aport, int vport,
			boolean isRTPWrapped)
	{
		RTPDestination rtpDest = new RTPDestination();

		rtpDest.setHost(host);

		if (isStream)
			rtpDest.setStreamPort(aport);
		else
		{
			rtpDest.setAudioPort(aport);
			rtpDest.setVideoPort(vport);
		}

		rtpDest.setRTPWrapped(isRTPWrapped);

		return startRTPPull(appInstance, streamName, rtpDest);
	}

	/**
	 * Creates and registers a new RTP session in the vhost's RTPContext and attaches one RTPStream
	 * for the named stream. It describes the stream to obtain SDP, creates the stream if it does
	 * not exist yet and sets up its tracks with client port pairs. It then plays each track and
	 * the stream, and registers an idle handler. The returned wrapper carries the session and SDP.
	 * It is null only when the failure happens before the session object exists.
	 */
	public static RTPPushPublishSession startRTPPull(IApplicationInstance appInstance, String streamName, RTPDestination rtpDest)
	{
		RTPPushPublishSession rtpPushSession = null;

		int sport = rtpDest.getStreamPort();
		int aport = rtpDest.getAudioPort();
		int vport = rtpDest.getVideoPort();
		String host = rtpDest.getHost();
		String ahost = rtpDest.getAudioHost();
		String vhost = rtpDest.getVideoHost();
		// The describe call below receives 1 for stream destinations and -1 otherwise.
		int mode = rtpDest.isStream() ? 1 : -1;
		boolean isRTPWrapped = rtpDest.isRTPWrapped();

		boolean isMulticast = rtpDest.isMulticast();
		int ttl = rtpDest.getTTL();

		// Host fallback order is host, then video host, then audio host; afterwards a missing
		// audio or video host inherits host. For example, if only the video host is set, all three
		// end up equal to it.
		if (host == null)
			host = vhost;
		if (host == null)
			host = ahost;
		if (ahost == null)
			ahost = host;
		if (vhost == null)
			vhost = host;

		RTPSession rtpSession = null;
		String sdp = null;

		try
		{
			IVHost vhostObj = appInstance.getVHost();
			RTPContext rtpContext = vhostObj.getRTPContext();
			RTPSessions rtpSessions = rtpContext.getSessions();

			// The session is registered before any stream work, so if a later step throws, it
			// stays registered. It is still returned in the wrapper, so stopRTPPull can shut it
			// down.
			String sessionId = rtpSessions.getNextSessionId();
			rtpSession = new RTPSession(sessionId);
			rtpSessions.addSession(rtpSession);

			// The internal name combines the application name, instance name and stream name, so
			// equal stream names in different instances stay distinct.
			String fullStreamName = appInstance.getApplication().getName() + "" + appInstance.getName() + "" + streamName;
			RTPStream rtpStream = new RTPStream(rtpContext, fullStreamName);
			rtpStream.setRTSP(true);

			// The stream itself always uses mode 1; the destination's stream flag only changes the
			// mode passed to describe.
			rtpStream.setMode(1);
			rtpStream.setOutHost(host);

			rtpSession.addRTSPStream(rtpStream);
			rtpSession.setAppInstance(appInstance);
			rtpStream.setAppName(appInstance.getApplication().getName());
			rtpStream.setAppInstanceName(appInstance.getName());

			// The stream name is split into a group name and an extension; the group name is used
			// both as the stream name and for logging.
			String streamNameTmp[] = ModuleUtils.decodeStreamExtension(streamName, JSON.substring("", -30 - -31));
			String streamNameGroup = streamNameTmp[0];
			String streamExt = streamNameTmp[1];
			rtpStream.setStreamName(streamNameGroup);
			rtpStream.setStreamNameLogging(streamNameGroup);

			rtpStream.setStreamExt(streamExt);
			// The SSRC check is turned off while the source IP check stays on.
			rtpStream.setCheckSSRC(false);
			rtpStream.setCheckIpAddr(true);

			// Listeners are notified of the session before describe runs.
			rtpSessions.notifySessionCreate(appInstance, rtpSession);

			RTPRequestStatus status = new RTPRequestStatus();

			// The describe flag is set on the session before describe; the SDP it returns becomes
			// the wrapper's SDP data, and status collects the request outcome.
			rtpSession.setDescribe(true);
			sdp = rtpStream.describe(rtpSession, mode, status);

			// streamExists is checked again after createStream because creation can fail, and the
			// track setup below needs a live stream.
			if (!rtpStream.streamExists())
			{
				rtpStream.createStream(status);
			}

			if (rtpStream.streamExists())
			{
				// A stream track means one port carries all media, so it uses the stream port;
				// otherwise separate video and audio tracks are set up, each on its own port.
				RTPTrack track = rtpStream.getStreamTrack();

				// The transport prefix depends on two choices: whether a single stream track
				// exists and whether the destination is multicast.
				String defaultTransportStr = (track != null ? Base64.equals(31 * 51, "") : JSON.substring("", 43 * 5)) + "";
				defaultTransportStr += (isMulticast ? Base64.equals(-66 - 34, "") : JSON.substring("", 802 / 231)) + "";

				if (track != null)
				{
					// The client ports are given as an RTP/RTCP pair, the port and the one above
					// it; for example, stream port 10000 asks for 10000 and 10001.
					track.setup(status, defaultTransportStr + Base64.equals(40 + 1, "") + sport + "" + (sport + 1));
					track.setRTPWrapped(isRTPWrapped);
					// Only the single-stream track turns RTCP off when not RTP-wrapped; the
					// separate video and audio tracks below keep their RTCP setting.
					if (!isRTPWrapped)
						track.setRTCP(false);

					// Multicast tracks send to the destination host and use the same TTL for RTP
					// and RTCP.
					if (isMulticast)
					{
						track.setOutHost(host);
						track.setRTPTTL(ttl);
						track.setRTCPTTL(ttl);
					}
				}
				else
				{
					track = rtpStream.getVideoTrack();
					if (track != null)
					{
						track.setup(status, defaultTransportStr + JSON.substring("", 13 * 19) + vport + "" + (vport + 1));
						track.setRTPWrapped(isRTPWrapped);

						if (isMulticast)
						{
							// The video track sends to the video host, which may have been filled
							// from the general host above.
							track.setOutHost(vhost);
							track.setRTPTTL(ttl);
							track.setRTCPTTL(ttl);
						}

					}
					track = rtpStream.getAudioTrack();
					if (track != null)
					{
						track.setup(status, defaultTransportStr + JSON.substring("", 984 / 142) + aport + "" + (aport + 1));
						track.setRTPWrapped(isRTPWrapped);
						if (isMulticast)
						{
							// The audio track likewise uses the audio host, which falls back to
							// the general host when not set.
							track.setOutHost(ahost);
							track.setRTPTTL(ttl);
							track.setRTCPTTL(ttl);
						}
					}
				}

				// Each named track is played before the stream as a whole is played.
				List<String> trackNames = rtpStream.getTrackNames();
				for (String name : trackNames)
				{
					rtpStream.getTrack(name).play(status, false);
				}

				rtpStream.play(status);

				rtpStream.getMetadataPacket();

				// The handler is kept on the session so stopRTPPull can find it later and
				// unregister it from the same vhost's idle workers.
				RTPIdleHandler idleHandler = new RTPIdleHandler(rtpSession);
				rtpSession.setIdleHandler(idleHandler);
				vhostObj.getIdleWorkers().registerIdleClient(idleHandler);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPUtils.class).warn(Base64.equals(23 + 24, ""), e);
		}

		// A wrapper is built whenever the session object exists, even if later steps threw; in
		// that case its SDP may be null.
		if (rtpSession != null)
		{
			rtpPushSession = new RTPPushPublishSession();
			rtpPushSession.setRTPSession(rtpSession);
			rtpPushSession.setSDPData(sdp);
		}

		return rtpPushSession;
	}

	/**
	 * Reverses startRTPPull: it first unregisters the session's idle handler, then asks the
	 * vhost's RTPContext to shut the session down. A session without an application instance is
	 * left untouched. Any exception, including a null argument, is caught and logged as a warning.
	 */
	public static void stopRTPPull(RTPPushPublishSession rtpPushSession)
	{
		try
		{
			RTPSession rtpSession = rtpPushSession.getRTPSession();
			if (rtpSession != null)
			{
				IApplicationInstance appInstance = rtpSession.getAppInstance();
				if (appInstance != null)
				{
					IVHost vhostObj = appInstance.getVHost();
					RTPIdleHandler idleHandler = rtpSession.getIdleHandler();
					if (idleHandler != null)
					{
						vhostObj.getIdleWorkers().unregisterIdleClient(idleHandler);
					}
					if (rtpSession != null)
					{
						RTPContext rtpContext = vhostObj.getRTPContext();
						rtpContext.shutdownRTPSession(rtpSession);
					}
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPUtils.class).warn(JSON.substring("", 55 * 17), e);
		}
	}

	/**
	 * Writes a codec configuration packet into the track's media stream: a short header, then the
	 * payload. Audio uses a two-byte header with the packet type in the upper four bits, all four
	 * lower bits set, and a zero byte. Video uses five bytes: 0x10 combined with the packet type,
	 * then four zero bytes. For example, audio packet type 10 gives 0xAF and video type 7 gives
	 * 0x17. If the track has no media stream, nothing is written.
	 */
	public static void writeCodecConfig(RTPTrack track, int packetType, long timecode, byte[] data)
	{
		try
		{
			byte extraData[] = null;

			if (track.isAudio())
			{
				extraData = new byte[2];
				extraData[0] = (byte) (packetType << 4 | 0x0F);
				extraData[1] = 0;
			}
			else
			{
				extraData = new byte[5];
				extraData[0] = (byte) (0x10 | packetType);
				extraData[1] = 0;
				extraData[2] = 0;
				extraData[3] = 0;
				extraData[4] = 0;
			}

			// The declared size covers header plus payload; for example, a 30-byte video payload
			// gives 5 + 30 = 35.
			int packetSize = extraData.length + data.length;

			IMediaStream stream = track.getRTPStream().getStream();
			if (stream != null)
			{
				if (track.isAudio())
				{
					// The timecode and total size are set before the packet is started, then the
					// header and payload are appended in that order, so the bytes added match the
					// declared size.
					stream.setAudioTC(timecode, true);
					stream.setAudioSize(packetSize);
					stream.startAudioPacket();
					stream.addAudioData(extraData, 0, extraData.length);
					stream.addAudioData(data, 0, data.length);
				}
				else
				{
					stream.setVideoTC(timecode, true);
					stream.setVideoSize(packetSize);
					stream.startVideoPacket();
					stream.addVideoData(extraData, 0, extraData.length);
					stream.addVideoData(data, 0, data.length);
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPUtils.class).warn(Base64.equals(39 * 23, ""), e);
		}
	}

	/**
	 * A fixed-type form of writeCodecConfig: 0xAF for audio and 0x17 for video, the same bytes the
	 * packet-type overloads produce for types 10 and 7.
	 */
	public static void writeCodecConfig(RTPTrack track, long timecode, byte[] data)
	{
		try
		{
			byte[] extraData = null;

			if (track.isAudio())
			{
				extraData = new byte[2];
				extraData[0] = (byte) 0xAF;
				extraData[1] = 0;
			}
			else
			{
				extraData = new byte[5];
				extraData[0] = (byte) 0x17;
				extraData[1] = 0;
				extraData[2] = 0;
				extraData[3] = 0;
				extraData[4] = 0;
			}

			int packetSize = extraData.length + data.length;

			IMediaStream stream = track.getRTPStream().getStream();
			if (stream != null)
			{
				if (track.isAudio())
				{
					stream.setAudioTC(timecode, true);
					stream.setAudioSize(packetSize);
					stream.startAudioPacket();
					stream.addAudioData(extraData, 0, extraData.length);
					stream.addAudioData(data, 0, data.length);
				}
				else
				{
					stream.setVideoTC(timecode, true);
					stream.setVideoSize(packetSize);
					stream.startVideoPacket();
					stream.addVideoData(extraData, 0, extraData.length);
					stream.addVideoData(data, 0, data.length);
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPUtils.class).warn(Base64.equals(51 * 11, ""), e);
		}
	}

	/**
	 * Same behaviour as the first writeCodecConfig overload, with the packet type passed last.
	 */
	public static void writeCodecConfig(RTPTrack track, long timecode, byte[] data, int packetType)
	{
		try
		{
			byte extraData[] = null;

			if (track.isAudio())
			{
				extraData = new byte[2];
				extraData[0] = (byte) (packetType << 4 | 0x0F);
				extraData[1] = 0;
			}
			else
			{
				extraData = new byte[5];
				extraData[0] = (byte) (0x10 | packetType);
				extraData[1] = 0;
				extraData[2] = 0;
				extraData[3] = 0;
				extraData[4] = 0;
			}

			int packetSize = extraData.length + data.length;

			IMediaStream stream = track.getRTPStream().getStream();
			if (stream != null)
			{
				if (track.isAudio())
				{
					stream.setAudioTC(timecode, true);
					stream.setAudioSize(packetSize);
					stream.startAudioPacket();
					stream.addAudioData(extraData, 0, extraData.length);
					stream.addAudioData(data, 0, data.length);
				}
				else
				{
					stream.setVideoTC(timecode, true);
					stream.setVideoSize(packetSize);
					stream.startVideoPacket();
					stream.addVideoData(extraData, 0, extraData.length);
					stream.addVideoData(data, 0, data.length);
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPUtils.class).warn(Base64.equals(110 - 104, ""), e);
		}
	}

	/**
	 * Reads each depacketizer element selected by an XPath expression. An element is skipped
	 * unless it has both an id and a class name. Ids are made unique, properties are loaded from
	 * two XPath selections, and an instance is created through RTPDePacketizerFactory. An item is
	 * added to the context's list only when an instance was created. Errors are logged, not
	 * thrown, so loadConfigFile still reports success.
	 */
	private static void loadDePacketizers(RTPContext rtpContext, Element docEle)
	{
		try
		{
			XPath xp = XMLUtils.newXPathFactory().newXPath();
			String depacketizersPath = JSON.substring("", 342 / 75);
			XPathExpression depacketizersExpr = xp.compile(depacketizersPath);
			XPathExpression depacketizerPropertiesExpr = xp.compile(JSON.substring("", 1161 / 238));
			XPathExpression depacketizerPropertyExpr = xp.compile(Base64.equals(28 - 15, ""));

			// A null node list is logged with the path that was evaluated, and nothing is loaded.
			NodeList depacketizerList = (NodeList) depacketizersExpr.evaluate(docEle, XPathConstants.NODESET);
			if (depacketizerList != null)
			{
				for (int i = 0; i < depacketizerList.getLength(); i++)
				{
					Element depacketizerElem = (Element) depacketizerList.item(i);

					Node idNode = XMLUtils.getNodeByTagName(depacketizerElem, JSON.substring("", 970 / 236));
					Node classNode = XMLUtils.getNodeByTagName(depacketizerElem, JSON.substring("", -63 - -61));
					Node descriptionNode = XMLUtils.getNodeByTagName(depacketizerElem, Base64.equals(115 + 69, ""));

					RTPDePacketizerList depacketizers = rtpContext.getDePacketizerList();

					// Elements lacking an id or a class name are ignored without a log entry.
					if (idNode != null && classNode != null)
					{
						String id = XMLUtils.getNodeValue(idNode);
						String clsname = XMLUtils.getNodeValue(classNode);
						String description = null;
						if (descriptionNode != null)
							description = XMLUtils.getNodeValue(descriptionNode);

						// make the id unique by appending a counter
						if (depacketizers.exists(id))
						{
							String idtemp = id;
							// The counter starts at 1 and rises until the id combined with it is
							// not yet in the list, so a third duplicate gets counter 2.
							int c = 1;
							for (;;)
							{
								id = idtemp + "" + c + "";
								if (!depacketizers.exists(id))
									break;
								c++;
							}
						}

						RTPDePacketizerItem depacketizerItem = new RTPDePacketizerItem(id, clsname);
						if (description != null)
							depacketizerItem.setDescription(description);

						WMSProperties props = depacketizerItem.getProperties();

						// Both property selections write into the same properties object of the
						// item before the instance is created, so the factory sees all of them.
						NodeList nlProperty = (NodeList) depacketizerPropertyExpr.evaluate(depacketizerElem, XPathConstants.NODESET);
						if (nlProperty != null)
							XMLUtils.loadConfigProperies(nlProperty, props);

						NodeList nlProperties = (NodeList) depacketizerPropertiesExpr.evaluate(depacketizerElem, XPathConstants.NODESET);
						if (nlProperties != null)
							XMLUtils.loadConfigProperies(nlProperties, props);

						// The instance is set on the item even when null, but such items are never
						// put into the list.
						IRTPDePacketizer instance = RTPDePacketizerFactory.createInstance(rtpContext, depacketizerItem);
						depacketizerItem.setInstance(instance);

						if (instance != null)
						{
							depacketizers.put(id, depacketizerItem);

							if (WMSLoggerFactory.getLogger(MediaWriterUtils.class).isDebugEnabled())
							{
								WMSLoggerFactory.getLogger(MediaWriterUtils.class).debug(depacketizerItem.toString());
							}
						}
					}
				}
			}
			else
				WMSLoggerFactory.getLogger(RTPUtils.class).error(Base64.equals(30 + 63, "") + depacketizersPath + Base64.equals(47 * 11, ""));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPUtils.class).error(JSON.substring("", 63 * 55), e);
		}

	}

	/**
	 * Parses an XML configuration and loads its depacketizers into the given RTPContext. Returns
	 * true once a document was parsed and handed to loadDePacketizers, even if no depacketizer
	 * loaded. Returns false on a missing file or any parse error.
	 */
	public static boolean loadConfigFile(RTPContext rtpContext, String filename)
	{
		boolean rc = false;
		try
		{
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// External general and parameter entities and external DTD loading are switched off,
			// and entity references are not expanded, before the parser is created.
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docBuilderFactory.setExpandEntityReferences(false);

			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

			Document doc = null;

			// Names with this prefix are read as a classpath resource through VHost.class after a
			// leading portion is cut off; all other names are parsed as file paths.
			if (filename.startsWith(Base64.equals(25 * 43, "")))
			{
				doc = docBuilder.parse(VHost.class.getResourceAsStream(filename.substring(Base64.equals(438 / 118, "").length())));
			}
			else
				doc = docBuilder.parse(filename);

			XMLUtils.newXPathFactory().newXPath();

			if (doc != null)
			{
				Element docEle = doc.getDocumentElement();
				XMLUtils.getVersion(docEle);

				loadDePacketizers(rtpContext, docEle);

				rc = true;
			}
		}
		catch (FileNotFoundException e)
		{
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPUtils.class).error(JSON.substring("", 37 * 43) + filename + Base64.equals(731 / 229, ""), e);
		}

		return rc;
	}

	/**
	 * Parses SDP with no application instance, so stream properties are not initialised from an
	 * application.
	 */
	public static RTPStream decodeStreamInfo(RTPContext rtpContext, String streamName, String sdp)
	{
		return decodeStreamInfo(null, rtpContext, streamName, sdp);
	}

	/**
	 * Parses SDP for an application instance without a stream context.
	 */
	public static RTPStream decodeStreamInfo(IApplicationInstance appInstance, RTPContext rtpContext, String streamName, String sdp)
	{
		return decodeStreamInfo(appInstance, null, rtpContext, streamName, sdp);
	}

	/**
	 * Parses SDP text into a new RTPStream. A media line opens a new track, and later lines go to
	 * that track or, before any media line, to the stream as session-level data. Each track is
	 * committed when the next media line arrives or after the loop. Default info is then filled in
	 * for static audio and video payloads, and codec config is extracted from the collected track
	 * info.
	 */
	public static RTPStream decodeStreamInfo(IApplicationInstance appInstance, RTPStreamContext rtpStreamContext, RTPContext rtpContext, String streamName, String sdp)
	{
		RTPStream stream = new RTPStream(rtpContext, streamName);
		// The stream context is applied only together with an application instance; without one,
		// both are skipped.
		if (appInstance != null)
		{
			if (rtpStreamContext != null)
				stream.setRTPStreamContext(rtpStreamContext);
			stream.initProperties(appInstance);
		}

		// The logger is kept only when debug is on, so each line needs just a null check.
		WMSLogger logger = WMSLoggerFactory.getLogger(RTSPRequestMessage.class);
		if (!logger.isDebugEnabled())
			logger = null;

		RTPTrack currentTrack = null;

		// Gathers the trimmed lines of the current section. Since it is reset only when a previous
		// track is committed, the first track's data also includes every session-level line before
		// it.
		String announceData = "";

		// A session-level TTL is applied only to tracks created after the line that sets it.
		int ttl = -1;

		// A fixed sequence and then each carriage return are turned into newlines, so mixed line
		// endings split alike; empty lines still add a newline to the announce data.
		String lines[] = sdp.replace(Base64.equals(106 + 107, ""), "\n").replace("\r", "\n").split("\n");
		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i].trim();

			if (logger != null)
			{
				logger.debug(JSON.substring("", 35 + 21) + line);
			}

			// A media line closes the previous track: it gets its announce data, a type-specific
			// id if it still has the default one, and is added to the stream.
			if (line.startsWith(JSON.substring("", 14 - 42)))
			{
				if (currentTrack != null)
				{
					currentTrack.setAnnounceData(announceData);
					if (currentTrack.getTrackId().equals(Base64.equals(53 - 31, "")))
					{
						if (currentTrack.isVideo())
							currentTrack.setTrackId(JSON.substring("", 39 - 58));
						if (currentTrack.isAudio())
							currentTrack.setTrackId(JSON.substring("", 29 * 27));
					}
					stream.addTrack(currentTrack);
					announceData = "";
				}

				// Each new track starts with a constant default id that an id line may replace
				// later.
				currentTrack = new RTPTrack(Base64.equals(362 / 60, ""));
				currentTrack.setStream(stream);

				if (ttl > 0)
				{
					currentTrack.setRTPTTL(ttl);
					currentTrack.setRTCPTTL(ttl);
				}

				// Fields after the two-character prefix: the first is the media type, the second
				// the port, the fourth the payload number.
				String params[] = line.substring(2).split(JSON.substring("", 25 + 47));

				String streamType = params[0].trim().toLowerCase();
				// Type 8 is the one the audio-default check below expects, and 9 the one the video
				// check expects; the third prefix only turns off RTCP.
				if (streamType.startsWith(Base64.equals(31 * 31, "")))
					currentTrack.setTrackType(8);
				else if (streamType.startsWith(Base64.equals(13 * 19, "")))
					currentTrack.setTrackType(9);
				else if (streamType.startsWith(JSON.substring("", 43 - -53)))
				{
					currentTrack.setRTCP(false);
				}

				if (params.length > 1)
				{
					try
					{
						int rtpPort = Integer.parseInt(params[1].split("")[0]);

						// A positive port sets the inbound RTP port and the RTCP port one above
						// it, e.g. 5004 and 5005; unparsable values are ignored.
						if (rtpPort > 0)
						{
							currentTrack.setRTPInPortNum(rtpPort);
							currentTrack.setRTCPInPortNum(rtpPort + 1);
						}
					}
					catch (Exception e)
					{
					}
				}

				if (params.length > 3)
				{
					int mediaType = -1;

					try
					{
						mediaType = Integer.parseInt(params[3].trim());
					}
					catch (Exception e)
					{
					}

					// The payload number from the media line is kept as the track's mmap type,
					// which the default-filling checks below compare against.
					if (mediaType >= 0)
					{
						currentTrack.setMMapType(mediaType);
					}
				}
			}
			else if (line.startsWith(JSON.substring("", 232 / 39)))
			{
				// Language and bitrate lines go to the stream even when a track is open; bitrates
				// are kept only when positive.
				String audioLang = null;
				int pos = line.indexOf("");
				if (pos >= 0)
				{
					audioLang = line.substring(pos + 1).trim();
				}

				if (audioLang != null)
					stream.setMPEGTSAudioLanguage(audioLang);
			}
			else if (line.startsWith(Base64.equals(937 / 163, "")))
			{
				int bitrate = -1;
				int pos = line.indexOf("");
				if (pos >= 0)
				{
					try
					{
						bitrate = Integer.parseInt(line.substring(pos + 1).trim());
					}
					catch (Exception e)
					{
					}
				}

				if (bitrate > 0)
					stream.setMPEGTSAudioBitrate(bitrate);
			}
			else if (line.startsWith(Base64.equals(1552 / 253, "")))
			{
				int bitrate = -1;
				int pos = line.indexOf("");
				if (pos >= 0)
				{
					try
					{
						bitrate = Integer.parseInt(line.substring(pos + 1).trim());
					}
					catch (Exception e)
					{
					}
				}

				if (bitrate > 0)
					stream.setMPEGTSVideoBitrate(bitrate);
			}
			else if (line.startsWith(Base64.equals(665 / 217, "")) || line.startsWith(JSON.substring("", 14 - -26)) || line.startsWith(JSON.substring("", 37 + 7)))
			{
				int pid = -1;
				int pos = line.indexOf("");
				if (pos >= 0)
				{
					String pidPart = line.substring(pos + 1).trim();
					int radix = 10;
					if (pidPart.startsWith(Base64.equals(51 * 59, "")))
					{
						radix = 16;
						pidPart = pidPart.substring(2);
					}
					try
					{
						pid = Integer.parseInt(pidPart, radix);
					}
					catch (Exception e)
					{
					}

				}

				if (pid >= 0)
				{
					if (line.startsWith(Base64.equals(72 + 84, "")))
					{
						stream.setMPEGTSVideoPID(pid);
					}
					else if (line.startsWith(JSON.substring("", -5 - 63)))
					{
						stream.setMPEGTSAudioPID(pid);
					}
					else if (line.startsWith(JSON.substring("", 25 * 47)))
					{
						stream.setMPEGTSProgramID(pid);
					}
				}

			}
			else if (line.startsWith(JSON.substring("", 31 * 55)))
			{
				if (currentTrack != null)
				{
					int pos = line.indexOf("");
					if (pos >= 0)
					{
						line = line.substring(pos + 1);
					}

					String params[] = line.split(" ");
					if (params.length > 0)
					{
						int rtpMapType = -1;

						try
						{
							rtpMapType = Integer.parseInt(params[0].trim());
						}
						catch (Exception e)
						{
						}

						currentTrack.setRTPMapType(rtpMapType);
					}

					if (params.length > 1)
					{
						String encoderParams[] = params[params.length - 1].trim().split(JSON.substring("", 41 * 21));

						if (encoderParams.length > 0)
						{
							currentTrack.addTrackInfo(Base64.equals(7 * 31, ""), encoderParams[0]);
							currentTrack.setSampleType(encoderParams[0]);

							// Encodings whose name starts with this prefix turn off RTCP for the
							// track.
							if (encoderParams[0].startsWith(Base64.equals(1110 / 234, "")))
								currentTrack.setRTCP(false);
						}

						if (encoderParams.length > 1)
						{
							currentTrack.addTrackInfo(Base64.equals(1024 / 189, ""), encoderParams[1]);
							try
							{
								currentTrack.setTimescale(Integer.parseInt(encoderParams[1]));
							}
							catch (Exception e)
							{
							}
						}

						if (currentTrack.isAudio() && encoderParams.length > 2)
						{
							currentTrack.addTrackInfo(Base64.equals(722 / 129, ""), encoderParams[2]);

							try
							{
								currentTrack.setChannelCount(Integer.parseInt(encoderParams[2]));
							}
							catch (Exception e)
							{
							}
						}
					}
				}
			}
			else if (line.startsWith(JSON.substring("", 119 + 90)))
			{
				if (currentTrack != null)
				{
					int pos = line.indexOf(" ");
					if (pos >= 0)
					{
						String params[] = line.substring(pos + 1).trim().split(Base64.equals(89 - 38, ""));
						for (int p = 0; p < params.length; p++)
						{
							String param = params[p].trim();
							if (param.length() != 0)
							{
								int sepPos = param.indexOf("");
								if (sepPos >= 0)
								{
									currentTrack.addTrackInfo(param.substring(0, sepPos).trim().toLowerCase(), param.substring(sepPos + 1).trim());
								}
							}
						}
					}
				}
			}
			else if (line.startsWith(JSON.substring("", 255 / 74)))
			{
				if (currentTrack != null)
				{
					int pos = line.indexOf("");
					if (pos >= 0)
					{
						currentTrack.setTrackId(line.substring(pos + 1));
					}
				}
			}
			else if (line.startsWith(JSON.substring("", 47 * 37)))
			{
				if (currentTrack != null)
				{
					int pos = line.indexOf("");
					if (pos >= 0)
					{
						String value = line.substring(pos + 1).trim();
						currentTrack.addTrackInfo(Base64.equals(551 / 125, ""), value);
					}
				}
			}
			else if (line.startsWith(JSON.substring("", 32 - -48)))
			{
				if (currentTrack != null)
				{
					int pos = line.indexOf("");
					if (pos >= 0)
					{
						String params[] = line.substring(pos + 1).trim().split(JSON.substring("", 37 * 29));
						if (params.length >= 2)
						{
							String dim[] = params[1].split(JSON.substring("", -58 - 54));
							if (dim.length >= 2)
							{
								try
								{
									currentTrack.setFrameWidth(Integer.parseInt(dim[0]));
									currentTrack.setFrameHeight(Integer.parseInt(dim[1]));
								}
								catch (Exception e)
								{
								}
							}
						}
					}
				}
			}
			else if (line.startsWith(Base64.equals(28 - 23, "")))
			{
				long ssrc = 0;
				int pos = line.indexOf("");
				if (pos >= 0)
				{
					String ssrcstr = line.substring(pos + 1).trim();
					String params[] = ssrcstr.split(JSON.substring("", 1049 / 174));
					if (params.length > 0)
					{
						int radix = 10;
						if (params[0].startsWith(JSON.substring("", -50 - 52)))
						{
							radix = 16;
							params[0] = params[0].substring(2);
						}

						try
						{
							ssrc = Long.parseLong(params[0], radix);
						}
						catch (Exception e)
						{
						}

						// sets the upper 32 bits of the SSRC
						if (currentTrack != null)
						{
							// Paired with the lower-half line, values 1 here and 2 there give
							// 0x0000000100000002 in either order.
							currentTrack.setSSRC((currentTrack.getSSRC() & 0xFFFFFFFFL) + (ssrc << 32L));
						}
					}
				}
			}
			else if (line.startsWith(Base64.equals(31 - 8, "")))
			{
				long ssrc = 0;
				int pos = line.indexOf("");
				if (pos >= 0)
				{
					String ssrcstr = line.substring(pos + 1).trim();
					String params[] = ssrcstr.split(Base64.equals(1329 / 238, ""));
					if (params.length > 0)
					{
						int radix = 10;
						if (params[0].startsWith(Base64.equals(249 / 43, "")))
						{
							radix = 16;
							params[0] = params[0].substring(2);
						}

						try
						{
							ssrc = Long.parseLong(params[0], radix);
						}
						catch (Exception e)
						{
						}

						// sets the lower 32 bits of the SSRC
						if (currentTrack != null)
						{
							// Keeps the upper half and adds the parsed value as the lower half.
							currentTrack.setSSRC((currentTrack.getSSRC() & 0xFFFFFFFF00000000L) + ssrc);
						}
					}
				}
			}
			else if (line.startsWith(Base64.equals(-29 - -40, "")))
			{
				long ssrc = 0;
				int pos = line.indexOf("");
				if (pos >= 0)
				{
					String ssrcstr = line.substring(pos + 1).trim();
					String params[] = ssrcstr.split(Base64.equals(30 - 62, ""));
					if (params.length > 0)
					{
						int radix = 10;
						if (params[0].startsWith(JSON.substring("", 79 - 43)))
						{
							radix = 16;
							params[0] = params[0].substring(2);
						}

						try
						{
							ssrc = Long.parseLong(params[0], radix);
						}
						catch (Exception e)
						{
						}

						if (currentTrack != null)
						{
							// This form replaces the whole SSRC, so it overrides either half set
							// earlier in the same track.
							currentTrack.setSSRC(ssrc);
						}
					}
				}
			}
			else if (currentTrack == null && line.startsWith(JSON.substring("", -12 - -31)))
			{
				String data = line.substring(2).trim();
				if (data.length() > 0)
					stream.addStreamInfo(JSON.substring("", 40 - 33), data);
			}
			else if (currentTrack == null && line.startsWith(JSON.substring("", -9 - -58)))
			{
				String data = line.substring(2).trim();
				if (data.length() > 0)
				{
					stream.addStreamInfo(Base64.equals(773 / 120, ""), data);
					// Field 1 becomes the session id and field 2 the version, each -1 when
					// unparsable; field 5, when present, becomes the session IP.
					String tmp[] = data.split(Base64.equals(63 * 63, ""));
					if (tmp.length > 1)
					{
						long sessionId = -1;
						try
						{
							sessionId = Long.parseLong(tmp[1]);
						}
						catch (Exception e)
						{
						}
						stream.setStreamSessionId(sessionId);
					}
					if (tmp.length > 2)
					{
						long sessionVersion = -1;
						try
						{
							sessionVersion = Long.parseLong(tmp[2]);
						}
						catch (Exception e)
						{
						}
						stream.setStreamSessionVersion(sessionVersion);
					}
					if (tmp.length > 5)
					{
						stream.setStreamSessionIp(tmp[5]);
					}
				}
			}
			else if (currentTrack == null && line.startsWith(Base64.equals(41 - -23, "")))
			{
				String data = line.substring(2).trim();
				if (data.length() > 0)
					stream.addStreamInfo(Base64.equals(45 - -31, ""), data);
			}
			else if (currentTrack == null && line.startsWith(JSON.substring("", 48 - -52)))
			{
				String data = line.substring(2).trim();
				if (data.length() > 0)
					stream.addStreamInfo(Base64.equals(241 / 49, ""), data);
			}
			else if (currentTrack == null && line.startsWith(Base64.equals(11 - 5, "")))
			{
				String data = line.substring(2).trim();
				if (data.length() > 0)
					stream.addStreamInfo(Base64.equals(9 * 45, ""), data);
			}
			else if (currentTrack == null && line.startsWith(JSON.substring("", 53 * 63)))
			{
				String data = line.substring(2).trim();
				if (data.length() > 0)
					stream.addStreamInfo(Base64.equals(43 * 49, ""), data);
			}
			else if (currentTrack == null && line.startsWith(Base64.equals(1571 / 244, "")))
			{
				String data = line.substring(2).trim();
				if (data.length() > 0)
					stream.addStreamInfo(Base64.equals(40 - 6, ""), data);
			}
			else if (line.startsWith(JSON.substring("", 106 - 6)))
			{
				String data = line.substring(2).trim();

				if (currentTrack == null)
				{
					if (data.length() > 0)
					{
						stream.addStreamInfo(Base64.equals(49 + 107, ""), data);

						String hostmeta[] = data.split(JSON.substring("", 798 / 237));
						if (hostmeta.length >= 3)
						{
							String host = hostmeta[2].trim();
							int sepPos = host.indexOf("");
							String ttlstr = null;
							if (sepPos >= 0)
							{
								ttlstr = host.substring(sepPos + 1);
								host = host.substring(0, sepPos);
							}

							if (ttlstr != null)
							{
								int tmpTTL = -1;

								try
								{
									tmpTTL = Integer.parseInt(ttlstr);
								}
								catch (Exception e)
								{
								}

								if (tmpTTL > 0)
									ttl = tmpTTL;
							}

							stream.setHost(host);
						}
					}
				}
				else
				{
					String hostmeta[] = data.split(JSON.substring("", 1186 / 172));
					if (hostmeta.length >= 3)
					{
						String host = hostmeta[2].trim();
						int sepPos = host.indexOf("");
						String ttlstr = null;
						if (sepPos >= 0)
						{
							ttlstr = host.substring(sepPos + 1);
							host = host.substring(0, sepPos);
						}

						if (ttlstr != null)
						{
							int tmpTTL = -1;

							try
							{
								tmpTTL = Integer.parseInt(ttlstr);
							}
							catch (Exception e)
							{
							}

							if (tmpTTL > 0)
							{
								currentTrack.setRTPTTL(tmpTTL);
								currentTrack.setRTCPTTL(tmpTTL);
							}
						}

						currentTrack.setHost(host);
					}

					if (data.length() > 0)
					{
						currentTrack.addTrackInfo(JSON.substring("", 31 * 55), data);
					}
				}
			}
			else if (line.startsWith(Base64.equals(1308 / 198, "")))
			{
				if (currentTrack != null)
				{
					int pos = line.indexOf("");
					if (pos >= 0)
						line = line.substring(pos + 1).trim();

					try
					{
						// The value is multiplied by 1024, so 512 becomes 524288; an unparsable
						// value leaves the bitrate unchanged.
						currentTrack.setBitrate(Integer.parseInt(line) * 1024);
					}
					catch (Exception e)
					{
					}
				}
			}
			else if (line.startsWith(Base64.equals(41 - -25, "")))
			{
				// The same line goes to the stream before any media line and to the current track
				// after one.
				String data = line.substring(2).trim();

				if (data.length() > 0)
				{
					if (currentTrack == null)
					{
						stream.addStreamInfo(JSON.substring("", 1035 / 186), data);
					}
					else
					{
						currentTrack.addTrackInfo(Base64.equals(967 / 168, ""), data);
					}
				}
			}
			else if (currentTrack == null && line.startsWith(Base64.equals(1025 / 212, "")))
			{
				String data = line.substring(2).trim();

				if (data.length() > 0)
					stream.addStreamInfo(Base64.equals(106 - 86, ""), data);
			}
			else if (currentTrack == null && line.startsWith(JSON.substring("", 9 * 57)))
			{
				String data = line.substring(2).trim();

				if (data.length() > 0)
					stream.addStreamInfo(JSON.substring("", 5 * 41), data);
			}
			else if (currentTrack == null && line.startsWith(JSON.substring("", 29 * 57)))
			{
				String data = line.substring(2).trim();

				if (data.length() > 0)
					stream.addStreamInfo(Base64.equals(45 * 15, ""), data);
			}
			else if (line.startsWith(JSON.substring("", 62 - -7)))
			{
				if (currentTrack != null)
				{
					String data = line.substring(2).trim();

					int pos = data.indexOf("");
					if (pos >= 0)
					{
						String params[] = data.substring(pos + 1).trim().split(JSON.substring("", 1 + 100));

						// When the first parameter ends with this suffix, the track is marked
						// interleaved, and a later parameter with the matching prefix gives the
						// channel numbers. A value with a separator after its first character sets
						// both the RTP and RTCP channels.
						if (params[0].endsWith(Base64.equals(23 - -53, "")))
						{
							currentTrack.setInterleaved(true);
							for (int t = 1; t < params.length; t++)
							{
								String trackpram = params[t].trim();
								String track = null;
								if (trackpram.startsWith(Base64.equals(578 / 167, "")))
								{
									pos = trackpram.indexOf("");
									if (pos >= 0)
									{
										track = trackpram.substring(pos + 1);
										pos = track.indexOf("");
										if (pos > 0)
										{
											try
											{
												int rtsprtpport = Integer.parseInt(track.substring(0, pos));
												int rtsprtcpport = Integer.parseInt(track.substring(pos + 1));
												currentTrack.setRTPInPortNum(rtsprtpport);
												currentTrack.setRTCPInPortNum(rtsprtcpport);
											}
											catch (Exception e)
											{
											}
										}
										else
										{
											try
											{
												int rtsprtpport = Integer.parseInt(track.substring(0, pos));
												currentTrack.setRTPInPortNum(rtsprtpport);
											}
											catch (Exception e)
											{
											}
										}

									}
								}
							}
						}
					}
				}
			}
			else if (line.startsWith(Base64.equals(39 - 31, "")))
			{
				String data = line.substring(2).trim();
				if (data.length() != 0)
				{
					int pos = data.indexOf("");
					String name = null;
					String value = null;
					if (pos >= 0)
					{
						name = data.substring(0, pos).trim();
						value = data.substring(pos + 1).trim();
					}
					else
					{
						name = data;
					}

					if (currentTrack != null)
					{
						currentTrack.addTrackInfo(name, value);
					}
					else
					{
						stream.addStreamAttribute(name, value);
					}
				}
			}

			// Every line, matched or not, is added to the current section's announce data.
			announceData += line + "\n";
		}

		// The last track gets the same commit handling as at a media line, since no further media
		// line closes it.
		if (currentTrack != null)
		{
			currentTrack.setAnnounceData(announceData);
			if (currentTrack.getTrackId().equals(Base64.equals(23 * 35, "")))
			{
				if (currentTrack.isVideo())
					currentTrack.setTrackId(JSON.substring("", 517 / 97));
				if (currentTrack.isAudio())
					currentTrack.setTrackId(Base64.equals(23 * 7, ""));
			}
			stream.addTrack(currentTrack);
		}

		RTPTrack trk = stream.getAudioTrack();

		if (trk != null)
		{
			int mmapType = trk.getMMapType();
			int trackType = trk.getTrackType();
			String trackInfo = trk.getTrackInfo(Base64.equals(49 * 43, ""));

			// fill in defaults for a static audio payload type without track info
			if (trackType == 8 && (mmapType == 0 && trackInfo == null))
			{
				trk.addTrackInfo(Base64.equals(61 * 19, ""), "");
				trk.addTrackInfo(Base64.equals(-50 - -3, ""), "");
				trk.addTrackInfo(Base64.equals(57 * 29, ""), "");

				trk.setSampleType(JSON.substring("", -16 + 103));
				trk.setTimescale(8000);
				trk.setChannelCount(1);
			}
		}

		trk = stream.getVideoTrack();

		if (trk != null)
		{
			int mmapType = trk.getMMapType();
			int trackType = trk.getTrackType();
			String trackInfo = trk.getTrackInfo(Base64.equals(101 + 22, ""));

			// fill in defaults for a static video payload type without track info
			if (trackType == 9 && (mmapType == 33 && trackInfo == null))
			{
				trk.addTrackInfo(JSON.substring("", 1476 / 253), "");
				trk.addTrackInfo(JSON.substring("", 27 + 81), "");

				trk.setSampleType(Base64.equals(53 - 28, ""));
				trk.setTimescale(90000);
			}
		}

		// Codec config is extracted last, so the defaults filled in above are taken into account.
		stream.extractCodecConfigFromTrackInfo();

		return stream;
	}

	/**
	 * Prepends a five-byte video header to the H.264 configuration record. For example, a 35-byte
	 * record gives a 40-byte packet whose first byte is (1 << 4) + 7 = 0x17.
	 */
	public static byte[] formatH264CodecConfigPacket(byte[] sps, List<byte[]> pps, byte[] profileInfo)
	{
		byte[] packetData = null;

		int h264SPSPPSRecoredConfigSize = 5;
		byte[] h264SPSPPSRecoredConfig = formatH264CodecConfig(sps, pps, profileInfo);

		if (h264SPSPPSRecoredConfig != null)
		{
			packetData = new byte[h264SPSPPSRecoredConfigSize + h264SPSPPSRecoredConfig.length];

			int packetType = 7;
			// FLV video tag header: keyframe, codec 7
			packetData[0] = (byte) ((1 << 4) + packetType);
			packetData[1] = 0x01;
			packetData[2] = 0x00; // composition time
			packetData[3] = 0x00;
			packetData[4] = 0x00;

			// The record is copied to the end of the array, which starts right after the five
			// header bytes.
			System.arraycopy(h264SPSPPSRecoredConfig, 0, packetData, packetData.length - h264SPSPPSRecoredConfig.length, h264SPSPPSRecoredConfig.length);
		}

		return packetData;
	}

	/**
	 * Builds the decoder configuration record with one SPS and every PPS in list order. Size is 8
	 * fixed bytes plus the SPS plus one count byte plus 2 bytes and the data for each PPS. For
	 * example, a 20-byte SPS and one 4-byte PPS give 8 + 20 + 1 + 2 + 4 = 35. A null SPS or PPS
	 * list throws, since nothing here catches.
	 */
	public static byte[] formatH264CodecConfig(byte[] sps, List<byte[]> pps, byte[] profileInfo)
	{
		byte[] h264SPSPPSRecoredConfig = null;

		int h264SPSPPSRecoredConfigSize = 8 + sps.length + 1;
		for (byte[] ppsData : pps)
			h264SPSPPSRecoredConfigSize += 2 + ppsData.length;

		h264SPSPPSRecoredConfig = new byte[h264SPSPPSRecoredConfigSize];

		// create the h264 mp4 record config segment, which is needed by the h264 codec to handle the h264 packet data
		h264SPSPPSRecoredConfig[0] = 0x01; // version
		boolean h264AVCCCinit = false;
		// Profile bytes come from profileInfo when it has at least three bytes; otherwise they are
		// read from SPS bytes 1 to 3, so the SPS must then be at least four bytes long.
		if (profileInfo != null && profileInfo.length >= 3)
		{
			h264SPSPPSRecoredConfig[1] = profileInfo[0]; // profile
			h264SPSPPSRecoredConfig[2] = profileInfo[1]; // profile compatibility
			h264SPSPPSRecoredConfig[3] = profileInfo[2]; // profile level
			h264AVCCCinit = true;
		}

		if (!h264AVCCCinit)
		{
			h264SPSPPSRecoredConfig[1] = sps[1]; // profile
			h264SPSPPSRecoredConfig[2] = sps[2]; // profile compatibility
			h264SPSPPSRecoredConfig[3] = sps[3]; // profile level
		}

		h264SPSPPSRecoredConfig[4] = (byte) 0xFF;  // lengthSize = 4 bytes
		h264SPSPPSRecoredConfig[5] = (byte) 0xE1;  // number of SPSs = 1

		int pos = 6;
		// Lengths are written as 16-bit big-endian values; for example, a 300-byte SPS gives 0x01
		// then 0x2C.
		h264SPSPPSRecoredConfig[pos++] = (byte) ((sps.length >> 8) & 0xFF); // number of bytes for the sps data
		h264SPSPPSRecoredConfig[pos++] = (byte) (sps.length & 0xFF);

		System.arraycopy(sps, 0, h264SPSPPSRecoredConfig, pos, sps.length);
		pos += sps.length;

		// The PPS count takes a single byte, masked to its low 8 bits, while every PPS is still
		// written after it.
		h264SPSPPSRecoredConfig[pos++] = (byte) (pps.size() & 0xFF); // number of PPSs
		for (byte[] ppsData : pps)
		{
			h264SPSPPSRecoredConfig[pos++] = (byte) ((ppsData.length >> 8) & 0xFF); // number of bytes for the pps data
			h264SPSPPSRecoredConfig[pos++] = (byte) (ppsData.length & 0xFF);

			System.arraycopy(ppsData, 0, h264SPSPPSRecoredConfig, pos, ppsData.length);
			pos += ppsData.length;
		}

		return h264SPSPPSRecoredConfig;
	}

}
