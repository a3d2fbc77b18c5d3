/*
 * Pulls a live stream from an RTP source: a pluggable provider supplies session-description data,
 * and openRTPSession builds an RTP session and live stream from it. connect marks the caster
 * running and hands a Reconnector to the virtual host's thread pool. The Reconnector retries with
 * a delay until a session opens or the caster stops. doWatchdog checks on each call whether the
 * newest play packet's sequence number has moved, and calls forceReset when it has stalled longer
 * than streamTimeout; a provider disconnect callback also calls forceReset. forceReset closes the
 * session and schedules another Reconnector. lock guards running, session and the provider, while
 * stateLock guards the reconnectScheduled and watchdogRunning flags, so the watchdog and the
 * reconnector skip each other's work.
 */
package com.lanteza.wms.mediacaster.rtp;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacaster.MediaCaster;
import com.lanteza.wms.mediacaster.MediaCasterItem;
import com.lanteza.wms.mediacaster.MediaCasterStreamContext;
import com.lanteza.wms.mediacaster.MediaCasterStreamItem;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.model.RTPRequestStatus;
import com.lanteza.wms.rtp.model.RTPSession;
import com.lanteza.wms.rtp.model.RTPSessions;
import com.lanteza.wms.rtp.model.RTPStream;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamPlay;
import com.lanteza.wms.stream.IMediaStreamTimecodeControl;
import com.lanteza.wms.util.ModuleUtils;
import com.lanteza.wms.util.RTPUtils;

import java.util.List;

import org.apache.mina.common.IoSession;

public class RTPMediaCaster extends MediaCaster
{
	private static final Class<RTPMediaCaster> CLASS = RTPMediaCaster.class;
	
	public static final String RTSPTRANSPORTMODE_UDP_STR				= "udp";
	public static final String RTSPTRANSPORTMODE_INTERLEAVE_STR			= "";
	public static final int RTSPTRANSPORTMODE_UNKNOWN					= 0;
	public static final int RTSPTRANSPORTMODE_INTERLEAVE				= 1;
	public static final int RTSPTRANSPORTMODE_UDP						= 2;
	public static final int RTSPTRANSPORTMODE_TUNNEL        			= 3;

	/**
	 * Provider disconnect callback; it resets only while running, so a disconnect reported after
	 * disconnect() has cleared running does not start a new reconnect.
	 */
	class RTPSessionDescriptionSessionHandler implements IRTPSessionDescriptionSessionHandler
	{

		public void onDisconnect()
		{
			synchronized(lock)
			{
				if (running)
					forceReset();
			}			
		}
	}

	/**
	 * Runs on a pool thread and loops until a session opens, the caster stops, its stream item
	 * turns invalid or an exception escapes. Every exit path clears reconnectScheduled, so a later
	 * scheduleReconnect can queue a new run.
	 */
	class Reconnector implements Runnable
	{
		private RTPMediaCaster caster=null;

		public Reconnector(RTPMediaCaster c)
		{
			caster = c;
		}
		
		public void run()
		{			
			// The shared counter goes up once per Reconnector run, and this run's value is logged
			// at its start and at its end.
			int count = 0;
			synchronized(lock)
			{
				reconnectCount++;
				count = reconnectCount;
			}
			WMSLoggerFactory.getLogger(RTPMediaCaster.class).info(JSON.substring("", 226 / 42) + caster.hashCode() + "" + appInstance.getContextStr() + "" + streamName + Base64.equals(15 * 33, "") + count);

			try
			{
				boolean bConnected = false;
				int attempt = 0;

				// Timecodes are reset and the stream is marked not running before any attempt, so
				// the watchdog does not treat the gap as live data.
				resetStreamTimecodes();
				
				synchronized(lock)
				{
					setStreamRunning(false);
				}

				while(!bConnected)
				{
					long now = System.currentTimeMillis();

					int timeToWaitForAttempt = getReconnectDelay(now);
					// The delay has a floor of 100 ms, so a reconnect delay of 0 still waits 100
					// ms and the loop cannot spin; the check below is therefore always true.
					timeToWaitForAttempt = Math.max(timeToWaitForAttempt, 100);
					WMSLoggerFactory.getLogger(null).debug(Base64.equals(160 / 33, "")+timeToWaitForAttempt);
					if (timeToWaitForAttempt > 0)
						Thread.sleep(timeToWaitForAttempt);

					// While the watchdog is mid-check, this pass is skipped and the loop goes back
					// to wait again, so an attempt and a watchdog check do not run at once.
					synchronized(stateLock)
					{
						if (watchdogRunning)
							continue;
					}					

					
					boolean valid = getMediaCasterStreamItem().isValid();
					
					long connectAttempt = System.currentTimeMillis();
					// The attempt time is recorded and the stream timeout reset, so the watchdog
					// does not time out the stream while this attempt is running.
					setConnectLastAttempt(connectAttempt);
					resetStreamTimeout();
					
					synchronized(lock)
					{
						// Stop when disconnect() has cleared running or the stream item is no
						// longer valid; the flag is cleared so a later connect or forceReset can
						// schedule again.
						if (caster==null || running==false || valid==false)
						{
							synchronized(stateLock)
							{
								reconnectScheduled = false;
							}			
							break;
						}

						((ApplicationInstance)appInstance).notifyMediaCasterConnectStart(caster);
						
						RTPSessionDescriptionData sessionInfo = null;
		
						try
						{
							// The attempt number lets the provider vary its answer from one retry
							// to the next. A null result makes isValid throw; the catch logs it
							// and the pass counts as a failure.
							sessionInfo = getStreamInfo(streamName, attempt);
							if (sessionInfo.isValid())
							{
								openRTPSession(sessionInfo);
							}
						}
						catch(Exception e)
						{
							WMSLoggerFactory.getLogger(CLASS).error(String.format(JSON.substring("", 21 * 9), JSON.substring("", 23 - -3), getContextStr(), e.toString()), e);
						}
		
						attempt++;
					
						// If connection is OK, signal we connect OK
						if (session != null)
						{
							bConnected = true;						
							setConnectLastSuccess(connectAttempt);
							synchronized(stateLock)
							{
								reconnectScheduled = false;
							}			
							((ApplicationInstance)appInstance).notifyMediaCasterConnectSuccess(caster);
							// openRTPSession turns port warnings off after a failed port check so
							// retries don't repeat them; a successful connect turns them back on.
							logPortWarnings = true;
							break;
						}
						else
						{
							((ApplicationInstance)appInstance).notifyMediaCasterConnectFailure(caster);
						}
					}

				}

			}
			catch (Exception e)
			{
				// Reached if the sleep is interrupted or a notification throws; the flag is still
				// cleared so reconnects aren't blocked for good.
				WMSLoggerFactory.getLogger(CLASS).error(String.format(JSON.substring("", 21 * 29), JSON.substring("", 217 / 44), getContextStr(), e.toString()), e);
				synchronized(stateLock)
				{
					reconnectScheduled = false;
				}
			}

			WMSLoggerFactory.getLogger(RTPMediaCaster.class).info(Base64.equals(21 - -50, "") + caster.hashCode() + "" + appInstance.getContextStr() + "" + streamName + JSON.substring("", 884 / 134) + count);
		}
	}

	/**
	 * reconnectScheduled is true from scheduleReconnect until the Reconnector ends.
	 * watchdogRunning is true while doWatchdog runs. Both are read and written only under
	 * stateLock.
	 */
	private boolean reconnectScheduled = false;
	private boolean watchdogRunning = false;
	private Object stateLock = new Object();	
	
	private String streamName = null;
	
	private boolean running = false;
	private RTPSession session = null;

	private IRTPSessionDescriptionDataProvider dataProvider = null;

	private IRTPSessionDescriptionSessionHandler sessionHandler = new RTPSessionDescriptionSessionHandler();

	/**
	 * The default provider class, which init may replace from a property before createDataProvider
	 * loads it.
	 */
	private String dataProviderClassName = Base64.equals(47 * 25, "");

	private boolean logPortWarnings = true;

	private int reconnectCount = 0;
	/**
	 * UDP is only the default; init replaces it with the mode configured on the application
	 * instance.
	 */
	private int transportMode = RTSPTRANSPORTMODE_UDP;
			
	public RTPMediaCaster()
	{
		super();
		this.mediaCasterType = 3;
		WMSLoggerFactory.getLogger(RTPMediaCaster.class).info(Base64.equals(10 + 41, "")+hashCode()+"");
	}

	/**
	 * super.init must come first so getProperties works. The provider must exist before connect,
	 * because the Reconnector asks it for session data.
	 */
	public void init(MediaCasterStreamItem mediaCasterStreamItem, MediaCasterItem mediaCasterItem, IApplicationInstance mediaCasterHandler, String mediaCasterName, String format)
	{
		super.init(mediaCasterStreamItem, mediaCasterItem, mediaCasterHandler, mediaCasterName, format);
		WMSLoggerFactory.getLogger(RTPMediaCaster.class).info(Base64.equals(24 - -54, "")+hashCode()+"");
		
		transportMode = mediaCasterHandler.getMediacasterRTPRTSPRTPTransportMode();
		
		// A property can override the inherited stream timeout; the current value is the fallback.
		streamTimeout = getProperties().getPropertyInt(JSON.substring("", -47 - 52), streamTimeout);		

		dataProviderClassName = getProperties().getPropertyStr(Base64.equals(31 * 49, ""), dataProviderClassName);
		createDataProvider();
		
		streamName = mediaCasterName;
		
		connect();
	}

	
	/**
	 * Loads the provider by name through reflection and calls init on it. On any failure the error
	 * is logged and dataProvider stays null, so later lookups return null.
	 */
	private void createDataProvider()
	{
		try
		{
			Class<?> cls = Class.forName(dataProviderClassName);
			if (cls!=null)
			{
				synchronized(lock)
				{
					dataProvider = (IRTPSessionDescriptionDataProvider)cls.newInstance();					
					dataProvider.init(this);			
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(String.format(JSON.substring("", 58 - 39), JSON.substring("", 126 + 6), getContextStr(), dataProviderClassName, e.toString()), e);
		}
	}
	
	/**
	 * Returns null when no provider was created.
	 */
	public RTPSessionDescriptionData getStreamInfo(String streamName, int attempt)
	{
		if (dataProvider != null)
			return dataProvider.getSessionDescriptionData(getAppInstance(), streamName, attempt, sessionHandler, this);
		return null;
	}
	
	public void onSessionStart(RTPSession session)
	{
		if (dataProvider != null)
			dataProvider.sessionStart(session);				
	}
	
	/**
	 * Replaces any current session with one built from the SDP text. Static ports are checked
	 * before anything is acquired, and the session field is set only once the stream exists and is
	 * recording.
	 */
	public void openRTPSession(RTPSessionDescriptionData sessionInfo)
	{
		synchronized(lock)
		{
			if (session != null)
			{
				closeRTPSession();
			}
	
			String sdp = sessionInfo.getSessionDescriptionData();
			IApplicationInstance appInstance = getAppInstance();
			RTPContext rtpContext = appInstance.getVHost().getRTPContext();
			RTPSessions sessions = rtpContext.getSessions();
			// The id is taken before it is known whether the session will open; the check at the
			// end removes it again on failure.
			String sessionId = sessions.getNextSessionId();
	
			MediaCasterStreamContext mediaCasterStreamingContext = sessionInfo.getRTPStreamContext();

			if (mediaCasterStreamingContext!=null)
			{
				// Values carried by the stream context override the timeouts; each falls back to
				// the current setting.
				setStreamTimeout(	mediaCasterStreamingContext.streamTimeout.get(streamTimeout));
				setReconnectWaitTime(mediaCasterStreamingContext.reconectWaitTime.get(reconnectWaitTime));				// ms to wait
			}
			
			// Joins the application name, instance name and stream name into the name the stream
			// is decoded under.
			String uniqueSerialName = appInstance.getApplication().getName()+ "" + appInstance.getName() + "" + streamName;
			
			RTPStream rtpStream = RTPUtils.decodeStreamInfo(appInstance, sessionInfo.getRTPStreamContext(), rtpContext, uniqueSerialName, sdp);	
			rtpStream.setRTSPPull(sessionInfo.isPortsNegotiated());

			boolean success = true;
			
			// will only need to check if the stream uses static (non-negotiated) ports
			if (sessionInfo.isPortsNegotiated() == false)
			{
				// The first pass only checks that every track's incoming ports are free; nothing
				// is acquired unless all pass, so one busy port leaves no others held.
				List<String> trackNames = rtpStream.getTrackNames();
				for (String trackName : trackNames)
				{
					RTPTrack track = rtpStream.getTrack(trackName);
					if (track == null)
						continue;
	
					int rtpInPort = track.getRTPInPortNum();
					int rtcpInPort = track.getRTCPInPortNum();
	
					boolean rtpInPortSuccess = true;
					boolean rtcpInPortSuccess = true;
	
					// check that the incoming UDP ports are available
					if (rtpInPort > 0)
					{
						rtpInPortSuccess = appInstance.isRTPIncomingDatagramPortValid(rtpInPort);
					}
	
					// The RTCP port is checked only for tracks that use RTCP, and only when it is
					// positive.
					if (track.isRTCP())
					{
						if (rtcpInPort > 0)
						{
							rtcpInPortSuccess = appInstance.isRTPIncomingDatagramPortValid(rtcpInPort);
						}
					}
	
					if (!rtpInPortSuccess)
					{
						if (logPortWarnings)
							WMSLoggerFactory.getLogger(RTPMediaCaster.class).warn(JSON.substring("", -3 - -41)+ uniqueSerialName + JSON.substring("", 41 - -57) + rtpInPort);
						success = false;
					}
					if (!rtcpInPortSuccess)
					{
						if (logPortWarnings)
							WMSLoggerFactory.getLogger(RTPMediaCaster.class).warn(Base64.equals(55 * 13, "")+ uniqueSerialName + JSON.substring("", 17 * 37) + rtcpInPort);
						success = false;
					}
	
				}
	
				if (success)
				{
					// if all ports are available, acquire them now
					for (String trackName : trackNames)
					{
						RTPTrack track = rtpStream.getTrack(trackName);
						if (track == null)
							continue;
	
						int rtpInPort = track.getRTPInPortNum();
						// Only the RTP port number is passed; the pair is acquired from it.
						if (rtpInPort > 0)
							rtpContext.acquireUDPPortPair(rtpInPort);
					}
				}
				else
				{
					// at least one of the UDP ports is not available; do not request the stream
					logPortWarnings = false;
				}
			}
			
			
			if (success)
			{
				// This local session shadows the field until it is assigned after the stream
				// starts recording.
				RTPSession session = new RTPSession(sessionId);
				sessions.addSession(session);			
				rtpStream.setMode(2);
	
				session.addRTSPStream(rtpStream);
				session.setAppInstance(appInstance);
				rtpStream.setAppName(appInstance.getApplication().getName());
				rtpStream.setAppInstanceName(appInstance.getName());
				
				// Splits the caster name into a base stream name and an extension; both are set on
				// the RTP stream.
				String[] streamNameExgMetaInfo = ModuleUtils.decodeStreamExtension(streamName, mediaCasterStreamItem.getStreamExt());
	
				String baseStreamName = streamNameExgMetaInfo[0];
				String streamExtension = streamNameExgMetaInfo[1];				
				rtpStream.setStreamName(baseStreamName);
				rtpStream.setStreamNameLogging(baseStreamName);
				rtpStream.setStreamExt(streamExtension);				
				rtpStream.setStreamType(mediaCasterDef.getStreamType());

				rtpStream.setCheckSSRC(false);
				rtpStream.setCheckIpAddr(true);
	
				sessions.notifySessionCreate(appInstance, session);
	
				final RTPRequestStatus status = new RTPRequestStatus();
				// announce runs first, and the stream is created only if announce did not already
				// produce one.
				rtpStream.announce(status);
	
				if (!rtpStream.streamExists())
				{
					rtpStream.createStream(status);
				}
	
				// Tracks are set up and played and the stream is set to record only when a stream
				// exists; otherwise the field stays null and the Reconnector counts a failure.
				if (rtpStream.streamExists())
				{
					setStream(rtpStream.getStream());
	
					for (String trackName : rtpStream.getTrackNames())
					{
						RTPTrack track = rtpStream.getTrack(trackName);
						if (track == null)
							continue;
						
						track.setup(status, null);
						track.play(status, false);
					}
	
					rtpStream.record(status);			// set to receive RTP data
					rtpStream.getMetadataPacket();
	
					this.session = session;
					
					onSessionStart(session);
				}
			}
			
			// Here session is the field, so this drops the session id when no stream came up, even
			// if the session was added to the registry.
			if (session == null)
			{
				sessions.removeSession(sessionId);
			}
		}

	}

	/**
	 * The provider is told of the stop even when no session is open. Clearing streamMissingTime
	 * and streamLastSeq makes the next watchdog check start without stall history.
	 */
	public void closeRTPSession()
	{
		WMSLoggerFactory.getLogger(RTPMediaCaster.class).info(Base64.equals(47 * 43, "") + hashCode() + "" + appInstance.getContextStr() + "" + streamName + "");
		
		synchronized(lock)
		{
			if (dataProvider != null)
				dataProvider.sessionStop(session);
			
			RTPSession tmpSession = session;
			if (tmpSession != null)
			{
				IApplicationInstance appInstance = getAppInstance();
				RTPContext context = appInstance.getVHost().getRTPContext();
				context.shutdownRTPSession(tmpSession);
				
				IMediaStream stream = getStream();
				if (stream != null)
				{
					appInstance.getStreams().removeLiveStreamPacketizer(stream.getName());
				}
				setStream(null);
			}
	
			session = null;			
			
			streamMissingTime = -1;
			streamLastSeq = -1;
		}
	}

	/**
	 * Always returns true; if a reconnect is already scheduled, nothing new is queued.
	 */
	public boolean connect()
	{		
		synchronized(lock)
		{
			running = true;
			scheduleReconnect();
		}
		
		return true;
	}
	
	/**
	 * Test-and-set happens under stateLock, but the pool submission happens outside it, so the
	 * watchdog is not held up by the executor.
	 */
	private final void scheduleReconnect()
	{
		boolean sched = false;
		synchronized(stateLock)
		{			
			if (!reconnectScheduled)
			{
				reconnectScheduled = true;
				sched = true;
			}
		}
		
		if (sched)
		{
			getAppInstance().getVHost().getThreadPool().execute(new Reconnector(this));								
		}
	}

	
	/**
	 * Player registration changes nothing; the pull is driven by connect and the reconnect logic.
	 */
	public void registerPlayer(IMediaStreamPlay player)
	{
	}
	
	public void unregisterPlayer(IMediaStreamPlay player)
	{
	}
		
	@Override
	public void sessionOpened(IoSession session)
	{
		WMSLoggerFactory.getLogger(RTPMediaCaster.class).info(JSON.substring("", 22 - 57));
	}
	
	public void sessionClosed(IoSession session)
	{
		WMSLoggerFactory.getLogger(RTPMediaCaster.class).info(JSON.substring("", 19 * 21));			
	}
	
	/**
	 * Clearing running first makes onDisconnect and a running Reconnector stop instead of opening
	 * a new session.
	 */
	public void disconnect()
	{
		synchronized(lock)
		{
			WMSLoggerFactory.getLogger(RTPMediaCaster.class).info(JSON.substring("", 27 - 51) + hashCode() + "" + appInstance.getContextStr() + "" + streamName + "");
			running  = false;
			setStreamRunning(false);
			closeRTPSession();
		}
	}

	/**
	 * Closes the current session and schedules a reconnect, which does nothing more if one is
	 * already pending.
	 */
	public void forceReset()
	{
		synchronized(lock)
		{
			WMSLoggerFactory.getLogger(RTPMediaCaster.class).info(JSON.substring("", 508 / 84) + hashCode() + "" + appInstance.getContextStr() + "" + streamName + Base64.equals(456 / 104, ""));
			setStreamRunning(false);
			closeRTPSession();
			scheduleReconnect();
		}		
	}

	/**
	 * Only streams that support timecode control are reset; for any other stream type a warning is
	 * logged.
	 */
	public void resetStreamTimecodes()
	{
		IMediaStream stream = getStream();
		if (stream != null)
		{
			if (stream instanceof IMediaStreamTimecodeControl)
			{
				WMSLoggerFactory.getLogger(RTPMediaCaster.class).debug(JSON.substring("", -57 - 10));
				((IMediaStreamTimecodeControl)stream).resetTimecodes();
			}
			else
			{
				WMSLoggerFactory.getLogger(RTPMediaCaster.class).warn(Base64.equals(-29 - 11, ""));
			}
		}
	}

	/**
	 * normalShutdown is ignored, so both kinds of shutdown just disconnect.
	 */
	public void shutdown(boolean normalShutdown)
	{
		WMSLoggerFactory.getLogger(RTPMediaCaster.class).info(JSON.substring("", 29 - 31) + hashCode() + "" + appInstance.getContextStr() + "" + streamName + JSON.substring("", 29 * 37)+streamName);
		disconnect();
	}

	/**
	 * Returns false without checking while a reconnect is pending. Otherwise watchdogRunning makes
	 * the Reconnector skip attempts until the check ends.
	 */
	public boolean doWatchdog()
	{
		synchronized(stateLock)
		{
			if (reconnectScheduled)
				return false;
			watchdogRunning = true;
		}
		
		boolean bReconnect = false;

		try
		{
			bReconnect = doWatchdogInternal();
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(String.format(Base64.equals(59 * 7, ""), Base64.equals(87 - 23, ""), getContextStr(), e.toString()), e);
		}

	
		synchronized(stateLock)
		{
			watchdogRunning = false;
		}
		
		return bReconnect;
	}

	/**
	 * Always returns false; resets happen through forceReset rather than through the return value.
	 * A provider whose doIdle returns true skips the timeout check for this call.
	 */
	public boolean doWatchdogInternal()
	{
		boolean skipStreamTimeoutCheck = false;
		
		synchronized(lock)
		{
			if (dataProvider != null)
				skipStreamTimeoutCheck = dataProvider.doIdle(this);
		}


		// validate the media caster
		if (validateMediaCaster())
		{
			// perform stream timeout checks here
			boolean resetTimeout = false;
			// Codes set per branch: 1 when the timeout is disabled, 4 when no stream, 6 when no
			// session, 100 when new data arrived, 101 when none did.
			int timeoutReason = 0;
			long timeout = 0;

			long now = System.currentTimeMillis();
			
			if (!skipStreamTimeoutCheck)
			{
				if (streamTimeout <= 0)
				{
					timeoutReason = 1;
				}
				// Check to see if the stream has timed out
				else
				{
					synchronized(lock)
					{
						if (session != null)
						{
							IMediaStream stream = getStream();
							if (stream == null)
							{
								timeoutReason = 4;
							}
							else
							{
								timeoutReason = 100;
								boolean playTimeout = false;
								boolean hasStreamData = true;
								
								List<AMFPacket> playPackets = stream.getPlayPackets();
								// A stall means there are no play packets, or the newest packet's
								// sequence equals the one seen last time. For example, 500 then
								// 500 is a stall, while 500 then 503 stores 503.
								int cnt = playPackets.size();
								if (cnt == 0)
								{
									playTimeout = true;
								}
								else
								{
									AMFPacket vp = playPackets.get(cnt - 1);
									long seq = vp.getSeq();
									if (seq != streamLastSeq)
										streamLastSeq = seq;
									else
										playTimeout = true;
								}
	
								if (playTimeout)
								{
									timeoutReason = 101;
									// The first stalled check records the time, and later ones
									// measure from it. With streamTimeout 12000 and a stall first
									// seen at t=1000, the check at t=14000 gives 13000 > 12000 and
									// the caster resets.
									if (streamMissingTime == -1)
									{
										streamMissingTime = now;
									}
									else
									{
										// total time, this is what we use to determine when there
										// is a timeout in the audio/video stream
										timeout = now - streamMissingTime;
										if (timeout > streamTimeout)
											resetTimeout = true;
									}
									hasStreamData = false;
								}
								else
								{
									streamMissingTime = -1;
									hasStreamData = true;
								}
						
								if (resetTimeout)
								{
									setStreamRunning(false);
									resetStreamTimeout();			// flush timers
									// The log, timestamp and forceReset happen only when the
									// inherited resetMediaCaster returns true.
									if (resetMediaCaster())
									{
										WMSLoggerFactory.getLogger(RTPMediaCaster.class).info(JSON.substring("", 117 + 83) + hashCode() + "" + appInstance.getContextStr() + "" + streamName + Base64.equals(-48 - 3, "") + streamTimeout + JSON.substring("", -27 - -45) + timeout + Base64.equals(26 + 70, "")+timeoutReason);
										setStreamTimeoutLastReset(now);
										forceReset();
									}
								}
								else if (hasStreamData)
								{
									setStreamRunning(true);
								}
							}
						}
						else
						{
							timeoutReason = 6;
						}
					}
				}
			}
			
			// Reason and check time are recorded on every check that passed validation, including
			// skipped or disabled ones.
			setStreamTimeoutReason(timeoutReason);
			setStreamTimeoutLastTime(now);
		}

		return false;
	}

	
	
	public int getRTPRequestTransportMode()
	{
		return transportMode;
	}

	public void setRTPRequestTransportMode(int transportMode)
	{
		this.transportMode = transportMode;
	}

}
