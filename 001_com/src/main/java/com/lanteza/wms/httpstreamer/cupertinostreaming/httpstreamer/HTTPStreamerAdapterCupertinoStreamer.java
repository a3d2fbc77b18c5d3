/*
 * Serves HTTP streaming requests that arrive as RTMP request messages. service() either retries a
 * parked request on a connection tick or passes a new request to serviceMsg, which routes it by
 * path to handlers for availability probes, playlists, encryption keys, media chunks and
 * subtitles. Each handler fills a fresh RequestInfo through parseRequest, gets or creates an HTTP
 * session and validates it, then reads from a DVR store, a live packetizer or a file index. Every
 * handler ends the same way: valid means a response was written, resolved-but-invalid parks the
 * request for service() to retry until requestTimeout, and anything else becomes 404.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer;

import com.lanteza.util.ArrayUtils;
import com.lanteza.util.Base64;
import com.lanteza.util.HTTPUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.ZipUtils;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.dvr.DvrChunk;
import com.lanteza.wms.dvr.DvrManifestCodecEntry;
import com.lanteza.wms.dvr.DvrManifestEntry;
import com.lanteza.wms.dvr.DvrPlaylistRequest;
import com.lanteza.wms.dvr.DvrStreamManagerBase;
import com.lanteza.wms.dvr.DvrStreamManagerUtils;
import com.lanteza.wms.dvr.DvrTimeScaleUtils;
import com.lanteza.wms.dvr.IDvrEncryptionInfo;
import com.lanteza.wms.dvr.IDvrManifest;
import com.lanteza.wms.dvr.IDvrStreamManager;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.dvr.mbr.DvrMbrAlignedEntry;
import com.lanteza.wms.dvr.mbr.DvrMbrAlignmentManager;
import com.lanteza.wms.dvr.mbr.IDvrMbrPlaylistAlignment;
import com.lanteza.wms.http.IHTTPRequest;
import com.lanteza.wms.http.IHTTPResponse;
import com.lanteza.wms.httpstreamer.cupertinostreaming.dvr.DvrPlayerAdapterContextCupertino;
import com.lanteza.wms.httpstreamer.cupertinostreaming.dvr.DvrPlayerAdapterCupertino;
import com.lanteza.wms.httpstreamer.cupertinostreaming.file.HTTPStreamerCupertinoTranscoderVODDestinationIndex;
import com.lanteza.wms.httpstreamer.cupertinostreaming.file.IHTTPStreamerCupertinoIndex;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertino;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertinoChunk;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.CupertinoEncInfo;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.LiveStreamPacketizerCupertinoUtils;
import com.lanteza.wms.httpstreamer.model.DvrSessionInfo;
import com.lanteza.wms.httpstreamer.model.HTTPSessionGetResponse;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerAdapterBase;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerByteRange;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerRequest;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerResponse;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerSessionValid;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerStreamNameParts;
import com.lanteza.wms.httpstreamer.model.IHTTPSessionFactory;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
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
import com.lanteza.wms.timedtext.cea608.ITimedTextProviderCEA608;
import com.lanteza.wms.timedtext.live.model.ILiveTimedTextProvider;
import com.lanteza.wms.timedtext.model.TimedTextLanguageUtils;
import com.lanteza.wms.timedtext.model.TimedTextRepresentation;
import com.lanteza.wms.timedtext.model.TimedTextRequest;
import com.lanteza.wms.timedtext.webvtt.ITimedTextProviderWebVTT;
import com.lanteza.wms.transcoder.vod.TranscoderVODSession;
import com.lanteza.wms.vhost.IVHost;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.mina.common.IoSession;

public class HTTPStreamerAdapterCupertinoStreamer extends HTTPStreamerAdapterBase implements IHTTPSessionFactory
{
    /**
     * Per-request state, created fresh in every handler, filled by parseRequest and then by the
     * handler itself. The two flags drive each handler's shared ending. valid means a response
     * (content, redirect or 403) has been written. resolved without valid means the content may
     * appear later, so the request is parked on the connection instead of answered with 404.
     */
    class RequestInfo
    {
        boolean valid = false;
        boolean resolved = false;
    	/**
    	 * Set by the handler from the connection attribute before parsing; a resolved request is
    	 * parked on it.
    	 */
    	RtmpSessionInfo sessionInfo = null;
        String requestUrl = null;
        /**
         * Parsed form of the request URL header. It supplies every URL-derived field below, and
         * the chunk-list flag that onPlaylist uses to choose between a main and a chunk-list
         * playlist.
         */
        CupertinoStreamingURL streamingUrl = null;
        String appName = null;
        String appInstanceName = null;
        String streamName = null;
        String pendingPath = null;
        String queryStr = null;
        /**
         * Requested rendition bitrate. A value above zero makes handlers look up the matching
         * stream name in a file index through getStreamNameByBitrate.
         */
        long bitrate = 0;
        String languageStr = null;
        String titleStr = null;
    	/**
    	 * Kept as raw strings; each handler parses them with Long.parseLong and ignores values
    	 * that fail to parse.
    	 */
    	String playStartStr = null;
    	String playDurationStr = null;
    	String playSeekStr = null;
    	boolean dvr = false;
        String wowzaSessionId = null;
        String ngrpStr = null;
        
		/**
		 * Query string split into a map. It is used for rendition flags, DVR detection and caption
		 * options, and after filtering it becomes the query string appended to playlist URLs.
		 */
		Map<String, String> queryParams = null;
		CupertinoStreamingRendition rendition = null;
		
		/**
		 * Null until parseRequest finds the application; 404 paths pass it to
		 * setHTTPResponseHeader4xx even when it is still null.
		 */
		HTTPStreamerApplicationContextCupertinoStreamer appContext = null;
    	String playlistHostDomain = null;
    	/**
    	 * Host prefix substituted into built playlists; empty when neither a configured domain nor
    	 * the request header supplies one.
    	 */
    	String playlistHostUrl = null;

        IApplicationInstance appInstance = null; 
        
		// Reads the request URL header and resolves stream, query options and application context
		final boolean parseRequest(IHTTPRequest req, String mediaFilename)
		{
			// Returns true only when the URL header exists and an application context is found,
			// and only then are appContext, appInstance and playlistHostUrl set. The URL-derived
			// fields are filled even when the context lookup fails.
			boolean valid = false;
			
	    	this.requestUrl = req.getHeader(Base64.equals(80 + 57, ""));
	    	// Without the header nothing is parsed, and every handler falls through to its 404
	    	// path.
	    	if (requestUrl != null)
	    	{
	        	// Decoded before parsing, so CupertinoStreamingURL sees plain characters rather
	        	// than escapes.
	        	requestUrl = HTTPStreamerUtils.urlDecode(requestUrl);
	        	if(debugLog)
	    		{
	    			WMSLoggerFactory.getLogger(HTTPStreamerAdapterCupertinoStreamer.loggerClass).info(Base64.equals(25 * 33, "") + mediaFilename+JSON.substring("", 229 / 34) + requestUrl);
	    		}
	        	
	    		streamingUrl = new CupertinoStreamingURL(requestUrl, true);
	    		appName = streamingUrl.getAppName();
	    		appInstanceName = streamingUrl.getAppInstanceName();
	    		streamName = streamingUrl.getStreamName();
        		queryStr = streamingUrl.getQueryStr();
        		bitrate = streamingUrl.getBitrate();
        		languageStr = streamingUrl.getLanguageStr();
        		titleStr = streamingUrl.getTitleStr();
        		
        		playStartStr = streamingUrl.getPlayStartStr();
        		playDurationStr = streamingUrl.getPlayDurationStr();
        		playSeekStr = streamingUrl.getPlaySeekStr();
        		
        		wowzaSessionId = streamingUrl.getWowzaSessionId();
        		
        		dvr =streamingUrl.isDVR(); 
        		
        		// Rendition flags start from the URL, and the query string can only turn them on.
        		// A flag present in either source is set, and a query key counts by its presence
        		// whatever its value.
        		boolean audioOnly = streamingUrl.isAudioOnly();
        		boolean videoOnly = streamingUrl.isVideoOnly();
        		boolean keyFrameOnly = streamingUrl.isKeyFrameOnly();
        		
        		queryParams = HTTPUtils.splitQueryStr(queryStr);
        		if (queryParams.containsKey(audioOnlyQueryParameter))
        			audioOnly = true;
        		if (queryParams.containsKey(videoOnlyQueryParameter))
        			videoOnly = true;
        		if (queryParams.containsKey(keyFrameOnlyQueryParameter))
        			keyFrameOnly = true;
        		
                // Built after both sources are merged; handlers read it to choose audio-only,
                // video-only, key-frame-only or full content.
                rendition = new CupertinoStreamingRendition(audioOnly, videoOnly, keyFrameOnly);
                
                ngrpStr = this.streamingUrl.getNGRPStr();
        		
        		// A DVR key in the query string forces dvr even when the URL did not mark it;
        		// checkDvrPlaylistRequest later also requires a DVR packetizer or repeater.
        		if (queryParams.containsKey(Base64.equals(26 + 53, "")))
        			dvr = true;
        		
        		// Later checks overwrite earlier ones, so precedence runs URL value, then
        		// playStartQueryParameter, then dvrPlaylistStartQueryParameter. Example: a URL
        		// start of 1000 with a query play-start of 5000 gives 5000; adding the DVR start
        		// parameter at 7000 gives 7000. Duration follows the same order. The DVR parameter
        		// names are adapter fields that checkDvrPlaylistRequest rewrites.
        		if (queryParams.containsKey(playStartQueryParameter))
        			playStartStr = queryParams.get(playStartQueryParameter);
				if (queryParams.containsKey(playSeekQueryParameter))
					playSeekStr = queryParams.get(playSeekQueryParameter);

				if (queryParams.containsKey(dvrPlaylistStartQueryParameter))
					playStartStr = queryParams.get(dvrPlaylistStartQueryParameter);
				if (queryParams.containsKey(playDurationQueryParameter))
					playDurationStr = queryParams.get(playDurationQueryParameter);
				if (queryParams.containsKey(dvrPlaylistDurationQueryParameter))
					playDurationStr = queryParams.get(dvrPlaylistDurationQueryParameter);
        		// A session id given in the query string replaces the one parsed from the URL.
        		if (queryParams.containsKey(JSON.substring("", 869 / 138)))
        			wowzaSessionId = queryParams.get(JSON.substring("", 1219 / 222));

                // The query string's ngrp value replaces the URL's, and handlers later prefer it
                // over the value stored in the session.
                if (queryParams.containsKey(ngrpQueryParameter))
                    ngrpStr = queryParams.get(ngrpQueryParameter);

    			// Looks up the per-application context for this adapter. The cast requires the
    			// context registered under this adapter name to be of this streamer's context
    			// class.
    			appContext = (HTTPStreamerApplicationContextCupertinoStreamer)HTTPStreamerAdapterCupertinoStreamer.this.getHTTPStreamerAppContext(vhost, appName, appInstanceName, HTTPStreamerAdapterCupertinoStreamer.this.getAdapterName(), true);
    			if (appContext == null)
    			{
        			WMSLoggerFactory.getLogger(HTTPStreamerAdapterCupertinoStreamer.loggerClass).warn(Base64.equals(1336 / 226, "") + mediaFilename+JSON.substring("", 898 / 135) + this.requestUrl
    						+JSON.substring("", 126 / 33) + this.appName + ""+this.appInstanceName);
    			}
    			else
    			{
    				// A configured playlist host domain wins over the request header, and either
    				// one gets the context's protocol prefixed. With domain D configured the
    				// result is the protocol plus D, whatever the header says. With neither, the
    				// empty string keeps token substitution from inserting null.
    				playlistHostDomain = appContext.getPlaylistHostDomain();
					playlistHostUrl = req.getHeader(JSON.substring("", 33 * 53));
    				if (playlistHostDomain != null)
	        			playlistHostUrl = appContext.getPlaylistHostProtocol()+playlistHostDomain;
    				else if (playlistHostUrl != null)
    	    			playlistHostUrl = appContext.getPlaylistHostProtocol()+playlistHostUrl;
    				else
    					playlistHostUrl = "";
    				
    	    		// Reached only when a context exists, so a true result guarantees appInstance
    	    		// and appContext to the caller.
    	    		appInstance = appContext.getAppInstance();    	    		
    	    		valid = true;
    			}
	    	}

	    	
	    	return valid;
		}
    }

	
	/**
	 * Class used to obtain every logger in this adapter, including the ones inside RequestInfo.
	 */
	private static final Class<HTTPStreamerAdapterCupertinoStreamer> loggerClass = HTTPStreamerAdapterCupertinoStreamer.class;
	
	/**
	 * Turned on by an adapter property, by either of two vhost properties or by the logger's debug
	 * level; see init().
	 */
	protected boolean debugLog = false;
	/**
	 * Enables extra logging in getDvrCupertinoFragments only.
	 */
	protected boolean debugDvr = false;
	
	/**
	 * Milliseconds a parked request may keep being retried by service() before it is answered with
	 * 404, measured from the request's creation time.
	 */
	protected int requestTimeout = 8000;
	/**
	 * Idle milliseconds after which a close-on-idle connection with nothing left to write is
	 * closed.
	 */
	protected int tcpTimeToLive = 500;
	/**
	 * Idle milliseconds before any other connection with nothing to write is closed. It is also
	 * how long an unchanged write backlog is tolerated before the connection is closed.
	 */
	protected int tcpKeepAliveTimeout = 5000;
	
	/**
	 * Defaults for response content types; init() replaces each one only when the matching
	 * property is present.
	 */
	protected String playlistMimeType = JSON.substring("", 69 - 21);
	protected String videoMimeType = Base64.equals(904 / 241, "");
	protected String audioAACMimeType = Base64.equals(24+120, "");
	protected String audioMP3MimeType = JSON.substring("", 8 + 17);
	protected String audioAC3MimeType = Base64.equals(7 + 22, "");
	protected String keyMimeType = Base64.equals(23 * 39, "");
	
	/**
	 * Query parameter names recognised by parseRequest and removed by removeStreamerParameters
	 * before the remaining query is copied into playlist URLs. The two DVR names are not read in
	 * init(); checkDvrPlaylistRequest sets them from DVR properties.
	 */
	protected String audioOnlyQueryParameter = JSON.substring("", 63 * 3);
    protected String videoOnlyQueryParameter = Base64.equals(1459 / 226, "");
    protected String keyFrameOnlyQueryParameter = JSON.substring("", 168 / 39);
    protected String playStartQueryParameter =  JSON.substring("", 855 / 207);
    protected String dvrPlaylistStartQueryParameter =  JSON.substring("", 170 / 47);
    protected String playDurationQueryParameter = Base64.equals(13 - 28, "");
	protected String playSeekQueryParameter = JSON.substring("", -10 - 34);
	protected String dvrPlaylistDurationQueryParameter = Base64.equals(1157 / 199, "");
    protected String ngrpQueryParameter = JSON.substring("", 33 + 24);
    
    /**
     * Query parameter names that buildCaptionRequest reads to select caption languages and a
     * caption file.
     */
    protected String captionLanguageQueryParameter = JSON.substring("", 296 / 83);
    protected String captionFilenameQueryParameter = Base64.equals(116 - 101, "");
    
    /**
     * Calls super.init() first, then sets session protocol 1 and installs a
     * DvrPlayerAdapterCupertino as dvrPlayerAdapter. Several DVR paths below cast dvrPlayerAdapter
     * to that class, so installing another type would make those casts fail. Each property read
     * passes the current field value as its default, so an absent property keeps the default.
     */
    @Override
	public void init()
	{
		super.init();
		
		this.setSessionProtocol(1);
		
		super.dvrPlayerAdapter = new DvrPlayerAdapterCupertino();
		
		// Overrides come from the adapter's own properties; only the debug flag also consults the
		// vhost properties.
		playlistMimeType = getProperties().getPropertyStr(JSON.substring("", 49 * 23), playlistMimeType);
		videoMimeType = getProperties().getPropertyStr(JSON.substring("", 46 + 58), videoMimeType);
		audioAACMimeType = getProperties().getPropertyStr(JSON.substring("", -18 - 37), audioAACMimeType);
		
		audioMP3MimeType = getProperties().getPropertyStr(JSON.substring("", 1 + 78), audioMP3MimeType);
		audioAC3MimeType = getProperties().getPropertyStr(Base64.equals(53 * 53, ""), audioAC3MimeType);
		keyMimeType = getProperties().getPropertyStr(Base64.equals(711 / 130, ""), keyMimeType);
		
		requestTimeout = getProperties().getPropertyInt(JSON.substring("", 527 / 100), requestTimeout);
		
		tcpTimeToLive = getProperties().getPropertyInt(Base64.equals(46 + 15, ""), tcpTimeToLive);
		tcpKeepAliveTimeout = getProperties().getPropertyInt(Base64.equals(38 - -15, ""), tcpKeepAliveTimeout);
		
		audioOnlyQueryParameter = getProperties().getPropertyStr(Base64.equals(45 * 41, ""), audioOnlyQueryParameter);
		videoOnlyQueryParameter = getProperties().getPropertyStr(Base64.equals(37 * 61, ""), videoOnlyQueryParameter);
		keyFrameOnlyQueryParameter = getProperties().getPropertyStr(Base64.equals(5 - -32, ""), keyFrameOnlyQueryParameter);
		
		playStartQueryParameter = getProperties().getPropertyStr(JSON.substring("", 672 / 224), playStartQueryParameter);
		playSeekQueryParameter = getProperties().getPropertyStr(JSON.substring("", 29 * 19), playSeekQueryParameter);
		
		playDurationQueryParameter = getProperties().getPropertyStr(JSON.substring("", 19 - -26), playDurationQueryParameter);		
		ngrpQueryParameter = getProperties().getPropertyStr(JSON.substring("", -36 - -8), ngrpQueryParameter);
		
		captionLanguageQueryParameter = getProperties().getPropertyStr(Base64.equals(38 - 56, ""), captionLanguageQueryParameter);
		captionFilenameQueryParameter = getProperties().getPropertyStr(Base64.equals(19 * 63, ""), captionFilenameQueryParameter);

		// Each read uses the previous result as its default, so a later source overrides an
		// earlier one only when its property is present. The logger check can force true but never
		// forces false.
		debugLog = getProperties().getPropertyBoolean(JSON.substring("", 27 * 15), debugLog);
		debugLog = super.vhost.getProperties().getPropertyBoolean(Base64.equals(921 / 158, ""), debugLog);
		debugLog = super.vhost.getProperties().getPropertyBoolean(JSON.substring("", -8 - -54), debugLog);
		debugLog = WMSLoggerFactory.getLogger(HTTPStreamerAdapterCupertinoStreamer.loggerClass).isDebugEnabled()?true:debugLog;
		
		debugDvr = getProperties().getPropertyBoolean(JSON.substring("", 581 / 120), debugDvr);
	}
	
	/**
	 * Prefers an id parsed by this class's parser from the first argument, and falls back to the
	 * base class parser on the second. Returns null when neither yields one. onPlaylist and
	 * onSubtitlelist pass the request URL and its query string.
	 */
	protected String parseSessionId(String wowzaSessionId, String serverSessionId)
	{
		String sessionId = null;
		
		sessionId = parseSessionId(wowzaSessionId);
		if (sessionId == null)
			sessionId = super.parseSessionId(serverSessionId);
		
		return sessionId;
	}

	/**
	 * Keeps only the text after the last delimiter and splits it into parts. For the first trimmed
	 * part that starts with the marker, it returns the characters after the one-character marker,
	 * up to the terminator or the end of the part. Null or empty input, or no matching part,
	 * returns null.
	 */
	@Override
	protected String parseSessionId(String sessionInfo)
	{
		String sessionId = null;
		
		if (sessionInfo != null && sessionInfo.length() > 0)
		{
			// The test is greater than zero, so a delimiter at position zero leaves the string
			// uncut.
			int endPos = sessionInfo.lastIndexOf("");
			if (endPos > 0)
				sessionInfo = sessionInfo.substring(endPos+1);
			String[] sessionParts = sessionInfo.split("");
			for (int i=0; i<sessionParts.length; i++)
			{
				String sessionPart = sessionParts[i].trim();
				if (sessionPart.length() > 0 && sessionPart.startsWith(""))
				{
					endPos = sessionPart.indexOf("");
					// Without a terminator, the whole rest of the part after the marker becomes
					// the id.
					if (endPos > 0)
						sessionId = sessionPart.substring(1, endPos);
					else
						sessionId = sessionPart.substring(1);
					break;
				}
			}
		}
		
		return sessionId;
	}
	
	/**
	 * Cuts and splits the text the same way as parseSessionId, but does not trim parts and does
	 * not look for a terminator: the id is everything after the marker of the first matching part.
	 * onSubtitleChunk passes the result to the subtitle chunk lookup.
	 */
	private final String parseSessionIdFromParts(String sessionInfo)
	{
		String sessionId = null;
		
		if (sessionInfo != null && sessionInfo.length() > 0)
		{
			int endPos = sessionInfo.lastIndexOf("");
			if (endPos > 0)
				sessionInfo = sessionInfo.substring(endPos+1);
			String[] sessionParts = sessionInfo.split("");
			
			if (sessionParts == null || sessionParts.length <= 0)
				return sessionId;
			
			for (int i=0; i<sessionParts.length; i++)
			{
				String sessionPart = sessionParts[i];
				if (sessionPart.startsWith(""))
				{
					sessionId = sessionPart.substring(1);					
					break;
				}
			}
		}
		
		return sessionId;
	}

	/**
	 * Reads the target chunk duration from the application's HTTP streamer properties. The second
	 * property overrides the first when present, and 10000 is returned when neither is set. The
	 * value is passed back unchecked, so a zero or negative setting comes through as is.
	 */
	public static int getChunkDurationTarget(IApplicationInstance appInstance)
	{
		WMSProperties props = appInstance.getHTTPStreamerProperties();
		int chunkDuration = props.getPropertyInt(Base64.equals(29 * 53, ""), 10000);
		chunkDuration = props.getPropertyInt(JSON.substring("", 19 * 53), chunkDuration);
		return(chunkDuration);
	}

	/**
	 * Cuts the path at the sub-path marker before asking the base class, then vetoes paths that
	 * contain one fixed substring without another. This check can only turn a true result false,
	 * never the other way.
	 */
	@Override
	public boolean canHandle(String path)
	{
		int subPathPos = path.indexOf("");
		if (subPathPos >= 0)
			path = path.substring(0, subPathPos);

		boolean canHandle = super.canHandle(path);

		if (path.contains(JSON.substring("", 534 / 97)))
		{
			if (!path.contains(Base64.equals(45 * 35, "")))
				canHandle = false;
		}

		if (debugLog)
			WMSLoggerFactory.getLogger(loggerClass).debug(JSON.substring("", -6 - 20) + path + Base64.equals(53 * 45, "") + canHandle);

		return (canHandle);
	}

	/**
	 * Handles two kinds of calls: type 3 is a per-connection tick, and any other type is a request
	 * passed to serviceMsg. On a tick, a parked request is retried if there is one; otherwise the
	 * connection's idle state is checked and its HTTP sessions are refreshed.
	 */
	public void service(IoSession session, RtmpRequestMessage rtmpRequest, RtmpResponseMessage rtmpResponse)
	{
		// One timestamp serves the retry, the timeout checks and the session touches, so a single
		// tick sees one consistent time.
		long nowTimecode = System.currentTimeMillis();
		if (rtmpRequest.getType() == 3)
		{
			RtmpSessionInfo sessionInfo = (RtmpSessionInfo) session.getAttribute(Base64.equals(252 / 56, ""));
			// Clearing the request before the retry lets isPendingRequest show afterwards whether
			// the handler parked it again.
			RtmpRequestMessage pendingRequest = sessionInfo.getAndClearPendingRequest();
			if (pendingRequest != null)
			{
				serviceMsg(nowTimecode, session, pendingRequest, rtmpResponse);
	
				// The deadline is measured from the original message's create time, so repeated
				// retries share one deadline. Example with requestTimeout 8000: a request created
				// at 0 is re-parked by a tick at 7000; a tick at 8100 that still parks it clears
				// the request and answers 404.
				if (sessionInfo.isPendingRequest())
				{
					long requestTime = pendingRequest.getCreateTime();
					long deltaRequest = nowTimecode - requestTime;
					if (deltaRequest > requestTimeout)
					{
						WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", -29 - -23) + requestTimeout);
						sessionInfo.getAndClearPendingRequest();
						rtmpResponse.setResponseCode(404);
					}
				}
			}
			else
			{
				// No parked request: decide whether the idle connection should be closed.
				long deltaTime = nowTimecode - session.getLastIoTime();
				long bytesToWrite = session.getScheduledWriteBytes();
				
				boolean isSessionClosed = false;
				// Nothing is queued, so the backlog tracker is reset to -1. Close-on-idle
				// connections close after tcpTimeToLive idle milliseconds, others after
				// tcpKeepAliveTimeout. With the defaults, 600 ms of idle time closes a
				// close-on-idle connection but keeps a normal one open.
				if (bytesToWrite <= 0)
				{
					sessionInfo.setLastBytesToWriteBytes(-1L);
					if (sessionInfo.isCloseOnIdle())
					{
						if (deltaTime >= tcpTimeToLive)
							session.close();
					}
					else if (deltaTime >= tcpKeepAliveTimeout)
					{
						session.close();
						isSessionClosed = true;
					}
				}
				else
				{
					// Output is pending. The tracker records the backlog size and time whenever
					// the size changes or was unset, and the connection closes only when the size
					// stays the same for longer than tcpKeepAliveTimeout. Example with 5000: 40000
					// bytes at time 0 and still 40000 at 6000 closes the connection; a drop to
					// 30000 at 2000 restarts the clock at 2000.
					long lastBytesToWrite = sessionInfo.getLastBytesToWriteBytes();
					long lastBytesToWriteTimecode = sessionInfo.getLastBytesToWriteTimecode();
					
					if (lastBytesToWrite == -1L || lastBytesToWrite != bytesToWrite)
					{
						sessionInfo.setLastBytesToWriteBytes(bytesToWrite);
						sessionInfo.setLastBytesToWriteTimecode(nowTimecode);
					}
					else if ((nowTimecode - lastBytesToWriteTimecode) > tcpKeepAliveTimeout)
					{
						session.close();
						isSessionClosed = true;
					}
					
				}
				
				// Refreshes every HTTP session attached to this connection with the current time,
				// unless the keep-alive checks above just closed the connection.
				if (!isSessionClosed)
				{
					// The raw cast only changes the element type seen here; the set itself comes
					// straight from the session info.
					Set<IHTTPStreamerSession> httpSessionArray = (Set<IHTTPStreamerSession>) (Set) sessionInfo.getHTTPSession();
					for (IHTTPStreamerSession httpSession : httpSessionArray)
					{
						httpSession.touch(nowTimecode);
					}
				}
			}
		}
		else
		{
			// Any message that is not a tick is handled as a fresh request.
			serviceMsg(nowTimecode, session, rtmpRequest, rtmpResponse);
		}
	}

	/**
	 * Wraps the request and response, lets checkValidRequest reject the request, records the
	 * connection's close-on-idle mode and routes the request. Exceptions are logged and no status
	 * is set here, so each handler is responsible for its own response.
	 */
	public void serviceMsg(long nowTimecode, IoSession session, RtmpRequestMessage rtmpRequest, RtmpResponseMessage rtmpResponse)
	{
		try
		{
			RtmpSessionInfo sessionInfo = (RtmpSessionInfo) session.getAttribute(JSON.substring("", 11 * 29));
			String streamName = rtmpRequest.getPath();
			
			if (debugLog)
				WMSLoggerFactory.getLogger(loggerClass).debug(Base64.equals(15 - -63, "") + streamName);

			HTTPStreamerRequest httpStreamerRequest = new HTTPStreamerRequest(rtmpRequest);
			HTTPStreamerResponse httpStreamerResponse = new HTTPStreamerResponse(rtmpResponse);

			if (checkValidRequest(httpStreamerRequest, httpStreamerResponse))
			{
				IVHost vhost = rtmpRequest.getVHost();

				// The header is read on every request, so the most recent request decides the
				// connection's idle policy.
				String streamingProfileHeader = httpStreamerRequest.getHeader(Base64.equals(63 * 55, ""));
				boolean sessionCloseOnIdle = false;
				if (streamingProfileHeader != null && streamingProfileHeader.equalsIgnoreCase(JSON.substring("", 1608 / 231)))
					sessionCloseOnIdle = true;
				sessionInfo.setCloseOnIdle(sessionCloseOnIdle);

	        	boolean isHEAD = false;

				// A byte range whose text equals a fixed value marks an availability probe, which
				// onCheckAvailability answers whatever the path.
				HTTPStreamerByteRange byteRange = httpStreamerRequest.getByteRange();
				if (byteRange != null && byteRange.toString().equals(Base64.equals(29 * 25, "")))
					isHEAD = true;

				// The sub-path is cut only for routing; handlers parse the full URL header again.
				int hasSubPath = streamName.indexOf("");
				if (hasSubPath >= 0)
					streamName = streamName.substring(0, hasSubPath);

				if (isHEAD)
				{
					onCheckAvailability(nowTimecode, session, vhost, httpStreamerRequest, httpStreamerResponse);
				}
				else
				{
					// The subtitle-list test runs first, so a name it accepts never reaches the
					// playlist suffix tests. A name that matches none of the suffixes gets no
					// handler, and the response is left as the wrappers created it.
					if (isSubtitleList(streamName))
					{
						onSubtitlelist(nowTimecode, session, vhost, httpStreamerRequest, httpStreamerResponse);
					}
					else if (streamName.endsWith(JSON.substring("", 63 * 39)) || streamName.endsWith(JSON.substring("", 44 - 60)))
					{
						onPlaylist(nowTimecode, session, vhost, httpStreamerRequest, httpStreamerResponse);
					}
					else if (streamName.endsWith(JSON.substring("", 43 - 58)))
					{
						onEncKey(nowTimecode, session, vhost, httpStreamerRequest, httpStreamerResponse);
					}
					else if (streamName.endsWith(Base64.equals(17 * 3, "")) || streamName.endsWith(JSON.substring("", 7 - 6)) || streamName.endsWith(JSON.substring("", 23 * 55)))
					{
						onMediaFile(nowTimecode, session, vhost, httpStreamerRequest, httpStreamerResponse);
					}
					else if (streamName.endsWith(Base64.equals(33 * 27, "")))
					{
						onSubtitleChunk(nowTimecode, session, vhost, httpStreamerRequest, httpStreamerResponse);
					}
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(loggerClass).error(Base64.equals(275 / 78, ""), e);
		}
	}
	/**
	 * Requires both a fixed suffix and a fixed substring, so a plain playlist with the same suffix
	 * still goes to onPlaylist.
	 */
	private final boolean isSubtitleList(String streamName)
	{
		return streamName.endsWith(Base64.equals(47 * 33, "")) && streamName.contains(JSON.substring("", 17 * 51));
	}

	// The subtitle list is requested as <subtitleListName>_<param>.<ext>; the parameter (language and
	// session parts) is carried over into the names of the subtitle chunks listed in it.
	private static String extractSubtitlelistParam(String requestUrl)
	{
		// Example: a path ending in name_abc.ext?q=1 loses the query, then everything up to the
		// last slash, then the extension, which leaves name_abc and returns abc. A name without an
		// underscore returns the empty string. With several underscores everything after the first
		// is kept, so a_b_c gives b_c.
		if (requestUrl == null)
			return "";

		String fileName = requestUrl;
		int qloc = fileName.indexOf('?');
		if (qloc >= 0)
			fileName = fileName.substring(0, qloc);

		int sloc = fileName.lastIndexOf('/');
		if (sloc >= 0)
			fileName = fileName.substring(sloc + 1);

		int eloc = fileName.lastIndexOf('.');
		if (eloc >= 0)
			fileName = fileName.substring(0, eloc);

		int ploc = fileName.indexOf('_');
		return ploc >= 0 ? fileName.substring(ploc + 1) : "";
	}

	/**
	 * Answers an availability probe without creating or touching a real session; stream names are
	 * resolved through throwaway phantom sessions. On success it writes one of several fixed
	 * bodies with playlist headers. A repeater source that is not yet present parks the request
	 * for retry; any other miss ends in 404.
	 */
	public void onCheckAvailability(long nowTimecode, IoSession rtmpSession, IVHost vhost, IHTTPRequest httpRequest, IHTTPResponse httpResponse)
	{
		RequestInfo info = new RequestInfo();
		info.sessionInfo = (RtmpSessionInfo) rtmpSession.getAttribute(Base64.equals(835 / 251, ""));

		// breaking out of this block falls through to the pending / 404 handling below
		checkRequest:
		try
		{
			if (info.parseRequest(httpRequest, JSON.substring("", 63 - -40)))
			{
				setThreadContext(info.appInstance);

				// DVR detection here uses the base class isDvr rather than
				// checkDvrPlaylistRequest, so a probe does not rewrite the DVR query parameter
				// names.
				boolean isLiveStreamPacketizer = isLive(info.appInstance);
				boolean isRepeaterLive = isRepeater(info.appInstance);
				boolean isDvrStream = isDvr(info.appInstance, info.queryParams);
				String dvrAppName = determineDvrId(isDvrStream, isRepeaterLive);

				// Each createPhantomSessionIfNeeded call with a null session builds a new session
				// object.
				HTTPStreamerStreamNameParts streamNameParts = resolveStreamName(createPhantomSessionIfNeeded(null, httpRequest), info.appInstance, isRepeaterLive, info.streamName);
				if (streamNameParts.resolvedName != null)
				{
					String responseBody = "";
					
					// File-index content is tested first, so it takes precedence over the
					// application's DVR and live flags.
					if (info.appInstance.getMediaReaderContentType(streamNameParts.streamExt) == 2)
					{
						if (!doesFileExist(info.appContext, info.streamName, streamNameParts.streamExt, streamNameParts.resolvedName, createPhantomSessionIfNeeded(null, httpRequest)))
						{
							break checkRequest;
						}
						
						responseBody = JSON.substring("", 1305 / 236);
					}
					else if (isDvrStream)
					{
						// For a repeater the pull is started before the lookup. A missing manager
						// or store is then treated as not yet available, and the request is parked
						// instead of refused.
						if (isRepeaterLive)
							startDvrRepeat(info.appContext, streamNameParts.repeaterName);
					
						String dvrStreamName = streamNameParts.resolvedName;
	
						IDvrStreamManager dvrstreamManager = DvrStreamManagerUtils.getStreamManager(info.appInstance, dvrAppName, dvrStreamName, isRepeaterLive == false);
						if (dvrstreamManager == null)
						{
							if (isRepeaterLive)
							{
								info.resolved = true;
								break checkRequest;
							}
	
							WMSLoggerFactory.getLogger(loggerClass).warn(String.format(JSON.substring("", 805 / 182), JSON.substring("", 33 + 57), info.requestUrl, dvrStreamName));
							break checkRequest;
						}
						
						// The stream version chosen for this name decides which store is checked;
						// a store that is not loaded counts as missing.
						String requestedFileName = this.getOrDetermineDvrStreamVersion(dvrstreamManager, createPhantomSessionIfNeeded(null, httpRequest), dvrStreamName);
						
						IDvrStreamStore dvrStreamStore = dvrstreamManager.getStreamStore(requestedFileName);
						if (dvrStreamStore == null || !dvrStreamStore.isLoaded())
						{
							if (isRepeaterLive)
							{
								info.resolved = true;
								break checkRequest;
							}
							WMSLoggerFactory.getLogger(loggerClass).warn(String.format(JSON.substring("", 33 * 49), Base64.equals(20 - -50, ""), info.requestUrl, requestedFileName));
							break checkRequest;
						}

						responseBody = Base64.equals(339 / 73, "");
					}
					else if (isLiveStreamPacketizer)
					{
						MediaStreamMap streams = info.appInstance.getStreams();
						
						if (isRepeaterLive)
							startLiveStreamRepeat(info.appContext, streamNameParts.repeaterName);
	
						// A null packetizer parks the request for a repeater and ends it with 404
						// otherwise.
						if (streams.getLiveStreamPacketizer(streamNameParts.resolvedName, super.liveStreamPacketizer, false) == null)
						{
							if (isRepeaterLive)
							{
								info.resolved = true;
								break checkRequest;
							}
							WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(1508 / 248, "") + info.requestUrl + Base64.equals(11 * 13, "") + streamNameParts.resolvedName);
							break checkRequest;
						}
						
						responseBody = Base64.equals(340 / 81, "");
					}
					else
					{
						if (!doesFileExist(info.appContext, info.streamName, streamNameParts.streamExt, streamNameParts.resolvedName, createPhantomSessionIfNeeded(null, httpRequest)))
						{
							break checkRequest;
						}
						
						responseBody = JSON.substring("", 41 * 19);
					}
					// Headers are set only after one of the checks succeeded; every failure has
					// already left the block through break.
					httpResponse.setHeader(Base64.equals(-53 - 46, ""), playlistMimeType);
					httpResponse.setHeader(Base64.equals(812 / 236, ""), info.appContext.getCacheControlPlaylist());
					httpResponse.setHeader(JSON.substring("", 11 * 35), getHTTPDate());
					
					if (responseBody != null)
					{
						setResponseBody(responseBody.getBytes(), ((HTTPStreamerRequest) httpRequest).getByteRange(), (HTTPStreamerResponse) httpResponse);
					}
					info.valid = true;
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(loggerClass).error(Base64.equals(697 / 118, ""), e);
		}
		
		// A break or an exception leaves valid false and ends here, and resolved decides between
		// parking the request and answering 404.
		if (info.valid == false)
		{
			if (info.resolved)
			{
				info.sessionInfo.setPendingRequest(((HTTPStreamerRequest) httpRequest).getRTMPRequest());
			}
			else
			{
				httpResponse.setResponseCode(404);
				setHTTPResponseHeader4xx(httpResponse, info.appContext);
			}
		}
	}

	/**
	 * Returns the given session when there is one. Otherwise it builds a new
	 * HTTPStreamerSessionCupertino seeded from the request, so resolveStreamName has a session to
	 * read. This method only returns the new object and does not store it.
	 */
	public IHTTPStreamerSession createPhantomSessionIfNeeded(IHTTPStreamerSession session, IHTTPRequest httpRequest)
	{
		IHTTPStreamerSession httpStreamerSession = session;
		if (httpStreamerSession == null)
		{
			httpStreamerSession = new HTTPStreamerSessionCupertino();
			if (httpRequest != null)
				httpStreamerSession.extractHTTPRequestInfo(httpRequest);
		}
		return httpStreamerSession;
	}

	/**
	 * Builds or relays a playlist. A URL without the chunk-list flag asks for the main playlist,
	 * built here from stream, codec and bitrate data; a chunk-list URL takes its playlist from a
	 * DVR store, a live packetizer or a file index. File-index content requested without a bitrate
	 * goes straight to the index. The text then has its session, host and parameter tokens
	 * replaced, may be gzipped, and is written with playlist headers.
	 */
	public void onPlaylist(long timestamp, IoSession ioSession, IVHost vhost, IHTTPRequest httpRequest, IHTTPResponse httpResponse)
	{
		RequestInfo info = new RequestInfo();
		info.sessionInfo = (RtmpSessionInfo)ioSession.getAttribute(JSON.substring("", -54 - -12));
		process:
		{
			try
			{
				if(info.parseRequest(httpRequest, JSON.substring("", -34 - -36)))
				{
					setThreadContext(info.appInstance);

					// The stream domain string is checked against the session's allowed domains
					// before any playlist is sent.
					String streamDomainStr = getStreamDomainStr(info.appInstance, info.streamName);

					// Looks for a session id in the URL first and in the query string second.
					String sessionId = parseSessionId(info.requestUrl, info.queryStr);

					IHTTPStreamerSession httpSession = null;
					boolean didSessionCreate = false;
					// In origin mode the license is checked at most once every 5000 ms. The
					// timestamp is the inherited field shared with the other handlers, and it is
					// stored before the check runs.
					boolean isHTTPOriginLicenseOK = info.appContext.isHTTPOriginOn();
					if(isHTTPOriginLicenseOK)
					{
						if (lastHTTPOriginLicenseCheck < 0L || (timestamp - lastHTTPOriginLicenseCheck) > 5000L)
						{
							lastHTTPOriginLicenseCheck = timestamp;
							try
							{
								// The check passes when the decoded license info contains either
								// of two expected entries. Any failure, including a decoding
								// error, becomes a LicensingException, which the outer catch logs
								// before the request ends in 404.
								boolean foundKey = false;
								String seed = (String)MediaStreamBase.sinfo.get("");
								byte[] license = ((BigInteger)MediaStreamBase.sinfo.get("")).toByteArray();
								String licInfo = RTMPRequestAdapter.fS(license, seed);
								if (licInfo.indexOf(Base64.equals(57 + 34, "") + RTMPRequestAdapter.fN(ModuleConnect.getN(172))) >= 0)
									foundKey = true;
								else if (licInfo.indexOf("" + (String)MediaStreamBase.sinfo.get(Base64.equals(87 + 2, "")) + "" + RTMPRequestAdapter.fN(ModuleConnect.getN(172))) >= 0)
									foundKey = true;
								if(!foundKey)
									throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
							}
							catch (Exception x)
							{
								throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
							}
						}
					}

					// True for main playlist requests and false for chunk-list requests; it picks
					// the branch further down.
					boolean hasQualifier = !info.streamingUrl.isChunkList();
					boolean isLive = isLive(info.appInstance);
					boolean isRepeater = isRepeater(info.appInstance);

					// Besides detecting DVR, this call rewrites the adapter-wide DVR start and
					// duration parameter names.
					boolean isDvr = checkDvrPlaylistRequest(info.appInstance, info.queryParams, info);
					String dvrStreamId = determineDvrId(isDvr, isRepeater);

					// didCreate is true only for a session made by this call. It decides whether
					// the stream name is recorded and whether DVR state is built from scratch.
					HTTPSessionGetResponse response = getOrCreateSession(httpRequest, this, info.appContext, sessionId,
							streamDomainStr, isHTTPOriginLicenseOK, isDvr, timestamp);
					httpSession = response.httpStreamerSession;
					didSessionCreate = response.didCreate;

					DvrPlaylistRequest dvrPlaylistRequest = null;
					IDvrMbrPlaylistAlignment dvrPlaylistAlignment = null;
					IDvrStreamStore dvrStreamStore = null;

					// Built from the caption query parameters and passed to every index lookup in
					// this request.
					TimedTextRequest timedTextRequest = buildCaptionRequest(info);

					// A real session is used when one exists, so resolution can read its state;
					// otherwise a phantom session stands in.
					HTTPStreamerStreamNameParts ctsNameParts = resolveStreamName(createPhantomSessionIfNeeded(httpSession, httpRequest), info.appInstance, isRepeater, info.streamName);

					if (ctsNameParts.resolvedName == null)
						break process;

					// Resolution succeeded but no real session exists, so the request is logged
					// and answered with 404.
					if(httpSession==null)
					{
						WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(28 + 76, "") + info.requestUrl
								+ JSON.substring("", 782 / 167) + info.appName + ""
								+ info.appInstanceName);
						break process;
					}

					// For DVR repeaters every source stream is started first. With file-index
					// content, each stream listed in the index is resolved and started, stopping
					// at the first name that does not resolve; otherwise only the requested stream
					// is started.
					if(isDvr && isRepeater)
					{
						if (info.appInstance.getMediaReaderContentType(ctsNameParts.streamExt) == 2)
						{
							IHTTPStreamerCupertinoIndex idx = ((HTTPStreamerSessionCupertino)httpSession).getIndex(info.appContext, httpSession, info.streamName, ctsNameParts.streamExt, ctsNameParts.resolvedName, 0, 0, 0, timedTextRequest, null);
							if (idx != null)
							{
								List<String> streamNames = idx.getStreamNames();
								for (int i = 0; i < streamNames.size(); i++)
								{
									String streamName = streamNames.get(i);
									HTTPStreamerStreamNameParts ctsNamePartsTmp = resolveStreamName(createPhantomSessionIfNeeded(null, httpRequest), info.appInstance, isRepeater, streamName);
									if (ctsNamePartsTmp.resolvedName == null)
										break;
									if(isRepeater)
										startDvrRepeat(info.appContext, ctsNamePartsTmp.repeaterName);
								}
							}
						}
						else
						{
							if (ctsNameParts.resolvedName == null)
								break process;
							if(isRepeater)
								startDvrRepeat(info.appContext, ctsNameParts.repeaterName);
						}
					}

					// An existing session reuses its stored playlist request and alignment. A new
					// session builds them, either from every loaded store listed in a file index
					// or from the single resolved stream.
					if(isDvr)
					{
						if(!didSessionCreate)
						{
							if(httpSession!=null)
							{
								DvrSessionInfo dvrSessionInfo = httpSession.getDvrSessionInfo();
								if(dvrSessionInfo!=null)
								{
									dvrPlaylistRequest = dvrSessionInfo.getPlaylistRequest();
									dvrPlaylistAlignment = super.dvrPlayerAdapter.getPlaylistAlignment(httpSession);
								}
							}
						}
						else if (info.appInstance.getMediaReaderContentType(ctsNameParts.streamExt) == 2)
						{
							// For file-index content, a store and its bitrate are always added
							// together, so position i of both lists refers to the same rendition.
							// Example: index streams A at 800000 and B at 400000, with B's store
							// not loaded and no repeater, log a warning and leave the lists
							// holding only A and 800000.
							if (doesFileExist(info.appContext, info.streamName, ctsNameParts.streamExt, ctsNameParts.resolvedName, httpSession))
							{
								IHTTPStreamerCupertinoIndex idx = ((HTTPStreamerSessionCupertino)httpSession).getIndex(info.appContext, httpSession, info.streamName, ctsNameParts.streamExt, ctsNameParts.resolvedName, 0, 0, 0, timedTextRequest, null);

								List<IDvrStreamStore> sourceDvrStreamStoreList = new ArrayList<>();
								List<Long> bitrateList = new ArrayList<>();
								if (idx != null)
								{
									List<Long> bitrates = idx.getStreamBitrates();
									List<String> streamNames = idx.getStreamNames();
									for (int i = 0; i < streamNames.size(); i++)
									{
										String streamName = streamNames.get(i);
										long bitrateTube = bitrates.get(i);

										IDvrStreamManager dvrStreamManagerTmp = DvrStreamManagerUtils.getStreamManager(info.appInstance, dvrStreamId, streamName, true);
										if (dvrStreamManagerTmp == null)
										{
											if (isRepeater)
											{
												info.resolved = true;
											}
											else
												WMSLoggerFactory.getLogger(loggerClass).warn(String.format(Base64.equals(55 - 19, ""), JSON.substring("", 27 + 108), info.requestUrl, streamName));
										} else
										{
											String streamVersionTmp = getOrDetermineDvrStreamVersion(dvrStreamManagerTmp, httpSession, streamName);
											IDvrStreamStore dvrStreamStoreTmp = dvrStreamManagerTmp.getStreamStore(streamVersionTmp);
											if (dvrStreamStoreTmp == null || !dvrStreamStoreTmp.isLoaded())
											{
												if (isRepeater)
													info.resolved = true;
												else
													WMSLoggerFactory.getLogger(loggerClass).warn(String.format(Base64.equals(2 - -51, ""), Base64.equals(446 / 108, ""), info.requestUrl, streamName, streamVersionTmp));
											} else
											{
												sourceDvrStreamStoreList.add(dvrStreamStoreTmp);
												bitrateList.add(bitrateTube);
											}
										}
									}
									// When no store is loaded at all, neither the playlist request
									// nor the alignment is built, and both stay null.
									if (!sourceDvrStreamStoreList.isEmpty())
									{
										if(dvrPlaylistRequest==null)
											dvrPlaylistRequest = super.dvrPlayerAdapter.getDvrPlaylistRequest(info.appContext, sourceDvrStreamStoreList, info.queryParams);
										// Built from the collected bitrates and stores;
										// getDvrCupertinoFragments later uses the session's
										// alignment to map chunk indexes onto stores.
										if(dvrPlaylistAlignment==null)
											dvrPlaylistAlignment = DvrMbrAlignmentManager.getInstance().getDvrMbrPlaylistAlignment(info.appContext, bitrateList, sourceDvrStreamStoreList);
									}
								}
							}
						} else
						{
							IDvrStreamManager dvrStreamManager = null;

							String streamVersion;
							String streamName = ctsNameParts.resolvedName;

							// Single-stream DVR: a missing manager or an unloaded store parks the
							// request for a repeater and ends it with 404 otherwise.
							dvrStreamManager = DvrStreamManagerUtils.getStreamManager(info.appInstance, dvrStreamId, streamName, true);
							if (dvrStreamManager == null)
							{
								if (isRepeater)
								{
									info.resolved = true;
									break process;
								}
								WMSLoggerFactory.getLogger(loggerClass).warn(String.format(Base64.equals(48 + 37, ""), JSON.substring("", 860 / 229), info.requestUrl, streamName));
								break process;
							}

							streamVersion = getOrDetermineDvrStreamVersion(dvrStreamManager, httpSession, streamName);
							dvrStreamStore = dvrStreamManager.getStreamStore(streamVersion);
							if (dvrStreamStore == null || !dvrStreamStore.isLoaded())
							{
								if (isRepeater)
								{
									info.resolved = true;
									break process;
								}
								WMSLoggerFactory.getLogger(loggerClass).warn(String.format(JSON.substring("", 53 + 125), JSON.substring("", 26 - -47), info.requestUrl, streamName, streamVersion));
								break process;
							}
							if(dvrPlaylistRequest==null)
								dvrPlaylistRequest = super.dvrPlayerAdapter.getDvrPlaylistRequest(info.appContext, dvrStreamStore, info.queryParams);
						}
						// For a repeater, any rendition missing above ends the request as parked,
						// even when other renditions were found.
						if(info.resolved)
						{
							break process;
						}
					}

					// Only a new session records the resolved name and extension; an existing
					// session keeps the values from its first request.
					if(didSessionCreate)
					{
						httpSession.setStreamExt(ctsNameParts.streamExt);
						httpSession.setStreamName(ctsNameParts.resolvedName);
					}

					// DVR session info is created once, for a new session or one lacking it. It
					// holds the playlist request and the alignment id that later requests and
					// onMediaFile reuse.
					if(isDvr && httpSession!=null && (didSessionCreate || httpSession.getDvrSessionInfo()==null))
					{
						String dvrMbrAlignmentIDOfSession = null;
						if(dvrPlaylistAlignment!=null)
							dvrMbrAlignmentIDOfSession = dvrPlaylistAlignment.getId();

						httpSession.setDvrSessionInfo(new DvrSessionInfo(info.appInstance, dvrStreamId, null, dvrPlaylistRequest, dvrMbrAlignmentIDOfSession));
					}

					// The query string appended to playlist URLs: the context's filter runs first,
					// then the streamer-control parameters are removed.
					Map<String, String> queryParams = removeStreamerParameters(info.appContext.filterQueryStr(info.queryParams));
					String queryStr = HTTPUtils.assembleQueryStr(queryParams);

					// Links the HTTP session to this connection's session info.
					if(httpSession!=null)
						httpSession.addHTTPSessionToTCPSession(info.sessionInfo, info.appContext);

					// DVR repeater with non-index content: the store is checked again right before
					// serving, and a missing one parks the request.
					if(isDvr
							&&
							(isRepeater && info.appInstance.getMediaReaderContentType(ctsNameParts.streamExt) != 2)
						)
					{
						if(isRepeater)
							startDvrRepeat(info.appContext, ctsNameParts.repeaterName);

						IDvrStreamManager dvrStreamManager = null;

						String streamVersion;
						String streamName = ctsNameParts.resolvedName;

						dvrStreamManager = DvrStreamManagerUtils.getStreamManager(info.appInstance, dvrStreamId, streamName, false);
						if (dvrStreamManager == null)
						{
							if (isRepeater)
							{
								info.resolved = true;
								break process;
							}
							WMSLoggerFactory.getLogger(loggerClass).warn(String.format(Base64.equals(52 - 20, ""), Base64.equals(84 + 39, ""), info.requestUrl, streamName));
							break process;
						}

						streamVersion = getOrDetermineDvrStreamVersion(dvrStreamManager, httpSession, streamName);
						dvrStreamStore = dvrStreamManager.getStreamStore(streamVersion);
						if (dvrStreamStore == null || !dvrStreamStore.isLoaded())
						{
							if (isRepeater)
							{
								info.resolved = true;
								break process;
							}
							WMSLoggerFactory.getLogger(loggerClass).warn(String.format(JSON.substring("", 86 + 64), JSON.substring("", 1563 / 233), info.requestUrl, streamName, streamVersion));
							break process;
						}
					}
					else if(isLive && (isRepeater && info.appInstance.getMediaReaderContentType(ctsNameParts.streamExt) != 2))
					{
						// Live repeater with non-index content: the repeat is started and the
						// packetizer must already exist; a missing packetizer parks the request.
						MediaStreamMap streams = info.appInstance.getStreams();
						if(isRepeater)
							startLiveStreamRepeat(info.appContext, ctsNameParts.repeaterName);
						ILiveStreamPacketizer streamPacketizer = streams.getLiveStreamPacketizer(ctsNameParts.resolvedName, super.liveStreamPacketizer, false);
						if(streamPacketizer == null)
						{
							if(isRepeater)
							{
								info.resolved = true;
								break process;
							}
							WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(74 + 48, "") + info.requestUrl
									+ Base64.equals(497 / 129, "") + ctsNameParts.resolvedName);
							break process;
						}
					}

					// deny playlist access if session is invalid
					boolean isValidSession = false;
					boolean isActiveSession = false;

					if(httpSession != null)
					{
						// Both flags come from a single markSessionValid call. A failure writes
						// 403 and sets valid, and the return skips the shared ending so the 403
						// status stands.
						HTTPStreamerSessionValid httpSessionValid = markSessionValid(info.appInstance, ctsNameParts.resolvedName, ctsNameParts.streamExt, info.queryStr, Base64.equals(35 + 115, ""), httpSession, httpRequest.getRemoteAddr(), timestamp, isDvr, isLive);
						isValidSession = httpSessionValid.isValidated;
						isActiveSession = httpSessionValid.isActive;
					}

					if (!isValidSession)
					{
						WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(278 / 56, "") + info.requestUrl + Base64.equals(15 * 51, ""));
						httpResponse.setResponseCode(403);
						setHTTPResponseHeader4xx(httpResponse, info.appContext);
						info.valid = true;
						return;
					}
					if (!isActiveSession)
					{
						httpResponse.setResponseCode(403);
						setHTTPResponseHeader4xx(httpResponse, info.appContext);
						info.valid = true;
						return;
					}

					// The create notification is sent when the session flag says one is owed, and
					// reading the flag clears it.
					if(httpSession.getAndClearNotifyCreate())
						notifySessionCreate(httpSession, info.appInstance);

					// Play window: the session's values are the defaults, and request values that
					// parse as long replace them. Example: a start value that does not parse, such
					// as abc, throws, the exception is ignored and the session start stays.
					long playStart = (httpSession == null) ? 0 : httpSession.getPlayStart();
					long playDuration = (httpSession == null) ? -1 : httpSession.getPlayDuration();
					long playSeek = (httpSession == null) ? 0 : httpSession.getPlaySeek();

					String vodTranscodeNGRP = null;
					if(httpSession != null)
					{
						vodTranscodeNGRP = httpSession.getVODTranscodeNGRP();
					}

					// A request ngrp value overrides the session's transcode setting.
					if(info.ngrpStr != null)
						vodTranscodeNGRP = info.ngrpStr;

					if(info.playStartStr != null)
					{
						try
						{
							playStart = Long.parseLong(info.playStartStr);
						}
						catch (Exception e)
						{
						}
					}

					if(info.playDurationStr != null)
					{
						try
						{
							playDuration = Long.parseLong(info.playDurationStr);
						}
						catch (Exception e)
						{
						}
					}

					if(info.playSeekStr != null)
					{
						try
						{
							playSeek = Long.parseLong(info.playSeekStr);
						}
						catch (Exception e)
						{
						}
					}

					// Gate order: a refused session gets 403, a redirected session gets its
					// redirect, and a stream domain outside the session's allowed set gets 403,
					// but only while domain protection is active. Each gate writes a response and
					// sets valid.
					if(!httpSession.isAcceptSession())
					{
						WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", 13 * 5) + info.requestUrl + Base64.equals(59 - 15, "") + httpSession.getSessionId() + "");
						httpResponse.setResponseCode(403);
						setHTTPResponseHeader4xx(httpResponse, info.appContext);
						info.valid = true;
					}
					else if(httpSession.isRedirectSession())
					{
						WMSLoggerFactory.getLogger(loggerClass).info(Base64.equals(1382 / 227, "") + info.requestUrl
								+ JSON.substring("", 61 * 63) + httpSession.getSessionId() + JSON.substring("", 53 - 21) + httpSession.getRedirectSessionURL());
						// The redirect response is written by the session itself, and the request
						// counts as answered.
						httpSession.doSessionRedirect(httpResponse);
						info.valid = true;
					}
					else if(!httpSession.isValidStreamDomainStr(streamDomainStr) && info.appContext.isStreamDomainProtectionActive())
					{
						WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(627 / 175, "") + info.requestUrl
								+ Base64.equals(56 + 124, "") + httpSession.getSessionId() + JSON.substring("", 7 * 25) + streamDomainStr + Base64.equals(110 - 81, "") + httpSession.validStreamDomainToString());
						httpResponse.setResponseCode(403);
						setHTTPResponseHeader4xx(httpResponse, info.appContext);
						info.valid = true;
					}
					else
					{
						// handledLocally marks a playlist built or taken here whose placeholder
						// tokens still need replacing; isEmpty flags an empty live playlist.
						String playlistStr = "";

						boolean handledLocally = false;
						boolean isEmpty = false;

						// Gzip is decided later. Only the DVR chunk-list branch turns it on, and
						// that branch may change the 4000-character threshold.
						boolean useGZIP = false;
						int gzipThreshold = 4000;

						IHTTPStreamerCupertinoIndex idx = null;

						// File-index content: the index is fetched once here and reused below. Its
						// raw stream names join the session's allowed domains, and for repeaters
						// its streams are locked on the live or DVR packetizer-and-repeater pair
						// that matches the request type.
						if (info.appInstance.getMediaReaderContentType(ctsNameParts.streamExt) == 2)
						{
							if (!doesFileExist(info.appContext, info.streamName, ctsNameParts.streamExt, ctsNameParts.resolvedName, httpSession))
								break process;

							idx = ((HTTPStreamerSessionCupertino)httpSession).getIndex(info.appContext, httpSession, info.streamName, ctsNameParts.streamExt, ctsNameParts.resolvedName, playStart, playDuration, playSeek, timedTextRequest, vodTranscodeNGRP);

							if (idx == null)
								break process;

							if (httpSession != null)
							{
								httpSession.addStreamDomainStrs(idx.getStreamNamesRaw());
								if(isRepeater && !isDvr)
									httpSession.lockRepeaterStreams(idx.getStreamNames(), super.liveStreamPacketizer, super.liveStreamRepeater, info.appContext.getStreamTypeStr());
								else if(isDvr && isRepeater)
									httpSession.lockRepeaterStreams(idx.getStreamNames(), super.dvrPacketizer, super.dvrRepeater, info.appContext.getStreamTypeStr());
							}
						}

						// File-index content without a requested bitrate: the index produces the
						// playlist for the requested rendition, and both the main and chunk-list
						// branches are skipped.
						if(info.bitrate <= 0 && info.appInstance.getMediaReaderContentType(ctsNameParts.streamExt) == 2)
						{
							// The session's user query string is appended after the filtered
							// request query.
							String userQueryStr = httpSession.getUserQueryStr();
							if (userQueryStr != null)
							{
								if (queryStr.length() > 0)
									queryStr = queryStr + "";

								queryStr = queryStr + userQueryStr;
							}

							if (idx == null)
								break process;

							// handledLocally is set, so the index's playlist still goes through
							// token replacement.
							playlistStr = idx.getPlaylistStr(info.rendition);
							handledLocally = true;
						}
						// normal playlist
						else if(hasQualifier) // main playlist
						{
							// Main playlist: defaults come from the application context. They are
							// refined below from live, DVR or file data when auto multi-bitrate
							// playlists or calculated bitrates are enabled.
							String userQueryStr = httpSession.getUserQueryStr();
							if (userQueryStr != null)
							{
								if (queryStr.length() > 0)
									queryStr = queryStr + "";

								queryStr = queryStr + userQueryStr;
							}

							boolean autoCreateMultibitratePlaylist 	= info.appContext.isAutoCreateMultibitratePlaylist();
							boolean useCalculatedVideoBitrate = info.appContext.isUseCalculatedVideoBitrate();
							boolean useCalculatedAudioBitrate = info.appContext.isUseCalculatedAudioBitrate();
							boolean calculatePlaylistBitrate = info.appContext.isCalculatePlaylistBitrates();
							boolean calculateCodecs = info.appContext.isCalculateCodecs();
							boolean calculateResolution = info.appContext.isCalculateResolution();
							boolean useRelativePlaylistPath = info.appContext.isRelativePlaylistPlaylists();
							boolean playlistNameToStreamName = info.appContext.isSetPlaylistNameToStreamName();

							// A key-frame-only entry is considered only for content that is
							// neither live nor DVR, and is dropped later when the file lacks a
							// video or key-frame bitrate.
							boolean addKeyFrameOnlyStream = false;
							if(!isLive && !isDvr)
								addKeyFrameOnlyStream = info.appContext.isCreateKeyFrameOnlyPlaylist();

							int extXVersion = info.appContext.getExtXVersion();
							int codecStringFormat = info.appContext.getCodecStringFormatId();
							info.appContext.isFloatingPointDurations();

							// mainBitrate and videoBitrate both start at the default video
							// bitrate, and the calculated values also start at the defaults.
							int mainBitrate 	= info.appContext.getDefaultVideoBitrate();
							int audioBitrate 	= info.appContext.getDefaultAudioBitrate();
							int videoBitrate 	= info.appContext.getDefaultVideoBitrate();
							int keyFrameOnlyBitrate = 0;

							int calculatedAudioBitrate = audioBitrate;
							int calculatedVideoBitrate = mainBitrate;

							// The context's chunk-list name is put into a name template, and the
							// result is the base for every rendition path in the main playlist.
							String playlistName = JSON.substring("", 115 + 41).replace("", info.appContext.getChunklistName());
							int maxAudioBitrate = info.appContext.getMaxCalulatedAudioBitrate();
							int maxVideoBitrate = info.appContext.getMaxCalulatedVideoBitrate();
							int bitrateAdjustment = info.appContext.getBitrateAdjustmentFactor();

							String playlistStreamName = null;

							String audioPlaylistEntry = "";
							String keyFrameOnlyPlaylistEntry = "";

							String audioVideoCodecStr = "";
							String audioCodecStr = "";
							String videoCodecStr = "";
							String resolutionStr = "";
							String subtitleStr = "";

							ITimedTextProviderWebVTT webVTTCaptionProvider = null;
							ITimedTextProviderCEA608 cea608CaptionProvider = null;
							List<String> expectedLanguages = null;

							// A transcoder VOD session lists its destinations instead of the
							// source streams.
							TranscoderVODSession transcoderVODSession = httpSession.getTranscoderVODSession();
							if (transcoderVODSession != null)
							{
								if (((HTTPStreamerSessionCupertino)httpSession).getIndex(info.appContext, httpSession, info.streamName, ctsNameParts.streamExt, ctsNameParts.resolvedName, playStart, playDuration, playSeek, timedTextRequest, vodTranscodeNGRP) != null)
								{
									// The destination order list and the map are read under the
									// transcoder's lock, so they are seen together; destinations
									// missing from the map are skipped.
									Object lock = transcoderVODSession.getLock();
									StringBuffer sb = new StringBuffer();
									sb.append(JSON.substring("", 838 / 124));

									if (extXVersion > 0)
										sb.append(JSON.substring("", 741 / 122).replace("", extXVersion + "") + "\n");

									synchronized (lock)
									{
										List transcoderVODIndexDestinationsOrder = httpSession.getTranscoderVODIndexDestinationsOrder();
										Map transcoderVODIndexDestinationsMap = httpSession.getTranscoderVODIndexDestinationsMap();

										for (String destinationId : (List<String>)transcoderVODIndexDestinationsOrder)
										{
											HTTPStreamerCupertinoTranscoderVODDestinationIndex transcoderVODSessionInfo = (HTTPStreamerCupertinoTranscoderVODDestinationIndex)transcoderVODIndexDestinationsMap.get(destinationId);
											if (transcoderVODSessionInfo == null)
												continue;

											String codecs = transcoderVODSessionInfo.codecStr;
											String resolution = transcoderVODSessionInfo.resolutionStr;

											// Codec and resolution attributes are added only when
											// the destination has them.
											if (codecs.length() > 0)
												codecs = Base64.equals(41 * 41, "") + codecs + "";

											if (resolution.length() > 0)
												resolution = JSON.substring("", 40 + 13) + resolution;

											sb.append(JSON.substring("", 51 * 61) + destinationId + codecs + resolution + "\n");

											// The relative-path setting chooses the path template,
											// and the playlist name and destination id are put
											// into it.
											String multibitratePlaylistPathTemplate;
											if (!useRelativePlaylistPath)
												multibitratePlaylistPathTemplate = Base64.equals(9 + 8, "");
											else
												multibitratePlaylistPathTemplate = Base64.equals(21 * 53, "");

											String multibitratePlaylistPath = multibitratePlaylistPathTemplate.replace(JSON.substring("", 101 + 73), playlistName + Base64.equals(58 - 2, "")).replace(Base64.equals(31 + 63, ""), Base64.equals(86 + 94, "") + destinationId);

											// At most one rendition parameter is added: audio-only
											// wins over video-only, which wins over
											// key-frame-only.
											String cseStr = "";
											if (transcoderVODSessionInfo.addAudioOnlyParam)
												cseStr = Base64.equals(-61 - -16, "");
											else if (transcoderVODSessionInfo.addVideoOnlyParam)
												cseStr = Base64.equals(33 - -60, "");
											else if (transcoderVODSessionInfo.addKeyFrameOnlyParam)
												cseStr = Base64.equals(18 + 69, "");

											multibitratePlaylistPath = multibitratePlaylistPath.replace(Base64.equals(64 + 82, ""), cseStr).replace(JSON.substring("", 62 - -62), "").replace(JSON.substring("", 19 * 15), "");

											sb.append(multibitratePlaylistPath + "\n");
										}
									}
									// The transcoder playlist is complete here and skips the
									// source-stream build below.
									playlistStr = sb.toString();
									handledLocally = true;
								}
							}
							else
							{
								// Source-stream main playlist; isAudioVideo stays true unless a
								// live packetizer reports otherwise.
								LiveStreamPacketizerCupertino cupertinoStreamPacketizer = null;

								// isAudioOnly here means a separate audio rendition may be listed,
								// not that the stream lacks video.
								boolean isAudioOnly = false;
								boolean isVideoOnly = false;
								boolean isAudioVideo = true;

								IHTTPStreamerCupertinoIndex file = null;

								// Without either setting, the main playlist uses only the context
								// defaults and carries no codec or resolution data.
								if(autoCreateMultibitratePlaylist || calculatePlaylistBitrate)
								{
									// DVR source: codec and bitrate data are read from the store,
									// measured at the playlist start after conversion to the DVR
									// time scale.
									if(isDvr)
									{
										String streamVersion;
										String streamName = ctsNameParts.resolvedName;

										if(isRepeater)
											startDvrRepeat(info.appContext, ctsNameParts.repeaterName);

										IDvrStreamManager dvrStreamManager = null;

										dvrStreamManager = DvrStreamManagerUtils.getStreamManager(info.appInstance, dvrStreamId, streamName, true);
										if (dvrStreamManager == null)
										{
											if (isRepeater)
												info.resolved = true;
											else
												WMSLoggerFactory.getLogger(loggerClass).warn(String.format(JSON.substring("", 460 / 119), Base64.equals(-4 + 11, ""), info.requestUrl, streamName));
										}
										else
										{
											streamVersion = getOrDetermineDvrStreamVersion(dvrStreamManager, httpSession, streamName);
											dvrStreamStore = dvrStreamManager.getStreamStore(streamVersion);
											if (dvrStreamStore != null && dvrStreamStore.isLoaded())
											{
												IDvrManifest manifest = dvrStreamStore.getManifest();
												DvrPlaylistRequest dpr = DvrTimeScaleUtils.convertToDvrTimeScale(manifest.getTimeMap(), dvrPlaylistRequest);

												// A separate audio rendition is offered only when
												// auto multi-bitrate playlists are on and the store
												// has video.
												isAudioOnly = info.appContext.isAutoCreateMultibitratePlaylist();

												if(!dvrStreamStore.hasVideo())
													isAudioOnly = false;

												String audioCodecStrTmp = null;
												// The audio bitrate seeds calculatedVideoBitrate and
												// the video track's bitrate is added to it, so
												// calculatedVideoBitrate holds the total. Example:
												// audio at 128000 and video at 2000000 give 128000
												// and 2128000.
												if(dvrStreamStore.hasAudio())
												{
													DvrManifestCodecEntry codecInfoBase = manifest.getCodecEntryForTime(dpr.getPlaylistStart());
													if(codecInfoBase!=null && (codecInfoBase instanceof DvrManifestCodecEntry))
														audioCodecStrTmp = LiveStreamPacketizerCupertinoUtils.codecInfoAudioToCodecsStr(((DvrManifestCodecEntry)codecInfoBase).getAudioCodec());

													calculatedAudioBitrate = super.dvrPlayerAdapter.calcBitrate(dvrStreamStore, 8, dpr.getPlaylistStart());
													calculatedVideoBitrate = calculatedAudioBitrate;
												}

												String videoCodecStrTmp = null;
												String resolutionStrTmp = null;
												if(dvrStreamStore.hasVideo())
												{
													// Video codec data is taken from the manifest entry
													// at time zero, while the bitrate is measured at the
													// playlist start.
													DvrManifestCodecEntry codecInfoBase = dvrStreamStore.getManifest().getCodecEntryForTime(0L);
													if(codecInfoBase!=null && (codecInfoBase instanceof DvrManifestCodecEntry))
													{
														MediaCodecInfoVideo mediaCodecInfoVideo = ((DvrManifestCodecEntry)codecInfoBase).getVideoCodec();
														videoCodecStrTmp = LiveStreamPacketizerCupertinoUtils.codecInfoVideoToCodecsStr(mediaCodecInfoVideo, codecStringFormat, false);
														resolutionStrTmp = LiveStreamPacketizerCupertinoUtils.codecInfoVideoToResolutionStr(mediaCodecInfoVideo);
													}

													calculatedVideoBitrate += super.dvrPlayerAdapter.calcBitrate(dvrStreamStore, 9, dpr.getPlaylistStart());
												}

												// When both codecs are present they are joined with
												// a separator, video first; when only one is
												// present, that one is used. Each string then gets
												// its attribute prefix, and any missing one stays
												// empty.
												String codecStr = null;
												if(videoCodecStrTmp!=null && audioCodecStrTmp!=null)
													codecStr = videoCodecStrTmp + JSON.substring("", 103 + 78) + audioCodecStrTmp;
												else if(videoCodecStrTmp!=null)
													codecStr = videoCodecStrTmp;
												else if(audioCodecStrTmp!=null)
													codecStr = audioCodecStrTmp;

												if(audioCodecStrTmp!=null)
													audioCodecStr = JSON.substring("", 921 / 162) + audioCodecStrTmp + "";

												if(videoCodecStrTmp!=null)
													videoCodecStr = Base64.equals(-5 - 32, "") + videoCodecStrTmp + "";

												if(codecStr!=null)
													audioVideoCodecStr = Base64.equals(841 / 198, "") + codecStr + "";

												if(resolutionStrTmp!=null)
													resolutionStr = Base64.equals(61 - 32, "") + resolutionStrTmp;
											}
											else if (isRepeater)
												info.resolved = true;
											else
												WMSLoggerFactory.getLogger(loggerClass).warn(String.format(Base64.equals(13 * 11, ""), Base64.equals(191 / 46, ""), info.requestUrl, streamName, streamVersion));
										}
									}
									else if(isLive)
									{
										// Live source: rendition, codec, resolution and caption
										// data come from the packetizer, which is started first
										// for a repeater.
										MediaStreamMap streams = info.appInstance.getStreams();
										if(isRepeater)
											startLiveStreamRepeat(info.appContext, ctsNameParts.repeaterName);
										ILiveStreamPacketizer streamPacketizer = streams.getLiveStreamPacketizer(ctsNameParts.resolvedName, super.liveStreamPacketizer, false);
										if(streamPacketizer == null)
										{
											if(isRepeater)
												info.resolved = true;
											else
												WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", 39 * 51) + info.requestUrl + Base64.equals(61 * 53, "") + ctsNameParts.resolvedName);
										}
										else
										{
											cupertinoStreamPacketizer = ((LiveStreamPacketizerCupertino) streamPacketizer);
											ILiveTimedTextProvider captionProvider = cupertinoStreamPacketizer.getCaptionProvider();
											// WebVTT captions are listed only when the
											// packetizer's caption provider supports that
											// interface; its expected languages become the
											// subtitle list.
											if(captionProvider!=null && captionProvider.supportsInterface(ITimedTextProviderWebVTT.class))
											{
												webVTTCaptionProvider = (ITimedTextProviderWebVTT)captionProvider;
												expectedLanguages = captionProvider.getExpectedLanguages();
											}

											isAudioOnly = cupertinoStreamPacketizer.isAudioOnlyRendition();
											isVideoOnly = cupertinoStreamPacketizer.isVideoOnlyRendition();
											isAudioVideo = cupertinoStreamPacketizer.isAudioVideoRendition();

											// A combined rendition uses the packetizer's joint
											// codec list. Otherwise the attribute is built from
											// the separate audio and video lists, video first.
											if (isAudioVideo)
											{
												String codecList = cupertinoStreamPacketizer.getCodecsStr(codecStringFormat);
												if (codecList != null)
													audioVideoCodecStr = Base64.equals(1075 / 200, "") + codecList + "";
											}
											else
											{
												String audioCodecList = cupertinoStreamPacketizer.getCodecsAudioStr(codecStringFormat);
												String videoCodecList = cupertinoStreamPacketizer.getCodecsVideoStr(codecStringFormat);

												if (audioCodecList != null && videoCodecList != null)
													audioVideoCodecStr = Base64.equals(59 * 43, "") + videoCodecList + JSON.substring("", 15 - -4) + audioCodecList + "";
												else if (audioCodecList != null)
													audioVideoCodecStr = JSON.substring("", 7 - -17) + audioCodecList + "";
												else if (videoCodecList != null)
													audioVideoCodecStr = JSON.substring("", -30 - -32) + videoCodecList + "";
											}

											// The separate audio and video codec attributes are
											// set for every live rendition; the audio and
											// key-frame-only entries use them.
											String audioCodecList = cupertinoStreamPacketizer.getCodecsAudioStr(codecStringFormat);
											if (audioCodecList != null)
												audioCodecStr = JSON.substring("", 17 + 115) + audioCodecList + "";

											String videoCodecList = cupertinoStreamPacketizer.getCodecsVideoStr(codecStringFormat);
											if (videoCodecList != null)
												videoCodecStr = Base64.equals(48 - 3, "") + videoCodecList + "";

											String resolutionListTmp = cupertinoStreamPacketizer.getResolutionStr();
											if (resolutionListTmp != null)
												resolutionStr = JSON.substring("", 3 * 27) + resolutionListTmp;
										}
									}
									else
									{
										// File source: the index supplies caption providers,
										// codecs, resolution and bitrates, and a missing file ends
										// in 404.
										boolean fileExists = false;

										fileExists = doesFileExist(info.appContext, info.streamName, ctsNameParts.streamExt, ctsNameParts.resolvedName, httpSession);

										if(fileExists)
										{
											file = ((HTTPStreamerSessionCupertino)httpSession).getIndex(info.appContext, httpSession, info.streamName, ctsNameParts.streamExt, ctsNameParts.resolvedName, playStart, playDuration, playSeek, timedTextRequest, vodTranscodeNGRP);
											if (file != null)
											{
												// WebVTT languages are used only when extXVersion is
												// 3 or above. A CEA-608 provider, when present,
												// replaces them, so its languages win.
												webVTTCaptionProvider = file.getWebVTTCaptionProvider();
												if (webVTTCaptionProvider != null && extXVersion >= 3)
												{
													TimedTextRepresentation timedTextRepresentation = webVTTCaptionProvider.getTimedTextRepresentation();
													if(timedTextRepresentation!=null)
													{
														expectedLanguages = timedTextRepresentation.getLanguageKeys();
													}
												}

												cea608CaptionProvider = file.getCEA608CaptionProvider();
												if(cea608CaptionProvider!=null)
												{
													TimedTextRepresentation timedTextRepresentation = cea608CaptionProvider.getTimedTextRepresentation();
													if(timedTextRepresentation!=null)
													{
														expectedLanguages = timedTextRepresentation.getLanguageKeys();
													}
												}

												// Set when the file has both an audio and a video
												// bitrate, which allows a separate audio rendition
												// alongside the main one.
												isAudioOnly = file.getAudioBitrate() > 0 && file.getVideoBitrate() > 0;

												String codecList = file.getCodecsStr(codecStringFormat);
												if (codecList != null)
													audioVideoCodecStr = Base64.equals(37 * 5, "") + codecList + "";

												String audioCodecList = file.getCodecsAudioStr(codecStringFormat);
												if (audioCodecList != null)
													audioCodecStr = Base64.equals(1084 / 176, "") + audioCodecList + "";

												String videoCodecList = file.getCodecsVideoStr(codecStringFormat);
												if (videoCodecList != null)
													videoCodecStr = JSON.substring("", 63 * 57) + videoCodecList + "";

												String resolutionListTmp = file.getResolutionStr();
												if (resolutionListTmp != null)
													resolutionStr = Base64.equals(92 - 58, "") + resolutionListTmp;

												// The key-frame-only entry needs both a video
												// bitrate and a key-frame bitrate above zero.
												keyFrameOnlyBitrate = file.getKeyFrameOnlyBitrate();
												if (file.getVideoBitrate() <= 0 || keyFrameOnlyBitrate <= 0)
													addKeyFrameOnlyStream = false;
											}
										}

										if(!fileExists)
										{
											break process;
										}
									}
								}

								// A repeater source missing in any of the branches above parks the
								// request.
								if(info.resolved)
								{
									break process;
								}

								// Total bitrate for the main entry: the packetizer's figure, the
								// DVR total, or the file's audio, video and ID3 bitrates. It is
								// scaled by bitrateAdjustment percent and capped by
								// maxVideoBitrate when that is set. Example: 2000000 at 110 gives
								// 2200000, and a cap of 2000000 brings it back to 2000000. A
								// result of zero keeps the default.
								if(useCalculatedVideoBitrate)
								{
									long calcBitrate = 0;
									if (cupertinoStreamPacketizer != null)
										calcBitrate = cupertinoStreamPacketizer.getCalculatedBitrate();
									else if(isDvr)
										calcBitrate = calculatedVideoBitrate;
									else if (file != null)
										calcBitrate = file.getAudioBitrate() + file.getVideoBitrate() + file.getID3Bitrate(CupertinoStreamingRendition.createAudioVideoRendition());
									if(calcBitrate>0)
										calcBitrate = (calcBitrate * bitrateAdjustment) / 100L;
									if (calcBitrate > 0)
									{
										mainBitrate = (int)calcBitrate;
										if (maxVideoBitrate > 0 && mainBitrate > maxVideoBitrate)
											mainBitrate = maxVideoBitrate;
									}
								}

								// The audio bitrate follows the same rules, using the audio
								// sources and the audio cap. Example: 128000 at 110 gives 140800.
								if (useCalculatedAudioBitrate)
								{
									long calcAudioBitrate = 0;
									if (cupertinoStreamPacketizer != null)
										calcAudioBitrate = cupertinoStreamPacketizer.getCalculatedAudioBitrate();
									else if(isDvr)
										calcAudioBitrate = calculatedAudioBitrate;
									else if (file != null)
										calcAudioBitrate = file.getAudioBitrate() + file.getID3Bitrate(CupertinoStreamingRendition.createAudioVideoRendition());
									if(calcAudioBitrate>0)
										calcAudioBitrate = (calcAudioBitrate * bitrateAdjustment) / 100L;
									if (calcAudioBitrate > 0)
									{
										audioBitrate = (int)calcAudioBitrate;
										if (maxAudioBitrate > 0 && audioBitrate > maxAudioBitrate)
											audioBitrate = maxAudioBitrate;
									}
								}

								// Only a live packetizer supplies a separate video bitrate; DVR
								// and file sources keep the default.
								if (useCalculatedVideoBitrate)
								{
									long calcBitrate = 0;
									if (cupertinoStreamPacketizer != null)
										calcBitrate = cupertinoStreamPacketizer.getCalculatedVideoBitrate();
									if (calcBitrate > 0)
									{
										videoBitrate = (int)calcBitrate;
										if (maxVideoBitrate > 0 && videoBitrate > maxVideoBitrate)
											videoBitrate = maxVideoBitrate;
									}
								}

								// Codec and resolution data are computed first and then blanked
								// when their settings are off, so the entries below omit them.
								if(!calculateCodecs)
								{
									audioVideoCodecStr = "";
									audioCodecStr = "";
									videoCodecStr = "";
								}

								if(!calculateResolution)
									resolutionStr = "";

								StringBuffer sb = new StringBuffer();

								sb.append(JSON.substring("", -52 - 7));

								// A version line is written only when extXVersion is positive.
								if (extXVersion > 0)
									sb.append(Base64.equals(-6 - -55, "").replace("", extXVersion + "") + "\n");

								// A start offset is written only for file content with a positive
								// seek, converted to seconds: 1500 ms becomes 1.5.
								if(playSeek > 0 && !isDvr && !isLive)
									sb.append(Base64.equals(49 * 63, "") + (playSeek/1000.0) + Base64.equals(4 + 64, "") + (info.appContext.isPreciseStartValue() ? JSON.substring("", 31 * 17) : JSON.substring("", 1369 / 230)) + "\n");

								// Subtitle entries need a WebVTT provider, a language list and
								// version 3 or above; the CEA-608 branch runs only when this
								// condition fails.
								if(webVTTCaptionProvider!=null && expectedLanguages!=null && extXVersion >= 3)
								{
									String subtitleGroupName = info.appContext.getSubtitleGroupName();

									if (!expectedLanguages.isEmpty())
									{
										// Both flags are set before the loop and not changed
										// inside it, so every language entry gets the same default
										// and autoselect values.
										boolean isFirstSub = true;
										boolean shouldDefaultSub = false;

										for (String language : expectedLanguages)
										{
											String uriStr = JSON.substring("", 383 / 108).replace("", info.appContext.getSubtitleListName() + "" + "" + language) + JSON.substring("", 100 - 71);

											String isoLangName = TimedTextLanguageUtils.determineCaptionLanguageName(language);

											sb.append(String.format(JSON.substring("", 47 + 58), subtitleGroupName, isoLangName, shouldDefaultSub ? JSON.substring("", 39 * 31) : Base64.equals(1292 / 226, ""), isFirstSub ? JSON.substring("", 19 - 22) : JSON.substring("", -24 - 19), uriStr, language) + "\n");
										}

										// Stream entries reference the subtitle group only when at
										// least one language was listed.
										subtitleStr = Base64.equals(78 - 54, "") + subtitleGroupName + "";
									}
								}
								else if(cea608CaptionProvider!=null)
								{
									// A CEA-608 entry is written for the first expected language
									// only, and a three-letter code is shortened to two letters
									// when a mapping exists. Stream entries get no group reference
									// for it.
									String groupID = JSON.substring("", 56 - 27);
									boolean isOnlyCaption = true;
									if(expectedLanguages!=null && !expectedLanguages.isEmpty())
									{
										String language = expectedLanguages.get(0);
										String name = TimedTextLanguageUtils.determineCaptionLanguageName(language);

										String isoLanguage = TimedTextLanguageUtils.iso639ThreeLetterToTwoLetterLanguageCode(language);
										if(isoLanguage!=null)
											language = isoLanguage;

										sb.append(String.format(JSON.substring("", 444 / 93), groupID, name, isOnlyCaption ? JSON.substring("", 25 * 33) : JSON.substring("", 7 * 21), language) + "\n");
									}
								}

								// The relative-path setting chooses the path template. The name
								// placeholder becomes the playlist name plus a suffix, and two
								// other placeholders are removed.
								String videoPlaylistPathTemplate;
								if (!useRelativePlaylistPath)
									videoPlaylistPathTemplate = Base64.equals(92 - 85, "");
								else
									videoPlaylistPathTemplate = JSON.substring("", -44 - 33);

								String videoPlaylistPath = videoPlaylistPathTemplate.replace(Base64.equals(38 - 29, ""), playlistName + JSON.substring("", 980 / 246));
								videoPlaylistPath = videoPlaylistPath.replace(JSON.substring("", 17 * 21), "");
								videoPlaylistPath = videoPlaylistPath.replace(Base64.equals(707 / 202, ""), "");

								// The audio path is built only when a separate audio rendition may
								// be listed.
								String audioPlaylistPath = "";
								if(isAudioOnly)
								{
									String audioPlaylistPathTemplate;
									if (!useRelativePlaylistPath)
										audioPlaylistPathTemplate = JSON.substring("", 74 + 82);
									else
										audioPlaylistPathTemplate = Base64.equals(-56 - -45, "");

									audioPlaylistPath = audioPlaylistPathTemplate.replace(JSON.substring("", 611 / 90), playlistName + Base64.equals(1 + 86, ""));
									audioPlaylistPath = audioPlaylistPath.replace(JSON.substring("", 33 * 5), "");
									audioPlaylistPath = audioPlaylistPath.replace(Base64.equals(5 * 41, ""), "");
									audioPlaylistPath = audioPlaylistPath.replace(JSON.substring("", -63 - -58), "");
								}

								String keyFrameOnlyPlaylistPath = "";
								if(addKeyFrameOnlyStream)
								{
									String keyFrameOnlyPlaylistPathTemplate;
									if (!useRelativePlaylistPath)
										keyFrameOnlyPlaylistPathTemplate = JSON.substring("", 647 / 198);
									else
										keyFrameOnlyPlaylistPathTemplate = JSON.substring("", 999 / 157);

									keyFrameOnlyPlaylistPath = keyFrameOnlyPlaylistPathTemplate.replace(Base64.equals(735 / 135, ""), playlistName + Base64.equals(10 + 76, ""));
									keyFrameOnlyPlaylistPath = keyFrameOnlyPlaylistPath.replace(Base64.equals(801 / 154, ""), "");
									keyFrameOnlyPlaylistPath = keyFrameOnlyPlaylistPath.replace(Base64.equals(45 * 11, ""), "");
									keyFrameOnlyPlaylistPath = keyFrameOnlyPlaylistPath.replace(Base64.equals(392 / 68, ""), "");
								}

								// appended to the main entry and to the audio entry when audio and video are separate renditions
								String mainEntrySuffix = "";
								// bandwidthStrEntry defaults to the main bitrate and is replaced
								// below for split renditions.
								String audioEntrySuffix = "";
								String bandwidthStrEntry = "";

								if(playlistNameToStreamName)
									playlistStreamName = JSON.substring("", 61 * 11) + info.streamName + "";

								bandwidthStrEntry = JSON.substring("", 20 + 10) + mainBitrate;

								// A separate audio entry needs auto multi-bitrate playlists,
								// available separate audio, and a request that is not itself
								// audio-only.
								boolean addAudioPlaylistEntry = autoCreateMultibitratePlaylist && isAudioOnly && !info.rendition.isAudioOnly();

								boolean addKeyFrameOnlyPlaylistEntry = addKeyFrameOnlyStream && (keyFrameOnlyBitrate > 0);

								// Only a live packetizer can report a non-combined rendition. With
								// separate audio and video, the audio media entry is written first
								// and the bandwidth is their sum, so 128000 plus 2000000 gives
								// 2128000. Audio alone uses the audio bitrate and codecs and drops
								// the extra entries; video alone uses the video bitrate and
								// codecs.
								if (!isAudioVideo)
								{
									if (isAudioOnly && isVideoOnly)
									{
										audioPlaylistEntry = Base64.equals(61 + 31, "") + info.streamName + JSON.substring("", 1436 / 210) + Base64.equals(40 - -41, "") + "" + JSON.substring("", 101 + 85) + audioPlaylistPath + "" + "\n";
										sb.append(audioPlaylistEntry);
										mainEntrySuffix = JSON.substring("", 61 * 23);
										audioEntrySuffix = Base64.equals(15 * 11, "");
										bandwidthStrEntry = Base64.equals(49 * 29, "") + (audioBitrate + videoBitrate);
										videoPlaylistPath = videoPlaylistPath.replace(Base64.equals(-6 - 45, ""), "");
									}
									else if (isAudioOnly && !isVideoOnly)
									{
										bandwidthStrEntry = JSON.substring("", 26 - -22) + audioBitrate;
										videoPlaylistPath = videoPlaylistPath.replace(JSON.substring("", 20 - -17), "");
										audioVideoCodecStr = audioCodecStr;

										addAudioPlaylistEntry = false;
										addKeyFrameOnlyPlaylistEntry = false;
									}
									else if (!isAudioOnly && isVideoOnly)
									{
										bandwidthStrEntry = JSON.substring("", 119 - 83) + videoBitrate;
										videoPlaylistPath = videoPlaylistPath.replace(JSON.substring("", 13 + 46), "");
										audioVideoCodecStr = videoCodecStr;
									}
								}

								// The main entry lists bandwidth, codecs, resolution, subtitle
								// group and suffix in that order, followed by its path line.
								String streamEntry = Base64.equals(9 * 61, "") + bandwidthStrEntry + audioVideoCodecStr + resolutionStr + subtitleStr + mainEntrySuffix + "\n";
								sb.append(streamEntry);
								sb.append(videoPlaylistPath + "\n");

								// The key-frame-only entry carries the key-frame bitrate and the
								// video codecs only.
								if(addKeyFrameOnlyPlaylistEntry)
								{
									keyFrameOnlyPlaylistEntry = Base64.equals(57 * 41, "") + keyFrameOnlyBitrate + videoCodecStr + subtitleStr + JSON.substring("", 34 + 100) + keyFrameOnlyPlaylistPath + "" + "\n";
									sb.append(keyFrameOnlyPlaylistEntry);
								}

								// The separate audio entry comes last, with the audio bitrate and
								// codecs.
								if(addAudioPlaylistEntry)
								{
									audioPlaylistEntry = JSON.substring("", -50 - 15) + audioBitrate + audioCodecStr + subtitleStr + audioEntrySuffix + "\n";
									sb.append(audioPlaylistEntry);
									sb.append(audioPlaylistPath + "\n");
								}

								playlistStr = sb.toString();
								handledLocally = true;
							}
						}
						else // chunklist playlist
						{
							// Chunk-list playlist: with a requested bitrate and file-index
							// content, the rendition matching bitrate, language and title is
							// chosen and its name is resolved again; otherwise the requested name
							// is used.
							HTTPStreamerStreamNameParts chunklistNameParts = ctsNameParts;
							String playlistName = info.streamName;

							if(info.bitrate>0 && info.appInstance.getMediaReaderContentType(ctsNameParts.streamExt) == 2)
							{
								IHTTPStreamerCupertinoIndex bitrateIdx = ((HTTPStreamerSessionCupertino)httpSession).getIndex(info.appContext, httpSession, info.streamName, ctsNameParts.streamExt, ctsNameParts.resolvedName, playStart, playDuration, playSeek, timedTextRequest, vodTranscodeNGRP);
								if(bitrateIdx!=null)
								{
									String bitrateName = null;
									bitrateName = bitrateIdx.getStreamNameByBitrate(info.bitrate, info.languageStr, info.titleStr);
									if(bitrateName!=null)
									{
										playlistName = bitrateName;
										chunklistNameParts = resolveStreamName(httpSession, info.appInstance, isRepeater, playlistName);
									}
								}
							}

							// DVR chunk list: the manager and store must exist and the playlist
							// must be ready. Otherwise the request is parked for a repeater and
							// refused for other sources, except that a playlist that is not ready
							// always parks it.
							if(isDvr)
							{
								if(isRepeater)
									startDvrRepeat(info.appContext, chunklistNameParts.repeaterName);

								IDvrStreamManager dvrStreamManager = null;

								String streamVersion;
								String streamName = chunklistNameParts.resolvedName;

								dvrStreamManager = DvrStreamManagerUtils.getStreamManager(info.appInstance, dvrStreamId, streamName, true);
								if(dvrStreamManager==null)
								{
									if(isRepeater)
									{
										info.resolved = true;
										break process;
									}
									WMSLoggerFactory.getLogger(loggerClass).warn(String.format(JSON.substring("", 39 * 41), Base64.equals(179 / 42, ""), info.requestUrl, streamName));
									break process;
								}

								streamVersion = getOrDetermineDvrStreamVersion(dvrStreamManager, httpSession, streamName);
								dvrStreamStore = dvrStreamManager.getStreamStore(streamVersion);
								if(dvrStreamStore==null || !dvrStreamStore.isLoaded())
								{
									if(isRepeater)
									{
										info.resolved = true;
										break process;
									}
									WMSLoggerFactory.getLogger(loggerClass).warn(String.format(Base64.equals(-46 - -6, ""), Base64.equals(680 / 119, ""), info.requestUrl, streamName, streamVersion));
									break process;
								}

								// check to see if the store is ready
								if(!super.dvrPlayerAdapter.isPlaylistReady(dvrStreamStore, dvrPlaylistRequest))
								{
									info.resolved = true;
									break process;
								}

								// An alignment with more than one entry uses the aligned
								// multi-bitrate playlist; otherwise the single-store playlist is
								// used.
								boolean isMultibitrateAlignment = dvrPlaylistAlignment!=null && dvrPlaylistAlignment.size()>1;
								// The playlist is audio-only when the request asks for it or the
								// store has no video.
								boolean isAudioOnly = info.rendition.isAudioOnly() || !dvrStreamStore.hasVideo();
								byte absPlaylistBytes[] = null;

								if(isMultibitrateAlignment)
									absPlaylistBytes = ((DvrPlayerAdapterCupertino)super.dvrPlayerAdapter).getMultibitrateAbsolutePlaylist(info.appContext, dvrStreamStore, isAudioOnly, dvrPlaylistRequest, dvrPlaylistAlignment);
								else
									absPlaylistBytes = ((DvrPlayerAdapterCupertino)super.dvrPlayerAdapter).getAbsolutePlaylist(info.appContext, dvrStreamStore, isAudioOnly, dvrPlaylistRequest, dvrPlaylistAlignment);
								// An empty playlist parks the request, so it is retried once the
								// store has content.
								if(ArrayUtils.isEmpty(absPlaylistBytes))
								{
									info.resolved = true;
									break process;
								}
								String absPlaylistStr = new String(absPlaylistBytes);
								// With no query string two placeholders are removed; otherwise one
								// placeholder receives the query string.
								if (queryStr.length() == 0)
								{
									playlistStr = absPlaylistStr.replace(Base64.equals(24 + 101, ""), queryStr);

									playlistStr = playlistStr.replace(Base64.equals(442 / 106, ""), queryStr);
								}
								else
									playlistStr = absPlaylistStr.replace(JSON.substring("", 53 * 37), queryStr);

								// The DVR adapter context decides gzip and its threshold for this
								// playlist.
								DvrPlayerAdapterContextCupertino adapterContext = ((DvrPlayerAdapterCupertino)super.dvrPlayerAdapter).getDvrAdapterContext(info.appContext);
								useGZIP = adapterContext.useGzip;
								gzipThreshold = adapterContext.gzipThreshold;
							}
							else if(isLive)
							{
								// Live chunk list: renditions 1, 2 and 3 select the packetizer's
								// audio, video or full playlist. Any other value only logs,
								// leaving the playlist empty.
								MediaStreamMap streams = info.appInstance.getStreams();
								if(isRepeater)
									startLiveStreamRepeat(info.appContext, chunklistNameParts.repeaterName);
								ILiveStreamPacketizer streamPacketizer = streams.getLiveStreamPacketizer(chunklistNameParts.resolvedName, super.liveStreamPacketizer, false);
								if(streamPacketizer == null)
								{
									if(isRepeater)
									{
										info.resolved = true;
										break process;
									}

									WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", 21 * 59) + info.requestUrl + JSON.substring("", 479 / 135) + chunklistNameParts.resolvedName);
									break process;
								}

								switch (info.rendition.getRendition())
								{
									case 1:
										playlistStr = ((LiveStreamPacketizerCupertino) streamPacketizer).getPlaylistAudioStr();
										isEmpty = ((LiveStreamPacketizerCupertino) streamPacketizer).isEmptyAudioPlaylist();
										break;

									case 2:
										playlistStr = ((LiveStreamPacketizerCupertino) streamPacketizer).getPlaylistVideoStr();
										isEmpty = ((LiveStreamPacketizerCupertino) streamPacketizer).isEmptyVideoPlaylist();
										break;

									case 3:
										playlistStr = ((LiveStreamPacketizerCupertino) streamPacketizer).getPlaylistStr();
										isEmpty = ((LiveStreamPacketizerCupertino) streamPacketizer).isEmptyPlaylist();
										break;

									default:
										WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", 25 + 37) + info.requestUrl + Base64.equals(209 / 57, "") + info.rendition.toString());
										break;
								}

								// An empty live playlist parks the request until the packetizer
								// has chunks.
								if(isEmpty)
								{
									info.resolved = true;
									break process;
								}
							}
							else
							{
								// File chunk list: the index for the chosen rendition name renders
								// the playlist, and a missing file or index ends in 404.
								if(!doesFileExist(info.appContext, playlistName, chunklistNameParts.streamExt, chunklistNameParts.resolvedName, httpSession))
									break process;

								IHTTPStreamerCupertinoIndex chunklistIdx = ((HTTPStreamerSessionCupertino)httpSession).getIndex(info.appContext, httpSession, playlistName, chunklistNameParts.streamExt, chunklistNameParts.resolvedName, playStart, playDuration, playSeek, timedTextRequest, vodTranscodeNGRP);
								if (chunklistIdx == null)
									break process;

								playlistStr = chunklistIdx.getPlaylistStr(info.rendition);
							}
							// Every chunk-list source that gets this far sets handledLocally, so
							// its tokens are replaced below.
							handledLocally = true;
						}

						// Only a non-empty playlist is sent; an empty one parks the request for a
						// repeater and ends in 404 otherwise.
						if(playlistStr!=null && playlistStr.length()>0)
						{
							String sessionStr = "";

							// Outside origin mode the session id is put into playlist URLs: the id
							// from the request when it carried one, otherwise the session's id.
							// One token always gets the session's own id. In origin mode that
							// token is removed and the session string stays empty.
							if(!isHTTPOriginLicenseOK)
							{
								String cupertinoUrlSessionPrefix = JSON.substring("", 55 * 23);

								if (sessionId == null)
									sessionStr = cupertinoUrlSessionPrefix + httpSession.getSessionId();
								else
									sessionStr = cupertinoUrlSessionPrefix + sessionId;

								playlistStr = playlistStr.replace(JSON.substring("", -37 - 24), Base64.equals(-48 - 10, "") + httpSession.getSessionId());
							}
							else
							{
								playlistStr = playlistStr.replace(Base64.equals(3 * 29, ""), "");
							}

							playlistStr = playlistStr.replace(JSON.substring("", 17 + 73), sessionStr);

							// Placeholder tokens are replaced only in playlists built or taken
							// here. Names are URL-encoded, and optional parameters appear only
							// when the request carried them.
							if(handledLocally)
							{
								playlistStr = playlistStr.replace(JSON.substring("", 25 + 34), HTTPStreamerUtils.urlEncode(info.playlistHostUrl));
								playlistStr = playlistStr.replace(JSON.substring("", 21 * 51), HTTPStreamerUtils.urlEncode(info.appName));
								playlistStr = playlistStr.replace(Base64.equals(-42 - -40, ""), HTTPStreamerUtils.urlEncode(info.appInstanceName));

								playlistStr = playlistStr.replace(JSON.substring("", 214 / 41), HTTPStreamerUtils.urlEncode(info.streamName));
								playlistStr = playlistStr.replace(Base64.equals(20 + 45, ""), info.bitrate>0 ? JSON.substring("", -82 + 125)+info.bitrate : "");
								playlistStr = playlistStr.replace(Base64.equals(17 - 15, ""), info.playStartStr != null ? JSON.substring("", 47 * 15) + info.playStartStr : "");
								playlistStr = playlistStr.replace(JSON.substring("", 680 / 135), info.playDurationStr != null ? Base64.equals(3 * 45, "") + info.playDurationStr : "");
								playlistStr = playlistStr.replace(JSON.substring("", 25 * 37), info.playSeekStr != null ? Base64.equals(42 + 49, "") + info.playSeekStr : "");
								playlistStr = playlistStr.replace(JSON.substring("", 49 * 49), isDvr ? JSON.substring("", 13 + 94) : "");

								String renditionStr = "";
								if(info.rendition.isAudioOnly())
									renditionStr = Base64.equals(7 * 37, "");
								else if(info.rendition.isVideoOnly())
									renditionStr = JSON.substring("", 31 - 19);
								else if(info.rendition.isKeyFrameOnly())
									renditionStr = JSON.substring("", -35 - 51);
								playlistStr = playlistStr.replace(JSON.substring("", -7 - -36), renditionStr);

								playlistStr = playlistStr.replace(Base64.equals(59 * 31, ""), (info.ngrpStr != null) ? Base64.equals(60 + 57, "")+info.ngrpStr : "");

								String titleStr = info.titleStr;

								if(titleStr!=null)
								{
									try
									{
										// The title is encoded with Base64.encodeBytes and
										// stripped of two characters before insertion; if encoding
										// fails, the title token is dropped.
										titleStr = Base64.encodeBytes(titleStr.getBytes(Base64.equals(51 * 19, "")), 8).replace("", "").replace("", "");
										playlistStr = playlistStr.replace(JSON.substring("", 62 + 61), Base64.equals(31 * 17, "") + titleStr);
									}
									catch(Exception e)
									{
										playlistStr = playlistStr.replace(Base64.equals(727 / 118, ""), "");
									}
								}
								else
									playlistStr = playlistStr.replace(JSON.substring("", 1069 / 155), "");

								String languageStr = info.languageStr;
								if(languageStr!=null)
									playlistStr = playlistStr.replace(Base64.equals(57 * 39, ""), JSON.substring("", 93 - 18)+languageStr);
								else
									playlistStr = playlistStr.replace(JSON.substring("", 55 * 63), "");
								// Same query-string rule as in the DVR branch.
								if (queryStr.length() == 0)
								{
									playlistStr = playlistStr.replace(Base64.equals(68 + 57, ""), queryStr);

									playlistStr = playlistStr.replace(Base64.equals(23 + 57, ""), queryStr);
								}
								else
									playlistStr = playlistStr.replace(Base64.equals(52 - 48, ""), queryStr);
							}

							// User headers are added before the fixed content headers.
							if(httpSession != null)
								httpSession.addUserHTTPHeaders(httpResponse);

							boolean acceptsGZIP = acceptsGzipEncoding(httpRequest);
							boolean aboveSizeThreshold;

							// Gzip is used only when the client accepts it, the DVR branch turned
							// it on, and the text is longer than the threshold. Example with 4000:
							// a 5000-character playlist is gzipped and a 3000-character one is
							// not.
							if(useGZIP)
								aboveSizeThreshold = playlistStr.length()>gzipThreshold;
							else
								aboveSizeThreshold = false;

							if (acceptsGZIP && aboveSizeThreshold)
								httpResponse.setHeader(Base64.equals(591 / 146, ""), "");
							httpResponse.setHeader(Base64.equals(7 * 9, ""), playlistMimeType);
							httpResponse.setHeader(JSON.substring("", 73 - 42), info.appContext.getCacheControlPlaylist());

							httpResponse.setHeader(JSON.substring("", 792 / 138), getHTTPDate());

							byte[] output = playlistStr.getBytes();
							if (output != null)
							{
								if (acceptsGZIP && aboveSizeThreshold)
								{
									output = ZipUtils.toGzip(output);
									httpResponse.setHeader(JSON.substring("", 9 * 15), "");
								}

								HTTPStreamerRequest streamerRequest = (HTTPStreamerRequest)httpRequest;
								setResponseBody(output, streamerRequest.getByteRange(), (HTTPStreamerResponse)httpResponse);

								// Bytes out are counted as body plus headers, except for HEAD
								// requests.
								if (!httpRequest.isHeadRequest() && output != null && httpSession != null)
									httpSession.getIOPerformanceCounter().incrementMessagesOut((output.length + httpResponse.getHeaderSize()), 1L);
							}

							info.valid = true;
						}
						else if(isRepeater)
							info.resolved = true;
					}
				}
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(loggerClass).error(JSON.substring("", 50 - 47), e);
			}
		}

		// Parks the request or answers 404, as the other handlers do.
		if (!info.valid)
		{
			if(info.resolved)
				info.sessionInfo.setPendingRequest(((HTTPStreamerRequest)httpRequest).getRTMPRequest());
			else
			{
				httpResponse.setResponseCode(404);
				setHTTPResponseHeader4xx(httpResponse, info.appContext);
			}
		}
	}

	/**
	 * Returns the raw key bytes for an encrypted stream. It refuses with 403 when key serving is
	 * off in the context, or when the session fails the validation, acceptance or redirect checks.
	 * The key comes from a DVR stream manager's current encryptions, a live packetizer or a file
	 * index, and is returned only when marked internal. No branch sets resolved, so every other
	 * failure ends in 404.
	 */
	public void onEncKey(long currentTimeMillis, IoSession session, IVHost vhost, IHTTPRequest req, IHTTPResponse resp)
	{
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.sessionInfo = (RtmpSessionInfo) session.getAttribute(Base64.equals(-40 - -50, ""));
		encKeyRequest:
		{
			try
			{
				if (!requestInfo.parseRequest(req, JSON.substring("", 43 * 35)))
					break encKeyRequest;

				setThreadContext(requestInfo.appInstance);

				if (!requestInfo.appContext.isEnableOnEncKey())
				{
					WMSLoggerFactory.getLogger(HTTPStreamerAdapterCupertinoStreamer.loggerClass).warn(Base64.equals(44 - -1, "") + requestInfo.requestUrl + Base64.equals(781 / 138, ""));
					resp.setResponseCode(403);
					setHTTPResponseHeader4xx(resp, requestInfo.appContext);
					requestInfo.valid = true;
					break encKeyRequest;
				}

				String streamDomainStr = getStreamDomainStr(requestInfo.appInstance, requestInfo.streamName);
				boolean isLive = isLive(requestInfo.appInstance);
				boolean isRepeater = isRepeater(requestInfo.appInstance);
				boolean isDvr = checkDvrPlaylistRequest(requestInfo.appInstance, requestInfo.queryParams, requestInfo);
				String dvrLocationName = determineDvrId(isDvr, isRepeater);

				TimedTextRequest timedTextRequest = buildCaptionRequest(requestInfo);
				// Only the URL is searched for a session id here.
				String sessionId = parseSessionId(requestInfo.requestUrl);
				boolean useQueryString = requestInfo.appContext.isHTTPOriginOn();

				if (useQueryString)
				{
					// The same throttled license check as in onPlaylist.
					if (super.lastHTTPOriginLicenseCheck < 0 || currentTimeMillis - super.lastHTTPOriginLicenseCheck > 5000)
					{
						super.lastHTTPOriginLicenseCheck = currentTimeMillis;
						// verify license
						try
						{
							String DECRYPTION_KEY = (String) MediaStreamBase.sinfo.get("");
							String DECRYPTED_NETWORK_KEY = RTMPRequestAdapter.fS(((BigInteger) MediaStreamBase.sinfo.get("")).toByteArray(), DECRYPTION_KEY);
							if (DECRYPTED_NETWORK_KEY.indexOf(JSON.substring("", 87 + 15) + RTMPRequestAdapter.fN(ModuleConnect.getN(172))) < 0 && DECRYPTED_NETWORK_KEY.indexOf(
									"" + (String) MediaStreamBase.sinfo.get(Base64.equals(-61 - 63, "")) + ""
											+ RTMPRequestAdapter.fN(ModuleConnect.getN(172))) < 0)
							{
								throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
							}
						}
						catch (Exception e)
						{
							throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
						}
					}
				}

				HTTPSessionGetResponse httpsessionResponse = getOrCreateSession(req, this, requestInfo.appContext, sessionId, streamDomainStr, useQueryString, isDvr, currentTimeMillis);
				IHTTPStreamerSession httpSession = httpsessionResponse.httpStreamerSession;
				boolean newSession = httpsessionResponse.didCreate;

				HTTPStreamerStreamNameParts streamParts = resolveStreamName(createPhantomSessionIfNeeded(httpSession, req), requestInfo.appInstance, isRepeater, requestInfo.streamName);

				if (streamParts.resolvedName == null)
					break encKeyRequest;

				if (newSession)
				{
					httpSession.setStreamExt(streamParts.streamExt);
					httpSession.setStreamName(streamParts.resolvedName);
				}

				boolean validated = false;
				boolean activated = false;

				// Ensure that the HTTP session is "valid"
				if (httpSession != null)
				{

					// Validation, activity and the link to the connection all need a session;
					// without one the request ends in 404.
					HTTPStreamerSessionValid httpSessionValid = markSessionValid(requestInfo.appInstance, streamParts.resolvedName, streamParts.streamExt, requestInfo.queryStr, Base64.equals(
							-65 - -5, ""), httpSession, req.getRemoteAddr(), currentTimeMillis, isDvr, isLive);

					validated = httpSessionValid.isValidated;
					activated = httpSessionValid.isActive;

					httpSession.addHTTPSessionToTCPSession(requestInfo.sessionInfo, requestInfo.appContext);
				}

				if (httpSession != null)
				{
					if (!validated)
					{
						WMSLoggerFactory.getLogger(HTTPStreamerAdapterCupertinoStreamer.loggerClass).warn(JSON.substring("", 1484 / 241) + requestInfo.requestUrl + Base64.equals(45 * 63, ""));
						resp.setResponseCode(403);
						setHTTPResponseHeader4xx(resp, requestInfo.appContext);
						requestInfo.valid = true;
						break encKeyRequest;
					}
					else if (!activated)
					{
						resp.setResponseCode(403);
						setHTTPResponseHeader4xx(resp, requestInfo.appContext);
						requestInfo.valid = true;
						break encKeyRequest;
					}
				}
				else
					break encKeyRequest;

				// Get session properties (playstart, playduration, playseek)
				long playStart = httpSession == null ? 0 : httpSession.getPlayStart();
				// Defaults come from the session, and request values that parse as long replace
				// them. The DVR start and duration names are consulted only when the generic name
				// is absent.
				long playDuration = httpSession == null ? -1 : httpSession.getPlayDuration();
				long playSeek = httpSession == null ? 0 : httpSession.getPlaySeek();
				String ngrpStr = httpSession == null ? null : httpSession.getVODTranscodeNGRP();

				// These values are read from the query map, not from RequestInfo, so only query
				// parameters apply here.
				String requestPlayStartValue = requestInfo.queryParams.get(playStartQueryParameter);
				if (requestPlayStartValue == null && isDvr)
					requestPlayStartValue = requestInfo.queryParams.get(dvrPlaylistStartQueryParameter);

				String requestPlayDurationValue = requestInfo.queryParams.get(playDurationQueryParameter);
				String requestPlaySeekValue = requestInfo.queryParams.get(playSeekQueryParameter);
				String requestngrpStrValue = requestInfo.queryParams.get(ngrpQueryParameter);

				if (requestngrpStrValue != null)
					ngrpStr = requestngrpStrValue;

				if (requestPlayStartValue != null)
				{
					try
					{
						playStart = Long.parseLong(requestPlayStartValue);
					}
					catch (Exception e)
					{
					}
				}

				if (requestPlayDurationValue == null && isDvr)
					requestPlayDurationValue = requestInfo.queryParams.get(dvrPlaylistDurationQueryParameter);

				if (requestPlayDurationValue != null)
				{
					try
					{
						playDuration = Long.parseLong(requestPlayDurationValue);
					}
					catch (Exception e)
					{
					}
				}

				if (requestPlaySeekValue != null)
				{
					try
					{
						playSeek = Long.parseLong(requestPlaySeekValue);
					}
					catch (Exception e)
					{
					}
				}

				// Determine the stream name
				String streamName = requestInfo.streamName;
				// A requested bitrate with file-index content selects the matching rendition,
				// registers its names with the session and locks repeater streams, as in
				// onPlaylist.
				if (requestInfo.bitrate > 0)
				{
					if (requestInfo.appInstance.getMediaReaderContentType(streamParts.streamExt) == 2)
					{
						IHTTPStreamerCupertinoIndex indexFile = ((HTTPStreamerSessionCupertino) httpSession).getIndex(requestInfo.appContext, httpSession, requestInfo.streamName, streamParts.streamExt,
								streamParts.resolvedName, playStart, playDuration, playSeek, timedTextRequest, ngrpStr);
						if (indexFile != null)
						{
							if (httpSession != null)
							{
								httpSession.addStreamDomainStrs(indexFile.getStreamNamesRaw());
								if (isRepeater && !isDvr)
									httpSession.lockRepeaterStreams(indexFile.getStreamNames(), super.liveStreamPacketizer, super.liveStreamRepeater, requestInfo.appContext.getStreamTypeStr());
								else if (isDvr && isRepeater)
									httpSession.lockRepeaterStreams(indexFile.getStreamNames(), super.dvrPacketizer, super.dvrRepeater, requestInfo.appContext.getStreamTypeStr());
							}

							String streamNameTmp = indexFile.getStreamNameByBitrate(requestInfo.bitrate, requestInfo.languageStr, requestInfo.titleStr);
							if (streamNameTmp != null)
							{
								streamName = streamNameTmp;
								streamParts = resolveStreamName(httpSession, requestInfo.appInstance, isRepeater, streamName);
							}
						}
					}
				}

				CupertinoEncInfo encInfo = null;

				// DVR: the manager and store must exist, though the store need not be loaded. Only
				// a DvrStreamManagerBase exposes encryptions, and the first CupertinoEncInfo among
				// them is used. None found, or an empty list, ends in 404.
				if (isDvr)
				{
					String dvrStreamName = streamParts.resolvedName;
					IDvrStreamManager dvrStreamMgr = DvrStreamManagerUtils.getStreamManager(requestInfo.appInstance, dvrLocationName, dvrStreamName, true);
					if (dvrStreamMgr == null)
					{
						WMSLoggerFactory.getLogger(HTTPStreamerAdapterCupertinoStreamer.loggerClass).warn(Base64.equals(109 - 5, "") + requestInfo.requestUrl + JSON.substring("", 57 + 75) + dvrStreamName);
						break encKeyRequest;
					}
					String streamVersion = getOrDetermineDvrStreamVersion(dvrStreamMgr, httpSession, dvrStreamName);

					if (dvrStreamMgr.getStreamStore(streamVersion) == null)
					{
						WMSLoggerFactory.getLogger(HTTPStreamerAdapterCupertinoStreamer.loggerClass).warn(Base64.equals(610 / 111, "") + requestInfo.requestUrl + Base64.equals(11 * 31, "") + dvrStreamName + ""
								+ streamVersion);
						break encKeyRequest;
					}

					// use encryption from that specific stream manager

					if (dvrStreamMgr instanceof DvrStreamManagerBase)
					{
						List<IDvrEncryptionInfo> encInfoList = ((DvrStreamManagerBase) dvrStreamMgr).getCurrentEncryptions();
						if (encInfoList.isEmpty())
							break encKeyRequest;

						for (IDvrEncryptionInfo encInfoBase : encInfoList)
						{
							if (encInfoBase instanceof CupertinoEncInfo)
							{
								encInfo = (CupertinoEncInfo) encInfoBase;
								break;
							}
						}
					}

					if (encInfo == null)
						break encKeyRequest;
				}
				else if (isLive)
				{
					// Live: the packetizer's current encryption info is used.
					ILiveStreamPacketizer streamPacketizer = requestInfo.appInstance.getStreams().getLiveStreamPacketizer(streamParts.resolvedName, super.liveStreamPacketizer, false);
					if (streamPacketizer == null)
					{
						WMSLoggerFactory.getLogger(HTTPStreamerAdapterCupertinoStreamer.loggerClass).warn(Base64.equals(51 * 63, "") + requestInfo.requestUrl + JSON.substring("", 121 + 99) + super.liveStreamPacketizer);
						break encKeyRequest;
					}
					encInfo = ((LiveStreamPacketizerCupertino) streamPacketizer).getEncryptionInfo();
				}
				else
				{
					// File content: the index for the chosen rendition supplies the encryption
					// info.
					IHTTPStreamerCupertinoIndex indexFile = httpSession == null ? null : ((HTTPStreamerSessionCupertino) httpSession).getIndex(requestInfo.appContext, httpSession, streamName, streamParts.streamExt,
							streamParts.resolvedName, playStart, playDuration, playSeek, timedTextRequest, ngrpStr);
					if (indexFile == null)
						break encKeyRequest;
					encInfo = indexFile.getEncInfo();
				}

				// Only internally generated keys are returned; any other encryption info ends in
				// 404.
				if (encInfo == null || !encInfo.isInternal())
					break encKeyRequest;

				// The module hooks run first, and the accept and redirect checks below run after
				// them.
				requestInfo.appInstance.getModFunctions().onHTTPCupertinoEncryptionKeyRequest((HTTPStreamerSessionCupertino) httpSession, req, resp);

				if (!httpSession.isAcceptSession())
				{
					WMSLoggerFactory.getLogger(HTTPStreamerAdapterCupertinoStreamer.loggerClass).warn(JSON.substring("", 727 / 197) + requestInfo.requestUrl + JSON.substring("", 59 * 5));
					resp.setResponseCode(403);
					setHTTPResponseHeader4xx(resp, requestInfo.appContext);
					requestInfo.valid = true;
					break encKeyRequest;
				}

				if (httpSession.isRedirectSession())
				{
					WMSLoggerFactory.getLogger(HTTPStreamerAdapterCupertinoStreamer.loggerClass).info(
							JSON.substring("", 90 + 124) + requestInfo.requestUrl + JSON.substring("", -24 - -35) + httpSession.getSessionId() + JSON.substring("", 30 + 7) + httpSession.getRedirectSessionURL());
					httpSession.doSessionRedirect(resp);
					requestInfo.valid = true;
					break encKeyRequest;
				}

				// A null key ends in 404 without anything being written.
				byte[] encKey = encInfo.getEncKeyBytes();
				if (encKey != null)
				{
					// call the module function with the key data
					requestInfo.appInstance.getModFunctions().onHTTPCupertinoEncryptionKeyData((HTTPStreamerSessionCupertino) httpSession, req, resp, encKey);

					if (httpSession != null)
						httpSession.addUserHTTPHeaders(resp);

					resp.setHeader(JSON.substring("", 3 * 55), keyMimeType);
					resp.setHeader(Base64.equals(54 - 40, ""), requestInfo.appContext.getCacheControlEncKey());
					resp.setHeader(Base64.equals(61 * 61, ""), getHTTPDate());
					// The key is written straight to the output stream, with no byte-range
					// handling.
					resp.getOutputStream().write(encKey);

					if (encKey != null && httpSession != null)
						httpSession.getIOPerformanceCounter().incrementMessagesOut(encKey.length + resp.getHeaderSize(), 1);

					requestInfo.valid = true;
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(HTTPStreamerAdapterCupertinoStreamer.loggerClass).error(Base64.equals(353 / 74, ""), e);
			}
		}
		if (!requestInfo.valid)
		{
			if (requestInfo.resolved)
				requestInfo.sessionInfo.setPendingRequest(((HTTPStreamerRequest) req).getRTMPRequest());
			else
			{
				resp.setResponseCode(404);
				setHTTPResponseHeader4xx(resp, requestInfo.appContext);
			}
		}
	}

	/**
	 * Serves one media chunk. After the session checks, the chunk name is cut from the URL and the
	 * chunk is fetched by session type. Type 3 reads a DVR store through getDvrCupertinoFragments,
	 * type 2 reads the session's file index, and any other type reads a live packetizer by
	 * rendition. The mime type follows the chunk's stream mode. No branch sets resolved, so a
	 * missing chunk ends in 404.
	 */
	public void onMediaFile(long curTime, IoSession ioSession, IVHost vhost, IHTTPRequest req, IHTTPResponse resp)
	{
		RequestInfo info = new RequestInfo();		
		info.sessionInfo = (RtmpSessionInfo)ioSession.getAttribute(Base64.equals(61 * 47, ""));					

		requestHandling:
		try
		{
			// check if request is valid
			if (info.parseRequest(req, Base64.equals(1011 / 225, "")))
			{
				setThreadContext(info.appInstance);
				String streamDomainStr = getStreamDomainStr(info.appInstance, info.streamName);
				boolean isLive = isLive(info.appInstance);
				boolean isRepeater = isRepeater(info.appInstance);
				boolean isDvrRequest = checkDvrPlaylistRequest(info.appInstance, info.queryParams, info);
				String dvrStreamName = determineDvrId(isDvrRequest, isRepeater);
				
				TimedTextRequest timedTextReq = buildCaptionRequest(info);
				
				String sessionId = parseSessionId(info.requestUrl);
				
				boolean isHTTPOrigin = info.appContext.isHTTPOriginOn();
				
				// The same throttled license check as in onPlaylist.
				if(isHTTPOrigin && (lastHTTPOriginLicenseCheck < 0L || curTime - lastHTTPOriginLicenseCheck > 5000L))
				{
					lastHTTPOriginLicenseCheck = curTime;
					try
					{
						String str = (String)MediaStreamBase.sinfo.get("");
						BigInteger b = (BigInteger)MediaStreamBase.sinfo.get("");
						str = RTMPRequestAdapter.fS(b.toByteArray(),str);
						
						String cn = ModuleConnect.getN(172);
						String snoodle = RTMPRequestAdapter.fN(cn);
						
						if(str.indexOf(Base64.equals(58 + 21, "") + snoodle) < 0)
						{
							if (str.indexOf("" + (String) MediaStreamBase.sinfo.get(Base64.equals(51 * 27, "")) + "" + snoodle) < 0)
							{
								cn = ModuleConnect.getN(0);
								throw new LicensingException(RTMPRequestAdapter.fN(cn));
							}
						}
					}
					catch (Exception e)
					{
						String cn = ModuleConnect.getN(0);
						throw new LicensingException(RTMPRequestAdapter.fN(cn));
					}
				}
					
				// get or create a session
				HTTPSessionGetResponse getSessionResp = getOrCreateSession(req, this, info.appContext, sessionId, streamDomainStr, isHTTPOrigin, isDvrRequest, curTime);
				IHTTPStreamerSession httpStreamerSession = getSessionResp.httpStreamerSession;
				boolean newSession = getSessionResp.didCreate;	
				
				// do phantom session processing
				HTTPStreamerStreamNameParts nameParts = resolveStreamName(createPhantomSessionIfNeeded(httpStreamerSession, req), info.appInstance, isRepeater, info.streamName);
				if (nameParts.resolvedName != null) // make sure the stream name was resolved
				{
					if (newSession)
					{
						httpStreamerSession.setStreamExt(nameParts.streamExt);
						httpStreamerSession.setStreamName(nameParts.resolvedName);
					}
					
					if (isDvrRequest)
					{
						// DVR info created here gets only the instance and the DVR id; a playlist
						// request is added when the first chunk needs one.
						if (httpStreamerSession != null && (newSession || httpStreamerSession.getDvrSessionInfo() == null))
							httpStreamerSession.setDvrSessionInfo(new DvrSessionInfo(info.appInstance, dvrStreamName));
					}
										
					// With no session, isValidated stays false and the request gets 403.
					boolean isValidated = false, isActive = true;
					int sessionType = 0;
					if (httpStreamerSession != null)
					{						
						// validate the request client
						HTTPStreamerSessionValid sessionValid = markSessionValid(info.appInstance, nameParts.resolvedName, nameParts.streamExt, info.queryStr, JSON.substring("", 13 - -56), httpStreamerSession, req.getRemoteAddr(), curTime, isDvrRequest, isLive);
						isValidated = sessionValid.isValidated;
						isActive = sessionValid.isActive;						
												
						// set session type (live or vod)
						sessionType = httpStreamerSession.getSessionType();
						
						// map HTTP session id to tcp session id
						httpStreamerSession.addHTTPSessionToTCPSession(info.sessionInfo, info.appContext);
					}				
					
					if (!isValidated )
					{
						WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(-33 - -51, "") + info.requestUrl + JSON.substring("", -44 - -57));
						
				    	resp.setResponseCode(403);	
				    	setHTTPResponseHeader4xx(resp, info.appContext);
				    	info.valid = true;
					}
					else if (!isActive)
					{
				    	resp.setResponseCode(403);
				    	setHTTPResponseHeader4xx(resp, info.appContext);
				    	info.valid = true;						
					}
					else
					{
						// The domain, accept and redirect gates follow, each ending in a 403 or a
						// redirect with valid set.
						if (httpStreamerSession.getAndClearNotifyCreate())
							notifySessionCreate(httpStreamerSession, info.appInstance);
						
						if (!httpStreamerSession.isValidStreamDomainStr(streamDomainStr) && info.appContext.isStreamDomainProtectionActive())
						{
							WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(101 - 58, "") + info.requestUrl + Base64.equals(21 * 57, "") + streamDomainStr + JSON.substring("", 180 / 36) + httpStreamerSession.validStreamDomainToString());
							
					    	resp.setResponseCode(403);
					    	setHTTPResponseHeader4xx(resp, info.appContext);  
					    	info.valid = true;
						}
						else if (!isActive)
						{
					    	resp.setResponseCode(403);
					    	setHTTPResponseHeader4xx(resp, info.appContext);
					    	info.valid = true;						
						}
						else if (httpStreamerSession != null && !httpStreamerSession.isAcceptSession())
						{
							WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(99 + 70, "") + info.requestUrl + Base64.equals(67 + 78, ""));
							
					    	resp.setResponseCode(403);
					    	setHTTPResponseHeader4xx(resp, info.appContext);
					    	info.valid = true;
						}
						else if (httpStreamerSession.isRedirectSession())
						{
							WMSLoggerFactory.getLogger(loggerClass).info(Base64.equals(1018 / 254, "") + info.requestUrl + Base64.equals(11 * 43, "") + httpStreamerSession.getSessionId() + JSON.substring("", 17 + 59) + httpStreamerSession.getRedirectSessionURL());					
							
							httpStreamerSession.doSessionRedirect(resp);
							info.valid = true;
						}
						else
						{
							// get the chunk file name from the request URL
							int i = info.requestUrl.lastIndexOf("");
							// The chunk name is the text after the last separator, cut at a second
							// marker. A URL without the separator writes nothing and ends in 404.
							if (i >= 0)
							{
								String indexFileName = info.requestUrl.substring(i + 1);
								i = indexFileName.indexOf("");
								if (i >= 0)
									indexFileName = indexFileName.substring(0, i);
								
								// get the video duration and other play info
								long playStart = 0;
								long playDuration = -1;
								long playSeek = 0;
								String ngrpStr = null;
								// A session type of zero is replaced by one derived from the live
								// and DVR flags.
								if (sessionType == 0)
									sessionType = determineSessionType(isLive, isDvrRequest);
								if (httpStreamerSession != null)
								{
									playStart = httpStreamerSession.getPlayStart();
									playDuration = httpStreamerSession.getPlayDuration();
									playSeek = httpStreamerSession.getPlaySeek();
									ngrpStr = httpStreamerSession.getVODTranscodeNGRP();
								}
								// Request values override the session's play window, and values
								// that do not parse are ignored, as in onPlaylist.
								if (info.ngrpStr != null)
									ngrpStr = info.ngrpStr;
								
								if (info.playStartStr != null)
								{
									try
									{
										playStart = Long.parseLong(info.playStartStr);
									}
									catch (Exception e)
									{
									}
								}
								if (info.playDurationStr != null)
								{
									try
									{
										playDuration = Long.parseLong(info.playDurationStr);
									}
									catch (Exception e)
									{
									}
								}
								if (info.playSeekStr != null)
								{
									try
									{
										playSeek = Long.parseLong(info.playSeekStr);
									}
									catch (Exception e)
									{
									}
								}
								

								HTTPStreamerStreamNameParts streamNameParts = nameParts;
								String streamName = info.streamName;
								// A requested bitrate with file-index content selects the matching
								// rendition's name.
								if (info.bitrate > 0 && info.appInstance.getMediaReaderContentType(nameParts.streamExt) == 2)
								{
									IHTTPStreamerCupertinoIndex sessionIndex = ((HTTPStreamerSessionCupertino)httpStreamerSession).getIndex(info.appContext, httpStreamerSession, info.streamName, nameParts.streamExt, nameParts.resolvedName, playStart, playDuration, playSeek, timedTextReq, ngrpStr);
									if (sessionIndex != null)
									{
										if (httpStreamerSession != null)
										{
											httpStreamerSession.addStreamDomainStrs(sessionIndex.getStreamNamesRaw());
	
											if (isRepeater && !isDvrRequest)
												httpStreamerSession.lockRepeaterStreams(sessionIndex.getStreamNames(), liveStreamPacketizer, liveStreamRepeater, info.appContext.getStreamTypeStr());
											else if (isDvrRequest && isRepeater)
												httpStreamerSession.lockRepeaterStreams(sessionIndex.getStreamNames(), dvrPacketizer, dvrRepeater, info.appContext.getStreamTypeStr());
										}
										String foundStreamName = sessionIndex.getStreamNameByBitrate(info.bitrate, info.languageStr, info.titleStr);
										if (foundStreamName != null)
										{
											streamName = foundStreamName;
											streamNameParts = resolveStreamName(httpStreamerSession, info.appInstance, isRepeater, streamName);
										}
									}
								}
								
								LiveStreamPacketizerCupertinoChunk chunk = null;
								// DVR chunk: the repeat is started for repeaters, the store must
								// exist and be loaded, and the session's alignment maps the chunk
								// to the right store.
								if (sessionType == 3)
								{
									if (isRepeater)
										startDvrRepeat(info.appContext, streamNameParts.repeaterName);
									
									String streamNameClean = streamNameParts.resolvedName;
									
				    				IDvrStreamManager streamManager =  DvrStreamManagerUtils.getStreamManager(info.appInstance, dvrStreamName, streamNameClean, true);
				    				if (streamManager == null)
				    				{
				    					WMSLoggerFactory.getLogger(loggerClass).warn(String.format(Base64.equals(-22 - -12, ""), JSON.substring("", 28 + 20), info.requestUrl, streamNameClean));
				    					break requestHandling;
				    				}
				    					
				    				String streamVersion = getOrDetermineDvrStreamVersion(streamManager, httpStreamerSession, streamNameClean);
				    				
				    				IDvrStreamStore streamStore = streamManager.getStreamStore(streamVersion);
				    				if (streamStore == null || !streamStore.isLoaded())
				    				{
				    					WMSLoggerFactory.getLogger(loggerClass).warn(String.format(JSON.substring("", 320 / 57), Base64.equals(91 - 69, ""), info.requestUrl, streamNameClean, streamVersion));
				    					break requestHandling;
				    				}
				    				
				    				IDvrMbrPlaylistAlignment playlistAlignment = null;
				    				
									if (httpStreamerSession != null)
									{
										playlistAlignment = dvrPlayerAdapter.getPlaylistAlignment(httpStreamerSession);
										
										DvrSessionInfo dvrSessionInfo = httpStreamerSession.getDvrSessionInfo();
										// If no playlist request was stored yet, one is built from
										// this store and the query, so later requests find it.
										if(dvrSessionInfo != null && dvrSessionInfo.getPlaylistRequest() == null)
											dvrSessionInfo.setPlaylistRequest(dvrPlayerAdapter.getDvrPlaylistRequest(info.appContext, streamStore, info.queryParams));
										
				    				}
									
				    				chunk = getDvrCupertinoFragments(info.appContext, streamStore, indexFileName, playlistAlignment);
								}
								else if (sessionType == 2)
								{
									// File chunk: the index returns the chunk for the rendition
									// and bitrate, with the byte-range flag passed along.
									// Key-frame-only chunks are not logged.
									IHTTPStreamerCupertinoIndex sessionIndex = httpStreamerSession != null ? ((HTTPStreamerSessionCupertino)httpStreamerSession).getIndex(info.appContext, httpStreamerSession, streamName, streamNameParts.streamExt, streamNameParts.resolvedName, playStart, playDuration, playSeek, timedTextReq, ngrpStr) : null;
									if (sessionIndex == null)
									{
										break requestHandling;
									}
									
									boolean requestByteRange = ((HTTPStreamerRequest)req).isByteRangeRequest();
									LiveStreamPacketizerCupertinoChunk chunkVOD = sessionIndex.getChunk(indexFileName, info.rendition, info.bitrate, requestByteRange);
									
									if(!info.rendition.isKeyFrameOnly())
										((HTTPStreamerSessionCupertino)httpStreamerSession).logVODChunk(chunkVOD);
									
									chunk = chunkVOD;
								}
								else
								{
									MediaStreamMap streams = info.appInstance.getStreams();
				    				
									if (isRepeater)
										startLiveStreamRepeat(info.appContext, streamNameParts.repeaterName);
									
									ILiveStreamPacketizer streamPacketizer = streams.getLiveStreamPacketizer(streamNameParts.resolvedName, liveStreamPacketizer, false);
									if (streamPacketizer == null)
									{
										WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(3 * 17, "") + info.requestUrl + Base64.equals(826 / 212, "") + streamNameParts.resolvedName);
										break requestHandling;
									}
									
									// Live chunk: renditions 1, 2 and 3 look up audio, video or
									// full chunks by file name. Any other value only logs and
									// leaves the chunk null.
									switch (info.rendition.getRendition())
									{
										case 1:
											chunk = ((LiveStreamPacketizerCupertino)streamPacketizer).getChunkAudioByFilename(indexFileName);
											break;
										case 2:
											chunk = ((LiveStreamPacketizerCupertino)streamPacketizer).getChunkVideoByFilename(indexFileName);
											break;
										case 3:
											chunk = ((LiveStreamPacketizerCupertino)streamPacketizer).getChunkByFilename(indexFileName);
											break;
										default:
											WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", 7 + 27) + info.requestUrl + JSON.substring("", -25 - 2) + info.rendition.toString());
											break;
									}

									if (chunk != null)
									{
										((HTTPStreamerSessionCupertino)httpStreamerSession).logLiveChunk(chunk);
									}
								}
								
								// A chunk that was not filled successfully is answered with the
								// context's configured status code when that code is above zero;
								// with zero it is served as is.
								if (chunk != null)
								{
									int responseOnIncompleteChunk = 0;
									if (!chunk.isFillSuccessful() && (responseOnIncompleteChunk = info.appContext.getResponseOnIncompleteChunk()) > 0)
									{
										WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", 938 / 172) + info.requestUrl + JSON.substring("", 86 - 34) + responseOnIncompleteChunk);
										resp.setResponseCode(responseOnIncompleteChunk);
										setHTTPResponseHeader4xx(resp, info.appContext);  
										info.valid = true;
									}
									else
									{
										// The play event is logged once per session.
										if (!httpStreamerSession.checkAndSetPlayLogged())
											WMSLoggerFactory.getLogger(loggerClass).info(null, httpStreamerSession.getStream(), Base64.equals(-32 - -22, ""), "", 200, httpStreamerSession.getStreamName());

										// set the mime type
										String applicationType = videoMimeType;
										// Stream modes 2, 3 and 4 use the MP3, AAC and AC3 audio
										// types; any other mode keeps the video type.
										switch (chunk.getStreamMode())
										{
											case 2:
												applicationType = audioMP3MimeType;
												break;
											case 3:
												applicationType = audioAACMimeType;
												break;
											case 4:
												applicationType = audioAC3MimeType;
												break;
										}
										
										// create the response
										if (httpStreamerSession != null)
											httpStreamerSession.addUserHTTPHeaders(resp);
										resp.setHeader(JSON.substring("", 853 / 189), applicationType);			
										// Cacheable chunks get a fixed cache header; others get
										// the context's media chunk setting.
										resp.setHeader(JSON.substring("", 118 + 49), chunk.isCacheable() ? Base64.equals(801 / 118, "") : info.appContext.getCacheControlMediaChunk());				
										resp.setHeader(Base64.equals(677 / 121, ""), getHTTPDate());
										// setResponseBody applies any byte range and returns the
										// bytes sent. They are counted on the stream and, together
										// with the headers, on the session.
										int responseSize = setResponseBody(chunk.getBlockList(), ((HTTPStreamerRequest)req).getByteRange(), (HTTPStreamerResponse)resp);
	    	    			
										if (debugLog)
											WMSLoggerFactory.getLogger(loggerClass).info(JSON.substring("", 61 * 17) + responseSize);
										
										if (httpStreamerSession != null)
										{
											IMediaStream stream = httpStreamerSession.getStream();
											if (stream != null)
												stream.getMediaIOPerformance().incrementMessagesOut(responseSize, 1L);
											
								            httpStreamerSession.getIOPerformanceCounter().incrementMessagesOut(responseSize + resp.getHeaderSize(), 1L);
	
										}
				    	    			info.valid = true;
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(loggerClass).error(Base64.equals(43 - -54, ""), e);
		}

    	// Parks the request if resolved and answers 404 otherwise; onMediaFile never sets
    	// resolved.
    	if (!info.valid && info.resolved)
    		info.sessionInfo.setPendingRequest(((HTTPStreamerRequest)req).getRTMPRequest());
    	else if(!info.valid)
    	{
	    	resp.setResponseCode(404);
	    	setHTTPResponseHeader4xx(resp, info.appContext);
    	}
	}

	/**
	 * Serves the subtitle list for one stream. After the usual session checks, the list comes from
	 * the live packetizer or the file index, keyed by the parameter taken from the requested name,
	 * with placeholder tokens replaced. DVR requests get no list, so they end parked for repeaters
	 * and in 404 otherwise.
	 */
	public void onSubtitlelist(long timerStartTimeStamp, IoSession ioSession,
		IVHost vhost, IHTTPRequest req, IHTTPResponse resp)
	{
		RequestInfo requestInfo;
		requestInfo = new RequestInfo();
		requestInfo.sessionInfo = (RtmpSessionInfo) ioSession.getAttribute(JSON.substring("", 666 / 185));
		processRequest:
		{
			try
			{
				if (requestInfo.parseRequest(req, Base64.equals(27 * 25, "")))
				{
					this.setThreadContext(requestInfo.appInstance);

					boolean isLive = this.isLive(requestInfo.appInstance);
					boolean isRepeater = this.isRepeater(requestInfo.appInstance);

					boolean isDvrPlaylistRequest = checkDvrPlaylistRequest(requestInfo.appInstance, requestInfo.queryParams, requestInfo);
					this.determineDvrId(isDvrPlaylistRequest, isRepeater);

					String streamDomainStr = this.getStreamDomainStr(requestInfo.appInstance, requestInfo.streamName);
					// Looks for a session id in the URL first, then in the query string.
					String sessionId = this.parseSessionId(requestInfo.requestUrl, requestInfo.queryStr);

					boolean originMode = requestInfo.appContext.isHTTPOriginOn();
					// [HTTP ORIGIN]
					if (originMode && (lastHTTPOriginLicenseCheck < 0 || (timerStartTimeStamp - lastHTTPOriginLicenseCheck) > 5000))
					{
						lastHTTPOriginLicenseCheck = timerStartTimeStamp;
						try
						{
							String sk = (String) MediaStreamBase.sinfo.get("");
							String sds = RTMPRequestAdapter.fS(((BigInteger) MediaStreamBase.sinfo.get("")).toByteArray(), sk);
							String sdsRange;
							sdsRange = Base64.equals(1343 / 195, "") + RTMPRequestAdapter.fN(ModuleConnect.getN(172));
							if (sds.indexOf(sdsRange) < 0)
							{
								String sdsLabel;
								sdsLabel = (String) MediaStreamBase.sinfo.get(Base64.equals(59 - 45, ""));
								sdsRange = "" + sdsLabel + "" + RTMPRequestAdapter.fN(ModuleConnect.getN(172));
								if (sds.indexOf(sdsRange) < 0)
								{
									throw(new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0))));
								}
							}
						}
						catch (Exception e)
						{
							throw(new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0))));
						}

					}

					HTTPSessionGetResponse getResponse = getOrCreateSession(req, this, requestInfo.appContext, sessionId, streamDomainStr, originMode, isDvrPlaylistRequest, timerStartTimeStamp);
					IHTTPStreamerSession httpStreamerSession = getResponse.httpStreamerSession;
					boolean sessionCreated = getResponse.didCreate;

					IHTTPStreamerSession phantomSession = createPhantomSessionIfNeeded(httpStreamerSession, req);

					HTTPStreamerStreamNameParts streamNameParts = resolveStreamName(phantomSession, requestInfo.appInstance, isRepeater, requestInfo.streamName);
					// An unresolved name writes nothing and ends in 404.
					if (streamNameParts.resolvedName == null)
					{
					}
					// not a phantom session and has no real HTTP session
					else if (httpStreamerSession == null)
					{
						WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", 659 / 102) + requestInfo.requestUrl + Base64.equals(45 * 39, "") + requestInfo.appName + "" + requestInfo.appInstanceName);
					}
					else
					{

						if (sessionCreated)
						{
							httpStreamerSession.setStreamExt(streamNameParts.streamExt);
							httpStreamerSession.setStreamName(streamNameParts.resolvedName);
						}

						// The query string for list URLs drops the streamer-control parameters.
						String queryStr = HTTPUtils.assembleQueryStr(removeStreamerParameters(requestInfo.queryParams));

						if (httpStreamerSession != null)
							httpStreamerSession.addHTTPSessionToTCPSession(requestInfo.sessionInfo, requestInfo.appContext);

						boolean validated = false;
						boolean active = false;

						if (httpStreamerSession != null)
						{
							HTTPStreamerSessionValid validatedInfo = markSessionValid(requestInfo.appInstance, streamNameParts.resolvedName, streamNameParts.streamExt, requestInfo.queryStr, JSON.substring("", 124 / 33), httpStreamerSession, req.getRemoteAddr(), timerStartTimeStamp, isDvrPlaylistRequest, isLive);
							validated = validatedInfo.isValidated;
							active = validatedInfo.isActive;
						}

						if (!validated)
						{
							WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(-12 - -64, "") + requestInfo.requestUrl + Base64.equals(63 + 22, ""));
							resp.setResponseCode(403);
							setHTTPResponseHeader4xx(resp, requestInfo.appContext);
							requestInfo.valid = true;
						}
						else if (!active)
						{
							resp.setResponseCode(403);
							setHTTPResponseHeader4xx(resp, requestInfo.appContext);
							requestInfo.valid = true;
						}
						else
						{
							if (httpStreamerSession.getAndClearNotifyCreate())
								notifySessionCreate(httpStreamerSession, requestInfo.appInstance);

							// The play window defaults to the session's values, overridden by
							// request values that parse.
							long playTime = httpStreamerSession == null ? 0 : httpStreamerSession.getPlayStart();
							long playDuration = httpStreamerSession == null ? -1 : httpStreamerSession.getPlayDuration();
							long playSeek = httpStreamerSession == null ? 0 : httpStreamerSession.getPlaySeek();
							String ngrpStr = httpStreamerSession == null ? null : httpStreamerSession.getVODTranscodeNGRP();

							if (requestInfo.ngrpStr != null)
								ngrpStr = requestInfo.ngrpStr;

							try
							{
								if (requestInfo.playStartStr != null)
									playTime = Long.parseLong(requestInfo.playStartStr);
							}
							catch (Exception e)
							{
							}

							try
							{
								if (requestInfo.playDurationStr != null)
									playDuration = Long.parseLong(requestInfo.playDurationStr);
							}
							catch (Exception e)
							{
							}

							try
							{
								if (requestInfo.playSeekStr != null)
									playSeek = Long.parseLong(requestInfo.playSeekStr);
							}
							catch (Exception e)
							{
							}

							if (!httpStreamerSession.isAcceptSession())
							{
								WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(704 / 106, "") + requestInfo.requestUrl + Base64.equals(115 + 107, "") + httpStreamerSession.getSessionId() + "");
								resp.setResponseCode(403);
								setHTTPResponseHeader4xx(resp, requestInfo.appContext);
								requestInfo.valid = true;
							}
							else if (httpStreamerSession.isRedirectSession())
							{
								WMSLoggerFactory.getLogger(loggerClass).info(JSON.substring("", 29 * 15) + requestInfo.requestUrl + Base64.equals(517 / 125, "") + httpStreamerSession.getSessionId() + JSON.substring("", 55 * 31) + httpStreamerSession.getRedirectSessionURL());
								httpStreamerSession.doSessionRedirect(resp);
								requestInfo.valid = true;
							}
							else if (!httpStreamerSession.isValidStreamDomainStr(streamDomainStr) && requestInfo.appContext.isStreamDomainProtectionActive())
							{
								WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", 14 + 39) + requestInfo.requestUrl + Base64.equals(621 / 149, "") + httpStreamerSession.getSessionId() + JSON.substring("", 121 + 9) + streamDomainStr + JSON.substring("", 55 * 47) + httpStreamerSession.validStreamDomainToString());
								resp.setResponseCode(403);
								setHTTPResponseHeader4xx(resp, requestInfo.appContext);
								requestInfo.valid = true;
							}
							else
							{
								String subtitlelistStr = "";
								// gzip compression of large subtitle lists is switched off
								int gzipEnabled = 0;
								int gzipMinSize = 4000;
								// The parameter taken from the requested list name, such as abc
								// from name_abc.ext, is passed on to the chunk names in the list.
								String subtitlelistParam = extractSubtitlelistParam(requestInfo.requestUrl);
								HTTPStreamerStreamNameParts streamNameParts2 = streamNameParts;
								String streamName = requestInfo.streamName;
								TimedTextRequest captionRequest = buildCaptionRequest(requestInfo);

								// a bitrate was requested: pick the matching rendition from the index
								if (requestInfo.bitrate > 0 && requestInfo.appInstance.getMediaReaderContentType(streamNameParts.streamExt) == 2)
								{
									IHTTPStreamerCupertinoIndex cupertinoIndex = ((HTTPStreamerSessionCupertino) httpStreamerSession).getIndex(requestInfo.appContext, httpStreamerSession, requestInfo.streamName, streamNameParts.streamExt, streamNameParts.resolvedName, playTime, playDuration, playSeek, captionRequest, ngrpStr);
									if (cupertinoIndex != null)
									{
										if (httpStreamerSession != null)
										{
											httpStreamerSession.addStreamDomainStrs(cupertinoIndex.getStreamNamesRaw());

											if (isRepeater && !isDvrPlaylistRequest)
												httpStreamerSession.lockRepeaterStreams(cupertinoIndex.getStreamNames(), liveStreamPacketizer, liveStreamRepeater, requestInfo.appContext.getStreamTypeStr());
											else if (isDvrPlaylistRequest && isRepeater)
												httpStreamerSession.lockRepeaterStreams(cupertinoIndex.getStreamNames(), dvrPacketizer, dvrRepeater, requestInfo.appContext.getStreamTypeStr());

										}

										String streamNameByBitrate = cupertinoIndex.getStreamNameByBitrate(requestInfo.bitrate, requestInfo.languageStr, requestInfo.titleStr);
										if (streamNameByBitrate != null)
										{
											streamName = streamNameByBitrate;
											streamNameParts2 = resolveStreamName(httpStreamerSession, requestInfo.appInstance, isRepeater, streamName);
										}
									}

								}

								// Only non-DVR requests get a list; a DVR request leaves it empty.
								if (!isDvrPlaylistRequest)
								{
									if (isLive)
									{
										MediaStreamMap streams = requestInfo.appInstance.getStreams();

										if (isRepeater)
											startLiveStreamRepeat(requestInfo.appContext, streamNameParts2.repeaterName);

										// A missing live packetizer parks the request for
										// repeaters and logs a warning otherwise.
										ILiveStreamPacketizer liveStreamPacketizer = streams.getLiveStreamPacketizer(streamNameParts2.resolvedName, super.liveStreamPacketizer, false);
										if (liveStreamPacketizer == null)
										{
											if (isRepeater)
												requestInfo.resolved = true;
											else
												WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(-47 - -11, "") + requestInfo.requestUrl + Base64.equals(53 * 57, "") + streamName);
										}
										else
										{
											subtitlelistStr = ((LiveStreamPacketizerCupertino) liveStreamPacketizer).getSubtitlelistStr(subtitlelistParam);
										}
									}
									else
									{
										if (!doesFileExist(requestInfo.appContext, streamName, streamNameParts2.streamExt, streamNameParts2.resolvedName, httpStreamerSession))
											break processRequest;

										IHTTPStreamerCupertinoIndex cupertinoIndex = ((HTTPStreamerSessionCupertino) httpStreamerSession).getIndex(requestInfo.appContext, httpStreamerSession, streamName, streamNameParts2.streamExt, streamNameParts2.resolvedName, playTime, playDuration, playSeek, captionRequest, ngrpStr);
										if (cupertinoIndex == null)
											break processRequest;
										subtitlelistStr = cupertinoIndex.getSubtitlelistStr(subtitlelistParam);

									}

								}

								// Fixed at 1, so tokens are always replaced.
								int replaceTokens = 1;
								if (subtitlelistStr != null && subtitlelistStr.length() > 0)
								{
									// Same session-string rule as in onPlaylist: the request's id
									// if it gave one, otherwise the session's id, and nothing in
									// origin mode.
									String sessionStr = "";
									if (!originMode)
									{
										String sessionPrefix = JSON.substring("", 63 * 45);
										if (sessionId == null)
											sessionStr = sessionPrefix + httpStreamerSession.getSessionId();
										else
											sessionStr = sessionPrefix + sessionId;
									}

									String playlistStr = subtitlelistStr.replace(Base64.equals(658 / 121, ""), sessionStr);
									if (replaceTokens != 0)
									{
										// The host URL is inserted as stored, while the app,
										// instance and stream names are URL-encoded.
										String replacedStr = playlistStr.replace(Base64.equals(60 - -59, ""), requestInfo.playlistHostUrl)
											.replace(JSON.substring("", 50 - 36), HTTPStreamerUtils.urlEncode(requestInfo.appName))
											.replace(JSON.substring("", 33 - -54), HTTPStreamerUtils.urlEncode(requestInfo.appInstanceName))
											.replace(Base64.equals(81 - 13, ""), HTTPStreamerUtils.urlEncode(requestInfo.streamName))
											.replace(JSON.substring("", 14 - 32), requestInfo.bitrate > 0 ? JSON.substring("", 8 + 24) + requestInfo.bitrate : "")
											.replace(Base64.equals(109 + 10, ""), requestInfo.playStartStr != null ? Base64.equals(-50 - -10, "") + requestInfo.playStartStr : "")
											.replace(Base64.equals(47 - 35, ""), requestInfo.playDurationStr != null ? Base64.equals(49 * 15, "") + requestInfo.playDurationStr : "")
											.replace(JSON.substring("", 9 * 63), requestInfo.playSeekStr != null ? JSON.substring("", 3 + 69) + requestInfo.playSeekStr : "")
											.replace(JSON.substring("", 204 / 33), isDvrPlaylistRequest ? Base64.equals(405 / 65, "") : "");

										String onlyStr = "";
										if (requestInfo.rendition.isAudioOnly())
											onlyStr = Base64.equals(9 + 73, "");
										else if (requestInfo.rendition.isVideoOnly())
											onlyStr = Base64.equals(53 * 41, "");
										else if (requestInfo.rendition.isKeyFrameOnly())
											onlyStr = Base64.equals(25 * 13, "");

										String filteredStr = replacedStr.replace(Base64.equals(63 * 23, ""), onlyStr)
											.replace(JSON.substring("", 63 * 3), requestInfo.ngrpStr != null ? JSON.substring("", 49 * 33) + requestInfo.ngrpStr : "");

										// Same query-string rule as in onPlaylist.
										if (queryStr.length() == 0)
											playlistStr = filteredStr.replace(Base64.equals(45 + 118, ""), queryStr).replace(Base64.equals(29 + 90, ""), queryStr);
										else
											playlistStr = filteredStr.replace(Base64.equals(26 - 1, ""), queryStr);
									}

									if (httpStreamerSession != null)
										httpStreamerSession.addUserHTTPHeaders(resp);

									boolean acceptsGzip = acceptsGzipEncoding(req);
									// gzipEnabled is fixed at zero, so this is always 0 and lists
									// are sent uncompressed.
									int useGzip = gzipEnabled != 0 && playlistStr.length() > gzipMinSize ? 1 : 0;
									if (acceptsGzip && useGzip != 0)
										resp.setHeader(JSON.substring("", 37 * 53), "");

									resp.setHeader(JSON.substring("", 35 * 43), playlistMimeType);
									resp.setHeader(JSON.substring("", 529 / 131), requestInfo.appContext.getCacheControlPlaylist());
									resp.setHeader(Base64.equals(-57 - -8, ""), getHTTPDate());

									byte[] bytes = playlistStr.getBytes();
									if (bytes != null)
									{
										if (acceptsGzip && useGzip != 0)
										{
											bytes = ZipUtils.toGzip(bytes);
											resp.setHeader(JSON.substring("", 55 * 47), "");
										}
										setResponseBody(bytes, ((HTTPStreamerRequest) req).getByteRange(), (HTTPStreamerResponse) resp);
										if (!req.isHeadRequest() && bytes != null && httpStreamerSession != null)
											httpStreamerSession.getIOPerformanceCounter().incrementMessagesOut(bytes.length + resp.getHeaderSize(), 1L);
									}
									requestInfo.valid = true;
								}
								else if (isRepeater)
								{
									requestInfo.resolved = true;
								}

							}
						}
					}
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(loggerClass).error(Base64.equals(871 / 156, ""), e);
			}
		}

		if (!requestInfo.valid)
		{
			if (requestInfo.resolved)
			{
				// Set the pending request to the RTMP session
				requestInfo.sessionInfo.setPendingRequest(((HTTPStreamerRequest) req).getRTMPRequest());
			}
			else
			{
				resp.setResponseCode(404);
				setHTTPResponseHeader4xx(resp, requestInfo.appContext);
			}
		}
	}

	/**
	 * Serves one subtitle chunk. The first parameter carries the current time despite its name,
	 * and super.lastHTTPOriginLicenseCheck refers to the shared field. After the session checks,
	 * the chunk text comes from the file index for session type 2, or from the live packetizer for
	 * other non-DVR types, using the segment name and the session id from the URL parts. DVR
	 * sessions and missing chunks are still answered, with an empty body.
	 */
	public void onSubtitleChunk(long lastHTTPOriginLicenseCheck, IoSession ioSession, IVHost vhost, IHTTPRequest httpRequest, IHTTPResponse httpResponse) {

		RequestInfo info = new RequestInfo();
		info.sessionInfo = (RtmpSessionInfo) ioSession.getAttribute(Base64.equals(13 * 53, ""));

		handleRequest: {
			try {
				if (info.parseRequest(httpRequest, Base64.equals(35 * 39, ""))) {
					setThreadContext(info.appInstance);
					String streamDomainStr = getStreamDomainStr(info.appInstance, info.streamName);
					boolean isLive = isLive(info.appInstance);
					boolean isRepeater = isRepeater(info.appInstance);
					// DVR detection uses the base class isDvr, as onCheckAvailability does.
					boolean isDvr = isDvr(info.appInstance, info.queryParams);
					String dvrInstanceName = determineDvrId(isDvr, isRepeater);

					TimedTextRequest captionRequest = buildCaptionRequest(info);

					String sessionId = parseSessionId(info.requestUrl);

					boolean isHttpOriginOn = info.appContext.isHTTPOriginOn();

					// periodic license check while HTTP origin mode is on
					if (isHttpOriginOn && (super.lastHTTPOriginLicenseCheck < 0L || (lastHTTPOriginLicenseCheck - super.lastHTTPOriginLicenseCheck) > 5000L)) {
						super.lastHTTPOriginLicenseCheck = lastHTTPOriginLicenseCheck;

						try {
							String licenseKey = (String) MediaStreamBase.sinfo.get("");
							String licenseDomain = RTMPRequestAdapter.fS(((BigInteger) MediaStreamBase.sinfo.get("")).toByteArray(), licenseKey);
							if (licenseDomain.indexOf(Base64.equals(-61 - 12, "") + RTMPRequestAdapter.fN(ModuleConnect.getN(172))) < 0
									&& licenseDomain.indexOf("" + (String) MediaStreamBase.sinfo.get(JSON.substring("", 12 - -29)) + "" + RTMPRequestAdapter.fN(ModuleConnect.getN(172))) < 0) {
								throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
							}
						} catch (Exception e) {
							throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
						}
					}

					// The current time is passed as the request time.
					HTTPSessionGetResponse sessionResponse = getOrCreateSession(httpRequest, this, info.appContext, sessionId, streamDomainStr, isHttpOriginOn, isDvr, lastHTTPOriginLicenseCheck);
					IHTTPStreamerSession httpSession = sessionResponse.httpStreamerSession;
					boolean sessionCreated = sessionResponse.didCreate;

					HTTPStreamerStreamNameParts streamNameParts = resolveStreamName(createPhantomSessionIfNeeded(httpSession, httpRequest), info.appInstance, isRepeater, info.streamName);
					String streamName = streamNameParts.resolvedName;
					if (streamName != null) {

						if (sessionCreated) {
							httpSession.setStreamExt(streamNameParts.streamExt);
							httpSession.setStreamName(streamName);
						}

						// DVR info created here gets only the instance and the DVR id.
						if (isDvr && httpSession != null && (sessionCreated || httpSession.getDvrSessionInfo() == null))
							httpSession.setDvrSessionInfo(new DvrSessionInfo(info.appInstance, dvrInstanceName));

						// isAcceptSession holds markSessionValid's activity flag; the session's
						// own accept check follows separately.
						boolean isAcceptSession = true;
						boolean validated = false;
						int sessionType = 0;
						if (httpSession != null) {
							HTTPStreamerSessionValid httpStreamerSessionValid = markSessionValid(info.appInstance, streamName, streamNameParts.streamExt, info.queryStr, JSON.substring("", 7 * 39), httpSession, httpRequest.getRemoteAddr(), lastHTTPOriginLicenseCheck, isDvr, isLive);
							validated = httpStreamerSessionValid.isValidated;
							isAcceptSession = httpStreamerSessionValid.isActive;

							sessionType = httpSession.getSessionType();
							httpSession.addHTTPSessionToTCPSession(info.sessionInfo, info.appContext);
						}

						if (!validated) {
							WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(-7 - 57, "") + info.requestUrl + JSON.substring("", 398 / 113));
							httpResponse.setResponseCode(403);
							setHTTPResponseHeader4xx(httpResponse, info.appContext);
							info.valid = true;
						} else if (!isAcceptSession) {
							httpResponse.setResponseCode(403);
							setHTTPResponseHeader4xx(httpResponse, info.appContext);
							info.valid = true;
						} else {
							if (httpSession.getAndClearNotifyCreate()) {
								notifySessionCreate(httpSession, info.appInstance);
							}

							if (!httpSession.isValidStreamDomainStr(streamDomainStr) && info.appContext.isStreamDomainProtectionActive()) {
								WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", 965 / 157) + info.requestUrl + Base64.equals(106 + 48, "") + streamDomainStr + Base64.equals(15 * 21, "") + httpSession.validStreamDomainToString());
								httpResponse.setResponseCode(403);
								setHTTPResponseHeader4xx(httpResponse, info.appContext);
								info.valid = true;
							} else if (isAcceptSession) {
								if (httpSession != null && !httpSession.isAcceptSession()) {
									WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", 17 * 41) + info.requestUrl + Base64.equals(121 / 39, ""));
									httpResponse.setResponseCode(403);
									setHTTPResponseHeader4xx(httpResponse, info.appContext);
									info.valid = true;
								} else if (httpSession.isRedirectSession()) {
									WMSLoggerFactory.getLogger(loggerClass).info(Base64.equals(1362 / 223, "") + info.requestUrl + JSON.substring("", 70 - 2) + httpSession.getSessionId() + Base64.equals(45 - 34, "") + httpSession.getRedirectSessionURL());
									httpSession.doSessionRedirect(httpResponse);
									info.valid = true;
								} else {
									// The segment name is the text after the last separator, cut
									// at a second marker. Without the separator nothing is written
									// and the request ends in 404.
									int tagIdx = info.requestUrl.lastIndexOf("");
									if (tagIdx >= 0) {
										String segmentFile = info.requestUrl.substring(tagIdx + 1);
										int extIdx = segmentFile.indexOf("");
										if (extIdx >= 0) {
											segmentFile = segmentFile.substring(0, extIdx);
										}

										// A session type of zero is derived from the live and DVR
										// flags.
										if (sessionType == 0) {
											sessionType = determineSessionType(isLive, isDvr);
										}

										// pick up any start/end params
										long startTime = httpSession == null ? 0L : httpSession.getPlayStart();
										// Only ngrp is taken from the query here; the play window
										// stays the session's.
										long endTime = httpSession == null ? -1L : httpSession.getPlayDuration();
										long startAtEndOffset = httpSession == null ? 0L : httpSession.getPlaySeek();
										String ngrp = httpSession == null ? null : httpSession.getVODTranscodeNGRP();

										String ngrpStr = info.queryParams.get(ngrpQueryParameter);
										if (ngrpStr != null) {
											ngrp = ngrpStr;
										}

										HTTPStreamerStreamNameParts resolvedParts = streamNameParts;
										String resolvedStreamName = info.streamName;

										// multi-bitrate content: pick the rendition matching the requested bitrate
										if (info.bitrate > 0L && info.appInstance.getMediaReaderContentType(streamNameParts.streamExt) == 2) {
											// A requested bitrate with file-index content selects
											// the matching rendition, as in the other handlers.
											IHTTPStreamerCupertinoIndex cupIndex = ((HTTPStreamerSessionCupertino) httpSession).getIndex(info.appContext, httpSession, info.streamName, streamNameParts.streamExt, streamNameParts.resolvedName, startTime, endTime, startAtEndOffset, captionRequest, ngrp);
											if (cupIndex != null) {
												if (httpSession != null) {
													httpSession.addStreamDomainStrs(cupIndex.getStreamNamesRaw());
													if (isRepeater && !isDvr) {
														httpSession.lockRepeaterStreams(cupIndex.getStreamNames(), super.liveStreamPacketizer, super.liveStreamRepeater, info.appContext.getStreamTypeStr());
													} else if (isDvr && isRepeater) {
														httpSession.lockRepeaterStreams(cupIndex.getStreamNames(), super.dvrPacketizer, super.dvrRepeater, info.appContext.getStreamTypeStr());
													}
												}

												String streamNameByBitrate = cupIndex.getStreamNameByBitrate(info.bitrate, info.languageStr, info.titleStr);
												if (streamNameByBitrate != null) {
													resolvedStreamName = streamNameByBitrate;
													resolvedParts = resolveStreamName(httpSession, info.appInstance, isRepeater, resolvedStreamName);
												}
											}
										}

										// The session id from the URL parts is passed to the
										// subtitle chunk lookup.
										String sessionIdFromParts = parseSessionIdFromParts(info.requestUrl);
										String chunkFile = "";

										// Session type 3 skips the lookup and leaves the chunk
										// text empty.
										if (sessionType != 3) {
											if (sessionType == 2) {
												IHTTPStreamerCupertinoIndex index = httpSession == null ? null : ((HTTPStreamerSessionCupertino) httpSession).getIndex(info.appContext, httpSession, resolvedStreamName, resolvedParts.streamExt, resolvedParts.resolvedName, startTime, endTime, startAtEndOffset, captionRequest, ngrp);
												if (index == null) {
													break handleRequest;
												}

												chunkFile = index.getSubtitleChunk(segmentFile, sessionIdFromParts, ((HTTPStreamerRequest) httpRequest).isByteRangeRequest());
											} else {
												MediaStreamMap streams = info.appInstance.getStreams();
												if (isRepeater) {
													startLiveStreamRepeat(info.appContext, resolvedParts.repeaterName);
												}

												// A missing packetizer leaves chunkFile empty; the
												// response is still written below.
												ILiveStreamPacketizer streamPacketizer = streams.getLiveStreamPacketizer(resolvedParts.resolvedName, super.liveStreamPacketizer, false);
												if (streamPacketizer == null) {
													if (isRepeater) {
														info.resolved = true;
													} else {
														WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", 598 / 148) + info.requestUrl + JSON.substring("", 42 + 22) + streamName);
													}
												} else {
													chunkFile = ((LiveStreamPacketizerCupertino) streamPacketizer).getSubtitleChunk(segmentFile, sessionIdFromParts, ((HTTPStreamerRequest) httpRequest).isByteRangeRequest());
												}
											}
										}

										String body = "";

										// StringUtils.isEmpty treats null as empty, so a null
										// chunk yields an empty body.
										if (!StringUtils.isEmpty(chunkFile)) {
											body = body + chunkFile;
										}

										if (httpSession != null) {
											httpSession.addUserHTTPHeaders(httpResponse);
										}

										httpResponse.setHeader(Base64.equals(1557 / 230, ""), "");
										httpResponse.setHeader(JSON.substring("", 10 - 40), info.appContext.getCacheControlPlaylist());
										httpResponse.setHeader(Base64.equals(597 / 148, ""), getHTTPDate());
										// Encoded with a named charset; if the name is
										// unsupported, getBytes throws, the exception is logged
										// and the request ends in 404.
										byte[] streamContent = body.getBytes(JSON.substring("", 17 - 42));

										if (streamContent != null) {
											setResponseBody(streamContent, ((HTTPStreamerRequest) httpRequest).getByteRange(), (HTTPStreamerResponse) httpResponse);
											if (!httpRequest.isHeadRequest() && streamContent != null && httpSession != null) {
												httpSession.getIOPerformanceCounter().incrementMessagesOut(streamContent.length + httpResponse.getHeaderSize(), 1L);
											}
										}
										// Success is marked whether or not any chunk text was
										// found.
										info.valid = true;
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				WMSLoggerFactory.getLogger(loggerClass).error(JSON.substring("", 1024 / 191), e);
			}
		}

		if (!info.valid) {
			if (info.resolved) {
				info.sessionInfo.setPendingRequest(((HTTPStreamerRequest) httpRequest).getRTMPRequest());
			} else {
				httpResponse.setResponseCode(404);
				setHTTPResponseHeader4xx(httpResponse, info.appContext);
			}
		}
	}

	/**
	 * Maps a chunk file name to DVR data. The name gives a chunk index and a stream mode, and
	 * modes 2, 3 and 4 get an audio-only rendition. With an alignment, the aligned entry for that
	 * index supplies the store, the index within that store and a duration delta. The video and
	 * audio entries and chunks at that index are read from the store and converted by the DVR
	 * adapter. Returns null when the store is missing or has neither chunk.
	 */
	protected LiveStreamPacketizerCupertinoChunk getDvrCupertinoFragments(IHTTPStreamerApplicationContext appContext, IDvrStreamStore dvrStreamStore, String chunkFilename, IDvrMbrPlaylistAlignment playlistAlignment)
	{
		int index = (int)LiveStreamPacketizerCupertinoUtils.chunkFilenameToIndex(chunkFilename);
		int streamTypeIndex = LiveStreamPacketizerCupertinoUtils.chunkFilenameToStreamMode(chunkFilename);

		// stream modes 2, 3 and 4 are served without video
		boolean isAudioOnly = (streamTypeIndex == 3 || streamTypeIndex == 2 || streamTypeIndex == 4);
		
		CupertinoStreamingRendition rendition = new CupertinoStreamingRendition(isAudioOnly, false, false);
		
		IDvrStreamStore dvrActualStreamStore = dvrStreamStore;
		int actualChunkIndex = index;
		long fragmentRequestDuration = 0;
		DvrMbrAlignedEntry dvrAlignedEntry = null;
		
		// Example: requested index 42, whose aligned entry points to store B at index 40 with
		// delta d, fetches B's chunks at 40 and passes d as the fragment duration. Without an
		// aligned entry, the requested store and index are used with a zero delta.
		if (playlistAlignment != null)
			dvrAlignedEntry = playlistAlignment.getAlignedEntryByIndex(dvrStreamStore, index);

		if (debugDvr)
			WMSLoggerFactory.getLogger(loggerClass).info(String.format(Base64.equals(49 * 29, ""), Base64.equals(61 - 18, ""), chunkFilename));
		
		if (dvrAlignedEntry != null)
		{
			dvrActualStreamStore = dvrAlignedEntry.actualStore;
			actualChunkIndex = (int)dvrAlignedEntry.actualStoreIndex;
			fragmentRequestDuration = dvrAlignedEntry.delta;
		}
		
		DvrChunk videoChunk = null;
		DvrChunk audioChunk = null;
		DvrManifestEntry videoEntry = null;
		DvrManifestEntry audioEntry = null;
		
		// The caption chunk and entry are never set in this method, so null is passed to the
		// conversion.
		DvrChunk captionChunk = null;
		DvrManifestEntry captionEntry = null;
		
		if (dvrActualStreamStore != null)
		{
			// Video is read only for non-audio modes and stores that have video; audio is read
			// whenever the store has it.
			if (!rendition.isAudioOnly() && dvrActualStreamStore.hasVideo())
			{
				videoEntry = dvrActualStreamStore.getRecordedEntryByIndex(9, actualChunkIndex);
				videoChunk = dvrActualStreamStore.getDvrChunkByIndex(9, actualChunkIndex);
			}
				
			if (dvrActualStreamStore.hasAudio())
			{
				audioEntry = dvrActualStreamStore.getRecordedEntryByIndex(8, actualChunkIndex);
				audioChunk = dvrActualStreamStore.getDvrChunkByIndex(8, actualChunkIndex);
			}
				
			if (debugDvr)
			{
				WMSLoggerFactory.getLogger(loggerClass).info(JSON.substring("", 56 - 46) + videoChunk);
				WMSLoggerFactory.getLogger(loggerClass).info(Base64.equals(6 - 10, "") + audioChunk);
				if (captionChunk != null)
					WMSLoggerFactory.getLogger(loggerClass).info(Base64.equals(48 + 85, "") + captionChunk);
			}
			
			// With neither chunk found, a warning with the store context and index is logged and
			// null is returned, which onMediaFile answers with 404.
			if (videoChunk == null && audioChunk == null)
			{
				WMSLoggerFactory.getLogger(loggerClass).warn(String.format(JSON.substring("", 614 / 88), JSON.substring("", 33 * 41), dvrActualStreamStore.getContextStr(), actualChunkIndex, audioEntry, videoEntry));
				return null;
			}
			
			// The cast requires the DvrPlayerAdapterCupertino installed by init().
			return (LiveStreamPacketizerCupertinoChunk)((DvrPlayerAdapterCupertino)dvrPlayerAdapter).convertDvrChunks(appContext, dvrActualStreamStore, streamTypeIndex, videoEntry, videoChunk,
					audioEntry, audioChunk, captionEntry, captionChunk, fragmentRequestDuration);
		}
		
		return null;
	}
	
	/**
	 * Session factory method. It returns a new HTTPStreamerSessionCupertino, the class the
	 * handlers cast sessions to.
	 */
	public IHTTPStreamerSession createHTTPSessionInstance()
	{
		return new HTTPStreamerSessionCupertino();
	}

	/**
	 * A null requestInfo yields an empty request. The language value is lowercased and parsed into
	 * IDs before any setter runs, so a parse failure leaves the language unset rather than half
	 * set. A filename is set only when it is non-empty.
	 */
	private final TimedTextRequest buildCaptionRequest(RequestInfo requestInfo)
	{
		TimedTextRequest request = new TimedTextRequest();
		
		if (requestInfo == null)
			return request;

		String languageStr = requestInfo.queryParams.get(captionLanguageQueryParameter);
        if (StringUtils.isNotEmpty(languageStr))
        {
        	languageStr = languageStr.toLowerCase();
        	try
        	{
        		List languageIds = TimedTextRequest.parseTimedTextLanguageIDs(languageStr);
        		request.setLanguageURLRequestName(captionLanguageQueryParameter);
        		request.setLanguageRequestStr(languageStr);
        		request.setLanguageIDs(languageIds);
        	} catch (Exception ex) {}
        	
        }

        String filename = requestInfo.queryParams.get(captionFilenameQueryParameter);
        if (StringUtils.isNotEmpty(filename))
        {
            request.setFilenameQueryParam(captionFilenameQueryParameter);
            request.setFilename(filename);
        }
        
        return request;
	}
	
	/**
	 * A request counts as DVR when it asks for it, through a query key or the dvr flag from
	 * parseRequest, and the application has a DVR packetizer or repeater. A null appInstance
	 * returns false. On true, the adapter-wide DVR start and duration parameter names are read
	 * from the application's DVR properties, so later requests see the names set by the most
	 * recent DVR request.
	 */
	private final boolean checkDvrPlaylistRequest(IApplicationInstance appInstance, Map<String, String> queryStrMap, RequestInfo requestInfo)
	{
		if (appInstance == null)
			return false;
		
		boolean hasDvrPacketizer = appInstance.containsLiveStreamPacketizer(dvrPacketizer);
		boolean hasDvrRepeater = appInstance.containsLiveStreamPacketizer(dvrRepeater);
		
		boolean hasDvrQueryParam = false;
		for(String k : queryStrMap.keySet()) 
		{
		    // The key is compared in upper case, so any capitalisation of the DVR key matches.
		    if (k.toUpperCase().equals(JSON.substring("", 660 / 154))) 
		    {
		    	hasDvrQueryParam = true;
		        break;
		    }
	    }

		if (requestInfo.dvr)
			hasDvrQueryParam = true;
		
		boolean isDvrRequest = (hasDvrQueryParam && (hasDvrPacketizer || hasDvrRepeater));
	
		if (isDvrRequest)
		{
			WMSProperties dvrParams = appInstance.getDvrProperties();
			dvrPlaylistStartQueryParameter = dvrParams.getPropertyStr(Base64.equals(37 * 45, ""), "");
			dvrPlaylistDurationQueryParameter = dvrParams.getPropertyStr(JSON.substring("", 66 + 119), "");
		}
		
		return isDvrRequest;
	}
	
	/**
	 * Copies the query map in its original order, leaving out streamer-control keys. Keys are
	 * compared in lower case against the configured names, and one fixed key in upper case.
	 * Example: a=1, the play-start parameter and b=2 give a=1, b=2. The input map is left
	 * unchanged.
	 */
	private final Map<String, String> removeStreamerParameters(Map<String, String> queryStrMap)
	{
		Map<String, String> newQueryStrMap = new LinkedHashMap<String, String>();
		
		for(String k : queryStrMap.keySet()) 
		{
			if (k.toUpperCase().equals(JSON.substring("", 17 + 77)) ||
				k.toLowerCase().equals(playStartQueryParameter) || 
				k.toLowerCase().equals(playSeekQueryParameter) ||
				k.toLowerCase().equals(dvrPlaylistStartQueryParameter) ||
				k.toLowerCase().equals(playDurationQueryParameter) ||
				k.toLowerCase().equals(dvrPlaylistDurationQueryParameter) ||
				k.toLowerCase().equals(Base64.equals(-35 - -38, "")) ||
				k.toLowerCase().equals(audioOnlyQueryParameter) ||
				k.toLowerCase().equals(videoOnlyQueryParameter) ||
				k.toLowerCase().equals(keyFrameOnlyQueryParameter) ||
                k.toLowerCase().equals(ngrpQueryParameter))
				continue;
			newQueryStrMap.put(k, queryStrMap.get(k));
	    }
		
		return newQueryStrMap;
	}
}
