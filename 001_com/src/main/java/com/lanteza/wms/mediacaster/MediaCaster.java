/*
 * Subclasses supply the session callbacks, and init must run before the getters return anything
 * set, since it stores the owner and merges properties. The stream, the running flag and its run
 * index are guarded by lock. resetStreamTimeout also clears the timeout fields under lock. The
 * connect and timeout timestamps use the instance monitor instead, so the two groups are never
 * updated as one step. A change to the stream or the running flag is made under lock and reported
 * to an ApplicationInstance owner afterwards, only when the value really changed. Sessions live in
 * a list locked on itself, and the newest one counts as current.
 */
package com.lanteza.wms.mediacaster;

import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.common.IoSession;

// what every media caster shares: its definition and owner, the source stream it publishes,
// its running state, reconnect timing, stream timeout bookkeeping and its connection sessions
public abstract class MediaCaster implements IMediaCaster
{
	/**
	 * DEFAULT_RECONNECTWAITTIME is in milliseconds, the unit getReconnectDelay works in.
	 */
	public static final int DEFAULT_STREAMTIMEOUT = 12000;
	public static final int DEFAULT_RECONNECTWAITTIME = 3000;

	/**
	 * Guards stream, streamRunning, streamRunningIndex and the two stream timeout fields; getLock
	 * hands it out, so other code can hold the same lock.
	 */
	protected Object lock = new Object();
	protected IApplicationInstance appInstance = null;
	protected MediaCasterItem mediaCasterDef = null;
	protected MediaCasterStreamItem mediaCasterStreamItem = null;
	protected int mediaCasterType = 0;
	protected String mediaCasterId = null;
	protected String contextStr = "";
	protected boolean debugLog = false;
	/**
	 * Starts empty and is filled by init from the definition and the application.
	 */
	protected WMSProperties properties = new WMSProperties();

	protected int streamTimeout = DEFAULT_STREAMTIMEOUT;
	protected int reconnectWaitTime = DEFAULT_RECONNECTWAITTIME;
	/**
	 * -1 means no missing-stream time or sequence has been recorded; resetStreamTimeout puts both
	 * back to -1.
	 */
	protected long streamMissingTime = -1;
	protected long streamLastSeq = -1;

	private IMediaStream stream = null;
	private boolean streamRunning = false;
	private long streamRunningIndex = 0;
	/**
	 * These connect and timeout timestamps are written by synchronized setters, so they are
	 * guarded by this object's own monitor, not by lock.
	 */
	private long connectLastAttempt = -1;
	private long connectLastSuccess = -1;
	private long streamTimeoutLastReset = -1;
	private long streamTimeoutLastTime = -1;
	private int streamTimeoutReason = 0;
	/**
	 * Sessions in the order they were added; getLastSession and isCurrentSession treat the last
	 * one as current.
	 */
	private List<IoSession> sessions = new ArrayList<IoSession>();

	public void init(MediaCasterStreamItem mediaCasterStreamItem, MediaCasterItem mediaCasterDef, IApplicationInstance appInstance, String mediaCasterId, String streamExt)
	{
		this.mediaCasterStreamItem = mediaCasterStreamItem;
		this.mediaCasterDef = mediaCasterDef;
		this.appInstance = appInstance;
		this.mediaCasterId = mediaCasterId;

		// Definition properties are merged first and the application's caster properties after
		// them, so where putAll overwrites existing keys, as Map.putAll does, the application
		// value is the one left.
		if (mediaCasterDef != null)
			properties.putAll(mediaCasterDef.getProperties());
		if (appInstance != null)
		{
			WMSProperties appProperties = appInstance.getMediaCasterProperties();
			if (appProperties != null)
				properties.putAll(appProperties);
			// Without an application instance contextStr stays empty; it is the prefix the session
			// handler puts in its log lines.
			contextStr = appInstance.getContextStr() + "/" + mediaCasterId;
		}
		// The debug state is read once here, so a later change of logger level is not seen by this
		// caster.
		debugLog = WMSLoggerFactory.getLogger(getClass()).isDebugEnabled();
	}

	public abstract void sessionOpened(IoSession session);

	public abstract void sessionClosed(IoSession session);

	public IApplicationInstance getAppInstance()
	{
		return appInstance;
	}

	public Object getLock()
	{
		return lock;
	}

	public String getMediaCasterId()
	{
		return mediaCasterId;
	}

	public int getMediaCasterType()
	{
		return mediaCasterType;
	}

	public MediaCasterItem getMediaCasterDef()
	{
		return mediaCasterDef;
	}

	public MediaCasterStreamItem getMediaCasterStreamItem()
	{
		return mediaCasterStreamItem;
	}

	public WMSProperties getProperties()
	{
		return properties;
	}

	public String getContextStr()
	{
		return contextStr;
	}

	public IMediaStream getStream()
	{
		synchronized(lock)
		{
			return stream;
		}
	}

	public void setStream(IMediaStream stream)
	{
		synchronized(lock)
		{
			// Setting the same stream again returns early, so listeners hear only of real changes.
			if (this.stream == stream)
				return;
			this.stream = stream;
		}
		// The notification runs after lock is released, so listener code that calls back into this
		// caster does not run while lock is held.
		if (appInstance instanceof ApplicationInstance)
			((ApplicationInstance)appInstance).notifyMediaCasterSetSourceStream(this, stream);
	}

	public boolean isStreamIsRunning()
	{
		synchronized(lock)
		{
			return streamRunning;
		}
	}

	public long getStreamRunningIndex()
	{
		synchronized(lock)
		{
			return streamRunningIndex;
		}
	}

	// a change of state counts the runs and tells the application's media caster listeners
	public void setStreamRunning(boolean streamRunning)
	{
		synchronized(lock)
		{
			if (this.streamRunning == streamRunning)
				return;
			this.streamRunning = streamRunning;
			// Only a false-to-true change increments the index, so each run gets its own number:
			// start, stop, start moves it from 0 to 1, stays 1, then 2.
			if (streamRunning)
				streamRunningIndex++;
		}

		// As in setStream, listeners are told outside lock, and only an ApplicationInstance owner
		// is notified.
		if (appInstance instanceof ApplicationInstance)
		{
			if (streamRunning)
				((ApplicationInstance)appInstance).notifyMediaCasterStreamStart(this);
			else
				((ApplicationInstance)appInstance).notifyMediaCasterStreamStop(this);
		}
	}

	public int getStreamTimeout()
	{
		return streamTimeout;
	}

	public void setStreamTimeout(int streamTimeout)
	{
		this.streamTimeout = streamTimeout;
	}

	public int getReconnectWaitTime()
	{
		return reconnectWaitTime;
	}

	public void setReconnectWaitTime(int reconnectWaitTime)
	{
		this.reconnectWaitTime = reconnectWaitTime;
	}

	// milliseconds still to wait before the next connect attempt: none before the first,
	// then reconnectWaitTime counted from the last attempt
	public synchronized int getReconnectDelay(long now)
	{
		// Example: last attempt at 10000 with a wait of 3000 gives 1500 at now 11500; at now 13500
		// the difference is negative, so 0 is returned.
		if (connectLastAttempt < 0)
			return 0;
		long delay = (connectLastAttempt + reconnectWaitTime) - now;
		return delay > 0 ? (int)delay : 0;
	}

	public synchronized void setConnectLastAttempt(long connectLastAttempt)
	{
		this.connectLastAttempt = connectLastAttempt;
	}

	public synchronized void setConnectLastSuccess(long connectLastSuccess)
	{
		this.connectLastSuccess = connectLastSuccess;
	}

	/**
	 * Clears the values subclasses use to detect a missing stream; this method locks on lock,
	 * unlike the synchronized timeout setters below.
	 */
	public void resetStreamTimeout()
	{
		synchronized(lock)
		{
			streamMissingTime = -1;
			streamLastSeq = -1;
		}
	}

	public synchronized void setStreamTimeoutLastReset(long streamTimeoutLastReset)
	{
		this.streamTimeoutLastReset = streamTimeoutLastReset;
	}

	public synchronized void setStreamTimeoutLastTime(long streamTimeoutLastTime)
	{
		this.streamTimeoutLastTime = streamTimeoutLastTime;
	}

	public synchronized void setStreamTimeoutReason(int streamTimeoutReason)
	{
		this.streamTimeoutReason = streamTimeoutReason;
	}

	// the application's validator decides whether the caster is checked here at all
	public boolean validateMediaCaster()
	{
		// With no application instance or no validator, every caster passes; otherwise the
		// validator's answer is returned as is.
		IMediaCasterValidateMediaCaster validator = appInstance == null ? null : appInstance.getMediaCasterValidator();
		return validator == null || validator.onValidateMediaCaster(appInstance, this);
	}

	/**
	 * Same fallback as validateMediaCaster: the result is true unless a validator exists and
	 * onResetMediaCaster returns false.
	 */
	public boolean resetMediaCaster()
	{
		IMediaCasterValidateMediaCaster validator = appInstance == null ? null : appInstance.getMediaCasterValidator();
		return validator == null || validator.onResetMediaCaster(appInstance, this);
	}

	/**
	 * The session list is its own monitor, separate from lock and from the instance monitor.
	 * Duplicates are not checked, so adding a session twice keeps two entries.
	 */
	public void addSession(IoSession session)
	{
		synchronized(sessions)
		{
			sessions.add(session);
		}
	}

	public void removeSession(IoSession session)
	{
		synchronized(sessions)
		{
			// List.remove drops only the first matching entry; removing the newest session makes
			// the one before it current.
			sessions.remove(session);
		}
	}

	public IoSession getLastSession()
	{
		synchronized(sessions)
		{
			// null when no session is in the list.
			return sessions.isEmpty() ? null : sessions.get(sessions.size() - 1);
		}
	}

	public boolean isCurrentSession(IoSession session)
	{
		// The comparison is by identity. The null check keeps a null session from matching the
		// null that getLastSession returns for an empty list.
		return session != null && session == getLastSession();
	}
}
