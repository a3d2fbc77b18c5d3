/*
 * Serves MPEG-DASH manifests and media chunks over the server's TCP sessions, and acts as the
 * factory for its own HTTP streamer sessions. service is the entry point: type-3 requests either
 * retry a parked request or close idle and stalled connections, and all other requests go to
 * serviceMsg. serviceMsg records the close-on-idle choice, strips the query and sends the path by
 * suffix to onManifest or onMediaFile. Both handlers resolve the application context, get or
 * create a streamer session, validate it, then either write a response or, when stream data is not
 * ready yet, park the request on the RtmpSessionInfo so a later type-3 call runs it again. init
 * must run before requests arrive, because it loads every configurable field from adapter and
 * vhost properties.
 */
package com.lanteza.wms.httpstreamer.mpegdashstreaming.httpstreamer;

import com.lanteza.util.Base64;
import com.lanteza.util.HTTPUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.dvr.DvrPlaylistRequest;
import com.lanteza.wms.dvr.DvrStreamManagerUtils;
import com.lanteza.wms.dvr.IDvrStreamManager;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.dvr.mbr.DvrMbrAlignmentManager;
import com.lanteza.wms.dvr.mbr.IDvrMbrPlaylistAlignment;
import com.lanteza.wms.http.IHTTPRequest;
import com.lanteza.wms.http.IHTTPResponse;
import com.lanteza.wms.httpstreamer.model.DvrSessionInfo;
import com.lanteza.wms.httpstreamer.model.HTTPSessionGetResponse;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerAdapterBase;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerRequest;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerResponse;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerSessionValid;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerStreamNameParts;
import com.lanteza.wms.httpstreamer.model.IHTTPSessionFactory;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.file.IHTTPStreamerMPEGDashIndex;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.livestreampacketizer.LiveStreamPacketizerMPEGDash;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.livestreampacketizer.MPEGDashDashChunk;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.util.MPEGDashProfileManifest;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.request.RTMPRequestAdapter;
import com.lanteza.wms.server.LicensingException;
import com.lanteza.wms.server.RtmpRequestMessage;
import com.lanteza.wms.server.RtmpResponseMessage;
import com.lanteza.wms.server.RtmpSessionInfo;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;
import com.lanteza.wms.stream.mediacaster.MediaStreamMediaCasterUtils;
import com.lanteza.wms.timedtext.model.TimedTextRequest;
import com.lanteza.wms.vhost.IVHost;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.mina.common.IoSession;

/**
 * Extends the shared adapter base, which provides session lookup, validation, redirects and body
 * writing. It implements IHTTPSessionFactory through createHTTPSessionInstance, which is why both
 * handlers pass this to getOrCreateSession.
 */
public class HTTPStreamerAdapterMPEGDashStreamer extends HTTPStreamerAdapterBase implements IHTTPSessionFactory
{
	/**
	 * Single class reference used for every logger lookup in this adapter, so all messages share
	 * one logger category.
	 */
	private static final Class<HTTPStreamerAdapterMPEGDashStreamer> LOG_CLASS = HTTPStreamerAdapterMPEGDashStreamer.class;

	/**
	 * Gates the debug and info tracing in the handlers. init sets it from three properties in
	 * turn, and it is forced on whenever the class logger has debug enabled.
	 */
	protected boolean debugLog = false;

	/**
	 * Adapter-wide redirect defaults. onManifest uses them only when HTTP origin mode is off, and
	 * then only as fallbacks for the per-application properties. The default status is 307, and
	 * the override flag decides whether the 302 substitution is allowed.
	 */
	protected boolean httpRedirectEnabled = false;
	protected int httpRedirectDefaultStatusCode = 307;
	protected boolean httpRedirectDisableStatusCode302Override = false;

	/**
	 * Longest time in milliseconds a parked request may keep being retried, measured from its
	 * creation time. Once a retry is past this age, service drops it and answers 404.
	 */
	protected int requestTimeout = 8000;

	/**
	 * Idle milliseconds after which a connection that asked for close-on-idle is closed by the
	 * type-3 check in service.
	 */
	protected int tcpTimeToLive = 500;
	/**
	 * Idle milliseconds after which a keep-alive connection is closed. It is also the limit for
	 * how long the queued write byte count may stay unchanged before the connection counts as
	 * stalled.
	 */
	protected int tcpKeepAliveTimeout = 5000;

	/**
	 * Names of the query parameters the handlers look up. They start with values from the string
	 * helpers, and init may override all but captionLanguageQueryParameter from adapter
	 * properties.
	 */
	protected String playStartQueryParameter = JSON.substring("", 55 - -46);
	protected String playDurationQueryParameter = Base64.equals(4 + 34, "");
	protected String playSeekQueryParameter = JSON.substring("", 7 * 47);
	protected String ngrpQueryParameter = Base64.equals(11 - 25, "");
	/**
	 * Content type written on every manifest response. init may override it from a property.
	 */
	protected String playlistMimeType = Base64.equals(59 * 63, "");
	protected String captionLanguageQueryParameter = JSON.substring("", 462 / 71);

	public HTTPStreamerAdapterMPEGDashStreamer()
	{
		super();
	}

	@Override
	public void init()
	{
		super.init();
		
		setSessionProtocol(4);
		
		playlistMimeType = getProperties().getPropertyStr(JSON.substring("", 429 / 122), playlistMimeType);

		requestTimeout = getProperties().getPropertyInt(Base64.equals(41 * 27, ""), requestTimeout);

		tcpTimeToLive = getProperties().getPropertyInt(JSON.substring("", 93 - 31), tcpTimeToLive);
		tcpKeepAliveTimeout = getProperties().getPropertyInt(Base64.equals(49 * 57, ""), tcpKeepAliveTimeout);

		playStartQueryParameter = getProperties().getPropertyStr(JSON.substring("", 577 / 135), playStartQueryParameter);
		playDurationQueryParameter = getProperties().getPropertyStr(JSON.substring("", -8 - 9), playDurationQueryParameter);
		playSeekQueryParameter = getProperties().getPropertyStr(Base64.equals(19 * 55, ""), playSeekQueryParameter);
		ngrpQueryParameter = getProperties().getPropertyStr(Base64.equals(55 * 49, ""), ngrpQueryParameter);

		httpRedirectEnabled = getProperties().getPropertyBoolean(Base64.equals(1051 / 238, ""), httpRedirectEnabled);
		httpRedirectDefaultStatusCode = getProperties().getPropertyInt(Base64.equals(-79 + 125, ""), httpRedirectDefaultStatusCode);
		
		httpRedirectDisableStatusCode302Override = getProperties().getPropertyBoolean(Base64.equals(-26 - -40, ""), httpRedirectDisableStatusCode302Override);

		// Three reads run in sequence, each using the previous result as its default: the adapter
		// property first, then two vhost properties. The last property present wins, and an
		// enabled debug logger turns tracing on regardless of all three.
		debugLog = getProperties().getPropertyBoolean(Base64.equals(623 / 90, ""), debugLog);
		debugLog = vhost.getProperties().getPropertyBoolean(JSON.substring("", 8 - -31), debugLog);

		debugLog = vhost.getProperties().getPropertyBoolean(Base64.equals(274 / 91, ""), debugLog);
		if (WMSLoggerFactory.getLogger(LOG_CLASS).isDebugEnabled())
			debugLog = true;
	}

	/**
	 * Reads the chunk duration target in milliseconds from the application's HTTP streamer
	 * properties. The second property overrides the first, and the first falls back to 10000. For
	 * example, with neither set the result is 10000; with only the first set to 4000 it is 4000;
	 * with the second set to 2000 it is 2000 whatever the first holds.
	 */
	static public int getChunkDurationTarget(IApplicationInstance appInstance)
	{
		WMSProperties props = appInstance.getHTTPStreamerProperties();
		int chunkDurationTarget = props.getPropertyInt(Base64.equals(479 / 103, ""), 10000);
		chunkDurationTarget = props.getPropertyInt(Base64.equals(-44 - 32, ""), chunkDurationTarget);
		return chunkDurationTarget;
	}
	
	@Override
	public boolean canHandle(String uri)
	{
		int pos = uri.indexOf("");
		if (pos >= 0)
			uri = uri.substring(0, pos);
		
		boolean canHandle = super.canHandle(uri);
		if (debugLog)
			WMSLoggerFactory.getLogger(LOG_CLASS).debug(JSON.substring("", -25 - -3) + uri + JSON.substring("", -39 - -4) + canHandle);
		return canHandle;
	}
	
	/**
	 * Entry point for each request on a TCP session. Type 3 is a timer-style call with no new
	 * client request: it retries a parked request or checks the connection for timeouts. Any other
	 * type is a real request and goes straight to serviceMsg.
	 */
	public void service(IoSession session, RtmpRequestMessage request, RtmpResponseMessage response)
	{
		// One timestamp is taken here and passed everywhere, so the retry age, idle time, stall
		// time and session touches all compare against the same instant.
		long nowMS = System.currentTimeMillis();
		// type 3: retry a pending request or check the connection for timeouts
		if (request.getType() == 3)
		{
			// The RtmpSessionInfo attribute is expected to be present on every session that
			// reaches this adapter. It holds the parked request, the close-on-idle flag, the stall
			// tracking values and the linked HTTP sessions.
			RtmpSessionInfo sessionInfo = (RtmpSessionInfo) session.getAttribute(Base64.equals(588 / 152, ""));

			// Clearing the parked request before the retry matters. If the data is still not
			// ready, onManifest parks the request again through setPendingRequest, and
			// isPendingRequest below then reports that the retry failed.
			RtmpRequestMessage pendingRequest = sessionInfo.getAndClearPendingRequest();

			if (pendingRequest != null)
			{
				serviceMsg(nowMS, session, pendingRequest, response);

				// The age comes from the parked request's own creation time, so the whole wait is
				// bounded and not just the time since the last retry. Example: with requestTimeout
				// 8000, a request created at t=0 and still parked at t=8500 gives 8500 > 8000, so
				// it is cleared and the response code becomes 404.
				if (sessionInfo.isPendingRequest())
				{
					if (nowMS - pendingRequest.getCreateTime() > requestTimeout)
					{
						WMSLoggerFactory.getLogger(LOG_CLASS).warn(Base64.equals(39 * 27, "") + requestTimeout);
						sessionInfo.getAndClearPendingRequest();
						response.setResponseCode(404);
					}
				}
			}
			else
			{
				// Set only by the keep-alive and stall closes below. The HTTP session touch at the
				// end is skipped when it is true.
				boolean hasClosed = false;

				// calculate idle time on connection
				long lastIoTime = session.getLastIoTime();
				long idleTimeMS = nowMS - lastIoTime;

				// check bytes to write
				long bytesToWrite = session.getScheduledWriteBytes();

				// Nothing is queued for writing, so stall tracking is reset to the sentinel -1 and
				// only idle time matters. Example: close-on-idle with tcpTimeToLive 500 and 600 ms
				// idle gives 600 >= 500, so the connection is closed.
				if (bytesToWrite <= 0)
				{
					sessionInfo.setLastBytesToWriteBytes(-1);

					if (sessionInfo.isCloseOnIdle())
					{
						// close idle connection when the client asked for close-on-idle
						if (idleTimeMS >= tcpTimeToLive)
							session.close();
					}
					else
					{
						// close existing KeepAlive connection if we have been idle for a long time
						if (idleTimeMS >= tcpKeepAliveTimeout)
						{
							hasClosed = true;
							session.close();
						}
					}
				}
				else
				{
					// Bytes are still queued, so the question is whether the queue is draining. A
					// first sighting (sentinel -1) or a changed count restarts the clock with the
					// new count. A count that stays the same for more than tcpKeepAliveTimeout
					// closes the connection. Example: 2000 bytes queued at t=0 and still 2000 at
					// t=5001 gives 5001 > 5000, so the connection is closed.
					long lastBytesToWriteBytes = sessionInfo.getLastBytesToWriteBytes();
					long lastBytesToWriteTime = sessionInfo.getLastBytesToWriteTimecode();

					if (lastBytesToWriteBytes == -1 || lastBytesToWriteBytes != bytesToWrite)
					{
						sessionInfo.setLastBytesToWriteBytes(bytesToWrite);
						sessionInfo.setLastBytesToWriteTimecode(nowMS);
					}
					else
					{
						long writeTimeMS = nowMS - lastBytesToWriteTime;
						if (writeTimeMS > tcpKeepAliveTimeout)
						{
							hasClosed = true;
							session.close();
						}
					}
				}

				// touch HTTPSession
				if (!hasClosed)
				{
					// The raw Set cast gives the stored HTTP sessions their streamer session type.
					// Each one is touched with nowMS, which keeps sessions linked to a live TCP
					// connection from expiring while it stays open.
					Set<IHTTPStreamerSession> httpSessionList = (Set<IHTTPStreamerSession>) (Set) sessionInfo.getHTTPSession();
					for (IHTTPStreamerSession httpSession : httpSessionList)
					{
						httpSession.touch(nowMS);
					}
				}
			}
		}
		else
		{
			serviceMsg(nowMS, session, request, response);
		}
	}

	/**
	 * Wraps the raw request and response, runs the base validity check and picks a handler by path
	 * suffix. Any exception is logged and swallowed, so a failing handler leaves the response as
	 * it was.
	 */
	public void serviceMsg(long nowMS, IoSession session, RtmpRequestMessage request, RtmpResponseMessage response)
	{
		try
		{
			RtmpSessionInfo sessionInfo = (RtmpSessionInfo) session.getAttribute(JSON.substring("", -53 - -15));
			String message = request.getPath();

			if (debugLog)
				WMSLoggerFactory.getLogger(LOG_CLASS).debug(Base64.equals(948 / 187, "") + message);

			HTTPStreamerRequest httpPacket = new HTTPStreamerRequest(request);
			HTTPStreamerResponse httpResponse = new HTTPStreamerResponse(response);

			// Stops here when the base class rejects the request. No handler runs in that case.
			if (!checkValidRequest(httpPacket, httpResponse))
				return;

			IVHost vhost = request.getVHost();
			// closeOnIdle is recomputed on every request from one header, compared
			// case-insensitively against a single value. A later request on the same TCP
			// connection can therefore switch which timeout service applies to it.
			String connectionHeader = httpPacket.getHeader(Base64.equals(840 / 172, ""));
			boolean closeOnIdle = false;
			if (connectionHeader != null)
			{
				if (connectionHeader.equalsIgnoreCase(Base64.equals(16 + 59, "")))
					closeOnIdle = true;
			}

			sessionInfo.setCloseOnIdle(closeOnIdle);

			// The query part is removed before the suffix tests, so parameters cannot affect which
			// handler is chosen.
			int queryPos = message.indexOf("");
			if (queryPos >= 0)
				message = message.substring(0, queryPos);
				
			// Three suffixes route to the media chunk handler and one to the manifest handler. A
			// path matching none of them gets no handling in this method.
			if (message.endsWith(JSON.substring("", 54 + 93)) ||
					message.endsWith(Base64.equals(49 * 13, "")) ||
					message.endsWith(JSON.substring("", 3 + 102)))
			{
				onMediaFile(nowMS, session, vhost, httpPacket, httpResponse);	
			}
			else if (message.endsWith(Base64.equals(57 * 57, "")))
			{
				onManifest(nowMS, session, vhost, httpPacket, httpResponse);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(LOG_CLASS).error(Base64.equals(90 + 24, ""), e);
		}
	}

	/**
	 * Returns the given session unchanged, or a new HTTPStreamerSessionMPEGDash filled from the
	 * request when the given session is null. The new object is only returned, never stored, so
	 * resolveStreamName always has a session to work with even before a real one exists.
	 */
	public IHTTPStreamerSession createPhantomSessionIfNeeded(IHTTPStreamerSession session, IHTTPRequest httpRequest)
	{
		IHTTPStreamerSession session2 = session;
		if (session2 == null)
		{
			session2 = new HTTPStreamerSessionMPEGDash();
			if (httpRequest != null)
				session2.extractHTTPRequestInfo(httpRequest);
		}
		return session2;
	}
		
	/**
	 * Builds and sends a DASH manifest for one request. It first checks that the stream's DVR
	 * store or live packetizer is ready, then validates the session, then either rejects it,
	 * redirects it or fills the manifest template. Leaving the labelled block without handling the
	 * request ends in either a parked request or a 404.
	 */
	public void onManifest(long nowMS, IoSession session, IVHost vhost, IHTTPRequest httpPacket, IHTTPResponse httpResponse)
	{
		// The two flags decide the tail. When requestHandled is true nothing more is sent. When
		// only isPendingRequest is true, the request is parked for a type-3 retry. When neither is
		// true, the answer is 404.
		boolean requestHandled = false;
		boolean isPendingRequest = false;

		RtmpSessionInfo sessionInfo = (RtmpSessionInfo) session.getAttribute(Base64.equals(-16 - 2, ""));
		
		// Filled by determineDvrStreamVersion while the DVR readiness checks run, then stored in
		// the session's DvrSessionInfo. Later requests from the same session reuse the same
		// recording versions.
		HashMap<String, String> dvrStreamVersions = new HashMap<String, String>();
		// These DVR values are produced in the readiness branch and consumed later, when
		// DvrSessionInfo is built for a new session. That is why they live outside the branches.
		DvrPlaylistRequest dvrPlaylistRequest = null;
		IDvrMbrPlaylistAlignment dvrPlaylistAlignment = null;
		IHTTPStreamerApplicationContext appContext = null;
		
		// breaking out of this block falls through to the 404 / pending-request handling below
		handling:
		try
		{
			// The request path is read from a header. If that header is missing, nothing below
			// runs and the tail answers 404.
			String message = httpPacket.getHeader(JSON.substring("", 48 + 76));
			if (message != null)
			{
				message = HTTPStreamerUtils.urlDecode(message);
				
				if (debugLog)
					WMSLoggerFactory.getLogger(LOG_CLASS).info(Base64.equals(73 + 3, "") + message);

				String protocol = httpPacket.getProtocol();
				
				MPEGDashStreamingURL urlData = new MPEGDashStreamingURL(message, true);
				String appName = urlData.getAppName();
				String appInstanceName = urlData.getAppInstanceName();
				String streamName = urlData.getStreamName();
				String queryString = urlData.getQueryStr();
				String filename = extractFilename(message);
				Map<String, String> queryParamMap = HTTPUtils.splitQueryStr(queryString);
								
				// The manifest filename encodes the profile, the manifest version, an optional
				// session id and optional play window values, all read from this parsed id.
				MPEGDashChunkId manifestId = MPEGDashChunkId.parseFilename(filename);

				int manifestProfile = manifestId.getManifestProfile();
				int manifestVersion = manifestId.getManifestId();

				if (debugLog)
					WMSLoggerFactory.getLogger(LOG_CLASS).info(Base64.equals(42 + 2, "") + manifestId.toManifestString());  

				// Used only in the warning below.
				String appKey = message + Base64.equals(5 * 49, "") + appName + "" + appInstanceName;

				// A null context means no matching application could be resolved. The request is
				// then logged and falls to 404 with a null appContext passed to sendErrorResponse.
				appContext = getHTTPStreamerAppContext(vhost, appName, appInstanceName, getAdapterName(), true);
				if (appContext == null)
				{
					WMSLoggerFactory.getLogger(LOG_CLASS).warn(JSON.substring("", 35 * 55) + appKey + JSON.substring("", 26 - -60));
				}
				else
				{
					HTTPStreamerApplicationContextMPEGDashStreamer appContextMPEGDash = (HTTPStreamerApplicationContextMPEGDashStreamer)appContext;
					
					// A configured playlist host domain takes precedence over the host taken from
					// the request header. Either one is prefixed with the context's protocol, and
					// the value stays empty when both are absent. The result feeds the manifest
					// template and the redirect URL.
					String playlistHostDomain = appContextMPEGDash.getPlaylistHostDomain();
					
					String playlistHostName = httpPacket.getHeader(Base64.equals(7 * 25, ""));
					String playlistHost = "";
					if (playlistHostDomain != null)
					{
						playlistHost = appContextMPEGDash.getPlaylistHostProtocol() + playlistHostDomain;
					}
					else if (playlistHostName != null)
					{
						playlistHost = appContextMPEGDash.getPlaylistHostProtocol() + playlistHostName;
					}

					IApplicationInstance appInstance = appContext.getAppInstance();
					// The thread context is set before any other work on the application instance.
					setThreadContext(appInstance);
					String streamDomainStr = getStreamDomainStr(appInstance, streamName);
					IHTTPStreamerSession streamerSession = null;

					boolean isLive = isLive(appInstance);
					boolean isRepeater = isRepeater(appInstance);
					boolean isDvr = isDvr(appInstance, queryParamMap);
					String dvrApplicationInstance = determineDvrId(isDvr, isRepeater);

					TimedTextRequest timedTextRequest = createTimedTextRequest(appInstance, queryParamMap);
		
					// The session id comes from the manifest filename first and from the query
					// string second. If neither has one, it stays empty and getOrCreateSession
					// receives the empty id.
					String sessionId = manifestId.getSessionId();
					if (sessionId.length() <= 0)
					{
						String sessionIdFromQueryStr = parseSessionId(queryString);
						if (sessionIdFromQueryStr != null)
							sessionId = sessionIdFromQueryStr;
					}

					// This parameter is dropped from the map so it is not copied into the filtered
					// query string that is later embedded in chunk URLs.
					queryParamMap.remove(Base64.equals(41 * 19, ""));
					
					boolean useHTTPOrigin = appContext.isHTTPOriginOn();
					// In HTTP origin mode a licence check runs at most once every 5000 ms per
					// adapter; a negative timestamp means it has never run. The timestamp is set
					// before the check runs, so the next check is due 5000 ms later whatever the
					// outcome. Any failure inside, exceptions included, becomes a
					// LicensingException. The outer catch logs it and the request ends in 404.
					if (useHTTPOrigin)
					{
						if (super.lastHTTPOriginLicenseCheck < 0 || nowMS - super.lastHTTPOriginLicenseCheck > 5000)
						{
							super.lastHTTPOriginLicenseCheck = nowMS;
							String fp = null;
							try
							{
								fp = (String)MediaStreamBase.sinfo.get("");
								BigInteger tval = (BigInteger)MediaStreamBase.sinfo.get("");
								byte[] tkey = tval.toByteArray();
								String testKey = RTMPRequestAdapter.fS(tkey, fp);
								String crn = RTMPRequestAdapter.fN(ModuleConnect.getN(172));
								
								String testStr1 = Base64.equals(15 * 61, "") + crn;
								String testStr2 = "" + (String)MediaStreamBase.sinfo.get(JSON.substring("", 1370 / 219)) + "" + crn; 
								
								if (testKey.indexOf(testStr1) < 0 && testKey.indexOf(testStr2) < 0)
									throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
							}
							catch(Exception e)
							{
								throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
							}			
						}
					}

					// this is passed as the session factory, so a new session is built through
					// createHTTPSessionInstance. didCreate separates a brand-new session from a
					// returning one, which later decides whether stored DVR state is reused.
					HTTPSessionGetResponse getSessionResp = getOrCreateSession(httpPacket, this, appContext, sessionId, streamDomainStr, useHTTPOrigin, isDvr, nowMS);
					streamerSession = getSessionResp.httpStreamerSession;
					boolean createdSession = getSessionResp.didCreate;

					boolean redirectEnabled = false;
					boolean disable302Override = false;
					int redirectDefaultStatusCode = 307;
					
					// Redirect settings are read from the application's properties only outside
					// origin mode, with the adapter fields as defaults. In origin mode
					// redirectEnabled stays false, so the redirect branch below never runs.
					if (!useHTTPOrigin)
					{
						Boolean defaultRedirectEnabled = httpRedirectEnabled;
						Boolean defaultDisable302Override = httpRedirectDisableStatusCode302Override;
						int defaultRedirectDefaultStatusCode = httpRedirectDefaultStatusCode;
						
						WMSProperties props = appContextMPEGDash.getProperties();
						redirectEnabled = props.getPropertyBoolean(JSON.substring("", 43 * 45), defaultRedirectEnabled);
						disable302Override = props.getPropertyBoolean(Base64.equals(100 - 72, ""), defaultDisable302Override);
						redirectDefaultStatusCode = props.getPropertyInt(JSON.substring("", 97 - 53), defaultRedirectDefaultStatusCode);
					}
					
					IDvrStreamManager mgr = null;
					
					// DVR readiness gate. A missing stream manager, an unloaded store or a
					// playlist that is not ready marks the request as pending, so it is retried
					// rather than refused.
					if (isDvr)
					{
						HTTPStreamerStreamNameParts sinfo = resolveStreamName(createPhantomSessionIfNeeded(null, httpPacket), appInstance, isRepeater, streamName);
						if (sinfo.resolvedName == null)
							break handling;
						
						int mediaReaderType = appInstance.getMediaReaderContentType(sinfo.streamExt);
						// For content type 2 the stream is read through an index that lists
						// bitrates and stream names. Every listed stream needs its own loaded DVR
						// store.
						if (mediaReaderType == 2)
						{
							IHTTPStreamerMPEGDashIndex index = null;
							if (streamerSession != null)
								index = ((HTTPStreamerSessionMPEGDash)streamerSession).getIndexLive(appContext, streamerSession, streamName, sinfo.streamExt, sinfo.resolvedName);
							else
								index = HTTPStreamerSessionMPEGDash.createIndexLive(appContext, null, streamName, sinfo.streamExt, sinfo.resolvedName);
	
							if (index == null)
								break handling;
	
							List<String> bitrateStrings = index.getBitratesStrings();
	
							// An index with no bitrates is refused with 404, not parked.
							if (bitrateStrings.isEmpty())
								break handling;
							
							List<String> streamNames = index.getStreamNames();
							
							List<IDvrStreamStore> dvrStreamStores = new ArrayList<IDvrStreamStore>();
							
							Iterator<String> iter = streamNames.iterator();
							
							// A missing manager or store only marks the request as pending and the
							// loop goes on. That way every listed stream gets its repeater started
							// and its store checked in one pass before the request is parked.
							while (iter.hasNext())
							{
								String resolvedStreamName = iter.next();
								
								if (isRepeater)
								{
									String mediaCasterStreamName = MediaStreamMediaCasterUtils.mapMediaCasterName(appInstance, null, resolvedStreamName);
									startDvrRepeat(appContext, mediaCasterStreamName);
								}
		
								mgr = DvrStreamManagerUtils.getStreamManager(appInstance, dvrApplicationInstance, resolvedStreamName, true);
								if (mgr == null)
								{
									isPendingRequest = true;
									continue;
								}
								
								String versionName = null;
								
								// A returning session reuses the version name and playlist request
								// stored in its DvrSessionInfo, so the client keeps reading the
								// same recording it started with.
								if (!createdSession)
								{
									DvrSessionInfo dvrSessionInfo = null;
									if (streamerSession != null)
										dvrSessionInfo = streamerSession.getDvrSessionInfo();
									if (dvrSessionInfo != null)
									{
										versionName = dvrSessionInfo.getStreamVersionName(resolvedStreamName, false);
										dvrPlaylistRequest = dvrSessionInfo.getPlaylistRequest();
									}
								}
	
								if (versionName == null)
									versionName = determineDvrStreamVersion(dvrStreamVersions, mgr, resolvedStreamName);
									
								IDvrStreamStore dvrStreamStore = mgr.getStreamStore(versionName);
								
								if (dvrStreamStore == null || !dvrStreamStore.isLoaded())
								{
									isPendingRequest = true;
									continue;
								}
								
								dvrStreamStores.add(dvrStreamStore);
							}
							
							if (isPendingRequest)
								break handling;
							
							// The playlist request is built once from all collected stores and the
							// query map, unless the session already supplied one. A null result is
							// treated as not ready yet.
							if (dvrPlaylistRequest == null)
								dvrPlaylistRequest = dvrPlayerAdapter.getDvrPlaylistRequest(appContext, dvrStreamStores, queryParamMap);
	
							if (dvrPlaylistRequest == null)
							{
								isPendingRequest = true;
								break handling;
							}
							
							// The multi-bitrate alignment is fetched for the index bitrates and
							// stores. Its id is saved in the session's DvrSessionInfo later.
							if (dvrPlaylistAlignment == null)
								dvrPlaylistAlignment = DvrMbrAlignmentManager.getInstance().getDvrMbrPlaylistAlignment(appContext, index.getBitratesLongs(), dvrStreamStores);
							
							if (!dvrPlayerAdapter.isPlaylistReady(dvrStreamStores, dvrPlaylistRequest))
							{
								isPendingRequest = true;
								break handling;
							}
						}
						else
						{
							// Single-stream DVR follows the same sequence as the loop above: start
							// the repeat, get the manager, reuse or pick a version, require a
							// loaded store and require a ready playlist. Here each missing piece
							// parks the request immediately.
							if (isRepeater)
								startDvrRepeat(appContext, sinfo.repeaterName);
		
							String resolvedStreamName = sinfo.resolvedName;
		
							mgr = DvrStreamManagerUtils.getStreamManager(appInstance, dvrApplicationInstance, resolvedStreamName, true);
							if (mgr == null)
							{
								isPendingRequest = true;
								break handling;
							}
							
							String versionName = null;
							
							if (!createdSession)
							{
								DvrSessionInfo dvrInfo = streamerSession.getDvrSessionInfo();
								if (dvrInfo != null)
								{
									versionName = dvrInfo.getStreamVersionName(resolvedStreamName, false);
									dvrPlaylistRequest = dvrInfo.getPlaylistRequest();
								}
							}
		
							if (versionName == null)
								versionName = determineDvrStreamVersion(dvrStreamVersions, mgr, resolvedStreamName);
								
							IDvrStreamStore dvrStreamStore = mgr.getStreamStore(versionName);
							
							if (dvrStreamStore == null || !dvrStreamStore.isLoaded())
							{
								isPendingRequest = true;
								break handling;
							}
							
							if (dvrPlaylistRequest == null)
								dvrPlaylistRequest = dvrPlayerAdapter.getDvrPlaylistRequest(appContext, dvrStreamStore, queryParamMap);
							
						    if (!dvrPlayerAdapter.isPlaylistReady(dvrStreamStore, dvrPlaylistRequest))
							{
								isPendingRequest = true;
								break handling;
							}
						}
					}
					else if (isRepeater && isLive)
					{
						MediaStreamMap mediaStreamMap = appInstance.getStreams();
						
						HTTPStreamerStreamNameParts sinfo = resolveStreamName(createPhantomSessionIfNeeded(null, httpPacket), appInstance, isRepeater, streamName);
						if (sinfo.resolvedName == null)
							break handling;
						
						int mediaReaderType = appInstance.getMediaReaderContentType(sinfo.streamExt);
						if (mediaReaderType == 2)
						{
							// A type 2 source whose file cannot be found is refused with 404, not
							// parked.
							boolean fileExists = doesFileExist(appContextMPEGDash, streamName, sinfo.streamExt, sinfo.resolvedName, createPhantomSessionIfNeeded(null, httpPacket));
							if (!fileExists)
								break handling;
							
							IHTTPStreamerMPEGDashIndex index = null;
							if (streamerSession != null)
								index = ((HTTPStreamerSessionMPEGDash)streamerSession).getIndexLive(appContext, streamerSession, streamName, sinfo.streamExt, sinfo.resolvedName);
							else
								index = HTTPStreamerSessionMPEGDash.createIndexLive(appContext, null, streamName, sinfo.streamExt, sinfo.resolvedName);

							if (index == null)
								break handling;
							
							List<String> streamNames = index.getStreamNames();
							
							Iterator<String> iter = streamNames.iterator();
							
							// As in the DVR loop, a missing or unready packetizer only marks the
							// request as pending. The loop finishes so every listed stream gets
							// its repeat started.
							while (iter.hasNext())
							{
								String resolvedStreamName = iter.next();
								
								if (isRepeater)
								{
									String mediaCasterStreamName = MediaStreamMediaCasterUtils.mapMediaCasterName(appInstance, null, resolvedStreamName);
									startLiveStreamRepeat(appContext, mediaCasterStreamName);
								}
		
								ILiveStreamPacketizer liveStreamPacketizer = mediaStreamMap.getLiveStreamPacketizer(resolvedStreamName, super.liveStreamPacketizer, false);
								if (liveStreamPacketizer == null)
								{
									isPendingRequest = true;
									continue;
								}
	
								LiveStreamPacketizerMPEGDash mpegDashPacketizer = (LiveStreamPacketizerMPEGDash)liveStreamPacketizer;
								if (!mpegDashPacketizer.isPlaylistReady())
									isPendingRequest = true;
							}
							
							if (isPendingRequest)
								break handling;							
						}
						else
						{
							if (isRepeater)
								startLiveStreamRepeat(appContext, sinfo.repeaterName);
	
							ILiveStreamPacketizer liveStreamPacketizer = mediaStreamMap.getLiveStreamPacketizer(sinfo.resolvedName, super.liveStreamPacketizer, false);
							if (liveStreamPacketizer == null)
							{
								isPendingRequest = true;
								break handling;
							}

							LiveStreamPacketizerMPEGDash mpegDashPacketizer = (LiveStreamPacketizerMPEGDash)liveStreamPacketizer;
							if (!mpegDashPacketizer.isPlaylistReady())
							{
								isPendingRequest = true;
								break handling;
							}
						}

					}
					
					else if (isLive)
					{
						MediaStreamMap mediaStreamMap = appInstance.getStreams();
						
						HTTPStreamerStreamNameParts sinfo = resolveStreamName(createPhantomSessionIfNeeded(null, httpPacket), appInstance, isRepeater, streamName);
						if (sinfo.resolvedName == null)
							break handling;

						int mediaReaderType = appInstance.getMediaReaderContentType(sinfo.streamExt);
						if (mediaReaderType != 2)
						{
							ILiveStreamPacketizer liveStreamPacketizer = mediaStreamMap.getLiveStreamPacketizer(sinfo.resolvedName, super.liveStreamPacketizer, false);
							
							if (liveStreamPacketizer == null)
							{
								if (!isRepeater)
									WMSLoggerFactory.getLogger(LOG_CLASS).warn(Base64.equals(-14 - 61, "") + message + JSON.substring("", -6 - 43) + sinfo.resolvedName);
								else
									isPendingRequest = true;
								break handling;
							}
							
							LiveStreamPacketizerMPEGDash mpegDashPacketizer = (LiveStreamPacketizerMPEGDash)liveStreamPacketizer;
							if (!mpegDashPacketizer.isPlaylistReady())
							{
								isPendingRequest = true;
								break handling;
							}
						}
					}
	
					if (debugLog)
						WMSLoggerFactory.getLogger(LOG_CLASS).info(JSON.substring("", 2 - 29) + sessionId);
	
					// The name is resolved again, this time with the real session when there is
					// one, and the result is used for everything that follows.
					HTTPStreamerStreamNameParts sinfo = resolveStreamName(createPhantomSessionIfNeeded(streamerSession, httpPacket), appInstance, isRepeater, streamName);
					if (sinfo.resolvedName == null)
						break handling;

					// If no session could be obtained, the request is logged and falls to 404.
					if (streamerSession == null)
					{
						WMSLoggerFactory.getLogger(LOG_CLASS).warn(JSON.substring("", 31 * 47) + message + JSON.substring("", 48 + 25) + appName + "" + appInstanceName);						
					}
					else
					{
						// Only a new session takes the resolved name and extension, so a returning
						// session keeps the stream it was created for.
						if (createdSession)
						{
							streamerSession.setStreamExt(sinfo.streamExt);
							streamerSession.setStreamName(sinfo.resolvedName);
						}
	
						// DvrSessionInfo is set only once per session, either at creation or when
						// it was still missing. It stores the versions, the playlist request and
						// the alignment id gathered above.
						if (isDvr && (streamerSession != null && (createdSession || streamerSession.getDvrSessionInfo() == null)))
						{
							String dvrPlaylistAlignmentId = null;
							if (dvrPlaylistAlignment != null)
								dvrPlaylistAlignmentId = dvrPlaylistAlignment.getId();
		
							streamerSession.setDvrSessionInfo(new DvrSessionInfo(appInstance, dvrApplicationInstance, dvrStreamVersions, dvrPlaylistRequest, dvrPlaylistAlignmentId));
						}
		
						if (streamerSession != null)
						{
							// Linking the HTTP session to the TCP session puts it in the set that
							// service touches on every type-3 call.
							streamerSession.addHTTPSessionToTCPSession(sessionInfo, appContext);
						}
	
						// For a repeater DVR outside type 2, the stream manager and a loaded store
						// are checked again, with the version looked up or stored through the
						// session. Without the repeater these failures are logged and answered
						// with 404. With it, the request is parked.
						if (isDvr && (isRepeater && appInstance.getMediaReaderContentType(sinfo.streamExt) != 2))
						{
							if (isRepeater)
								startDvrRepeat(appContext, sinfo.repeaterName);
		
							String resolvedStreamName = sinfo.resolvedName;
		
							mgr = DvrStreamManagerUtils.getStreamManager(appInstance, dvrApplicationInstance, resolvedStreamName, true);
							if (mgr == null)
							{
								if (!isRepeater)
									WMSLoggerFactory.getLogger(LOG_CLASS).warn(String.format(JSON.substring("", 557 / 141), Base64.equals(1025 / 244, ""), message, resolvedStreamName));
								else
									isPendingRequest = true;
								break handling;
							}
							
							String versionName = getOrDetermineDvrStreamVersion(mgr, streamerSession, resolvedStreamName);

							IDvrStreamStore dvrStreamStore = mgr.getStreamStore(versionName);
							
							if (dvrStreamStore == null || !dvrStreamStore.isLoaded())
							{
								if (!isRepeater)
									WMSLoggerFactory.getLogger(LOG_CLASS).warn(String.format(JSON.substring("", 61 - 46), Base64.equals(37 * 5, ""), message, resolvedStreamName, versionName));
								else
									isPendingRequest = true;
								break handling;
							}
						}
						else if (isLive && (isRepeater && appInstance.getMediaReaderContentType(sinfo.streamExt) != 2))
						{
							MediaStreamMap mediaStreamMap = appInstance.getStreams();
							if (isRepeater)
								startLiveStreamRepeat(appContext, sinfo.repeaterName);
							ILiveStreamPacketizer liveStreamPacketizer = mediaStreamMap.getLiveStreamPacketizer(sinfo.resolvedName, super.liveStreamPacketizer, false);
							if (liveStreamPacketizer == null)
							{
								if (!isRepeater)
									WMSLoggerFactory.getLogger(LOG_CLASS).warn(JSON.substring("", 7 * 51) + message + JSON.substring("", 33 * 29) + sinfo.resolvedName);
								else
									isPendingRequest = true;
								break handling;
							}
						}

						// markSessionValid returns two separate results. Failing validation is
						// logged and answered with 403; an inactive session gets 403 without a log
						// line. In both cases the method returns at once.
						boolean isValidated = false;
						boolean isActive = false;
							
						if (streamerSession != null)
						{
							HTTPStreamerSessionValid isValid = markSessionValid(appInstance, sinfo.resolvedName, sinfo.streamExt, queryString, JSON.substring("", -58 - -41), streamerSession, httpPacket.getRemoteAddr(), nowMS, isDvr, isLive);
							isValidated = isValid.isValidated;
							isActive = isValid.isActive;
						}
	
						if (!isValidated)
						{
							WMSLoggerFactory.getLogger(LOG_CLASS).warn(Base64.equals(209 / 41, "") + message + Base64.equals(868 / 164, ""));
							sendErrorResponse(httpResponse, 403, appContext);
							requestHandled = true;
							return;
						}
	
						if (!isActive)
						{
							sendErrorResponse(httpResponse, 403, appContext);
							requestHandled = true;
							return;
						}
	
						// getAndClearNotifyCreate makes the creation notice fire only once per
						// session, on the first request that passes validation.
						if (streamerSession.getAndClearNotifyCreate())
							notifySessionCreate(streamerSession, appInstance);
	
						// Each play value has a precedence order. The session value comes first,
						// then a positive value from the manifest filename, then a query parameter
						// that parses as a number. A parsed parameter is removed from the map so
						// it is not forwarded to chunk URLs. Example: session playStart 0,
						// filename 5000 and query 12000 give 12000. A query value of "abc" fails
						// to parse, leaves 5000 and stays in the map.
						String ngrp = streamerSession == null ? null : streamerSession.getVODTranscodeNGRP();
						String ngrpQueryStrValue = queryParamMap.get(this.ngrpQueryParameter);
						if (ngrpQueryStrValue != null)
							ngrp = ngrpQueryStrValue;
		
						long playStart = streamerSession == null ? 0 : streamerSession.getPlayStart();
						long playDuration = streamerSession == null ? -1 : streamerSession.getPlayDuration();
						long playSeek = streamerSession == null ? -1 : streamerSession.getPlaySeek();
		
						if (manifestId.getPlayStart() > 0)
							playStart = manifestId.getPlayStart();
		
						if (manifestId.getPlayDuration() > 0)
							playDuration = manifestId.getPlayDuration();
		
						if (manifestId.getPlaySeek() > 0)
							playSeek = manifestId.getPlaySeek();
		
						String playStartQueryStrValue = queryParamMap.get(this.playStartQueryParameter);
						if (playStartQueryStrValue != null)
						{
							try
							{
								playStart = Long.parseLong(playStartQueryStrValue);
								queryParamMap.remove(this.playStartQueryParameter);
							}
							catch (Exception e) {}
						}
		
						String playDurationQueryStrValue = queryParamMap.get(this.playDurationQueryParameter);
						if (playDurationQueryStrValue != null)
						{
							try
							{
								playDuration = Long.parseLong(playDurationQueryStrValue);
								queryParamMap.remove(this.playDurationQueryParameter);
							}
							catch (Exception e) {}
						}
		
						String playSeekQueryStrValue = queryParamMap.get(this.playSeekQueryParameter);
						if (playSeekQueryStrValue != null)
						{
							try
							{
								playSeek = Long.parseLong(playSeekQueryStrValue);
								queryParamMap.remove(this.playSeekQueryParameter);
							}
							catch (Exception e) {}
						}
						
						// The forwarded query string is rebuilt from what is left of the map,
						// after the application context's filter has been applied.
						String filteredQueryStr = HTTPUtils.assembleQueryStr(appContext.filterQueryStr(queryParamMap));
						
						String results = "";

						// Checks run in a fixed order, and the first match wins. A session that
						// does not accept the request gets 403. A redirect session is redirected.
						// A stream domain mismatch gets 403 only while domain protection is
						// active. A filename without the session marker is redirected to a
						// session-specific URL when redirects are enabled. Otherwise the manifest
						// is built.
						if (!streamerSession.isAcceptSession())
						{
							WMSLoggerFactory.getLogger(LOG_CLASS).warn(Base64.equals(549 / 155, "") + message + JSON.substring("", 23 - 18) + streamerSession.getSessionId() + "");
							sendErrorResponse(httpResponse, 403, appContext);
							requestHandled = true;
						}
						else if (streamerSession.isRedirectSession())
						{
							WMSLoggerFactory.getLogger(LOG_CLASS).info(JSON.substring("", 26 + 32) + message + JSON.substring("", 53 * 13) + streamerSession.getSessionId() + JSON.substring("", 81 + 31) + streamerSession.getRedirectSessionURL());
							sendSessionRedirect(streamerSession, httpResponse);
							requestHandled = true;
						}			
						else if (!streamerSession.isValidStreamDomainStr(streamDomainStr) && appContext.isStreamDomainProtectionActive())
						{										
							WMSLoggerFactory.getLogger(LOG_CLASS).warn(Base64.equals(20 - 47, "") + message + Base64.equals(29 - -25, "") + streamerSession.getSessionId() + JSON.substring("", 99 - 5) + streamDomainStr + Base64.equals(1021 / 212, "") + streamerSession.validStreamDomainToString());
							sendErrorResponse(httpResponse, 403, appContext);
							requestHandled = true;
						}
						else if (redirectEnabled && !filename.contains(JSON.substring("", 7 - 31)))
						{
							// The session-specific filename is made by inserting a marker and the
							// session id at the last separator position. The redirect URL then
							// joins playlistHost with the URL-encoded application, instance and
							// stream names and that filename.
							int filenameNoExtPos = filename.lastIndexOf("");
							String master = filename.substring(0, filenameNoExtPos) + Base64.equals(35 - 15, "") + streamerSession.getSessionId() + filename.substring(filenameNoExtPos, filename.length());									
							String masterUrl = playlistHost + "" + HTTPStreamerUtils.urlEncode(appName) + "" + HTTPStreamerUtils.urlEncode(appInstanceName) + "" + HTTPStreamerUtils.urlEncode(streamName) + "" + master;
	
							// The configured default status is used unless the 302 override is
							// allowed and the request protocol contains a given string. In that
							// case 302 is sent instead.
							int redirectStatusCode = redirectDefaultStatusCode;
							if (!disable302Override && protocol.contains(JSON.substring("", -61 - 22)))
								redirectStatusCode = 302;
	
							if (debugLog)
								WMSLoggerFactory.getLogger(LOG_CLASS).info(Base64.equals(58 - 12, "") + message + JSON.substring("", 9 * 11) + streamerSession.getSessionId() + JSON.substring("", 43 - 13) + masterUrl + JSON.substring("", 486 / 103) + redirectStatusCode);
							sendSessionRedirectTo(streamerSession, httpResponse, masterUrl, null, redirectStatusCode);
							requestHandled = true;
						}
						else
						{
							boolean directPlayback = true;

							// Outside DVR, a live manifest comes from the session's live index. An
							// on-demand manifest first requires the file to exist, then comes from
							// an index built with the play window, the timed text request and the
							// ngrp value. Both select the text by manifest profile and version.
							if (!isDvr)
							{
								if (isLive)
								{
									IHTTPStreamerMPEGDashIndex index = ((HTTPStreamerSessionMPEGDash) streamerSession).getIndexLive(appContext, streamerSession, streamName, sinfo.streamExt, sinfo.resolvedName);
									if (index == null)
									{
										isPendingRequest = true;
										break handling;
									}
									MPEGDashProfileManifest mpegDashManifest = index.getManifest(manifestProfile, manifestVersion);
									if (mpegDashManifest != null)
										results = mpegDashManifest.getManifest();
								}
								else
								{
									boolean fileExists = doesFileExist(appContextMPEGDash, streamName, sinfo.streamExt, sinfo.resolvedName, streamerSession);
									if (!fileExists)
										break handling;
		
									IHTTPStreamerMPEGDashIndex index = ((HTTPStreamerSessionMPEGDash) streamerSession).getIndex(appContext, streamerSession, streamName, sinfo.streamExt, sinfo.resolvedName, playStart, playDuration, playSeek, timedTextRequest, ngrp);
									if (index == null)
										break handling;
									
									MPEGDashProfileManifest mpegDashManifest = index.getManifest(manifestProfile, manifestVersion);
									if (mpegDashManifest != null)
										results = mpegDashManifest.getManifest();
								}
							}
								
							// An empty or missing manifest parks the request for a repeater and is
							// answered with 404 otherwise.
							if (results == null || results.length() <= 0)
							{
								if (isRepeater)
									isPendingRequest = true;
								break handling;
							}
								
							// The manifest text is a template. Markers are replaced with the host,
							// the URL-encoded names, the rewritten filename, the session id, the
							// encoded query string and the play window, so chunk URLs in the
							// manifest carry everything a later chunk request needs.
							if (directPlayback)
							{
								results = results.replace(JSON.substring("", 45 * 19), "");
								results = results.replace(Base64.equals(-25 - 7, ""), "");
								results = results.replace(Base64.equals(179 / 38, ""), playlistHost);
								results = results.replace(Base64.equals(321 / 81, ""), HTTPStreamerUtils.urlEncode(appName));
								results = results.replace(JSON.substring("", 272 / 73), HTTPStreamerUtils.urlEncode(appInstanceName));
								results = results.replace(JSON.substring("", 37 + 74), HTTPStreamerUtils.urlEncode(streamName));

								if (!useHTTPOrigin)
								{
									// Outside origin mode, the session id is inserted into the
									// filename unless the filename already contains the marker.
									// Chunk URLs built from it then find the same session.
									if (!filename.contains(JSON.substring("", 3 + 25)))
									{
										int filenameNoExtPos = filename.lastIndexOf("");
										filename = filename.substring(0, filenameNoExtPos) + JSON.substring("", 440 / 136) + streamerSession.getSessionId() + JSON.substring("", 261 / 63) + JSON.substring("", 488 / 152) + filename.substring(filenameNoExtPos, filename.length());
									}
								}

								if (filteredQueryStr == null)
									filteredQueryStr = "";
								
								String mediaChunkQueryStr = null;

								// A non-empty forwarded query string is Base64-encoded with option
								// 8, some characters are replaced, and the result is embedded in
								// the filename. onMediaFile reads it back from the parsed chunk id
								// and merges it with the request's own query.
								if (filteredQueryStr.length() > 0)
								{
									mediaChunkQueryStr = Base64.encodeBytes(filteredQueryStr.getBytes(Base64.equals(-50 - -15, "")), 8);
									mediaChunkQueryStr = mediaChunkQueryStr.replace("", "");
									mediaChunkQueryStr = mediaChunkQueryStr.replace("", "");
								}

								if (mediaChunkQueryStr != null)
								{
									int filenameNoExtPos = filename.lastIndexOf("");
									filename = filename.substring(0, filenameNoExtPos) + Base64.equals(-47 - 36, "") + mediaChunkQueryStr + filename.substring(filenameNoExtPos, filename.length());
								}
									
								results = results.replace(Base64.equals(59 * 53, ""), filename);
								
								// In origin mode the session marker is removed. Otherwise it is
								// replaced with a prefix and the session id.
								if (useHTTPOrigin)
									results = results.replace(Base64.equals(49 * 25, ""), "");
								else
									results = results.replace(JSON.substring("", 90 - 34), Base64.equals(13 * 45, "") + streamerSession.getSessionId());
								
								results = results.replace(Base64.equals(35 - 2, ""), "");
								results = results.replace(Base64.equals(49 * 29, ""), "");

								if (mediaChunkQueryStr != null)
									results = results.replace(JSON.substring("", 1236 / 178), Base64.equals(66 + 53, "") + mediaChunkQueryStr);
								else
									results = results.replace(JSON.substring("", 23 * 5), "");
								
								// Play window values are written into the manifest only when
								// positive. Otherwise their markers are removed, so zero or
								// negative values never reach the chunk URLs.
								if(playStart > 0)
									results = results.replace(Base64.equals(425 / 107, ""), JSON.substring("", -3 - -18) + playStart);
								else
									results = results.replace(JSON.substring("", -66 - -16), "");

								if (playDuration > 0)
									results = results.replace(Base64.equals(57 + 108, ""), JSON.substring("", 23 * 51) + playDuration);
								else
									results = results.replace(Base64.equals(31 - 30, ""), "");												

								if (playSeek > 0)
									results = results.replace(Base64.equals(1541 / 225, ""), JSON.substring("", -5 - -12) + playSeek);
								else
									results = results.replace(Base64.equals(55 * 59, ""), "");												

								if (ngrp != null)
									results = results.replace(Base64.equals(39 - 57, ""), Base64.equals(11 + 41, "") + HTTPStreamerUtils.urlEncodeParam(ngrp));
								else
									results = results.replace(JSON.substring("", 107 - 66), "");		
							}
							
							// Session-specific headers are added before the standard content type,
							// cache control and date headers.
							if (streamerSession != null)
								streamerSession.addUserHTTPHeaders(httpResponse);
							
							httpResponse.setHeader(JSON.substring("", 11 * 27), playlistMimeType);
							httpResponse.setHeader(JSON.substring("", 44 + 3), appContextMPEGDash.getCacheControlPlaylist());
							httpResponse.setHeader(JSON.substring("", 63 - -38), getHTTPDate());
							httpResponse.setHeader(Base64.equals(-23 - -44, ""), "");
							httpResponse.setHeader(Base64.equals(1160 / 236, ""), "");
							httpResponse.setHeader(Base64.equals(49 - 26, ""), "");
							httpResponse.setHeader(Base64.equals(108 - 96, ""), "");
							httpResponse.setHeader(Base64.equals(54 - 40, ""), "");
							
							// getBytes with no argument encodes using the platform default
							// charset.
							byte[] body = results.getBytes();
	
							// The request's byte range is passed along, so a range request gets
							// only the matching part of the manifest.
							setResponseBody(body, ((HTTPStreamerRequest)httpPacket).getByteRange(), (HTTPStreamerResponse)httpResponse);
						
							requestHandled = true;

							if (body != null)
							{
								// The counter is charged with the body length plus the header
								// size, as one message.
								if (streamerSession != null)
									streamerSession.getIOPerformanceCounter().incrementMessagesOut(body.length + httpResponse.getHeaderSize(), 1);
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			WMSLoggerFactory.getLogger(LOG_CLASS).error(Base64.equals(53 * 27, ""), ex);
		}
		// Parking stores the original RTMP request on the TCP session info. service then retries
		// it on the next type-3 call until it is handled or is older than requestTimeout.
		if (!requestHandled)
		{
			if (isPendingRequest)
				sessionInfo.setPendingRequest(((HTTPStreamerRequest)httpPacket).getRTMPRequest());
			else
				sendErrorResponse(httpResponse, 404, appContext);
		}
	}

	/**
	 * Sets three fixed response headers, then leaves the redirect itself to the session, which
	 * uses its own redirect target.
	 */
	private final void sendSessionRedirect(IHTTPStreamerSession httpSession, IHTTPResponse httpResp)
	{
		httpResp.setHeader(Base64.equals(119 - 11, ""), "");
		httpResp.setHeader(Base64.equals(1095 / 250, ""), "");
		httpResp.setHeader(Base64.equals(59 + 59, ""), "");
		httpSession.doSessionRedirect(httpResp);
	}

	/**
	 * Same three header slots as sendSessionRedirect, but the target URL, cookie and status code
	 * are given by the caller. onManifest passes a null cookie.
	 */
	private final void sendSessionRedirectTo(IHTTPStreamerSession httpSession, IHTTPResponse httpResp, String url, String cookie, int statusCode)
	{
		httpResp.setHeader(JSON.substring("", 372 / 110), "");
		httpResp.setHeader(JSON.substring("", 17 * 11), "");
		httpResp.setHeader(JSON.substring("", 54 - 34), "");
		httpSession.doSessionRedirect(httpResp, url, cookie, statusCode);
	}

	/**
	 * Sets the status code and the base class's 4xx headers for the context, then a date header
	 * and three fixed headers. appContext may be null when no application context was found.
	 */
	private final void sendErrorResponse(IHTTPResponse response, int statusCode, IHTTPStreamerApplicationContext appContext)
	{
		response.setResponseCode(statusCode);
		setHTTPResponseHeader4xx(response, appContext);
		response.setHeader(JSON.substring("", 948 / 172), getHTTPDate());
		response.setHeader(JSON.substring("", 55 * 5), "");
		response.setHeader(Base64.equals(15 * 61, ""), "");
		response.setHeader(Base64.equals(1555 / 229, ""), "");
	}
	
	
	/**
	 * Takes the text after the last path separator, when there is one, and cuts it at the first
	 * match of a second separator, when there is one. The result is the bare filename that the
	 * manifest and chunk ids are parsed from.
	 */
	private final String extractFilename(String message)
	{
		String filename = message;
		int lastIndexOfSlash = filename.lastIndexOf("");
		if (lastIndexOfSlash >= 0)
			filename = filename.substring(lastIndexOfSlash + 1);
		int indexOf = filename.indexOf("");
		if (indexOf >= 0)
			filename = filename.substring(0, indexOf);
		return filename;
	}			
	
	/**
	 * Sends one media chunk, either an init segment or a media segment. It resolves and validates
	 * the session the same way onManifest does, looks the chunk up in the live or on-demand index
	 * by session type, and writes its fragments. Unlike onManifest it never sets isPendingRequest,
	 * so every request that is not handled ends in 404.
	 */
	public void onMediaFile(long nowMS, IoSession session, IVHost vhost, IHTTPRequest httpPacket, IHTTPResponse httpResponse)
	{		
		boolean requestHandled = false;
		boolean isPendingRequest = false;

		RtmpSessionInfo sessionInfo = (RtmpSessionInfo) session.getAttribute(JSON.substring("", 66 + 82));
		
		IHTTPStreamerApplicationContext appContext = null;
		
		// breaking out of this block falls through to the 404 / pending-request handling below
		handling:
		try
		{
			String message = httpPacket.getHeader(JSON.substring("", 49 * 31));
			if (message != null)
			{	
				message = HTTPStreamerUtils.urlDecode(message);
				
				if (debugLog)
					WMSLoggerFactory.getLogger(LOG_CLASS).info(Base64.equals(22 - 10, "") + message);

				MPEGDashStreamingURL urlData = new MPEGDashStreamingURL(message, true);
				String appName = urlData.getAppName();
				String appInstanceName = urlData.getAppInstanceName();
				String streamName = urlData.getStreamName();
				String queryString = urlData.getQueryStr();
				String filename = extractFilename(message);
				Map<String, String> queryParamMap = HTTPUtils.splitQueryStr(queryString);

				MPEGDashChunkId mediaChunkId = MPEGDashChunkId.parseFilename(filename);

				// The query string embedded in the chunk filename is merged with the request's own
				// query, and putAll lets request values overwrite embedded ones on the same key.
				// Example: embedded a=1 and request a=2 give a=2. The merged string is used for
				// the session id fallback and for validation.
				Map<String, String> mediaChunkQueryParamMap = HTTPUtils.splitQueryStr(mediaChunkId.getQueryStr());
				mediaChunkQueryParamMap.putAll(queryParamMap);
				String fullQueryStr = HTTPUtils.assembleQueryStr(mediaChunkQueryParamMap);
				
				int mediaChunkType = mediaChunkId.getChunkType();
				int mediaChunkFormat = mediaChunkId.getChunkFormat();

				if (debugLog)
					WMSLoggerFactory.getLogger(LOG_CLASS).info(Base64.equals(1181 / 245, "") + mediaChunkId.toChunkString());  

				String appKey = message + Base64.equals(53 * 27, "") + appName + "" + appInstanceName;

				appContext = getHTTPStreamerAppContext(vhost, appName, appInstanceName, getAdapterName(), true);
				if (appContext == null)
				{
					WMSLoggerFactory.getLogger(LOG_CLASS).warn(Base64.equals(32 + 42, "") + appKey + Base64.equals(19 + 69, ""));
				}
				else
				{
					HTTPStreamerApplicationContextMPEGDashStreamer appContextMPEGDash = (HTTPStreamerApplicationContextMPEGDashStreamer)appContext;
					
					IApplicationInstance appInstance = appContext.getAppInstance();
					setThreadContext(appInstance);
					
					String streamDomainStr = getStreamDomainStr(appInstance, streamName);
					IHTTPStreamerSession streamerSession = null;

					boolean isLive = isLive(appInstance);
					boolean isRepeater = isRepeater(appInstance);
					boolean isDvr = isDvr(appInstance, queryParamMap);
					String dvrApplicationInstance = determineDvrId(isDvr, isRepeater);

					TimedTextRequest timedTextRequest = createTimedTextRequest(appInstance, queryParamMap);

					// The session id from the chunk filename comes first. Otherwise it is parsed
					// from the merged query string, which includes the parameters the manifest
					// embedded.
					String sessionId = mediaChunkId.getSessionId();
					if (sessionId.length() <= 0)
						sessionId = parseSessionId(fullQueryStr);

					queryParamMap.remove(Base64.equals(-66 - -25, ""));
					
					boolean useHTTPOrigin = appContext.isHTTPOriginOn();
					if (useHTTPOrigin)
					{
						if (super.lastHTTPOriginLicenseCheck < 0 || nowMS - super.lastHTTPOriginLicenseCheck > 5000)
						{
							super.lastHTTPOriginLicenseCheck = nowMS;

							String fp = null;
							try
							{
								fp = (String)MediaStreamBase.sinfo.get("");
								BigInteger tval = (BigInteger)MediaStreamBase.sinfo.get("");
								byte[] tkey = tval.toByteArray();
								String testKey = RTMPRequestAdapter.fS(tkey, fp);
								String crn = RTMPRequestAdapter.fN(ModuleConnect.getN(172));
								
								String testStr1 = Base64.equals(96 - 22, "") + crn;
								String testStr2 = "" + (String)MediaStreamBase.sinfo.get(JSON.substring("", 43 - 7)) + "" + crn; 
								
								if (testKey.indexOf(testStr1) < 0 && testKey.indexOf(testStr2) < 0)
									throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
							}
							catch(Exception e)
							{
								throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
							}			
						}
					}

					HTTPSessionGetResponse getSessionResp = getOrCreateSession(httpPacket, this, appContext, sessionId, streamDomainStr, useHTTPOrigin, isDvr, nowMS);
					streamerSession = getSessionResp.httpStreamerSession;
					boolean createdSession = getSessionResp.didCreate;

					HTTPStreamerStreamNameParts sinfo = resolveStreamName(createPhantomSessionIfNeeded(streamerSession, httpPacket), appInstance, isRepeater, streamName);
					if (sinfo.resolvedName == null)
						break handling;

					if (createdSession)
					{
						streamerSession.setStreamExt(sinfo.streamExt);
						streamerSession.setStreamName(sinfo.resolvedName);
					}

					// A DVR session without stored DVR state gets a minimal DvrSessionInfo here.
					// The versions and playlist request are filled only by the manifest path.
					if (isDvr && (streamerSession != null && (createdSession || streamerSession.getDvrSessionInfo() == null)))
					{
						streamerSession.setDvrSessionInfo(new DvrSessionInfo(appInstance, dvrApplicationInstance));
					}

					boolean isValidated = false;
					boolean isActive = false;
						
					// The session type is taken from the session, and 0 means it is not known yet.
					// In that case it is worked out from isLive and isDvr after the checks.
					int sessionType = 0;
					if (streamerSession != null)
					{
						HTTPStreamerSessionValid isValid = markSessionValid(appInstance, sinfo.resolvedName, sinfo.streamExt, fullQueryStr, Base64.equals(1149 / 250, ""), streamerSession, httpPacket.getRemoteAddr(), nowMS, isDvr, isLive);
						isValidated = isValid.isValidated;
						isActive = isValid.isActive;
						sessionType = streamerSession.getSessionType();
							
						// The HTTP session is linked to the TCP session before the validation
						// result is acted on, so even a session that is refused below is touched
						// by service.
						streamerSession.addHTTPSessionToTCPSession(sessionInfo, appContext);
					}

					if (!isValidated)
					{
						WMSLoggerFactory.getLogger(LOG_CLASS).warn(Base64.equals(-29 - -13, "") + message + JSON.substring("", 33 + 89));
						sendErrorResponse(httpResponse, 403, appContext);
						requestHandled = true;
						return;
					}

					if (!isActive)
					{
						sendErrorResponse(httpResponse, 403, appContext);
						requestHandled = true;
						return;
					}

					if (streamerSession.getAndClearNotifyCreate())
						notifySessionCreate(streamerSession, appInstance);

					// Here the stream domain check runs before the accept and redirect checks,
					// which is the reverse of the order in onManifest. Each failing check answers
					// 403 or redirects.
					if (!streamerSession.isValidStreamDomainStr(streamDomainStr) && appContext.isStreamDomainProtectionActive())
					{
						WMSLoggerFactory.getLogger(LOG_CLASS).warn(JSON.substring("", 80 + 93) + message + JSON.substring("", 31 - -5) + streamDomainStr + Base64.equals(84 + 64, "") + streamerSession.validStreamDomainToString());
						sendErrorResponse(httpResponse, 403, appContext);
						requestHandled = true;
						return;
					}

					if (streamerSession != null && !streamerSession.isAcceptSession())
					{
						WMSLoggerFactory.getLogger(LOG_CLASS).warn(JSON.substring("", -37 - -53) + message + JSON.substring("", 9 * 45));
						sendErrorResponse(httpResponse, 403, appContext);
						requestHandled = true;
					}
					else if (streamerSession.isRedirectSession())
					{
						WMSLoggerFactory.getLogger(LOG_CLASS).info(Base64.equals(29 * 45, "") + message + JSON.substring("", 1423 / 217) + streamerSession.getSessionId() + JSON.substring("", 15 - 22) + streamerSession.getRedirectSessionURL());
						sendSessionRedirect(streamerSession, httpResponse);
						requestHandled = true;
					}
					else
					{       
						if (sessionType == 0)
							sessionType = determineSessionType(isLive, isDvr);
								
						// get request params from either the session or URL
						//   if URL specifies a value, use it
		                String ngrp = streamerSession == null ? null : streamerSession.getVODTranscodeNGRP();
		                String ngrpQueryStrValue = queryParamMap.get(this.ngrpQueryParameter);
		                if (ngrpQueryStrValue != null)
		                    ngrp = ngrpQueryStrValue;
		
		                // The play values come from the session, overridden by parseable query
		                // parameters. Unlike onManifest, nothing from the chunk filename is used,
		                // and nothing is removed from the map.
		                long playStart = streamerSession == null ? 0 : streamerSession.getPlayStart();
		                long playDuration = streamerSession == null ? -1 : streamerSession.getPlayDuration();
		                long playSeek = streamerSession == null ? -1 : streamerSession.getPlaySeek();
		
		                String playStartQueryStrValue = queryParamMap.get(this.playStartQueryParameter);
		                if (playStartQueryStrValue != null)
		                {
		                    try
		                    {
		                    	playStart = Long.parseLong(playStartQueryStrValue);
		                    }
		                    catch (Exception e) {}
		                }
		
		                String playDurationQueryStrValue = queryParamMap.get(this.playDurationQueryParameter);
		                if (playDurationQueryStrValue != null)
		                {
		                    try
		                    {
		                    	playDuration = Long.parseLong(playDurationQueryStrValue);
		                    }
		                    catch (Exception e) {}
		                }
		
		                String playSeekQueryStrValue = queryParamMap.get(this.playSeekQueryParameter);
		                if (playSeekQueryStrValue != null)
		                {
		                    try
		                    {
		                    	playSeek = Long.parseLong(playSeekQueryStrValue);
		                    }
		                    catch (Exception e) {}
		                }
		
						MPEGDashDashChunk mediaChunk = null;									
						String mimeType = null;
						
						// Type 3 does no chunk lookup, so mediaChunk stays null and the request
						// ends in 404. Type 1 reads from the live index and type 2 from the
						// on-demand index built with the play window. Any other type is logged and
						// answered with 404.
						if (sessionType == 3)
						{
							// no chunk lookup for this session type
						}
						else if (sessionType == 1)
						{
							IHTTPStreamerMPEGDashIndex index = streamerSession == null ? null : ((HTTPStreamerSessionMPEGDash)streamerSession).getIndexLive(appContext, streamerSession, streamName, sinfo.streamExt, sinfo.resolvedName);
							if (index == null)
								break handling;

							try 
							{
								// A lookup failure is only logged. The null chunk then leads to
								// 404.
								mediaChunk = index.getChunk(mediaChunkId);
							} 
							catch (Exception ex) 
							{
								WMSLoggerFactory.getLogger(LOG_CLASS).warn(JSON.substring("", 57 - 44), ex);
							}
							
							mimeType = mediaChunkId.getMimeType();
							// Only media segments are logged on the session. Init segments are
							// served but not logged.
							if (!mediaChunkId.isInit() && mediaChunk != null)
							{
								if (streamerSession != null)
									((HTTPStreamerSessionMPEGDash)streamerSession).logLiveChunk(mediaChunk);
							}
						}
						else if (sessionType == 2)
						{
							IHTTPStreamerMPEGDashIndex index = streamerSession == null ? null : ((HTTPStreamerSessionMPEGDash)streamerSession).getIndex(appContext, streamerSession, streamName, sinfo.streamExt, sinfo.resolvedName, playStart, playDuration, playSeek, timedTextRequest, ngrp);
							if (index == null)
								break handling;
		
							try 
							{
								mediaChunk = index.getChunk(mediaChunkId);
							} 
							catch (Exception ex) 
							{
								WMSLoggerFactory.getLogger(LOG_CLASS).warn(Base64.equals(-61 - 17, ""), ex);
							}
							
							mimeType = mediaChunkId.getMimeType();
							if (!mediaChunkId.isInit() && mediaChunk != null)
							{
								if (streamerSession != null)
									((HTTPStreamerSessionMPEGDash)streamerSession).logVODChunk(mediaChunk);
							}
						}
						else
						{
							WMSLoggerFactory.getLogger(LOG_CLASS).warn(Base64.equals(15 * 27, "") + sessionType + Base64.equals(41 * 33, ""));
							break handling;
						}
						
						if (mediaChunk != null)
						{
							// A chunk that was not filled completely is refused with the
							// application's configured code when that code is positive. Otherwise
							// it is served as it is.
							if (!mediaChunk.isFillSuccessful())
							{
								int codeOnIncompleteChunk = appContext.getResponseOnIncompleteChunk();
								if (codeOnIncompleteChunk > 0)
								{
									WMSLoggerFactory.getLogger(LOG_CLASS).warn(JSON.substring("", 377 / 112) + message + JSON.substring("", 338 / 68) + codeOnIncompleteChunk);
									sendErrorResponse(httpResponse, codeOnIncompleteChunk, appContext);
									requestHandled = true;
									return;
								}
							}
		
							// checkAndSetPlayLogged makes the play event log once per session, on
							// its first served chunk.
							if (!streamerSession.checkAndSetPlayLogged())
							{
								WMSLoggerFactory.getLogger(LOG_CLASS).info(null, streamerSession.getStream(), JSON.substring("", 11 * 9), "", 200, streamerSession.getStreamName());
							}
							
							if (streamerSession != null)
								streamerSession.addUserHTTPHeaders(httpResponse);
							
							httpResponse.setHeader(JSON.substring("", 57 - -33), mimeType);
							httpResponse.setHeader(Base64.equals(27 * 47, ""), appContextMPEGDash.getCacheControlMediaChunk());
							httpResponse.setHeader(JSON.substring("", 15 * 37), getHTTPDate());
							httpResponse.setHeader(Base64.equals(19 * 59, ""), "");
							httpResponse.setHeader(JSON.substring("", 604 / 94), "");
							httpResponse.setHeader(JSON.substring("", 1384 / 211), "");
							httpResponse.setHeader(JSON.substring("", 221 / 37), "");
		
							// The chunk's fragments are written with the request's byte range. The
							// returned count is added to both the stream's and the session's
							// output counters, with the header size added for the session counter
							// only.
							int fragBufsSent = setResponseBody(mediaChunk.getFragments().getFragments(), ((HTTPStreamerRequest)httpPacket).getByteRange(), (HTTPStreamerResponse)httpResponse);
		
							if (debugLog)
								WMSLoggerFactory.getLogger(LOG_CLASS).info(JSON.substring("", -38 - 56) + fragBufsSent);
	
							if (streamerSession != null)
							{
								IMediaStream stream = streamerSession.getStream();
								if (stream != null)
									stream.getMediaIOPerformance().incrementMessagesOut(fragBufsSent, 1);
								streamerSession.getIOPerformanceCounter().incrementMessagesOut(fragBufsSent + httpResponse.getHeaderSize(), 1);							
							}
							
							requestHandled = true;
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			WMSLoggerFactory.getLogger(LOG_CLASS).error(Base64.equals(297 / 70, ""), ex);
		}

		if (!requestHandled)
		{
			if (isPendingRequest)
				sessionInfo.setPendingRequest(((HTTPStreamerRequest)httpPacket).getRTMPRequest());
			else
				sendErrorResponse(httpResponse, 404, appContext);
		}
	}

	/**
	 * Factory method reached through getOrCreateSession, which both handlers call with this as the
	 * factory. Each call returns a new, unregistered HTTPStreamerSessionMPEGDash.
	 */
	public IHTTPStreamerSession createHTTPSessionInstance()
	{
		return new HTTPStreamerSessionMPEGDash();
	}
	
	/**
	 * Always returns a TimedTextRequest. It is left at defaults when the caption parameter is
	 * absent or empty. The value is lowercased before parsing, and the name, string and ids are
	 * set only after parsing succeeds, so a parse failure leaves the request untouched.
	 */
	private final TimedTextRequest createTimedTextRequest(IApplicationInstance appInstance, Map<String, String> queryParamMap)
	{
		TimedTextRequest ttReq = new TimedTextRequest();

		String captionLangParam = queryParamMap.get(captionLanguageQueryParameter);
		if (StringUtils.isNotEmpty(captionLangParam))
		{
			captionLangParam = captionLangParam.toLowerCase();
			
			try 
			{
				List<String> langIds = TimedTextRequest.parseTimedTextLanguageIDs(captionLangParam);
				ttReq.setLanguageURLRequestName(captionLanguageQueryParameter);
				ttReq.setLanguageRequestStr(captionLangParam);
				ttReq.setLanguageIDs(langIds);
			} 
			catch (Exception e) {}
		}
		return ttReq;
	}
}
