package com.lanteza.wms.httpstreamer.model;

import com.lanteza.util.Base64;
import com.lanteza.util.IFasterByteArrayWriteReference;
import com.lanteza.util.IPacketFragment;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.dvr.DvrStreamManagerUtils;
import com.lanteza.wms.dvr.IDvrPlayerAdapter;
import com.lanteza.wms.dvr.IDvrStreamManager;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.http.IHTTPRequest;
import com.lanteza.wms.http.IHTTPResponse;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacaster.MediaCasterItem;
import com.lanteza.wms.mediacaster.wowza.LiveMediaStreamURL;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamPlay;
import com.lanteza.wms.stream.MediaReaderFactory;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.stream.MediaStreamDisconnected;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.mediacaster.MediaStreamMediaCasterUtils;
import com.lanteza.wms.timedtext.model.ISO639LanguageMapping;
import com.lanteza.wms.timedtext.model.TimedTextLanguageUtils;
import com.lanteza.wms.transcoder.util.TranscoderVODUtils;
import com.lanteza.wms.transcoder.vod.TranscoderVODSession;
import com.lanteza.wms.util.MediaListUtils;
import com.lanteza.wms.util.ModuleUtils;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostWorkerThread;

import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReadWriteLock;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;

public abstract class HTTPStreamerAdapterBase implements IHTTPStreamerAdapter
{
	private static final Class<HTTPStreamerAdapterBase> adapterClass = HTTPStreamerAdapterBase.class;
	

	
	/**
	 * Classifies a request-filter pattern once, in the constructor, into a filter type plus the
	 * text to compare, so that matches only has to run one string test per request. The
	 * constructor tests the pattern in a fixed order: an empty pattern matches everything, then
	 * patterns with a marker at both ends, at the start only, and at the end only. Each marker is
	 * one character, and it is stripped from matchText.
	 */
	class QuickFilter
	{
		public static final int FILTER_UNKNOWN = -1;
		public static final int FILTER_STARTSWITH = 1;
		public static final int FILTER_ENDSWITH = 2;
		public static final int FILTER_REGEX = 3;
		public static final int FILTER_MATCHALL = 4;
		public static final int FILTER_CONTAINS = 5;
		
		private String pattern = null;
		private String matchText = null;
		private int filterType = FILTER_UNKNOWN;
		
		public QuickFilter(String pattern)
		{
			this.pattern = pattern;
			if (pattern.equals(""))
			{
				filterType = FILTER_MATCHALL;
			}
			else
			{
				if (pattern.startsWith("") && pattern.endsWith(""))
				{
					filterType = FILTER_CONTAINS;
					matchText = this.pattern.substring(1, this.pattern.length() - 1);
				}
				else if (pattern.startsWith(""))
				{
					filterType = FILTER_ENDSWITH;
					matchText = this.pattern.substring(1);
				}
				else if (pattern.endsWith(""))
				{
					filterType = FILTER_STARTSWITH;
					matchText = this.pattern.substring(0, this.pattern.length() - 1);
				}
				else
				{
					// No branch applied, so filterType stays FILTER_UNKNOWN, and matches will
					// return false for every path after this warning.
					WMSLoggerFactory.getLogger(adapterClass).warn(Base64.equals(98 + 51, "") + pattern);
				}
			}
		}
		
		/**
		 * A null text throws on the string cases. Any type without a case here, FILTER_UNKNOWN
		 * included, yields false.
		 */
		final boolean matches(String text)
		{
			switch (filterType)
			{
				case FILTER_STARTSWITH:
					return text.startsWith(matchText); 
				case FILTER_ENDSWITH:
					return text.endsWith(matchText);
				case FILTER_MATCHALL:
					return true;
				case FILTER_CONTAINS:
					return text.indexOf(matchText) >= 0;
			}
			return false;
		}
	}

	/**
	 * setProperties merges into this map, so a key missing from a later call keeps its earlier
	 * value.
	 */
	protected WMSProperties properties = new WMSProperties();
	
	protected HTTPStreamerItem httpStreamerItem = null;
	
	protected IVHost vhost = null;
	
	/**
	 * Filled by init from the item's request filter. canHandle returns true on the first filter
	 * that matches.
	 */
	protected List<QuickFilter> filters = new ArrayList<QuickFilter>();
	
	protected String liveStreamPacketizer = null;
	protected String liveStreamRepeater = null;
	
	/**
	 * isDvr and isRepeater look these names up in the application instance's packetizer list, and
	 * markSessionValid assigns them to streams that use the DVR packetizer.
	 */
	protected String dvrPacketizer = Base64.equals(57 * 19, "");
	protected String dvrRepeater = Base64.equals(1286 / 196, "");
	
	/**
	 * A new session gets this timeout when it is created. markSessionValid raises it to
	 * validSessionTimeout once the session is validated. init can override both values from the
	 * adapter properties.
	 */
	protected int newSessionTimeout = 3000;
	protected int validSessionTimeout = 12000;
	protected String httpStreamerAdapterName = null;
	protected String ID = "";
	/**
	 * Formats in GMT with the US locale. getHTTPDate uses it for each date string it builds.
	 */
	protected FastDateFormat fastDateFormat = FastDateFormat.getInstance(JSON.substring("", 30 - -28), SystemUtils.gmtTimeZone, Locale.US);
	public static final String PROP_PLAY_DURATION_QUERY_PARAMETER = "";
	public static final String PROP_PLAY_START_QUERY_PARAMETER = "";
	public static final String PROP_PLAY_SEEK_QUERY_PARAMETER = "";
	public static final String PROP_TRANSCODE_NGRP_QUERY_PARAMETER = "";
	public static final String PROP_DVR_PLAYLIST_DURATION_QUERY_PARAMETER = "";
	public static final String PROP_DVR_PLAYLIST_START_QUERY_PARAMETER = "";
	public static final String QUERYSTR_SESSIONID = "";
	public static final String QUERYSTR_AUDIOONLY = "";
	public static final String QUERYSTR_VIDEOONLY = "";
	public static final String QUERYSTR_KEYFRAMEONLY = "";
	public static final String QUERYSTR_PLAYSTART = "";
	public static final String QUERYSTR_PLAYSEEK = "";
	public static final String QUERYSTR_DVRPLAYLISTSTART = "";
	public static final String QUERYSTR_PLAYDURATION = "";
	public static final String QUERYSTR_DVRPLAYLISTDURATION = "";
	public static final String QUERYSTR_NGRP = "";
	public static final String DATEFORMAT = "";
	
	/**
	 * determineDvrStreamVersion calls this without a null check. If it is unset, that call throws,
	 * and the exception is caught and logged, so the result is a null version.
	 */
	protected IDvrPlayerAdapter dvrPlayerAdapter;
	/**
	 * Stays -1 until setSessionProtocol is called. getOrCreateSession turns it into a protocol
	 * name inside the session-type string.
	 */
	protected int sessionProtocol = -1;
	
	protected long lastHTTPOriginLicenseCheck = -1;
	/**
	 * Captured from the vhost's session registry in init. Session lookup, session creation and
	 * session validation all synchronize on this one object.
	 */
	protected Object httpSessionLock = null;

	/**
	 * createStream receives one of these two names, chosen by whether the application instance
	 * acts as a repeater.
	 */
	protected String streamTypeBaseStr = "";
	protected String streamTypeRepeaterStr = "";

	@Override
	public WMSProperties getProperties()
	{
		return properties;
	}
	
	@Override
	public void setProperties(WMSProperties properties)
	{
		this.properties.putAll(properties);
	}
	
	@Override
	public HTTPStreamerItem getHTTPStreamerItem()
	{
		return httpStreamerItem;
	}
	
	@Override
	public void setHTTPStreamerItem(HTTPStreamerItem item)
	{
		this.httpStreamerItem = item;
	}
	
	@Override
	public IVHost getVHost()
	{
		return vhost;
	}
	
	@Override
	public void setVHost(IVHost vhost) 
	{
		this.vhost = vhost;
	}
	
	/**
	 * Builds the QuickFilters first, then copies the packetizer, repeater and adapter names from
	 * the item. After that it captures the session lock and reads the timeouts and stream type
	 * strings from the properties, using the current field values as defaults.
	 */
	@Override
	public void init()
	{
		if (httpStreamerItem != null)
		{
			String filterRequestStr = httpStreamerItem.getRequestFilter();
			if (filterRequestStr != null)
			{
				// After trimming, blank pieces are skipped, so repeated separators or trailing
				// separators add no filter.
				String[] matches = filterRequestStr.split(Base64.equals(-39 - 21, ""));
				for(int i=0;i<matches.length;i++)
				{
					String filter = matches[i].trim();
					if (filter.length() > 0)
						this.filters.add(new QuickFilter(filter));
				}
			}
		}
		// From here on httpStreamerItem and vhost are dereferenced directly, so both must already
		// be set.
		this.liveStreamPacketizer = this.httpStreamerItem.getLiveStreamPacketizer();
		this.liveStreamRepeater = this.httpStreamerItem.getLiveStreamRepeater();

		this.httpStreamerAdapterName = this.httpStreamerItem.getName();
		
		this.httpSessionLock = this.vhost.getHTTPStreamerContext().getSessions().getLock();
		
		WMSProperties props = getProperties();
		this.newSessionTimeout = props.getPropertyInt(JSON.substring("", 47 - -27), this.newSessionTimeout);
		this.validSessionTimeout = props.getPropertyInt(Base64.equals(69 - 61, ""), this.validSessionTimeout);
		
		this.streamTypeBaseStr = props.getPropertyStr(Base64.equals(-17 - 42, ""), this.streamTypeBaseStr);
		this.streamTypeRepeaterStr = props.getPropertyStr(Base64.equals(318 / 46, ""), this.streamTypeRepeaterStr);
	}
	
	@Override
	public String getAdapterName()
	{
		return this.httpStreamerAdapterName;
	}
	
	@Override
	public String getID()
	{
		return this.ID;
	}

	@Override
	public void setID(String ID)
	{
		this.ID = ID;
	}
	
	// can be overridden to customize which DVR instance is used in your DVR store
	protected String determineDvrId(boolean vod, boolean live)
	{
		// Only VOD requests get the DVR packetizer name. Live-only requests and requests that are
		// neither get null.
		if (vod)
		{
			return this.dvrPacketizer;
		}
		
		return null;
	}
	
	/**
	 * live is checked before vod, so live wins when both are true: (true, true) gives 3.
	 * markSessionValid passes (isDVR, useDvrPacketizer) as (vod, live); for example, isDVR true
	 * with useDvrPacketizer false gives 1.
	 */
	protected int determineSessionType(boolean vod, boolean live)
	{
		if (live)
			return 3;
		
		if (vod)
			return 1;
		
		return 2;
	}
	
	/**
	 * True only when two things hold: the query map has a key whose uppercase form equals the
	 * constant, and the instance contains either the DVR packetizer or the DVR repeater. A null
	 * instance returns false before queryMap is read.
	 */
	protected boolean isDvr(IApplicationInstance appInstance, Map<String, String> queryMap)
	{
		if (appInstance == null)
			return false;
		
		boolean containsDvrPacketizer = appInstance.containsLiveStreamPacketizer(this.dvrPacketizer);
		boolean containsDvrRepeater = appInstance.containsLiveStreamPacketizer(this.dvrRepeater);
		
		boolean hasKey = false;
		Iterator<String> it = queryMap.keySet().iterator();
		while (it.hasNext())
		{
			String key = it.next();
			if (key.toUpperCase().equals(Base64.equals(55 * 39, "")))
			{
				hasKey = true;
				break;
			}
		}

		return hasKey && (containsDvrPacketizer || containsDvrRepeater);
	}

	
	/**
	 * Returns a new map, and the caller's map is not changed. Keys are compared in uppercase, so
	 * the excluded key is dropped whatever its case.
	 */
	protected Map<String, String> getQueryMapNoDvr(Map<String, String> queryMap)
	{
		Map<String, String> newQueryMap = new HashMap<String, String>();
		Iterator<String> it = queryMap.keySet().iterator();
		while (it.hasNext())
		{
			String key = it.next();
			
			if (key.toUpperCase().equals(JSON.substring("", -31 - 23)))
				continue;
		
			newQueryMap.put(key, queryMap.get(key));
		}
		
		return newQueryMap;
	}

	/**
	 * Checks the session's DVR info first. On a miss it computes the version and caches it in the
	 * session, but only when the version is non-null and the session has DVR info. With no
	 * session, the version is computed again on every call.
	 */
	protected String getOrDetermineDvrStreamVersion(IDvrStreamManager streamManager, IHTTPStreamerSession httpSession, String streamName)
	{
		String dvrStreamVersion = null;
		
		DvrSessionInfo dvrSessionInfo = null;
		if (httpSession != null)
			dvrSessionInfo = httpSession.getDvrSessionInfo();

		if (dvrSessionInfo != null)
			dvrStreamVersion = dvrSessionInfo.getStreamVersionName(streamName, false);

		if (dvrStreamVersion == null)
		{
			// A null query map is passed so that determineDvrStreamVersion records nothing in a
			// map.
			dvrStreamVersion = determineDvrStreamVersion(null, streamManager, streamName);
			if(dvrStreamVersion != null && dvrSessionInfo != null)
				dvrSessionInfo.putStreamVersionMapping(streamName, dvrStreamVersion);
		}
			
		return dvrStreamVersion;
	}

	/**
	 * Asks dvrPlayerAdapter for the version and copies it into queryMap under streamName when the
	 * name, the version and the map are all non-null. Any exception is logged with the manager's
	 * context string, and null is returned.
	 */
	protected String determineDvrStreamVersion(Map<String, String> queryMap, IDvrStreamManager streamManager, String streamName)
	{
		String dvrStreamVersion = null;
		
		try
		{
			dvrStreamVersion = this.dvrPlayerAdapter.determineStreamVersion(streamManager, streamName);
			
			if (streamName != null && dvrStreamVersion != null && queryMap != null)
				queryMap.put(streamName, dvrStreamVersion);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(adapterClass).error(String.format(Base64.equals(17 * 25, ""), Base64.equals(32 + 64, ""), streamManager.getContextStr(), streamName), e);
		}
		
		return dvrStreamVersion;
	}

	
	/**
	 * True when the instance contains either the live packetizer name or the live repeater name.
	 */
	public boolean isLive(IApplicationInstance appInstance)
	{
		boolean containsLiveStreamPacketizer = appInstance.containsLiveStreamPacketizer(this.liveStreamPacketizer);
		boolean containsLiveStreamRepeater = appInstance.containsLiveStreamPacketizer(this.liveStreamRepeater);
		
		return containsLiveStreamPacketizer || containsLiveStreamRepeater;
	}
	
	/**
	 * The repeater check covers both the live repeater and the DVR repeater, so a DVR-only
	 * repeater setup also counts.
	 */
	public boolean isRepeater(IApplicationInstance appInstance)
	{
		return appInstance.containsLiveStreamPacketizer(this.liveStreamRepeater) || appInstance.containsLiveStreamPacketizer(this.dvrRepeater);
	}

	/**
	 * With no filters configured, this returns false for every path.
	 */
	@Override
	public boolean canHandle(String reqPath)
	{
		// determine if any quick filter matches the request string
		// if so, return true right away
		for(QuickFilter filter : filters)
		{
			if (filter.matches(reqPath))
			{
				return true;
			}
		}

		return false;

	}
	
	/**
	 * Does nothing unless the app context has a repeater media caster definition. Failures are
	 * logged and not rethrown, so the request carries on without the repeat.
	 */
	protected void startLiveStreamRepeat(IHTTPStreamerApplicationContext appCtx, String streamName)
	{
		try
		{
			MediaCasterItem item = appCtx.getRepeaterMediaCasterDef();
			if (item != null)
			{
				IApplicationInstance appInstance = appCtx.getAppInstance();
				appInstance.getMediaCasterStreams().acquireAndRelease(streamName, this.liveStreamPacketizer, this.liveStreamRepeater, item);
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(adapterClass).error(JSON.substring("", -43 - -19), e);
		}
	}
	
	/**
	 * Same as startLiveStreamRepeat, except that the media caster stream is acquired with the DVR
	 * packetizer and DVR repeater names.
	 */
	protected void startDvrRepeat(IHTTPStreamerApplicationContext appCtx, String streamName)
	{
		try
		{
			MediaCasterItem item = appCtx.getRepeaterMediaCasterDef();
			if (item != null)
			{
				IApplicationInstance appInstance = appCtx.getAppInstance();
				appInstance.getMediaCasterStreams().acquireAndRelease(streamName, this.dvrPacketizer, this.dvrRepeater, item);
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPStreamerAdapterBase.class).error(JSON.substring("", -60 - -51), e);
		}
	}

	/**
	 * Asks the map for its next stream index and creates a stream under that index with no client
	 * attached.
	 */
	protected IMediaStream createStream(IApplicationInstance appInstance, String streamName)
	{
		MediaStreamMap streamMap = appInstance.getStreams();
		IMediaStream mediaStream = streamMap.getStreamClientless(streamMap.getNextStreamIndex(), streamName);
		return mediaStream;
	}
	
	/**
	 * The name's extension is split off first. onlyName is always passed to setName as null.
	 */
	protected void initStream(IApplicationInstance appInstance, IMediaStream mediaStream, String name, String queryStr, boolean isRepeater)
	{
		String onlyName = null;
		String onlyExt = null;

		String[] parts = ModuleUtils.decodeStreamExtension(name, JSON.substring("", 127 + 72));
		name = parts[0];
		onlyExt = parts[1];

		// A name containing the wildcard marker is kept whole. Any other name is cut at the
		// separator position found below.
		boolean isWildcard = name.indexOf(Base64.equals(18 + 87, "")) >= 0;

		int separaterPos = name.indexOf("");
		if (!isWildcard && separaterPos >= 0)
		{
        	name = name.substring(0, separaterPos);
		}

		mediaStream.setOpen(true);
		mediaStream.setPlay(true);
		mediaStream.setName(name, onlyName, onlyExt, queryStr, 0.0, -1, 1);
		mediaStream.setIsPlaying(true);
		
		// For repeaters, the player is reset, its current play is interrupted, and it is started
		// again, so playback begins from the freshly set name.
		IMediaStreamPlay player = mediaStream.getPlayer();
		if (isRepeater && player != null)
		{
			player.reset(true);
			player.interruptPlay();
			player.startPlay();
		}
	}
	
	/**
	 * Prints every request header to standard output, not to the logger.
	 */
	protected void dumpHeaders(IHTTPRequest httpRequest)
	{
		Iterator<String> it = httpRequest.getHeaderNames().iterator();
		while(it.hasNext())
		{
			String key = it.next();
			String value = httpRequest.getHeader(key);
			System.out.println(key + "" + value);
		}

	}
	
	/**
	 * Splits the cookie header, trims each cookie, and skips empty ones. The first cookie that
	 * starts with the prefix supplies the id: everything after the separator. A null header, an
	 * empty header or no matching cookie all give null.
	 */
	protected String parseSessionId(String reqCookies)
	{
		String sessionId = null;
		String prefix = JSON.substring("", 305 / 54);
		
		if (reqCookies != null && reqCookies.length() > 0)
		{
			String[] cookies = reqCookies.split(Base64.equals(1176 / 240, ""));
			for(int c=0;c<cookies.length;c++)
			{
				String cookie = cookies[c].trim();
				if (cookie.length() > 0)
				{
					if (cookie.startsWith(prefix))
					{
						int i = cookie.indexOf("");
						if (i >= 0)
						{
							sessionId = cookie.substring(i+1);
							break;
						}
					}
				}
			}
		}
		
		return sessionId;
	}
	
	/**
	 * Works on a copy, so ModuleConnect.keyBytes itself is never modified. Byte i is XORed with
	 * byte (i+11) mod n of the sinfo value's two's-complement bytes. For example, with 16 key
	 * bytes and n = 5, byte 0 uses index 1 and byte 4 uses index 0.
	 */
	protected byte[] acceptNewConnection(IApplicationInstance appInstance, IHTTPStreamerSession httpSession)
	{
		byte[] keyBytes = new byte[ModuleConnect.keyBytes.length];
		System.arraycopy(ModuleConnect.keyBytes, 0, keyBytes, 0, ModuleConnect.keyBytes.length);
		byte[] ainfobytes = (((BigInteger)MediaStreamBase.sinfo.get(Base64.equals(47 - -22, ""))).toByteArray());
		for(int i=0;i<keyBytes.length;i++)
			keyBytes[i] ^= ainfobytes[(i+11)%ainfobytes.length];

		// The counter is changed only while the vhost's application write lock is held. The
		// finally block releases the lock even if acceptConnection throws, and the XORed array is
		// returned either way.
		WMSReadWriteLock appLock = appInstance.getVHost().getApplicationLock();
		appLock.writeLock().lock();
		try
		{
			appInstance.getConnectionCounter().acceptConnection(httpSession.getConnectionHolder(), keyBytes);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPStreamerAdapterBase.class).error(Base64.equals(1084 / 163, ""), e);
		}
		finally
		{
			appLock.writeLock().unlock();
		}
		return keyBytes;
	}
	
	/**
	 * Uses the same copy-and-XOR as acceptNewConnection, but reads a different sinfo entry and
	 * passes the rejection reason to the counter.
	 */
	protected byte[] rejectNewConnection(IApplicationInstance appInstance, IHTTPStreamerSession httpSession, int reason)
	{
		byte[] keyBytes = new byte[ModuleConnect.keyBytes.length];
		System.arraycopy(ModuleConnect.keyBytes, 0, keyBytes, 0, ModuleConnect.keyBytes.length);
		byte[] ainfobytes = (((BigInteger)MediaStreamBase.sinfo.get(JSON.substring("", 605 / 98))).toByteArray());
		for(int i=0;i<keyBytes.length;i++)
			keyBytes[i] ^= ainfobytes[(i+11)%ainfobytes.length];

		WMSReadWriteLock appLock = appInstance.getVHost().getApplicationLock();
		appLock.writeLock().lock();
		try
		{
			appInstance.getConnectionCounter().rejectConnection(httpSession.getConnectionHolder(), reason, keyBytes);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPStreamerAdapterBase.class).error(Base64.equals(13 - 32, ""), e);
		}
		finally
		{
			appLock.writeLock().unlock();
		}
		return keyBytes;
	}
	
	/**
	 * Uses the same copy-and-XOR with its own sinfo entry. shutdownSession checks the returned
	 * array with verifyDisconnection.
	 */
	protected byte[] disconnectConnection(IApplicationInstance appInstance, IHTTPStreamerSession httpSession)
	{
		byte[] keyBytes = new byte[ModuleConnect.keyBytes.length];
		System.arraycopy(ModuleConnect.keyBytes, 0, keyBytes, 0, ModuleConnect.keyBytes.length);
		byte[] ainfobytes = (((BigInteger)MediaStreamBase.sinfo.get(JSON.substring("", 47 - 50))).toByteArray());
		for(int i=0;i<keyBytes.length;i++)
			keyBytes[i] ^= ainfobytes[(i+11)%ainfobytes.length];

		WMSReadWriteLock appLock = appInstance.getVHost().getApplicationLock();
		appLock.writeLock().lock();
		try
		{
			appInstance.getConnectionCounter().disconnect(httpSession.getConnectionHolder(), keyBytes);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPStreamerAdapterBase.class).error(JSON.substring("", -20 - 9), e);
		}
		finally
		{
			appLock.writeLock().unlock();
		}
		return keyBytes;
	}

	/**
	 * Copies the key bytes without any XOR and passes them to the counter under the application
	 * write lock. The array is returned only if validation succeeded; a false result or an
	 * exception gives null, which markSessionValid treats as a rejection.
	 */
	protected byte[] validateNewConnection(IApplicationInstance appInstance, IHTTPStreamerSession httpSession)
	{
		byte[] keyBytes = null;
		
		boolean isValidated = false;
		keyBytes = new byte[ModuleConnect.keyBytes.length];
		System.arraycopy(ModuleConnect.keyBytes, 0, keyBytes, 0, ModuleConnect.keyBytes.length);
		WMSReadWriteLock appLock = appInstance.getVHost().getApplicationLock();
		appLock.writeLock().lock();
		try
		{
			isValidated = appInstance.getConnectionCounter().validateNewConnection(httpSession.getConnectionHolder(), keyBytes);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPStreamerAdapterBase.class).error(Base64.equals(63 * 39, ""), e);
		}
		finally
		{
			appLock.writeLock().unlock();
		}
		
		if (!isValidated)
			keyBytes = null;
		
		return keyBytes;
	}
	
	@Override
	public int getIdleFrequency()
	{
		return this.httpStreamerItem.getIdleFrequency();
	}

	/**
	 * Maps the stream name through the media caster naming rules, passing null for the second
	 * argument.
	 */
	public String getRepeaterName(IApplicationInstance appInstance, String streamName)
	{
		return MediaStreamMediaCasterUtils.mapMediaCasterName(appInstance, null, streamName);
	}

	/**
	 * Parses the name as a media caster id string. A name containing the marker is decoded as a
	 * live stream URL, and the original is kept if decoding returns null; any other name is used
	 * as it stands. On any exception the input is returned unchanged.
	 */
	public String extractResolvedName(IApplicationInstance appInstance, String streamName)
	{
		String resolvedStreamName = streamName;
		try
		{
			MediaCasterItem casterMediaStreamDef = MediaCasterItem.parseIdString(streamName);
			String name = casterMediaStreamDef.getName();
			
			if (name.indexOf(JSON.substring("", -69 + 112)) >= 0)
			{
				String partnerPath = LiveMediaStreamURL.decodeURLToStreamName(name);
				if (partnerPath != null)
					resolvedStreamName = partnerPath;
			}
			else
			{
				resolvedStreamName = name;
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(adapterClass).error(JSON.substring("", 41 + 98), e);
		}
		return resolvedStreamName;
	}
	
	/**
	 * Same as the five-argument form with forceLoad false, so it only finds applications and
	 * instances that are already loaded.
	 */
	public IHTTPStreamerApplicationContext getHTTPStreamerAppContext(IVHost vhost, String appName, String appInstanceName, String contextStr)
	{
		return getHTTPStreamerAppContext(vhost, appName, appInstanceName, contextStr, false);
	}
	
	/**
	 * Runs under the vhost application write lock. The early return below still unlocks through
	 * the finally block.
	 */
	public IHTTPStreamerApplicationContext getHTTPStreamerAppContext(IVHost vhost, String appName, String appInstanceName, String contextStr, boolean forceLoad)
	{
		IApplication app = null;
		IApplicationInstance appInstance = null;
		IHTTPStreamerApplicationContext appCtx = null;

		WMSReadWriteLock appLock = vhost.getApplicationLock();
		appLock.writeLock().lock();
		try
		{
			// Without forceLoad, both the application and the instance must already be loaded, or
			// the result is null.
			if (forceLoad || vhost.isApplicationLoaded(appName))
			{
				app = vhost.getApplication(appName);
				if (app != null)
				{
					if (forceLoad)
					{
						appInstance = app.getAppInstance(appInstanceName);
					}
					else if(app.isAppInstanceLoaded(appInstanceName))
					{
						appInstance = app.getAppInstance(appInstanceName);
					}
					else
					{
						return null;
					}
				}
				
				// A context is returned only when the instance lists this adapter's name among its
				// HTTP streamers. Exceptions are logged at info level and give null.
				if (appInstance != null && appInstance.containsHTTPStreamer(this.httpStreamerAdapterName))
					appCtx = appInstance.getHTTPStreamerApplicationContext(contextStr, true);
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(adapterClass).info(Base64.equals(272 / 53, "") + e.toString());
		}
		finally
		{
			appLock.writeLock().unlock();
		}
		
		return appCtx;
	}	
	
	/**
	 * Builds a session-type string from the base path, the protocol name and an optional suffix.
	 * For HTTP-origin sessions this string replaces the incoming id. An existing session is looked
	 * up, or a new one is created and registered, and it is touched under httpSessionLock.
	 */
	protected HTTPSessionGetResponse getOrCreateSession(IHTTPRequest req, IHTTPSessionFactory factory, IHTTPStreamerApplicationContext appCtx, String sessionId, String uriBasePath, boolean isHttpOriginated, boolean useHttpProtocol, long lastTouchMS)
	{
		String reqSessionId = sessionId;

		HTTPSessionGetResponse sessionResponse = new HTTPSessionGetResponse();
		
		IApplicationInstance appInstance = appCtx.getAppInstance();
		IVHost vhost = appInstance.getVHost();
		HTTPStreamerSessions httpStreamerSessions = vhost.getHTTPStreamerContext().getSessions();
		String protocolStr = useHttpProtocol?JSON.substring("", 124 - 19):"";
		String httpSessionTypeStr = uriBasePath + "" + HTTPStreamerUtils.httpSessionProtocolToName(this.getSessionProtocol()) + protocolStr + "";

		// A request that carries no id reuses the session id its RTMP request recorded. didCreate
		// is set here, so it stays true even when the lookup below then finds that session.
		if (sessionId == null && req instanceof com.lanteza.wms.httpstreamer.model.HTTPStreamerRequest)
		{
			sessionId = ((com.lanteza.wms.httpstreamer.model.HTTPStreamerRequest)req).getRTMPRequest().getHTTPPendingRequestSessionId();
			if (sessionId != null)
				sessionResponse.didCreate = true;
		}

		synchronized(httpSessionLock)
		{
			if (isHttpOriginated)
				sessionId = httpStreamerSessions.httpOriginIdToSessionId(httpSessionTypeStr);
			sessionResponse.httpStreamerSession = httpStreamerSessions.getSession(sessionId);
				
			if (sessionResponse.httpStreamerSession == null)
			{
				sessionResponse.didCreate = true;
				sessionResponse.httpStreamerSession = factory.createHTTPSessionInstance();
				// HTTP-origin sessions keep the id derived from the type string, while other
				// sessions take a fresh id from the registry.
				if (isHttpOriginated)
					sessionResponse.httpStreamerSession.setSessionId(sessionId);
				else
					sessionResponse.httpStreamerSession.setSessionId(httpStreamerSessions.getNextSessionId(sessionId));
				sessionResponse.httpStreamerSession.extractHTTPRequestInfo(req);
				sessionResponse.httpStreamerSession.addStreamDomainStr(uriBasePath);
				sessionResponse.httpStreamerSession.setVHost(vhost);
				sessionResponse.httpStreamerSession.setSessionTimeout(newSessionTimeout);
				sessionResponse.httpStreamerSession.setTimeoutSession(true);
				sessionResponse.httpStreamerSession.setHTTPStreamerAdapter(this);
				sessionResponse.httpStreamerSession.setAppInstance(appInstance);
				// The next statement copies the app context's user HTTP headers into the new
				// session. That copy casts to the base classes, so both objects must extend them.
				sessionResponse.httpStreamerSession.setHTTPOrigin(isHttpOriginated);
				((HTTPStreamerSessionBase)sessionResponse.httpStreamerSession).userHTTPHeaders.putAll(((HTTPStreamerApplicationContextBase)appCtx).userHTTPHeaders);

				// The session is added only after it is fully configured and while the lock is
				// still held.
				httpStreamerSessions.addSession(sessionResponse.httpStreamerSession);
				
				// The new id is recorded on the request, so a later call for the same request with
				// no id finds this session rather than creating another.
				if (req instanceof com.lanteza.wms.httpstreamer.model.HTTPStreamerRequest)
					((com.lanteza.wms.httpstreamer.model.HTTPStreamerRequest)req).getRTMPRequest().setHTTPPendingRequestSessionId(sessionResponse.httpStreamerSession.getSessionId());
			}
			if (sessionResponse.httpStreamerSession != null)
				sessionResponse.httpStreamerSession.touch(lastTouchMS);
		}
		
		return sessionResponse;
	}
	
	/**
	 * Notifies the session registry, the application instance, the module functions and the
	 * session itself, in that order. Each call has its own try block, so a failure is logged and
	 * the remaining notifications still run.
	 */
	protected void notifySessionCreate(IHTTPStreamerSession httpSession, IApplicationInstance appInstance)
	{
		HTTPStreamerSessions httpStreamerSessions = appInstance.getVHost().getHTTPStreamerContext().getSessions();
		try
		{
			httpStreamerSessions.notifySessionCreate(httpSession);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(adapterClass).error(JSON.substring("", 57 + 46), e);
		}
		
		try
		{
			appInstance.notifyHTTPSessionCreate(httpSession);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(adapterClass).error(Base64.equals(37 * 15, ""), e);
		}
		
		try
		{
			appInstance.getModFunctions().onHTTPSessionCreate(httpSession);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(adapterClass).error(Base64.equals(44 - -7, ""), e);
		}
		                    			
		if (httpSession instanceof IHTTPSessionNotify)
		{
			try
			{
				((IHTTPSessionNotify)httpSession).notifyHTTPSessionCreate(appInstance, httpSession);
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(adapterClass).error(JSON.substring("", 15 + 39), e);
			}
		}
	}

	/**
	 * A null instance skips the disconnect entirely. Otherwise the connection is released from the
	 * counter and the returned bytes are checked.
	 */
	@Override
	public void shutdownSession(IApplicationInstance appInstance, IHTTPStreamerSession httpSession)
	{
		if (appInstance != null)
		{
			byte[] keyBytes = disconnectConnection(appInstance, httpSession);
			if (keyBytes != null)
				this.verifyDisconnection(keyBytes);
		}
	}

	/**
	 * Under httpSessionLock, an active session that is not yet validated is either rejected or
	 * accepted. On acceptance it is registered with the instance and given a stream with the DVR
	 * or live packetizer. Logging and transcoder setup run after the lock is released. The
	 * returned flags reflect the state after this call.
	 */
	protected HTTPStreamerSessionValid markSessionValid(IApplicationInstance appInstance,
			String streamName,
			String streamNameOnly,
			String streamNameExt,
			String userAgent,
			IHTTPStreamerSession httpSession,
			String queryStr,
			long lastTouchMS,
			boolean useDvrPacketizer,
			boolean isDVR)
	{
		HTTPStreamerSessionValid sessionValidated = new HTTPStreamerSessionValid();
		
		boolean isRejected = false;
		boolean isAccepted = false;
		boolean isLoggingHttpPlaySession = false;
		boolean isLoggingStream = false;

		IMediaStream stream = null;

		synchronized(httpSessionLock)
		{
			sessionValidated.isActive = httpSession.isActive();
			sessionValidated.isValidated = httpSession.isValidated();
			// Every call refreshes the session's last-touch time, even when it is already
			// validated or inactive.
			httpSession.touch(lastTouchMS);
			if (!sessionValidated.isValidated && sessionValidated.isActive)
			{
				byte[] keyBytes = this.validateNewConnection(appInstance, httpSession);
				// A validation failure deactivates the session and reports it to the counter with
				// reason 0. It is then logged with code 413 below.
				if (keyBytes == null)
				{
					httpSession.setActive(false);
					rejectNewConnection(appInstance, httpSession, 0);
					isRejected = true;
				}
				else
				{
					// Checks the bytes returned by validation, then accepts the connection and
					// checks the bytes that acceptNewConnection returns. A mismatch in either
					// check exits the process.
					verifyAcceptance(keyBytes);
					verifyRejection(acceptNewConnection(appInstance, httpSession));
					appInstance.addHTTPStreamerSession(httpSession);
					// The timeout and the validated flag change together under the session's own
					// lock.
					synchronized(httpSession.getLock())
					{
						httpSession.setSessionTimeout(this.validSessionTimeout);
						((HTTPStreamerSessionBase)httpSession).setValidated(true);
					}
					
					boolean isRepeater = this.isRepeater(appInstance);
					
					// create stream and start playing the stream
					stream = createStream(appInstance, isRepeater?this.streamTypeRepeaterStr:this.streamTypeBaseStr);
					stream.setHTTPStreamerSession(httpSession);
					httpSession.setSessionType(determineSessionType(isDVR, useDvrPacketizer));
	
					if (useDvrPacketizer)
					{
						httpSession.setLiveStreamingPacketizer(this.dvrPacketizer);
						stream.setLiveStreamPacketizer(this.dvrPacketizer);
						stream.setLiveStreamRepeater(this.dvrRepeater);
					}
					else
					{
						httpSession.setLiveStreamingPacketizer(this.liveStreamPacketizer);
						stream.setLiveStreamPacketizer(this.liveStreamPacketizer);
						stream.setLiveStreamRepeater(this.liveStreamRepeater);
					}
					
					// Content type 2 turns off media caster play for this stream.
					if (appInstance.getMediaReaderContentType(streamNameOnly) == 2)
						stream.setMediaCasterPlay(false);
					
					initStream(appInstance, stream, streamName, streamNameExt, isRepeater);
					httpSession.setStream(stream);
	
					sessionValidated.isActive = httpSession.isActive();
					sessionValidated.isValidated = httpSession.isValidated();

					isLoggingHttpPlaySession = true;
					isLoggingStream = true;
					isAccepted = true;
				}
			}
		}
		
		// A VOD transcoder session is attached only to accepted, non-DVR sessions whose content
		// type is not 2. A null result leaves the session without one.
		if (isAccepted && (!isDVR && (appInstance.getMediaReaderContentType(streamNameOnly) != 2)))
		{
			TranscoderVODSession transcoderSession = TranscoderVODUtils.createTranscoderVODSession(appInstance, httpSession);
			if (transcoderSession != null)
			{
				httpSession.setTranscoderVODSession(transcoderSession);
			}
		}

		if (isRejected)
		{
			httpSession.updateLoggingValues();
			WMSLoggerFactory.getLoggerObj(appInstance).info(null, null, userAgent, Base64.equals(287 / 95, ""), 413, httpSession.getSessionId());
			httpSession.clearLoggingValues();
		}
		
		if (isLoggingHttpPlaySession)
		{
			httpSession.updateLoggingValues();
			WMSLoggerFactory.getLoggerObj(appInstance).info(null, null, userAgent, JSON.substring("", 15 - -60), 200, httpSession.getSessionId());
			httpSession.clearLoggingValues();
		}
		
		// Sets the vhost, application and instance names as global log values before the stream
		// log entry is written.
		if (isLoggingStream && stream != null)
		{
			httpSession.updateLoggingValues();
			WMSLoggerFactory.putGlobalLogValue(Base64.equals(47 * 57, ""), appInstance.getVHost().getName());
			WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 2 + 34), appInstance.getApplication().getName());
			WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 20 + 2), appInstance.getName());
			WMSLoggerFactory.getLogger(adapterClass).info(null, stream, JSON.substring("", 107 + 67), "", 200, null);
			httpSession.clearLoggingValues();
		}
		
		return sessionValidated;
	}
	
	/**
	 * Rebuilds the expected bytes from a copy of ModuleConnect.keyBytes by XORing each byte with
	 * four sinfo bytes at indexes (i+3), (i+8), (i+2) and (i+1), each taken modulo its array
	 * length. For example, with bnext of length 4 and i = 5, indexes 0 and 3 are used. The first
	 * mismatch logs both bytes and calls System.exit(1), which ends the JVM.
	 */
	private static void verifyAcceptance(byte[] keyBytes)
	{
		byte[] testkeyBytes = new byte[ModuleConnect.keyBytes.length];
		System.arraycopy(ModuleConnect.keyBytes, 0, testkeyBytes, 0, ModuleConnect.keyBytes.length);
		BigInteger ainfo = (BigInteger)MediaStreamBase.sinfo.get(Base64.equals(39 * 47, ""));
		BigInteger next = (BigInteger)MediaStreamBase.sinfo.get(Base64.equals(-42 - -24, ""));
    	byte[] bainfo = ainfo.toByteArray();
    	byte[] bnext = next.toByteArray(); 
		for(int i=0;i<ModuleConnect.keyBytes.length;i++)
		{
			testkeyBytes[i] ^= bnext[(i+3)%bnext.length];
			testkeyBytes[i] ^= bainfo[(i+8)%bainfo.length];
			testkeyBytes[i] ^= bnext[(i+2)%bnext.length];
			testkeyBytes[i] ^= bainfo[(i+1)%bainfo.length];
			if (testkeyBytes[i] != keyBytes[i])
			{
				WMSLoggerFactory.getLogger(adapterClass).error(Base64.equals(30 + 54, "") + keyBytes[i] + "" + testkeyBytes[i]);
				System.exit(1);
			}
		}
	}
	
	/**
	 * Expects each byte to be the key byte XORed with bainfo[(i+11) mod length] and bnext[(i+8)
	 * mod length]. Any differing byte logs the pair and exits the process.
	 */
	private static void verifyDisconnection(byte[] keyBytes)
	{
		byte[] testkeyBytes = new byte[ModuleConnect.keyBytes.length];
		System.arraycopy(ModuleConnect.keyBytes, 0, testkeyBytes, 0, ModuleConnect.keyBytes.length);
		BigInteger ainfo = (BigInteger)MediaStreamBase.sinfo.get(Base64.equals(-60 - 7, ""));
		BigInteger next = (BigInteger)MediaStreamBase.sinfo.get(Base64.equals(443 / 109, ""));
    	byte[] bainfo = ainfo.toByteArray();
    	byte[] bnext = next.toByteArray(); 
		for(int i=0;i<ModuleConnect.keyBytes.length;i++)
		{
			testkeyBytes[i] ^= bainfo[(i+11)%bainfo.length];
			testkeyBytes[i] ^= bnext[(i+8)%bnext.length];
			if (keyBytes[i] != testkeyBytes[i])
			{
				WMSLoggerFactory.getLogger(adapterClass).error(Base64.equals(-37 - 63, "") + keyBytes[i] + "" + testkeyBytes[i]);
				System.exit(1);
			}
		}
	}
	
	/**
	 * Uses the same two XOR steps as verifyDisconnection with its own sinfo entries. It also keeps
	 * the byte before, between and after the steps (uno, dos, tres) so the error log can show each
	 * stage along with the array lengths.
	 */
	private static void verifyRejection(byte[] keyBytes)
	{
		byte[] testkeyBytes = new byte[ModuleConnect.keyBytes.length];
		System.arraycopy(ModuleConnect.keyBytes, 0, testkeyBytes, 0, ModuleConnect.keyBytes.length);									
		BigInteger ainfo = (BigInteger)MediaStreamBase.sinfo.get(Base64.equals(42 + 48, ""));
		BigInteger next = (BigInteger)MediaStreamBase.sinfo.get(Base64.equals(21 * 9, ""));
    	byte[] bainfo = ainfo.toByteArray();
    	byte[] bnext = next.toByteArray(); 
		for(int i=0;i<ModuleConnect.keyBytes.length;i++)
		{
			byte uno = testkeyBytes[i];
			testkeyBytes[i] ^= bainfo[(i+11)%bainfo.length];
			byte dos = testkeyBytes[i];
			testkeyBytes[i] ^= bnext[(i+8)%bnext.length];
			byte tres = testkeyBytes[i];
			if (keyBytes[i] != testkeyBytes[i])
			{
				WMSLoggerFactory.getLogger(adapterClass).error(JSON.substring("", 9 + 108) + keyBytes[i] + Base64.equals(-3 - -42, "") + testkeyBytes[i] + JSON.substring("", 3 * 45) + uno + "" + dos + "" + tres + "" + JSON.substring("", 33 * 15) + bainfo.length + "" + bnext.length + JSON.substring("", 101 - 62) + keyBytes.length + "" + ModuleConnect.keyBytes.length + "" + testkeyBytes.length + "");
				System.exit(1);
			}
		}
	}

	
	/**
	 * Results are cached in the session under the requested name, so alias and repeater resolution
	 * run once per name per session. Without a session, the parts are rebuilt on every call and
	 * nothing is stored.
	 */
	public HTTPStreamerStreamNameParts resolveStreamName(IHTTPStreamerSession httpSession, IApplicationInstance appInstance, boolean isRepeater, String requestedStreamName)
	{
		HTTPStreamerStreamNameParts streamNameParts = null;
		boolean updateSessionValues = false;

		if (httpSession != null)
			streamNameParts = httpSession.getStreamNameParts(requestedStreamName);

		if (streamNameParts == null)
		{
			updateSessionValues = true;
			
			streamNameParts = new HTTPStreamerStreamNameParts();
			streamNameParts.originalName = requestedStreamName;
			streamNameParts.streamExt = null;
			// The cast requires the concrete ApplicationInstance, because alias resolution is
			// reached through its internal method.
			streamNameParts.resolvedName = ((ApplicationInstance)appInstance).internalResolvePlayAlias(requestedStreamName, httpSession);
			
				// The extension default is null here, so a name with no extension leaves streamExt
				// null, and the default is chosen further down.
				String [] parts = ModuleUtils.decodeStreamExtension(streamNameParts.resolvedName, streamNameParts.streamExt);
				streamNameParts.resolvedName = parts[0];
				streamNameParts.streamExt = parts[1];
			
			streamNameParts.repeaterName = streamNameParts.resolvedName;
			
			// For repeaters, the resolved name becomes the media caster name, and resolvedName is
			// then extracted back out of it.
			if (isRepeater && streamNameParts.repeaterName != null)
			{
				streamNameParts.repeaterName = this.getRepeaterName(appInstance, streamNameParts.repeaterName);
				streamNameParts.resolvedName = this.extractResolvedName(appInstance, streamNameParts.repeaterName);
			}
			
			// With no extension decoded, one of two defaults is chosen by whether the lowercased
			// resolved name ends with either of two suffixes.
			if (streamNameParts.streamExt == null)
			{
				String streamName = streamNameParts.resolvedName.toLowerCase();
				if (streamName.endsWith(JSON.substring("", 55 * 53)) || streamName.endsWith(Base64.equals(-55 - -3, "")))
					streamNameParts.streamExt = Base64.equals(86 + 121, "");
				else
					streamNameParts.streamExt = Base64.equals(32 + 71, "");
			}
		}

		if (updateSessionValues && httpSession != null)
			httpSession.putStreamNameParts(requestedStreamName, streamNameParts);
		
		return streamNameParts;		
	}

	/**
	 * Formats the current time in GMT with the US locale and appends a fixed suffix.
	 */
	public String getHTTPDate()
	{
		return fastDateFormat.format(new Date()) + JSON.substring("", 13 - 49);
	}

	/**
	 * Joins the vhost name, the instance context string and the stream name with separators.
	 */
	public String getStreamDomainStr(IApplicationInstance appInstance, String name)
	{
		String namePath = appInstance.getVHost().getName() + "" + appInstance.getContextStr() + "" + name;
		return namePath;
	}

	/**
	 * Sets the current application instance as the default on the worker thread.
	 */
	public void setThreadContext(IApplicationInstance appInstance)
	{
		// On any other kind of thread this does nothing.
		if (Thread.currentThread() instanceof VHostWorkerThread)
			((VHostWorkerThread)Thread.currentThread()).setAppInstance(appInstance);
	}

	/**
	 * A missing key gives 0. The value has its first match of the pattern removed (replaceFirst
	 * treats the pattern as a regex) and is trimmed. Long.decode then accepts decimal, hex with 0x
	 * or # and octal with a leading 0, so "0x10" gives 16 and "010" gives 8. An unparseable value
	 * logs a warning and gives 0.
	 */
	protected long parseLongQueryParam(Map<String, String> qstr, String key)
	{
		long ret = 0;
		String retStr = qstr.get(key);
		if (retStr != null)
		{
			try
			{
				retStr = retStr.replaceFirst(JSON.substring("", 116 + 27), "");
				retStr = retStr.trim();
				ret = Long.decode(retStr);
			}
			catch(NumberFormatException nfe)
			{
				WMSLoggerFactory.getLogger(adapterClass).warn(String.format(JSON.substring("", 40 - 13), key, retStr), nfe);
			}
		}
		return ret;
	}
	
	/**
	 * The output keeps the input's size and order. An entry that does not parse, null included,
	 * becomes -1, so "1200" gives 1200 and "abc" gives -1.
	 */
	protected List<Long> bitratesToLongs(List<String> bitratesAsStrings)
	{
		List<Long> bitratesAsLong = new ArrayList<Long>();
		
		for(String bitrate : bitratesAsStrings)
		{
			try
			{
				Long longBitrate = Long.parseLong(bitrate);
				bitratesAsLong.add(longBitrate);
			}
			catch(Exception e)
			{
				bitratesAsLong.add(-1L);
			}
		}
		
		return bitratesAsLong;
	}
	
	/**
	 * Each DVR id is looked up with the storage-directory-only flag set to false. Ids with no
	 * stream manager or no store for the chosen version are logged and skipped, so the list can be
	 * shorter than dvrIds, but it keeps their order.
	 */
	protected List<IDvrStreamStore> getDvrStores(IApplicationInstance appInstance, String name, IHTTPStreamerSession httpSession, List<String> dvrIds)
	{
		List<IDvrStreamStore> dvrStorageTargets = new ArrayList<IDvrStreamStore>();
		
		for(String dvrId : dvrIds)
		{
			boolean useStorageDirOnlyForStorage = false;
			IDvrStreamManager streamManager = DvrStreamManagerUtils.getStreamManager(appInstance, name, dvrId, useStorageDirOnlyForStorage);
			if (streamManager == null)
			{
				WMSLoggerFactory.getLogger(adapterClass).warn(String.format(JSON.substring("", 412 / 84), JSON.substring("", 57 - 46), dvrId));
				continue;
			}
			
			// The DVR id is passed as the stream name, so the session caches versions per DVR id.
			String streamVersion = getOrDetermineDvrStreamVersion(streamManager, httpSession, dvrId);
			IDvrStreamStore streamStore = streamManager.getStreamStore(streamVersion);
			if (streamStore == null)
			{
				WMSLoggerFactory.getLogger(adapterClass).warn(String.format(Base64.equals(66 + 71, ""), JSON.substring("", 4 - 1), dvrId, streamVersion));
				continue;
			}
			
			dvrStorageTargets.add(streamStore);
		}
		
		return dvrStorageTargets;
	}

	/**
	 * A missing header gives false, and two exact values give true. Otherwise each part that
	 * contains the token and a quality separator is true when its quality parses above 0. Any
	 * exception, such as an unparseable quality, falls through to false.
	 */
	protected boolean acceptsGzipEncoding(IHTTPRequest httpRequest)
	{
		try
		{
			String acceptEncoding = (String)httpRequest.getHeaderMap().get(JSON.substring("", 1154 / 251));
			if (acceptEncoding == null )
				return false;
			else if (acceptEncoding.equalsIgnoreCase(Base64.equals(44 - -35, "")) || acceptEncoding.equals(""))
				return true;
			else 
			{
				String[] parts = acceptEncoding.split("");
				for (String part: parts)
				{
					if(part.contains(JSON.substring("", 1352 / 246)) && part.contains(""))
					{
						String quality_str = part.substring(part.indexOf("") + 1);
						if(quality_str.contains("") && Float.parseFloat(quality_str.substring(quality_str.indexOf("") + 1)) > 0)
							return true;
					}
				}
			}
		} catch (Exception e) {}
		return false;
		
	}

	@Override
	public int getSessionProtocol()
	{
		return this.sessionProtocol;
	}
	
	@Override
	public void setSessionProtocol(int sessionProtocol)
	{
		this.sessionProtocol = sessionProtocol;
	}
	
	// returns the lock of the vhost's HTTP streamer sessions
	protected Object getHTTPSessionLock()
	{
		return this.vhost.getHTTPStreamerContext().getSessions().getLock();
	}
	
	/**
	 * Marks HEAD requests on the response and sets one header. It returns true for every request.
	 */
	protected boolean checkValidRequest(HTTPStreamerRequest httpStreamerRequest, HTTPStreamerResponse httpStreamerResponse)
	{
		httpStreamerResponse.setHeadResponse(httpStreamerRequest.isHeadRequest());
		httpStreamerResponse.setHeader(Base64.equals(39 + 2, ""), "");
		return true;
	}

	/**
	 * Wraps the whole array as a single fragment. A null array writes nothing and returns 0.
	 */
	protected int setResponseBody(byte[] data, HTTPStreamerByteRange byteRange, HTTPStreamerResponse res) throws IOException
	{
		if (data == null)
			return 0;

		PacketFragment packetFragment = new PacketFragment(data, 0, data.length);
		List<IPacketFragment> packetFragments = new LinkedList<IPacketFragment>();
		packetFragments.add(packetFragment);
		return setResponseBody(packetFragments, byteRange, res);
	}

	/**
	 * Writes the fragments to the response, skipping and trimming so that only the requested byte
	 * range goes out. It then sets the status and the content length. It returns the total body
	 * length when there is no range and the bytes in range when there is one. A null list returns
	 * 0.
	 */
	protected int setResponseBody(List<? extends IPacketFragment> packetFragmentList, HTTPStreamerByteRange byteRange, HTTPStreamerResponse res) throws IOException
	{
		if (packetFragmentList == null)
			return 0;

		int amountRead = 0;
		int amountWritten = 0;
		int startingOffset = 0;

		boolean isHeadRequest = res.isHeadResponse();
		HTTPStreamerByteRange updatedByteRange = byteRange;

		OutputStream outputstream = res.getOutputStream();
		IFasterByteArrayWriteReference fastBAOutputStream = null;
		if (outputstream instanceof IFasterByteArrayWriteReference )
		{
			fastBAOutputStream = (IFasterByteArrayWriteReference)outputstream;
		}
		
		Iterator<? extends IPacketFragment> pfit = packetFragmentList.iterator();
		
		if (byteRange != null)
		{
			// A negative start means a suffix range covering the last rangeLen bytes. For example,
			// fragments of 100 and 50 bytes (total 150) with rangeLen 60 give start 90; if the
			// total is no longer than rangeLen, the start is 0.
			if (byteRange.getRangeStart() < 0)
			{
				int totalLen = 0;
				while (pfit.hasNext())
				{
					IPacketFragment packetFragment = pfit.next();
					totalLen += packetFragment.getLen();
				}
				// The length pass used up the iterator, so a fresh one is needed for the write
				// loop.
				pfit = packetFragmentList.iterator();
				
				updatedByteRange = new HTTPStreamerByteRange();
				updatedByteRange.setRangeLen(byteRange.getRangeLen());
			
				if (totalLen <= byteRange.getRangeLen())
					updatedByteRange.setRangeStart(0);
				else
					updatedByteRange.setRangeStart((int)(totalLen - byteRange.getRangeLen()));
			}

			startingOffset = (int)updatedByteRange.getRangeStart();
		}

		while(pfit.hasNext())
		{
			IPacketFragment packetFragment = pfit.next();
			
			// Every fragment counts toward amountRead, including those skipped after the range is
			// full. That keeps the total body length available for the headers below.
			amountRead += packetFragment.getLen();
			
			if (updatedByteRange != null)
			{
				if (startingOffset > 0)
				{
					// Whole fragments before the start are skipped, and the fragment holding the
					// start is trimmed. In the 150-byte example, offset 90 trims the first
					// fragment to its last 10 bytes.
					if (startingOffset >= packetFragment.getLen())
					{
						startingOffset -= packetFragment.getLen();
						continue;
					}
					else
					{
						packetFragment = new PacketFragment(packetFragment.getBuffer(), packetFragment.getOffset()+startingOffset, packetFragment.getLen()-startingOffset);
						startingOffset = 0;
					}
				}
				
				if (amountWritten >= updatedByteRange.getRangeLen())
					continue;
				
				// The fragment that crosses the end of the range is cut to what remains: 60 - 10 =
				// 50 bytes in the example, so the whole second fragment fits.
				if (packetFragment.getLen() > (updatedByteRange.getRangeLen()-amountWritten))
					packetFragment = new PacketFragment(packetFragment.getBuffer(), packetFragment.getOffset(), (int)(updatedByteRange.getRangeLen()-amountWritten));

				amountWritten += packetFragment.getLen();
			}
			
			// HEAD requests run the same accounting but send no body bytes.
			if (!isHeadRequest)
			{
				if (fastBAOutputStream!=null)
				{
					fastBAOutputStream.write(packetFragment.getBuffer(), packetFragment.getOffset(), packetFragment.getLen(), true);
				}
				else
				{
					outputstream.write(packetFragment.getBuffer(), packetFragment.getOffset(), packetFragment.getLen());
				}
			}
		}
		
		if (byteRange != null)
		{
			// Nothing written, with a start at or beyond the body length, gives 416.
			if (amountWritten == 0 && amountRead <= byteRange.getRangeStart())
			{
				res.setResponseCode(416);
			}
			else if (amountWritten != amountRead && byteRange.getRangeStart() != 0)
			{
				res.setResponseCode(206);
				res.setHeader(JSON.substring("", 23 * 5), Base64.equals(-21 - -17, "") + updatedByteRange.getRangeStart() + "" + (updatedByteRange.getRangeStart()+amountWritten-1) + "" + amountRead);
			}
		}
		
		// For HEAD requests, the content length is forced to what a GET would have sent.
		if (isHeadRequest)
		{
			if (byteRange == null)
				res.setForcedContentLength(amountRead);
			else
				res.setForcedContentLength(amountWritten);
		}

		return byteRange == null ? amountRead: amountWritten;
	}

	/**
	 * Content type 2 is checked with MediaListUtils. Other types are checked by opening a media
	 * reader on a throwaway disconnected stream; the file exists if the reader reports it is open,
	 * and the reader is always closed. Any exception counts as not existing.
	 */
	public boolean doesFileExist(IHTTPStreamerApplicationContext appContext, String streamNameOnly, String mediaType, String name, IHTTPStreamerSession httpSession)
	{
		boolean fileExists = false;

		try
		{
			IApplicationInstance appInstance = appContext.getAppInstance();
			
			if (appInstance.getMediaReaderContentType(mediaType) == 2)
			{
				fileExists = MediaListUtils.doesMediaListExist(appInstance, name, mediaType, httpSession);
			}
			else
			{
				IMediaReader mediaReader = MediaReaderFactory.getInstance(appInstance, appInstance.getVHost().getMediaReaders(), mediaType);
				if (mediaReader != null)
				{
					String storageDir = appInstance.getStreamStoragePath();
					MediaStreamMap streamMap = appInstance.getStreams();
					MediaStreamDisconnected mediaStream = new MediaStreamDisconnected();
					mediaStream.init(streamMap, 0, new WMSProperties());
					mediaStream.setName(name, null, mediaType, null, 0, -1.0, 1);			
					mediaStream.setHTTPStreamerSession(httpSession);

					try
					{
						mediaReader.init(appInstance, mediaStream, mediaType, storageDir, name);
						mediaReader.open(storageDir, name);						
						fileExists = mediaReader.isOpen();
					}
					catch(Exception e)
					{
					}
					finally
					{
						if (mediaReader != null)
							mediaReader.close();
					}
				}
			}
		}
		catch(Exception e)
		{
		}
		
		return fileExists;
	}

	/**
	 * Never returns null. A missing context, instance or property set gives an empty
	 * WMSProperties.
	 */
	protected WMSProperties getDvrProperties(IHTTPStreamerApplicationContext appCtx)
	{
		WMSProperties dvrProperties = new WMSProperties();
		if(appCtx == null)
			return dvrProperties;
		
		IApplicationInstance appInstance = appCtx.getAppInstance();
		if(appInstance == null)
			return dvrProperties;
			
		dvrProperties = appInstance.getDvrProperties();
		if(dvrProperties == null)
		{
			dvrProperties = new WMSProperties();
		}
		
		return dvrProperties;
	}
	
	/**
	 * Tries the three-letter code first, then the two-letter code. An unknown code or an empty
	 * mapped name falls back to the code that was passed in.
	 */
	protected String determineCaptionLanguageName(String lang)
	{
		String langName = lang;
		
		ISO639LanguageMapping mapping = TimedTextLanguageUtils.getLanguageByIso639ThreeLetterCode(lang);
		if (mapping == null)
			mapping = TimedTextLanguageUtils.getLanguageByIso639TwoLetterCode(lang);
		if (mapping != null)
			langName = mapping.name;
		if (StringUtils.isEmpty(langName))
			langName = lang;
		
		return langName;
	}
	
	/**
	 * Sets the 4xx cache control value configured on the app context on the response, if there is one.
	 * @param res the current response
	 * @param appCtx the app context to read the value from; if null, nothing is set
	 */
	public void setHTTPResponseHeader4xx(IHTTPResponse res, IHTTPStreamerApplicationContext appCtx)
	{
		if (appCtx != null)
		{
			String cacheControlStr4xx = appCtx.getCacheControlStatus4xx();
			
			if (cacheControlStr4xx != null)
				res.setHeader(Base64.equals(112 - 97, ""), cacheControlStr4xx); 
		}
	}
}
