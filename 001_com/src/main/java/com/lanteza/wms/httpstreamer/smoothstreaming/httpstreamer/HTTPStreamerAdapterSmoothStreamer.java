/*
 * Serves Smooth Streaming clients whose HTTP requests arrive as RtmpRequestMessage objects on a
 * MINA IoSession. service is the entry point, and serviceMsg routes each path by its suffix to the
 * manifest, media fragment, data fragment, client access policy or publish handler, each of which
 * writes status, headers and body into the response. The manifest and fragment handlers share one
 * pattern: find the application context, get or create an HTTP streamer session, validate it, then
 * build output from a VOD index, a DVR store or a live packetizer. When content is not ready, a
 * handler parks the request on the TCP session's RtmpSessionInfo, and later type 3 calls to
 * service replay it until it succeeds or requestTimeout expires. Those same calls close idle
 * connections and keep their HTTP sessions alive, and init must run first so that timeouts,
 * parameter names and the DVR player adapter are set.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.httpstreamer;

import com.lanteza.util.ArrayUtils;
import com.lanteza.util.Base64;
import com.lanteza.util.DebugUtils;
import com.lanteza.util.HTTPUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragmentList;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.authentication.IAuthenticate;
import com.lanteza.wms.authentication.IAuthenticateHTTPProvider;
import com.lanteza.wms.dvr.DvrPlaylistRequest;
import com.lanteza.wms.dvr.DvrStreamManagerUtils;
import com.lanteza.wms.dvr.DvrTimeScaleUtils;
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
import com.lanteza.wms.httpstreamer.smoothstreaming.dvr.DvrPlayerAdapterSmoothStreaming;
import com.lanteza.wms.httpstreamer.smoothstreaming.file.IHTTPStreamerSmoothStreamerIndex;
import com.lanteza.wms.httpstreamer.smoothstreaming.file.SmoothStreamerFileFragmentList;
import com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer.LiveStreamPacketizerSmoothStreaming;
import com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer.SmoothStreamingLivePlaylist;
import com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer.SmoothStreamingLivePlaylistEntry;
import com.lanteza.wms.httpstreamer.smoothstreaming.util.LiveStreamPacketizerSmoothStreamerUtils;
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

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;

/**
 * Instance state is shared by every request the adapter serves: the policy cache, the resolved
 * policy path and the configured timeouts are plain fields read and written without locking, while
 * only the debug maps are guarded by synchronized blocks.
 */
public class HTTPStreamerAdapterSmoothStreamer extends HTTPStreamerAdapterBase implements IHTTPSessionFactory
{
	private static final Class<HTTPStreamerAdapterSmoothStreamer>	logClass					= HTTPStreamerAdapterSmoothStreamer.class;
																									
	/**
	 * Static, so it switches every adapter instance at once; when true the manifest, fragment and
	 * publish handlers print paths, manifests and response sizes to standard output.
	 */
	public static boolean										doDebug						= false;

	/**
	 * Per-instance logging switch set in init from adapter and vhost properties, and forced on
	 * when this class's logger has debug enabled; canHandle, serviceMsg and onISMVData check it.
	 */
	protected boolean											debugLog					= false;

	/**
	 * Minimum age in milliseconds of the cached policy text before onClientAccessPolicy reads the
	 * file again.
	 */
	public static final int										CLIENTACCESSPOLICY_READ_FREQUENCY	= 5000;

	/**
	 * Per-client record for the debug request dump, keyed in debugSessions by the session id
	 * parsed from a fragment URL; its requests map holds fragments that have been asked for but
	 * not yet answered.
	 */
	class DebugSession
	{
		Map<String, DebugRequest> requests	= new HashMap<String, DebugRequest>();
		String sessionId = null;
	}

	/**
	 * One outstanding fragment request in the debug dump; fragmentType and startTimecode are
	 * copied from the parsed fragment id.
	 */
	class DebugRequest
	{
		int fragmentType = 0;
		String startTimecode = null;
	}

	/**
	 * Background loop that prints outstanding debug requests once per second and never exits; the
	 * adapter field must be assigned before start, since run dereferences it on every pass.
	 */
	class DebugThread extends Thread
	{
		HTTPStreamerAdapterSmoothStreamer adapter;

		@Override
		public void run()
		{
			System.out.println(JSON.substring("", 675 / 144));

			while (true)
			{
				try
				{
					// Exceptions, including the NullPointerException raised when debugSessions is
					// null, are printed and the loop carries on, so one failed dump does not stop
					// later ones.
					adapter.dumpDebugRequests();
					Thread.sleep(1000L);
				}
				catch (Exception e)
				{
					System.out.println(Base64.equals(61 * 17, "") + e.toString());
				}
			}
		}
	}

	/**
	 * Policy file path, which may hold environment-style variables; getClientAccessPolicyFile
	 * expands it once and writes the result back here, so after the first resolution this field
	 * holds the expanded path.
	 */
	protected String											clientAccessPolicyPath		= Base64.equals(17 * 27, "");

	/**
	 * Set once the path has been expanded; it stays false while vhost is null, so the expansion is
	 * retried on the next call.
	 */
	protected boolean											clientAccessPolicyResolved	= false;

	/**
	 * Time in milliseconds of the last read attempt on an existing policy file; -1 until the first
	 * attempt.
	 */
	protected long												lastClientAccessPolicyRead	= -1;
	/**
	 * Cached policy text; null until a read succeeds, and kept across later failed reads or a
	 * vanished file, so the last good copy keeps being served.
	 */
	protected String											clientAccessPolicyStr		= null;

	/**
	 * How long in milliseconds a parked request may wait; service answers 404 once a replay still
	 * leaves it parked after this age.
	 */
	protected int												requestTimeout				= 12000;
	/**
	 * Idle limit in milliseconds for connections marked close-on-idle by the request's connection
	 * header, applied only when nothing is queued to write.
	 */
	protected int												tcpTimeToLive				= 500;
	/**
	 * Idle limit in milliseconds for other connections, and also how long a non-zero write queue
	 * may stay the same size before the connection is closed.
	 */
	protected int												tcpKeepAliveTimeout			= 5000;

	/**
	 * Map from fragment session id to debug record, shared with the debug thread; every access
	 * synchronizes on the map itself, and the handlers skip debug bookkeeping while it is null.
	 */
	private Map<String, DebugSession>							debugSessions				= null;
	private DebugThread											debugThread					= null;

	/**
	 * Query parameter names for play start, duration and seek, overridable in init; onManifest
	 * writes these names into the manifest, and both manifest and fragment handlers read their
	 * values from the query.
	 */
	protected String											playStartQueryParameter			= Base64.equals(21 * 13, "");
	protected String											playDurationQueryParameter		= Base64.equals(27 * 63, "");
	protected String											playSeekQueryParameter			= Base64.equals(61 * 49, "");
	/**
	 * Query parameter name carrying the NGRP value handed to the VOD index; unlike the play
	 * parameters it is left in the query string that onManifest rebuilds.
	 */
	protected String											ngrpQueryParameter				= JSON.substring("", 50 - -8);

	public HTTPStreamerAdapterSmoothStreamer()
	{
		if (debugSessions != null)
			debugThread.start();
	}

	/**
	 * Reads adapter settings after the base init; each property read passes the field's current
	 * value as its default, so a missing property keeps the value from the field initializer.
	 */
	@Override
	public void init()
	{
		super.init();

		setSessionProtocol(0);

		// Installs the Smooth Streaming DVR player adapter; onManifest and onISMVData cast
		// dvrPlayerAdapter to DvrPlayerAdapterSmoothStreaming, so replacing it with another type
		// breaks DVR requests with a ClassCastException.
		super.dvrPlayerAdapter = new DvrPlayerAdapterSmoothStreaming();

		clientAccessPolicyPath = super.properties.getPropertyStr(JSON.substring("", 11 * 63), clientAccessPolicyPath);

		requestTimeout = getProperties().getPropertyInt(Base64.equals(24 - 9, ""), requestTimeout);
		tcpTimeToLive = getProperties().getPropertyInt(Base64.equals(12 - -57, ""), tcpTimeToLive);
		tcpKeepAliveTimeout = getProperties().getPropertyInt(JSON.substring("", 46 + 28), tcpKeepAliveTimeout);

		playStartQueryParameter = getProperties().getPropertyStr(Base64.equals(61 * 13, ""), playStartQueryParameter);
		playDurationQueryParameter = getProperties().getPropertyStr(Base64.equals(41 * 53, ""), playDurationQueryParameter);
		playSeekQueryParameter = getProperties().getPropertyStr(Base64.equals(51 - -60, ""), playSeekQueryParameter);
		
		ngrpQueryParameter = getProperties().getPropertyStr(JSON.substring("", 900 / 160), ngrpQueryParameter);

		// Three successive reads, the first from adapter properties and two from vhost properties;
		// each passes the previous result as its default, so a later property that is present
		// overrides an earlier one and an absent one leaves it unchanged.
		debugLog = getProperties().getPropertyBoolean(JSON.substring("", 47 * 53), debugLog);
		debugLog = super.vhost.getProperties().getPropertyBoolean(JSON.substring("", 697 / 134), debugLog);
		debugLog = super.vhost.getProperties().getPropertyBoolean(JSON.substring("", 72 + 73), debugLog);
		// The logger's debug level wins over all properties: when it is enabled, debugLog ends
		// true whatever they say.
		if (WMSLoggerFactory.getLogger(logClass).isDebugEnabled())
			debugLog = true;
	}

	/**
	 * Delegates the match to the base class and, when debugLog is on, logs the uri and the result
	 * at info level.
	 */
	@Override
	public boolean canHandle(String uri)
	{
		int qIndex = uri.indexOf("");
		if (qIndex >= 0)
			uri = uri.substring(0, qIndex);

		boolean canHandle = super.canHandle(uri);
		if (debugLog)
			WMSLoggerFactory.getLogger(logClass).info(Base64.equals(1160 / 186, "") + uri + Base64.equals(115 - 64, "") + canHandle);
		return canHandle;
	}

	/**
	 * Builds one text block under the debugSessions lock, one line per outstanding request with
	 * session key, request key and fragment type, and prints it after the lock is released so
	 * console output does not hold up the handlers; throws NullPointerException when debugSessions
	 * is null.
	 */
	public void dumpDebugRequests()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(JSON.substring("", 123 + 53));
		synchronized (debugSessions)
		{
			for (String sessionKey : debugSessions.keySet())
			{
				DebugSession session = debugSessions.get(sessionKey);
                // Null values in the map are skipped so the rest of the dump still runs.
                if (session == null)
                	continue;
                for (String requestKey : session.requests.keySet())
                {
                	DebugRequest request = session.requests.get(requestKey);
                	sb.append(Base64.equals(100 + 120, "") + sessionKey + "" + requestKey + "" + request.fragmentType + "\n");
				}
			}
		}
		if (sb.length() > 0)
			System.out.println(sb.toString());
	}

	/**
	 * Entry point for every request on the TCP session. Type 3 requests are not routed by path:
	 * they replay a parked request if one exists, or otherwise run idle and stalled-write checks
	 * on the connection; any other type goes straight to serviceMsg.
	 */
	public void service(IoSession session, RtmpRequestMessage rtmpRequest, RtmpResponseMessage rtmpResponse)
	{
		long nowMillis = System.currentTimeMillis();
		if (rtmpRequest.getType() == 3)
		{
			// The RtmpSessionInfo attribute must be present; a missing one throws
			// NullPointerException at the next line, and nothing in this method catches it.
			RtmpSessionInfo rtmpSessionInfo = (RtmpSessionInfo) session.getAttribute(Base64.equals(81 + 101, ""));
			// Taking the parked request clears its slot, so the replay starts clean; if the
			// handler parks it again, isPendingRequest turns true.
			RtmpRequestMessage requestMessage = rtmpSessionInfo.getAndClearPendingRequest();
			if (requestMessage != null)
			{
				serviceMsg(nowMillis, session, requestMessage, rtmpResponse);

				// A request still parked after the replay is timed by its original creation time,
				// not by this replay. Example: created at 1000 ms and replayed at 13500 ms with
				// requestTimeout 12000, the age 12500 exceeds the limit, so the slot is cleared
				// and the response gets 404.
				if (rtmpSessionInfo.isPendingRequest() && (nowMillis - requestMessage.getCreateTime()) > requestTimeout)
				{
					WMSLoggerFactory.getLogger(logClass).warn(Base64.equals(363 / 102, "") + requestTimeout);
					requestMessage = rtmpSessionInfo.getAndClearPendingRequest();
					rtmpResponse.setResponseCode(404);
				}
			}
			else
			{
				// Idle time is measured from the session's last read or write.
				long lastIO = nowMillis - session.getLastIoTime();
				long idleTime = lastIO;

				long scheduledWriteBytes = session.getScheduledWriteBytes();
				boolean isIdle = false;
				
				// Nothing queued to write: the stalled-write marker is reset to -1 so a future
				// queue starts a fresh measurement, then the idle limit for the connection mode
				// applies.
				if (scheduledWriteBytes <= 0)
				{
					rtmpSessionInfo.setLastBytesToWriteBytes(-1);
					
					// Close-on-idle connections use the short tcpTimeToLive limit; this branch
					// does not set isIdle, so the HTTP sessions below are still touched.
					if (rtmpSessionInfo.isCloseOnIdle())
					{
						if (idleTime >= tcpTimeToLive)
							session.close();
					}
					else if (idleTime >= tcpKeepAliveTimeout)
					{
						session.close();
						isIdle = true;
					}
				}
				else
				{
					// Bytes are queued: the marker remembers the queue size and the time that size
					// was first seen.
					long lastBytesToWriteBytes = rtmpSessionInfo.getLastBytesToWriteBytes();
					long lastBytesToWriteTimecode = rtmpSessionInfo.getLastBytesToWriteTimecode();
					
					// Example with the default keep-alive: 4096 bytes queued at t=0 are recorded;
					// at t=6000 the queue still holds 4096 bytes and 6000 > 5000, so the
					// connection is closed. Any change in size stores the new size and restarts
					// the clock.
					if (lastBytesToWriteBytes != -1 && lastBytesToWriteBytes == scheduledWriteBytes)
					{
						// Same number of bytes as previously so check for clients with data left to read
						if ((nowMillis - lastBytesToWriteTimecode) > tcpKeepAliveTimeout)
						{
							session.close();
							isIdle = true;
						}
					}
					else
					{
						rtmpSessionInfo.setLastBytesToWriteBytes(scheduledWriteBytes);
						rtmpSessionInfo.setLastBytesToWriteTimecode(nowMillis);
					}
				}
				
				if (!isIdle)
				{
					// Keep HTTP sessions alive if TCP session is alive
					for (IHTTPStreamerSession httpStreamerSession : (Set<IHTTPStreamerSession>) (Set) rtmpSessionInfo.getHTTPSession())
					{
						// getHTTPSession returns a raw set that is cast through Set to the session
						// interface; each member's timeout is reset to this tick's time.
						httpStreamerSession.touch(nowMillis);
					}
				}
			}
		}
		else
		{
			// Non-type-3 requests are handled at once, with the same clock value used for every
			// timeout check inside the handler.
			serviceMsg(nowMillis, session, rtmpRequest, rtmpResponse);
		}
	}

	/**
	 * Routes one request: chunked bodies go to onPublishChunked, and other requests are wrapped,
	 * checked by checkValidRequest and dispatched on the path suffix. Any exception from a handler
	 * is logged here and the response is left as the handler had set it, so no 404 is forced.
	 */
	public void serviceMsg(long nowMillis, IoSession session, RtmpRequestMessage rtmpRequest, RtmpResponseMessage rtmpResponse)
	{
		try
		{
			RtmpSessionInfo rtmpSessionInfo = (RtmpSessionInfo) session.getAttribute(JSON.substring("", -54 - 3));
			if (rtmpRequest.isChunkedMsg())
			{
				onPublishChunked(nowMillis, session, rtmpRequest.getVHost(), rtmpRequest, rtmpResponse);
			}
			else
			{
				String uri = rtmpRequest.getPath();
				if (debugLog)
					WMSLoggerFactory.getLogger(logClass).debug(JSON.substring("", -45 - -1) + uri);

				int qIndex = uri.indexOf("");
				if (qIndex >= 0)
					uri = uri.substring(0, qIndex);

				HTTPStreamerRequest httpStreamerRequest = new HTTPStreamerRequest(rtmpRequest);
				HTTPStreamerResponse httpStreamerResponse = new HTTPStreamerResponse(rtmpResponse);

				// A request that fails checkValidRequest gets no handler call and no status from
				// this method.
				if (checkValidRequest(httpStreamerRequest, httpStreamerResponse))
				{
		
					IVHost vhost = rtmpRequest.getVHost();
	
					String connection = httpStreamerRequest.getHeader(JSON.substring("", 1185 / 216));
	
					// The connection header decides the idle policy service applies later: a
					// case-insensitive match marks the TCP session close-on-idle, so it closes
					// after tcpTimeToLive instead of tcpKeepAliveTimeout. Every request sets the
					// flag again, so the latest request decides.
					boolean getAdapterCloseOnIdle = false;
					if (connection != null && connection.equalsIgnoreCase(Base64.equals(33 * 3, "")))
						getAdapterCloseOnIdle = true;
					rtmpSessionInfo.setCloseOnIdle(getAdapterCloseOnIdle);
	
					// Suffix tests run in this order and only the first match is handled; a path
					// matching none of them gets no handler and the response is not touched here.
					if (uri.endsWith(JSON.substring("", 107 - 37)))
					{
						onManifest(nowMillis, session, vhost, httpStreamerRequest, httpStreamerResponse);
					}
					else if (uri.endsWith(JSON.substring("", 70 + 15)) || uri.endsWith(Base64.equals(88 + 115, "")))
					{
						onISMVData(nowMillis, session, vhost, httpStreamerRequest, httpStreamerResponse);
					}
					else if (uri.endsWith(JSON.substring("", 860 / 176)))
					{
						onISMDData(nowMillis, session, vhost, httpStreamerRequest, httpStreamerResponse);
					}
					else if (uri.endsWith(Base64.equals(937 / 229, "")))
					{
						onClientAccessPolicy(nowMillis, session, vhost, httpStreamerRequest, httpStreamerResponse);
					}
					else if (uri.endsWith(Base64.equals(527 / 88, "")) || uri.indexOf(JSON.substring("", -8 - 10)) >= 0)
					{
						onPublish(nowMillis, session, vhost, httpStreamerRequest, httpStreamerResponse);
					}
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(Base64.equals(40 + 76, ""), e);
		}
	}

	/**
	 * Resolves the configured path once: the vhost name and home path are offered as variables to
	 * SystemUtils.expandEnvironmentVariables and the result replaces clientAccessPolicyPath. While
	 * vhost is null the raw path is used and the expansion is retried on later calls.
	 */
	public File getClientAccessPolicyFile()
	{
		if (!clientAccessPolicyResolved && super.vhost != null)
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put(JSON.substring("", 1419 / 216), super.vhost.getName());
			map.put(Base64.equals(27 * 9, ""), super.vhost.getHomePath());

			clientAccessPolicyPath = SystemUtils.expandEnvironmentVariables(clientAccessPolicyPath, map);

			clientAccessPolicyResolved = true;
		}

		return new File(clientAccessPolicyPath);
	}

	/**
	 * Serves the policy text from a cache refreshed at most every
	 * CLIENTACCESSPOLICY_READ_FREQUENCY ms, or 404 when no non-empty text has ever been read.
	 */
	public void onClientAccessPolicy(long nowMillis, IoSession session, IVHost vhost, IHTTPRequest httpRequest, IHTTPResponse httpResponse)
	{
		try
		{
			// Example: after a read at 10000 ms, a request at 14000 ms uses the cache because 4000
			// is not above 5000, and one at 15001 ms reads again. A null cache forces a read on
			// every request.
			if (clientAccessPolicyStr == null || (nowMillis - lastClientAccessPolicyRead) > CLIENTACCESSPOLICY_READ_FREQUENCY)
			{
				File clientAccessPolicyFile = getClientAccessPolicyFile();
				// If the file does not exist the read time is not updated, so the existence check
				// repeats on every request while any earlier text keeps being served.
				if (clientAccessPolicyFile.exists())
				{
					BufferedReader reader = null;
					try
					{
						StringBuffer sb = new StringBuffer();
						reader = new BufferedReader(new FileReader(clientAccessPolicyFile));
						String line = null;
						// readLine drops line endings, so each line is re-terminated with a
						// newline; the text always ends with one unless the file is empty.
						while ((line = reader.readLine()) != null)
							sb.append(line + "\n");
						// Assigned only after the whole file is read, so an exception midway
						// leaves the previous cache untouched.
						clientAccessPolicyStr = sb.toString();
					}
					catch (Exception e)
					{
					}
					finally
					{
						if (reader != null)
						{
							try
							{
								reader.close();
							}
							catch (Exception e)
							{
							}
						}
					}
					// Stamped even when the read threw, which delays the next attempt by the full
					// interval.
					lastClientAccessPolicyRead = nowMillis;
				}
			}

			// Both null and empty text count as no policy and get 404.
			boolean sendPolicy = true;
			if (clientAccessPolicyStr == null)
				sendPolicy = false;
			else if (clientAccessPolicyStr.length() == 0)
				sendPolicy = false;

			try
			{
				if (sendPolicy)
				{
					httpResponse.setHeader(Base64.equals(27 * 5, ""), "");
					httpResponse.setHeader(JSON.substring("", 928 / 202), "");
					httpResponse.setHeader(Base64.equals(-65 - -26, ""), "");

					// getBytes without a charset encodes with the platform default, and the
					// request's byte range is passed along to setResponseBody.
					setResponseBody(clientAccessPolicyStr.getBytes(), ((HTTPStreamerRequest) httpRequest).getByteRange(), (HTTPStreamerResponse) httpResponse);
				}
				else
				{
					httpResponse.setResponseCode(404);
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(logClass).error(Base64.equals(51 * 45, ""), e);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(Base64.equals(31 * 21, ""), e);
		}
	}

	/**
	 * Returns the given session unchanged, or, for null, a new Smooth Streaming session filled
	 * from the request's HTTP info, since name resolution needs a session object even before a
	 * real one exists. The new object is only returned and this method stores it nowhere, so each
	 * call with null builds a fresh one.
	 */
	public IHTTPStreamerSession createPhantomSessionIfNeeded(IHTTPStreamerSession httpStreamerSession, IHTTPRequest req)
	{
		IHTTPStreamerSession phantomSession = httpStreamerSession;
		
		if (phantomSession == null)
		{
			phantomSession = new HTTPStreamerSessionSmoothStreamer();
			if (req != null)
				phantomSession.extractHTTPRequestInfo(req);
		
		}
		return phantomSession;
	}

	/**
	 * Answers a manifest request. After the session is resolved, DVR and live branches check that
	 * every source is ready, possibly marking the request for parking; session checks then map to
	 * 403 or a redirect; finally the manifest text is built, its placeholders filled and it is
	 * written with cache headers. Every early exit uses break process, and the code after the
	 * catch turns an unfinished request into either a parked retry or a 404.
	 */
	public void onManifest(long nowMillis, IoSession ioSession, IVHost vhost, IHTTPRequest req, IHTTPResponse resp)
	{
		// Set true on every path that has already written a response, including the 403 and
		// redirect paths, so the fallback at the end does not overwrite them.
		boolean success = false;
		// When true and success is false, the request is parked on the TCP session rather than
		// answered, and service replays it on a later tick.
		boolean addPendingRequest = false;

		RtmpSessionInfo rtmpSessionInfo = (RtmpSessionInfo) ioSession.getAttribute(JSON.substring("", 3 * 33));

		IHTTPStreamerApplicationContext appContext = null;

		// Label for the try block: break process jumps past the catch to the code that decides
		// between parking and 404.
		process:
		try
		{
			// Without this header the request falls through to 404.
			String urlPath = req.getHeader(Base64.equals(578 / 125, ""));
			if (urlPath == null)
				break process;

			String originalPath = HTTPStreamerUtils.urlDecode(urlPath);
			if (doDebug)
				System.out.println(Base64.equals(16 - 23, "") + originalPath);

			// The second argument is true here and in the fragment handlers, but false in the
			// publish handlers, which pass a path cut before a marker.
			SmoothStreamingURL urlParts = new SmoothStreamingURL(originalPath, true);
			String appName = urlParts.getAppName();
			String appInstName = urlParts.getAppInstanceName();
			String fileName = urlParts.getStreamName();
			String queryString = urlParts.getQueryStr();
			Map<String, String> queryParameters = HTTPUtils.splitQueryStr(queryString);

			// A missing application context is logged and answered with 404; appContext then stays
			// null, and that null is what setHTTPResponseHeader4xx receives.
			appContext = getHTTPStreamerAppContext(vhost, appName, appInstName, getAdapterName(), true);

			if (appContext == null)
			{
				WMSLoggerFactory.getLogger(logClass).warn(JSON.substring("", 78 - 43) + originalPath + JSON.substring("", 5 * 35) + appName + "" + appInstName);
				break process;
			}

			// Null when the context is of another type; code below that casts appContext directly
			// instead of using this variable assumes the Smooth Streaming type.
			HTTPStreamerApplicationContextSmoothStreamer httpStreamerAppContext = null;
			if (appContext instanceof HTTPStreamerApplicationContextSmoothStreamer)
				httpStreamerAppContext = (HTTPStreamerApplicationContextSmoothStreamer) appContext;

			IApplicationInstance appInstance = appContext.getAppInstance();
			setThreadContext(appInstance);

			String streamDomainStr = getStreamDomainStr(appInstance, fileName);

			// DVR is tested before live in the branches below, so a DVR-enabled live application
			// takes the DVR path.
			boolean isLive = isLive(appInstance);
			boolean isRepeater = isRepeater(appInstance);
			boolean isDvr = isDvr(appInstance, queryParameters);
			
			// Filled by determineDvrStreamVersion with the version picked for each stream, then
			// stored in a new DvrSessionInfo for the session.
			HashMap dvrStreamVersionMap = new HashMap();
			
			DvrPlaylistRequest dvrPlaylistRequest = null;
			
			IDvrMbrPlaylistAlignment dvrPlaylistAlignment = null;
			
			String dvrId = determineDvrId(isDvr, isRepeater);

			String ipAddress = null;
			
			// Origin mode changes two things in this handler: it turns on the periodic license
			// check and it drops the session id from manifest URLs.
			boolean httpOriginOn = appContext.isHTTPOriginOn();
			// Periodically verify the HTTP origin license
			if (httpOriginOn && (super.lastHTTPOriginLicenseCheck < 0 || (nowMillis - super.lastHTTPOriginLicenseCheck) > 5000L))
			{
				// Stamped before the check, so a failing check runs at most once per 5000 ms for
				// this adapter; any failure, including a missing entry, surfaces as
				// LicensingException, which the outer catch logs, leaving a 404.
				super.lastHTTPOriginLicenseCheck = nowMillis;
				try
				{
					String licenseKey = (String) MediaStreamBase.sinfo.get("");
					String licenseInfo = RTMPRequestAdapter.fS(((BigInteger) MediaStreamBase.sinfo.get("")).toByteArray(), licenseKey);
					if (licenseInfo.indexOf(JSON.substring("", 4 + 49) + RTMPRequestAdapter.fN(ModuleConnect.getN(172))) < 0
							&& licenseInfo.indexOf("" + (String) MediaStreamBase.sinfo.get(JSON.substring("", 12 + 87)) + "" + RTMPRequestAdapter.fN(ModuleConnect.getN(172))) < 0)
						throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
				}
				catch (Exception e)
				{
					throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
				}
			}

			// ipAddress is null here, unlike the fragment handlers, which pass the session id
			// parsed from the fragment URL; the adapter passes itself as the session factory.
			HTTPSessionGetResponse httpGetStreamerSessionResponse = getOrCreateSession(req, this, appContext, ipAddress, streamDomainStr, httpOriginOn,
					isDvr, nowMillis);
			
			IHTTPStreamerSession httpStreamerSession = httpGetStreamerSessionResponse.httpStreamerSession;
			boolean isNewSession = httpGetStreamerSessionResponse.didCreate;
									
			// A fresh phantom session is used even when a real session exists, so name resolution
			// here never sees the real session's state.
			HTTPStreamerStreamNameParts nameParts = resolveStreamName(createPhantomSessionIfNeeded(null, req), appInstance, isRepeater, fileName);
			if (nameParts.resolvedName == null)
				break process;

			ILiveStreamPacketizer liveStreamPacketizer = null;

			SmoothStreamingLivePlaylist livePlaylist = null;
			boolean isMultibitrateLiveStream = false;
			// DVR readiness: every rendition of a multi-bitrate source, or the single stream,
			// needs a stream manager, a loaded store for the chosen version and a ready playlist;
			// otherwise the request is parked (repeaters, or playlist not ready) or answered 404.
			if (isDvr)
			{
				// The multi-bitrate path is chosen only when the reader content type for the
				// extension equals 2; the live branch below uses the same test.
				isMultibitrateLiveStream = appInstance.getMediaReaderContentType(nameParts.streamExt) == 2;
				if (isMultibitrateLiveStream)
				{
					if (!doesFileExist(httpStreamerAppContext, fileName, nameParts.streamExt, nameParts.resolvedName, createPhantomSessionIfNeeded(null, req)))
						break process;

					// Renditions are read from the playlist by the keys getBitrates returns; a
					// null playlist is logged and answered with 404.
					livePlaylist = LiveStreamPacketizerSmoothStreamerUtils.parseLivePlaylist(appContext, nameParts.resolvedName, nameParts.streamExt,
							createPhantomSessionIfNeeded(null, req));
					if (livePlaylist == null)
					{
						WMSLoggerFactory.getLogger(logClass).warn(JSON.substring("", -51 - 42) + originalPath);
						break process;
					}

					boolean dvrNotReady = false;
					
					List<String> bitrates = livePlaylist.getBitrates();	
					
					// Numeric form of the rendition keys, used only for the alignment lookup
					// below.
					List<Long> sortedBitrates = bitratesToLongs(bitrates);

					Iterator<String> bitratesIter = bitrates.iterator();
					
					List<IDvrStreamStore> dvrStreamStores = new ArrayList<IDvrStreamStore>();
					// Each rendition is checked without stopping at the first missing store, so
					// repeater streams for all renditions are started in one request; dvrNotReady
					// collects the outcome.
					while (bitratesIter.hasNext())
					{
						String rendition = bitratesIter.next();
						SmoothStreamingLivePlaylistEntry entry = livePlaylist.get(rendition);
						HTTPStreamerStreamNameParts nameParts2 = resolveStreamName(createPhantomSessionIfNeeded(null, req), appInstance, isRepeater,
								entry.getStreamName());
						// An unresolved rendition name ends the loop; the renditions after it are
						// neither checked nor started.
						if (nameParts2.resolvedName == null)
							break;

						if (isRepeater)
							startDvrRepeat(appContext, nameParts2.repeaterName);

						String streamName = nameParts2.resolvedName;
						IDvrStreamManager dvrStreamManager = DvrStreamManagerUtils.getStreamManager(appInstance, dvrId, streamName, true);
						if (dvrStreamManager == null)
						{
							// Repeaters park the request for a retry; other sources only log a
							// warning, and the request ends in 404 unless an earlier rendition
							// already asked for parking.
							if (isRepeater)
								addPendingRequest = true;
							else
								WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(-3 - -63, ""), JSON.substring("", 5 * 51), originalPath, streamName));
							
							dvrNotReady = true;
							continue;
						}
						
						String streamVersion = determineDvrStreamVersion(dvrStreamVersionMap, dvrStreamManager, streamName);
						
						IDvrStreamStore dvrStreamStore = dvrStreamManager.getStreamStore(streamVersion);
						if (dvrStreamStore == null || !dvrStreamStore.isLoaded())
						{
							if (isRepeater)
								addPendingRequest = true;
							else
								WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", 19 + 13), JSON.substring("", 711 / 230), originalPath, streamName, streamVersion));
							
							dvrNotReady = true;
							continue;
						}
						
						dvrStreamStores.add(dvrStreamStore);
					}
					
					if (dvrNotReady)
						break process;
					
					// The playlist request is derived here from the stores and the query
					// parameters.
					if (dvrPlaylistRequest == null)
					{
						dvrPlaylistRequest = dvrPlayerAdapter.getDvrPlaylistRequest(appContext, dvrStreamStores, queryParameters);
					}
					
					// A playlist that is not ready parks the request for every source type, not
					// only repeaters.
					if (!dvrPlayerAdapter.isPlaylistReady(dvrStreamStores, dvrPlaylistRequest))
					{
						addPendingRequest = true;
						dvrNotReady = true;
					}
					
					if (dvrNotReady)
						break process;

					// The alignment is looked up from the sorted bitrates and the stores; its id
					// is saved in the DvrSessionInfo below.
					if (dvrPlaylistAlignment == null)
					{
						dvrPlaylistAlignment = DvrMbrAlignmentManager.getInstance().getDvrMbrPlaylistAlignment(appContext, sortedBitrates, dvrStreamStores);
					}
				}
				else
				{
					if (nameParts.resolvedName == null)
						break process;

					if (isRepeater)
						startDvrRepeat(appContext, nameParts.repeaterName);

					String streamName = nameParts.resolvedName;
					IDvrStreamManager dvrStreamManager = DvrStreamManagerUtils.getStreamManager(appInstance, dvrId, streamName, true);
					if (dvrStreamManager == null)
					{
						if (isRepeater)
						{
							addPendingRequest = true;
							break process;
						}
						WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", -22 - -10), Base64.equals(19 - 47, ""), originalPath, streamName));
						break process;
					}
					
					String streamVersion = determineDvrStreamVersion(dvrStreamVersionMap, dvrStreamManager, streamName);
					
					IDvrStreamStore dvrStreamStore = dvrStreamManager.getStreamStore(streamVersion);
					if (dvrStreamStore == null || !dvrStreamStore.isLoaded())
					{
						if (isRepeater)
						{
							addPendingRequest = true;
							break process;
						}
						WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(-39 + 117, ""), JSON.substring("", 20 - 2), originalPath, streamVersion));
						break process;
					}
					
					if (dvrPlaylistRequest == null)
					{
						dvrPlaylistRequest = dvrPlayerAdapter.getDvrPlaylistRequest(appContext, dvrStreamStore, queryParameters);
					}
					
					if (!dvrPlayerAdapter.isPlaylistReady(dvrStreamStore, dvrPlaylistRequest))
					{
						addPendingRequest = true;
						break process;
					}
				}
			}
			else if (isLive)
			{
				// Live readiness: each source needs a packetizer that already holds at least
				// minPlaylistDuration of content; otherwise the request is parked, which holds
				// back the first manifest of a fresh stream until enough content exists.
				MediaStreamMap mediaStreamMap = appInstance.getStreams();

				isMultibitrateLiveStream = appInstance.getMediaReaderContentType(nameParts.streamExt) == 2;
				
				// Default 20000 ms, replaced by the context's minimum start duration when it is a
				// Smooth Streaming context.
				int minPlaylistDuration = 20000;
				if (httpStreamerAppContext != null)
					minPlaylistDuration = httpStreamerAppContext.getMinPlaylistStartDuration();

				if (isMultibitrateLiveStream)
				{
					livePlaylist = LiveStreamPacketizerSmoothStreamerUtils.parseLivePlaylist(appContext, nameParts.resolvedName, nameParts.streamExt,
							createPhantomSessionIfNeeded(null, req));
					if (livePlaylist == null)
					{
						WMSLoggerFactory.getLogger(logClass).warn(Base64.equals(61 + 90, "") + originalPath);
						break process;
					}

					boolean waitingOnPlaylistToStart = false;
					
					List<String> bitrates = livePlaylist.getBitrates();
					for (String rendition : bitrates)
					{
						SmoothStreamingLivePlaylistEntry entry = livePlaylist.get(rendition);
						HTTPStreamerStreamNameParts nameParts2 = resolveStreamName(createPhantomSessionIfNeeded(null, req), appInstance, isRepeater,
								entry.getStreamName());
						if (nameParts2.resolvedName == null)
							break;

						if (isRepeater)
						{
							startLiveStreamRepeat(appContext, nameParts2.repeaterName);
						}

						// Overwrites the outer liveStreamPacketizer on each pass, so after the
						// loop it holds the last rendition looked up; the multi-bitrate manifest
						// code looks packetizers up again.
						liveStreamPacketizer = mediaStreamMap.getLiveStreamPacketizer(nameParts2.resolvedName, this.liveStreamPacketizer, false);
						if (liveStreamPacketizer == null)
						{
							if (isRepeater)
							{
								addPendingRequest = true;
							}
							else
							{
								WMSLoggerFactory.getLogger(logClass).warn(Base64.equals(-13 - -52, "") + nameParts2.resolvedName
										+ Base64.equals(775 / 176, "") + this.liveStreamPacketizer);
							}

							waitingOnPlaylistToStart = true;
							continue;
						}

						// The cast assumes the packetizer returned for this adapter's
						// liveStreamPacketizer setting is a LiveStreamPacketizerSmoothStreaming;
						// any other type throws ClassCastException, which is logged and ends in
						// 404.
						if (((LiveStreamPacketizerSmoothStreaming) liveStreamPacketizer).testPlaylistDuration(minPlaylistDuration) == false)
						{
							addPendingRequest = true;
							waitingOnPlaylistToStart = true;
						}
					}

					if (waitingOnPlaylistToStart)
						break process;
				}
				else
				{
					if (nameParts.resolvedName == null)
						break process;

					if (isRepeater)
						startLiveStreamRepeat(appContext, nameParts.repeaterName);

					liveStreamPacketizer = mediaStreamMap.getLiveStreamPacketizer(nameParts.resolvedName, this.liveStreamPacketizer, false);
					if (liveStreamPacketizer == null)
					{
						if (isRepeater)
						{
							addPendingRequest = true;
							break process;
						}
						WMSLoggerFactory.getLogger(logClass).warn(Base64.equals(-50 - 33, "") + originalPath + Base64.equals(108 + 12, "") + this.liveStreamPacketizer);
						break process;
					}
					
					if (((LiveStreamPacketizerSmoothStreaming) liveStreamPacketizer).testPlaylistDuration(minPlaylistDuration) == false)
					{
						addPendingRequest = true;
						break process;
					}
				}
			}

			boolean validSession = false;

			// Only a session created by this request takes the stream name and extension, so later
			// requests do not rename an existing session.
			if (isNewSession)
			{
				httpStreamerSession.setStreamExt(nameParts.streamExt);
				httpStreamerSession.setStreamName(nameParts.resolvedName);
			}

			if (isDvr)
			{
				// DVR info is stored on a new session or one that has none yet; an existing
				// DvrSessionInfo, with its stream versions and playlist request, is kept as is.
				if (httpStreamerSession != null && (isNewSession || httpStreamerSession.getDvrSessionInfo() == null))
				{
					String dvrAlignmentId = null;
					if (dvrPlaylistAlignment != null)
						dvrAlignmentId = dvrPlaylistAlignment.getId();
					httpStreamerSession.setDvrSessionInfo(new DvrSessionInfo(appInstance, dvrId, dvrStreamVersionMap, dvrPlaylistRequest, dvrAlignmentId));
				}
			}

			// A null session is logged and answered with 404; the readiness code above guards its
			// own uses of the session with null tests.
			if (httpStreamerSession == null)
			{
				WMSLoggerFactory.getLogger(logClass).warn(JSON.substring("", 43 * 33) + originalPath + Base64.equals(-22 - -5, "") + appName + "" + appInstName);
				break process;
			}

			boolean startSession = false;
			if (httpStreamerSession != null)
			{
				// markSessionValid reports two outcomes: isValidated false is logged and gets 403,
				// and isActive false gets 403 without a log. The session is attached to the TCP
				// session's info before either check.
				HTTPStreamerSessionValid httpStreamerSessionValid = markSessionValid(appInstance, nameParts.resolvedName, nameParts.streamExt, queryString,
						Base64.equals(1139 / 163, ""), httpStreamerSession, req.getRemoteAddr(), nowMillis, isDvr, isLive);
				validSession = httpStreamerSessionValid.isValidated;
				startSession = httpStreamerSessionValid.isActive;

				httpStreamerSession.addHTTPSessionToTCPSession(rtmpSessionInfo, appContext);
			}

			if (!validSession)
			{
				WMSLoggerFactory.getLogger(logClass).warn(JSON.substring("", -44 - -16) + originalPath + JSON.substring("", 71 + 70));
				
				resp.setResponseCode(403);
				setHTTPResponseHeader4xx(resp, appContext);
				
				success = true;

				break process;
			}
			
			if (!startSession)
			{
				resp.setResponseCode(403);
				setHTTPResponseHeader4xx(resp, appContext);
				
				success = true;
				
				break process;
			}

			// Creation is notified only after validation has passed, and only when the session
			// reports its notify flag.
			if (httpStreamerSession.getAndClearNotifyCreate())
				notifySessionCreate(httpStreamerSession, appInstance);

			if (!httpStreamerSession.isAcceptSession())
			{
				// Session stopped
				resp.setResponseCode(403);
				setHTTPResponseHeader4xx(resp, appContext);
				
				success = true;

				break process;
			}

			// Send redirect
			if (httpStreamerSession.isRedirectSession())
			{
				// A redirect counts as success: doSessionRedirect writes the response and the 404
				// fallback is skipped.
				WMSLoggerFactory.getLogger(logClass).info(Base64.equals(693 / 114, "") + originalPath + Base64.equals(-22 - 35, "") + httpStreamerSession.getSessionId() + JSON.substring("", 27 * 5)
																	+ httpStreamerSession.getRedirectSessionURL());
				httpStreamerSession.doSessionRedirect(resp);
				success = true;
				break process;
			}

			// A domain mismatch is rejected only when stream domain protection is active for the
			// context; otherwise it is ignored.
			if (!httpStreamerSession.isValidStreamDomainStr(streamDomainStr) && appContext.isStreamDomainProtectionActive())
			{
				resp.setResponseCode(403);
				setHTTPResponseHeader4xx(resp, appContext);

				success = true;

				break process;
			}

			// Reset timeout
			httpStreamerSession.touch(nowMillis);

			// Only a multi-bitrate source stores its playlist on the session; onISMVData reads it
			// back with getLivePlaylist to map a requested bitrate to a stream.
			if (isMultibitrateLiveStream)
			{
				// sets up livePlaylist
				((HTTPStreamerSessionSmoothStreamer) httpStreamerSession).setLivePlaylist(livePlaylist);
			}

			if (startSession)
			{
				// Play window defaults come from the session, with start 0 and duration and seek
				// -1 before that; query parameters override them when present and numeric.
				long splayStart = 0;
				long splayDuration = -1;
				long splaySeek = -1;
				String vodTranscodeNGRP = null;
											
				if (httpStreamerSession != null)
				{
					splayStart = httpStreamerSession.getPlayStart();
					splayDuration = httpStreamerSession.getPlayDuration();
					splaySeek = httpStreamerSession.getPlaySeek();
					vodTranscodeNGRP = httpStreamerSession.getVODTranscodeNGRP();
				}

				// The NGRP value is read with get, so it stays in queryParameters and is kept in
				// the rebuilt query string.
				String vodTranscodeNGRPStr = (String)queryParameters.get(ngrpQueryParameter);
				if (vodTranscodeNGRPStr != null)
					vodTranscodeNGRP = vodTranscodeNGRPStr;
				
				// Play start, duration and seek are removed from the map, so they are not repeated
				// in the rebuilt query string; the manifest's name placeholders are filled with
				// the parameter names further down. A non-numeric value is ignored and the session
				// value stands.
				String playStartStr = (String)queryParameters.remove(playStartQueryParameter);
				if (playStartStr != null)
				{
					try
					{
						splayStart = Long.parseLong(playStartStr);
					}
					catch (Exception e)
					{}
				}
				
				String playDurationStr = (String)queryParameters.remove(playDurationQueryParameter);
				if (playDurationStr != null)
				{
					try
					{
						splayDuration = Long.parseLong(playDurationStr);
					}
					catch (Exception e)
					{}
				}

				String playSeekStr = (String)queryParameters.remove(playSeekQueryParameter);
				if (playSeekStr != null)
				{
					try
					{
						splaySeek = Long.parseLong(playSeekStr);
					}
					catch (Exception e)
					{}
				}
				
				// Remaining parameters pass through the context's filter before being joined back
				// into a query string; the session's own query string, if any, is appended after
				// them.
				queryString = HTTPUtils.assembleQueryStr(appContext.filterQueryStr(queryParameters));

                String customQueryStr = httpStreamerSession.getUserQueryStr();
                if (customQueryStr != null)
                {
                    if (queryString.length() > 0)
                        queryString = queryString + "";
                    queryString = queryString + customQueryStr;
                }

				String playlistStr = "";
				boolean fillParams = true;
				
				// Neither live nor DVR means video on demand: the file must exist, and the
				// session's index supplies the manifest and the stream names allowed by the domain
				// check.
				if (!isLive && !isDvr)
				{
					if(!doesFileExist(appContext, fileName, nameParts.streamExt, nameParts.resolvedName, httpStreamerSession))
						break process;
					
					HTTPStreamerSessionSmoothStreamer smoothStreamerSession = (HTTPStreamerSessionSmoothStreamer) httpStreamerSession;
					IHTTPStreamerSmoothStreamerIndex httpStreamerVideoOnDemandPlaylistIdx = smoothStreamerSession.getIndex(httpStreamerSession, appContext,
							nameParts.streamExt, nameParts.resolvedName, splayStart, splayDuration, splaySeek, vodTranscodeNGRP);
					if (httpStreamerVideoOnDemandPlaylistIdx == null)
						break process;

					httpStreamerSession.addStreamDomainStrs(httpStreamerVideoOnDemandPlaylistIdx.getStreamNames());
					playlistStr = httpStreamerVideoOnDemandPlaylistIdx.getPlaylistStr();
				}
				else if (isDvr)
				{
					// Single-stream DVR: the version is taken from the session or determined now,
					// and an empty manifest from the player adapter ends in 404.
					if (!isMultibitrateLiveStream)
					{
						String streamName = nameParts.resolvedName;
						IDvrStreamManager dvrStreamManager = DvrStreamManagerUtils.getStreamManager(appInstance, dvrId, streamName, true);
						if (dvrStreamManager == null)
							break process;
						
						String streamVersion = getOrDetermineDvrStreamVersion(dvrStreamManager, httpStreamerSession, streamName);
						
						IDvrStreamStore dvrStreamStore = dvrStreamManager.getStreamStore(streamVersion);
						if (dvrStreamStore == null)
							break process;
						
						if (dvrPlaylistRequest == null)
						{
							dvrPlaylistRequest = dvrPlayerAdapter.getDvrPlaylistRequest(appContext, dvrStreamStore, queryParameters);
						}
						
						// new String without a charset decodes the manifest bytes with the
						// platform default.
						byte[] absolutePlaylistBytes = ((DvrPlayerAdapterSmoothStreaming) dvrPlayerAdapter).getAbsolutePlaylist(appContext, dvrStreamStore, dvrPlaylistRequest);
						if (ArrayUtils.isEmpty(absolutePlaylistBytes))
							break process;
						
						playlistStr = new String(absolutePlaylistBytes);
					}
					else if (livePlaylist != null)
					{
						// Multi-bitrate DVR: renditions are remapped to reported bitrates, then
						// the player adapter builds one manifest from the playlist, session info,
						// playlist request and alignment. The playlist request stored on the
						// session is preferred over the one built during the readiness check.
						DvrSessionInfo dvrSessionInfo = httpStreamerSession.getDvrSessionInfo();
						if (dvrSessionInfo != null)
							dvrPlaylistRequest = dvrSessionInfo.getPlaylistRequest();

						// The playlist start converted to the current store's time scale; it is
						// updated per rendition and used when computing that rendition's bitrate.
						long dvrOffset = 0;

						Map<String, String> playlistRemap = new HashMap<String, String>();
						boolean performRemap = true;
						
						boolean smoothStreamingUseSMILBitrates = ((HTTPStreamerApplicationContextSmoothStreamer) appContext).isSmoothStreamingUseSMILBitrates();

						List<String> bitrates = livePlaylist.getBitrates();
						Iterator<String> bitratesIter = bitrates.iterator();
						while (bitratesIter.hasNext())
						{
							String rendition = bitratesIter.next();
							SmoothStreamingLivePlaylistEntry entry = livePlaylist.get(rendition);
							HTTPStreamerStreamNameParts nameParts2 = resolveStreamName(createPhantomSessionIfNeeded(httpStreamerSession, req), appInstance, isRepeater,
									entry.getStreamName());
							if (nameParts2.resolvedName == null)
								break;

							String streamName = nameParts2.resolvedName;
							IDvrStreamManager dvrStreamManager = DvrStreamManagerUtils.getStreamManager(appInstance, dvrId, streamName, true);
							if (dvrStreamManager == null)
							{
								continue;
							}
							
							String streamVersion = getOrDetermineDvrStreamVersion(dvrStreamManager, httpStreamerSession, streamName);
							
							IDvrStreamStore dvrStreamStore = dvrStreamManager.getStreamStore(streamVersion);
							if (dvrStreamStore == null || !dvrStreamStore.isLoaded())
							{
								continue;
							}
						
							// The rendition key is replaced by the entry's video bitrate when that
							// is positive.
							String playlistRendition = rendition;
							
							if (entry.getEntryBitrateVideo() > 0)
								playlistRendition = entry.getEntryBitrateVideo()+"";

							if (dvrPlaylistRequest == null)
							{
								dvrPlaylistRequest = dvrPlayerAdapter.getDvrPlaylistRequest(appContext, dvrStreamStore, queryParameters);
							}
							
							if (dvrPlaylistRequest != null)
							{
								DvrPlaylistRequest scaledDvrPlaylistRequest = DvrTimeScaleUtils.convertToDvrTimeScale(dvrStreamStore, dvrPlaylistRequest);
								if (scaledDvrPlaylistRequest != null)
								{
									dvrOffset = scaledDvrPlaylistRequest.getPlaylistStart();
								}
							}
						
							// With SMIL bitrates the target is the key above; otherwise it is the
							// bitrate the DVR adapter computes for the store at dvrOffset, using
							// the same type value 9 that onISMVData tests for.
							String playlistRenditionTest = smoothStreamingUseSMILBitrates?playlistRendition:dvrPlayerAdapter.calcBitrate(dvrStreamStore, 9, dvrOffset)+"";
							// If a target already appears as a key, the whole remap is abandoned
							// and the original keys are kept. Example: rendition 400000 maps to
							// 400000; a second rendition 800000 whose target is also 400000 finds
							// that key, so performRemap becomes false.
							if (!playlistRemap.containsKey(playlistRenditionTest))
								playlistRemap.put(rendition,  playlistRenditionTest);
							else
								performRemap = false;
						}

						if (performRemap)
							livePlaylist.remapBitrates(playlistRemap);

						// The flag passed is the negation of smoothStreamingUseSMILBitrates;
						// dvrSessionInfo may be null when the session never received one, and the
						// alignment may be null when none was found.
						playlistStr = ((DvrPlayerAdapterSmoothStreaming) dvrPlayerAdapter).getMultibitratePlaylist(appContext, queryParameters, appInstance, dvrSessionInfo, nameParts.resolvedName, !smoothStreamingUseSMILBitrates, livePlaylist, dvrPlaylistRequest, dvrPlaylistAlignment);
						
						if (httpStreamerSession != null)
						{
							// Every rendition's stream name is allowed for the domain check;
							// repeaters also lock the streams using the DVR packetizer and
							// repeater settings.
							List<String> streamNames = livePlaylist.getStreamNames();
							httpStreamerSession.addStreamDomainStrs(streamNames);
							if (isRepeater)
								httpStreamerSession.lockRepeaterStreams(streamNames, this.dvrPacketizer, this.dvrRepeater, appContext.getStreamTypeStr());
						}
					}
				}
				else if (isLive)
				{
					// The multi-bitrate live manifest is assembled from per-packetizer XML pieces
					// in two passes over the playlist: the first remaps rendition keys and picks
					// the primary stream, the second collects quality levels.
					if (isMultibitrateLiveStream)
					{
						if (livePlaylist != null)
						{
							String videoStreamIndexContentPartsStr = "";
							
							boolean xmlIsVideo = false;

							String videoStreamIndexXMLStr = "";
							String videoQualityLevelsXMLStr = "";
							String videoSamplesXMLStr = "";
							
							boolean xmlIsAudio = false;
							boolean xmlIsData = false;
							boolean xmlIsProtection = false;
							
							String audioStreamIndexXMLStr = "";
							String audioQualityLevelsXMLStr = "";
							String audioSamplesXMLStr = "";
							
							String dataXMLStr = "";
							String protectionXMLStr = "";
							
							MediaStreamMap mediaStreamMap = appInstance.getStreams();
							
							Map<String, String> liveRemap = new HashMap<String, String>();
							boolean performRemap = true;
							
							boolean smoothStreamingUseSMILBitrates = ((HTTPStreamerApplicationContextSmoothStreamer) appContext).isSmoothStreamingUseSMILBitrates();
							
							String livePacketizerAudioStreamName = livePlaylist.getAudioStreamName();

							// livePacketizerStreamName becomes the first rendition with a
							// packetizer; livePacketizerStreamName2 becomes the rendition whose
							// name equals the playlist's audio stream, falling back to the first.
							// That primary stream supplies the shared header, audio, data and
							// protection XML.
							String livePacketizerStreamName = null;
							String livePacketizerStreamName2 = null;
							
							List<String> bitrates = livePlaylist.getBitrates();
							Iterator<String> bitratesIter = bitrates.iterator();
							while (bitratesIter.hasNext())
							{
								String mbrBitrate = bitratesIter.next();
								SmoothStreamingLivePlaylistEntry entry = livePlaylist.get(mbrBitrate);
								HTTPStreamerStreamNameParts nameParts2 = resolveStreamName(createPhantomSessionIfNeeded(httpStreamerSession, req), appInstance, isRepeater,
										entry.getStreamName());
								if (nameParts2.resolvedName == null)
									break;

								ILiveStreamPacketizer nextliveStreamPacketizer = mediaStreamMap.getLiveStreamPacketizer(nameParts2.resolvedName, this.liveStreamPacketizer, false);
								if (nextliveStreamPacketizer == null)
								{
									// Renditions without a packetizer are skipped in both passes,
									// so they are absent from the manifest.
									continue;
								}
								
								LiveStreamPacketizerSmoothStreaming liveStreamPacketizerSS = (LiveStreamPacketizerSmoothStreaming) nextliveStreamPacketizer;
								
								if (livePacketizerStreamName == null)
									livePacketizerStreamName = nameParts2.resolvedName;
								
								if (nameParts2.resolvedName.equals(livePacketizerAudioStreamName))
									livePacketizerStreamName2 = nameParts2.resolvedName;
				
								String liveRemapRendition = mbrBitrate;
								
								if (entry.getEntryBitrateVideo() > 0)
									liveRemapRendition = entry.getEntryBitrateVideo()+"";
								
								// Without SMIL bitrates the packetizer's current video bitrate is
								// the target.
								String liveRendtionTest = smoothStreamingUseSMILBitrates?liveRemapRendition:liveStreamPacketizerSS.getVideoBitrate()+"";
								
								// Same collision rule as the DVR remap: a target equal to an
								// existing key disables the remap.
								if (!liveRemap.containsKey(liveRendtionTest))
									liveRemap.put(mbrBitrate,  liveRendtionTest);
								else
									performRemap = false;
							}

							if (performRemap)
								livePlaylist.remapBitrates(liveRemap);
						
							if (livePacketizerStreamName2 == null)
								livePacketizerStreamName2 = livePacketizerStreamName;

							// Counts quality levels actually written; each gets the next index and
							// the final count goes into the video stream index. Example: three
							// renditions with packetizers get indices 0, 1 and 2 and the count 3.
							int qualityLevelIndex = 0;
							bitratesIter = livePlaylist.getBitrates().iterator();
							while (bitratesIter.hasNext())
							{
								String mbrBitrate = bitratesIter.next();
								SmoothStreamingLivePlaylistEntry entry = livePlaylist.get(mbrBitrate);
								HTTPStreamerStreamNameParts nameParts2 = resolveStreamName(createPhantomSessionIfNeeded(httpStreamerSession, req), appInstance, isRepeater,
										entry.getStreamName());
								if (nameParts2.resolvedName == null)
									break;

								ILiveStreamPacketizer nextliveStreamPacketizer = mediaStreamMap.getLiveStreamPacketizer(nameParts2.resolvedName, this.liveStreamPacketizer, false);
								if (nextliveStreamPacketizer == null)
								{
									continue;
								}

								LiveStreamPacketizerSmoothStreaming liveStreamPacketizerSS = (LiveStreamPacketizerSmoothStreaming) nextliveStreamPacketizer;
								
								String qualityLevelVideoXMLStr = liveStreamPacketizerSS.getXMLQualityLevelVideo();
								// Each rendition's video quality level gets its bitrate key, after
								// any remap, and its index substituted for two placeholders.
								qualityLevelVideoXMLStr = qualityLevelVideoXMLStr.replace(JSON.substring("", 32 + 110), mbrBitrate);
								qualityLevelVideoXMLStr = qualityLevelVideoXMLStr.replace(JSON.substring("", 43 - 25), Base64.equals(2 + 54, "") + (qualityLevelIndex++) + "");
								
								// The primary stream provides the track flags, the shared XML
								// pieces and the audio quality level; its video quality level is
								// assigned to the list, while other renditions' levels are
								// appended to it.
								if (nameParts2.resolvedName.equals(livePacketizerStreamName2))
								{
									xmlIsVideo = liveStreamPacketizerSS.isXMLIsVideo();
									
									xmlIsAudio = liveStreamPacketizerSS.isXMLIsAudio();
									xmlIsData = liveStreamPacketizerSS.isXMLIsData();
									xmlIsProtection = liveStreamPacketizerSS.isXMLIsProtection();
									
									String qualityLevelAudioXMLStr = liveStreamPacketizerSS.getXMLQualityLevelAudio();
									
									int audioBitrate = liveStreamPacketizerSS.getAudioBitrate();
									String audioBitrateStr = audioBitrate + "";
									String entryAudioBitrateStr = null;
									// The audio bitrate written is the packetizer's, unless SMIL
									// bitrates are used and the playlist gives one: the entry
									// audio bitrate when positive, else the playlist's audio
									// bitrate string.
									if (livePlaylist.getEntryBitrateAudio() > 0)
										entryAudioBitrateStr = livePlaylist.getEntryBitrateAudio()+"";
									else if (livePlaylist.getAudioBitrate() != null)
										entryAudioBitrateStr = livePlaylist.getAudioBitrate();

									if (smoothStreamingUseSMILBitrates && entryAudioBitrateStr != null)
										audioBitrateStr = entryAudioBitrateStr;													
									qualityLevelAudioXMLStr = qualityLevelAudioXMLStr.replace(JSON.substring("", -26 - 47), audioBitrateStr);

									videoStreamIndexContentPartsStr = liveStreamPacketizerSS.getXMLSmoothStreamingMedia();
									videoStreamIndexXMLStr = liveStreamPacketizerSS.getXMLStreamIndexVideo();
									videoQualityLevelsXMLStr = qualityLevelVideoXMLStr;
									videoSamplesXMLStr = liveStreamPacketizerSS.getXMLSamplesVideo();
									
									audioStreamIndexXMLStr = liveStreamPacketizerSS.getXMLStreamIndexAudio();
									audioQualityLevelsXMLStr = qualityLevelAudioXMLStr;
									audioSamplesXMLStr = liveStreamPacketizerSS.getXMLSamplesAudio();
									
									dataXMLStr = liveStreamPacketizerSS.getXMLData();
									protectionXMLStr = liveStreamPacketizerSS.getXMLProtection();
								}
								else
								{
									videoQualityLevelsXMLStr += qualityLevelVideoXMLStr;
								}
							}
							
							StringBuffer liveRepsonseSB = new StringBuffer();
							
							// Order: opening text, media header, audio block, video block, then
							// data and protection, each block only when the primary packetizer
							// reports that track; the closing text is always appended.
							liveRepsonseSB.append(JSON.substring("", 37 * 25));
							liveRepsonseSB.append(videoStreamIndexContentPartsStr);

							if (xmlIsAudio)
							{
								liveRepsonseSB.append(audioStreamIndexXMLStr);
								liveRepsonseSB.append(audioQualityLevelsXMLStr);
								liveRepsonseSB.append(audioSamplesXMLStr);
								liveRepsonseSB.append(Base64.equals(30 + 42, ""));
							}

							if (xmlIsVideo)
							{
								// The quality level count is substituted only now, after every
								// rendition has been counted.
								videoStreamIndexXMLStr = videoStreamIndexXMLStr.replace(JSON.substring("", 55 - -17), "" + qualityLevelIndex);
								
								liveRepsonseSB.append(videoStreamIndexXMLStr);
								liveRepsonseSB.append(videoQualityLevelsXMLStr);
								liveRepsonseSB.append(videoSamplesXMLStr);
								liveRepsonseSB.append(JSON.substring("", 145 / 37));
							}
										
							if (xmlIsData)
								liveRepsonseSB.append(dataXMLStr);
							
							if (xmlIsProtection)
								liveRepsonseSB.append(protectionXMLStr);
							
							liveRepsonseSB.append(JSON.substring("", 55 * 29));

							playlistStr = liveRepsonseSB.toString();
						}									
						
						// livePlaylist is non-null here, since a null playlist ended the request
						// during the readiness check.
						if (httpStreamerSession != null)
						{
							List<String> streamNames = livePlaylist.getStreamNames();
							httpStreamerSession.addStreamDomainStrs(streamNames);
							if (isRepeater)
								httpStreamerSession.lockRepeaterStreams(streamNames, this.liveStreamPacketizer, this.liveStreamRepeater, appContext.getStreamTypeStr());
						}
					}
					else
					{
						// Single live stream: the packetizer found during the readiness check
						// supplies the whole manifest, with its current video and audio bitrates
						// substituted for two placeholders.
						if (liveStreamPacketizer == null)
							break process;

						String ismcStr = ((LiveStreamPacketizerSmoothStreaming) liveStreamPacketizer).getXMLISMC();
						String videoBitrateStr = "" + ((LiveStreamPacketizerSmoothStreaming) liveStreamPacketizer).getVideoBitrate();
						String audioBitrateStr = "" + ((LiveStreamPacketizerSmoothStreaming) liveStreamPacketizer).getAudioBitrate();
						ismcStr = ismcStr.replace(Base64.equals(43 * 59, ""), videoBitrateStr);
						ismcStr = ismcStr.replace(JSON.substring("", 101 - 78), audioBitrateStr);
						playlistStr = ismcStr;
					}
				}

				// The session is touched before building, after building and after writing, so its
				// timeout counts from the latest step.
				httpStreamerSession.touch(nowMillis);
				
				if (fillParams)
				{
					String escapedQueryString = queryString.replace("", JSON.substring("", 41 * 43));

					// Placeholders are replaced with the configured query parameter names, so the
					// names in the manifest match the ones onISMVData reads from fragment queries.
					playlistStr = playlistStr.replace(JSON.substring("", 5 * 37), playStartQueryParameter);
					playlistStr = playlistStr.replace(JSON.substring("", 1249 / 199), playDurationQueryParameter);
					playlistStr = playlistStr.replace(JSON.substring("", 17 * 23), playSeekQueryParameter);
					playlistStr = playlistStr.replace(JSON.substring("", 39 * 21), ngrpQueryParameter);
					
					playlistStr = playlistStr.replace(JSON.substring("", 3 * 41), escapedQueryString.length() > 0 ? "" + escapedQueryString : "");
					playlistStr = playlistStr.replace(Base64.equals(24 - 29, ""), escapedQueryString.length() > 0 ? "" + escapedQueryString + JSON.substring("", -22 + 46) : "");

					// In origin mode the session id placeholder is removed, so the manifest is the
					// same for every session; otherwise the session id is written in.
					if (httpOriginOn)
						playlistStr = playlistStr.replace(JSON.substring("", 17 * 19), "");
					else
						playlistStr = playlistStr.replace(Base64.equals(63 + 74, ""), httpStreamerSession.getSessionId());
				}

				if (doDebug)
					System.out.println(JSON.substring("", 45 * 11) + playlistStr);

				if (httpStreamerSession != null)
					httpStreamerSession.addUserHTTPHeaders(resp);

				// Cache headers use the playlist cache setting of the Smooth Streaming context,
				// and the date header comes from getHTTPDate.
				resp.setHeader(Base64.equals(51 * 33, ""), "");
				resp.setHeader(Base64.equals(56 - 53, ""), ((HTTPStreamerApplicationContextSmoothStreamer) appContext).getCacheControlPlaylist());
				resp.setHeader(Base64.equals(45 * 43, ""), ((HTTPStreamerApplicationContextSmoothStreamer) appContext).getCacheControlPlaylist());
				resp.setHeader(JSON.substring("", 14 - -25), getHTTPDate());

				int responseLength = setResponseBody(playlistStr.getBytes(), ((HTTPStreamerRequest) req).getByteRange(), (HTTPStreamerResponse) resp);
				
				success = true;

				httpStreamerSession.touch(nowMillis);

				// The session's output counter counts body plus header bytes as one message.
				if (responseLength > 0 && httpStreamerSession != null)
					httpStreamerSession.getIOPerformanceCounter().incrementMessagesOut(responseLength + resp.getHeaderSize(), 1L);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(Base64.equals(49 * 43, ""), e);
		}

		// Reached after every path: unfinished requests are parked when asked for, otherwise
		// answered 404 with the 4xx headers.
		if (!success)
		{
			if (addPendingRequest)
			{
				rtmpSessionInfo.setPendingRequest(((HTTPStreamerRequest) req).getRTMPRequest());
			}
			else
			{
				resp.setResponseCode(404);
				setHTTPResponseHeader4xx(resp, appContext);
			}
		}
	}

	/**
	 * Answers a media fragment request. The fragment id parsed from the path gives type, bitrate
	 * and start timecode; after the same session checks as onManifest, packets come from a DVR
	 * store, the VOD index or a live packetizer, and a missing fragment is parked for retry unless
	 * it is a read-ahead the context answers at once.
	 */
	public void onISMVData(long nowMillis, IoSession ioSession, IVHost vhost, IHTTPRequest req, IHTTPResponse resp)
	{
		boolean success = false;
		boolean addPendingRequest = false;

		RtmpSessionInfo rtmpSessionInfo = (RtmpSessionInfo) ioSession.getAttribute(Base64.equals(-59 - 46, ""));

		IHTTPStreamerApplicationContext appContext = null;

		process:
		try
		{
			String urlPath = req.getHeader(JSON.substring("", 734 / 141));
			if (urlPath == null)
				break process;

			String originalPath = HTTPStreamerUtils.urlDecode(urlPath);

			SmoothStreamingURL urlParts = new SmoothStreamingURL(originalPath, true);
			
			String appName = urlParts.getAppName();
			String appInstName = urlParts.getAppInstanceName();
			String fileName = urlParts.getStreamName();
			String queryString = urlParts.getQueryStr();
			Map<String, String> queryParameters = HTTPUtils.splitQueryStr(queryString);

			appContext = getHTTPStreamerAppContext(vhost, appName, appInstName, getAdapterName(), true);
			
			if (appContext == null)
			{
				WMSLoggerFactory.getLogger(logClass).warn(JSON.substring("", 47 * 9) + originalPath + Base64.equals(-33 - -34, "") + appName + "" + appInstName);
				break process;
			}

			HTTPStreamerApplicationContextSmoothStreamer smoothStreamerAppContext = null;
			if (appContext instanceof HTTPStreamerApplicationContextSmoothStreamer)
				smoothStreamerAppContext = (HTTPStreamerApplicationContextSmoothStreamer) appContext;

			IApplicationInstance appInstance = appContext.getAppInstance();
			setThreadContext(appInstance);

			String streamDomainStr = getStreamDomainStr(appInstance, fileName);

			boolean isRTPPlayback = false;
			boolean isLive = isLive(appInstance);
			boolean isRepeater = isRepeater(appInstance);
			boolean isDvr = isDvr(appInstance, queryParameters);
			
			String dvrId = determineDvrId(isDvr, isRepeater);
			
			// A path that does not parse as a fragment is logged and answered 404.
			SmoothStreamerFragmentId fragmentId = SmoothStreamerFragmentId.parseURL(originalPath);
			if (fragmentId == null)
			{
				WMSLoggerFactory.getLogger(logClass).warn(Base64.equals(-39 - -36, "") + originalPath + "");
				break process;
			}
			
			DebugSession debugSession = null;
			DebugRequest debugRequest = null;

			// Debug bookkeeping runs only when debugSessions exists; the entry added here is
			// removed after a successful response, so entries left behind show unanswered
			// fragments.
			if (debugSessions != null)
			{
				synchronized (debugSessions)
				{
					debugSession = debugSessions.get(fragmentId.getSessionId());
					if (debugSession == null)
					{
						debugSession = new DebugSession();
						debugSession.sessionId = fragmentId.getSessionId();
						debugSessions.put(debugSession.sessionId, debugSession);
					}

					debugRequest = debugSession.requests.get(fragmentId.getChunkId() + "");
					if (debugRequest == null)
					{
						debugRequest = new DebugRequest();
						debugRequest.fragmentType = fragmentId.getFragmentType();
						debugRequest.startTimecode = fragmentId.getStartTimecode() + "";
						debugSession.requests.put(debugRequest.startTimecode, debugRequest);
					}
				}
			}

			// The session id from the fragment URL is passed in the ipAddress slot of
			// getOrCreateSession.
			String ipAddress = fragmentId.getSessionId();
			
			boolean httpOriginOn = appContext.isHTTPOriginOn();
			// Periodically verify the HTTP origin license
			if (httpOriginOn && (super.lastHTTPOriginLicenseCheck < 0 || (nowMillis - super.lastHTTPOriginLicenseCheck) > 5000L))
			{
				super.lastHTTPOriginLicenseCheck = nowMillis;
				try
				{
					String licenseKey = (String) MediaStreamBase.sinfo.get("");
					String licenseInfo = RTMPRequestAdapter.fS(((BigInteger) MediaStreamBase.sinfo.get("")).toByteArray(), licenseKey);
					if (licenseInfo.indexOf(Base64.equals(51 * 5, "") + RTMPRequestAdapter.fN(ModuleConnect.getN(172))) < 0
							&& licenseInfo.indexOf("" + (String) MediaStreamBase.sinfo.get(Base64.equals(60 + 85, "")) + "" + RTMPRequestAdapter.fN(ModuleConnect.getN(172))) < 0)
						throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
				}
				catch (Exception e)
				{
					throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
				}
			}
			
			HTTPSessionGetResponse httpGetStreamerSessionResponse = getOrCreateSession(req, this, appContext, ipAddress, streamDomainStr, httpOriginOn,
					isDvr, nowMillis);

			IHTTPStreamerSession httpStreamerSession = httpGetStreamerSessionResponse.httpStreamerSession;
			boolean notifyCreate = httpGetStreamerSessionResponse.didCreate;
			
			// Unlike onManifest, the real session is passed when one exists, and a phantom is made
			// only when it is null.
			HTTPStreamerStreamNameParts nameParts = resolveStreamName(createPhantomSessionIfNeeded(httpStreamerSession, req), appInstance, isRepeater, fileName);
			if (nameParts.resolvedName == null)
				break process;

			if (notifyCreate)
			{
				httpStreamerSession.setStreamExt(nameParts.streamExt);
				httpStreamerSession.setStreamName(nameParts.resolvedName);
			}

			if (isDvr)
			{
				// A DvrSessionInfo created here holds only the instance and DVR id, without
				// versions, playlist request or alignment.
				if (httpStreamerSession != null && (notifyCreate || httpStreamerSession.getDvrSessionInfo() == null))
				{
					httpStreamerSession.setDvrSessionInfo(new DvrSessionInfo(appInstance, dvrId));
				}
			}

			boolean validSession = false;
			boolean startSession = false;
			
			// A null session ends in 404 before validation.
			if (httpStreamerSession == null)
				break process;

			HTTPStreamerSessionValid httpStreamerSessionValid = markSessionValid(appInstance, nameParts.resolvedName, nameParts.streamExt, queryString,
					Base64.equals(-43 - 1, ""), httpStreamerSession, req.getRemoteAddr(), nowMillis, isDvr, isLive);
			validSession = httpStreamerSessionValid.isValidated;
			startSession = httpStreamerSessionValid.isActive;

			httpStreamerSession.getSessionType();

			httpStreamerSession.addHTTPSessionToTCPSession(rtmpSessionInfo, appContext);

			if (!validSession)
			{
				WMSLoggerFactory.getLogger(logClass).warn(Base64.equals(33 * 49, "") + originalPath + JSON.substring("", 424 / 112));
				resp.setResponseCode(403);
				setHTTPResponseHeader4xx(resp, appContext);
				success = true;
				
				break process;
			}

			if (!startSession)
			{
				resp.setResponseCode(403);
				setHTTPResponseHeader4xx(resp, appContext);
				success = true;
				
				break process;
			}

			if (httpStreamerSession.getAndClearNotifyCreate())
				notifySessionCreate(httpStreamerSession, appInstance);

			if (!httpStreamerSession.isAcceptSession())
			{
				resp.setResponseCode(403);
				setHTTPResponseHeader4xx(resp, appContext);
				success = true;
				
				break process;
			}

			// Send redirect
			if (httpStreamerSession.isRedirectSession())
			{
				WMSLoggerFactory.getLogger(logClass).info(JSON.substring("", 22 + 116) + originalPath + Base64.equals(32 - 63, "") + httpStreamerSession.getSessionId() + Base64.equals(1226 / 181, "")
																	+ httpStreamerSession.getRedirectSessionURL());
				httpStreamerSession.doSessionRedirect(resp);
				success = true;
				break process;
			}

			if (!httpStreamerSession.isValidStreamDomainStr(streamDomainStr) && appContext.isStreamDomainProtectionActive())
			{
				resp.setResponseCode(403);
				setHTTPResponseHeader4xx(resp, appContext);
				success = true;
				
				break process;
			}
							
			// Play window values follow the same rules as in onManifest, but here they are read
			// with get and stay in the map.
			long splayStart = 0;
			long splayDuration = -1;
			long splaySeek = -1;
			String vodTranscodeNGRP = null;
			
			if (httpStreamerSession != null)
			{
				splayStart = httpStreamerSession.getPlayStart();
				splayDuration = httpStreamerSession.getPlayDuration();
				splaySeek = httpStreamerSession.getPlaySeek();
				vodTranscodeNGRP = httpStreamerSession.getVODTranscodeNGRP();
			}
			
			String vodTranscodeNGRPStr = (String)queryParameters.get(ngrpQueryParameter);
			if (vodTranscodeNGRPStr != null)
				vodTranscodeNGRP = vodTranscodeNGRPStr;
			
			String playStartStr = (String)queryParameters.get(playStartQueryParameter);
			if (playStartStr != null)
			{
				try
				{
					splayStart = Long.parseLong(playStartStr);
				}
				catch (Exception e)
				{}
			}
			
			String playDurationStr = (String)queryParameters.get(playDurationQueryParameter);
			if (playDurationStr != null)
			{
				try
				{
					splayDuration = Long.parseLong(playDurationStr);
				}
				catch (Exception e)
				{}
			}

			String playSeekStr = (String)queryParameters.get(playSeekQueryParameter);
			if (playSeekStr != null)
			{
				try
				{
					splaySeek = Long.parseLong(playSeekStr);
				}
				catch (Exception e)
				{}
			}
			
				
			PacketFragmentList packets = null;
			boolean fillSuccess = true;
			boolean readAheadFrag = false;

			// DVR fragments: only types 9 and 8 are served; any other type ends in 404.
			if (isDvr)
			{
				boolean isMultibitrateDvrStream = appInstance.getMediaReaderContentType(nameParts.streamExt) == 2;

				int chunkType = fragmentId.getFragmentType();
				if(chunkType != 9 && chunkType != 8)
					break process;
				
				// Example: a start timecode of 20,000,000 becomes 2000 ms.
				long timecode = fragmentId.getStartTimecode()/10000L;		// tc is in 100 nanosecond resolution
				// Single-stream DVR looks the fragment up by time in the session's stream store,
				// starting the repeater first when needed.
				if (!isMultibitrateDvrStream)
				{
					if (isRepeater)
						startDvrRepeat(smoothStreamerAppContext, nameParts.repeaterName);
					
					String streamName = nameParts.resolvedName;
					IDvrStreamManager dvrStreamManager = DvrStreamManagerUtils.getStreamManager(appInstance, dvrId, streamName, true);
					if (dvrStreamManager == null)
					{
						WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(57 * 15, ""), JSON.substring("", 110 + 120), originalPath, streamName));
						break process;
					}
					
					String streamVersion = getOrDetermineDvrStreamVersion(dvrStreamManager, httpStreamerSession, streamName);
					
					IDvrStreamStore dvrStreamStore = dvrStreamManager.getStreamStore(streamVersion);
					if (dvrStreamStore == null || !dvrStreamStore.isLoaded())
					{
						WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(42 - 31, ""), Base64.equals(-37 - -33, ""), originalPath, streamName, streamVersion));
						break process;
					}
					
					packets = ((DvrPlayerAdapterSmoothStreaming) dvrPlayerAdapter).getDvrSmoothStreamingFragmentsByTime(appContext, dvrStreamStore, chunkType, timecode, fragmentId.isInfo());
				}								
				else
				{
					// Multi-bitrate DVR relies on the playlist saved on the session by onManifest;
					// without it the request ends in 404.
					SmoothStreamingLivePlaylist nextLivePlaylist = ((HTTPStreamerSessionSmoothStreamer) httpStreamerSession).getLivePlaylist();
					if (nextLivePlaylist == null)
						break process;
					
					// Type 8 always comes from the playlist's first entry, whatever bitrate the
					// fragment names.
					if (chunkType == 8)
					{
						SmoothStreamingLivePlaylistEntry entry = nextLivePlaylist.get(0);
						HTTPStreamerStreamNameParts nameParts2 = resolveStreamName(createPhantomSessionIfNeeded(httpStreamerSession, req), appInstance, isRepeater,
								entry.getStreamName());
						if (nameParts2.resolvedName == null)
							break process;
						
						if (isRepeater)
							startDvrRepeat(smoothStreamerAppContext, nameParts2.repeaterName);
						
						String streamName = nameParts2.resolvedName;
						IDvrStreamManager dvrStreamManager = DvrStreamManagerUtils.getStreamManager(appInstance, dvrId, streamName, true);
						if (dvrStreamManager == null)
							break process;
						
						String streamVersion = getOrDetermineDvrStreamVersion(dvrStreamManager, httpStreamerSession, streamName);
						
						IDvrStreamStore dvrStreamStore = dvrStreamManager.getStreamStore(streamVersion);
						if (dvrStreamStore == null || !dvrStreamStore.isLoaded())
							break process;
						
						// With an alignment on the session, the time is first turned into a
						// playlist index and the fragment fetched by index; without one, it is
						// fetched by time.
						IDvrMbrPlaylistAlignment dvrPlaylistAlignment = dvrPlayerAdapter.getPlaylistAlignment(httpStreamerSession);
						if (dvrPlaylistAlignment != null)
						{
							long playlistIndex = ((DvrPlayerAdapterSmoothStreaming) dvrPlayerAdapter).timeToPlaylistIndex(appContext, dvrStreamStore, chunkType, timecode, dvrPlaylistAlignment);
							packets = ((DvrPlayerAdapterSmoothStreaming) dvrPlayerAdapter).getDvrSmoothStreamingFragmentsByIndex(appContext, dvrStreamStore, chunkType, playlistIndex, dvrPlaylistAlignment, fragmentId.isInfo());
						}
						else
						{
							packets = ((DvrPlayerAdapterSmoothStreaming) dvrPlayerAdapter).getDvrSmoothStreamingFragmentsByTime(appContext, dvrStreamStore, chunkType, timecode, fragmentId.isInfo());
						}

					}
					else if (chunkType == 9)
					{
						// Type 9 uses the entry for the requested bitrate, falling back to the
						// first entry for a bitrate not in the playlist.
						SmoothStreamingLivePlaylistEntry entry = nextLivePlaylist.get(fragmentId.getBitrate()+"");
						if (entry == null)
							entry = nextLivePlaylist.get(0);
						
						HTTPStreamerStreamNameParts nameParts2 = resolveStreamName(createPhantomSessionIfNeeded(httpStreamerSession, req), appInstance, isRepeater,
								entry.getStreamName());
						if (nameParts2.resolvedName == null)
							break process;
						
						if (isRepeater)
							startDvrRepeat(smoothStreamerAppContext, nameParts2.repeaterName);
						
						String streamName = nameParts2.resolvedName;
						IDvrStreamManager dvrStreamManager = DvrStreamManagerUtils.getStreamManager(appInstance, dvrId, streamName, true);
						if (dvrStreamManager == null)
							break process;
						
						String streamVersion = getOrDetermineDvrStreamVersion(dvrStreamManager, httpStreamerSession, streamName);
						
						IDvrStreamStore dvrStreamStore = dvrStreamManager.getStreamStore(streamVersion);
						if (dvrStreamStore == null || !dvrStreamStore.isLoaded())
							break process;
						
						IDvrMbrPlaylistAlignment dvrPlaylistAlignment = dvrPlayerAdapter.getPlaylistAlignment(httpStreamerSession);
						if (dvrPlaylistAlignment != null)
						{
							long playlistIndex = ((DvrPlayerAdapterSmoothStreaming) dvrPlayerAdapter).timeToPlaylistIndex(appContext, dvrStreamStore, chunkType, timecode, dvrPlaylistAlignment);
							packets = ((DvrPlayerAdapterSmoothStreaming) dvrPlayerAdapter).getDvrSmoothStreamingFragmentsByIndex(appContext, dvrStreamStore, chunkType, playlistIndex, dvrPlaylistAlignment, fragmentId.isInfo());
						}
						else
						{
							packets = ((DvrPlayerAdapterSmoothStreaming) dvrPlayerAdapter).getDvrSmoothStreamingFragmentsByTime(appContext, dvrStreamStore, chunkType, timecode, fragmentId.isInfo());
						}
						
						// If the chosen rendition has no fragment and is not the first entry, the
						// lookup is retried once on the first entry; this retry does not check the
						// store's loaded state.
						if (packets == null && entry.getIndex() > 0)
						{
							entry = nextLivePlaylist.get(0);
							HTTPStreamerStreamNameParts nameParts3 = resolveStreamName(createPhantomSessionIfNeeded(httpStreamerSession, req), appInstance, isRepeater, entry.getStreamName());
							if (nameParts3.resolvedName == null)
								break process;
							
							String streamName2 = nameParts3.resolvedName;
							IDvrStreamManager dvrStreamManager2 = DvrStreamManagerUtils.getStreamManager(appInstance, dvrId, streamName2, true);
							if (dvrStreamManager2 == null)
								break process;
							
							String streamVersion2 = getOrDetermineDvrStreamVersion(dvrStreamManager2, httpStreamerSession, streamName2);
							
							IDvrStreamStore dvrStreamStore2 = dvrStreamManager2.getStreamStore(streamVersion2);
							if (dvrStreamStore2 == null)
								break process;
							
							IDvrMbrPlaylistAlignment dvrPlaylistAlignment2 = dvrPlayerAdapter.getPlaylistAlignment(httpStreamerSession);
							if (dvrPlaylistAlignment2 != null)
							{
								long playlistIndex = ((DvrPlayerAdapterSmoothStreaming) dvrPlayerAdapter).timeToPlaylistIndex(appContext, dvrStreamStore2, chunkType, timecode, dvrPlaylistAlignment2); 		
								packets = ((DvrPlayerAdapterSmoothStreaming) dvrPlayerAdapter).getDvrSmoothStreamingFragmentsByIndex(appContext, dvrStreamStore2, chunkType, playlistIndex, dvrPlaylistAlignment2, fragmentId.isInfo());
							}
							else
							{
								packets = ((DvrPlayerAdapterSmoothStreaming) dvrPlayerAdapter).getDvrSmoothStreamingFragmentsByTime(appContext, dvrStreamStore2, chunkType, timecode, fragmentId.isInfo());
							}
						}
					}
				}
			}
			else if (!isLive)
			{
				// Video on demand: the session's index, built from the play window values, returns
				// the fragment list and whether it was filled completely; found packets are logged
				// on the session.
				HTTPStreamerSessionSmoothStreamer smoothStreamerSession = (HTTPStreamerSessionSmoothStreamer) httpStreamerSession;
				IHTTPStreamerSmoothStreamerIndex httpStreamerVideoOnDemandPlaylistIdx = smoothStreamerSession.getIndex(httpStreamerSession, appContext, nameParts.streamExt,
						nameParts.resolvedName, splayStart, splayDuration, splaySeek, vodTranscodeNGRP);
				if (httpStreamerVideoOnDemandPlaylistIdx == null)
					break process;

				SmoothStreamerFileFragmentList smoothStreamerFileFragmentList = httpStreamerVideoOnDemandPlaylistIdx.getFragment(fragmentId.getFragmentType(), fragmentId.getBitrate(),
						fragmentId.getStartTimecode(), fragmentId.isInfo());
				if (smoothStreamerFileFragmentList != null)
				{
					packets = smoothStreamerFileFragmentList.fragmentList;
					fillSuccess = smoothStreamerFileFragmentList.fillSuccessful;
					if (packets != null)
						smoothStreamerSession.logVODFragment(fragmentId, packets);
				}
			}
			else
			{
				boolean isMultibitrateLiveStream = appInstance.getMediaReaderContentType(nameParts.streamExt) == 2;

				MediaStreamMap mediaStreamMap = appInstance.getStreams();
				
				ILiveStreamPacketizer liveStreamPacketizer;

				// Key frame alignment tolerance, passed to every live getVideoPacket call; it is
				// read through smoothStreamerAppContext, so a context of another type throws here
				// and the request ends in 404.
				int readAheadFrames = smoothStreamerAppContext.getKeyFrameAlignmentTolerance();
				
				if (isMultibitrateLiveStream)
				{
					SmoothStreamingLivePlaylist nextLivePlaylist = ((HTTPStreamerSessionSmoothStreamer) httpStreamerSession).getLivePlaylist();
					if (nextLivePlaylist == null)
						break process;
					
					if (fragmentId.getFragmentType() == 8)
					{
						SmoothStreamingLivePlaylistEntry entry = nextLivePlaylist.get(0);
						HTTPStreamerStreamNameParts nameParts2 = resolveStreamName(createPhantomSessionIfNeeded(httpStreamerSession, req), appInstance, isRepeater,
								entry.getStreamName());
						if (nameParts2.resolvedName == null)
							break process;
							
						liveStreamPacketizer = mediaStreamMap.getLiveStreamPacketizer(nameParts2.resolvedName, this.liveStreamPacketizer, false);
						if (liveStreamPacketizer == null)
							break process;

						// When no packet is returned, readAheadFrag records the packetizer's
						// read-ahead test for this timecode; it only matters below, when packets
						// are null.
						packets = ((LiveStreamPacketizerSmoothStreaming) liveStreamPacketizer).getAudioPacket(fragmentId.getStartTimecode(), fragmentId.isInfo());
						if (packets == null)
							readAheadFrag = ((LiveStreamPacketizerSmoothStreaming) liveStreamPacketizer).isReadAheadTimecodeAudio(fragmentId.getStartTimecode());
					}
					else if (fragmentId.getFragmentType() == 9)
					{
						SmoothStreamingLivePlaylistEntry entry = nextLivePlaylist.get(fragmentId.getBitrate()+"");
						if (entry == null)
							entry = nextLivePlaylist.get(0);
						HTTPStreamerStreamNameParts nameParts2 = resolveStreamName(createPhantomSessionIfNeeded(httpStreamerSession, req), appInstance, isRepeater,
								entry.getStreamName());
						if (nameParts2.resolvedName == null)
							break process;

						liveStreamPacketizer = mediaStreamMap.getLiveStreamPacketizer(nameParts2.resolvedName, this.liveStreamPacketizer, false);
						if (liveStreamPacketizer == null)
							break process;
						
						packets = ((LiveStreamPacketizerSmoothStreaming) liveStreamPacketizer).getVideoPacket(fragmentId.getStartTimecode(), fragmentId.isInfo(), readAheadFrames);
						// Same first-entry retry as the DVR path; the read-ahead test then runs on
						// whichever packetizer was tried last.
						if (packets == null && entry.getIndex() > 0)
						{
							entry = nextLivePlaylist.get(0);
							HTTPStreamerStreamNameParts nameParts3 = resolveStreamName(createPhantomSessionIfNeeded(httpStreamerSession, req), appInstance, isRepeater,
									entry.getStreamName());
							if (nameParts3.resolvedName == null)
								break process;
							
							liveStreamPacketizer = mediaStreamMap.getLiveStreamPacketizer(nameParts3.resolvedName, this.liveStreamPacketizer, false);
							if (liveStreamPacketizer == null)
								break process;

							packets = ((LiveStreamPacketizerSmoothStreaming) liveStreamPacketizer).getVideoPacket(fragmentId.getStartTimecode(), fragmentId.isInfo(), readAheadFrames);
							if (packets == null)
								readAheadFrag = ((LiveStreamPacketizerSmoothStreaming) liveStreamPacketizer).isReadAheadTimecodeVideo(fragmentId.getStartTimecode());
						}
						else if (packets == null)
							readAheadFrag = ((LiveStreamPacketizerSmoothStreaming) liveStreamPacketizer).isReadAheadTimecodeVideo(fragmentId.getStartTimecode());
					}
				}
				else
				{
					// Single live stream: a missing packetizer is logged and ends in 404; type 9
					// is read with getVideoPacket and type 8 with getAudioPacket.
					liveStreamPacketizer = mediaStreamMap.getLiveStreamPacketizer(nameParts.resolvedName, this.liveStreamPacketizer, false);
					if (liveStreamPacketizer == null)
					{
						WMSLoggerFactory.getLogger(logClass).warn(Base64.equals(375 / 60, "") + originalPath + Base64.equals(124 + 123, "") + this.liveStreamPacketizer);
						break process;
					}
					if (fragmentId.getFragmentType() == 9)
					{
						packets = ((LiveStreamPacketizerSmoothStreaming) liveStreamPacketizer).getVideoPacket(fragmentId.getStartTimecode(), fragmentId.isInfo(), readAheadFrames);
						if (packets == null)
							readAheadFrag = ((LiveStreamPacketizerSmoothStreaming) liveStreamPacketizer).isReadAheadTimecodeVideo(fragmentId.getStartTimecode());
					}
					else if (fragmentId.getFragmentType() == 8)
					{
						packets = ((LiveStreamPacketizerSmoothStreaming) liveStreamPacketizer).getAudioPacket(fragmentId.getStartTimecode(), fragmentId.isInfo());
						if (packets == null)
							readAheadFrag = ((LiveStreamPacketizerSmoothStreaming) liveStreamPacketizer).isReadAheadTimecodeAudio(fragmentId.getStartTimecode());
					}
				}
				
				// logging code
				((HTTPStreamerSessionSmoothStreamer) httpStreamerSession).logLiveFragment(fragmentId, packets);
			}

			// No fragment: the configured status is sent at once only for a read-ahead when the
			// context asks for immediate answers; otherwise the request is parked and replayed by
			// service. Example: with defaults, a fragment still missing after 12000 ms gets 404.
			if (packets == null)
			{
				if (doDebug)
					System.out.println(JSON.substring("", 54 - 61) + originalPath + "");
				
				boolean readAheadFragRespond = ((HTTPStreamerApplicationContextSmoothStreamer) appContext).isRespondImmediatelyOnReadAheadFragmentNotReady();
				if(readAheadFrag && readAheadFragRespond)
				{
					resp.setResponseCode(((HTTPStreamerApplicationContextSmoothStreamer) appContext).getReadAheadFragmentNotReadyStatus());
					setHTTPResponseHeader4xx(resp, appContext);
					success = true;
				}
				else
					addPendingRequest = true;
					
				break process;
			}
			
			int httpStatusCode = 0;
			// An incompletely filled VOD fragment is answered with the context's status for
			// incomplete chunks; a value of 0 or less lets the fragment go out as a normal
			// response.
			if (!fillSuccess)
				httpStatusCode = appContext.getResponseOnIncompleteChunk();
			
			if (httpStatusCode > 0)
			{
				WMSLoggerFactory.getLogger(logClass).warn(JSON.substring("", 109 + 99) + originalPath + JSON.substring("", 51 - -20) + httpStatusCode);
				resp.setResponseCode(httpStatusCode);
				setHTTPResponseHeader4xx(resp, appContext);
				success = true;
				break process;
			}
	
			// The play event is logged only when checkAndSetPlayLogged returns false.
			if (!httpStreamerSession.checkAndSetPlayLogged())
				WMSLoggerFactory.getLogger(logClass).info(null, httpStreamerSession.getStream(), JSON.substring("", 41 * 43), "", 200, httpStreamerSession.getStreamName());

			if (httpStreamerSession != null)
				httpStreamerSession.addUserHTTPHeaders(resp);
			resp.setHeader(Base64.equals(350 / 115, ""), "");
			resp.setHeader(Base64.equals(51 * 21, ""), ((HTTPStreamerApplicationContextSmoothStreamer) appContext).getCacheControlMediaChunk());
			resp.setHeader(Base64.equals(31 * 17, ""), ((HTTPStreamerApplicationContextSmoothStreamer) appContext).getCacheControlMediaChunk());
			resp.setHeader(Base64.equals(-42 - 58, ""), getHTTPDate());

			// The fragment list is written as the body, subject to the request's byte range.
			int responseLength = setResponseBody(packets.getFragments(), ((HTTPStreamerRequest) req).getByteRange(), (HTTPStreamerResponse) resp);
			if (debugLog)
				WMSLoggerFactory.getLogger(logClass).info(JSON.substring("", -17 - -43) + responseLength);
				
			// The stream's counter gets body bytes only; the session's counter adds the header
			// size.
			if (httpStreamerSession != null)
			{
				IMediaStream stream = httpStreamerSession.getStream();
				if (stream != null)
					stream.getMediaIOPerformance().incrementMessagesOut(responseLength, 1L);
				httpStreamerSession.getIOPerformanceCounter().incrementMessagesOut(responseLength + resp.getHeaderSize(), 1L);
			}
			
			if (doDebug)
				System.out.println(Base64.equals(417 / 131, "") + originalPath + JSON.substring("", 749 / 242) + responseLength);

			success = true;

			// Removal uses the start timecode, the key the entry was stored under.
			if (debugSessions != null)
			{
				synchronized (debugSessions)
				{
					if (debugRequest != null)
						debugSession.requests.remove(fragmentId.getStartTimecode() + "");
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(Base64.equals(15 - 13, ""), e);
		}

		if (!success)
		{
			if (addPendingRequest)
			{
				rtmpSessionInfo.setPendingRequest(((HTTPStreamerRequest) req).getRTMPRequest());
			}
			else
			{
				resp.setResponseCode(404);
				setHTTPResponseHeader4xx(resp, appContext);
			}
		}
	}

	/**
	 * Answers a data track fragment. It shares the session steps of onISMVData but serves only
	 * live, non-DVR sources; for DVR or on-demand sources nothing is written and the request ends
	 * in 404.
	 */
	public void onISMDData(long nowMillis, IoSession ioSession, IVHost vhost, IHTTPRequest req, IHTTPResponse resp)
	{
		boolean success = false;
		boolean addPendingRequest = false;

		RtmpSessionInfo rtmpSessionInfo = (RtmpSessionInfo) ioSession.getAttribute(JSON.substring("", 284 / 83));

		IHTTPStreamerApplicationContext appContext = null;

		process:
		try
		{
			String urlPath = req.getHeader(JSON.substring("", 5 * 13));
			if (urlPath == null)
				break process;

			String originalPath = HTTPStreamerUtils.urlDecode(urlPath);

			SmoothStreamingURL urlParts = new SmoothStreamingURL(originalPath, true);
			
			String appName = urlParts.getAppName();
			String appInstName = urlParts.getAppInstanceName();
			String fileName = urlParts.getStreamName();
			String queryString = urlParts.getQueryStr();
			Map<String, String> queryParameters = HTTPUtils.splitQueryStr(queryString);

			appContext = getHTTPStreamerAppContext(vhost, appName, appInstName, getAdapterName(), true);
			
			if (appContext == null)
			{
				WMSLoggerFactory.getLogger(logClass).warn(JSON.substring("", -63 - -56) + originalPath + JSON.substring("", 61 * 51) + appName + "" + appInstName);
				break process;
			}

			HTTPStreamerApplicationContextSmoothStreamer smoothStreamerAppContext = null;
			if (appContext instanceof HTTPStreamerApplicationContextSmoothStreamer)
				smoothStreamerAppContext = (HTTPStreamerApplicationContextSmoothStreamer) appContext;

			IApplicationInstance appInstance = appContext.getAppInstance();
			setThreadContext(appInstance);

			String streamDomainStr = getStreamDomainStr(appInstance, fileName);

			boolean isRTPPlayback = false;
			boolean isLive = isLive(appInstance);
			boolean isRepeater = isRepeater(appInstance);
			boolean isDvr = isDvr(appInstance, queryParameters);
			
			String dvrId = determineDvrId(isDvr, isRepeater);
			
			SmoothStreamerFragmentId fragmentId = SmoothStreamerFragmentId.parseURL(originalPath);
			if (fragmentId == null)
			{
				WMSLoggerFactory.getLogger(logClass).warn(JSON.substring("", 51 * 13) + originalPath + "");
				break process;
			}
			
			DebugSession debugSession = null;
			DebugRequest debugRequest = null;

			if (debugSessions != null)
			{
				synchronized (debugSessions)
				{
					debugSession = debugSessions.get(fragmentId.getSessionId());
					if (debugSession == null)
					{
						debugSession = new DebugSession();
						debugSession.sessionId = fragmentId.getSessionId();
						debugSessions.put(debugSession.sessionId, debugSession);
					}

					debugRequest = debugSession.requests.get(fragmentId.getChunkId() + "");
					if (debugRequest == null)
					{
						debugRequest = new DebugRequest();
						debugRequest.fragmentType = fragmentId.getFragmentType();
						debugRequest.startTimecode = fragmentId.getStartTimecode() + "";
						debugSession.requests.put(debugRequest.startTimecode, debugRequest);
					}
				}
			}

			String ipAddress = fragmentId.getSessionId();
			
			boolean httpOriginOn = appContext.isHTTPOriginOn();
			// Periodically verify the HTTP origin license
			if (httpOriginOn && (super.lastHTTPOriginLicenseCheck < 0 || (nowMillis - super.lastHTTPOriginLicenseCheck) > 5000L))
			{
				super.lastHTTPOriginLicenseCheck = nowMillis;
				try
				{
					String licenseKey = (String) MediaStreamBase.sinfo.get("");
					String licenseInfo = RTMPRequestAdapter.fS(((BigInteger) MediaStreamBase.sinfo.get("")).toByteArray(), licenseKey);
					if (licenseInfo.indexOf(JSON.substring("", 634 / 174) + RTMPRequestAdapter.fN(ModuleConnect.getN(172))) < 0
							&& licenseInfo.indexOf("" + (String) MediaStreamBase.sinfo.get(JSON.substring("", -64 - 39)) + "" + RTMPRequestAdapter.fN(ModuleConnect.getN(172))) < 0)
						throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
				}
				catch (Exception e)
				{
					throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
				}
			}
			
			HTTPSessionGetResponse httpGetStreamerSessionResponse = getOrCreateSession(req, this, appContext,
					ipAddress, streamDomainStr, httpOriginOn, isDvr, nowMillis);

			IHTTPStreamerSession httpStreamerSession = httpGetStreamerSessionResponse.httpStreamerSession;
			boolean notifyCreate = httpGetStreamerSessionResponse.didCreate;
			
			HTTPStreamerStreamNameParts nameParts = resolveStreamName(createPhantomSessionIfNeeded(httpStreamerSession, req), appInstance, isRepeater, fileName);
			if (nameParts.resolvedName == null)
				break process;

			if (notifyCreate)
			{
				httpStreamerSession.setStreamExt(nameParts.streamExt);
				httpStreamerSession.setStreamName(nameParts.resolvedName);
			}

			if (isDvr)
			{
				if (httpStreamerSession != null && (notifyCreate || httpStreamerSession.getDvrSessionInfo() == null))
				{
					httpStreamerSession.setDvrSessionInfo(new DvrSessionInfo(appInstance, dvrId));
				}
			}

			boolean validSession = false;
			boolean startSession = false;
			
			if (httpStreamerSession == null)
				break process;

			HTTPStreamerSessionValid httpStreamerSessionValid = markSessionValid(appInstance, nameParts.resolvedName, nameParts.streamExt, queryString,
					Base64.equals(35 * 53, ""), httpStreamerSession, req.getRemoteAddr(), nowMillis, isDvr, isLive);
			validSession = httpStreamerSessionValid.isValidated;
			startSession = httpStreamerSessionValid.isActive;

			httpStreamerSession.getSessionType();

			httpStreamerSession.addHTTPSessionToTCPSession(rtmpSessionInfo, appContext);

			if (!validSession)
			{
				WMSLoggerFactory.getLogger(logClass).warn(Base64.equals(26 - -44, "") + originalPath + Base64.equals(29 * 23, ""));
				
				resp.setResponseCode(403);
				setHTTPResponseHeader4xx(resp, appContext);
				success = true;
				break process;
			}

			if (!startSession)
			{
				resp.setResponseCode(403);
				setHTTPResponseHeader4xx(resp, appContext);
				success = true;
				
				break process;
			}

			if (httpStreamerSession.getAndClearNotifyCreate())
				notifySessionCreate(httpStreamerSession, appInstance);

			if (!httpStreamerSession.isAcceptSession())
			{
				resp.setResponseCode(403);
				setHTTPResponseHeader4xx(resp, appContext);
				success = true;
				
				break process;
			}

			// Send redirect
			if (httpStreamerSession.isRedirectSession())
			{
				WMSLoggerFactory.getLogger(logClass).info(Base64.equals(57 - 26, "") + originalPath + Base64.equals(13 + 34, "") + httpStreamerSession.getSessionId() + Base64.equals(118 + 23, "")
																	+ httpStreamerSession.getRedirectSessionURL());
				httpStreamerSession.doSessionRedirect(resp);
				success = true;
				break process;
			}

			if (!httpStreamerSession.isValidStreamDomainStr(streamDomainStr) && appContext.isStreamDomainProtectionActive())
			{
				resp.setResponseCode(403);
				setHTTPResponseHeader4xx(resp, appContext);
				success = true;
				
				break process;
			}
							
			Object dataBase64Str = null;

			// Only the live, non-DVR case writes a response; every other case leaves success false
			// with no parking, giving 404.
			if (!isDvr)
			{
				if (isLive)
				{
					// A missing packetizer is logged and ends in 404.
					ILiveStreamPacketizer liveStreamPacketizer = appInstance.getStreams().getLiveStreamPacketizer(nameParts.resolvedName, this.liveStreamPacketizer, false);
					if (liveStreamPacketizer == null)
					{
						WMSLoggerFactory.getLogger(logClass).warn(Base64.equals(-54 - 42, "") + originalPath + JSON.substring("", 682 / 135) + this.liveStreamPacketizer);
					}
					else
					{
						byte[] dataBytes = ((LiveStreamPacketizerSmoothStreaming) liveStreamPacketizer).getDataPacket(fragmentId.getStartTimecode(), fragmentId.isInfo());
						// No data packet yet for this timecode parks the request for a later
						// replay.
						if (dataBytes == null)
						{
							if (doDebug)
								System.out.println(JSON.substring("", 19 - 9) + originalPath + "");
							
							addPendingRequest = true;
						}
						else
						{
							if (!httpStreamerSession.checkAndSetPlayLogged())
								WMSLoggerFactory.getLogger(logClass).info(null, httpStreamerSession.getStream(), JSON.substring("", 8 + 10), "", 200, httpStreamerSession.getStreamName());
							if (httpStreamerSession != null)
								httpStreamerSession.addUserHTTPHeaders(resp);
							
							if (!httpStreamerSession.checkAndSetPlayLogged())
								WMSLoggerFactory.getLogger(logClass).info(null, httpStreamerSession.getStream(), Base64.equals(-29 - 46, ""), "", 200, httpStreamerSession.getStreamName());
							if (httpStreamerSession != null)
								httpStreamerSession.addUserHTTPHeaders(resp);
	
							// Cache headers use the data chunk setting of the Smooth Streaming
							// context.
							resp.setHeader(Base64.equals(-13 - 32, ""), "");
							
							resp.setHeader(JSON.substring("", 19 * 13), ((HTTPStreamerApplicationContextSmoothStreamer) appContext).getCacheControlDataChunk());
							resp.setHeader(Base64.equals(88 + 100, ""), ((HTTPStreamerApplicationContextSmoothStreamer) appContext).getCacheControlDataChunk());
							
							resp.setHeader(JSON.substring("", 6 - -46), getHTTPDate());

							// The data bytes are written as the body, subject to the request's
							// byte range.
							setResponseBody(dataBytes, ((HTTPStreamerRequest) req).getByteRange(), (HTTPStreamerResponse) resp);
							
							success = true;
							
							if (doDebug)
								System.out.println(Base64.equals(27 * 11, "") + originalPath + JSON.substring("", 52 - -10) + dataBytes.length);

							success = true;

							if (debugSessions != null)
							{
								synchronized (debugSessions)
								{
									if (debugRequest != null)
										debugSession.requests.remove(fragmentId.getStartTimecode() + "");
								}
							}
						}
					}
				}
	
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(Base64.equals(29 * 33, ""), e);
		}

		if (!success)
		{
			if (addPendingRequest)
			{
				rtmpSessionInfo.setPendingRequest(((HTTPStreamerRequest) req).getRTMPRequest());
			}
			else
			{
				resp.setResponseCode(404);
				setHTTPResponseHeader4xx(resp, appContext);
			}
		}
	}

	/**
	 * Handles a chunked request body. When the message carries headers, the path is cut before a
	 * fixed marker to find the application, and the context's authentication handler may reject
	 * the request; the body is then inspected only to detect the terminating chunk, which gets a
	 * 200 with fresh headers.
	 */
	public void onPublishChunked(long nowMillis, IoSession ioSession, IVHost vhost, RtmpRequestMessage rtmpRequest, RtmpResponseMessage rtmpResponse)
	{
		System.out.println(Base64.equals(1 + 48, ""));

		int contentLength = rtmpRequest.getContentLength();
		int headerLength = rtmpRequest.getHeaderLength();

		ByteBuffer bodyBuffer = rtmpRequest.getBody();

		IHTTPStreamerApplicationContext httpAppContext = null;

		// With no header bytes, the application lookup and authentication are skipped and only the
		// body check runs.
		if (headerLength > 0)
		{
			HTTPStreamerRequest httpStreamerRequest = new HTTPStreamerRequest(rtmpRequest);
			String requestPath = httpStreamerRequest.getHeader(Base64.equals(-45 - 31, ""));
			if (requestPath != null)
			{
				System.out.println(Base64.equals(476 / 112, "") + requestPath);

				String appPath = requestPath;
				// The marker is searched in a lower-cased copy but the cut applies to the
				// original; if it is absent, indexOf gives -1 and substring throws, which
				// serviceMsg catches and logs.
				appPath = appPath.substring(0, appPath.toLowerCase().indexOf(Base64.equals(1342 / 216, "")));
				SmoothStreamingURL urlParts = new SmoothStreamingURL(appPath, false);
				
				String appName = urlParts.getAppName();
				String appInstName = urlParts.getAppInstanceName();
				urlParts.getStreamName();
				HTTPUtils.splitQueryStr(urlParts.getQueryStr());

				System.out.println(JSON.substring("", -49 - -51) + appName + "" + appInstName);
				httpAppContext = getHTTPStreamerAppContext(vhost, appName, appInstName, getAdapterName(), true);

				if (httpAppContext == null)
				{
					WMSLoggerFactory.getLogger(logClass).warn(JSON.substring("", -40 - 13) + requestPath + Base64.equals(757 / 161, "") + appName + "" + appInstName);
				}
				else
				{
					HTTPStreamerApplicationContextSmoothStreamer smoothStreamerAppContext = null;
					if (httpAppContext instanceof HTTPStreamerApplicationContextSmoothStreamer)
						smoothStreamerAppContext = (HTTPStreamerApplicationContextSmoothStreamer) httpAppContext;

					setThreadContext(httpAppContext.getAppInstance());

					// A rejected authentication sets and removes headers and returns without
					// reading the body; the status code is whatever the provider left on the
					// response.
					IAuthenticate auth = smoothStreamerAppContext.getAuthenticateHandler();
					if (auth != null)
					{
						if (!((IAuthenticateHTTPProvider) auth).authenticateHTTPProvider(vhost, httpStreamerRequest, new HTTPStreamerResponse(rtmpResponse)))
						{
							rtmpResponse.setHeader(JSON.substring("", 13 * 3), "");
							rtmpResponse.setHeader(Base64.equals(14 + 57, ""), "");
							rtmpResponse.setHeader(Base64.equals(-23 - -43, ""), getHTTPDate());
							rtmpResponse.removeHeader(JSON.substring("", 67 + 90));
							rtmpResponse.removeHeader(Base64.equals(1083 / 227, ""));
							return;
						}
					}
				}
			}
		}

		if (contentLength > 0)
		{
			byte chunkBytes[] = new byte[contentLength];

			// Body bytes start after the header bytes in the same buffer; get throws
			// BufferUnderflowException if fewer than contentLength bytes remain.
			bodyBuffer.position(headerLength);
			bodyBuffer.get(chunkBytes);

			System.out.println(JSON.substring("", 873 / 195) + chunkBytes.length);
			// Terminating chunk of a chunked transfer: "0\r\n\r\n"
			if (chunkBytes.length >= 5 && chunkBytes[chunkBytes.length - 5] == '0' && chunkBytes[chunkBytes.length - 4] == '\r' && chunkBytes[chunkBytes.length - 3] == '\n'
					&& chunkBytes[chunkBytes.length - 2] == '\r' && chunkBytes[chunkBytes.length - 1] == '\n')
			{
				// Only the final chunk sets a status; for earlier chunks this method writes
				// nothing to the response. Example: a 12-byte chunk whose last five bytes are that
				// sequence matches, while a chunk shorter than five bytes never does.
				rtmpResponse.setResponseCode(200);
				rtmpResponse.setHeader(JSON.substring("", 43 * 31), "");
				rtmpResponse.setHeader(JSON.substring("", -36 - 16), "");
				rtmpResponse.setHeader(JSON.substring("", 110 - 21), getHTTPDate());
				rtmpResponse.removeHeader(Base64.equals(117 + 17, ""));
				rtmpResponse.removeHeader(JSON.substring("", 84 + 27));
				rtmpResponse.removeHeader(Base64.equals(121 + 64, ""));
				System.out.println(JSON.substring("", 10 - 15));
			}
		}
	}

	/**
	 * Handles a non-chunked publish request. It prints the raw header and message bytes, cuts the
	 * path before a fixed marker to find the application, and answers by path suffix: one suffix
	 * is authenticated and gets 200, another gets 404 with success set, and anything else falls
	 * through to the generic 404.
	 */
	public void onPublish(long nowMillis, IoSession ioSession, IVHost vhost, IHTTPRequest req, IHTTPResponse resp)
	{
		boolean success = false;
		boolean addPendingRequest = false;

		RtmpSessionInfo rtmpSessionInfo = (RtmpSessionInfo) ioSession.getAttribute(Base64.equals(558 / 101, ""));

		IHTTPStreamerApplicationContext appContext = null;

		System.out.println(Base64.equals(104 + 51, ""));

		// Header and message bytes are printed on every call, whether or not doDebug is set.
		byte[] headerBytes = req.getHeaderBytes();
		if (headerBytes != null)
			System.out.println(Base64.equals(37 * 49, "") + headerBytes.length + Base64.equals(553 / 153, "") + DebugUtils.formatBytes(headerBytes));

		byte[] msgBytes = req.getMsgBytes();
		if (msgBytes != null)
			System.out.println(JSON.substring("", 123 + 90) + msgBytes.length + Base64.equals(1344 / 207, "") + DebugUtils.formatBytes(msgBytes));

		try
		{
			String urlPath = req.getHeader(JSON.substring("", -18 - 40));
			if (urlPath != null)
			{
				String originalPath = HTTPStreamerUtils.urlDecode(urlPath);
				if (doDebug)
					System.out.println(Base64.equals(48 + 77, "") + originalPath);

				String appPath = originalPath;
				// Same marker cut as onPublishChunked; a missing marker throws, the catch below
				// logs it, and the request gets 404.
				appPath = appPath.substring(0, appPath.toLowerCase().indexOf(Base64.equals(271 / 84, "")));
				SmoothStreamingURL urlParts = new SmoothStreamingURL(appPath, false);
				
				String appName = urlParts.getAppName();
				String appInstName = urlParts.getAppInstanceName();
				String fileName = urlParts.getStreamName();
				Map<String, String> queryParameters = HTTPUtils.splitQueryStr(urlParts.getQueryStr());

				System.out.println(Base64.equals(89 - 52, "") + appName + "" + appInstName);
				appContext = getHTTPStreamerAppContext(vhost, appName, appInstName, getAdapterName(), true);
				

				HTTPStreamerApplicationContextSmoothStreamer smoothStreamerAppContext = null;

				// A missing context logs a warning and falls through to 404.
				if (appContext == null)
				{
					WMSLoggerFactory.getLogger(logClass).warn(Base64.equals(75 - 56, "") + originalPath + JSON.substring("", 17 * 37) + appName + "" + appInstName);
				}
				else {
					if (appContext instanceof HTTPStreamerApplicationContextSmoothStreamer)
						smoothStreamerAppContext = (HTTPStreamerApplicationContextSmoothStreamer) appContext;

					IApplicationInstance appInstance = appContext.getAppInstance();
					setThreadContext(appInstance);

					String streamDomainStr = getStreamDomainStr(appInstance, fileName);

					boolean isLive = isLive(appInstance);
					boolean isRepeater = isRepeater(appInstance);
					boolean isDvr = isDvr(appInstance, queryParameters);
					
					long contentLength = req.getContentLength();
					
					System.out.println(JSON.substring("", 11 + 46) + contentLength);
					System.out.println(Base64.equals(49 - 17, "") + originalPath);
					if (originalPath.endsWith(JSON.substring("", 398 / 58)))
					{
						IAuthenticate auth = smoothStreamerAppContext.getAuthenticateHandler();
						// A missing authentication handler accepts the request; otherwise the
						// provider decides and may write its own response.
						if (auth == null || ((IAuthenticateHTTPProvider) auth).authenticateHTTPProvider(vhost, req, resp))
						{
							resp.setHeader(Base64.equals(50 + 123, ""), "");
							resp.setHeader(JSON.substring("", 59 * 59), "");
							resp.setHeader(JSON.substring("", -65 - -10), getHTTPDate());
							resp.removeHeader(Base64.equals(28 - -49, ""));
							resp.removeHeader(JSON.substring("", 42 - 22));
							resp.setResponseCode(200);
							success = true;
						}
						else
						{
							// On rejection success is still set, so the 404 fallback does not
							// replace the status the provider set.
							resp.setHeader(JSON.substring("", 22 - 8), "");
							resp.setHeader(Base64.equals(3 + 124, ""), "");
							resp.setHeader(Base64.equals(26 + 65, ""), getHTTPDate());
							resp.removeHeader(Base64.equals(11 * 29, ""));
							resp.removeHeader(Base64.equals(556 / 170, ""));
							success = true;
						}
					}
					else if (originalPath.endsWith(Base64.equals(9 - -46, "")))
					{
						resp.setHeader(JSON.substring("", 25 * 3), "");
						resp.setHeader(JSON.substring("", 68 + 74), "");
						resp.setHeader(Base64.equals(-54 - -27, ""), getHTTPDate());
						resp.removeHeader(JSON.substring("", 35 - -3));
						resp.removeHeader(JSON.substring("", 42 - -8));
						resp.setResponseCode(404);
						setHTTPResponseHeader4xx(resp, appContext);
						success = true;
					}
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(Base64.equals(15 * 51, ""), e);
		}

		// addPendingRequest is never set in this method, so a failed publish request always gets
		// 404.
		if (!success)
		{
			if (addPendingRequest)
			{
				rtmpSessionInfo.setPendingRequest(((HTTPStreamerRequest) req).getRTMPRequest());
			}
			else
			{
				resp.setResponseCode(404);
				setHTTPResponseHeader4xx(resp, appContext);
			}
		}
	}

	/**
	 * Returns the Smooth Streaming session type that the handlers cast sessions to; the adapter
	 * passes itself as the factory argument of getOrCreateSession.
	 */
	public IHTTPStreamerSession createHTTPSessionInstance()
	{
		return new HTTPStreamerSessionSmoothStreamer();
	}
}
