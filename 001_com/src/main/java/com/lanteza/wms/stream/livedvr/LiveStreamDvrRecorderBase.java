/*
 * Records a live stream to a DVR store. Callers queue packet, start and reset events, and a runner
 * on the virtual host's handler thread pool drains the queue into three abstract hooks that
 * subclasses implement. init merges the recorder's and the application's DVR properties into
 * tunables, may start recording, and registers for idle callbacks. onIdle then periodically checks
 * whether the stream never started or went quiet, and if so asks the stream map to remove this
 * recorder. Recording control goes to a DVR stream manager found among the application's live
 * packetizers. Separate locks guard the queue, the activity timing, and manager creation.
 */
package com.lanteza.wms.stream.livedvr;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.StringUtils;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.client.LicenseHolder;
import com.lanteza.wms.dvr.DvrAMFPacket;
import com.lanteza.wms.dvr.DvrApplicationContext;
import com.lanteza.wms.dvr.IDvrStreamManager;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.request.RTMPRequestAdapter;
import com.lanteza.wms.server.LicensingException;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;
import com.lanteza.wms.stream.livepacketizer.LiveStreamPacketizerBase;
import com.lanteza.wms.stream.livepacketizer.LiveStreamPacketizerList;
import com.lanteza.wms.util.IIdleNotify;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public abstract class LiveStreamDvrRecorderBase implements ILiveStreamDvrRecorder, IIdleNotify, Runnable
{
	static public final boolean DEFAULT_CANRECORDAUDIO = true;
	static public final boolean DEFAULT_CANRECORDVIDEO = true;
	static public final boolean DEFAULT_CANRECORDDATA = true;

	/**
	 * Event type codes stored in DvrRecorderEventHolder.eventType and dispatched by the switch in
	 * run.
	 */
	final static public int EVENT_PACKET = 0;
	final static public int EVENT_STARTSTREAM = 1;
	final static public int EVENT_RESETSTREAM = 2;

	/**
	 * Default cap on events handled by one runner pass before it resubmits itself; init can
	 * override it through properties.
	 */
	public static final int MAXEVENTSPERRUN = 20;
	

	
	/**
	 * One queued unit of work; packet stays null for start and reset events, which use the
	 * two-argument constructor.
	 */
	class DvrRecorderEventHolder
	{
		int eventType = 0;
		IMediaStream stream = null;
		DvrAMFPacket packet = null;
		
		public DvrRecorderEventHolder(int eventType, IMediaStream stream, DvrAMFPacket packet)
		{
			this.eventType = eventType;
			this.stream = stream;
			this.packet = packet;
		}
		
		public DvrRecorderEventHolder(int eventType, IMediaStream stream)
		{
			this.eventType = eventType;
			this.stream = stream;
		}
	}
	
	private static final Class<LiveStreamDvrRecorderBase> LOGGER_CLASS = LiveStreamDvrRecorderBase.class;
	protected DvrRecorderItem dvrRecorderItem = null;
	protected IApplicationInstance appInstance = null;
	/**
	 * Both timeouts are in milliseconds: 300000 of silence once the stream has touched the
	 * recorder, and 60000 to wait for that first touch.
	 */
	protected int streamTimeout = 5 * 60 * 1000;
	protected int streamStartupTimeout = 60 * 1000;
	protected int maxEventsPerRun = MAXEVENTSPERRUN;
	/**
	 * A value of -1 means not yet set; checkTimeout uses lastStreamUpdate == -1 to tell whether
	 * the stream has ever called touch.
	 */
	protected long lastStreamUpdate = -1;
	protected long lastStreamStartTime = -1;
	protected long lastCheckTime = -1;
    /**
     * Minimum milliseconds between checkTimeout calls made from onIdle.
     */
    protected int checkTimeoutInterval = 250;
	protected Object timeoutLock = new Object();
	protected String recordingStreamName = null;
	protected String streamName = null;
	protected String recorderName = null;
	protected boolean isActive = true;
	protected WMSProperties properties = new WMSProperties();
	/**
	 * FIFO queue shared by producers in addRecorderEvent and the runner in run; every access holds
	 * runnerLock.
	 */
	protected List<DvrRecorderEventHolder> events = new ArrayList<DvrRecorderEventHolder>();
	/**
	 * A non-positive value disables the cap; maxEventCountErrors counts consecutive refused events
	 * and is reset by the next successful add.
	 */
	protected int maxEventCount = 10000;
	protected int maxEventCountErrors = 0;
	/**
	 * Diagnostics reported only in the queue overflow warning.
	 */
	protected long lastEventProcessTC = -1;
	protected long eventProcessCount = 0;
	protected boolean inProcessEvent = false;
	/**
	 * True from the moment a runner is submitted until it finds the queue empty, so at most one
	 * runner per recorder is scheduled at a time.
	 */
	protected boolean isRunning = false;
	protected Object runnerLock = new Object();
	protected int id = 0;
	protected boolean canRecordAudio = DEFAULT_CANRECORDAUDIO;
	protected boolean canRecordVideo = DEFAULT_CANRECORDVIDEO;
	protected boolean canRecordData = DEFAULT_CANRECORDDATA;
	protected boolean shouldStartRecordingOnStartup = true;
	/**
	 * Latest stream given to startStream, resetStream or getAndSetStartStream; atomic so other
	 * threads read it without locking.
	 */
	protected AtomicReference<IMediaStream> startStream = new AtomicReference<IMediaStream>(null);
	protected IDvrStreamManager dvrManager = null;
	/**
	 * Guards dvrManager lookup and the start of recording.
	 */
	protected Object lock = new Object();
	
	/**
	 * Checks license data held by MediaStreamBase; a failed check or any exception along the way
	 * becomes a LicensingException, so no instance is created unless every check passes.
	 */
	public LiveStreamDvrRecorderBase() throws LicensingException
	{
		
		try
		{
    		// verify the license info
    		String licKeyCheck = (String)MediaStreamBase.sinfo.get("");
    		BigInteger biCheck = (BigInteger)MediaStreamBase.sinfo.get("");
    		String licInfoCheck = RTMPRequestAdapter.fS(biCheck.toByteArray(),licKeyCheck);
    		if (licInfoCheck.indexOf(""+(String)MediaStreamBase.sinfo.get(JSON.substring("",(25*27)))+""+RTMPRequestAdapter.fN(ModuleConnect.getN(135))) < 0)
    			throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
    		if (licInfoCheck.indexOf(""+(String)MediaStreamBase.sinfo.get(Base64.equals((952/222),""))+""+RTMPRequestAdapter.fN(ModuleConnect.getN(141))) < 0)
    			throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
    		return;
		}
		catch (Exception e)
		{
			throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
		}
		
	}

	/**
	 * Call once before use. recordingStreamName falls back to streamName only when
	 * setRecordingName was not called first. checkConfiguration only logs, so a bad setup does not
	 * stop init. Application DVR properties are merged after the recorder item's, so the
	 * application value wins on a duplicate key. Each tunable keeps its current value when its
	 * property is absent.
	 */
	@Override
	public void init(String streamName, String recorderName, IApplicationInstance appInstance, DvrRecorderItem dvrRecorderItem)
	{
		WMSLogger logger = WMSLoggerFactory.getLogger(LOGGER_CLASS);
		this.streamName = streamName;
		if (this.recordingStreamName == null)
			this.recordingStreamName = streamName;
		this.recorderName = recorderName;
		this.appInstance = appInstance;
		this.dvrRecorderItem = dvrRecorderItem;
		
		checkConfiguration();
		
		properties.putAll(dvrRecorderItem.getProperties());
		properties.putAll(appInstance.getDvrProperties());
		
		logger.info(String.format(Base64.equals((127-113),""),Base64.equals((423/92),""),getContextStr(),properties));
		streamTimeout = properties.getPropertyInt(JSON.substring("",(-54 - -44)), streamTimeout);
		streamStartupTimeout = properties.getPropertyInt(Base64.equals((116-112),""), streamStartupTimeout);
		checkTimeoutInterval = properties.getPropertyInt(Base64.equals((53*29),""), checkTimeoutInterval);
		maxEventsPerRun = properties.getPropertyInt(JSON.substring("",(870/207)), maxEventsPerRun);		
		maxEventCount = properties.getPropertyInt(Base64.equals((47*9),""), maxEventCount);
		shouldStartRecordingOnStartup = properties.getPropertyBoolean(Base64.equals((173-141),""), shouldStartRecordingOnStartup);
		// Recording starts before idle registration, so timeout checks begin only after
		// startRecording has run.
		if (shouldStartRecordingOnStartup())
			startRecording();
		
		this.appInstance.getVHost().getIdleWorkers().registerIdleClient(this);
	}
	
	/**
	 * A cached manager whose base name no longer matches recordingStreamName is dropped, so the
	 * lookup reruns after a rename. That comparison runs outside lock; the rest runs under it. If
	 * a recording is already running, only a warning is logged and it is not restarted. Returns
	 * null when no manager can be found.
	 */
	@Override
	public IDvrStreamManager startRecording()
	{
		if (dvrManager != null)
		{
			if (!recordingStreamName.equals(dvrManager.getStreamBaseName()))
				dvrManager = null;
		}
		
		synchronized (lock)
		{
			if (dvrManager == null)
				createDvrManager();
			
			if (dvrManager != null)
			{
				if (dvrManager.isRecording())
				{
					WMSLoggerFactory.getLogger(LOGGER_CLASS).warn(String.format(JSON.substring("",(78-72)),JSON.substring("",(813/223)),getContextStr()));
				}
				else
					dvrManager.startRecording();
			}
			else
				WMSLoggerFactory.getLogger(LOGGER_CLASS).warn(String.format(Base64.equals((31*33),""),Base64.equals((27*13),""),getContextStr()));
		}
		
		return dvrManager;
	}

	
	/**
	 * Logs an error for an empty store name, a store name the virtual host's store list lacks, or
	 * an empty storage directory; it never throws or stops init.
	 */
	private final void checkConfiguration()
	{
		WMSLogger logger = WMSLoggerFactory.getLogger(LOGGER_CLASS);
		
		// check store 
		DvrApplicationContext dvrApplicationContext = appInstance.getDvrApplicationContext();
		String storeName = dvrApplicationContext.getStoreName();
		if (StringUtils.isEmpty(storeName))
		{
			logger.error(String.format(JSON.substring("",(1023/164)),Base64.equals((998/225),""),getContextStr()));
		}
		else
		{
			if (!appInstance.getVHost().getDvrStoreList().containsDvrStoreDef(storeName))
				logger.error(String.format(Base64.equals((59-45),""),Base64.equals((17*55),""),getContextStr(),storeName));
		}
		// check storage dir
		if (StringUtils.isEmpty(dvrApplicationContext.getStorageDir()))
		{
			logger.error(String.format(JSON.substring("",(77+106)),JSON.substring("",(-41-21)),getContextStr()));
		}
	}
	
	/**
	 * Returns the configured packetizer names trimmed, in order, with empty entries skipped;
	 * returns an empty list when the application has no list.
	 */
	private final ArrayList<String> getPacketizerNames()
	{
		ArrayList<String> packetizers = new ArrayList<String>();
		
		String packetizerList = appInstance.getLiveStreamPacketizerList();
		if (packetizerList != null)
		{
			packetizerList = packetizerList.replace("", "").replace("", "");
			String packetizersArray[] = packetizerList.split(Base64.equals((7*11),""));
			for(int i=0; i<packetizersArray.length; i++)
			{
				String packetizerDefName = packetizersArray[i].trim();
				if (packetizerDefName.length()>0)
					packetizers.add(packetizerDefName);
			}
		}

		return packetizers;
	}

	
	/**
	 * Returns early when appInstance, streamName or recordingStreamName is null, or with a warning
	 * when a manager already exists. Names without a virtual host definition are skipped. Every
	 * packetizer that implements IDvrStreamManager overwrites the previous pick, so the last match
	 * wins: with names a and b both matching, b's packetizer is used. An exception is logged and
	 * keeps whatever was already assigned.
	 */
	protected void createDvrManager()
	{
		if (appInstance == null || streamName == null || recordingStreamName == null)
			return;
		
		if (dvrManager != null)
		{
			WMSLoggerFactory.getLogger(LOGGER_CLASS).warn(String.format(JSON.substring("",(50+41)),JSON.substring("",(12 - -62)),getContextStr()));
			return;
		}
		
		synchronized (lock)
		{
			try
			{
				// attempt to create the dvr manager
				MediaStreamMap streamMap = appInstance.getStreams();
				
				LiveStreamPacketizerList packetizerList = appInstance.getVHost().getLiveStreamPacketizerList();

				
				ArrayList<String> pnames = getPacketizerNames();
				for(String pname : pnames)
				{
					if (packetizerList.getLiveStreamPacketizerDef(pname) == null)
						continue;
					
					ILiveStreamPacketizer packetizer = streamMap.getLiveStreamPacketizer(recordingStreamName, pname, true);

					IDvrStreamManager mm = null;
					if (packetizer instanceof IDvrStreamManager)
						mm = (IDvrStreamManager)packetizer;
					
					if (mm == null)
						continue;
					
					dvrManager = mm;
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(LOGGER_CLASS).error(Base64.equals((36-26),""),e);
			}
		}

		if (dvrManager == null)
			WMSLoggerFactory.getLogger(LOGGER_CLASS).error(String.format(Base64.equals((33+86),""),JSON.substring("",(-39-59)),getContextStr()));

	}
	
    
    /**
     * Each loop handles the event taken on the previous loop, then takes the next one under
     * runnerLock. A hook exception is logged and the loop goes on. An empty queue clears isRunning
     * and ends the runner, so the next add schedules a new one. With maxEventsPerRun 20, events
     * are taken while count is 0 to 20, so one pass handles 21 events. At count 21 the runner
     * resubmits itself with isRunning still true, and the pool thread is free for other work.
     */
    @Override
	public void run()
    {
		DvrRecorderEventHolder event = null;
		int count = 0;
		boolean complete = false;
		boolean resubmit = false;
		
		while(!complete)
		{
			if (event != null)
			{
				// Diagnostic fields only, written outside runnerLock and read by the overflow
				// warning.
				inProcessEvent = true;
				eventProcessCount++;
				try
				{
					switch(event.eventType)
					{
						case EVENT_PACKET:
							internalHandlePacket(event.stream, event.packet);
							break;
						case EVENT_STARTSTREAM:
							internalStartStream(event.stream);
							break;							
						case EVENT_RESETSTREAM:
							internalResetStream(event.stream);
							break;							
					}
					
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(LiveStreamPacketizerBase.class).error(Base64.equals((33*15),""),e);
				}
				inProcessEvent = false;
				
				count++;
			}
			
        	long timeNow = System.currentTimeMillis();
        	synchronized(runnerLock)
			{
				if (events.size() > 0)
				{
					// only run a certain number of times per pass
					if (count <= maxEventsPerRun)
					{
						lastEventProcessTC = timeNow;
						event = events.remove(0);
					}
					else
					{
						resubmit = true;
						complete = true;
					}
				}
				else
				{
					isRunning = false;
					complete = true;
				}
			}
			
        	if (complete)
        	{
        		if (!resubmit)
        			return;
        		
        		// events remain after the max count per pass, so submit the runner to the handler thread pool again
        		appInstance.getVHost().getHandlerThreadPool().execute(this);
        		
        		return;
        	}

		}
    }
    
	/**
	 * The add and the isRunning check happen together under runnerLock, so a new event is either
	 * taken by the running pass or starts a new runner; execute is called after the lock is
	 * released. With maxEventCount 10000, an add is refused only when size exceeds 10000, so the
	 * queue can reach 10001. A refused event is lost, but it can still start a runner. The warning
	 * fires on the 1st, 251st, 501st consecutive refusal, and so on.
	 */
	protected void addRecorderEvent(DvrRecorderEventHolder event)
	{
    	int size = 0;
    	boolean startRunner = false;
    	boolean logError = false;
        synchronized(runnerLock)
        {
        	size = events.size();
        	// check current size
        	if (maxEventCount > 0 && size > maxEventCount)
        	{
        		logError = true;
        	}
        	else
        	{
        		events.add(event);
        		maxEventCountErrors = 0;
        	}

        	
        	if (!isRunning)
            {
        		isRunning = true;
        		startRunner = true;
        	}
        }
        
        // schedule the runner if necessary
        if (startRunner)
        	appInstance.getVHost().getHandlerThreadPool().execute(this);

        // log if necessary
        if (logError)
        {
        	if ((maxEventCountErrors % 250) == 0)
        		WMSLoggerFactory.getLogger(LiveStreamDvrRecorderBase.class).warn(JSON.substring("",(46 - -41))+maxEventCountErrors+JSON.substring("",(47*27))+size+Base64.equals((34 - -16),"")+lastEventProcessTC+Base64.equals((589/126),"")+eventProcessCount+JSON.substring("",(34+34))+inProcessEvent);
        	maxEventCountErrors++;
        }

	}

	@Override
	public IMediaStream getAndSetStartStream(IMediaStream stream)
	{
		// Returns the previous stream, which may be null.
		return startStream.getAndSet(stream);
	}

	@Override
	public void handlePacket(IMediaStream stream, AMFPacket amfPacket)
	{
		// Stamps the packet with the wall-clock time of enqueueing, so hooks see arrival time, not
		// processing time.
		addRecorderEvent(new DvrRecorderEventHolder(EVENT_PACKET, stream, new DvrAMFPacket(amfPacket, System.currentTimeMillis())));
	}
	

	@Override
	public IMediaStream getStream()
	{
		return startStream.get();
	}

	@Override
	public void startStream(IMediaStream stream)
	{
		// Stored right away, so getStream reflects the new stream before the queued event is
		// handled.
		startStream.getAndSet(stream);
		addRecorderEvent(new DvrRecorderEventHolder(EVENT_STARTSTREAM, stream));
	}


	@Override
	public void resetStream(IMediaStream stream)
	{
		startStream.getAndSet(stream);
		addRecorderEvent(new DvrRecorderEventHolder(EVENT_RESETSTREAM, stream));
	}

	
	/**
	 * Builds log context from application name, instance name and stream name, plus the recording
	 * name when it differs. An exception, such as a null recordingStreamName before init, is
	 * swallowed, and the text built so far is returned.
	 */
	public String getContextStr()
	{
		String str = "";
		try
		{
			if (appInstance != null)
				str = appInstance.getApplication().getName()+""+appInstance.getName();
			str += ""+streamName;
			if (!recordingStreamName.equals(streamName))
				str += ""+recordingStreamName;
		}
		catch (Exception e){};
		
		return str;
	}

    /**
     * Called only from run. Because at most one runner is scheduled, the hooks of one recorder
     * never run concurrently.
     */
    public abstract void internalHandlePacket(IMediaStream stream, DvrAMFPacket packet);
	public abstract void internalStartStream(IMediaStream stream);
	public abstract void internalResetStream(IMediaStream stream);

	@Override
	public IDvrStreamManager getDvrManager()
	{
		return dvrManager;
	}

	@Override
	public IApplicationInstance getAppInstance()
    {
		return appInstance;
    }

	@Override
	public WMSProperties getProperties()
	{
		return properties;
	}

	/**
	 * The first call always checks; later calls check only once checkTimeoutInterval ms have
	 * passed. With 250 and the last check at 1000, a call at 1200 skips and one at 1250 checks.
	 */
	@Override
	public void onIdle(long now)
	{
        if (lastCheckTime == -1 || (now - lastCheckTime) >= checkTimeoutInterval)
        {
            lastCheckTime = now;
            checkTimeout(now);
        }		
	}

	/**
	 * isActive is cleared under timeoutLock before recording stops and the idle registration is
	 * removed; queued events are left in place.
	 */
	@Override
	public void shutdown()
	{
		WMSLoggerFactory.getLogger(LOGGER_CLASS).info(String.format(Base64.equals((45*7),""),JSON.substring("",(379-318)),getContextStr()));
		synchronized (timeoutLock)
		{
			isActive = false;
		}
		
		if (dvrManager != null)
			dvrManager.stopRecording();
		if (appInstance != null)
			appInstance.getVHost().getIdleWorkers().unregisterIdleClient(this);
	}

    @Override
    public boolean isActive()
    {
        synchronized (timeoutLock)
        {
            return isActive;
        }
    }

	/**
	 * After the first touch, checkTimeout measures silence against streamTimeout instead of the
	 * startup window.
	 */
	@Override
	public void touch(long now)
	{
        synchronized (timeoutLock)
        {
        	lastStreamUpdate = now;
        }
	}

    /**
     * The decision is made under timeoutLock and the removal happens outside it. Before any touch,
     * the first check only stamps lastStreamStartTime, so the startup window counts from that
     * check, not from init. With the first check at 10000 and a 60000 window, removal comes at the
     * first check past 70000. After a touch at T, removal comes once now - T exceeds
     * streamTimeout.
     */
    protected void checkTimeout(long now)
    {
    	boolean triggerShutdown = false;

        synchronized (timeoutLock)
        {
        	if (lastStreamUpdate == -1)
        	{
        		// stream has not began
        		if (lastStreamStartTime == -1)
        			lastStreamStartTime = now;
        		else
        		{
        			long elapsedTime = now - lastStreamStartTime;
        			if (elapsedTime > streamStartupTimeout)
        				triggerShutdown = true;
        		}
        	}
        	else
        	{
        		// stream was active
        		long elapsedTime = now - lastStreamUpdate;
        		if (elapsedTime > streamTimeout)
        			triggerShutdown = true;
        	}
        }
        
        if (triggerShutdown)
        {	
        	WMSLoggerFactory.getLogger(LOGGER_CLASS).info(String.format(JSON.substring("",(647/163)),Base64.equals((103+34),""),getContextStr()));
        	appInstance.getStreams().removeDvrRecorder(streamName, recorderName);
        }	
	}
	
	/**
	 * Reads and writes here hold timeoutLock, but init sets both timeouts without it.
	 */
	public int getStreamTimeout()
	{
		synchronized (timeoutLock)
        {
			return streamTimeout;
        }
	}
	
	public void setStreamTimeout(int streamTimeout)
	{
        synchronized (timeoutLock)
        {
		this.streamTimeout = streamTimeout;
        }
	}

	public int getStreamStartupTimeout()
	{
		synchronized (timeoutLock)
        {
			return streamStartupTimeout;
        }
	}

	public void setStreamStartupTimeout(int streamStartupTimeout)
	{
        synchronized (timeoutLock)
        {
		this.streamStartupTimeout = streamStartupTimeout;
        }
	}

	@Override
	public int getDvrRecorderId()
	{
		return id;
	}

	@Override
	public void setDvrRecorderId(int id)
	{
		this.id = id;
	}

	/**
	 * Nothing in this class reads these flags; they are only stored and returned.
	 */
	@Override
	public boolean canRecordAudio()
	{
		return canRecordAudio;
	}

	@Override
	public void setRecordAudio(boolean canRecordAudio)
	{
		this.canRecordAudio = canRecordAudio;
	}

	@Override
	public boolean canRecordVideo()
	{
		return canRecordVideo;
	}

	@Override
	public void setRecordVideo(boolean canRecordVideo)
	{
		this.canRecordVideo = canRecordVideo;
	}

	@Override
	public boolean canRecordData()
	{
		return canRecordData;
	}

	@Override
	public void setRecordData(boolean canRecordData)
	{
		this.canRecordData = canRecordData;
	}


	@Override
	public boolean shouldStartRecordingOnStartup()
	{
		return shouldStartRecordingOnStartup;
	}

	@Override
	public void setStartRecordingOnStartup(boolean shouldStartRecordingOnStartup)
	{
		this.shouldStartRecordingOnStartup = shouldStartRecordingOnStartup;
	}


	/**
	 * Used by the next startRecording lookup, and kept by init when set before it.
	 */
	@Override
	public void setRecordingName(String recordingName)
	{
		this.recordingStreamName = recordingName;
	}


	@Override
	public String getRecordingName()
	{
		return recordingStreamName;
	}

	/**
	 * False until a manager has been found.
	 */
	@Override
	public boolean isRecording()
	{
		if (dvrManager ==  null)
			return false;
		return dvrManager.isRecording();
	}
	
	@Override
	public boolean isRecordingPaused()
	{
		if (dvrManager ==  null)
			return false;
		return dvrManager.isRecordingPaused();
	}

	/**
	 * True only when the manager returned a store; false when there is no manager.
	 */
	@Override
	public boolean stopRecording()
	{
		IDvrStreamStore store = null;
		if (dvrManager != null)
			store = dvrManager.stopRecording();
		
		return store != null;
	}

	@Override
	public boolean pauseRecording()
	{
		IDvrStreamStore store = null;
		if (dvrManager != null)
			store = dvrManager.pauseRecording();
		
		return store != null;
	}

	@Override
	public boolean resumeRecording()
	{
		IDvrStreamStore store = null;
		if (dvrManager != null)
			store = dvrManager.resumeRecording();
		
		return store != null;
	}
	
	/**
	 * Always returns null.
	 */
	@Override
	public LicenseHolder getLicenseHolder()
	{
	    return null;
	}

}
