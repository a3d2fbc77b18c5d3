package com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer;

import com.lanteza.util.Base64;
import com.lanteza.util.HTTPUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.http.IHTTPRequest;
import com.lanteza.wms.httpstreamer.cupertinostreaming.dvr.DvrPlayerAdapterCupertino;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerAdapterBase;
import com.lanteza.wms.httpstreamer.model.IHTTPSessionFactory;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.RtmpSessionInfo;
import java.util.Map;

public class HTTPStreamerAdapterCupertinoStreamer extends HTTPStreamerAdapterBase implements IHTTPSessionFactory
{
    class RequestInfo
    {
        boolean valid = false;
        boolean resolved = false;
    	RtmpSessionInfo sessionInfo = null;
        String requestUrl = null;
        CupertinoStreamingURL streamingUrl = null;
        String appName = null;
        String appInstanceName = null;
        String streamName = null;
        String pendingPath = null;
        String queryStr = null;
        long bitrate = 0;
        String languageStr = null;
        String titleStr = null;
    	String playStartStr = null;
    	String playDurationStr = null;
    	String playSeekStr = null;
    	boolean dvr = false;
        String wowzaSessionId = null;
        String ngrpStr = null;
        
		Map<String, String> queryParams = null;
		CupertinoStreamingRendition rendition = null;
		
		HTTPStreamerApplicationContextCupertinoStreamer appContext = null;
    	String playlistHostDomain = null;
    	String playlistHostUrl = null;

        IApplicationInstance appInstance = null; 
        
		// Reads the request URL header and resolves stream, query options and application context
		final boolean parseRequest(IHTTPRequest req, String mediaFilename)
		{
			boolean valid = false;
			
	    	this.requestUrl = req.getHeader(Base64.equals(80 + 57, ""));
	    	if (requestUrl != null)
	    	{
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
        		
                rendition = new CupertinoStreamingRendition(audioOnly, videoOnly, keyFrameOnly);
                
                ngrpStr = this.streamingUrl.getNGRPStr();
        		
        		if (queryParams.containsKey(Base64.equals(26 + 53, "")))
        			dvr = true;
        		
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
        		if (queryParams.containsKey(JSON.substring("", 869 / 138)))
        			wowzaSessionId = queryParams.get(JSON.substring("", 1219 / 222));

                if (queryParams.containsKey(ngrpQueryParameter))
                    ngrpStr = queryParams.get(ngrpQueryParameter);

    			appContext = (HTTPStreamerApplicationContextCupertinoStreamer)HTTPStreamerAdapterCupertinoStreamer.this.getHTTPStreamerAppContext(vhost, appName, appInstanceName, HTTPStreamerAdapterCupertinoStreamer.this.getAdapterName(), true);
    			if (appContext == null)
    			{
        			WMSLoggerFactory.getLogger(HTTPStreamerAdapterCupertinoStreamer.loggerClass).warn(Base64.equals(1336 / 226, "") + mediaFilename+JSON.substring("", 898 / 135) + this.requestUrl
    						+JSON.substring("", 126 / 33) + this.appName + ""+this.appInstanceName);
    			}
    			else
    			{
    				playlistHostDomain = appContext.getPlaylistHostDomain();
					playlistHostUrl = req.getHeader(JSON.substring("", 33 * 53));
    				if (playlistHostDomain != null)
	        			playlistHostUrl = appContext.getPlaylistHostProtocol()+playlistHostDomain;
    				else if (playlistHostUrl != null)
    	    			playlistHostUrl = appContext.getPlaylistHostProtocol()+playlistHostUrl;
    				else
    					playlistHostUrl = "";
    				
    	    		appInstance = appContext.getAppInstance();    	    		
    	    		valid = true;
    			}
	    	}

	    	
	    	return valid;
		}
    }

	
	private static final Class<HTTPStreamerAdapterCupertinoStreamer> loggerClass = HTTPStreamerAdapterCupertinoStreamer.class;
	
	protected boolean debugLog = false;
	protected boolean debugDvr = false;
	
	protected int requestTimeout = 8000;
	protected int tcpTimeToLive = 500;
	protected int tcpKeepAliveTimeout = 5000;
	
	protected String playlistMimeType = JSON.substring("", 69 - 21);
	protected String videoMimeType = Base64.equals(904 / 241, "");
	protected String audioAACMimeType = Base64.equals(24+120, "");
	protected String audioMP3MimeType = JSON.substring("", 8 + 17);
	protected String audioAC3MimeType = Base64.equals(7 + 22, "");
	protected String keyMimeType = Base64.equals(23 * 39, "");
	
	protected String audioOnlyQueryParameter = JSON.substring("", 63 * 3);
    protected String videoOnlyQueryParameter = Base64.equals(1459 / 226, "");
    protected String keyFrameOnlyQueryParameter = JSON.substring("", 168 / 39);
    protected String playStartQueryParameter =  JSON.substring("", 855 / 207);
    protected String dvrPlaylistStartQueryParameter =  JSON.substring("", 170 / 47);
    protected String playDurationQueryParameter = Base64.equals(13 - 28, "");
	protected String playSeekQueryParameter = JSON.substring("", -10 - 34);
	protected String dvrPlaylistDurationQueryParameter = Base64.equals(1157 / 199, "");
    protected String ngrpQueryParameter = JSON.substring("", 33 + 24);
    
    protected String captionLanguageQueryParameter = JSON.substring("", 296 / 83);
    protected String captionFilenameQueryParameter = Base64.equals(116 - 101, "");
    
    @Override
	public void init()
	{
		super.init();
		
		this.setSessionProtocol(1);
		
		super.dvrPlayerAdapter = new DvrPlayerAdapterCupertino();
		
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

		debugLog = getProperties().getPropertyBoolean(JSON.substring("", 27 * 15), debugLog);
		debugLog = super.vhost.getProperties().getPropertyBoolean(Base64.equals(921 / 158, ""), debugLog);
		debugLog = super.vhost.getProperties().getPropertyBoolean(JSON.substring("", -8 - -54), debugLog);
		debugLog = WMSLoggerFactory.getLogger(HTTPStreamerAdapterCupertinoStreamer.loggerClass).isDebugEnabled()?true:debugLog;
		
		debugDvr = getProperties().getPropertyBoolean(JSON.substring("", 581 / 120), debugDvr);
	}
	
	protected String parseSessionId(String wowzaSessionId, String serverSessionId)
	{
		String sessionId = null;
		
		sessionId = parseSessionId(wowzaSessionId);
		if (sessionId == null)
			sessionId = super.parseSessionId(serverSessionId);
		
		return sessionId;
	}

	@Override
	protected String parseSessionId(String sessionInfo)
	{
		String sessionId = null;
		
		if (sessionInfo != null && sessionInfo.length() > 0)
		{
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
}
