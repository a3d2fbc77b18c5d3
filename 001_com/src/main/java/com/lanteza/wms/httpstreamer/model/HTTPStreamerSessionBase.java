/*
 * Holds the per-client state of one HTTP streaming session: request details parsed from headers,
 * timeout bookkeeping, the playing stream, redirect settings, shared log values and transcoder
 * indexes. Most mutable flags and the file-info and user-header maps are guarded by the shared
 * lock object, while the stream-domain set and the stream-name-parts map are guarded by their own
 * monitors. touch records request times that isTimeout compares against sessionTimeout. Teardown
 * is split between shutdownLocked, which deactivates the session and detaches it from its
 * application instance, and shutdown, which releases repeater locks, the transcoder, the play log
 * entry and the stream. updateLoggingValues and clearLoggingValues bracket log calls so that the
 * shared log values describe this session only while an entry is written.
 */
package com.lanteza.wms.httpstreamer.model;

import com.lanteza.util.Base64;
import com.lanteza.util.ElapsedTimer;
import com.lanteza.util.IOPerformanceCounter;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.client.ConnectionHolder;
import com.lanteza.wms.http.IHTTPRequest;
import com.lanteza.wms.http.IHTTPResponse;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.RtmpSessionInfo;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.transcoder.vod.TranscoderVODSession;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostWorkerThread;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * Abstract so that protocol-specific sessions can supply their own behaviour; indexTranscoderVOD,
 * for instance, does nothing at this level.
 */
public abstract class HTTPStreamerSessionBase implements IHTTPStreamerSession
{
	public static final String DATEFORMAT = "";
	
	/**
	 * Formats in the GMT time zone with the US locale; getHTTPDate uses it for the date header of
	 * redirect responses, and FastDateFormat instances may be shared across threads.
	 */
	protected FastDateFormat fastDateFormat = FastDateFormat.getInstance(Base64.equals(168/41,""),SystemUtils.gmtTimeZone,Locale.US);

	/**
	 * Only subclasses can change this, through setValidated; reads and writes go through the lock.
	 */
	private boolean validated = false;
	protected String sessionId = null;
	protected int sessionType = 0;
	/**
	 * Stays -1 until a protocol value is assigned with setSessionProtocol.
	 */
	protected int sessionProtocol = -1;
	protected IVHost vhost = null;
	protected IApplicationInstance appInstance = null;
	/**
	 * While false, isTimeout always returns false, however long the session has been idle.
	 */
	protected boolean timeoutSession = false;
	/**
	 * Compared with millisecond differences in isTimeout; the default is 20 * 1000 = 20000.
	 */
	protected int sessionTimeout = 20 * 1000;
	/**
	 * A value of -1 means touch has never been called, and isTimeout then measures idleness from
	 * firstCheck instead.
	 */
	protected long lastRequest = -1;
	/**
	 * Set by the first isTimeout call, so a session that never receives a touch still has a
	 * starting point for expiry.
	 */
	protected long firstCheck = -1;
	/**
	 * Guards validated, isActive, isPlayLogged, the timeout fields, userHTTPHeaders and
	 * fileInfoMap, and is taken briefly when reading stream and appInstance during teardown.
	 */
	protected Object lock = new Object();
	protected boolean isActive = true;
	/**
	 * Plain field with no locking, flipped by rejectSession and acceptSession.
	 */
	protected boolean acceptSession = true;
	protected IMediaStream stream = null;
	protected boolean isPlayLogged = false;
	/**
	 * Two separate baselines let addIOPerformance and addIOPerformance2 each take deltas of the
	 * same stream counters without disturbing each other.
	 */
	protected IOPerformanceCounter totalIOPerformanceLast = new IOPerformanceCounter();
	protected IOPerformanceCounter totalIOPerformance2Last = new IOPerformanceCounter();
	protected ConnectionHolder connectionHolder = new ConnectionHolder(null);
	protected IHTTPStreamerAdapter httpStreamerAdapter = null;
	protected String liveStreamingPacketizer = null;
	protected String ipAddress = null;
	/**
	 * Guarded by synchronizing on the map itself rather than on lock.
	 */
	protected Map<String,HTTPStreamerStreamNameParts> streamNamePartMap = new HashMap<String,HTTPStreamerStreamNameParts>();
	protected String streamName = null;
	protected String streamExt = null;
	protected String serverIp = null;
	protected int serverPort = 80;
	protected String userAgent = null;
	protected String uri = null;
	protected String referrer = null;
	protected String queryStr = null;
	protected String userQueryStr = null;
	/**
	 * Guarded by lock; copied onto the response in addUserHTTPHeaders, which doSessionRedirect
	 * calls.
	 */
	protected Map<String,String> userHTTPHeaders = new HashMap<String,String>();
	protected String cookieStr = null;
	/**
	 * Filled by extractHTTPRequestInfo without locking; getHTTPHeaderMap and getHTTPHeaderNames
	 * hand out copies rather than this map.
	 */
	protected Map<String,String> httpHeaders = new HashMap<String,String>();
	protected HTTPStreamerMediaCasterStreamLock mediaCasterStreamLock = new HTTPStreamerMediaCasterStreamLock();
	protected long streamPosition = 0;
	protected IOPerformanceCounter ioPerformanceCounter = new IOPerformanceCounter();
	/**
	 * Guarded by synchronizing on the set itself; entries come either straight from
	 * addStreamDomainStr or in composite form from addStreamDomainStrs.
	 */
	protected Set<String> streamDomainStrSet = new HashSet<String>();
	protected WMSProperties properties = new WMSProperties();
	protected ElapsedTimer elapsedTime = new ElapsedTimer();
	protected Map<String,HTTPStreamerFileInfo> fileInfoMap = new HashMap<String,HTTPStreamerFileInfo>();
	protected long playStart = 0;
	/**
	 * Defaults to -1 while playStart and playSeek default to 0.
	 */
	protected long playDuration = -1;
	protected long playSeek = 0;
	protected String vodTranscodeNGRP = null;
	protected boolean redirectSession = false;
	/**
	 * Used by redirectSession(String) and doSessionRedirect(IHTTPResponse) unless another code is
	 * set.
	 */
	protected int redirectSessionCode = 302;
	protected String redirectSessionURL = null;
	protected byte[] redirectSessionBody = null;
	protected String redirectSessionContentType = null;
	protected TranscoderVODSession transcoderVODSession = null;
	/**
	 * The order list is handed out as is by its getter, while lookups in the destinations map
	 * below are made under the transcoder session's lock.
	 */
	protected List<String> transcoderVODIndexDestinationsOrder = new ArrayList<String>();
	protected Map<String,IHTTPStreamerTranscoderVODDestinationIndex> transcoderVODIndexDestinationsMap = new HashMap<String, IHTTPStreamerTranscoderVODDestinationIndex>();
	protected IHTTPStreamerTranscoderVODIndex transcoderVODIndex = null;
	private DvrSessionInfo dvrSessionInfo;
	protected boolean isHTTPOrigin = false;
	/**
	 * Starts true so that exactly one getAndClearNotifyCreate call returns true.
	 */
	protected AtomicBoolean notifyCreate = new AtomicBoolean(true);

	/**
	 * Builds the composite key by concatenating the vhost name, the application context string and
	 * the given string with fixed separators; addStreamDomainStrs stores keys built here. It calls
	 * through appInstance, so a null application instance ends in a NullPointerException.
	 */
	public String getStreamDomainStr(IApplicationInstance appInstance, String streamDomainStr)
	{
		String errorStr = appInstance.getVHost().getName() + "" + appInstance.getContextStr() + "" + streamDomainStr;
		return errorStr;
	}

    @Override
    public void lockRepeaterStreams(List<String> wmsMediaProviderRepeaterList,String streamType,String loadBalancerId,String streamName)
    {
    	// Passes the current appInstance along; shutdown later releases these locks through
    	// unlockRepeaterStreams.
    	mediaCasterStreamLock.lockRepeaterStreams(wmsMediaProviderRepeaterList,appInstance,streamType,loadBalancerId,streamName);
    }

    /**
     * Reads the appInstance field directly rather than a snapshot taken under lock.
     */
    private final void unlockRepeaterStreams()
    {
    	mediaCasterStreamLock.unlockRepeaterStreams(appInstance);
    }

	@Override
	public ConnectionHolder getConnectionHolder()
	{
		return connectionHolder;
	}

	@Override
	public Object getLock()
	{
		return lock;
	}

	@Override
	public String getSessionId()
	{
		return sessionId;
	}

	@Override
	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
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

	@Override
	public void touch(long now)
	{
		// Written under lock so that isTimeout, which reads it under the same lock, sees the
		// latest request time.
		synchronized(lock)
		{
			lastRequest = now;
		}
	}

	@Override
	public long getLastRequest()
	{
		return lastRequest;
	}

	@Override
	public boolean isTimeout(long now)
	{
		boolean isTimedOut = false;

		synchronized(lock)
		{
			// The first check records a baseline even while timeouts are off, so enabling them
			// later measures from this first poll.
			if (firstCheck == -1)
				firstCheck = now;

			if (timeoutSession)
			{
				if (lastRequest >= 0)
				{
					if ((now - lastRequest) > sessionTimeout)
						isTimedOut = true;
				}
				else
				{
					if ((now - firstCheck) > sessionTimeout)
						isTimedOut = true;
				}
			}
		}

		return isTimedOut;
	}

	@Override
	public void setActive(boolean isActive)
	{
		synchronized(lock)
		{
			this.isActive = isActive;			
		}
	}

	@Override
	public boolean isActive()
	{
		synchronized(lock)
		{
			return this.isActive;		
		}
	}
	
    public void setThreadContext(IApplicationInstance appInstance)
    {
    	// Only VHost worker threads carry an application context; any other thread is left
    	// unchanged.
    	if (Thread.currentThread() instanceof VHostWorkerThread)
    	{
    		VHostWorkerThread workerThread = (VHostWorkerThread)Thread.currentThread();
    		workerThread.setAppInstance(appInstance);
    	}
    }

    public void shutdownLocked()
	{
		// Takes a snapshot of appInstance under lock, then calls the adapter and the application
		// without holding lock.
		IApplicationInstance appInstance = null;

		synchronized(lock)
		{
			appInstance = this.appInstance;
		}
		
		if (appInstance != null)
			setThreadContext(appInstance);
		
		// Marked inactive before the adapter is told to shut the session down, so isActive already
		// reports false to anything the adapter calls.
		setActive(false);
		
		try
		{
			// The adapter receives the snapshot, which may be null, and a failure here is logged
			// so that removal from the application still runs.
			if(httpStreamerAdapter != null)
				httpStreamerAdapter.shutdownSession(appInstance,this);
		} catch (Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPStreamerSessionBase.class).error(JSON.substring("",616/130));
		}

		// With no application instance, nothing is removed and only the adapter and the active
		// flag are affected.
		if (appInstance != null)
		{
			try
			{
				appInstance.removeHTTPStreamerSession(this);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(HTTPStreamerSessionBase.class).error(JSON.substring("",53*35));
			}
		}
	}

	@Override
	public void shutdown()
	{
		// Steps run in this order: release repeater locks, shut down the transcoder for the
		// stream, write the play log entry, clear the field, close the stream, remove it from the
		// stream map and unlink it from this session; each step catches its own exceptions so that
		// a failure does not skip the rest.
		IMediaStream stream = null;
		MediaStreamMap streamMap = null;
		TranscoderVODSession transcoderVODSession = null;
		IApplicationInstance appInstance = null;

		synchronized(lock)
		{
			stream = this.stream;
			appInstance = this.appInstance;
		}
		
		// The stream map and transcoder session are fetched only when an application instance
		// exists; without one, transcoder shutdown and map removal are both skipped.
		if (appInstance != null)
		{
			streamMap = appInstance.getStreams();
			transcoderVODSession = getTranscoderVODSession();
			setThreadContext(appInstance);
		}

		try
		{
			unlockRepeaterStreams();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPStreamerSessionBase.class).error(JSON.substring("",464/104));
		}
		
		if (stream != null && transcoderVODSession != null)
		{
			try
			{
				transcoderVODSession.shutdown(stream);
			} catch (Exception e)
			{
				WMSLoggerFactory.getLogger(HTTPStreamerSessionBase.class).error(Base64.equals(61*23,""));
			}
		}

		try
		{
			// Because setPlayLogged(false) follows, a second shutdown call writes no further play
			// entry.
			if (stream != null && isPlayLogged())
			{
				// updateLoggingValues calls Integer.parseInt on the session id, so a non-numeric
				// or null id throws here and is caught by this block.
				updateLoggingValues();
				WMSLoggerFactory.getLogger(HTTPStreamerSessionBase.class).info(null,stream,JSON.substring("",76+105),"",200,stream.getName());
				clearLoggingValues();
				setPlayLogged(false);
			}
		} catch (Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPStreamerSessionBase.class).error(Base64.equals(49*13,""));
		}
		
		// Cleared under lock before the stream is closed, so code reading the field under lock no
		// longer sees a stream that is being shut down.
		synchronized(lock)
		{
			this.stream = null;
		}
		
		if (stream != null)
		{
			try
			{
				stream.close();
			} catch (Exception e)
			{
				WMSLoggerFactory.getLogger(HTTPStreamerSessionBase.class).error(Base64.equals(869/248,""));
			}
		}
		
		if (stream != null)
		{

			if (streamMap != null)
			{
				try
				{
					// Log values are set around the removal so that any log output produced while
					// the stream leaves the map carries this session's details.
					updateLoggingValues();
					streamMap.removeStream(stream.getSrc());
					clearLoggingValues();
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(HTTPStreamerSessionBase.class).error(JSON.substring("",254/62));
				}
			}

			// Runs outside any try block and even when the stream map is null.
			stream.setHTTPStreamerSession(null);
		}
	}

	@Override
	public IMediaStream getStream()
	{
		return stream;
	}

	@Override
	public void setStream(IMediaStream stream)
	{
		this.stream = stream;
	}

	@Override
	public boolean isTimeoutSession()
	{
		synchronized(lock)
		{
			return timeoutSession;		
		}
	}

	@Override
	public void setTimeoutSession(boolean timeoutSession)
	{
		synchronized(lock)
		{
			this.timeoutSession = timeoutSession;
		}
	}

	@Override
	public int getSessionTimeout()
	{
		synchronized(lock)
		{
			return this.sessionTimeout;
		}
	}

	@Override
	public void setSessionTimeout(int sessionTimeout)
	{
		synchronized(lock)
		{
			this.sessionTimeout = sessionTimeout;
		}
	}

	@Override
	public boolean isValidated()
	{
		synchronized(lock)
		{
			return validated;
		}
	}

	protected void setValidated(boolean validated)
	{
		synchronized(lock)
		{
			this.validated = validated;
		}
	}

	@Override
	public boolean checkAndSetPlayLogged()
	{
		boolean isPlayLoggedTmp = false;
		synchronized(lock)
		{
			isPlayLoggedTmp = isPlayLogged;
			if (!isPlayLoggedTmp)
				isPlayLogged = true;
		}

		return isPlayLoggedTmp;
	}

	@Override
	public boolean isPlayLogged()
	{
		synchronized(lock)
		{
			return isPlayLogged;
		}		
	}

	@Override
	public void setPlayLogged(boolean isPlayLogged)
	{
		synchronized(lock)
		{
			this.isPlayLogged = isPlayLogged;
		}
	}

	@Override
	public void addIOPerformance(IOPerformanceCounter orig)
	{
		// Does nothing while no stream is attached, and the baseline is then left as it was.
		if (stream != null)
		{
			// Clones the stream counters so that the stored baseline is a snapshot rather than the
			// live counter.
			IOPerformanceCounter totalIOPerformanceCurrent = stream.getMediaIOPerformance().clone();
			// orig.addDifference receives the current snapshot and the previous baseline, and the
			// current snapshot becomes the next baseline, so each call measures only from the
			// previous call.
			orig.addDifference(totalIOPerformanceCurrent,totalIOPerformanceLast);
			totalIOPerformanceLast = totalIOPerformanceCurrent;
		}
	}

	@Override
	public void addIOPerformance2(IOPerformanceCounter orig)
	{
		if (stream != null)
		{
			// Same delta scheme as addIOPerformance, but with its own baseline.
			IOPerformanceCounter totalIOPerformance2Current = stream.getMediaIOPerformance().clone();
			orig.addDifference(totalIOPerformance2Current,totalIOPerformance2Last);
			totalIOPerformance2Last = totalIOPerformance2Current;
		}
	}

	@Override
	public IHTTPStreamerAdapter getHTTPStreamerAdapter()
	{
		return httpStreamerAdapter;
	}

	@Override
	public void setHTTPStreamerAdapter(IHTTPStreamerAdapter httpProvider)
	{
		this.httpStreamerAdapter = httpProvider;
	}

	@Override
	public IApplicationInstance getAppInstance()
	{
		return appInstance;
	}

	@Override
	public void setAppInstance(IApplicationInstance appInstance)
	{
		this.appInstance = appInstance;
	}

	@Override
	public int getSessionType()
	{
		return sessionType;
	}

	@Override
	public void setSessionType(int sessionType)
	{
		this.sessionType = sessionType;
	}

	@Override
	public String getLiveStreamingPacketizer()
	{
		return liveStreamingPacketizer;
	}

	@Override
	public void setLiveStreamingPacketizer(String liveStreamingPacketizer)
	{
		this.liveStreamingPacketizer = liveStreamingPacketizer;
	}

	@Override
	public String getIpAddress()
	{
		return ipAddress;
	}

	@Override
	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}

	@Override
	public void updateLoggingValues()
	{
		// The session id must parse as a decimal int; Integer.parseInt throws
		// NumberFormatException for null or non-numeric ids.
		WMSLoggerFactory.putGlobalLogValue(Base64.equals(25-(-22),""),new Integer(Integer.parseInt(getSessionId())));
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("",45*43),getIpAddress());
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("",428/114),"");
		// Needs appInstance, its application and the vhost to be non-null, or a
		// NullPointerException is thrown.
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("",87-31),appInstance.getApplication().getName());
		WMSLoggerFactory.putGlobalLogValue(Base64.equals(-54-56,""),appInstance.getName());
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("",1040/155),getVHost().getName());

		// One pair of values below gets the URI with the query appended and the other pair gets
		// the bare URI.
		String uri = getUri();
		String queryStr = getQueryStr();
		if(queryStr != null && queryStr.length() > 0)
			uri += "" + queryStr;
		String referrer = getReferrer();
		if  (referrer == null)
			referrer = "";
		referrer.replace("", JSON.substring("",20-12));

		// Built from serverIp and serverPort, which extractHTTPRequestInfo fills from the host
		// header.
		String preUri = Base64.equals(9-2,"") + serverIp + "" + serverPort + "";

		WMSLoggerFactory.putGlobalLogValue(Base64.equals(59*39,""),preUri + uri);
		WMSLoggerFactory.putGlobalLogValue(Base64.equals(79+48,""),preUri + getUri());

		WMSLoggerFactory.putGlobalLogValue(JSON.substring("",35-29),preUri + uri);
		WMSLoggerFactory.putGlobalLogValue(Base64.equals(64-47,""),preUri + getUri());
		
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("",794/221),streamName);
		
		// When there is no query string, the three query values are removed so that values left by
		// an earlier session do not appear in this entry.
		if (queryStr != null)
		{
			WMSLoggerFactory.putGlobalLogValue(Base64.equals(43*31,""),queryStr);
			WMSLoggerFactory.putGlobalLogValue(Base64.equals(25*7,""),queryStr);
			WMSLoggerFactory.putGlobalLogValue(JSON.substring("",35*3),queryStr);
		}
		else
		{
			WMSLoggerFactory.removeGlobalLogValue(Base64.equals(395/81,""));
			WMSLoggerFactory.removeGlobalLogValue(Base64.equals(47+47,""));
			WMSLoggerFactory.removeGlobalLogValue(JSON.substring("",45+98));			
		}
		
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("",11*9),this.referrer);
		WMSLoggerFactory.putGlobalLogValue(Base64.equals(-5-38,""),userAgent);

		WMSLoggerFactory.putGlobalLogValue(JSON.substring("",118+120),serverIp);
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("",292/67),serverPort);

		// File details are logged only when putFileInfo was called for the current streamName.
		HTTPStreamerFileInfo fileInfo = getFileInfo(streamName);
		if (fileInfo != null)
		{
			WMSLoggerFactory.putGlobalLogValue(Base64.equals(12-17,""),fileInfo.getFileName());
			WMSLoggerFactory.putGlobalLogValue(JSON.substring("",49*21),fileInfo.getFileExt());
			WMSLoggerFactory.putGlobalLogValue(Base64.equals(125+107,""),new Long(fileInfo.getFileSize()));
			WMSLoggerFactory.putGlobalLogValue(Base64.equals(7*55,""),new Double(fileInfo.getFileLength()));
		}

		WMSLoggerFactory.putGlobalLogValue(JSON.substring("",9*29),new Long(ioPerformanceCounter.getMessagesOutBytes()));
		WMSLoggerFactory.putGlobalLogValue(Base64.equals(5-48,""),new Long(ioPerformanceCounter.getMessagesInBytes()));
		// Divides as a double, so an elapsed time of 12500 is logged as 12.5.
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("",47+113),new Double(elapsedTime.getTime() / 1000.0));
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("",16+72),new Long(streamPosition));

	}

	/**
	 * Removes a fixed set of shared log keys; call it after each updateLoggingValues so that the
	 * values do not attach to unrelated log entries.
	 */
	@Override
	public void clearLoggingValues()
	{
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(30+24,""));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(1163/180,""));
		WMSLoggerFactory.removeGlobalLogValue(JSON.substring("",118+11));
		WMSLoggerFactory.removeGlobalLogValue(JSON.substring("",37*13));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(894/140,""));
		WMSLoggerFactory.removeGlobalLogValue(JSON.substring("",662/167));
		WMSLoggerFactory.removeGlobalLogValue(JSON.substring("",5-(-14)));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(113-33,""));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(43*13,""));
		WMSLoggerFactory.removeGlobalLogValue(JSON.substring("",842/127));
		WMSLoggerFactory.removeGlobalLogValue(JSON.substring("",91+44));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(90+124,""));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(107-39,""));
		WMSLoggerFactory.removeGlobalLogValue(JSON.substring("",13+116));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(-25-(-56),""));
		WMSLoggerFactory.removeGlobalLogValue(JSON.substring("",42+93));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(120-48,""));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(51*5,""));
		WMSLoggerFactory.removeGlobalLogValue(JSON.substring("",49-(-44)));
		WMSLoggerFactory.removeGlobalLogValue(JSON.substring("",29-(-51)));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(51-(-21),""));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(13*5,""));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(30-(-16),""));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(7-(-5),""));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(-13-51,""));

	}
	

	
	@Override
	public int getSessionProtocol()
	{
		return sessionProtocol;
	}

	@Override
	public void setSessionProtocol(int sessionProtocol)
	{
		this.sessionProtocol = sessionProtocol;
	}

	@Override
	public String getServerIp()
	{
		return serverIp;
	}

	@Override
	public void setServerIp(String serverIp)
	{
		this.serverIp = serverIp;
	}

	@Override
	public int getServerPort()
	{
		return serverPort;
	}

	@Override
	public void setServerPort(int serverPort)
	{
		this.serverPort = serverPort;
	}

	@Override
	public String getUserAgent()
	{
		return userAgent;
	}

	@Override
	public void setUserAgent(String userAgent)
	{
		this.userAgent = userAgent;
	}

	@Override
	public String getUri()
	{
		return uri;
	}

	@Override
	public void setUri(String uri)
	{
		this.uri = uri;
	}

	@Override
	public String getReferrer()
	{
		return referrer;
	}

	@Override
	public void setReferrer(String referrer)
	{
		this.referrer = referrer;
	}

	@Override
	public String getQueryStr()
	{
		return queryStr;
	}

	@Override
	public void setQueryStr(String queryStr)
	{
		this.queryStr = queryStr;
	}

	@Override
	public void rejectSession()
	{
		// Neither accept flag change is synchronized.
		acceptSession = false;
	}

	@Override
	public void acceptSession()
	{
		acceptSession = true;
	}

	@Override
	public boolean isAcceptSession()
	{
		return acceptSession;
	}

	@Override
	public void setAcceptSession(boolean acceptSession)
	{
		this.acceptSession = acceptSession;
	}

	@Override
	public String getCookieStr()
	{
		return cookieStr;
	}

	@Override
	public void setCookieStr(String cookie)
	{
		this.cookieStr = cookie;
	}

	@Override
	public void extractHTTPRequestInfo(IHTTPRequest req)
	{
		// Falls back to a second header name when the first is absent, and the referrer may still
		// end up null.
		String referrer = req.getHeader(JSON.substring("",29*31));
		if (referrer == null)
			referrer = req.getHeader(Base64.equals(61*55,""));
		setReferrer(referrer);

		String connectName = req.getHeader(JSON.substring("",-71+82));
		// Starts from the request's server port, which is kept when the host header carries no
		// port or its port does not parse.
		int connectPort = req.getServerPort();

		// split an optional port off the host name
		if (connectName != null)
		{
			int colonPos = connectName.indexOf("");
			if (colonPos >= 0)
			{
				try
				{
					// A failed parse is ignored, and the name is still cut at the separator below.
					connectPort = Integer.parseInt(connectName.substring(colonPos + 1));
				}
				catch (Exception e)
				{
				}
				connectName = connectName.substring(0, colonPos);
			}
		}

		setServerIp(connectName);
		setServerPort(connectPort);

		String uri = req.getHeader(JSON.substring("",45*7));
		String queryStr = null;
		if (uri != null)
		{
			// The URI is decoded before it is split, so the split applies to the decoded text.
			uri = HTTPStreamerUtils.urlDecode(uri);
			int qpos = uri.indexOf("");
			// Only a separator past the first character splits the value; the remainder becomes
			// the query string and the leading part the URI, otherwise the query string stays
			// null.
			if (qpos > 0)
			{
				queryStr = uri.substring(qpos + 1);
				uri = uri.substring(0, qpos);
			}
		}

		setUri(uri);
		setQueryStr(queryStr);

		String userAgent = req.getHeader(Base64.equals(-49-60,""));
		String cookieStr = req.getHeader(Base64.equals(4-28,""));

		setUserAgent(userAgent);
		setCookieStr(cookieStr);
		setIpAddress(req.getRemoteAddr());
		// putAll adds and overwrites entries but never removes headers left by an earlier call.
		httpHeaders.putAll(req.getHeaderMap());
	}

	@Override
	public void addUserHTTPHeaders(IHTTPResponse resp)
	{
		// Iterating under lock keeps a concurrent setUserHTTPHeader from changing the map
		// mid-loop, which would otherwise throw ConcurrentModificationException.
		synchronized(lock)
		{	
			if (userHTTPHeaders.size() > 0)
			{
				Set<String> keys = userHTTPHeaders.keySet();
	
				for(String key:keys)
				{
					resp.setHeader(key, userHTTPHeaders.get(key));
				}
			}
		}
	}

	@Override
	public void setUserHTTPHeader(String hdrName,String hdrVal)
	{
		synchronized(lock)
		{	
			userHTTPHeaders.put(hdrName,hdrVal);
		}
	}

	@Override
	public Map<String,String> getUserHTTPHeaders()
	{
		// Returns a snapshot copied under lock, so callers can iterate it freely and changes to it
		// do not reach the session.
		Map<String,String> userHTTPHeadersCopy = new HashMap<String,String>();
		synchronized(lock)
		{	
			userHTTPHeadersCopy.putAll(userHTTPHeaders);
		}
		return userHTTPHeadersCopy;
	}

	@Override
	public Map<String,String> getHTTPHeaderMap()
	{
		Map<String,String> httpHeadersCopy = new HashMap<String,String>();
		// A copy, so callers cannot change the stored headers through it.
		httpHeadersCopy.putAll(httpHeaders);
		return httpHeadersCopy;
	}

	@Override
	public String getHTTPHeader(String key)
	{
		String val = httpHeaders.get(key);
		return val;
	}

	@Override
	public int getHTTPIntHeader(String key)
	{
		try
		{
			// Unlike getHTTPHeader, the key is lowercased first; a missing or non-numeric header
			// yields 0, which cannot be told apart from a header whose value is 0.
			String val = httpHeaders.get(key.toLowerCase());
			if (val != null)
				return Integer.parseInt(val);
		}
		catch (Exception e) {}
		
		return 0;
	}
	
	@Override
	public Set<String> getHTTPHeaderNames()
	{
		Set<String> keys = new HashSet<String>();
		keys.addAll(httpHeaders.keySet());
		return keys;
	}

	@Override
	public HTTPStreamerStreamNameParts getStreamNameParts(String streamName)
	{
		
		synchronized(streamNamePartMap)
		{
			return streamNamePartMap.get(streamName);
		}
	}

	@Override
	public boolean containsStreamNameParts(String streamName)
	{
		synchronized(streamNamePartMap)
		{
			return streamNamePartMap.containsKey(streamName);
		}
	}
	
	@Override
	public void putStreamNameParts(String streamName,HTTPStreamerStreamNameParts streamNameParts)
	{
		synchronized(streamNamePartMap)
		{
			streamNamePartMap.put(streamName, streamNameParts);
		}
	}

	@Override
	public long getStreamPosition()
	{
		return streamPosition;
	}

	@Override
	public void setStreamPosition(long streamPosition)
	{
		this.streamPosition = streamPosition;
	}

	@Override
	public IOPerformanceCounter getIOPerformanceCounter()
	{
		return ioPerformanceCounter;
	}

	@Override
	public HTTPStreamerFileInfo getFileInfo(String streamName)
	{
		synchronized(lock)
		{
			return fileInfoMap.get(streamName);
		}
	}

	@Override
	public void putFileInfo(String streamName,HTTPStreamerFileInfo httpStreamerFileInfo)
	{
		synchronized(lock)
		{
			fileInfoMap.put(streamName, httpStreamerFileInfo);
		}
	}
	
	@Override
	public boolean isFileInfo(String streamName)
	{
		synchronized(lock)
		{
			return fileInfoMap.containsKey(streamName);
		}
	}

	@Override
	public String getStreamName()
	{
		return streamName;
	}

	@Override
	public void setStreamName(String streamName)
	{
		this.streamName = streamName;
	}

	@Override
	public String getStreamExt()
	{
		return streamExt;
	}

	@Override
	public void setStreamExt(String streamExt)
	{	
		this.streamExt = streamExt;
	}

	@Override
	public boolean isValidStreamDomainStr(String streamDomainStr)
	{
		synchronized(streamDomainStrSet)
		{
			return streamDomainStrSet.contains(streamDomainStr);		
		}		
	}
	
	@Override
	public String validStreamDomainToString()
	{
		// Copies under the set's monitor and joins outside it; the order follows HashSet
		// iteration, not insertion.
		List<String> streamDomainStrList = new ArrayList<String>();
		synchronized(streamDomainStrSet)
		{
			streamDomainStrList.addAll(streamDomainStrSet);
		}
		
		String streamDomainStrListStr = "";
		for (String streamDomainStr : streamDomainStrList)
		{
			if (streamDomainStrListStr.length() > 0)
				streamDomainStrListStr += "";
			streamDomainStrListStr += streamDomainStr;
		}
		
		return streamDomainStrListStr;
	}

	@Override
	public boolean containsStreamDomainStr(String wmsMediaProviderRepeaterName)
	{
		// Performs the same check as isValidStreamDomainStr.
		synchronized(streamDomainStrSet)
		{
			return streamDomainStrSet.contains(wmsMediaProviderRepeaterName);		
		}		
	}

	@Override
	public void removeStreamDomainStr(String wmsMediaProviderRepeaterName)
	{
		synchronized(streamDomainStrSet)
		{
			streamDomainStrSet.remove(wmsMediaProviderRepeaterName);
		}
	}

	public List<String> getStreamDomainStrList()
	{
		// Returns a new list, so changes to it do not affect the session's set.
		List<String> streamDomainStrList = new ArrayList<String>();
		synchronized(streamDomainStrSet)
		{
			streamDomainStrList.addAll(streamDomainStrSet);
		}
		
		return streamDomainStrList;
	}
	
	@Override
	public void addStreamDomainStrs(List<String> streamDomainStrs)
	{
		synchronized(streamDomainStrSet)
		{
			// Each entry is turned into its composite form before it is stored, so later lookups
			// for these entries must pass the composite string; appInstance is read while the
			// set's monitor is held.
			for (String streamDomainStr : streamDomainStrs)
			{
				streamDomainStr = getStreamDomainStr(appInstance,streamDomainStr);
				streamDomainStrSet.add(streamDomainStr);
			}
		}
	}
	
	@Override
	public void addStreamDomainStr(String wmsMediaProviderRepeaterName)
	{
		synchronized(streamDomainStrSet)
		{
			// Stored exactly as given, unlike the entries added by addStreamDomainStrs.
			streamDomainStrSet.add(wmsMediaProviderRepeaterName);
		}
	}

	@Override
	public ElapsedTimer getElapsedTime()
	{
		return elapsedTime;
	}

	@Override
	public String getTimeRunning()
	{
		return elapsedTime.getTimeString();
	}

	@Override
	public double getTimeRunningSeconds()
	{
		return elapsedTime.getTimeSeconds();
	}

	@Override
	public WMSProperties getProperties()
	{
		return properties;
	}

	@Override
	public String getUserQueryStr()
	{
		return userQueryStr;
	}

	@Override
	public void setUserQueryStr(String userQueryStr)
	{
		this.userQueryStr = userQueryStr;
	}

	@Override
	public void setDvrSessionInfo(DvrSessionInfo dvrSessionInfo)
	{
		this.dvrSessionInfo = dvrSessionInfo;
	}

	@Override
	public DvrSessionInfo getDvrSessionInfo()
	{
		return this.dvrSessionInfo;
	}

	@Override
	public long getPlayStart()
	{
		return playStart;
	}

	@Override
	public void setPlayStart(long playStart)
	{
		this.playStart = playStart;
	}
	
	@Override
	public long getPlayDuration()
	{
		return playDuration;
	}

	@Override
	public void setPlayDuration(long playDuration)
	{
		this.playDuration = playDuration;
	}

	@Override
	public long getPlaySeek()
	{
		return playSeek;
	}

	@Override
	public void setPlaySeek(long playSeek)
	{
		this.playSeek = playSeek;
	}

	@Override
	public boolean isRedirectSession()
	{
		return redirectSession;
	}

	@Override
	public void setRedirectSession(boolean redirectSession)
	{
		this.redirectSession = redirectSession;
	}

	@Override
	public int getRedirectSessionCode()
	{
		return redirectSessionCode;
	}

	@Override
	public void setRedirectSessionCode(int redirectSessionCode)
	{
		this.redirectSessionCode = redirectSessionCode;
	}

	@Override
	public String getRedirectSessionURL()
	{
		return redirectSessionURL;
	}

	@Override
	public void setRedirectSessionURL(String setRedirectSessionURL)
	{
		this.redirectSessionURL = setRedirectSessionURL;
	}

	/**
	 * Keeps the current redirect code, which is 302 unless it was changed.
	 */
	@Override
	public void redirectSession(String redirectSessionURL)
	{
		this.redirectSession = true;
		this.redirectSessionURL = redirectSessionURL;
	}
	
	@Override
	public void redirectSession(String redirectSessionURL,int redirectSessionCode)
	{
		this.redirectSession = true;
		this.redirectSessionURL = redirectSessionURL;
		this.redirectSessionCode = redirectSessionCode;
	}

	public String getHTTPDate()
	{
		// A fixed suffix is appended to the formatted current time.
		String httpDate = fastDateFormat.format(new Date()) + Base64.equals(-56-(-19),"");
		return httpDate;
	}

	@Override
	public byte[] getRedirectSessionBody()
	{
		return redirectSessionBody;
	}

	@Override
	public void setRedirectSessionBody(byte[] redirectSessionBody)
	{
		this.redirectSessionBody = redirectSessionBody;
	}

	@Override
	public String getRedirectSessionContentType()
	{
		return redirectSessionContentType;
	}

	@Override
	public void setRedirectSessionContentType(String redirectSessionContentType)
	{
		this.redirectSessionContentType = redirectSessionContentType;
	}

	@Override
	public void doSessionRedirect(IHTTPResponse resp)
	{
		// Uses the stored redirect URL, content type and code.
		String uri = getRedirectSessionURL();
		String contentType = getRedirectSessionContentType();
		int responseCode = getRedirectSessionCode();
		doSessionRedirect(resp,uri,contentType,responseCode);
	}

	@Override
	public void doSessionRedirect(IHTTPResponse resp,String uri,String contentType,int responseCode)
	{
		try
		{
			// Each header is set only when its value is non-null; user headers and the date header
			// are added before the response code is set.
			if (uri != null)
				resp.setHeader(JSON.substring("",52+28), uri);
			
			if (contentType != null)
				resp.setHeader(Base64.equals(930/230,""), contentType);	
			
			addUserHTTPHeaders(resp);
			
	        resp.setHeader(JSON.substring("",17*11), getHTTPDate());
			
			resp.setResponseCode(responseCode);
	
			// The body always comes from the stored redirectSessionBody, even in this overload
			// with explicit arguments, and it is written last, after all headers.
			if (redirectSessionBody != null)
				resp.getOutputStream().write(redirectSessionBody);
		}
		catch (Exception e)
		{
			// An exception is logged with its cause, and the response may already be partly
			// written.
			WMSLoggerFactory.getLogger(HTTPStreamerSessionBase.class).error(JSON.substring("",3*31),e);
		}
	}

	@Override
	public boolean isHTTPOrigin()
	{
		return isHTTPOrigin;
	}

	@Override
	public void setHTTPOrigin(boolean isHTTPOrigin)
	{
		this.isHTTPOrigin = isHTTPOrigin;
	}
	
	@Override
	public TranscoderVODSession getTranscoderVODSession()
	{
		return transcoderVODSession;
	}

	@Override
	public boolean getAndClearNotifyCreate()
	{
		// getAndSet makes exactly one caller receive true, even when several threads call at once.
		return notifyCreate.getAndSet(false);
	}
	
	@Override
	public void setTranscoderVODSession(TranscoderVODSession transcoderVODSession)
	{
		this.transcoderVODSession = transcoderVODSession;
	}

	@Override
	public String getVODTranscodeNGRP()
	{
		return vodTranscodeNGRP;
	}

	@Override
	public void setVODTranscodeNGRP(String vodTranscodeNGRP)
	{
		this.vodTranscodeNGRP = vodTranscodeNGRP;
	}

	@Override
	public IHTTPStreamerTranscoderVODIndex getTranscoderVODIndex()
	{
		return transcoderVODIndex;
	}

	@Override
	public void setTranscoderVODIndex(IHTTPStreamerTranscoderVODIndex transcoderVODIndex)
	{
		this.transcoderVODIndex = transcoderVODIndex;
	}

	@Override
	public List<String> getTranscoderVODIndexDestinationsOrder()
	{
		return transcoderVODIndexDestinationsOrder;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends IHTTPStreamerTranscoderVODDestinationIndex> Map<String,T> getTranscoderVODIndexDestinationsMap()
	{
		// each protocol session fills the map with its own destination index type
		return (Map<String,T>)(Map<String,?>)transcoderVODIndexDestinationsMap;
	}

	@Override
	public void indexTranscoderVOD(IHTTPStreamerApplicationContext httpStreamerApplicationContext,String filePath)
	{
	}

	@Override
	public IHTTPStreamerTranscoderVODDestinationIndex getTranscoderVODIndex(String streamName)
	{
		// Without a transcoder session the result is null; otherwise the lookup runs under that
		// session's lock, the same lock any writers of the map are expected to use.
		TranscoderVODSession transcoderVODSession = getTranscoderVODSession();
		if (transcoderVODSession != null)
		{
			IHTTPStreamerTranscoderVODDestinationIndex transcoderVODDestinationIndex = null;
			synchronized(transcoderVODSession.getLock())
			{
				transcoderVODDestinationIndex = transcoderVODIndexDestinationsMap.get(streamName);
			}
			return transcoderVODDestinationIndex;
		}
		return null;
	}

	@Override
	public void addHTTPSessionToTCPSession(RtmpSessionInfo tcpSession, IHTTPStreamerApplicationContext applicationContext)
	{
	    // A cap of 0 is passed when no application context is given.
	    tcpSession.addHTTPSession(this, applicationContext == null ? 0 : applicationContext.getMaxHTTPSessionsPerTCPSession());
	}
}
