/*
 * Serves HTTP streaming requests for live, repeater, DVR and on-demand content, and routes each
 * one to a playlist, media-fragment or crossdomain handler. service is the entry point: type 3
 * messages retry a stored pending request or enforce TCP idle and stall timeouts, and all other
 * messages go through serviceMsg, which classifies the path. The handlers share the
 * RtmpSessionInfo attribute of the IoSession, which holds the close-on-idle flag, the pending
 * request and the HTTP sessions bound to the connection. When a stream, packetizer or DVR store is
 * not ready, a handler sets its pending flag so its finally block parks the request for the next
 * service tick; otherwise any unprocessed request ends in a 404. Playlist requests create the
 * per-session DVR state (stream versions, playlist request, alignment id) that later fragment
 * requests reuse.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.httpstreamer;

import com.lanteza.util.Base64;
import com.lanteza.util.HTTPUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.dvr.DvrChunk;
import com.lanteza.wms.dvr.DvrManifestEntry;
import com.lanteza.wms.dvr.DvrPlaylistRequest;
import com.lanteza.wms.dvr.DvrStreamManagerUtils;
import com.lanteza.wms.dvr.IDvrStreamManager;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.dvr.mbr.DvrMbrAlignedEntry;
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
import com.lanteza.wms.httpstreamer.sanjosestreaming.dvr.DvrPlayerAdapterSanJose;
import com.lanteza.wms.httpstreamer.sanjosestreaming.file.IHTTPStreamerSanJoseIndex;
import com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer.LiveStreamPacketizerSanJose;
import com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer.LiveStreamPacketizerSanJoseChunk;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.module.ModuleCore;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.mina.common.IoSession;

public class HTTPStreamerAdapterSanJoseStreamer extends HTTPStreamerAdapterBase implements IHTTPSessionFactory {
	/**
	 * Class key passed to WMSLoggerFactory for every log line this adapter writes.
	 */
	private static final Class<HTTPStreamerAdapterSanJoseStreamer> selfClass = HTTPStreamerAdapterSanJoseStreamer.class;
	
	/**
	 * Turned on in init from adapter or vhost properties, or whenever the logger is at debug
	 * level; gates the info-level request tracing.
	 */
	protected boolean debugLog = false;
	/**
	 * Read only by getAlignedChunk to log each DVR chunk lookup; init does not set it.
	 */
	protected boolean dvrLog = false;
	
	/**
	 * Age in milliseconds after which onCrossdomain reads the file again. For example, a read at
	 * 10000 serves the cached text until 15000, and the first request after that reads the file
	 * again.
	 */
	public static final int CROSSDOMAIN_READ_FREQUENCY = 5000;
	
	/**
	 * Longest time in milliseconds that a parked pending request may keep being retried by service
	 * before it is dropped with a 404.
	 */
	protected int requestTimeout = 8000;
	/**
	 * Idle milliseconds after which service closes a connection that was flagged close-on-idle
	 * from the request's connection header.
	 */
	protected int tcpTimeToLive = 500;
	/**
	 * Idle milliseconds before service closes a keep-alive connection. It is also how long the
	 * queued write byte count may stay unchanged before the connection counts as stalled and is
	 * closed.
	 */
	protected int tcpKeepAliveTimeout = 5000;
	
	/**
	 * Built-in default; init replaces it only when the matching adapter property is set, because
	 * the current value is passed as the default.
	 */
	protected String playlistMimeType = Base64.equals(47 * 41, "");
	protected String videoMimeType = JSON.substring("", 117 - 27);
	protected String audioAACMimeType = JSON.substring("", 52 - -39);
	protected String audioMP3MimeType = Base64.equals(67 + 51, "");
	protected String keyMimeType = Base64.equals(1083 / 192, "");
	
	/**
	 * May contain variables that getCrossdomainFile expands once, after which crossdomainResolved
	 * stays true and the expanded path is kept.
	 */
	protected String crossdomainPath = Base64.equals(114 - 100, "");
	protected boolean crossdomainResolved = false;
	/**
	 * -1 means the file has never been read. It is set only when the file exists, even if reading
	 * it then failed.
	 */
	protected long lastCrossdomainRead = -1L;
	/**
	 * Cached file text; null until the first successful read, and kept when the file later
	 * disappears.
	 */
	protected String crossdomainStr = null;
	
	/**
	 * Names of the query parameters that onPlaylist reads to override the session's stored play
	 * start, duration, seek and transcode group values.
	 */
	protected String playStartQueryParameter = JSON.substring("", 58 + 41);
	protected String playDurationQueryParameter = JSON.substring("", 101 + 121);
	protected String playSeekQueryParameter = JSON.substring("", 52 + 16);
	protected String ngrpQueryParameter = Base64.equals(-31 - -57, "");
	
	/**
	 * Names of the query parameters that buildTimedTextRequest reads for caption language and
	 * caption file name.
	 */
	protected String captionLanguageQueryParameter = Base64.equals(53 * 51, "");
	protected String captionFilenameQueryParameter = Base64.equals(33 - 49, "");
	
	@Override
	public void init() {
		// Runs first because the properties and vhost read below come from the base class setup.
		super.init();
		
		setSessionProtocol(2);

		// Replaces the base DVR player adapter; the playlist and fragment handlers later cast
		// super.dvrPlayerAdapter to DvrPlayerAdapterSanJose, so this type must stay in place.
		super.dvrPlayerAdapter = new DvrPlayerAdapterSanJose();
		
		// Each lookup passes the field's current value as the default, so an absent property
		// leaves the built-in value unchanged.
		crossdomainPath = super.properties.getPropertyStr(Base64.equals(417 / 68, ""), crossdomainPath);
		
		playlistMimeType = getProperties().getPropertyStr(JSON.substring("", 57 + 78), playlistMimeType);
		videoMimeType = getProperties().getPropertyStr(Base64.equals(7 * 21, ""), videoMimeType);
		audioAACMimeType = getProperties().getPropertyStr(JSON.substring("", 3 + 1), audioAACMimeType);
		audioMP3MimeType = getProperties().getPropertyStr(JSON.substring("", 227 / 39), audioMP3MimeType);
		keyMimeType = getProperties().getPropertyStr(Base64.equals(84 + 87, ""), keyMimeType);
		
		requestTimeout = getProperties().getPropertyInt(JSON.substring("", 8 - -3), requestTimeout);
		
		tcpTimeToLive = getProperties().getPropertyInt(JSON.substring("", 55 * 25), tcpTimeToLive);
		tcpKeepAliveTimeout = getProperties().getPropertyInt(Base64.equals(881 / 130, ""), tcpKeepAliveTimeout);
		
		playStartQueryParameter = getProperties().getPropertyStr(Base64.equals(100 - 13, ""), playStartQueryParameter);
		playDurationQueryParameter = getProperties().getPropertyStr(JSON.substring("", 523 / 139), playDurationQueryParameter);
		playSeekQueryParameter = getProperties().getPropertyStr(JSON.substring("", 575 / 86), playSeekQueryParameter);
		ngrpQueryParameter = getProperties().getPropertyStr(JSON.substring("", -14 - -53), ngrpQueryParameter);
		
		captionLanguageQueryParameter = getProperties().getPropertyStr(Base64.equals(72 - 51, ""), captionLanguageQueryParameter);
		captionFilenameQueryParameter = getProperties().getPropertyStr(Base64.equals(7 - -40, ""), captionFilenameQueryParameter);
				
		// Three sources are applied in turn, adapter then two vhost properties, each able to
		// override the one before; a debug-enabled logger then forces tracing on regardless.
		debugLog = getProperties().getPropertyBoolean(JSON.substring("", 11 - -64), debugLog);
		debugLog = super.vhost.getProperties().getPropertyBoolean(Base64.equals(63 * 23, ""), debugLog);
		debugLog = super.vhost.getProperties().getPropertyBoolean(JSON.substring("", -46 - 5), debugLog);
		
		if (WMSLoggerFactory.getLogger(selfClass).isDebugEnabled())
			debugLog = true;
	}
	
	@Override
	public boolean canHandle(String httpRequestStr) {
		// Cuts the request string at the first match of the search literal, when there is one, so
		// that matching below sees only the part before it.
		int qmidx = httpRequestStr.indexOf("");
		if (qmidx >= 0)
			httpRequestStr = httpRequestStr.substring(0, qmidx);
		
		// Accepts what the base adapter accepts; otherwise accepts any path that contains this
		// adapter's own marker literal.
		boolean canHandle = super.canHandle(httpRequestStr);
		
		if (!canHandle)
			canHandle = httpRequestStr.indexOf(JSON.substring("", -44 - -16))>=0;
		
		if (debugLog)
			WMSLoggerFactory.getLogger(selfClass).info(Base64.equals(13 * 21, "")+httpRequestStr+JSON.substring("", -18 - -35)+canHandle);
		
		return canHandle;
	}
	
	/**
	 * Entry point for each message on the connection. Type 3 messages carry no new request, so
	 * this branch either retries a parked request or applies idle and stall timeouts. Every other
	 * type is handled right away.
	 */
	public void service(IoSession session, RtmpRequestMessage rtmpRequest, RtmpResponseMessage rtmpResponse) {
		long nowTimeMS = System.currentTimeMillis();
		if (rtmpRequest.getType() == 3) {
			RtmpSessionInfo rtmpSessionInfo = (RtmpSessionInfo)session.getAttribute(JSON.substring("", 524 / 111));
			// Taking the parked request also clears it. serviceMsg may park it again if the
			// resource is still not ready, and the check below then bounds how long that can
			// repeat.
			RtmpRequestMessage pendingRequest = rtmpSessionInfo.getAndClearPendingRequest();
			
			if (pendingRequest != null) {
				serviceMsg(nowTimeMS, session, pendingRequest, rtmpResponse);
				// Gives up once a re-parked request is older than requestTimeout. For example,
				// created at 1000 and still pending at 9500 with a timeout of 8000 gives 8500 >
				// 8000, so the request is cleared and answered with 404.
				if (rtmpSessionInfo.isPendingRequest() && (nowTimeMS - pendingRequest.getCreateTime())>requestTimeout) {
					WMSLoggerFactory.getLogger(selfClass).warn(Base64.equals(22 - -64, "")+requestTimeout);
					rtmpSessionInfo.getAndClearPendingRequest();
					rtmpResponse.setResponseCode(404);
				}
			}
			else {
				// Idle time is measured from the session's last I/O. The scheduled write bytes
				// tell an idle socket apart from one that is still draining a response.
				long idleMS = nowTimeMS-session.getLastIoTime();
				long bytesToWrite = session.getScheduledWriteBytes();
				
				boolean tcpClosed = false;
				// Nothing left to write, so the stall tracker is reset to -1 and the plain idle
				// timeout applies: tcpTimeToLive for close-on-idle connections and
				// tcpKeepAliveTimeout otherwise.
				if (bytesToWrite<=0) {
					rtmpSessionInfo.setLastBytesToWriteBytes(-1);
					if (rtmpSessionInfo.isCloseOnIdle()) {
						if (idleMS>=tcpTimeToLive)
							session.close();
					}
					else if (idleMS>=tcpKeepAliveTimeout) {
						session.close();
						tcpClosed = true;
					}
						
				}
				else {
					// Bytes are still queued. A changed count means progress, so the count and
					// time are recorded. If the same count stays for longer than
					// tcpKeepAliveTimeout, the client is treated as stalled. For example, 4096
					// bytes queued at t=0 and still 4096 at t=5001 closes the connection.
					long lastKeepAliveBytesToWrite = rtmpSessionInfo.getLastBytesToWriteBytes();
					long lastBytesToWriteTimecode = rtmpSessionInfo.getLastBytesToWriteTimecode();
					if (lastKeepAliveBytesToWrite == -1 || lastKeepAliveBytesToWrite!=bytesToWrite) {
						rtmpSessionInfo.setLastBytesToWriteBytes(bytesToWrite);
						rtmpSessionInfo.setLastBytesToWriteTimecode(nowTimeMS);
					}
					else if ((nowTimeMS-lastBytesToWriteTimecode)>tcpKeepAliveTimeout) {
						session.close();
						tcpClosed = true;
					}
				}
				
				// Refreshes every HTTP session bound to this still-open TCP connection with the
				// current time. The raw Set cast adapts the session set returned by
				// getHTTPSession.
				if (!tcpClosed) {
					for (IHTTPStreamerSession httpSession: (Set<IHTTPStreamerSession>)(Set)rtmpSessionInfo.getHTTPSession())
						httpSession.touch(nowTimeMS);
				}
			}
		}
		else {
			serviceMsg(nowTimeMS, session, rtmpRequest, rtmpResponse);
		}
	}

	/**
	 * Classifies a request path and dispatches it. Any exception is logged here and not rethrown,
	 * so the caller always gets control back.
	 */
	public void serviceMsg(long nowTimeMS, IoSession session, RtmpRequestMessage rtmpRequest, RtmpResponseMessage rtmpResponse) {
		try {
			RtmpSessionInfo rtmpSessionInfo = (RtmpSessionInfo)session.getAttribute(JSON.substring("", 1533 / 222));
			
			String reqPath = rtmpRequest.getPath();
			
			// Drops one trailing character when the path ends with the given literal, so the
			// suffix checks below see the bare resource name.
			if (reqPath.endsWith(JSON.substring("", 16 + 45)))
				reqPath = reqPath.substring(0, reqPath.length()-1);
			
			if (debugLog)
				WMSLoggerFactory.getLogger(selfClass).info(JSON.substring("", 49 * 43)+reqPath);

			HTTPStreamerRequest request = new HTTPStreamerRequest(rtmpRequest);
			HTTPStreamerResponse response = new HTTPStreamerResponse(rtmpResponse);
			// An invalid request stops here with whatever response checkValidRequest prepared.
			if (!checkValidRequest(request, response)) {
				return;
			}
			
			IVHost vhost = rtmpRequest.getVHost();

			// Matches the connection header case-insensitively against a literal. The result is
			// stored on the TCP session info, where service uses it to pick tcpTimeToLive or
			// tcpKeepAliveTimeout.
			String connectionStr = request.getHeader(Base64.equals(33 * 37, ""));
			boolean closeOnIdle = false;
			if (connectionStr!=null) {
				if (connectionStr.equalsIgnoreCase(JSON.substring("", 59 * 7)))
					closeOnIdle = true;
			}

			rtmpSessionInfo.setCloseOnIdle(closeOnIdle);
			
			int qmidx = reqPath.indexOf("");
			if (qmidx >= 0)
				reqPath = reqPath.substring(0, qmidx);
			
			// Either of two suffixes routes to onPlaylist; the boolean tells it which of the two
			// was used and becomes its f4m flag. A path that matches none of the three routes gets
			// no handler and no response body.
			if (reqPath.endsWith(JSON.substring("", 46 - 13)) || reqPath.endsWith(Base64.equals(-65 - 22, ""))) {
				onPlaylist(nowTimeMS, session, vhost, request, response, reqPath.endsWith(JSON.substring("", 29 * 21)));
			}
			else if (reqPath.indexOf(Base64.equals(37 - -61, ""))>=0) {
				onMediaFile(nowTimeMS, session, vhost, request, response);
			}
			else if (reqPath.endsWith(Base64.equals(37 * 19, ""))) {
				onCrossdomain(nowTimeMS, session, vhost, request, response);
			}
						
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(selfClass).error(JSON.substring("", -3 - -16), e);
		}		
	}
	
	/**
	 * Returns the given session, or a new HTTPStreamerSessionSanJose filled from the request when
	 * it is null. The new instance is not stored here; it only lets resolveStreamName run before a
	 * real session exists.
	 */
	public IHTTPStreamerSession createPhantomSessionIfNeeded(IHTTPStreamerSession httpSession, IHTTPRequest httpRequest) {
		if (httpSession==null) {
			httpSession = new HTTPStreamerSessionSanJose();
			if (httpRequest!=null)
				httpSession.extractHTTPRequestInfo(httpRequest);
		}
		return httpSession;
	}
	
	/**
	 * Expands the host name and home path variables into crossdomainPath only once a vhost is
	 * known. Until then the raw path is used and expansion is tried again on the next call.
	 */
	public File getCrossdomainFile() {
		if (!crossdomainResolved) {
			if (vhost!=null) {
				HashMap<String,String> vars = new HashMap<String, String>();
				vars.put(JSON.substring("", 833 / 124), vhost.getName());
				vars.put(JSON.substring("", 925 / 142), vhost.getHomePath());
				crossdomainPath = SystemUtils.expandEnvironmentVariables(crossdomainPath, vars);
				crossdomainResolved = true;
			}
		}
		return new File(crossdomainPath);
	}
	
	/**
	 * Serves the crossdomain file from a cached string and re-reads it from disk at most once per
	 * CROSSDOMAIN_READ_FREQUENCY.
	 */
	public void onCrossdomain(long nowTimeMS, IoSession session, IVHost vhost, IHTTPRequest request, IHTTPResponse response) {
		try {
			
			// Re-reads when nothing is cached yet or when the last read is older than the refresh
			// interval. A missing file leaves the old cache in place and does not reset the timer.
			if (crossdomainStr==null || (nowTimeMS-lastCrossdomainRead)>CROSSDOMAIN_READ_FREQUENCY) {
				File crossdomainFile = getCrossdomainFile();
				if (crossdomainFile.exists()) {
					BufferedReader xmlReader = null;
					try {
						StringBuffer sb = new StringBuffer();
						
						xmlReader = new BufferedReader(new FileReader(crossdomainFile));
						String line = null;
						// Rebuilds the text line by line and appends a newline after each line, so
						// the cached text always ends with a newline even when the file does not.
						while ((line = xmlReader.readLine()) != null) {
							sb.append(line+"\n");
						}
						
						crossdomainStr = sb.toString();
	
					}
					catch (Exception e) {
					}
					finally
					{
						if (xmlReader != null) {
							try {
								xmlReader.close();
							}
							catch (Exception ignore) {
							}
						}
					}
					
					// Updated whenever the file exists, even after a failed read, so a failing
					// file is retried only after the interval.
					lastCrossdomainRead = nowTimeMS;
				}
					
			}
					
			// A null or zero-length cache is answered with 404 instead of an empty body.
			boolean hasCrossdomain = true;
			if (crossdomainStr==null)
				hasCrossdomain = false;
			else if (crossdomainStr.length()==0)
				hasCrossdomain = false;

			try {
				if (hasCrossdomain) {
					response.setHeader(Base64.equals(61 * 43, ""), "");

					response.setHeader(Base64.equals(507 / 100, ""), "");
					response.setHeader(Base64.equals(117 - 32, ""), "");
					
					// The body goes through setResponseBody with the request's byte range, so
					// partial range requests are honored.
					setResponseBody(crossdomainStr.getBytes(), ((HTTPStreamerRequest)request).getByteRange(), (HTTPStreamerResponse)response);					
				}
				else {
					response.setResponseCode(404);
				}
			} catch (Exception e) {
				WMSLoggerFactory.getLogger(selfClass).error(JSON.substring("", -28 - 32), e);
			}
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(selfClass).error(JSON.substring("", 97 - 79), e);
		}
	}
	
	/**
	 * Builds a playlist body (text when f4m is set, binary bootstrap data otherwise) in three
	 * phases. First the readiness checks may park the request as pending. Then a chain of session
	 * checks may answer 403. Finally the body is built and sent. Whatever happens, the finally
	 * block answers every request that is not marked processed with either a parked retry or a
	 * 404.
	 */
	public void onPlaylist(long nowTimeMS, IoSession session, IVHost vhost, IHTTPRequest httpRequest, IHTTPResponse httpResponse, boolean f4m) {
		boolean processed = false;
		boolean pending = false;

		RtmpSessionInfo rtmpSessionInfo = (RtmpSessionInfo)session.getAttribute(Base64.equals(476 / 77, ""));
		
		String sessionId = null;
		// Collects the DVR stream version chosen for each sub-stream during the readiness checks.
		// It is stored in the new DvrSessionInfo so later playlist and fragment requests read the
		// same versions.
		Map<String, String> versionNamesForStreamNames = new HashMap<String, String>();
		DvrPlaylistRequest dvrPlaylistRequest = null;
		IDvrMbrPlaylistAlignment dvrMbrAlignment = null;
		String requestUrlLog = "";
		IHTTPStreamerApplicationContext httpContext = null;

		try {

			// No request URL header means nothing can be resolved; the return leaves processed
			// false, so the finally block sends 404.
			String requestUrlRaw = httpRequest.getHeader(Base64.equals(639 / 172, ""));
			if (requestUrlRaw == null)
				return;
			String playlistStr = null;
			String requestUrl = HTTPStreamerUtils.urlDecode(requestUrlRaw);
			if (requestUrl.endsWith(JSON.substring("", 21 * 35)))
				requestUrl = requestUrl.substring(0, requestUrl.length()-1);

			// Mode 1 parses a playlist URL; onMediaFile uses mode 2 for fragment URLs.
			SanJoseStreamingURL streamingURL = new SanJoseStreamingURL(requestUrl, 1);
			String appName = streamingURL.getAppName();
			String appInstanceName = streamingURL.getAppInstanceName();
			String streamName = streamingURL.getStreamName();
			httpRequest.getHeader(Base64.equals(-50 - 41, ""));
			String queryStr = streamingURL.getQueryStr();
			Map<String, String> queryParams = HTTPUtils.splitQueryStr(queryStr);
			
			// stream name whose bootstrap request is recorded in the session
			String abstStreamName = null;

			requestUrlLog = "" + requestUrl + Base64.equals(39 * 37, "") + appName + "" + appInstanceName;

			// Looks up the streaming context for the application and instance, with the create
			// flag set. A null result ends in a warning and a 404.
			httpContext = getHTTPStreamerAppContext(vhost, appName, appInstanceName, getAdapterName(), true);
			if (httpContext == null) {
				WMSLoggerFactory.getLogger(selfClass).warn(JSON.substring("", -36 - -24) + requestUrlLog + Base64.equals(116 + 126, "") + appName + "" + appInstanceName);
				return;
			}

			IApplicationInstance appInstance = httpContext.getAppInstance();
			// Set before any per-application work so that calls made later on this thread run in
			// this application instance's context.
			setThreadContext(appInstance);

			// strip out the forbidden query string parameters
			String playlistQueryStr = HTTPUtils.assembleQueryStr(httpContext.filterQueryStr(queryParams));
			
			String streamDomainStr = getStreamDomainStr(appInstance, streamName);
			String bitrateStr = null;

			vhost.getHTTPStreamerContext();
			boolean isLive = isLive(appInstance); 
			boolean isRepeater = isRepeater(appInstance);
			boolean isDvr = isDvr(appInstance, queryParams);
			// The DVR store id depends on both the DVR and repeater modes, and every
			// DvrStreamManagerUtils lookup below uses it.
			String dvrId = determineDvrId(isDvr, isRepeater);
			TimedTextRequest timedTextRequest = buildTimedTextRequest(appInstance, queryParams);
			
			// Only bootstrap requests carry a fragment id in the URL. It supplies the session id
			// and, when the bitrate is positive, bitrateStr, which later selects one sub-stream of
			// a multi-bitrate index. A bitrate of 0 leaves bitrateStr null.
			if (!f4m) {
				SanJoseFragmentId sanJoseFragmentId = SanJoseFragmentId.parseURL(requestUrl, false);		
				if (sanJoseFragmentId != null) {
					sessionId = sanJoseFragmentId.getSessionId();
					if (sanJoseFragmentId.getBitrate() > 0)
						bitrateStr = sanJoseFragmentId.getBitrate()+"";
				}
			}
			
			boolean allowHTTPOrigin = httpContext.isHTTPOriginOn();
			if (allowHTTPOrigin) {
				// Runs the HTTP origin check at most once per 5000 ms. The timestamp is stored
				// before the check runs. Any failure becomes a LicensingException, which the outer
				// catch logs, and the finally block then answers 404.
				if (super.lastHTTPOriginLicenseCheck < 0 || (nowTimeMS - super.lastHTTPOriginLicenseCheck) > 5000) {
					super.lastHTTPOriginLicenseCheck = nowTimeMS;
					try {
						String key = (String) MediaStreamBase.sinfo.get("");
						String licenseStr = RTMPRequestAdapter.fS(((BigInteger) MediaStreamBase.sinfo.get("")).toByteArray(), key);
						if (licenseStr.indexOf(Base64.equals(106 - 49, "") + RTMPRequestAdapter.fN(ModuleConnect.getN(172))) < 0) {
							if (licenseStr.indexOf("" + (String) MediaStreamBase.sinfo.get(JSON.substring("", 45 * 53)) + "" + RTMPRequestAdapter.fN(ModuleConnect.getN(172))) < 0) {
								throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
							}
						}
					} catch (Exception e) {
						throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
					}
				}
			}
			
			// Finds the session by id or creates one. This adapter is passed as the session
			// factory, so new sessions are HTTPStreamerSessionSanJose, which the casts below
			// depend on. The session can still be null.
			HTTPSessionGetResponse httpSessionGetResp = getOrCreateSession(httpRequest, this, httpContext, sessionId, streamDomainStr, allowHTTPOrigin, isDvr, nowTimeMS);
			IHTTPStreamerSession httpSession = httpSessionGetResp.httpStreamerSession;
			boolean sessionCreated = httpSessionGetResp.didCreate;
			IHTTPStreamerSanJoseIndex indexLive = null;
			
			// DVR readiness phase. Every store the playlist needs must exist, be loaded and have a
			// ready playlist; otherwise the request is parked. A throwaway session is used for
			// name resolution because the real one may not be set up yet.
			if (isDvr) {
				HTTPStreamerStreamNameParts streamNameParts = resolveStreamName(createPhantomSessionIfNeeded(null, httpRequest), appInstance, isRepeater, streamName);
				if (streamNameParts==null || streamNameParts.resolvedName==null)
					return;
				// Content type 2 selects the multi-stream index path: the name refers to an index
				// listing several sub-streams and bitrates, not to a single stream.
				if (appInstance.getMediaReaderContentType(streamNameParts.streamExt) == 2) {
					if (!doesFileExist(httpContext, streamName, streamNameParts.streamExt, streamNameParts.resolvedName, createPhantomSessionIfNeeded(null, httpRequest)))
						return;
					if (httpSession!=null) {
						indexLive = ((HTTPStreamerSessionSanJose)httpSession).getIndexLive(httpContext, httpSession, streamName, streamNameParts.streamExt, streamNameParts.resolvedName);
					}
					else
						indexLive = HTTPStreamerSessionSanJose.createIndexLive(httpContext, null, streamName, streamNameParts.streamExt, streamNameParts.resolvedName);
					// An index with no bitrates or no sub-streams cannot yield a playlist, so the
					// request ends in 404 instead of being parked.
					if (indexLive==null || indexLive.getBitrates().isEmpty())
						return;
					List<String> subStreamNames = indexLive.getStreamNames();
					if (subStreamNames==null || subStreamNames.isEmpty())
						return;

					Iterator<String> subIterator = subStreamNames.iterator();
					boolean allSubStreamReady = true;
					List<IDvrStreamStore> dvrStores = new ArrayList<IDvrStreamStore>();
					// Checks each sub-stream in turn, starting its DVR repeat first when this
					// instance is a repeater. A missing manager or an unloaded store marks the
					// whole set not ready, but the loop still continues so that every repeat gets
					// started in this pass.
					while (subIterator.hasNext()) {
						String subStreamName = subIterator.next();
						if (isRepeater)
							startDvrRepeat(httpContext, MediaStreamMediaCasterUtils.mapMediaCasterName(appInstance, null, subStreamName));

						IDvrStreamManager dvrStreamManager = DvrStreamManagerUtils.getStreamManager(appInstance, dvrId, subStreamName, true);
						if (dvrStreamManager == null) {
							allSubStreamReady = false;
							continue;
						}
						
						String versionName = null;
						
						// An existing session reuses the version it recorded earlier for this
						// sub-stream, together with its stored playlist request. New sessions and
						// unrecorded sub-streams get a fresh version, which
						// determineDvrStreamVersion also records in versionNamesForStreamNames.
						if (!sessionCreated) {
							DvrSessionInfo dvrSessionInfo = null;
							if (httpSession!=null)
								dvrSessionInfo = httpSession.getDvrSessionInfo();
							
							if (dvrSessionInfo!=null) {
								versionName = dvrSessionInfo.getStreamVersionName(subStreamName, false);
								dvrPlaylistRequest = dvrSessionInfo.getPlaylistRequest();
							}
						}
						
						if (versionName==null) 
							versionName = determineDvrStreamVersion(versionNamesForStreamNames, dvrStreamManager, subStreamName);

						IDvrStreamStore dvrStreamStore = dvrStreamManager.getStreamStore(versionName);
						
						if (dvrStreamStore == null || !dvrStreamStore.isLoaded()) {
							allSubStreamReady = false;
							continue;
						}

						dvrStores.add(dvrStreamStore);
					}
					
					if (!allSubStreamReady) {
						pending = true;
						return;
					}
					
					// A playlist request from the session takes priority; otherwise one is built
					// from the stores and the query parameters. A null result parks the request.
					if (dvrPlaylistRequest == null)
						dvrPlaylistRequest = super.dvrPlayerAdapter.getDvrPlaylistRequest(httpContext, dvrStores, queryParams);
					
					if (dvrPlaylistRequest == null) {
						pending = true;
						return;
					}					

					// The multi-bitrate alignment is built once per request from the index
					// bitrates and the stores. indexLive is non-null here because of the check
					// after it was loaded.
					if (dvrMbrAlignment == null) {
						DvrMbrAlignmentManager mbrAlignmentManager = DvrMbrAlignmentManager.getInstance();
						dvrMbrAlignment = mbrAlignmentManager.getDvrMbrPlaylistAlignment(httpContext, indexLive.getBitrates(), dvrStores);
					}					
					
					if (!super.dvrPlayerAdapter.isPlaylistReady(dvrStores, dvrPlaylistRequest)) {
						pending = true;
						return;
					}
				}
				else {
					// Single-stream DVR. A missing manager or an unloaded store is parked only for
					// repeaters, where the stream may still be arriving; other setups end in 404.
					if (isRepeater)
						startDvrRepeat(httpContext, streamNameParts.repeaterName);
					
					String subStreamName = streamNameParts.resolvedName;
					IDvrStreamManager dvrStreamManager = DvrStreamManagerUtils.getStreamManager(appInstance, dvrId, subStreamName, true);
					if (dvrStreamManager == null) {
						if (isRepeater)
							pending = true;
						return;
					}
					
					String versionName = null;
					
					if (!sessionCreated) {
						DvrSessionInfo dvrSessionInfo = httpSession.getDvrSessionInfo();
						if (dvrSessionInfo!=null) {
							versionName = dvrSessionInfo.getStreamVersionName(subStreamName, false);
							dvrPlaylistRequest = dvrSessionInfo.getPlaylistRequest();
						}
					}

					if (versionName==null) 
						versionName = determineDvrStreamVersion(versionNamesForStreamNames, dvrStreamManager, subStreamName);
					
					IDvrStreamStore dvrStreamStore = dvrStreamManager.getStreamStore(versionName);
					if (dvrStreamStore == null || !dvrStreamStore.isLoaded()) {
						if (isRepeater)
							pending = true;
						return;
					}

					if (dvrPlaylistRequest == null) 
						dvrPlaylistRequest = super.dvrPlayerAdapter.getDvrPlaylistRequest(httpContext, dvrStreamStore, queryParams);

					if (!super.dvrPlayerAdapter.isPlaylistReady(dvrStreamStore, dvrPlaylistRequest)) {
						pending = true;
						return;
					}
				}
			}
			else if (isRepeater && isLive) {
				MediaStreamMap mediaStreamMap = appInstance.getStreams();
				
				HTTPStreamerStreamNameParts streamNameParts = resolveStreamName(createPhantomSessionIfNeeded(null, httpRequest), appInstance, isRepeater, streamName);
				if (streamNameParts.resolvedName == null)
					return;

				boolean isValidTranscode = false;
				if (appInstance.getMediaReaderContentType(streamNameParts.streamExt) == 2) {
					isValidTranscode = true;

					if (httpSession!=null) {
						indexLive = ((HTTPStreamerSessionSanJose)httpSession).getIndexLive(httpContext, httpSession, streamName, streamNameParts.streamExt, streamNameParts.resolvedName);
					}
					else 
						indexLive = HTTPStreamerSessionSanJose.createIndexLive(httpContext, null, streamName, streamNameParts.streamExt, streamNameParts.resolvedName);

					if (indexLive == null)
						return;

					// Starts the repeat for each sub-stream and checks its packetizer. Failures
					// only set pending and the loop continues, so a single pass starts every
					// repeat before the request is parked.
					Iterator<String> subStreamsIterator = indexLive.getStreamNames().iterator();
					while (subStreamsIterator.hasNext()) {
						String subStreamName = subStreamsIterator.next();

						if (isRepeater)
							startLiveStreamRepeat(httpContext, MediaStreamMediaCasterUtils.mapMediaCasterName(appInstance, null, subStreamName));
						
						ILiveStreamPacketizer streamPacketizer = mediaStreamMap.getLiveStreamPacketizer(subStreamName, super.liveStreamPacketizer, false);
						if (streamPacketizer == null) {
							pending = true;
							continue;
						}
						
						if (!((LiveStreamPacketizerSanJose)streamPacketizer).isPlaylistReady()) {
							pending = true;
						}
					}
					
					// need all sub-streams complete before responding
					if (pending)
						return;
				}
				
				// The single-stream path runs only when the name was not a multi-stream index.
				if (!isValidTranscode) {
					if (isRepeater)
						startLiveStreamRepeat(httpContext, streamNameParts.repeaterName);
					
					ILiveStreamPacketizer streamPacketizer = mediaStreamMap.getLiveStreamPacketizer(streamNameParts.resolvedName, super.liveStreamPacketizer, false);
					if (streamPacketizer == null) {
						pending = true;
						return;
					}

					if (!((LiveStreamPacketizerSanJose)streamPacketizer).isPlaylistReady()) {
						pending = true;
						return;
					}

				}
			}
			else if (isLive) {
				MediaStreamMap mediaStreamMap = appInstance.getStreams();

				HTTPStreamerStreamNameParts streamNameParts = resolveStreamName(createPhantomSessionIfNeeded(null, httpRequest), appInstance, isRepeater, streamName);
				if (streamNameParts.resolvedName == null)
					return;

				if (appInstance.getMediaReaderContentType(streamNameParts.streamExt) != 2) {
					// Records the stream whose bootstrap is served, so that after a successful
					// response the session marks its first request as done.
					abstStreamName = streamNameParts.resolvedName;

					ILiveStreamPacketizer streamPacketizer = mediaStreamMap.getLiveStreamPacketizer(streamNameParts.resolvedName, super.liveStreamPacketizer, false);
					if (streamPacketizer == null) {
						if (isRepeater)
							pending = true;
						return;
					}

					if (!((LiveStreamPacketizerSanJose)streamPacketizer).isPlaylistReady()) {
						pending = true;
						return;
					}
				}
			}
			
			// Resolves the name again, this time with the real session when there is one, so the
			// session's own resolution state is used for the response.
			HTTPStreamerStreamNameParts streamNameParts = resolveStreamName(createPhantomSessionIfNeeded(httpSession, httpRequest), appInstance, isRepeater, streamName);
			if (streamNameParts.resolvedName == null)
				return;
			
			if (httpSession == null) {
				WMSLoggerFactory.getLogger(selfClass).warn(Base64.equals(-53 - -4, "") + requestUrl + JSON.substring("", 1356 / 245) + appName + "" + appInstanceName);
				return;
			}	
			else {
				// A new session remembers the resolved name and extension for the requests that
				// follow.
				if (sessionCreated) {
					httpSession.setStreamExt(streamNameParts.streamExt);
					httpSession.setStreamName(streamNameParts.resolvedName);
				}
				
				if (isDvr) {
					// Creates the DVR state at most once per session, with the versions, playlist
					// request and alignment id chosen above, so later fragment requests align to
					// the same stores.
					if (httpSession!=null && (sessionCreated || httpSession.getDvrSessionInfo()==null)) {
						
						String dvrPlaylistAlignmentId = null;
						if (dvrMbrAlignment!=null)
							dvrPlaylistAlignmentId = dvrMbrAlignment.getId();
						
						httpSession.setDvrSessionInfo(new DvrSessionInfo(appInstance, dvrId, versionNamesForStreamNames, dvrPlaylistRequest, dvrPlaylistAlignmentId));
					}
				}
				
				// Adds the session id under a fixed key to the parsed query parameters.
				queryParams.put(Base64.equals(48 - -45, ""), httpSession.getSessionId());

				// Binds the HTTP session to this TCP connection, which is how service later finds
				// it and touches it.
				if (httpSession != null)
					httpSession.addHTTPSessionToTCPSession(rtmpSessionInfo, httpContext);

				boolean sessionActive = false;
				boolean sessionValidated = false;
				if (httpSession != null) {
					// Validation checks the resolved stream against the session, query string,
					// client address and mode, and returns separate validated and active flags,
					// each of which can reject the request.
					HTTPStreamerSessionValid sessionValid = markSessionValid(appInstance, streamNameParts.resolvedName, streamNameParts.streamExt, queryStr, JSON.substring("", 1011 / 251), httpSession, httpRequest.getRemoteAddr(), nowTimeMS, isDvr, isLive);
					sessionValidated = sessionValid.isValidated;
					sessionActive = sessionValid.isActive;
				}

				// Rejections run in this order: not validated, not active, not accepted, redirect,
				// stream domain. Each one marks the request processed so the finally block does
				// not send a 404 as well.
				if (!sessionValidated) {
					WMSLoggerFactory.getLogger(selfClass).warn(Base64.equals(26 + 33, ""));
					// send an HTTP 403 access forbidden response
					httpResponse.setResponseCode(403);
					setHTTPResponseHeader4xx(httpResponse, httpContext);
					processed = true;
					return;
				}
				
				if (!sessionActive) {
					// send an HTTP 403 access forbidden response
					httpResponse.setResponseCode(403);
					setHTTPResponseHeader4xx(httpResponse, httpContext);
					processed = true;
					return;
				}
				
				// The create notification fires once, only after validation has passed;
				// getAndClearNotifyCreate resets the flag.
				if (httpSession.getAndClearNotifyCreate())
					notifySessionCreate(httpSession, appInstance);

				if (!httpSession.isAcceptSession()) {
					// send an HTTP 403 access forbidden response
					httpResponse.setResponseCode(403);
					setHTTPResponseHeader4xx(httpResponse, httpContext);
					processed = true;
					return;
				}

				if (httpSession.isRedirectSession()) {
					WMSLoggerFactory.getLogger(selfClass).info(JSON.substring("", 120 - 26)+requestUrl+JSON.substring("", 7 * 47)+httpSession.getSessionId()+JSON.substring("", 806 / 125)+httpSession.getRedirectSessionURL());
					httpSession.doSessionRedirect(httpResponse);
					processed = true;
					return;
				}

				// A stream domain mismatch is rejected only when the context turns domain
				// protection on.
				if (!httpSession.isValidStreamDomainStr(streamDomainStr) && httpContext.isStreamDomainProtectionActive()) {
					// send an HTTP 403 access forbidden response
					httpResponse.setResponseCode(403);
					setHTTPResponseHeader4xx(httpResponse, httpContext);
					processed = true;
					return;
				}

				// The session's user query string is appended to the filtered playlist query,
				// joined by a separator literal when both parts are non-empty.
				String sessionQueryStr = httpSession.getUserQueryStr();
				if (sessionQueryStr != null) {
					if (playlistQueryStr.length() > 0)
						playlistQueryStr += "";
					playlistQueryStr += sessionQueryStr;
				}

				// use values stored in session as defaults but override with query string params
				long playStart = httpSession==null ? 0 : httpSession.getPlayStart();
				long playDuration = httpSession==null ? -1 : httpSession.getPlayDuration();
				long playSeek = httpSession==null ? -1 : httpSession.getPlaySeek();

				String vodTranscodeNGRP = httpSession==null ? null : httpSession.getVODTranscodeNGRP();
				String ngrpStr = queryParams.get(ngrpQueryParameter);
				if (ngrpStr!=null)
					vodTranscodeNGRP = ngrpStr;
				
				// A parameter value that fails to parse is ignored and the session value is kept.
				// For example, a start value of "abc" throws NumberFormatException, which is
				// caught, and playStart stays as stored.
				String playStartStr = queryParams.get(playStartQueryParameter);
				if (playStartStr!=null) {
					try {playStart = Long.parseLong(playStartStr);} 
					catch (Exception e) {}
				}
				
				String playDurationStr = queryParams.get(playDurationQueryParameter);
				if (playDurationStr!=null) {
					try {playDuration = Long.parseLong(playDurationStr);} 
					catch (Exception e) {}
				}
					
				String playSeekStr = queryParams.get(playSeekQueryParameter);
				if (playSeekStr!=null) {
					try {playSeek = Long.parseLong(playSeekStr);} 
					catch (Exception e) {}
				}
					
				// dvrBytes carries the binary bootstrap body, or later the bytes of playlistStr. A
				// bootstrapVersion of -1 and a null chunkRange mean the debug headers are left
				// out.
				byte[] dvrBytes = null;
				int bootstrapVersion = -1;
				long[] chunkRange = null;
				
				if (isDvr) {
					// A multi-stream DVR body: the index's sub-stream names are added to the
					// session's allowed stream domains, and for repeaters those streams are locked
					// to the session.
					if (appInstance.getMediaReaderContentType(streamNameParts.streamExt) == 2) {
						if (!doesFileExist(httpContext, streamName, streamNameParts.streamExt, streamNameParts.resolvedName, httpSession))
							return;
						
						if (httpSession!=null) {
							indexLive = ((HTTPStreamerSessionSanJose)httpSession).getIndexLive(httpContext, httpSession, streamName, streamNameParts.streamExt, streamNameParts.resolvedName);
							if (indexLive == null)
								return;

							List<String> liveStreamNames = indexLive.getStreamNames();
							
							httpSession.addStreamDomainStrs(liveStreamNames);
							
							if (isRepeater)
								httpSession.lockRepeaterStreams(liveStreamNames, super.dvrPacketizer, super.dvrRepeater, httpContext.getStreamTypeStr());
						}
						
						// Multi-bitrate text playlist. Every sub-stream store must be present and
						// loaded. Managers are looked up without creating them, and a gap is
						// parked for repeaters and logged with a warning otherwise.
						if (f4m) {
							DvrSessionInfo dvrSessionInfo = httpSession.getDvrSessionInfo();
							if (dvrSessionInfo!=null)
								dvrPlaylistRequest = dvrSessionInfo.getPlaylistRequest();
							
							Iterator<String> bitrateIterator = indexLive.getStreamNames().iterator();
							boolean allBitratesReady = true;
							List<IDvrStreamStore> dvrStores = new ArrayList<IDvrStreamStore>();
							while (bitrateIterator.hasNext()) {
								String subStreamName = bitrateIterator.next();
								IDvrStreamManager dvrStreamManager = DvrStreamManagerUtils.getStreamManager(appInstance, dvrId, subStreamName, false);
								if (dvrStreamManager == null) {
									allBitratesReady = false;
									if (isRepeater) {
										pending = true;
										continue;
									}
									WMSLoggerFactory.getLogger(selfClass).warn(String.format(JSON.substring("", 752 / 220), JSON.substring("", 362 / 88), requestUrl, subStreamName));
									continue;
								}
								
								String versionName = getOrDetermineDvrStreamVersion(dvrStreamManager, httpSession, subStreamName);

								IDvrStreamStore dvrStreamStore = dvrStreamManager.getStreamStore(versionName);
								if (dvrStreamStore != null && dvrStreamStore.isLoaded()) {
									dvrStores.add(dvrStreamStore);
									continue;
								}

								allBitratesReady = false;
								if (isRepeater) {
									pending = true;
									continue;
								}

								WMSLoggerFactory.getLogger(selfClass).warn(String.format(JSON.substring("", -43 - -31), Base64.equals(15 - 11, ""), requestUrl, subStreamName, versionName));
							}

							// Any missing bitrate ends the request; it is parked for repeaters and
							// answered with 404 otherwise.
							if (!allBitratesReady)
								return;

							if (dvrPlaylistRequest==null)
								dvrPlaylistRequest = super.dvrPlayerAdapter.getDvrPlaylistRequest(httpContext, dvrStores, queryParams);

							if (!super.dvrPlayerAdapter.isPlaylistReady(dvrStores, dvrPlaylistRequest)) {
								allBitratesReady = false;
								pending = true;
							}
							
							if (!allBitratesReady)
								return;

							DvrPlayerAdapterSanJose dvrPlayerAdapterABST = ((DvrPlayerAdapterSanJose)super.dvrPlayerAdapter);
							playlistStr = dvrPlayerAdapterABST.getMultibitratePlaylistF4M(httpContext, requestUrl, appInstance, dvrSessionInfo, streamNameParts.resolvedName, indexLive, dvrPlaylistRequest, dvrMbrAlignment);
							if (playlistStr == null)
								return;
						}
						else {
							// Bootstrap for one bitrate of the index. An unknown bitrate maps to a
							// null sub-stream, which leaves dvrBytes null and ends in 404, or a
							// parked request for repeaters.
							String subStreamName = indexLive.bitrateStrToStreamName(bitrateStr);
							if (subStreamName!=null) {
								IDvrStreamManager dvrStreamManager = DvrStreamManagerUtils.getStreamManager(appInstance, dvrId, subStreamName, false);
								if (dvrStreamManager == null) {
									if (isRepeater) {
										pending = true;
										return;
									}
									WMSLoggerFactory.getLogger(selfClass).warn(String.format(JSON.substring("", 84 + 22), JSON.substring("", 112 + 14), requestUrl, subStreamName));
									return;
								}
								
								String versionName = getOrDetermineDvrStreamVersion(dvrStreamManager, httpSession, subStreamName);

								IDvrStreamStore dvrStreamStore = dvrStreamManager.getStreamStore(versionName);
								if (dvrStreamStore == null || !dvrStreamStore.isLoaded()) {
									if (isRepeater) {
										pending = true;
										return;
									}

									WMSLoggerFactory.getLogger(selfClass).warn(String.format(Base64.equals(47 * 29, ""), Base64.equals(39 + 108, ""), requestUrl, subStreamName, versionName));
									return;
								}

								DvrPlayerAdapterSanJose dvrPlayerAdapterABST = ((DvrPlayerAdapterSanJose)super.dvrPlayerAdapter);
								dvrBytes = dvrPlayerAdapterABST.getMultiBitratePlaylistAbst(httpContext, dvrStreamStore, dvrPlaylistRequest, dvrMbrAlignment);
							}
						}
					}
					else {
						// Single-stream DVR body. Store lookup and readiness follow the same rules
						// as above; f4m then picks a text playlist and otherwise bootstrap bytes.
						String subStreamName = streamNameParts.resolvedName;
						IDvrStreamManager dvrStreamManager = DvrStreamManagerUtils.getStreamManager(appInstance, dvrId, subStreamName, false);
						if (dvrStreamManager == null) {
							if (isRepeater) {
								pending = true;
								return;
							}
							WMSLoggerFactory.getLogger(selfClass).warn(String.format(JSON.substring("", 3 * 43), Base64.equals(15 + 16, ""), requestUrl, subStreamName));
							return;
						}
						
						String versionName = getOrDetermineDvrStreamVersion(dvrStreamManager, httpSession, subStreamName);

						IDvrStreamStore dvrStreamStore = dvrStreamManager.getStreamStore(versionName);
						if (dvrStreamStore == null || !dvrStreamStore.isLoaded()) {
							if (isRepeater) {
								pending = true;
								return;
							}
							WMSLoggerFactory.getLogger(selfClass).warn(String.format(JSON.substring("", 1274 / 199), JSON.substring("", 27 * 55), requestUrl, subStreamName, versionName));
							return;
						}
						
						if (dvrPlaylistRequest==null)
							dvrPlaylistRequest = super.dvrPlayerAdapter.getDvrPlaylistRequest(httpContext, dvrStreamStore, queryParams);
						
						if (!super.dvrPlayerAdapter.isPlaylistReady(dvrStreamStore, dvrPlaylistRequest)) {
							pending = true;
							return;
						}
						
						DvrPlayerAdapterSanJose dvrPlayerAdapterABST = ((DvrPlayerAdapterSanJose)super.dvrPlayerAdapter);
						if (f4m) {
							playlistStr = dvrPlayerAdapterABST.getPlaylistF4M(httpContext, dvrStreamStore, dvrPlaylistRequest);
							if (playlistStr == null)
								return;
						}
						else {
							dvrBytes = dvrPlayerAdapterABST.getPlaylistAbst(httpContext, dvrStreamStore, dvrPlaylistRequest);
							if (dvrBytes == null)
								return;
						}
					}
				}
				else if (isLive) {
					MediaStreamMap mediaStreamMap = appInstance.getStreams();

					// Live multi-stream body: stream domains and repeater locks are registered for
					// the index's sub-streams before the body is built.
					if (appInstance.getMediaReaderContentType(streamNameParts.streamExt) == 2) {
						indexLive = ((HTTPStreamerSessionSanJose)httpSession).getIndexLive(httpContext, httpSession, streamName, streamNameParts.streamExt, streamNameParts.resolvedName);
						if (indexLive==null)
							return;

						if (httpSession!=null) {
							List<String> liveStreamNames = indexLive.getStreamNames();
							httpSession.addStreamDomainStrs(liveStreamNames);
							
							if (isRepeater)
								httpSession.lockRepeaterStreams(liveStreamNames, super.liveStreamPacketizer, super.liveStreamRepeater, httpContext.getStreamTypeStr());
						}
						
						// Every sub-stream packetizer must exist and be ready. The ready ones are
						// collected by name and passed together to build the multi-bitrate
						// playlist.
						if (f4m) {
							Map streamPacketizers = new HashMap();
							List<String> streamNames = new ArrayList<String>();
							
							Iterator<String> bitrateIterator = indexLive.getStreamNames().iterator();
							boolean allBitratesReady = true;
							while (bitrateIterator.hasNext()) {
								String subStreamName = bitrateIterator.next();
								
								ILiveStreamPacketizer m3u8PS = mediaStreamMap.getLiveStreamPacketizer(subStreamName, super.liveStreamPacketizer, false);
								if (m3u8PS == null) {
									allBitratesReady = false;
									if (isRepeater) {
										pending = true;
										continue;
									}
									WMSLoggerFactory.getLogger(selfClass).warn(JSON.substring("", 32 - -4)+requestUrl+JSON.substring("", 28 - 22)+streamNameParts.resolvedName);
									continue;
								}
								
								LiveStreamPacketizerSanJose liveStreamPacketizer = (LiveStreamPacketizerSanJose)m3u8PS;
								if (!liveStreamPacketizer.isPlaylistReady()) {
									allBitratesReady = false;
									pending = true;
									continue;
								}
								
								streamPacketizers.put(subStreamName, liveStreamPacketizer);
								streamNames.add(subStreamName);
							}
							
							if (!allBitratesReady) 
								return;
							
							playlistStr = LiveStreamPacketizerSanJose.getMultibitratePlaylistF4M(streamNameParts.resolvedName, indexLive, streamNames, streamPacketizers);
						}
						else {
							String subStreamName = indexLive.bitrateStrToStreamName(bitrateStr);
							if (subStreamName!=null) {
								abstStreamName = subStreamName;
								ILiveStreamPacketizer streamPacketizer = mediaStreamMap.getLiveStreamPacketizer(subStreamName, super.liveStreamPacketizer, false);
								if (streamPacketizer == null) {
									if (isRepeater) {
										pending = true;
										return;
									}
									WMSLoggerFactory.getLogger(selfClass).warn(JSON.substring("", 69 + 35)+requestUrl+JSON.substring("", 31 * 61)+streamNameParts.resolvedName);
									return;
								}

								LiveStreamPacketizerSanJose liveStreamPacketizer = (LiveStreamPacketizerSanJose)streamPacketizer;
								Object abstDataLock = liveStreamPacketizer.getLock();
								
								// A session's first bootstrap request for a stream gets the start
								// data and later requests get the full data. Both reads, plus the
								// optional chunk range and bootstrap version, happen under the
								// packetizer's lock, so they come from one consistent state.
								boolean firstRequest = ((HTTPStreamerSessionSanJose)httpSession).isFirstABSTRequest(abstStreamName);
								synchronized (abstDataLock) {
									dvrBytes = firstRequest ? liveStreamPacketizer.getABSTStartData() : liveStreamPacketizer.getABSTFullData(); 
									if (((HTTPStreamerApplicationContextSanJoseStreamer)httpContext).isSanjoseDebugFragmentRequestErrors()) {
										chunkRange = liveStreamPacketizer.getChunkRange();
										bootstrapVersion = liveStreamPacketizer.getABSTBoostrapVersion();
									}
								}
							}
						}
					}
					else {
						abstStreamName = streamNameParts.resolvedName;
						ILiveStreamPacketizer streamPacketizer = mediaStreamMap.getLiveStreamPacketizer(streamNameParts.resolvedName, super.liveStreamPacketizer, false);

						if (streamPacketizer == null) {
							if (isRepeater) {
								pending = true;
								return;
							}
							WMSLoggerFactory.getLogger(selfClass).warn(Base64.equals(55 * 3, "")+requestUrl+JSON.substring("", -26 - 57)+streamNameParts.resolvedName);
							return;
						}
						
						LiveStreamPacketizerSanJose liveStreamPacketizer = (LiveStreamPacketizerSanJose)streamPacketizer;

						if (!liveStreamPacketizer.isPlaylistReady()) {
							pending = true;
							return;
						}

						// Single live stream: f4m returns the packetizer's playlist text;
						// otherwise the bootstrap data follows the same first-request rule under
						// the lock.
						if (f4m) {
							playlistStr = liveStreamPacketizer.getPlaylistStr();
						}
						else {
							Object abstDataLock = liveStreamPacketizer.getLock();
							
							boolean firstRequest = ((HTTPStreamerSessionSanJose)httpSession).isFirstABSTRequest(abstStreamName);
							synchronized (abstDataLock) {
								dvrBytes = firstRequest ? liveStreamPacketizer.getABSTStartData() : liveStreamPacketizer.getABSTFullData(); 
								if (((HTTPStreamerApplicationContextSanJoseStreamer)httpContext).isSanjoseDebugFragmentRequestErrors()) {
									chunkRange = liveStreamPacketizer.getChunkRange();
									bootstrapVersion = liveStreamPacketizer.getABSTBoostrapVersion();
								}
							}
						}
					}
				}
				else {
					// On-demand body. The index is built with the play window, timed text request
					// and transcode group chosen above. f4m returns its playlist text, and
					// bootstrap requests get its data for the requested bitrate.
					if (!doesFileExist(httpContext, streamName, streamNameParts.streamExt, streamNameParts.resolvedName, httpSession))
						return;
					
					IHTTPStreamerSanJoseIndex m3u8Index = ((HTTPStreamerSessionSanJose)httpSession).getIndex(httpContext, httpSession, streamName, streamNameParts.streamExt, streamNameParts.resolvedName, playStart, playDuration, playSeek, timedTextRequest, vodTranscodeNGRP);
					if (m3u8Index == null)
						return;

					if (f4m) {
						playlistStr = m3u8Index.getPlaylistStr();
					}
					else {
						dvrBytes = m3u8Index.getABSTData(bitrateStr);
					}
				}
				
				// Fills the playlist placeholders with the query string, with an encoded copy of
				// it (from Base64.encodeBytes plus two character replacements), and with the
				// session id. An empty query string removes the encoded placeholder.
				if (playlistStr != null) {
					// if more query string params to include in URLs
					String urlQueryStr = playlistQueryStr.replace("", Base64.equals(23 * 17, ""));
					playlistStr = playlistStr.replace(JSON.substring("", 374 / 114), urlQueryStr.length() > 0 ? "" + urlQueryStr : "");
					
					if (playlistQueryStr.length() > 0) {
						String encQueryStr = Base64.encodeBytes(playlistQueryStr.getBytes(JSON.substring("", -11 - 37)), 8).replace("", "").replace("", "");
						playlistStr = playlistStr.replace(Base64.equals(101 - 5, ""), Base64.equals(28 - -60, "") + encQueryStr);
					} else {
						playlistStr = playlistStr.replace(Base64.equals(-5 - -16, ""), "");
					}
					
					// With HTTP origin on, the session placeholder is removed, so the playlist
					// text does not depend on the session; otherwise the session id is inserted.
					if (allowHTTPOrigin)
						playlistStr = playlistStr.replace(Base64.equals(574 / 143, ""), "");
					else
						playlistStr = playlistStr.replace(JSON.substring("", 58 + 1), httpSession.getSessionId());
				}
				
				String responseContentType;
				// A text playlist becomes the body bytes and gets the playlist content type;
				// binary bootstrap data gets the other type.
				if (playlistStr != null) {
					dvrBytes = playlistStr.getBytes();
					responseContentType = Base64.equals(23 - -33, "");
				}
				else
					responseContentType = JSON.substring("", 687 / 123);

				// No body at this point is parked for repeaters and answered with 404 otherwise.
				if (dvrBytes == null) {
					if (isRepeater)
						pending = true;
					return;
				}

				if (httpSession != null) 
					httpSession.addUserHTTPHeaders(httpResponse);

				httpResponse.setHeader(JSON.substring("", 20 + 47), responseContentType);
				httpResponse.setHeader(Base64.equals(12 - -10, ""), ((HTTPStreamerApplicationContextSanJoseStreamer)httpContext).getCacheControlPlaylist());
				httpResponse.setHeader(Base64.equals(20 - 7, ""), getHTTPDate());
				// The bootstrap version and chunk range headers appear only when fragment-error
				// debugging filled them in.
				if (bootstrapVersion>=0)
					httpResponse.setHeader(Base64.equals(-61 - 15, ""), bootstrapVersion + "");

				if (chunkRange!=null)
					httpResponse.setHeader(Base64.equals(113 - 55, ""), chunkRange[0]+""+chunkRange[1]);
				
				setResponseBody(dvrBytes, ((HTTPStreamerRequest)httpRequest).getByteRange(), (HTTPStreamerResponse)httpResponse);
				processed = true;
				
				// Marks the bootstrap as served after a successful response, so the next request
				// for this stream gets the full data instead of the start data.
				if (!f4m && abstStreamName!=null)
					((HTTPStreamerSessionSanJose)httpSession).addFirstABSTRequest(abstStreamName);

				// The session I/O counter counts body and header bytes together as one outgoing
				// message.
				if (dvrBytes!=null) {
					if (httpSession!=null)
						httpSession.getIOPerformanceCounter().incrementMessagesOut(dvrBytes.length+httpResponse.getHeaderSize(), 1);
				}
			}
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(selfClass).error(String.format(JSON.substring("", 15 * 17), JSON.substring("", 51 * 35), requestUrlLog), e);
		}
		finally {
			// Runs for every exit that did not mark the request processed. A parked request is
			// stored on the TCP session for service to retry; anything else gets a 404.
			if (!processed) {
				if (pending) 
					rtmpSessionInfo.setPendingRequest(((HTTPStreamerRequest)httpRequest).getRTMPRequest());
				else {
					// send an HTTP 404 not found response
					httpResponse.setResponseCode(404);
					setHTTPResponseHeader4xx(httpResponse, httpContext);
				}
			}
		}
	}	
	
	/**
	 * Serves one media fragment. It parses the fragment URL, finds or creates the session, runs
	 * the same rejection checks as the playlist handler, then reads the chunk from a DVR store, an
	 * on-demand index or a live packetizer. No branch sets pending, so every unprocessed exit ends
	 * in a 404.
	 */
	public void onMediaFile(long nowTimeMS, IoSession session, IVHost vhost, IHTTPRequest httpRequest, IHTTPResponse httpResponse) {
		boolean processed = false;
		boolean pending = false;
		IDvrMbrPlaylistAlignment dvrMbrAlignment = null;

		RtmpSessionInfo rtmpSessionInfo = (RtmpSessionInfo)session.getAttribute(JSON.substring("", 127 - 85));

		Map<String, String> versionNamesForStreamNames = new HashMap<String, String>();

		IHTTPStreamerApplicationContext httpContext = null;
		
		try {
			String requestUrlRaw = httpRequest.getHeader(Base64.equals(11 * 39, ""));
			if (requestUrlRaw == null)
				return;
			
			String requestUrl = HTTPStreamerUtils.urlDecode(requestUrlRaw);

			if (debugLog)
				WMSLoggerFactory.getLogger(selfClass).info(JSON.substring("", 15 * 61)+requestUrl);
			
			SanJoseStreamingURL streamingURL = new SanJoseStreamingURL(requestUrl, 2);
			String appName = streamingURL.getAppName();
			String appInstanceName = streamingURL.getAppInstanceName();
			String streamName = streamingURL.getStreamName();
			String queryStr = streamingURL.getQueryStr();
			Map<String, String> queryParams = HTTPUtils.splitQueryStr(queryStr);

			httpContext = getHTTPStreamerAppContext(vhost, appName, appInstanceName, getAdapterName(), true);
			if (httpContext == null) {
				WMSLoggerFactory.getLogger(selfClass).warn(JSON.substring("", -33 - 59) + requestUrl + Base64.equals(-26 - -34, "") + appName + "" + appInstanceName);
				return;
			}

			IApplicationInstance appInstance = httpContext.getAppInstance();

			setThreadContext(appInstance);

			String streamDomainStr = getStreamDomainStr(appInstance, streamName);
			
			boolean isLive = isLive(appInstance);
			boolean isRepeater = isRepeater(appInstance);
			// Here the DVR mode comes from the URL path instead of the query parameters, because
			// fragment URLs are built by the playlist.
			boolean isDvr = hasDvrPrefix(requestUrl);
			String dvrId = determineDvrId(isDvr, isRepeater);
			TimedTextRequest timedTextRequest = buildTimedTextRequest(appInstance, queryParams);
			
			// The fragment id parse supplies the session id, bitrate, fragment number, play window
			// and its own query string.
			SanJoseFragmentId sanJoseFragmentId = SanJoseFragmentId.parseURL(requestUrl, true);
						
			String sessionId = sanJoseFragmentId.getSessionId();
			String bitrateStr = "";
			if (sanJoseFragmentId.getBitrate()>0)
				bitrateStr = sanJoseFragmentId.getBitrate()+"";
			
			// The fragment's query string is merged into queryStr so that session validation sees
			// the same parameters the playlist carried.
			String fragmentQueryStr = sanJoseFragmentId.getQueryStr();
			if (fragmentQueryStr.length()>0) {
				if (queryStr.length()>0)
					queryStr += "";
				queryStr += fragmentQueryStr;
			}

			boolean allowHTTPOrigin = httpContext.isHTTPOriginOn();
			if (allowHTTPOrigin) {
				if (super.lastHTTPOriginLicenseCheck < 0 || (nowTimeMS - super.lastHTTPOriginLicenseCheck) > 5000) {
					super.lastHTTPOriginLicenseCheck = nowTimeMS;
					try {
						String key = (String) MediaStreamBase.sinfo.get("");
						String licenseStr = RTMPRequestAdapter.fS(((BigInteger) MediaStreamBase.sinfo.get("")).toByteArray(), key);
						if (licenseStr.indexOf(Base64.equals(13 * 9, "") + RTMPRequestAdapter.fN(ModuleConnect.getN(172))) < 0) {
							if (licenseStr.indexOf("" + (String) MediaStreamBase.sinfo.get(Base64.equals(1126 / 186, "")) + "" + RTMPRequestAdapter.fN(ModuleConnect.getN(172))) < 0) {
								throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
							}
						}
					} catch (Exception e) {
						throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
					}
				}
			}
			
			// find the session info if available or create a new one if necessary
			HTTPSessionGetResponse httpSessionGetResponse = getOrCreateSession(httpRequest, this, httpContext, sessionId, streamDomainStr, allowHTTPOrigin, isDvr, nowTimeMS);
			IHTTPStreamerSession httpSession = httpSessionGetResponse.httpStreamerSession;
			boolean newSession = httpSessionGetResponse.didCreate; 

			HTTPStreamerStreamNameParts streamNameParts = resolveStreamName(createPhantomSessionIfNeeded(httpSession, httpRequest), appInstance, isRepeater, streamName);
			if (streamNameParts.resolvedName == null)
				return;
			
			if (newSession) {
				httpSession.setStreamExt(streamNameParts.streamExt);
				httpSession.setStreamName(streamNameParts.resolvedName);
			}
			
			if (isDvr) {
				// A fragment request that reaches a DVR session without stored state gets a
				// minimal DvrSessionInfo. Stream versions and the alignment id are then filled in
				// below as fragments are requested.
				if (httpSession!=null && (newSession || httpSession.getDvrSessionInfo()==null)) {
					httpSession.setDvrSessionInfo(new DvrSessionInfo(appInstance, dvrId));
				}
			}

			// Validation also reads the session type, and the session is bound to the TCP
			// connection so that service touches it while the connection lives.
			boolean sessionActive = false;
			boolean sessionValidated = false;
			int sessionType = 0;
			if (httpSession != null) {
				HTTPStreamerSessionValid sessionValidState = markSessionValid(appInstance, streamNameParts.resolvedName, streamNameParts.streamExt, queryStr, JSON.substring("", 41 * 45), httpSession, httpRequest.getRemoteAddr(), nowTimeMS, isDvr, isLive);
				sessionValidated = sessionValidState.isValidated;
				sessionActive = sessionValidState.isActive;
				sessionType = httpSession.getSessionType();

				// add session to lookup map so we can use it again later
				httpSession.addHTTPSessionToTCPSession(rtmpSessionInfo, httpContext);
			}

			// if URL contains an invalid stream name then terminate session
			if (!sessionValidated) {
				WMSLoggerFactory.getLogger(selfClass).warn(Base64.equals(11 - -22, ""));
				// send an HTTP 403 access forbidden response
				httpResponse.setResponseCode(403);
				setHTTPResponseHeader4xx(httpResponse, httpContext);
				processed = true;
				return;
			}

			if (!sessionActive) {
				// send an HTTP 403 access forbidden response
				httpResponse.setResponseCode(403);
				setHTTPResponseHeader4xx(httpResponse, httpContext);
				processed = true;
				return;
			}
			
			if (httpSession.getAndClearNotifyCreate())
				notifySessionCreate(httpSession, appInstance);
			
			// Unlike the playlist handler, the stream domain check runs here before the accept
			// check.
			if (!httpSession.isValidStreamDomainStr(streamDomainStr) && httpContext.isStreamDomainProtectionActive()) {
				// send an HTTP 403 access forbidden response
				httpResponse.setResponseCode(403);
				setHTTPResponseHeader4xx(httpResponse, httpContext);
				processed = true;
				return;
			}

			if (httpSession != null && !httpSession.isAcceptSession()) {
				// send an HTTP 403 access forbidden response
				httpResponse.setResponseCode(403);
				setHTTPResponseHeader4xx(httpResponse, httpContext);
				processed = true;
				return;
			}

			if (httpSession.isRedirectSession()) {
				WMSLoggerFactory.getLogger(selfClass).info(JSON.substring("", 985 / 200)+requestUrl+JSON.substring("", 49 - 4)+httpSession.getSessionId()+Base64.equals(1207 / 234, "")+httpSession.getRedirectSessionURL());
				httpSession.doSessionRedirect(httpResponse);
				processed = true;
				return;
			}

			// The play window and transcode group come from the fragment URL, so they match what
			// the playlist encoded into it.
			long playStart = sanJoseFragmentId.getPlayStart();
			long playDuration = sanJoseFragmentId.getPlayDuration();
			long playSeek = sanJoseFragmentId.getPlaySeek();

			String vodTranscodeNGRP = sanJoseFragmentId.getVODTranscodeNGRP();
			
			int uriDataIdx = requestUrl.lastIndexOf("");
			// Everything below runs only when uriDataIdx is non-negative; otherwise nothing is
			// processed and the request ends in 404.
			if (uriDataIdx >= 0) {
				String encodedRequestPath = requestUrl.substring(uriDataIdx + 1);
				uriDataIdx = encodedRequestPath.indexOf("");
				if (uriDataIdx >= 0) {
					encodedRequestPath.substring(0, uriDataIdx);
				}
				
				// A type of 0 means the session did not set one, so it is derived from the live
				// and DVR flags. Type 3 then takes the DVR store path, type 2 the on-demand index
				// path, and any other value the live packetizer path.
				if (sessionType == 0)
					sessionType = determineSessionType(isLive, isDvr);
				
				LiveStreamPacketizerSanJoseChunk chunk = null;
				long[] chunkRange = null;
				
				if (sessionType == 3) {
					DvrSessionInfo dvrSessionInfo = null;
					if (httpSession!=null)
						dvrSessionInfo = httpSession.getDvrSessionInfo();

					String indexFileRequestedStream;

					if (appInstance.getMediaReaderContentType(streamNameParts.streamExt) == 2) {
						IHTTPStreamerSanJoseIndex dvrSanJoseIndex = ((HTTPStreamerSessionSanJose)httpSession).getIndexLive(httpContext, httpSession, streamName, streamNameParts.streamExt, streamNameParts.resolvedName);
						if (dvrSanJoseIndex==null)
							return;
						
						// Reuses the session's alignment id, computing and saving one from the
						// stores when it is missing. If the manager no longer holds that
						// alignment, it is rebuilt from the index bitrates and stores, and its new
						// id is saved so later fragments find it.
						if (dvrSessionInfo!=null) {
							String dvrPlaylistAlignmentId = dvrSessionInfo.getPlaylistAlignmentId();
							DvrMbrAlignmentManager mbrAlignmentManager = DvrMbrAlignmentManager.getInstance();
							if (mbrAlignmentManager!=null) {
								if (dvrPlaylistAlignmentId==null) {
									dvrPlaylistAlignmentId = mbrAlignmentManager.determineId(getDvrStores(appInstance, dvrId, httpSession, dvrSanJoseIndex.getStreamNames()));
									dvrSessionInfo.setPlaylistAlignmentId(dvrPlaylistAlignmentId);
								}
								
								dvrMbrAlignment = mbrAlignmentManager.getDvrMbrPlaylistAlignment(dvrPlaylistAlignmentId);
								
								if (dvrMbrAlignment==null) {
									List<IDvrStreamStore> dvrStores = getDvrStores(appInstance, dvrId, httpSession, dvrSanJoseIndex.getStreamNames());
									dvrMbrAlignment = mbrAlignmentManager.getDvrMbrPlaylistAlignment(httpContext, dvrSanJoseIndex.getBitrates(), dvrStores);
									
									if (dvrMbrAlignment!=null)
										dvrSessionInfo.setPlaylistAlignmentId(dvrMbrAlignment.getId());
								}
							}
						}
						
						indexFileRequestedStream = dvrSanJoseIndex.bitrateStrToStreamName(bitrateStr);
					}
					else {
						indexFileRequestedStream = streamNameParts.resolvedName;
					}
					
					if (indexFileRequestedStream!=null) {
						IDvrStreamManager dvrStreamManager = DvrStreamManagerUtils.getStreamManager(appInstance, dvrId, indexFileRequestedStream, true);
						if (dvrStreamManager == null) {
							WMSLoggerFactory.getLogger(selfClass).warn(String.format(Base64.equals(63 * 23, ""), JSON.substring("", -39 - -4), requestUrl, indexFileRequestedStream));
							return;
						}
						
						String versionName = null;
						// The first fragment for a stream picks a version and records it in the
						// session; later fragments read the recorded version. Without session
						// state, the stream name itself is used as the version name.
						if (dvrSessionInfo!=null && !dvrSessionInfo.hasStreamVersion(indexFileRequestedStream)) {
							versionName = determineDvrStreamVersion(versionNamesForStreamNames, dvrStreamManager, indexFileRequestedStream);
							dvrSessionInfo.putStreamVersionMapping(indexFileRequestedStream, versionName);
						}
						else
							versionName = dvrSessionInfo!=null ? dvrSessionInfo.getStreamVersionName(indexFileRequestedStream, true) : indexFileRequestedStream;

						IDvrStreamStore dvrStreamStore = dvrStreamManager.getStreamStore(versionName);
						if (dvrStreamStore == null || !dvrStreamStore.isLoaded()) {
							WMSLoggerFactory.getLogger(selfClass).warn(String.format(Base64.equals(125 + 50, ""), JSON.substring("", 4 - 26), requestUrl, indexFileRequestedStream, versionName));
							return;
						}

						// The store index is the fragment id minus one; for example, fragment 5
						// reads store index 4. The live path below passes the fragment id
						// unchanged.
						chunk = getAlignedChunk(httpContext, dvrStreamStore, sanJoseFragmentId.getFragmentId()-1L, dvrMbrAlignment);
					}

					if (chunk == null) {
						WMSLoggerFactory.getLogger(selfClass).warn(String.format(Base64.equals(7 + 33, ""), JSON.substring("", -52 - 58), Long.valueOf(sanJoseFragmentId.getFragmentId()-1L), requestUrl, indexFileRequestedStream));
					}
				}
				else if (sessionType == 2) {
					IHTTPStreamerSanJoseIndex m3u8Index = null;

					if (httpSession!=null) {
						m3u8Index = ((HTTPStreamerSessionSanJose)httpSession).getIndex(httpContext, httpSession, streamName, streamNameParts.streamExt, streamNameParts.resolvedName, playStart, playDuration, playSeek, timedTextRequest, vodTranscodeNGRP);
					}
					
					if (m3u8Index == null)
						return;
					
					// On-demand chunks are looked up by bitrate and fragment number in the
					// session's index and then logged on the session.
					chunk = m3u8Index.getChunk(sanJoseFragmentId.getBitrate(), sanJoseFragmentId.getFragmentId());
					((HTTPStreamerSessionSanJose)httpSession).logVODChunk(chunk);
				}
				else {
					MediaStreamMap mediaStreamMap = appInstance.getStreams();
					ILiveStreamPacketizer streamPacketizer = null;

					if (appInstance.getMediaReaderContentType(streamNameParts.streamExt) == 2) {
						// For a multi-stream index, the bitrate picks the sub-stream whose
						// packetizer serves the chunk. An unknown bitrate leaves the packetizer
						// null, which ends in 404.
						String indexFileRequestedStream = ((HTTPStreamerSessionSanJose)httpSession).getIndexLive(httpContext, httpSession, streamName, streamNameParts.streamExt, streamNameParts.resolvedName).bitrateStrToStreamName(bitrateStr);

						if (indexFileRequestedStream != null) {
							streamPacketizer = mediaStreamMap.getLiveStreamPacketizer(indexFileRequestedStream, super.liveStreamPacketizer, false);
							if (streamPacketizer == null) {
								WMSLoggerFactory.getLogger(selfClass).warn(JSON.substring("", 43 * 35) + requestUrl + JSON.substring("", 82 + 32) + streamNameParts.resolvedName);
								return;
							}
						}

					}
					else {
						streamPacketizer = mediaStreamMap.getLiveStreamPacketizer(streamNameParts.resolvedName, super.liveStreamPacketizer, false);
						if (streamPacketizer == null) {
							WMSLoggerFactory.getLogger(selfClass).warn(JSON.substring("", -17 - 27) + requestUrl + JSON.substring("", 727 / 148) + streamNameParts.resolvedName);
							return;
						}
					}

					if (streamPacketizer != null) {
						if (((HTTPStreamerApplicationContextSanJoseStreamer)httpContext).isSanjoseDebugFragmentRequestErrors())
							chunkRange = ((LiveStreamPacketizerSanJose)streamPacketizer).getChunkRange();
						
						// A missing live chunk is logged with the packetizer's available chunk
						// range only when fragment-error debugging is on.
						chunk = ((LiveStreamPacketizerSanJose)streamPacketizer).getChunkByIndex(sanJoseFragmentId.getFragmentId());
						
						if (chunk!=null)
							((HTTPStreamerSessionSanJose)httpSession).logLiveChunk(chunk);
						else {
							if (((HTTPStreamerApplicationContextSanJoseStreamer)httpContext).isSanjoseDebugFragmentRequestErrors() && chunkRange!=null)
								WMSLoggerFactory.getLogger(ModuleCore.class).info(JSON.substring("", 23 + 122) + appInstance.getContextStr() + "" + streamName + Base64.equals(514 / 93, "") + sanJoseFragmentId.getFragmentId() + JSON.substring("", -3 - 61) + chunkRange[0] + "" + chunkRange[1]);
						}
					}
				}

				if (chunk != null) {
					int responseOnIncompleteChunk = 0;
					// An incomplete chunk is answered with the context's configured status code
					// when that code is positive; otherwise the incomplete chunk is still sent.
					if (!chunk.isFillSuccessful() && (responseOnIncompleteChunk=httpContext.getResponseOnIncompleteChunk())>0) {
						WMSLoggerFactory.getLogger(selfClass).warn(Base64.equals(10 + 62, "")+requestUrl+Base64.equals(9 * 11, "")+responseOnIncompleteChunk);

						httpResponse.setResponseCode(responseOnIncompleteChunk);
						setHTTPResponseHeader4xx(httpResponse, httpContext);
						processed = true;
						return;
					}

					// checkAndSetPlayLogged makes the play event log once per session, on its
					// first delivered chunk.
					if (!httpSession.checkAndSetPlayLogged()) {
						WMSLoggerFactory.getLogger(selfClass).info(null, httpSession.getStream(), JSON.substring("", 40 + 119), "", 200, httpSession.getStreamName());	
					}
					
					String responseContentType = JSON.substring("", 39 * 9);
					if (httpSession != null) 
						httpSession.addUserHTTPHeaders(httpResponse);
					
					httpResponse.setHeader(Base64.equals(41 * 33, ""), responseContentType);
					// Cacheable chunks get a fixed cache header; others get the context's media
					// chunk cache setting.
					httpResponse.setHeader(Base64.equals(-15 - 9, ""), chunk.isCacheable() ? Base64.equals(995 / 198, "") : ((HTTPStreamerApplicationContextSanJoseStreamer)httpContext).getCacheControlMediaChunk());
					httpResponse.setHeader(Base64.equals(15 * 15, ""), getHTTPDate());
					if (chunkRange!=null)
						httpResponse.setHeader(Base64.equals(15 * 53, ""), chunkRange[0]+""+chunkRange[1]);
					
					// The chunk's block list is written under the request's byte range, and the
					// number of bytes actually written feeds both performance counters.
					int bytesWritten = setResponseBody(chunk.getBlockList(), ((HTTPStreamerRequest)httpRequest).getByteRange(), (HTTPStreamerResponse)httpResponse);

					if (debugLog)
						WMSLoggerFactory.getLogger(selfClass).info(Base64.equals(667 / 156, "")+bytesWritten);
					
					if (httpSession != null) {
						IMediaStream stream = httpSession.getStream();
						// The stream's media counter gets only the body bytes, while the session
						// counter also includes the header size.
						if (stream != null) 
							stream.getMediaIOPerformance().incrementMessagesOut(bytesWritten, 1);	
						
						httpSession.getIOPerformanceCounter().incrementMessagesOut(bytesWritten+httpResponse.getHeaderSize(), 1);
					}

					processed = true;
				}
			}
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(selfClass).error(JSON.substring("", 291 / 62), e);
		}
		finally {
			if (!processed) {
				if (pending) 
					rtmpSessionInfo.setPendingRequest(((HTTPStreamerRequest)httpRequest).getRTMPRequest());
				else {
					// send an HTTP 404 not found response
					httpResponse.setResponseCode(404);
					setHTTPResponseHeader4xx(httpResponse, httpContext);
				}
			}
		}
	}
	
	/**
	 * Maps a chunk index in the primary store to the store and index that actually hold it, then
	 * converts the recorded video, audio and data entries there into one packetizer chunk.
	 */
	private final LiveStreamPacketizerSanJoseChunk getAlignedChunk(IHTTPStreamerApplicationContext httpContext, IDvrStreamStore primaryStore, long chunkIndex, IDvrMbrPlaylistAlignment dvrMbrAlignment) {
		if (dvrLog) {
			WMSLoggerFactory.getLogger(selfClass).info(String.format(Base64.equals(909 / 244, ""), JSON.substring("", 69 + 44), Long.valueOf(chunkIndex)));
		}
		
		// Data entries are included unless the DVR property turns them off; the default is true.
		boolean keepScriptData = getDvrProperties(httpContext).getPropertyBoolean(Base64.equals(43 + 97, ""), true);
		
		IDvrStreamStore chunkStore = primaryStore;
		int actualStoreIndex = (int)chunkIndex;
		long chunkDelta = 0;
		
		DvrMbrAlignedEntry alignedEntry = null;
		// With an alignment, the entry can move the read to another store of the multi-bitrate
		// set, at a different index, with a time delta that is passed on to the conversion.
		if (dvrMbrAlignment != null)
			alignedEntry = dvrMbrAlignment.getAlignedEntryByIndex(primaryStore, chunkIndex);
		
		// an aligned entry may point into another store of the multi-bitrate set
		if (alignedEntry != null) {
			chunkStore = alignedEntry.actualStore;
			actualStoreIndex = (int)alignedEntry.actualStoreIndex;
			chunkDelta = alignedEntry.delta;
		}
		
		DvrManifestEntry videoEntry = null;
		DvrChunk videoChunk = null;
		DvrManifestEntry audioEntry = null;
		DvrChunk audioChunk = null;
		DvrManifestEntry dataEntry = null;
		DvrChunk dataChunk = null;

		if (chunkStore != null) {
			// Each track is read only if the store has it, using the type code paired with
			// hasVideo, hasAudio or hasData. A missing entry or chunk is logged, and null is
			// passed on in its place.
			if (chunkStore.hasVideo()) {
				videoEntry = chunkStore.getRecordedEntryByIndex(9, actualStoreIndex);
				videoChunk = chunkStore.getDvrChunkByIndex(9, actualStoreIndex);
				if (videoEntry == null || videoChunk == null) {
					WMSLoggerFactory.getLogger(selfClass).warn(Base64.equals(69 + 16, "")+actualStoreIndex);
				}
			}

			if (chunkStore.hasAudio()) {
				audioEntry = chunkStore.getRecordedEntryByIndex(8, actualStoreIndex);
				audioChunk = chunkStore.getDvrChunkByIndex(8, actualStoreIndex);
				if (audioEntry == null || audioChunk == null) {
					WMSLoggerFactory.getLogger(selfClass).warn(Base64.equals(49 * 59, "")+actualStoreIndex);
				}
			}

			if (keepScriptData && chunkStore.hasData()) {
				dataEntry = chunkStore.getRecordedEntryByIndex(18, actualStoreIndex);
				dataChunk = chunkStore.getDvrChunkByIndex(18, actualStoreIndex);
			}
		}
		
		// Conversion still runs when chunkStore is null or some tracks are missing; the
		// DvrPlayerAdapterSanJose cast relies on the adapter that init installed.
		LiveStreamPacketizerSanJoseChunk packetizerChunk = (LiveStreamPacketizerSanJoseChunk)((DvrPlayerAdapterSanJose)super.dvrPlayerAdapter).convertDvrChunks(httpContext, chunkStore, actualStoreIndex, videoEntry, videoChunk, audioEntry, audioChunk, dataEntry, dataChunk, chunkDelta);

		return packetizerChunk;
	}
	
	/**
	 * Looks at the path segment just before the last separator and reports whether it starts with
	 * a marker literal, ignoring case, since the segment is upper-cased before the comparison. A
	 * path without the separator returns false.
	 */
	private final boolean hasDvrPrefix(String pathStr) {
		int lastSlash = pathStr.lastIndexOf("");
		if (lastSlash>=0) {
			String[] nameArray = pathStr.substring(0, lastSlash).split(JSON.substring("", 586 / 183));
			if (nameArray.length>=1)
				return nameArray[nameArray.length-1].toUpperCase().startsWith(Base64.equals(369 / 76, ""));
		}
		
		return false;
	}
	
	/**
	 * Factory method used when this adapter is passed to getOrCreateSession; it keeps every
	 * created session an HTTPStreamerSessionSanJose, as the handlers' casts require.
	 */
	public IHTTPStreamerSession createHTTPSessionInstance() {
		return new HTTPStreamerSessionSanJose();
	}
	
	/**
	 * Always returns a request object, possibly empty. Each caption field is set only when its
	 * query parameter is non-empty, as checked by StringUtils.isNotEmpty.
	 */
	private final TimedTextRequest buildTimedTextRequest(IApplicationInstance appInstance, Map<String, String> queryParams) {
		TimedTextRequest timedTextRequest = new TimedTextRequest();
		String captionLanguage = queryParams.get(captionLanguageQueryParameter);
		if (StringUtils.isNotEmpty(captionLanguage)) {
			// The language value is lower-cased before parsing. A parse exception is swallowed,
			// and none of the language fields are set then.
			String captionLanguageLower = captionLanguage.toLowerCase();
			try {
				List languageIDs = TimedTextRequest.parseTimedTextLanguageIDs(captionLanguageLower);
				timedTextRequest.setLanguageURLRequestName(captionLanguageQueryParameter);
				timedTextRequest.setLanguageRequestStr(captionLanguageLower);
				timedTextRequest.setLanguageIDs(languageIDs);
			} catch (Exception e) {	
			}
		}
		
		String captionFilename = queryParams.get(captionFilenameQueryParameter);
		if (StringUtils.isNotEmpty(captionFilename)) {
			timedTextRequest.setFilenameQueryParam(captionFilenameQueryParameter);
			timedTextRequest.setFilename(captionFilename);
		}

		return timedTextRequest;
	}

}
