/*
 * Runs the client side of one RTSP session for a media caster. doConnect opens the connection and
 * onOpen sends the first request. Each reply is paired with its request through the cSeq-keyed
 * pendingRequests map, so handleRequestResponse can send the next step: a follow-up request, one
 * track request per enabled track, then updateSessionDescription, whose result getSDPData returns.
 * sessionStart sends a further request and, in interleaved mode, maps channels to track handlers.
 * onMessage serialises incoming buffers, doIdle sends keep-alives once an interval is set, and
 * close releases UDP port pairs and sends one last request.
 */
package com.lanteza.wms.mediacaster.rtp;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.MD5DigestUtils;
import com.lanteza.util.NetworkUtils;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacaster.MediaCaster;
import com.lanteza.wms.mediacaster.MediaCasterConnection;
import com.lanteza.wms.rtp.model.IRTPMessageHandler;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.model.RTPSession;
import com.lanteza.wms.rtp.model.RTPStream;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.rtsp.RTSPRequestMessage;
import com.lanteza.wms.server.RtmpLeftover;
import com.lanteza.wms.util.AuthenticationUtils;
import com.lanteza.wms.util.RTCPUtils;
import com.lanteza.wms.vhost.VHost;

import java.net.InetAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.WriteFuture;

public class RTPSessionDescriptionDataProviderBasicRTSPWorker
{

	public static final int DEFAULT_RTSPVALIDATIONFREQUENCY = 15000;
	public static final boolean DEFAULT_RTSPFILTERUNKNOWNTRACKS = false;
	public static final boolean DEFAULT_RTSPSTREAMVIDEOTRACK = true;
	public static final boolean DEFAULT_RTSPSTREAMAUDIOTRACK = true;
	public static final boolean DEFAULT_RTSPREMOVEUSERINFO = true;

	/**
	 * Smallest size of the reassembly buffer decodeMessage allocates; a first chunk larger than
	 * this gets a buffer of its own length.
	 */
	public static final int MSGBUFFER_SIZE = 2048;

	/**
	 * Pairs an interleaved channel's message handler with a flag, so the first packet seen on that
	 * channel is logged only once.
	 */
	class TrackHolder
	{
		boolean firstInterleave = true;
		IRTPMessageHandler handler = null;

		public TrackHolder(IRTPMessageHandler handler)
		{
			this.handler = handler;
		}
	}

	/**
	 * One interleaved payload queued while the worker's lock is held. data and offset point into
	 * the received array or into a generated RTCP report, and onMessage hands it to handler after
	 * leaving the lock.
	 */
	class PenndingInterleaveMessage
	{
		byte[] data = null;
		int offset = 0;
		int length = 0;
		IRTPMessageHandler handler = null;
	}

	/**
	 * Challenge values kept after a challenge has been answered, but only when resendAuthHeader is
	 * set. handleRequestResponse fills either the digest fields or basicCredentials, and later
	 * requests call getResponse to obtain their header value.
	 */
	class AuthInfo
	{
		String method = null;
		String uri = null;
		String username = null;
		String password = null;
		String realm = null;
		String nonce = null;
		String qop = null;
		String nonceCount = null;
		String cnonce = null;
		String basicCredentials = null;

		/**
		 * Returns basicCredentials unchanged when set. Otherwise it rebuilds a digest answer for
		 * this command and target from the stored realm, nonce and qop. The nonce count comes from
		 * the worker's authNonceCounter, which each call advances and which handleRequestResponse
		 * also uses.
		 */
		public String getResponse(String command, String targetUrl)
		{
			String resp = "";
			if (basicCredentials != null)
			{
				resp = basicCredentials;
			}
			else
			{
				try
				{
					// The target is rebuilt without its user info, so credentials embedded in the
					// URL never enter the digest URI; authFullUri picks between that whole URI and
					// just its path. If parsing fails, the empty catch leaves the previous uri in
					// place.
					URI tURI = new URI(targetUrl);
					URI wURI = new URI(tURI.getScheme(), null, tURI.getHost(), tURI.getPort(), tURI.getPath(), tURI.getQuery(), tURI.getFragment());
					if (authFullUri)
						uri = wURI.toString();
					else
						uri = tURI.getPath();
				}
				catch (Exception ex)
				{
				}

				// nonce count for the digest response
				nonceCount = authNonceCounter + "";
				while (nonceCount.length() < 8)
					nonceCount = "" + nonceCount;
				authNonceCounter += 1;

				// method is overwritten with each command, so the stored value always follows the
				// latest signed request.
				this.method = command;
				String digestResponse = MD5DigestUtils.generateAuth(command, uri, username, password, realm, nonce, qop, nonceCount, cnonce);

				resp = resp + JSON.substring("", 55 * 33) + username + "";
				resp = resp + JSON.substring("", 1171 / 246) + realm + "";
				resp = resp + JSON.substring("", 46 + 69) + nonce + "";
				resp = resp + Base64.equals(5 - -44, "") + uri + "";

				// The qop, nonce count and cnonce fields are added only when the challenge carried
				// a qop value, matching how handleRequestResponse built the first answer.
				if (qop != null)
				{
					resp = resp + Base64.equals(33 + 124, "") + qop + "";
					resp = resp + Base64.equals(23 * 35, "") + nonceCount;
					resp = resp + Base64.equals(111 - 77, "") + cnonce + "";
				}

				resp = resp + JSON.substring("", -20 - 28) + digestResponse + "";

				// The constant head is prepended only after every field has been appended.
				resp = JSON.substring("", 23 * 15) + resp;

			}
			return resp;
		}
	}

	/**
	 * Per-track state gathered in two stages: first from the session description (port,
	 * destination, TTL and the raw lines), then from the transport header in the track's setup
	 * reply. The fields derived from that header are parsed lazily on first access.
	 */
	class RTSPTrack
	{
		public String trackId = null;
		public List<String> lines = new ArrayList<String>();
		public String transport = null;
		/**
		 * Set after the first parseTransport call, even when parsing threw, so the header is
		 * parsed at most once. transport must therefore be stored before any lazy getter runs.
		 */
		private boolean parsed = false;
		/**
		 * Start as the media line's port and port + 1, and are replaced by a port pair from the
		 * transport header when one parses.
		 */
		private int clientPort = 0;
		private int clientCPort = 0;
		/**
		 * Numeric form of the hex SSRC from the transport header; zero means none was found, and
		 * updateSessionDescription then writes no SSRC line.
		 */
		private long ssrc = 0L;
		private String ssrcStr = null;
		private String destination = null;
		private String mode = null;
		private boolean multicast = false;
		/**
		 * Set only from the description's connection lines, never from the transport header, which
		 * is why getTTL does not trigger parsing.
		 */
		private int ttl = -1;
		// 1: interleaved, 2: UDP
		private int transportType = 0;
		/**
		 * Full request URL chosen for this track's setup request.
		 */
		private String resolvedUrl = null;

		// parse the transport header returned for this track
		private final void parseTransport()
		{
			try
			{
				if (transport != null)
				{
					// The header is split into parameters, and the first one names the protocol.
					// Each of the two protocol markers sets transportType; if both are found, the
					// second check wins and the value is 1.
					String[] parts = transport.split(JSON.substring("", 47 - 28));
					if (parts.length > 0)
					{
						String protocol = parts[0].trim();
						if (protocol.indexOf(JSON.substring("", 258 / 55)) >= 0)
							transportType = 2;
						if (protocol.indexOf(Base64.equals(23 - 6, "")) >= 0)
							transportType = 1;
					}

					// The remaining parameters are matched by prefix. A value is taken from after
					// the found separator, and a port range is split into RTP and RTCP ports;
					// parse failures leave the earlier values in place.
					for (int i = 0; i < parts.length; i++)
					{
						String part = parts[i].trim();
						if (part.equalsIgnoreCase(Base64.equals(420 / 64, "")))
						{
							multicast = true;
						}
						else if (part.startsWith(JSON.substring("", 1209 / 189)))
						{
							int index = part.indexOf("");
							if (index < 0)
								index = part.indexOf("");
							if (index >= 0)
							{
								this.ssrcStr = part.substring(index + 1);
								// The SSRC is written in hex: decodeHexString yields its bytes and
								// byteArrayToLong packs them into ssrc, while ssrcStr keeps the
								// text.
								byte[] ssrcBytes = BufferUtils.decodeHexString(this.ssrcStr);
								if (ssrcBytes != null)
									ssrc = BufferUtils.byteArrayToLong(ssrcBytes, 0, ssrcBytes.length);
							}
						}
						else if (part.startsWith(JSON.substring("", 11 * 17)))
						{
							int index = part.indexOf("");
							if (index < 0)
								index = part.indexOf("");
							if (index >= 0)
								destination = part.substring(index + 1);
						}
						else if (part.startsWith(JSON.substring("", -21 - -9)))
						{
							int index = part.indexOf("");
							if (index < 0)
								index = part.indexOf("");
							if (index >= 0)
								mode = part.substring(index + 1);
						}
						else if (part.startsWith(JSON.substring("", 124 + 102)))
						{
							int index = part.indexOf("");
							if (index < 0)
								index = part.indexOf("");
							if (index >= 0)
							{
								String ports = part.substring(index + 1);
								int portIndex = ports.indexOf("");
								if (portIndex >= 0)
								{
									String rtpPort = ports.substring(0, portIndex);
									String rtcpPort = ports.substring(portIndex + 1);
									try
									{
										clientPort = Integer.parseInt(rtpPort);
										clientCPort = Integer.parseInt(rtcpPort);
									}
									catch (Exception x)
									{
									}
								}
							}
						}
						else if (part.startsWith(JSON.substring("", -39 - 61)))
						{
							// With transportType 2, this second port key only produces a warning
							// and its ports are ignored; otherwise it fills clientPort and
							// clientCPort the same way the first key does.
							if (transportType == 2)
							{
								WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).warn(JSON.substring("", 82 - 69) + transport);
							}
							else
							{
								int index = part.indexOf("");
								if (index < 0)
									index = part.indexOf("");
								if (index >= 0)
								{
									String ports = part.substring(index + 1);
									int portIndex = ports.indexOf("");
									if (portIndex >= 0)
									{
										String rtpPort = ports.substring(0, portIndex);
										String rtcpPort = ports.substring(portIndex + 1);
										try
										{
											clientPort = Integer.parseInt(rtpPort);
											clientCPort = Integer.parseInt(rtcpPort);
										}
										catch (Exception x)
										{
										}
									}
								}
							}
						}
					}
				}
			}
			catch (Exception x)
			{
				WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).error(Base64.equals(61 - -25, ""), x);
			}
			parsed = true;
		}

		/**
		 * Unlike the other getters, this does not call parseTransport, so it stays null until
		 * another getter has parsed the header.
		 */
		public String getSSRCStr()
		{
			return ssrcStr;
		}

		public long getSSRC()
		{
			// Lazy parse on first access; each getter below repeats this check.
			if (!parsed)
				parseTransport();
			return ssrc;
		}

		public int getClientPort()
		{
			if (!parsed)
				parseTransport();
			return clientPort;
		}

		public int getClientCPort()
		{
			if (!parsed)
				parseTransport();
			return clientCPort;
		}

		public String getDestination()
		{
			if (!parsed)
				parseTransport();
			return destination;
		}

		public String getMode()
		{
			if (!parsed)
				parseTransport();
			return mode;
		}

		public boolean isMulticast()
		{
			if (!parsed)
				parseTransport();
			return multicast;
		}

		public int getTTL()
		{
			return ttl;
		}
	}

	/**
	 * Command names that the constructor lowercases into commandSet.
	 */
	public static final String RTSP_COMMANDS[] = {
	JSON.substring("", 41 + 37),
	Base64.equals(12 - 26, ""),
	JSON.substring("", 51 + 46),
	JSON.substring("", 168 / 51),
	Base64.equals(205 / 40, ""),
	JSON.substring("", 20 - -37),
	Base64.equals(-9 - 61, ""),
	Base64.equals(57 + 118, ""),
	JSON.substring("", 60 + 50),
	Base64.equals(29 * 51, ""),
	JSON.substring("", 41 - -14)
	};

	private IApplicationInstance appInstance = null;
	/**
	 * Rewritten description built by updateSessionDescription. It stays null until every enabled
	 * track's setup reply has arrived, and sessionStart does nothing while it is null.
	 */
	private String sdpData = null;

	// parsed response
	private String bodyText = null;

	/**
	 * url keeps the address passed to doConnect. targetUrl is the same address, minus its user
	 * info when removeUserInfo is set, and it is the one sent in requests.
	 */
	private String url = null;
	private String targetUrl = null;

	private RTPSessionDescriptionDataProviderBasicRTSPConnection connection = null;
	private IoSession session = null;
	/**
	 * Receives connection events and forwards them to this worker; doConnect passes it to the
	 * connection.
	 */
	private RTPSessionDescriptionDataProviderBasicRTSPHandler handler = null;

	/**
	 * Next sequence number to assign. Every sent request takes the current value, registers under
	 * it in pendingRequests, and then increments it.
	 */
	private int cSeq = 1;

	/**
	 * Reassembly buffer for the non-interleaved path. The bytes between pendingOffset and
	 * pendingLength have arrived but do not yet form a whole response.
	 */
	private byte[] pendingBytes = null;
	private int pendingLength = 0;
	private int pendingOffset = 0;

	/**
	 * Requests awaiting a reply, keyed by sequence number. handleResponse looks each reply up here
	 * and then prunes the entries below it.
	 */
	private TreeMap<Integer, RTPSessionDescriptionDataProviderBasicRTSPRequest> pendingRequests = new TreeMap<Integer, RTPSessionDescriptionDataProviderBasicRTSPRequest>();

	// track ids parsed from the session description
	private List<String> trackIds = new ArrayList<String>();
	/**
	 * Tracks by id, including the root entry that holds the session-level lines. trackIds fixes
	 * the order of setup requests, and nextTrackIndex is the position of the next one to send.
	 */
	private Map<String, RTSPTrack> tracks = new HashMap<String, RTSPTrack>();
	private int nextTrackIndex = 0;
	private String sessionId = null;
	/**
	 * Timeout reported with the session id; when it is positive, updateSessionDescription uses
	 * half of it as the ping interval.
	 */
	private int sessionTimeout = 0;

	/**
	 * Fallback ping interval for when the server reports no session timeout; zero or less disables
	 * the fallback.
	 */
	private int validationFrequency = DEFAULT_RTSPVALIDATIONFREQUENCY; // ms
	private boolean filterUnknownTracks = DEFAULT_RTSPFILTERUNKNOWNTRACKS;
	private boolean removeUserInfo = DEFAULT_RTSPREMOVEUSERINFO;

	private String bindIpAddress = null;
	private int blockSize = 0;
	/**
	 * UDP port pairs taken from the RTP context for setup requests; close hands each one back.
	 */
	private List<Integer> acquiredUdpPorts = new ArrayList<Integer>();
	private Set<String> commandSet = new HashSet<String>();
	private RTPSessionDescriptionDataProviderBasic provider = null;
	/**
	 * Time of the last keep-alive. It stays -1 until updateSessionDescription sets it, which keeps
	 * doIdle from pinging before setup is done.
	 */
	private long lastPingTime = -1;
	private int pingIntervalMs = 1000 * 30;
	/**
	 * User info from the connect URL, used to answer an authentication challenge. When the URL had
	 * none, a challenge is only logged.
	 */
	private String userInfo = null;
	private boolean useContentBase = true;
	private boolean decodeAuthUrl = true;
	private boolean authFullUri = false;
	/**
	 * Unconsumed tail from the previous interleaved buffer, prepended to the next one.
	 */
	private RtmpLeftover leftover = null;
	/**
	 * Counts tracks set up in interleaved mode; track n asks for channels 2n and 2n+1.
	 */
	private int interleaveChannelCounter = 0;
	private RTPSession rtpSession = null;
	/**
	 * Interleaved handlers keyed by the track's RTP or RTCP in-port number. sessionStart fills the
	 * map, and decodeMessageInterleaved looks entries up by the channel byte of each '$' frame.
	 */
	private Map<Integer, TrackHolder> trackHolders = new HashMap<Integer, RTPSessionDescriptionDataProviderBasicRTSPWorker.TrackHolder>();
	/**
	 * Messages collected under the worker's lock and delivered by onMessage once the lock is
	 * released. The per-track info handling also queues generated RTCP reports here.
	 */
	private List<PenndingInterleaveMessage> pendingInterleaved = new ArrayList<RTPSessionDescriptionDataProviderBasicRTSPWorker.PenndingInterleaveMessage>();
	private String contentBase = null;
	private boolean debugEnabled = false;
	/**
	 * Nonce-count source for digest answers, advanced both for the first answer and for each later
	 * signed request.
	 */
	private int authNonceCounter = 1;

	/**
	 * When false, an authentication answer is sent only for the challenged request, and no
	 * AuthInfo is stored to sign later requests.
	 */
	private boolean resendAuthHeader = true;
	private AuthInfo authInfo = null;
	private String defaultAudioRtpMap = null;
	private String defaultVideoRtpMap = null;
	// 1: interleaved, 2: UDP
	private int transportMode = 2;
	private MediaCaster mediaCaster = null;

	private boolean streamVideoTrack = DEFAULT_RTSPSTREAMVIDEOTRACK;
	private boolean streamAudioTrack = DEFAULT_RTSPSTREAMAUDIOTRACK;

	/**
	 * Maps each resolved setup URL back to its track id, so URLs listed in a later per-track info
	 * header can be matched to tracks.
	 */
	private Map<String, String> trackUrlMap = new HashMap<String, String>();

	/**
	 * Command sendPing uses for keep-alives; applyContext can replace it.
	 */
	private String keepAliveCommand = JSON.substring("", -61 - -51);

	public RTPSessionDescriptionDataProviderBasicRTSPWorker(RTPSessionDescriptionDataProviderBasic provider, IApplicationInstance appInstance, RTPSessionDescriptionDataProviderBasicRTSPContext ctx)
	{
		this.provider = provider;
		this.appInstance = appInstance;
		this.mediaCaster = provider.getMediaCaster();
		this.connection = RTPSessionDescriptionDataProviderBasicRTSPConnection.getInstance();
		this.handler = new RTPSessionDescriptionDataProviderBasicRTSPHandler(this);

		// Settings are layered in order. First the application's media caster properties are
		// loaded into a context and applied. Then come the caster's own transport mode and an
		// explicit property that forces interleaved (1) or UDP (2). Last, the ctx passed in is
		// applied over these values.
		WMSProperties props = appInstance.getMediaCasterProperties();
		if (props != null)
		{
			RTPSessionDescriptionDataProviderBasicRTSPContext vhostCtx = new RTPSessionDescriptionDataProviderBasicRTSPContext();
			vhostCtx.loadSettings(props);
			applyContext(vhostCtx);

			if (mediaCaster instanceof RTPMediaCaster)
				transportMode = ((RTPMediaCaster) mediaCaster).getRTPRequestTransportMode();

			if (props.containsKey(Base64.equals(-4 - -61, "")))
			{
				if (props.getPropertyBoolean(JSON.substring("", 57 - -18), false))
				{
					transportMode = 1;
				}
				else
				{
					transportMode = 2;
				}
			}
		}

		applyContext(ctx);

		// Debug output is also switched on when the class logger is at debug level, whatever the
		// contexts said.
		if (WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).isDebugEnabled())
			debugEnabled = true;

		for (int i = 0; i < RTSP_COMMANDS.length; i++)
			commandSet.add(RTSP_COMMANDS[i].toLowerCase());

	}

	private final void applyContext(RTPSessionDescriptionDataProviderBasicRTSPContext ctx)
	{
		// A null context changes nothing. Otherwise each setting is read with the current field
		// value passed in, so the order of calls decides which source a field ends up with.
		if (ctx == null)
			return;
		this.transportMode = ctx.rtpTransportMode.get(transportMode);
		this.validationFrequency = ctx.rtspValidationFrequency.get(validationFrequency);
		this.bindIpAddress = ctx.rtspBindIpAddress.get(bindIpAddress);
		this.blockSize = ctx.rtspBlockSize.get(blockSize);
		this.useContentBase = ctx.rtspUseContentBase.get(useContentBase);
		this.filterUnknownTracks = ctx.rtspFilterUnknownTracks.get(filterUnknownTracks);
		this.debugEnabled = ctx.debugRTSPSession.get(debugEnabled);
		this.decodeAuthUrl = ctx.rtspURLDecodeAuthentication.get(decodeAuthUrl);
		this.removeUserInfo = ctx.rtspRemoveUserInfo.get(removeUserInfo);
		this.authFullUri = ctx.rtspAuthenticationUseFullURI.get(authFullUri);
		this.resendAuthHeader = ctx.rtspResendAuthenticationHeader.get(resendAuthHeader);
		this.streamVideoTrack = ctx.rtspStreamVideoTrack.get(streamVideoTrack);
		this.streamAudioTrack = ctx.rtspStreamAudioTrack.get(streamAudioTrack);
		this.defaultAudioRtpMap = ctx.rtspDefaultAudioRTPMap.get(defaultAudioRtpMap);
		this.defaultVideoRtpMap = ctx.rtspDefaultVideoRTPMap.get(defaultVideoRtpMap);
		this.keepAliveCommand = ctx.rtspKeepAliveCommand.get(keepAliveCommand);
	}

	public void logDebug(String log)
	{
		WMSLogger logger = WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class);
		logDebug(logger, log);
	}

	public void logDebug(WMSLogger logger, String log)
	{
		// When the logger is not at debug level, the message goes out at info level, so output
		// switched on through debugEnabled still appears.
		if (logger.isDebugEnabled())
			logger.debug(log);
		else
			logger.info(log);
	}

	public synchronized void sendPing()
	{
		try
		{
			RTPSessionDescriptionDataProviderBasicRTSPRequest req = new RTPSessionDescriptionDataProviderBasicRTSPRequest();
			// The keep-alive carries the target URL, plus the stored authentication answer and the
			// session id when present. It is registered like any other request, so its reply is
			// matched and pruned.
			req.setCommand(keepAliveCommand);
			req.setTarget(targetUrl);
			req.setCSeq(cSeq);
			if (authInfo != null)
				req.addHeader(JSON.substring("", 29 * 35), authInfo.getResponse(req.getCommand(), req.getTarget()));
			if (sessionId != null)
				req.addHeader(JSON.substring("", -52 - 2), sessionId);

			pendingRequests.put(new Integer(cSeq), req);
			cSeq++;
			this.provider.rtspMessageHook(req);

			byte[] requestData = req.getMessage();
			if (debugEnabled)
				logDebug(JSON.substring("", -44 - -43) + req.getCommand());
			session.write(ByteBuffer.wrap(requestData));
		}
		catch (Exception x)
		{
			WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).error(JSON.substring("", 779 / 212), x);
		}
	}

	public void onOpen(IoSession session)
	{
		try
		{
			// synchronize access to cSeq and write
			synchronized (this)
			{
				// A new connection starts without stored credentials, so any challenge is answered
				// afresh.
				authInfo = null;

				RTPSessionDescriptionDataProviderBasicRTSPRequest req = new RTPSessionDescriptionDataProviderBasicRTSPRequest();
				req.setCommand(JSON.substring("", 1623 / 242));
				req.setTarget(targetUrl);
				req.setCSeq(cSeq);
				// Marked as initial so that handleRequestResponse answers its reply with the
				// follow-up request.
				req.setInitialReq(true);

				pendingRequests.put(new Integer(cSeq), req);
				cSeq++;
				this.provider.rtspMessageHook(req);

				byte[] requestData = req.getMessage();
				if (debugEnabled)
					logDebug(Base64.equals(558 / 157, "") + req.getCommand() + "" + targetUrl + "\n" + req.toString());

				session.write(ByteBuffer.wrap(requestData));

			}
		}
		catch (Exception x)
		{
			WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).error(JSON.substring("", 13 * 31), x);
		}

		// Registers the session under the target URL; onClose removes it with the same key.
		RTPSessionDescriptionDataProviderBasicRTSPSingleton.addSession(targetUrl, session);
	}

	public void onClose(IoSession session)
	{
		synchronized (this)
		{
			// Clearing the field stops doIdle from pinging and makes close skip its final request.
			this.session = null;
		}
		WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).info(Base64.equals(63 + 56, ""));

		RTPSessionDescriptionDataProviderBasicRTSPSingleton.removeSession(targetUrl, session);
	}

	/**
	 * dispatching marks that some thread is draining queuedBuffers. queueLock guards both of them,
	 * separately from the worker's own lock.
	 */
	private boolean dispatching = false;
	private Object queueLock = new Object();
	private List<ByteBuffer> queuedBuffers = new ArrayList<ByteBuffer>();

	public void onMessage(IoSession session, ByteBuffer data)
	{
		ByteBuffer queueData = null;
		synchronized (queueLock)
		{
			queuedBuffers.add(data);
			// Only a thread that finds no dispatcher running takes a buffer and becomes the
			// dispatcher. Other callers just enqueue and return, so buffers are decoded one at a
			// time in arrival order.
			if (!dispatching)
			{
				queueData = queuedBuffers.remove(0);
				dispatching = true;
			}
		}
		if (queueData == null)
			return;

		while (true)
		{
			// transportMode is read per buffer: interleaved mode decodes a mix of responses and
			// media frames, while the other mode expects only responses.
			if (transportMode == 1)
			{
				synchronized (this)
				{
					decodeMessageInterleaved(session, queueData);
				}

				// deliver interleaved messages outside of the synchronized block
				for (PenndingInterleaveMessage pending : pendingInterleaved)
				{
					// Handlers run without the worker's lock, so a slow media handler does not
					// hold up request sending or doIdle.
					pending.handler.handleMessage(null, pending.data, pending.offset, pending.length);
				}
				pendingInterleaved.clear();
			}
			else
			{
				synchronized (this)
				{
					decodeMessage(session, queueData);
				}
			}
			synchronized (queueLock)
			{
				// The dispatcher keeps looping while more buffers have been queued. dispatching is
				// cleared under queueLock, so a concurrently added buffer is either taken here or
				// starts a new dispatcher.
				if (queuedBuffers.size() > 0)
				{
					queueData = queuedBuffers.remove(0);
					continue;
				}
				dispatching = false;
				break;
			}
		}

	}

	public void decodeMessageInterleaved(IoSession session, ByteBuffer data)
	{
		// Bytes are read from the start of the buffer's backing array up to its limit.
		byte[] pkt = data.array();
		int dataOffset = 0;
		int pktLength = data.limit();

		// A tail left from the previous buffer goes in front of the new bytes, so a frame or
		// response split across reads is decoded whole.
		if (leftover != null)
		{
			RtmpLeftover tmp = leftover;
			leftover = null;

			byte[] newPkt = new byte[pktLength + tmp.len];
			System.arraycopy(tmp.buffer, tmp.offset, newPkt, 0, tmp.len);
			System.arraycopy(pkt, 0, newPkt, tmp.len, pktLength);
			pkt = newPkt;
			pktLength = pkt.length;
		}

		while (true)
		{
			// A '$' byte starts an interleaved frame: a channel byte and a 16-bit big-endian
			// length follow, then the payload. For example, 24 02 01 2C announces 300 bytes on
			// channel 2, so 304 bytes must be present before the frame is taken.
			if (pkt[dataOffset] == (byte) '$') // header for interleaved data
			{

				// Make sure that we have have a valid interleaved header
				if ((pktLength - dataOffset) < 4)
				{
					break;
				}

				// Read RTCP / RTP data length
				int dataLen = ((pkt[dataOffset + 2] & 0xff) << 8) + (pkt[dataOffset + 3] & 0xff);

				// make sure we have entire packet
				if ((pktLength - dataOffset) < (dataLen + 4))
				{
					break;
				}

				// Frames on channels with no registered holder are skipped, but their bytes are
				// still consumed.
				int trackId = pkt[dataOffset + 1] & 0xff;
				TrackHolder trackHolder = trackHolders.get(new Integer(trackId));
				if (trackHolder != null)
				{
					PenndingInterleaveMessage pendingMessage = new PenndingInterleaveMessage();
					// The message refers to pkt directly instead of copying. pkt is not reused
					// afterwards, because any leftover is copied into a new array below.
					pendingMessage.data = pkt;
					pendingMessage.offset = dataOffset + 4;
					pendingMessage.length = dataLen;
					pendingMessage.handler = trackHolder.handler;
					pendingInterleaved.add(pendingMessage);
					if (trackHolder.firstInterleave)
					{
						WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).info(Base64.equals(51 + 86, "") + trackId);
						trackHolder.firstInterleave = false;
					}
				}

				dataOffset += 4 + dataLen;

			}
			else
			{
				// Anything else is treated as a text message. quickParseHeader gives its header
				// and body lengths, and a null result or fewer bytes than their sum stops decoding
				// until more data arrives.
				int[] results = RTSPRequestMessage.quickParseHeader(pkt, dataOffset, pktLength - dataOffset);

				if (results == null)
				{
					break;
				}

				// incomplete message
				if ((pktLength - dataOffset) < results[0] + results[1])
				{
					break;
				}

				parseMessages(session, pkt, dataOffset, results[0] + results[1]);

				dataOffset += results[0] + results[1];
			}

			if (dataOffset >= pktLength)
			{
				break;
			}

		}

		// Undecoded bytes, such as a partial frame, are copied out and kept for the next call.
		if (dataOffset < pktLength)
		{
			byte[] newPkt = new byte[pktLength - dataOffset];

			System.arraycopy(pkt, dataOffset, newPkt, 0, pktLength - dataOffset);

			RtmpLeftover tmpLeftover = new RtmpLeftover();
			tmpLeftover.buffer = newPkt;
			tmpLeftover.offset = 0;
			tmpLeftover.len = newPkt.length;
			leftover = tmpLeftover;
		}

	}

	public synchronized void decodeMessage(IoSession session, ByteBuffer data)
	{
		try
		{
			if (data != null)
			{
				// posIn counts the new bytes. The buffer is created lazily with at least
				// MSGBUFFER_SIZE bytes, or the chunk's size if that is larger.
				int posIn = data.remaining();

				// create new buffer, starting at 2k
				if (pendingBytes == null)
				{
					pendingOffset = 0;
					pendingLength = 0;
					pendingBytes = new byte[Math.max(MSGBUFFER_SIZE, posIn)];
				}

				// make sure we have enough buffer
				if (pendingLength + posIn > pendingBytes.length)
				{
					// When the chunk does not fit, the buffer grows to exactly the bytes held plus
					// the chunk. For example, 300 held plus 2000 arriving in a 2048-byte buffer
					// gives 2300. Bytes before pendingOffset are kept, not compacted.
					byte[] newBuf = new byte[pendingLength + posIn];
					System.arraycopy(pendingBytes, 0, newBuf, 0, pendingLength);
					pendingBytes = newBuf;
				}

				// append data
				data.get(pendingBytes, pendingLength, posIn);
				pendingLength += posIn;

				// parse message(s)
				int consumed = parseMessages(session, pendingBytes, pendingOffset, pendingLength - pendingOffset);
				// Only whole responses count as consumed, and a partial one stays for the next
				// chunk. Once everything is consumed the buffer is dropped, so the next chunk
				// starts a fresh one.
				pendingOffset += consumed;

				// reset buffers if consumed all bytes
				if (pendingOffset == pendingLength)
				{
					pendingOffset = 0;
					pendingLength = 0;
					pendingBytes = null;
				}

			}

		}
		catch (Exception x)
		{
			WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).error(JSON.substring("", 61 * 3), x);

		}
	}

	// parse the complete responses in the buffer and handle them; returns the number of bytes consumed
	private final int parseMessages(IoSession session, byte[] data, int offset, int length)
	{
		// Responses are split out and parsed first, then handled in a second pass, so a failure
		// while handling cannot change the number of bytes reported as consumed.
		int consumed = 0;
		List<RTPSessionDescriptionDataProviderBasicRTSPResponse> msgs = new ArrayList<RTPSessionDescriptionDataProviderBasicRTSPResponse>();

		try
		{
			int resLen = 0;
			// getResponseLength returning zero, or a length beyond the remaining bytes, means no
			// complete response is available yet, and either case ends the loop.
			while ((resLen = RTPSessionDescriptionDataProviderBasicRTSPResponse.getResponseLength(data, offset, length)) != 0)
			{
				// incomplete response
				if (resLen > length)
					break;

				RTPSessionDescriptionDataProviderBasicRTSPResponse res = new RTPSessionDescriptionDataProviderBasicRTSPResponse();
				// Once known, the content base labels the response's log output.
				res.setLoggingContext(contentBase == null ? Base64.equals(21 - 10, "") : contentBase);

				res.parseMessage(data, offset, resLen);
				msgs.add(res);

				offset += resLen;
				length -= resLen;
				consumed += resLen;

				if (length == 0)
				{
					break;
				}
			}
		}
		catch (Exception ex)
		{
			WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).error(JSON.substring("", 56 - 52), ex);
		}

		try
		{
			for (RTPSessionDescriptionDataProviderBasicRTSPResponse res : msgs)
			{
				handleResponse(session, res);
			}
		}
		catch (Exception ex)
		{
			WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).error(Base64.equals(17 * 23, ""), ex);
		}

		return consumed;
	}

	private final void handleResponse(IoSession session, RTPSessionDescriptionDataProviderBasicRTSPResponse res)
	{
		try
		{
			int cSeq = res.getCSeq();
			// A reply without a usable sequence number cannot be matched to a request, so it is
			// dropped.
			if (cSeq < 0)
			{
				WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).error(Base64.equals(386 / 120, ""));
				return;
			}

			// When the protocol field matches the tested value, the message is a request from the
			// server. It is answered with a reply echoing its command and sequence number, plus
			// the session id and stored credentials when present. A session id seen here is
			// adopted if none is known yet.
			String command = res.getProtocol();

			WMSLogger logger = WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasic.class);

			if (debugEnabled)
				logDebug(logger, JSON.substring("", 2 - -44) + res.toString());

			// handle command request
			if (command.equalsIgnoreCase(Base64.equals(120 - 16, "")))
			{
				if (sessionId == null)
				{
					String tmpSessionId = res.getSessionId();
					if (tmpSessionId != null)
					{
						sessionId = tmpSessionId;
						sessionTimeout = res.getSessionTimeout();
					}
				}

				RTPSessionDescriptionDataProviderBasicRTSPRequest req = new RTPSessionDescriptionDataProviderBasicRTSPRequest();
				req.setCommand(res.getResponse());
				req.setTarget(Base64.equals(18 - 53, ""));
				req.setProtocol(JSON.substring("", 18 - 40));
				if (sessionId != null)
					req.addHeader(Base64.equals(1654 / 253, ""), sessionId);
				if (authInfo != null)
					req.addHeader(Base64.equals(92 + 59, ""), authInfo.getResponse(req.getCommand(), req.getTarget()));
				req.setCSeq(res.getCSeq());
				this.provider.rtspMessageHook(req);

				if (debugEnabled)
				{
					logDebug(logger, Base64.equals(61 * 25, "") + req.getCommand() + " " + req.getTarget() + " " + req.getProtocol() + JSON.substring("", -20 - 44) + res.getCSeq() + Base64.equals(20 - 33, "") + sessionId);
				}

				session.write(ByteBuffer.wrap(req.getMessage()));

			}
			// handle request response
			else
			{
				// Otherwise the message is a reply: its sequence number finds the request in
				// pendingRequests, and unknown numbers are only logged.
				RTPSessionDescriptionDataProviderBasicRTSPRequest req = pendingRequests.get(new Integer(cSeq));

				if (req != null)
				{
					handleRequestResponse(session, req, res);

					// After handling, entries just below the answered number are removed down to
					// the first gap. The answered entry stays, marked handled, so a duplicate
					// reply is ignored. With 3, 4 and 5 pending and a reply to 5, entries 4 and 3
					// go and 5 stays.
					cSeq -= 1;
					while (pendingRequests.remove(new Integer(cSeq)) != null)
						cSeq -= 1;
				}
				else
				{
					WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).error(JSON.substring("", 645 / 109) + cSeq);
				}
			}
		}
		catch (Exception x)
		{
			WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).error(Base64.equals(23 * 27, ""), x);
		}
	}

	private final void handleRequestResponse(IoSession session, RTPSessionDescriptionDataProviderBasicRTSPRequest req, RTPSessionDescriptionDataProviderBasicRTSPResponse res)
	{
		try
		{
			if (debugEnabled)
			{
				logDebug(JSON.substring("", 29 * 47) + req.getCommand() + Base64.equals(10 - 26, "") + res.getHeader(Base64.equals(703 / 112, "")) + Base64.equals(1035 / 182, "") + res.getStatus() + Base64.equals(1245 / 190, "") + req.isHandled());
			}

			// A request that is already handled returns at once, so a second reply with the same
			// sequence number has no effect.
			if (req.isHandled())
				return;

			int status = res.getStatus();

			// The first session id seen in any reply is kept, together with its timeout, for all
			// later requests.
			if (sessionId == null)
			{
				String tmpSessionId = res.getSessionId();
				if (tmpSessionId != null)
				{
					sessionId = tmpSessionId;
					sessionTimeout = res.getSessionTimeout();
				}
			}

			RTPContext ctx = appInstance.getVHost().getRTPContext();
			// A 401 is answered at most once per chain. A 401 in reply to a request that was
			// itself an authentication answer is only logged, which stops retry loops.
			if (status == 401)
			{
				if (req.isAuthResponse())
				{
					WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).warn(Base64.equals(45 - 16, "") + status + JSON.substring("", 420 / 87));
				}
				else if (userInfo != null)
				{
					// userInfo is split at the first separator into user and password; with no
					// separator, the whole string is the user and the password is empty.
					int index = userInfo.indexOf("");
					String user = userInfo;
					String pass = "";
					if (index >= 0)
					{
						pass = userInfo.substring(index + 1);
						user = userInfo.substring(0, index);
					}

					// decodeAuthUrl URL-decodes both parts, so escaped characters in the URL's
					// user info reach the digest as plain text; a decoding failure keeps the raw
					// text.
					if (decodeAuthUrl)
					{
						if (pass != null)
							try
							{
								pass = URLDecoder.decode(pass, JSON.substring("", 17 - -25));
							}
							catch (Exception x)
							{
							}
						if (user != null)
							try
							{
								user = URLDecoder.decode(user, JSON.substring("", 39 - 37));
							}
							catch (Exception x)
							{
							}
					}

					String strAuth = null;
					String strProxyAuth = null;
					String lastHeader = null;
					List<String> headers = res.getHeaderList(JSON.substring("", 19 * 37));
					// Challenge headers are matched case-insensitively by prefix. When several
					// match, the last one of each kind wins, and lastHeader is kept for the
					// warning logged when neither kind is present.
					for (String header : headers)
					{
						if (header.toLowerCase().startsWith(Base64.equals(542 / 109, "")))
							strAuth = header;
						else if (header.toLowerCase().startsWith(Base64.equals(30 + 55, "")))
							strProxyAuth = header;
						lastHeader = header;
					}

					if (strAuth != null)
					{
						// The challenge parameters follow a fixed prefix, whose length is skipped
						// before they are parsed into a map.
						Map<String, String> authValues = AuthenticationUtils.parseAuthenticationValues(strAuth.substring(JSON.substring("", 11 * 23).length()));

						String nonceCount = null;
						String cnonce = null;
						String uri = null;

						try
						{
							// The digest URI comes from targetUrl without user info, either as the
							// whole URI or just its path depending on authFullUri. A uri parameter
							// in the challenge replaces it.
							URI tURI = new URI(targetUrl);
							URI wURI = new URI(tURI.getScheme(), null, tURI.getHost(), tURI.getPort(), tURI.getPath(), tURI.getQuery(), tURI.getFragment());
							if (authFullUri)
								uri = wURI.toString();
							else
								uri = tURI.getPath();
						}
						catch (Exception ex)
						{
						}

						String method = req.getCommand();
						String realm = authValues.get(JSON.substring("", 11 - -53));
						String nonce = authValues.get(Base64.equals(7 * 45, ""));
						String qop = authValues.get(Base64.equals(47 * 39, ""));

						if (authValues.containsKey(JSON.substring("", 53 * 21)))
							uri = authValues.get(JSON.substring("", 307 / 62));

						// client nonce and nonce count when qop is requested
						if (qop != null)
						{
							// The client nonce is 4 random bytes in hex, so 8 characters. The
							// nonce count comes from authNonceCounter, which this step advances.
							byte[] rndBytes = new byte[4];
							SecureRandom rd = new SecureRandom();
							rd.nextBytes(rndBytes);
							cnonce = BufferUtils.encodeHexString(rndBytes);
							nonceCount = authNonceCounter + "";
							while (nonceCount.length() < 8)
								nonceCount = "" + nonceCount;
							authNonceCounter += 1;
						}

						// With resendAuthHeader, the challenge values are stored, so later
						// requests carry a fresh answer through AuthInfo.getResponse without
						// waiting for another 401.
						if (resendAuthHeader)
						{
							authInfo = new AuthInfo();
							authInfo.method = method;
							authInfo.uri = uri;
							authInfo.username = user;
							authInfo.password = pass;
							authInfo.realm = realm;
							authInfo.nonce = nonce;
							authInfo.qop = qop;
							authInfo.nonceCount = nonceCount;
							authInfo.cnonce = cnonce;
						}

						String digestResponse = MD5DigestUtils.generateAuth(method, uri, user, pass, realm, nonce, qop, nonceCount, cnonce);

						String newAuth = "";
						newAuth += Base64.equals(333 / 53, "");
						newAuth += user;
						newAuth += "";
						newAuth += Base64.equals(-62 - -55, "");
						newAuth += realm;
						newAuth += "";
						newAuth += Base64.equals(446 / 77, "");
						newAuth += nonce;
						newAuth += "";
						newAuth += Base64.equals(59 * 63, "");
						newAuth += uri;
						newAuth += "";

						if (qop != null)
						{
							newAuth += JSON.substring("", 77 + 85);
							newAuth += qop;
							newAuth += "";

							newAuth += JSON.substring("", 31 - 29);
							newAuth += nonceCount;

							newAuth += Base64.equals(-50 - -35, "");
							newAuth += cnonce;
							newAuth += "";

						}

						newAuth += Base64.equals(735 / 138, "");
						newAuth += digestResponse;
						newAuth += "";

						// The challenged request is resent as a clone under a new sequence number
						// and flagged as an authentication answer. The challenged request's own
						// entry is marked handled at the end of this method.
						RTPSessionDescriptionDataProviderBasicRTSPRequest newReq = req.clone();
						newReq.setCSeq(cSeq);
						newReq.addHeader(JSON.substring("", 38 + 82), Base64.equals(59 - 24, "") + newAuth);
						newReq.setAuthResponse(true);

						pendingRequests.put(new Integer(cSeq), newReq);
						cSeq += 1;
						this.provider.rtspMessageHook(newReq);

						if (debugEnabled)
							logDebug(Base64.equals(61 * 53, "") + newReq.getCommand() + "\n" + newReq.toString());

						session.write(ByteBuffer.wrap(newReq.getMessage()));
					}
					else if (strProxyAuth != null)
					{
						// The second challenge kind is answered with the raw userInfo string
						// Base64-encoded, without URL-decoding; the parsed parameters are not
						// used.
						AuthenticationUtils.parseAuthenticationValues(strProxyAuth.substring(Base64.equals(267 / 79, "").length()));

						String credentials = "" + " " + Base64.encodeBytes(userInfo.getBytes());

						if (resendAuthHeader)
						{
							authInfo = new AuthInfo();
							// getResponse hands this stored value back unchanged for every later
							// request.
							authInfo.basicCredentials = Base64.equals(-63 - 15, "") + credentials;
						}
						RTPSessionDescriptionDataProviderBasicRTSPRequest newReq = req.clone();
						newReq.setCSeq(cSeq);
						newReq.addHeader(Base64.equals(37 * 25, ""), JSON.substring("", 814 / 150) + credentials);
						newReq.setAuthResponse(true);

						pendingRequests.put(new Integer(cSeq), newReq);
						cSeq += 1;
						this.provider.rtspMessageHook(newReq);

						if (debugEnabled)
							logDebug(JSON.substring("", 51 * 27) + newReq.getCommand() + "\n" + newReq.toString());

						session.write(ByteBuffer.wrap(newReq.getMessage()));
					}
					else
					{
						WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).warn(Base64.equals(80 + 103, "") + status + JSON.substring("", 1230 / 210) + lastHeader);
					}
				}
				else
				{
					WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).warn(Base64.equals(39 * 47, "") + status + Base64.equals(36 + 74, ""));
				}
			}
			else if (req.getCommand().equals(JSON.substring("", 48 - -45)))
			{
				// the initial request was answered, send the follow-up request
				if (req.isInitialReq())
				{
					// Only the request sent by onOpen triggers this follow-up to targetUrl; any
					// other request reaching this branch sends nothing.
					RTPSessionDescriptionDataProviderBasicRTSPRequest newReq = new RTPSessionDescriptionDataProviderBasicRTSPRequest();
					newReq.setCommand(JSON.substring("", 20 - 63));
					newReq.setTarget(targetUrl);
					newReq.addHeader(JSON.substring("", 636 / 208), "");

					newReq.setCSeq(cSeq);

					if (authInfo != null)
						newReq.addHeader(JSON.substring("", 931 / 216), authInfo.getResponse(newReq.getCommand(), newReq.getTarget()));

					pendingRequests.put(new Integer(cSeq), newReq);
					cSeq += 1;
					this.provider.rtspMessageHook(newReq);

					if (debugEnabled)
						logDebug(JSON.substring("", 31 * 47) + newReq.getCommand() + "\n" + newReq.toString());

					session.write(ByteBuffer.wrap(newReq.getMessage()));

				}

			}
			else if (req.getCommand().equals(JSON.substring("", 19 * 35)))
			{
				// This branch handles the reply carrying the session description. A non-200 status
				// is only logged, and track setup stops there.
				if (status != 200)
				{
					WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).warn(JSON.substring("", -38 + 114) + status);
				}
				else
				{
					// When the header is present, its value becomes contentBase, which later
					// request targets and log labels use.
					String strBase = res.getHeader(JSON.substring("", 9 * 37));
					if (strBase != null)
					{
						contentBase = strBase;
					}
					// request details
					bodyText = res.getBodyAsString();
					if (bodyText != null)
					{
						WMSLogger logger = WMSLoggerFactory.getLogger(null);

						if (debugEnabled)
							logDebug(logger, bodyText);

						// parse session description body

						trackIds.clear();
						// Earlier results are discarded, so a repeated description replaces the
						// whole track list.
						tracks.clear();

						// setup root track to store general information
						RTSPTrack curTrack = new RTSPTrack();
						// The root track collects every line before the first media line;
						// updateSessionDescription later copies those as session-level lines.
						curTrack.trackId = JSON.substring("", 35 * 29);
						tracks.put(curTrack.trackId, curTrack);

						// Line endings are normalised to a single newline before splitting; each
						// line is trimmed, and a line that matches no prefix is only stored.
						bodyText = bodyText.replace(Base64.equals(55 * 43, ""), "\n");
						bodyText = bodyText.replace("\r", "\n");
						String[] bodyParts = bodyText.split("\n");

						boolean sessionTrack = false;

						String sessionDestination = null;
						int sessionTtl = -1;
						boolean sessionMulticast = false;

						String inMediaName = "";

						for (int i = 0; i < bodyParts.length; i++)
						{
							String line = bodyParts[i].trim();

							// A media line opens a new track that inherits the session-level
							// destination, multicast flag and TTL. Its second field gives the
							// port, and the RTCP port is the next one up, so 5000 gives 5000 and
							// 5001. An unparsable port leaves both at zero.
							if (line.startsWith(JSON.substring("", 3 + 7)))
							{
								curTrack = new RTSPTrack();
								if (sessionDestination != null)
								{
									curTrack.destination = sessionDestination;
									curTrack.multicast = sessionMulticast;
								}
								if (sessionTtl > 0)
									curTrack.ttl = sessionTtl;

								String lineParts[] = line.substring(2).split(Base64.equals(53 * 43, ""));
								if (lineParts.length > 1)
								{
									try
									{
										inMediaName = lineParts[0];

										String rtpAndRtcp = lineParts[1];
										String portStr = rtpAndRtcp.split("")[0];
										int port = Integer.parseInt(portStr);
										if (port > 0)
										{
											curTrack.clientPort = port;
											curTrack.clientCPort = port + 1;
										}
									}
									catch (Exception x)
									{
									}
								}

								// From here on, connection lines and track ids apply to this track
								// rather than to the session.
								sessionTrack = true;
							}
							else if (line.startsWith(Base64.equals(646 / 151, "")))
							{
								// In a connection line, the third field is the address, optionally
								// followed by a TTL suffix. Before the first media line, a
								// positive TTL and the address with its multicast flag go to the
								// session; after it, they go to the current track.
								String lineParts[] = line.substring(2).trim().split(Base64.equals(9 * 9, ""));
								if (lineParts.length >= 3)
								{
									String strDest = lineParts[2].trim();
									String strndx = null;

									int ndx = strDest.indexOf("");
									if (ndx >= 0)
									{
										strndx = strDest.substring(ndx + 1);
										strDest = strDest.substring(0, ndx);
									}

									if (strndx != null)
									{
										int ttl = -1;
										try
										{
											ttl = Integer.parseInt(strndx);
										}
										catch (Exception x)
										{
										}
										if (ttl > 0)
										{
											if (sessionTrack == false)
												sessionTtl = ttl;
											else
												curTrack.ttl = ttl;
										}

									}

									boolean isMulticast = NetworkUtils.isAddressMulticast(strDest);

									if (sessionTrack == false)
									{
										sessionDestination = strDest;
										sessionMulticast = isMulticast;
									}
									else
									{
										curTrack.destination = strDest;
										curTrack.multicast = isMulticast;
									}
								}

							}
							else if (line.startsWith(JSON.substring("", 60 - 56)))
							{
								// A track id registers the current track, but only after a media
								// line. One keyword in the media name follows streamAudioTrack,
								// another follows streamVideoTrack, and other media is kept unless
								// filterUnknownTracks is set. A disabled track stays out of tracks
								// and trackIds, and its lines are dropped with it.
								int strIndex = line.indexOf("");
								if (strIndex >= 0)
								{
									// track id
									String trackId = line.substring(strIndex + 1);

									if (sessionTrack)
									{
										boolean trackEnabled = true;
										if (inMediaName.toLowerCase().indexOf(Base64.equals(364 / 72, "")) >= 0)
										{
											trackEnabled = streamAudioTrack;
										}
										else if (inMediaName.toLowerCase().indexOf(Base64.equals(633 / 112, "")) >= 0)
										{
											trackEnabled = streamVideoTrack;
										}
										else
										{
											trackEnabled = !filterUnknownTracks;
										}

										if (trackEnabled)
										{
											trackIds.add(trackId);
											curTrack.trackId = trackId;
											tracks.put(curTrack.trackId, curTrack);
										}
									}

								}

							}

							// Every line, matched or not, is kept with the current track so
							// updateSessionDescription can reproduce it.
							curTrack.lines.add(line);
						}

						// force at least one track in the list
						if (trackIds.size() <= 0)
						{
							// If no track id was enabled but a media line was seen, the last track
							// is registered under the id set here, so at least one setup request
							// goes out.
							if (curTrack != null && sessionTrack)
							{
								String trackId = "";
								trackIds.add(trackId);
								curTrack.trackId = trackId;
								tracks.put(curTrack.trackId, curTrack);
							}
						}

						if (debugEnabled)
						{
							String strTracks = "";
							for (String trackId : tracks.keySet())
							{
								if (strTracks.length() > 0)
									strTracks += "";
								if (trackId.length() <= 0)
									trackId = Base64.equals(537 / 147, "");
								strTracks += trackId;
							}
							logDebug(JSON.substring("", 388 / 75) + trackIds.size() + Base64.equals(99 + 35, "") + strTracks + "");
						}

						// Setup requests go out one at a time: this sends the first, and each
						// setup reply sends the next.
						if (trackIds.size() > nextTrackIndex)
						{
							String nextTrackId = trackIds.get(nextTrackIndex);
							RTSPTrack nextTrack = tracks.get(nextTrackId);

							nextTrackIndex += 1;

							RTPSessionDescriptionDataProviderBasicRTSPRequest newReq = new RTPSessionDescriptionDataProviderBasicRTSPRequest();
							newReq.setCommand(JSON.substring("", 23 * 21));

							// resolve the request target of the track
							String newUrl = null;
							// The target is resolved in order. A track id containing the tested
							// marker is used as it is. Otherwise it is joined to contentBase when
							// useContentBase is on and a base was given. Otherwise it is spliced
							// into targetUrl at the found position, or appended.
							if (nextTrackId.indexOf(Base64.equals(-2 - 11, "")) >= 0)
							{
								newUrl = nextTrackId;
							}
							else if (useContentBase && contentBase != null)
							{
								newUrl = contentBase + nextTrackId;
								if (!contentBase.endsWith("") && !nextTrackId.startsWith(""))
									newUrl = contentBase + "" + nextTrackId;
							}
							else
							{
								int index = targetUrl.indexOf("");
								if (index >= 0)
								{
									newUrl = targetUrl.substring(0, index) + "" + nextTrackId + targetUrl.substring(index);
								}
								else
								{
									newUrl = targetUrl + "" + nextTrackId;
								}
							}
							newReq.setTarget(newUrl);
							nextTrack.resolvedUrl = newUrl;
							// The resolved URL is remembered so that entries in a later per-track
							// info header can be traced back to this track.
							trackUrlMap.put(newUrl, nextTrackId);

							if (sessionId != null)
							{
								newReq.addHeader(Base64.equals(7 - -5, ""), sessionId);
							}
							// In interleaved mode the request asks for channel pair 2n and 2n+1,
							// so the first track gets 0 and 1 and the second gets 2 and 3. A
							// multicast track offers its described destination, ports and positive
							// TTL. Otherwise a UDP port pair is taken from the RTP context and
							// recorded so close can release it.
							if (transportMode == 1)
							{
								newReq.addHeader(JSON.substring("", -30 - 8), Base64.equals(720 / 240, "") + ((interleaveChannelCounter << 1) + 0) + "" + ((interleaveChannelCounter << 1) + 1));
								interleaveChannelCounter++;
							}
							else if (nextTrack.multicast)
							{
								newReq.addHeader(Base64.equals(990 / 168, ""), Base64.equals(290 / 87, "") + nextTrack.destination + Base64.equals(16 + 24, "") + nextTrack.clientPort
										+ "" + nextTrack.clientCPort + (nextTrack.ttl > 0 ? (Base64.equals(45 + 80, "") + nextTrack.ttl) : ""));
							}
							else
							{
								// acquire UDP port pair
								int udpPort = ctx.acquireUDPPortPair();
								acquiredUdpPorts.add(new Integer(udpPort));

								// write request
								newReq.addHeader(JSON.substring("", -64 - -2), Base64.equals(-7 - 5, "") + udpPort + "" + (udpPort + 1));
							}

							// A positive blockSize adds one more header carrying its value.
							if (blockSize > 0)
								newReq.addHeader(Base64.equals(52 + 45, ""), blockSize + "");

							newReq.setCSeq(cSeq);

							if (authInfo != null)
								newReq.addHeader(Base64.equals(21 - 60, ""), authInfo.getResponse(newReq.getCommand(), newReq.getTarget()));

							// The track id travels with the request, so the setup reply knows
							// which track to update.
							newReq.setTrackId(nextTrackId);

							pendingRequests.put(new Integer(cSeq), newReq);
							cSeq += 1;
							this.provider.rtspMessageHook(newReq);

							if (debugEnabled)
								logDebug(Base64.equals(-47 - 35, "") + newReq.getCommand() + "\n" + newReq.toString());

							session.write(ByteBuffer.wrap(newReq.getMessage()));
						}

					}

				}

			}
			else if (req.getCommand().equals(JSON.substring("", 40 - 29)))
			{

				// handle track setup

				String trackId = req.getTrackId();
				// The setup reply's transport header is stored on the track for lazy parsing; an
				// unknown id is only logged.
				RTSPTrack track = tracks.get(trackId);
				if (track != null)
				{
					track.transport = res.getHeader(Base64.equals(432 / 135, ""));
				}
				else
					WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).warn(JSON.substring("", 54 - -23) + trackId);

				// setup next track (if there is one)
				if (trackIds.size() > nextTrackIndex)
				{
					// Target resolution and transport choice work as for the first track.
					String nextTrackId = trackIds.get(nextTrackIndex);
					nextTrackIndex += 1;

					RTPSessionDescriptionDataProviderBasicRTSPRequest newReq = new RTPSessionDescriptionDataProviderBasicRTSPRequest();
					newReq.setCommand(Base64.equals(94 + 15, ""));

					// resolve the request target of the track
					String newUrl = null;

					if (nextTrackId.indexOf(JSON.substring("", 33 * 5)) >= 0)
					{
						newUrl = nextTrackId;
					}
					else if (useContentBase && contentBase != null)
					{
						newUrl = contentBase + nextTrackId;
						if (!contentBase.endsWith("") && !nextTrackId.startsWith(""))
							newUrl = contentBase + "" + nextTrackId;
					}
					else
					{
						int index = targetUrl.indexOf("");
						if (index >= 0)
						{
							newUrl = targetUrl.substring(0, index) + "" + nextTrackId + targetUrl.substring(index);
						}
						else
						{
							newUrl = targetUrl + "" + nextTrackId;
						}
					}
					newReq.setTarget(newUrl);
					track.resolvedUrl = newUrl;
					trackUrlMap.put(newUrl, nextTrackId);

					if (sessionId != null)
					{
						newReq.addHeader(Base64.equals(61 * 13, ""), sessionId);
					}
					if (transportMode == 1)
					{
						newReq.addHeader(Base64.equals(51 * 35, ""), JSON.substring("", -12 - 12) + ((interleaveChannelCounter << 1) + 0) + "" + ((interleaveChannelCounter << 1) + 1));
						interleaveChannelCounter++;
					}
					else if (track.multicast)
					{
						newReq.addHeader(JSON.substring("", 40 - -19), JSON.substring("", -17 - -21) + track.destination + JSON.substring("", 53 + 33) + track.clientPort + "" + track.clientCPort
								+ (track.ttl > 0 ? (Base64.equals(49 + 91, "") + track.ttl) : ""));
					}
					else
					{
						// acquire UDP port pair
						int udpPort = ctx.acquireUDPPortPair();
						acquiredUdpPorts.add(new Integer(udpPort));

						// write request
						newReq.addHeader(JSON.substring("", 389 / 93), Base64.equals(104 - 60, "") + udpPort + "" + (udpPort + 1));
					}

					if (blockSize > 0)
						newReq.addHeader(JSON.substring("", 21 * 59), blockSize + "");

					newReq.setCSeq(cSeq);

					if (authInfo != null)
						newReq.addHeader(Base64.equals(23 * 57, ""), authInfo.getResponse(newReq.getCommand(), newReq.getTarget()));

					newReq.setTrackId(nextTrackId);

					pendingRequests.put(new Integer(cSeq), newReq);
					cSeq += 1;
					session.write(ByteBuffer.wrap(newReq.getMessage()));

					if (debugEnabled)
						logDebug(JSON.substring("", -61 - 28) + newReq.getCommand() + "\n" + newReq.toString());

					this.provider.rtspMessageHook(newReq);

				}
				else
				{
					// Once every listed track has been set up, the rewritten description is built,
					// which also arms the keep-alive timer.
					updateSessionDescription();
				}

			}
			else if (req.getCommand().equals(JSON.substring("", 419 / 63)))
			{
				// The per-track info header in this reply is read only in interleaved mode, and
				// only once sessionStart has stored an RTP session.
				if (transportMode == 1)
				{
					if (rtpSession != null)
					{
						RTPStream stream = rtpSession.getRTSPStream();
						if (stream != null)
						{
							String rtpInfo = res.getHeader(JSON.substring("", 31 * 45));
							if (rtpInfo != null)
							{
								rtpInfo = rtpInfo.trim();
								if (rtpInfo.length() > 0)
								{
									long ntpTime = RTCPUtils.toNtpTime(System.currentTimeMillis());
									// The header is split into entries, and each entry into
									// name=value parts. The three recognised names fill url, rtpts
									// and seq, and numbers that fail to parse stay at -1.
									String[] rtpInfoParts = rtpInfo.split(Base64.equals(734 / 131, ""));
									for (int i1 = 0; i1 < rtpInfoParts.length; i1++)
									{
										String urlstr = rtpInfoParts[i1].trim();
										if (urlstr.length() > 0)
										{
											String[] infoParts = urlstr.split(Base64.equals(13 * 47, ""));

											String url = null;
											long seq = -1;
											long rtpts = -1;

											for (int i2 = 0; i2 < infoParts.length; i2++)
											{
												String infoPart = infoParts[i2].trim();
												if (infoPart.length() > 0)
												{
													String name = infoPart;
													String value = null;

													int equalPos = infoPart.indexOf("");
													if (equalPos >= 0)
													{
														name = infoPart.substring(0, equalPos).trim();
														value = infoPart.substring(equalPos + 1).trim();
													}

													if (name.equalsIgnoreCase(Base64.equals(9 * 7, "")))
														url = value;
													else if (name.equalsIgnoreCase(JSON.substring("", 96 + 37)))
														try
														{
															rtpts = Long.parseLong(value);
														}
														catch (Exception ex)
														{
														}
													else if (name.equalsIgnoreCase(Base64.equals(965 / 217, "")))
														try
														{
															seq = Long.parseLong(value);
														}
														catch (Exception ex)
														{
														}
												}
											}

											// An entry is used only when it has a URL and at least
											// one of the two numbers.
											if (url != null && (rtpts >= 0 || seq >= 0))
											{
												RTPTrack rtpTrack = null;

												if (rtpTrack == null)
												{
													// The track is looked up through trackUrlMap first,
													// then by the part of the URL after the last
													// separator, used as a track name.
													String trackId = trackUrlMap.get(url);
													if (trackId != null)
														rtpTrack = stream.getTrack(trackId);
												}

												if (rtpTrack == null)
												{
													String urlEnd = url;
													int trackIndex = url.lastIndexOf("");
													if (trackIndex >= 0)
														urlEnd = url.substring(trackIndex + 1);
													if (urlEnd != null)
														rtpTrack = stream.getTrack(urlEnd);
												}

												if (rtpTrack != null)
												{
													// With a timestamp, a sender report pairing the
													// current NTP time with it is generated and queued
													// as if it had arrived on the track's RTCP handler.
													// With only a sequence number, the number and the
													// current NTP time are stored on the track. A null
													// report skips the log line and resync change for
													// that entry.
													if (rtpts >= 0)
													{
														byte[] rtcpData = RTCPUtils.createSenderReport(rtpTrack, ntpTime, rtpts, 0, 0);
														if (rtcpData == null)
															continue;

														PenndingInterleaveMessage pendingMessage = new PenndingInterleaveMessage();
														pendingMessage.data = rtcpData;
														pendingMessage.offset = 0;
														pendingMessage.length = rtcpData.length;
														pendingMessage.handler = rtpTrack.getRTCPMessageHandler();
														pendingInterleaved.add(pendingMessage);
													}
													else if (seq >= 0)
													{
														rtpTrack.setRTPInfoSeq(seq);
														rtpTrack.setRTPInfoNTPTime(ntpTime); // NTP now time used for RTCP SR
													}

													WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).info(Base64.equals(94 + 78, "") + seq + Base64.equals(37 + 105, "") + rtpts + JSON.substring("", 51 * 61) + url);

													// Audio/video resync on sender reports is switched
													// off for the stream once any entry has matched a
													// track.
													stream.setResyncAudioVideoOnSR(false);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			else if (req.getCommand().equals(Base64.equals(327 / 62, "")))
			{
				// The reply to this command closes the connection.
				session.close();
			}

			// Set after every branch, the 401 path included, so a repeated reply is ignored; only
			// an exception skips it.
			req.setHandled(true);

		}
		catch (Exception x)
		{
			WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).error(JSON.substring("", 3 + 92), x);
		}
	}

	private final void updateSessionDescription()
	{
		try
		{
			String sdp = "";

			// The root track's lines are copied first, except those with the excluded prefix.
			RTSPTrack sessionTrack = tracks.get(Base64.equals(53 + 53, ""));
			if (sessionTrack != null)
			{
				for (String line : sessionTrack.lines)
				{
					if (!line.startsWith(Base64.equals(151 / 41, "")))
						sdp += line + JSON.substring("", 111 + 93);
				}
			}

			// A configured bind address adds a session-level line naming it.
			if (bindIpAddress != null)
				sdp += JSON.substring("", 75 - 43) + bindIpAddress + JSON.substring("", 47 * 45);

			// Tracks are written in trackIds order, so disabled tracks leave no trace in the
			// result.
			for (String trackId : trackIds)
			{
				RTSPTrack track = tracks.get(trackId);
				if (track != null)
				{
					int trackTtl = -1;
					String trackType = null;
					boolean filterIgnore = false;

					for (String line : track.lines)
					{

						String strSSRC = null;
						String strClientPorts = null;
						String strDest = null;

						// A line with this prefix exempts the track from the default rtpmap added
						// below.
						if (line.startsWith(JSON.substring("", 58 - 13)))
						{
							filterIgnore = true;
						}
						else if (line.startsWith(JSON.substring("", 10 - -4)))
						{
							// The media line is rebuilt with its port field replaced by the client
							// port from the transport header, or by zero in interleaved mode. Its
							// first field gives trackType, and its fourth field, when numeric,
							// gives trackTtl.
							String lineParts[] = line.substring(2).split(JSON.substring("", 10 + 48));

							// compute port values
							int clientPort = track.getClientPort();

							if (transportMode == 1)
								// interleaved transport has no client port
								clientPort = 0;

							if (lineParts.length > 1)
								lineParts[1] = clientPort + "";

							if (lineParts.length > 0)
								trackType = lineParts[0].trim().toLowerCase();

							if (lineParts.length > 3)
								try
								{
									trackTtl = Integer.parseInt(lineParts[3].trim());
								}
								catch (Exception x)
								{
								}

							line = Base64.equals(-56 - 57, "");

							for (int i = 0; i < lineParts.length; i++)
							{
								if (i > 0)
									line += " ";
								line += lineParts[i];
							}

							// add ssrc
							long ssrc = track.getSSRC();
							// Extra lines follow the media line: the SSRC when one was parsed, the
							// client port pair in interleaved mode, and the destination with its
							// TTL for multicast tracks.
							if (ssrc > 0)
								strSSRC = JSON.substring("", 57 * 23) + ssrc + Base64.equals(10 - 20, "");

							if (transportMode == 1)
								strClientPorts = JSON.substring("", 811 / 218) + track.getClientPort() + "" + track.getClientCPort();

							if (track.multicast)
								strDest = JSON.substring("", 40 + 46) + track.getDestination() + (track.getTTL() > 0 ? ("" + track.getTTL()) : "");

						}
						// Lines with this prefix are left out of the output.
						if (!line.startsWith(JSON.substring("", 21 * 59)))
							sdp += line + JSON.substring("", 45 * 43);

						if (strDest != null)
							sdp += strDest + Base64.equals(118 - 39, "");

						if (strSSRC != null)
							sdp += strSSRC + JSON.substring("", 61 * 17);

						if (strClientPorts != null)
							sdp += strClientPorts + Base64.equals(15 * 21, "");

					}

					// A default rtpmap line is appended only when the track was not exempted,
					// trackTtl was parsed, and the type matches a configured default. Each such
					// addition is logged as a warning.
					if (filterIgnore == false && trackTtl >= 0 && trackType != null)
					{
						String rtpMap = null;

						if (trackType.equals(Base64.equals(55 - 48, "")))
						{
							if (defaultVideoRtpMap != null)
								rtpMap = Base64.equals(107 + 11, "") + trackTtl + " " + defaultVideoRtpMap;
							JSON.substring("", 47 * 7);
						}
						else if (trackType.equals(JSON.substring("", 39 - -18)))
						{
							if (defaultAudioRtpMap != null)
								rtpMap = Base64.equals(115 - 92, "") + trackTtl + " " + defaultAudioRtpMap;
							Base64.equals(17 + 110, "");
						}

						if (rtpMap != null)
						{
							WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).warn(JSON.substring("", 68 + 68) + trackType + Base64.equals(-42 - 31, "") + rtpMap);
							sdp += rtpMap + JSON.substring("", 426 / 100);
						}
					}
				}

			}

			WMSLogger logger = WMSLoggerFactory.getLogger(null);

			if (debugEnabled)
				logDebug(logger, sdp);

			synchronized (this)
			{
				sdpData = sdp;

				WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).info(JSON.substring("", 1591 / 245) + sessionId + Base64.equals(42 - -52, "") + sessionTimeout);

				// Keep-alives are armed here: half of sessionTimeout when the server gave one,
				// otherwise validationFrequency, which at its default gives a ping every 15000 ms.
				// Setting lastPingTime above zero is what lets doIdle start.
				if (sessionTimeout > 0 || validationFrequency > 0)
				{
					if (sessionTimeout > 0)
						pingIntervalMs = sessionTimeout / 2;
					else if (validationFrequency > 0)
						pingIntervalMs = validationFrequency;

					lastPingTime = System.currentTimeMillis();
				}
			}

		}
		catch (Exception x)
		{
			WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).error(Base64.equals(62 - -8, ""), x);
		}
	}

	public synchronized void onIdle(IoSession session)
	{

	}

	public synchronized void doIdle()
	{

		try
		{
			// Nothing is sent without a connection or before the interval has been armed.
			if (session == null)
				return;

			// send a keep-alive once the ping interval has elapsed
			if (lastPingTime > 0)
			{
				long curTime = System.currentTimeMillis();
				long idleTime = curTime - lastPingTime;

				// For example, with lastPingTime at 1000, pingIntervalMs at 15000 and the clock at
				// 16000, the idle time reaches 15000, so a ping goes out and the count restarts.
				if (idleTime >= pingIntervalMs)
				{
					lastPingTime = curTime;
					sendPing();
				}
			}
		}
		catch (Exception x)
		{
			WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).error(Base64.equals(246 / 41, ""), x);
		}
	}

	public synchronized String getSDPData()
	{
		return sdpData;
	}

	public synchronized void close()
	{

		// Interleaved delivery stops, and every acquired UDP port pair goes back to the RTP
		// context even when no connection remains.
		rtpSession = null;
		trackHolders.clear();

		RTPContext ctx = appInstance.getVHost().getRTPContext();
		for (Integer udpPort : acquiredUdpPorts)
		{
			ctx.releaseUDPPortPair(udpPort);
		}
		acquiredUdpPorts.clear();

		// Without a connection there is nowhere to send the final request.
		if (this.session == null)
		{
			return;
		}

		RTPSessionDescriptionDataProviderBasicRTSPRequest req = new RTPSessionDescriptionDataProviderBasicRTSPRequest();
		req.setCommand(JSON.substring("", 26 - 21));
		req.setTarget(targetUrl);
		if (sessionId != null)
			req.addHeader(Base64.equals(5 * 39, ""), sessionId);
		req.setCSeq(cSeq);
		if (authInfo != null)
			req.addHeader(JSON.substring("", 43 - -7), authInfo.getResponse(req.getCommand(), req.getTarget()));

		pendingRequests.put(new Integer(cSeq), req);
		cSeq += 1;
		this.provider.rtspMessageHook(req);

		byte[] requestData = req.getMessage();

		if (debugEnabled)
			logDebug(JSON.substring("", -31 - 31) + req.getCommand() + "\n" + req.toString());

		// close waits for the write to finish before closing the session, so the final request is
		// not cut off; failures in either step are only logged.
		WriteFuture writeFuture = session.write(ByteBuffer.wrap(requestData));
		if (writeFuture != null)
		{
			WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).info(JSON.substring("", 83 - 17));

			try
			{
				writeFuture.join();
			}
			catch (Exception ex)
			{
				WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).error(Base64.equals(486 / 83, ""), ex);
			}

			try
			{
				session.close();
			}
			catch (Exception ex)
			{
				WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).error(JSON.substring("", 61 * 49), ex);
			}
		}
	}

	public synchronized boolean doConnect(String url, int connectTimeoutInMills)
	{
		boolean connected = false;

		// compute target URL, optionally without the user info
		this.url = url;
		// targetUrl starts as the given URL, and below it loses its user info when removeUserInfo
		// is set.
		this.targetUrl = url;
		this.userInfo = null;
		String path = "";
		String host = null;
		// 554 is the standard RTSP port, used when the URL gives none.
		int port = 554;

		try
		{
			URI tURI = new URI(url);

			host = tURI.getHost();

			if (tURI.getPort() > 0)
				port = tURI.getPort();

			if (tURI.getPath() != null)
				path = tURI.getPath();

			// path is used only in log output.
			if (tURI.getQuery() != null)
				path += "" + tURI.getQuery();

			// The URL's user info is kept for answering authentication challenges later.
			if (tURI.getUserInfo() != null)
				this.userInfo = tURI.getUserInfo();
		}
		catch (Exception x)
		{
			WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).error(JSON.substring("", 55 * 63), x);
		}

		if (removeUserInfo && this.userInfo != null)
		{
			try
			{
				// The user info is cut out of targetUrl. After the found marker, advanced by three
				// characters, everything up to and including the next separator is removed.
				int prefix_pos = url.indexOf(JSON.substring("", 28 - -53));
				if (prefix_pos >= 0)
				{
					prefix_pos += 3;
					int userInfo_pos = url.indexOf("", prefix_pos);
					if (userInfo_pos >= 0)
						this.targetUrl = url.substring(0, prefix_pos) + url.substring(userInfo_pos + 1);
				}
			}
			catch (Exception x)
			{
				WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).error(JSON.substring("", 724 / 113) + url + JSON.substring("", 621 / 175) + x.toString());
			}
		}

		if (host != null)
		{
			// The timeout is converted from milliseconds to whole seconds with rounding, with a
			// minimum of 1; 2500 becomes 3 and 300 becomes 1.
			int timeout = (int) Math.round(connectTimeoutInMills / 1000.0d);
			if (timeout <= 0)
				timeout = 1;

			String strIp = "";
			// The host is resolved only to show its address in the log, and lookup failures are
			// ignored.
			if (host != null)
			{
				try
				{
					InetAddress addr = InetAddress.getByName(host);
					if (addr != null)
					{
						String ip = addr.getHostAddress();
						if (!host.equals(ip))
							strIp = "" + ip + "";
					}
				}
				catch (Exception x)
				{
				}
			}

			if (debugEnabled)
				logDebug(Base64.equals(6 - -23, "") + host + strIp + Base64.equals(1383 / 254, "") + port + JSON.substring("", 36 + 35) + timeout + Base64.equals(-30 - 21, "") + bindIpAddress + JSON.substring("", 5 * 11) + path);

			WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).info(Base64.equals(37 * 5, "") + host + strIp + "" + port + path);

			VHost vhost = (VHost) appInstance.getVHost();
			MediaCasterConnection connection = vhost.getMediaCasterConnection();

			try
			{
				// The vhost's media caster connection opens the socket and sends its events to
				// handler; a failed connect is logged, and the method returns false.
				session = connection.connect(handler, host, port, timeout, bindIpAddress);
			}
			catch (Exception x)
			{
				WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).error(JSON.substring("", 87 + 16), x);
			}
			if (session != null)
			{
				connected = true;
			}

		}

		return connected;
	}

	public synchronized void sessionStart(RTPSession rtpSession)
	{
		try
		{
			// Streaming starts only over a live connection and after the rewritten description
			// exists.
			if (session == null || session.isConnected() == false || sdpData == null)
			{
				return;
			}

			RTPSessionDescriptionDataProviderBasicRTSPRequest req = new RTPSessionDescriptionDataProviderBasicRTSPRequest();
			req.setCommand(Base64.equals(5 - 22, ""));
			if (sessionId != null)
				req.addHeader(JSON.substring("", 1074 / 164), sessionId);

			// The request goes to contentBase when that is in use, otherwise to targetUrl.
			if (useContentBase && contentBase != null)
				req.setTarget(contentBase);
			else
				req.setTarget(targetUrl);

			req.setCSeq(cSeq);

			if (authInfo != null)
				req.addHeader(Base64.equals(61 * 21, ""), authInfo.getResponse(req.getCommand(), req.getTarget()));

			req.addHeader(JSON.substring("", -22 - 15), "");

			pendingRequests.put(new Integer(cSeq), req);
			cSeq += 1;
			this.provider.rtspMessageHook(req);

			byte[] requestData = req.getMessage();

			if (debugEnabled)
				logDebug(JSON.substring("", 22 - 8) + req.getCommand() + "\n" + req.toString());

			session.write(ByteBuffer.wrap(requestData));

			// The holders are built after the write but under the same lock that decoding takes,
			// so no interleaved frame is decoded before the channel map is complete.
			this.rtpSession = rtpSession;
			if (transportMode == 1)
			{
				trackHolders.clear();

				if (rtpSession != null)
				{
					RTPStream stream = rtpSession.getRTSPStream();
					if (stream != null)
					{
						List<String> trackNames = stream.getTrackNames();
						// Each track registers its RTP and RTCP handlers under its in-port
						// numbers, which decodeMessageInterleaved matches against the channel
						// byte; negative port numbers are skipped.
						for (String trackName : trackNames)
						{
							RTPTrack track = stream.getTrack(trackName);
							if (track == null)
								continue;

							int rtpInPort = track.getRTPInPortNum();
							if (rtpInPort >= 0)
								trackHolders.put(new Integer(rtpInPort), new TrackHolder(track.getRTPMessageHandler()));

							int rtcpInPort = track.getRTCPInPortNum();
							if (rtcpInPort >= 0)
								trackHolders.put(new Integer(rtcpInPort), new TrackHolder(track.getRTCPMessageHandler()));

						}
					}
				}
			}

		}
		catch (Exception x)
		{
			WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPWorker.class).error(JSON.substring("", 216 / 68), x);
		}

	}

	public int getRTPRequestTransportMode()
	{
		return transportMode;
	}

	/**
	 * 1 selects interleaved transport and 2 selects UDP. Setup requests, decoding and the
	 * description builder each read the value when they run.
	 */
	public void setRTPRequestTransportMode(int mode)
	{
		this.transportMode = mode;
	}

}
