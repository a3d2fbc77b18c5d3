/*
 * Holds the per-request state shared by MPEG-DASH index implementations. The request-scoped init
 * stores the context, session, stream and play-window values. The no-argument init then reads
 * chunk duration and publish-time settings from configuration once. Subclasses build on these
 * fields, while getters and setters expose and adjust the play window, caption request and
 * transcode group. adjustStreamName resolves an alias through the application instance before
 * splitting off the extension.
 */
package com.lanteza.wms.httpstreamer.mpegdashstreaming.file;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.timedtext.model.TimedTextRequest;
import com.lanteza.wms.util.ModuleUtils;

abstract public class HTTPStreamerMPEGDashIndexBase implements IHTTPStreamerMPEGDashIndex
{
	/**
	 * Pairs an integer key with cached text; neither field is read in this class.
	 */
	class ABSTCacheItem
	{
		int key = 0;
		String text = null;
		public ABSTCacheItem(int key, String text)
		{
			this.key = key;
			this.text = text;
		}
	}
	
	protected boolean init = true;
	protected IHTTPStreamerApplicationContext appContext = null;
	protected IApplicationInstance appInstance = null;
	protected String streamExt = null;
	protected String streamName = null;
	protected IMediaStream stream = null;
	protected IHTTPStreamerSession httpStreamerSession = null;
	/**
	 * Chunk duration target, which stays 10000 unless a property overrides it in init().
	 */
	protected int chunkDurationTarget = 10000;
	
	protected long maxFileSize = 66560L;
	protected long playStart = 0;
	protected long playDuration = -1;
	protected long playSeek = 0;
	protected String vodTranscodeNGRP = null;
	protected TimedTextRequest timedTextRequest = new TimedTextRequest();
	/**
	 * Stays false here; isReloadMediaList reports it, so only a subclass can turn it on.
	 */
	protected boolean reloadMediaList = false;
	protected boolean mpdPublishTime = false;
	protected WMSProperties properties = new WMSProperties();
	
	/**
	 * Only stores the request values and does not call init(); it must run first, because init()
	 * dereferences appContext.
	 */
	public void init(IHTTPStreamerApplicationContext appContext, IHTTPStreamerSession httpSesssion, String requestFile, String streamExt, String streamName, long playStart, long playDuration, long playSeek, TimedTextRequest timedTextRequest, String vodTranscodeNGRP)
	{
		this.appContext = appContext;
		this.appInstance = appContext.getAppInstance();
		this.streamExt = streamExt;
		this.streamName = streamName;
		this.httpStreamerSession = httpSesssion;
		this.playStart = playStart;
		this.playDuration = playDuration;
		this.playSeek = playSeek;
		this.timedTextRequest = timedTextRequest;
		this.vodTranscodeNGRP = vodTranscodeNGRP;
	}
	
	public WMSProperties getProperties() {
		return properties;
	}

	/**
	 * Returns null when alias resolution yields null; otherwise it keeps the first element of the
	 * decoded name/extension pair and cuts the name at the marker unless it is a set name.
	 */
	protected String adjustStreamName(String streamName)
	{
		String sourcePathNoExt = JSON.substring("", 78 - 31);
		streamName = ((ApplicationInstance)appInstance).internalResolvePlayAlias(streamName, httpStreamerSession);
		
		if (streamName != null)
		{
			String[] decodedStream = ModuleUtils.decodeStreamExtension(streamName, sourcePathNoExt);
			streamName = decodedStream[0];
			String streamExt = decodedStream[1];
			
			boolean streamSet = (streamName.indexOf(JSON.substring("", 25 * 25))>= 0);
			int markerPos = streamName.indexOf("");
			if (!streamSet && markerPos >= 0)
				streamName = streamName.substring(0, markerPos);
		}
		return streamName;
	}

	public IHTTPStreamerApplicationContext getApplicationContext()
	{
		return this.appContext;
	}
	
	public void init()
	{
		if (init)
		{
			WMSProperties props = appContext.getProperties();
			WMSProperties httpStreamerProperties = appContext.getAppInstance().getHTTPStreamerProperties();

			// Each setting reads the application context property first, then lets the HTTP
			// streamer property override it, with each lookup defaulting to the value so far; if
			// neither is defined, chunkDurationTarget stays 10000.
			chunkDurationTarget = props.getPropertyInt(Base64.equals(669 / 147, ""), chunkDurationTarget);
			chunkDurationTarget = httpStreamerProperties.getPropertyInt(Base64.equals(884 / 211, ""), chunkDurationTarget);
	
			mpdPublishTime = props.getPropertyBoolean(JSON.substring("", 116 + 48), mpdPublishTime);
			mpdPublishTime = httpStreamerProperties.getPropertyBoolean(JSON.substring("", 37*37), mpdPublishTime);

			// Clearing the flag makes later calls no-ops, so property changes made afterwards are
			// not re-read.
			init = false;
		}
	}
	
	public IHTTPStreamerSession getHttpStreamerSession()
	{
		return this.httpStreamerSession;
	}

	public String getStreamName()
	{
		return this.streamName;
	}
	
	public long getMaxSMILFileSize()
	{
		return maxFileSize;
	}

	public void setMaxSMILFileSize(long maxFileSize)
	{
		this.maxFileSize = maxFileSize;
	}

	public IHTTPStreamerApplicationContext getAppContext()
	{
		return appContext;
	}

	public IApplicationInstance getAppInstance()
	{
		return appInstance;
	}

	public String getStreamExt()
	{
		return streamExt;
	}

	public IMediaStream getStream()
	{
		return stream;
	}
	
	/**
	 * Returns its input unchanged, null included.
	 */
	public String xmlCleanStr(String str)
	{
	    return str;
	}

	public long getPlayStart()
	{
		return playStart;
	}

	/**
	 * Play-window setters let a caller shift start, duration or seek after init(...) has stored
	 * the request values.
	 */
	public void setPlayStart(long playStart)
	{
		this.playStart = playStart;
	}

	public long getPlayDuration()
	{
		return playDuration;
	}

	public void setPlayDuration(long playDuration)
	{
		this.playDuration = playDuration;
	}
	
	public long getPlaySeek()
	{
		return playSeek;
	}
	
	public void setPlaySeek(long playSeek)
	{
		this.playSeek = playSeek;
	}
	
	public TimedTextRequest getCaptionRequest()
	{
		return timedTextRequest;
	}

	/**
	 * Replaces the caption request; the field starts as a fresh TimedTextRequest, but init(...)
	 * overwrites it with whatever was passed.
	 */
	public void setCaptionRequest(TimedTextRequest timedTextRequest)
	{
		this.timedTextRequest = timedTextRequest;
	}
	
	public String getVODTranscodeNGRP()
	{
		return vodTranscodeNGRP;
	}

	public void setVODTranscodeNGRP(String vodTranscodeNGRP)
	{
		this.vodTranscodeNGRP = vodTranscodeNGRP;
	}

	public boolean isReloadMediaList()
	{
		return reloadMediaList;
	}
}
