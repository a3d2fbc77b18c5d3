/*
 * Holds the server-side state of one connected client on a virtual host and moves its work between
 * the network layer, a per-client worker and the application instance. Incoming buffers are queued
 * with addRequestData and drained in FIFO order by a ClientWorker started on the vhost thread
 * pool, and the list is always guarded by the worker's monitor. Outgoing messages are queued on
 * respFunctions and travel on AMFObj channels in respAMFObjs, where each play stream owns a group
 * of three slots. init must run after construction and before anything that reads appInstance.
 * shutdownClientInternal tears everything down in a fixed order, starting by stopping the worker.
 */
package com.lanteza.wms.client;

import com.lanteza.util.AMFUtils;
import com.lanteza.util.Base64;
import com.lanteza.util.ElapsedTimer;
import com.lanteza.util.IOPerformanceCounter;
import com.lanteza.util.JSON;
import com.lanteza.util.NoMBean;
import com.lanteza.wms.amf.AMFData;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacaster.MediaCasterItem;
import com.lanteza.wms.mediacaster.MediaCasterStreamItem;
import com.lanteza.wms.mediacaster.MediaCasterStreamMap;
import com.lanteza.wms.module.IModuleCallResult;
import com.lanteza.wms.module.IModulePingResult;
import com.lanteza.wms.module.ModuleCore;
import com.lanteza.wms.protocol.wowz.WOWZSession;
import com.lanteza.wms.request.IRTMPEncrypt;
import com.lanteza.wms.request.RequestData;
import com.lanteza.wms.request.RequestFunction;
import com.lanteza.wms.request.RequestRTMPTHolder;
import com.lanteza.wms.response.ResponseFunction;
import com.lanteza.wms.response.ResponseFunctions;
import com.lanteza.wms.response.ResponseStreams;
import com.lanteza.wms.rtp.model.RTPRequestStatus;
import com.lanteza.wms.rtp.model.RTPStream;
import com.lanteza.wms.server.RtmpSessionInfo;
import com.lanteza.wms.sharedobject.ISharedObject;
import com.lanteza.wms.sharedobject.SharedObject;
import com.lanteza.wms.stream.FastPlaySettings;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamPlay;
import com.lanteza.wms.stream.MediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.mediacaster.MediaStreamMediaCasterUtils;
import com.lanteza.wms.vhost.HostPort;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.StreamItem;
import com.lanteza.wms.vhost.ThreadPool;
import com.lanteza.wms.vhost.VHostWorkerThread;

import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReadWriteLock;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.support.BaseIoSession;

/**
 * Implements IClient with plain fields and several small monitors rather than one lock. Lists
 * shared with other threads (play streams, registered streams, shared objects, fcSubscribe
 * holders, request data) are guarded by their own monitors, while most scalar settings are
 * unguarded fields.
 */
public class Client implements IClient
{
	/**
	 * Step by which nextConfirmBytesReceived advances. It starts at 625500, and each
	 * incrementNextConfirmBytesReceived call adds this amount again, so after two calls the
	 * threshold is 1876500.
	 */
	public static final int CONFIRM_BYTESRECEIVED = 625500;
	/**
	 * Fallback returned by getValidationFrequency only when neither appInstance nor vhost is set;
	 * the same fallback pattern applies to the next two constants and to MAXIMUMSETBUFFERTIME.
	 */
	public static final int VALIDATIONFREQUENCY = 8000;
	public static final int MAXIMUMPENDINGWRITEBYTES = 0;
	public static final int MAXIMUMPENDINGREADBYTES = (512 * 1024);
	public static final int MAXIMUMSETBUFFERTIME = 0;
	public static final int SMALLCHUNKSIZE = 512;
	public static final int LARGECHUNKSIZE = 4096;
	
	/**
	 * Per-stream-alias subscription record. refCount counts fcSubscribe calls that acquired an
	 * item, and items holds one acquired MediaCasterStreamItem per such call, so each
	 * fcUnSubscribe can release exactly one of them.
	 */
	class FCSubscribeHolder {
		String streamName = null;
		String mediaCasterName = null;
		int refCount = 0;
		List<MediaCasterStreamItem> items = new ArrayList<MediaCasterStreamItem>();
	}

	private String flashVer = JSON.substring("",83+34);

	/**
	 * Running counter handed out by incResponseIndex, which returns the value before incrementing
	 * it; it is not synchronized.
	 */
	private int responseIndex = 0;
	private int lastRequestType = 0;
	private List<IMediaStream> playStreams = new ArrayList<IMediaStream>();
	private List<IMediaStream> publishStreams = new ArrayList<IMediaStream>();
	/**
	 * sendLock guards sendInProgress, which acts as a single-holder flag: canSendData claims it
	 * and doneSendData releases it.
	 */
	private Object sendLock = new Object();
	private boolean sendInProgress = false;
    private IVHost vhost = null;
    private boolean acceptConnections = true;
    /**
     * Connection decision state, filled by the accept, reject and redirect methods and read back
     * through the getters near the end of the class.
     */
    private AMFData acceptConnectionObj = null;
    private AMFDataObj acceptConnectionExObj = null;
    private boolean acceptConnectionExIsRedirect = false;
    private String acceptConnectionDescription = null;
    /**
     * Extra named values attached through addAcceptConnectionAttribute; a repeated name replaces
     * the earlier value.
     */
    private Map<String, AMFData> acceptConnectionAttributes = new HashMap<String, AMFData>();
    private String streamType = Base64.equals(112-53,"");
    private String ip = JSON.substring("",621/206);
    
	private long connectTime = 0;
	private long pingRoundTripTime = 0;
	/**
	 * Cached capability answers, each tri-state: 0 means not yet computed, a positive value means
	 * yes and a negative value means no. The is... methods fill them on first use.
	 */
	private int h264Capability = 0;
	private int flashVersion90115Capability = 0;
	private int flashVersion10Capability = 0;
	private int flashMediaLiveEncoderState = 0;
	private int liveRepeaterState = 0;

	private int handshake;
	private int debugDumpData = 0;
	/**
	 * Partial-message carry-over between buffers. leftOverCID of -1 together with null data means
	 * nothing is pending; see isLeftOverData.
	 */
	private byte[] leftOverData = null;
	private int leftOverMissing = 0;
	private int leftOverCID = -1;

	/**
	 * Request channel slots, filled with five nulls (indices 0 to 4) by the constructor so callers
	 * can set by index.
	 */
	private List<AMFObj> reqAMFObjs = new ArrayList<AMFObj>();

	/**
	 * Starting chunk sizes for each direction, replaced through the setters once the peer or
	 * server changes them.
	 */
	private int receiveChunkSize = 128;
	private int sendChunkSize = 512;
	/**
	 * Keyed by an Integer index; setPartialFunctions merges into this map rather than replacing
	 * it.
	 */
	private Map<Integer, RequestFunction> partialFunctions = new HashMap<Integer, RequestFunction>();

	private ResponseFunctions respFunctions = new ResponseFunctions();
	private ResponseStreams respStreams = new ResponseStreams();

	/**
	 * Response channels by index. Indices 0 to 4 are reserved, and the constructor creates 3 and
	 * 4. allocateRespSlots gives each play stream three consecutive slots from index 5 on: data at
	 * the base index, audio at base+1 and video at base+2. Released groups are set to null, not
	 * removed, so other streams' indices stay valid.
	 */
	private List<AMFObj> respAMFObjs = new ArrayList<AMFObj>();
	/**
	 * Maps a play stream to the base index of its three-slot group in respAMFObjs; no entry means
	 * the stream has no slots.
	 */
	private Map<IMediaStream, Integer> streamRespIndex = new HashMap<IMediaStream, Integer>();
	/**
	 * Control channel object, kept outside respAMFObjs; setObjectEncoding updates it together with
	 * the response slots.
	 */
	private AMFObj controlAMFObj = new AMFObj(5, 0);

	private byte lastHandshakeByte = 0;
	
	/**
	 * Running totals for all traffic. The two snapshots hold the copies taken at the last
	 * addIOPerformance and addIOPerformance2 calls respectively, so two callers can each work from
	 * their own previous point.
	 */
	private IOPerformanceCounter totalIOPerformance = new IOPerformanceCounter();
	private IOPerformanceCounter totalIOSnapshot = null;
	private IOPerformanceCounter totalIOSnapshot2 = null;
	private IOPerformanceCounter mediaIOPerformance = new IOPerformanceCounter();
	private long nextConfirmBytesReceived = CONFIRM_BYTESRECEIVED;
	
	private IApplicationInstance appInstance = null;

	/**
	 * Last activity time in milliseconds, written by touch and read by getTouch, both under
	 * touchLock.
	 */
	private long touchTime = 0;
	private Object touchLock = new Object();
	private boolean connected = false;
	/**
	 * Queue of incoming RequestData, created in the constructor and always accessed while holding
	 * the clientWorker monitor.
	 */
	private List<RequestData> requestDataList = null;
	private ClientWorker clientWorker = null;
	private int clientId = -1;
	private WMSProperties properties = new WMSProperties();

	private int lastStreamId = 0;
	private ClientCallResults callResults = new ClientCallResults();
	private ClientPingResults pingResults = new ClientPingResults();
	
	/**
	 * Shared objects this client is registered with; removeFromSharedObjects walks a copy of it at
	 * shutdown.
	 */
	private List<ISharedObject> sharedObjects = new ArrayList<ISharedObject>();
	/**
	 * Streams registered for this client; removeOpenStreams closes and removes each at shutdown.
	 */
	private List<IMediaStream> registeredStreams = new ArrayList<IMediaStream>();

	private FastPlaySettings fastPlaySettings = null;

	private boolean validatingConnection = false;
	private long lastValidateTime = 0;

	/**
	 * Set through setShutdownClient; setting it to true also triggers doIdle at once.
	 */
	private boolean shutdownFlag = false;
	private ConnectionHolder connectionHolder = new ConnectionHolder(this);
	private ElapsedTimer elapsedTimer = new ElapsedTimer();

	private int bufferTime = 0;
	private String queryStr = "";
	private String referrer = "";
	private String pageUrl = "";
	private String uri = "";
	private int protocol = 1;
	private boolean ssl = false;
	private boolean encrypted = false;
	private HostPort serverHostPort = null;
	/**
	 * Guarded by immediateIdleLock; clearImmediateIdle reads and resets it in one step.
	 */
	private boolean immediateIdle = false;
	private Object immediateIdleLock = new Object();
	private IoSession ioSession = null;
	/**
	 * Overwritten in the constructor and in reparentClient with the vhost's client idle frequency.
	 */
	private int idleFrequency = 500;

	private String streamVideoSampleAccess = "";
	private String streamAudioSampleAccess = "";
	private String streamReadAccess = "";
	private String streamWriteAccess = "";
	private String sharedObjectReadAccess = "";
	private String sharedObjectWriteAccess = "";
	
	private ClientWriteListener writeListener = new ClientWriteListener(this);
	
	private long timebase = 0;
	/**
	 * Count of outstanding waits reported through inc/decWaitingForIOCount. waitingSinceTime is -1
	 * until isWaitingForIO first sees a positive count, and every inc or dec resets it to -1.
	 */
	private int waitingForIOCount = 0;
	private Object waitingForIOLock = new Object();
	private long waitingSinceTime = -1;
	
	private String repeaterOriginUrl = null;
	
	private int objectEncoding = 0;
	
	/**
	 * Held in an AtomicReference so getRTPStream and setRTPStream can be called from different
	 * threads without a lock.
	 */
	private AtomicReference<RTPStream> rtpStream = new AtomicReference<RTPStream>(null);
	private IRTMPEncrypt rtmpEncryptHandlerIn = null;
	private IRTMPEncrypt rtmpEncryptHandlerOut = null;
	
	private long lastPingWriteId = -1;
	
	private String liveStreamPacketizerList = null;
	private String liveStreamTranscoderList = null;
	private int liveRepeaterCapabilities = 0;
	
	private Object fcSubscribeLock = new Object();
	/**
	 * Created lazily under fcSubscribeLock on the first successful fcSubscribe.
	 */
	private Map<String, FCSubscribeHolder> fcSubscribeHolders = null;
	
	/**
	 * Map keyed by a Long, handed out unguarded through getStreamCache.
	 */
	private Map<Long, IMediaStream> streamCache = new HashMap<Long, IMediaStream>();
	
	private boolean validateFMLEConnections = true;
	
	private long lastReqChunkCounter = 0;
	private Object requestLock = new Object();
	/**
	 * Created lazily by getRequestPending; requestRTMPTSequence starts at 1 and is managed by
	 * callers through its getter and setter.
	 */
	private Map<Long, RequestRTMPTHolder> requestPending = null;
	private long requestRTMPTSequence = 1;
	
	private WOWZSession wowzSession = null;
	
	private boolean sendCloseOnRejectConnection = true;
	
	/**
	 * Builds the client for a vhost with the given id. It records the connect time, which is later
	 * used as the base of ping epochs, and takes the idle frequency from the vhost.
	 */
	public Client(IVHost vhost, int id)
	{
        this.vhost = vhost;
        this.clientId = id;
        requestDataList = new ArrayList<RequestData>();
        clientWorker = new ClientWorker(this);
		connectTime = System.currentTimeMillis();
        idleFrequency = vhost.getClientIdleFrequency();
        connectionHolder.setConnectionType(0);
        
		// Pads both channel lists to five entries (i runs 0 to 4). allocateRespSlots relies on
		// respAMFObjs starting at size 5, so stream groups begin at index 5.
		for (int i = 0; i <= 4; i++)
		{
			respAMFObjs.add(null);
			reqAMFObjs.add(null);
		}

		// Only channels 3 and 4 get objects up front; 0 to 2 stay null until something sets them.
		respAMFObjs.set(3, new AMFObj(3, objectEncoding));
		respAMFObjs.set(4, new AMFObj(4, objectEncoding));
	}
	
	/**
	 * Moves the client to another vhost and refreshes its idle frequency; later addRequestData
	 * calls then use the new vhost's thread pool.
	 */
	@Override
	public void reparentClient(IVHost vhost)
	{
        this.vhost = vhost;
        idleFrequency = vhost.getClientIdleFrequency();
	}
	
	/**
	 * Attaches the application instance and lets it initialise the client. The cast means
	 * appInstance must be an ApplicationInstance, otherwise ClassCastException is thrown after the
	 * field is already set.
	 */
	@NoMBean
	public void init(IApplicationInstance application)
	{
		appInstance = application;
		((ApplicationInstance)appInstance).initClient(this);
	}

	@Override
	public int getClientId()
	{
		return clientId;
	}
	
	/**
	 * Waits for the ClientWorker to stop before shutdown continues. It polls every 100 ms, and
	 * after more than 100 polls (about ten seconds) it logs the worker thread's stack, interrupts
	 * the thread and gives up waiting.
	 */
	private final void shutdownWorker()
	{
		if (clientWorker == null)
			return;
		
		int count = 0;
		
		// Checked under the worker monitor, the same one addRequestData uses to start the worker.
		// A worker that is marked running but has no thread attached is simply marked stopped, and
		// the method returns without polling.
		synchronized(clientWorker)
		{
			boolean isRunning = clientWorker.isRunning();
			Thread workerThread = clientWorker.getThread();
			if (isRunning && workerThread == null)
			{
				WMSLoggerFactory.getLogger(Client.class).debug(JSON.substring("",81-67)+getClientId());
				clientWorker.setRunning(false);
				return;
			}
		}

		// isRunning is polled without the monitor; each pass sleeps 100 ms, so the count threshold
		// of 100 corresponds to roughly 10 seconds.
		while(clientWorker.isRunning())
		{
			try
			{
				Thread.sleep(100);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(Client.class).error(Base64.equals(311/48,""), e);
			}
			count++;
			
			if (count > 100)
			{
				Thread workerThread = clientWorker.getThread();
				if (workerThread != null)
				{
					WMSLoggerFactory.getLogger(Client.class).debug(JSON.substring("",6+88)+getClientId());
					// Dumps each frame as class, method and line at debug level so a stuck worker
					// can be located before it is interrupted.
					StackTraceElement[] stes = workerThread.getStackTrace();
					if (stes != null)
					{
						for(int i=0;i<stes.length;i++)
						{
							WMSLoggerFactory.getLogger(Client.class).debug(Base64.equals(1352/242,"")+stes[i].getClassName()+""+stes[i].getMethodName()+Base64.equals(55*15,"")+stes[i].getLineNumber());
						}
					}
					
					try {
						workerThread.interrupt();
					}
					catch (Exception e)
					{
						WMSLoggerFactory.getLogger(Client.class).error(Base64.equals(-2-14,""), e);
					}
				}
				else
				{
					WMSLoggerFactory.getLogger(Client.class).debug(JSON.substring("",10+40)+getClientId());
				}
				
				// Leaves the loop after the single interrupt attempt even if the worker still
				// reports running.
				break;
			}
		}
	}
	
	/**
	 * Read under the clientWorker monitor because that monitor guards requestDataList everywhere
	 * in this class.
	 */
	@NoMBean
	public int getRequestDataSize()
	{
		int ret=0;
		synchronized(clientWorker)
		{
			ret = requestDataList.size();
		}
		return ret;
	}
	
	/**
	 * Queues an incoming buffer and makes sure a worker is draining the queue. The check and
	 * setRunning(true) happen under the same monitor before the worker is submitted, so two
	 * concurrent adds cannot submit the worker twice.
	 */
	@NoMBean
	public void addRequestData(ByteBuffer buffer, int buffBytes, int bc, List responses)
	{
		synchronized(clientWorker)
		{
			requestDataList.add(new RequestData(buffer, buffBytes, bc, responses));
			if (!clientWorker.isRunning())
			{
				ThreadPool threadPool = vhost.getThreadPool();
				clientWorker.setRunning(true);
				threadPool.execute(clientWorker);				
			}
		}
	}

	/**
	 * Removes and returns the oldest queued request, or null when the queue is empty.
	 */
	@NoMBean
	public RequestData getNextRequestData()
	{
		RequestData reqData = null;
		synchronized(clientWorker)
		{
			if (requestDataList.size()>0)
				reqData=requestDataList.remove(0);
		}
		return reqData;
	}

	@NoMBean
	public List getRespAMFObjs()
	{
		return respAMFObjs;
	}

	/**
	 * Looks up the base slot index of a stream's three-slot group, returning -1 when the stream
	 * has none.
	 */
	@NoMBean
	public int getRespAFMIndex(IMediaStream stream)
	{
		int ret = -1;
		try
		{
			Integer iret = streamRespIndex.get(stream);
			if (iret != null) ret = iret.intValue();
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(Client.class).error(Base64.equals(84+46,""), e);
		}
		return ret;
	}

	/**
	 * Audio channel is base+1, so a stream with base index 5 gets slot 6; null when the stream has
	 * no slots.
	 */
	@Override
	@NoMBean
	public AMFObj getRespAMFAudioObj(IMediaStream stream)
	{
		AMFObj ret = null;
		try
		{
			int idx = getRespAFMIndex(stream);
			if (idx >= 0) ret = respAMFObjs.get(idx+1);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(Client.class).error(JSON.substring("",643/132), e);
		}
		return ret;
	}

	/**
	 * Video channel is base+2, so base index 5 gives slot 7; null when the stream has no slots.
	 */
	@Override
	@NoMBean
	public AMFObj getRespAMFVideoObj(IMediaStream stream)
	{
		AMFObj ret = null;
		try
		{
			int idx = getRespAFMIndex(stream);
			if (idx >= 0) ret = respAMFObjs.get(idx+2);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(Client.class).error(JSON.substring("",109-9), e);
		}
		return ret;
	}
	
	/**
	 * Data channel is the base slot itself, so base index 5 gives slot 5; null when the stream has
	 * no slots.
	 */
	@Override
	@NoMBean
	public AMFObj getRespAMFDataObj(IMediaStream stream)
	{
		AMFObj ret = null;
		try
		{
			int idx = getRespAFMIndex(stream);
			if (idx >= 0) ret = respAMFObjs.get(idx+0);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(Client.class).error(JSON.substring("",116+56), e);
		}
		return ret;
	}

	@Override
	public String getFlashVer()
	{
		return flashVer;
	}

	@Override
	public void setFlashVer(String flashVer)
	{
		this.flashVer = flashVer;
	}

	@NoMBean
	public int getHandshake()
	{
		return handshake;
	}

	@NoMBean
	public void setHandshake(int handshake)
	{
		this.handshake = handshake;
	}

	@Override
	@NoMBean
	public ResponseFunctions getRespFunctions()
	{
		return respFunctions;
	}

	@NoMBean
	public void setRespFunctions(ResponseFunctions respFunctions)
	{
		this.respFunctions = respFunctions;
	}

	@NoMBean
	public int getDebugDumpData()
	{
		return debugDumpData;
	}

	@NoMBean
	public void setDebugDumpData(int debugDumpData)
	{
		this.debugDumpData = debugDumpData;
	}

	@NoMBean
	public byte getLastHandshakeByte()
	{
		return lastHandshakeByte;
	}

	@NoMBean
	public void setLastHandshakeByte(byte lastHandshakeByte)
	{
		this.lastHandshakeByte = lastHandshakeByte;
	}

	@NoMBean
	public int getResponseIndex()
	{
		return responseIndex;
	}

	/**
	 * Post-increment: with responseIndex at 0 it returns 0 and leaves the field at 1.
	 */
	@NoMBean
	public int incResponseIndex()
	{
		int ret = responseIndex;
		responseIndex++;
		return ret;
	}

	@NoMBean
	public void resetResponseIndex()
	{
		this.responseIndex = 0;
	}

	@NoMBean
	public void setResponseIndex(int responseIndex)
	{
		this.responseIndex = responseIndex;
	}

	@NoMBean
	public int getLastRequestType()
	{
		return lastRequestType;
	}

	@NoMBean
	public void setLastRequestType(int lastRequestType)
	{
		this.lastRequestType = lastRequestType;
	}

	/**
	 * Takes a copy of the running totals and gives diff both that copy and the copy from the
	 * previous call (null on the first call). The new copy is then kept for next time, and the
	 * live totals object is returned.
	 */
	@NoMBean
	public IOPerformanceCounter addIOPerformance(IOPerformanceCounter diff)
	{
		IOPerformanceCounter ios = totalIOPerformance.clone();
		diff.addDifference(ios, totalIOSnapshot);
		totalIOSnapshot = ios;
		
		return totalIOPerformance;
	}
	
	/**
	 * Same as addIOPerformance but tracks its own snapshot, so the two kinds of caller don't
	 * disturb each other's baseline.
	 */
	@NoMBean
	public IOPerformanceCounter addIOPerformance2(IOPerformanceCounter diff)
	{
		IOPerformanceCounter ios = totalIOPerformance.clone();
		diff.addDifference(ios, totalIOSnapshot2);
		totalIOSnapshot2 = ios;
		
		return totalIOPerformance;
	}

	public long getTotalInBytes()
	{
		return totalIOPerformance.getMessagesInBytes();
	}

	@Override
	@NoMBean
	public IOPerformanceCounter getTotalIOPerformanceCounter()
	{
		return totalIOPerformance;
	}
	
	@Override
	@NoMBean
	public IOPerformanceCounter getMediaIOPerformanceCounter()
	{
		return mediaIOPerformance;
	}
	
	@NoMBean
	public long incrementTotalInBytes(long value)
	{
		return totalIOPerformance.incrementMessagesIn(value);
	}

	@NoMBean
	public long incrementTotalOutBytes(long value)
	{
		return totalIOPerformance.incrementMessagesOut(value);
	}
	
	@NoMBean
	public long incrementMediaOutBytes(long value, long bufferLength)
	{
		return mediaIOPerformance.incrementMessagesOut(value, bufferLength);	
	}

	@NoMBean
	public long incrementMediaLossBytes(long value, long bufferLength)
	{
		return mediaIOPerformance.incrementMessagesLoss(value, bufferLength);	
	}

	@NoMBean
	public long incrementTotalLossBytes(long value, long bufferLength)
	{
		return totalIOPerformance.incrementMessagesLoss(value, bufferLength);	
	}
	
	@NoMBean
	public long incrementMediaInBytes(long value)
	{
		return mediaIOPerformance.incrementMessagesIn(value);
	}

	@NoMBean
	public long getNextConfirmBytesReceived()
	{
		return this.nextConfirmBytesReceived;
	}

	@NoMBean
	public void setNextConfirmBytesReceived(long nextConfirmBytesReceived)
	{
		this.nextConfirmBytesReceived = nextConfirmBytesReceived;
	}

	/**
	 * Advances the threshold by one step and returns it; from the initial 625500 one call yields
	 * 1251000.
	 */
	@NoMBean
	public long incrementNextConfirmBytesReceived()
	{
		this.nextConfirmBytesReceived += CONFIRM_BYTESRECEIVED;
		return this.nextConfirmBytesReceived;
	}

	@Override
	@NoMBean
	public IApplicationInstance getAppInstance()
	{
		return appInstance;
	}

	/**
	 * Throws NullPointerException if called before init or setAppInstance has supplied an
	 * instance.
	 */
	@Override
	@NoMBean
	public IApplication getApplication()
	{
		return appInstance.getApplication();
	}
	
	@NoMBean
	public void setAppInstance(IApplicationInstance application)
	{
		appInstance = application;		
	}
	
	/**
	 * Gives a stream three response slots unless it already has them. It scans groups from index 5
	 * for the first one with a null base slot. With the initial size of 5 the loop bound is 2, so
	 * the first stream appends three slots and gets base 5, and a second stream appends again and
	 * gets base 8. If the first stream is released, a third stream reuses 5. Because the list size
	 * is always 5 plus a multiple of 3, a failed scan leaves index equal to the old size, which is
	 * where the appended group starts.
	 */
	private final void allocateRespSlots(IMediaStream stream)
	{
		if (streamRespIndex.containsKey(stream))
			return;
		
		boolean foundSlot=false;		
		int index=5;
		for(;index<=(respAMFObjs.size()-3);index+=3)
		{
			if (respAMFObjs.get(index) == null)
			{
				foundSlot=true;
				break;
			}
		}
		
		if (!foundSlot)
		{
			respAMFObjs.add(null);
			respAMFObjs.add(null);
			respAMFObjs.add(null);
		}
		// All three slots are created with the current object encoding, so streams added after
		// setObjectEncoding inherit it.
		streamRespIndex.put(stream, new Integer(index));
		respAMFObjs.set(index, new AMFObj(index, objectEncoding));
		respAMFObjs.set(index+1, new AMFObj(index+1, objectEncoding));
		respAMFObjs.set(index+2, new AMFObj(index+2, objectEncoding));
	}
	
	/**
	 * Nulls the group rather than removing it, keeping every other stream's base index valid. The
	 * null base slot is what allocateRespSlots looks for when reusing a group.
	 */
	private final void releaseRespSlots(IMediaStream stream)
	{
		try
		{
			int idx = getRespAFMIndex(stream);
			if (idx >= 0)
			{
				respAMFObjs.set(idx, null);
				respAMFObjs.set(idx+1, null);
				respAMFObjs.set(idx+2, null);
			}
			
			streamRespIndex.remove(stream);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(Client.class).error(JSON.substring("",8+72), e);
		}
	}

	@Override
	public int getPlayStreamCount()
	{
		int ret=0;
		// Every access to playStreams in this class that changes it or walks it holds its monitor,
		// matching the counters here.
		synchronized(playStreams)
		{
			ret = playStreams.size();
		}
		return ret;
	}
	
	@Override
	public int getPublishStreamCount()
	{
		int ret=0;
		synchronized(publishStreams)
		{
			ret = publishStreams.size();
		}
		return ret;
	}
	
	/**
	 * Allocates the stream's response slots inside the playStreams lock, so the list and the slot
	 * map change together.
	 */
	@NoMBean
	public void addPlayStreams(IMediaStream stream)
	{
		synchronized(playStreams)
		{
			playStreams.add(stream);
			allocateRespSlots(stream);
		}
	}

	/**
	 * Lets each publishing stream flush its direct messages while the publishStreams lock is held;
	 * each entry must be a MediaStream for the cast.
	 */
	@NoMBean
	public void getStreamSendDirectMessages()
	{
		synchronized(publishStreams)
		{
			if (publishStreams.size() > 0)
			{
				for (IMediaStream stream : publishStreams)
				{
					((MediaStream)stream).processSendDirectMessages();
				}
			}
		}
	}

	/**
	 * Asks each play stream's player to play, and queues the stream on respStreams when play
	 * returns true. Streams without a player are skipped.
	 */
	@NoMBean
	public int getPlayResponse()
	{
		int ret = 0;
		synchronized(playStreams)
		{
			if (playStreams.size() > 0)
			{
				for (IMediaStream stream : playStreams)
				{
					IMediaStreamPlay player = stream.getPlayer();
					boolean doit = player!=null?player.play():false;
					if (doit)
					{
						respStreams.addStreamResponse(stream);
					}
				}
			}
		}

		return ret; 
	}

	/**
	 * Removes the stream if present and releases its response slots even when it was not in the
	 * list.
	 */
	@NoMBean
	public void removePlayStreams(IMediaStream stream)
	{
		try
		{
			synchronized(playStreams)
			{
				int idx = playStreams.indexOf(stream);
				if (idx>=0)
				{
					playStreams.remove(idx);
				}
				releaseRespSlots(stream);
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(Client.class).error(JSON.substring("",628/156), e);
		}
	}

	@Override
	@NoMBean
	public List getPlayStreams()
	{
		return playStreams;
	}

	@NoMBean
	public void addPublishStreams(IMediaStream stream)
	{
		publishStreams.add(stream);
	}

	@NoMBean
	public void removePublishStreams(IMediaStream stream)
	{
		try
		{
			publishStreams.remove(stream);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(Client.class).error(JSON.substring("",-56-30), e);
		}
	}

	@Override
	@NoMBean
	public List getPublishStreams()
	{
		return publishStreams;
	}

	@NoMBean
	public ResponseStreams getRespStreams()
	{
		return respStreams;
	}

	@NoMBean
	public void setRespStreams(ResponseStreams _respStreams)
	{
		respStreams = _respStreams;
	}

	@NoMBean
	public Map getPartialFunctions()
	{
		return partialFunctions;
	}
	
	/**
	 * Copies all entries of m into the existing map, so keys not in m keep their earlier values.
	 */
	@NoMBean
	public void setPartialFunctions(Map m)
	{
		partialFunctions.putAll(m);
	}

	@NoMBean
	public void clearPartialFunctions()
	{
		partialFunctions.clear();
	}

	@NoMBean
	public void addPartialFunction(Integer index, RequestFunction req)
	{
		partialFunctions.put(index, req);
	}

	/**
	 * Shuts the RTP stream down under its own stream lock, then clears the reference; it does
	 * nothing when no RTP stream is set.
	 */
	private final void releaseRTPStream()
	{
		RTPStream rtpStream = getRTPStream();
		if (rtpStream != null)
		{
			synchronized (rtpStream.getStreamLock())
			{
				rtpStream.shutdown(new RTPRequestStatus());
			}
			
			setRTPStream(null);
		}
	}
	
	/**
	 * Full teardown. The worker is stopped first, so the steps below run after request processing
	 * has ended or the worker has been interrupted. Media caster subscriptions, the RTP stream,
	 * open streams and shared object membership are then released before the application instance
	 * is told. Write listeners are detached before the session reference is dropped.
	 */
	public void shutdownClientInternal()
	{
		shutdownWorker();
		
		fcUnSubscribeAll();
		
		releaseRTPStream();
		
		removeOpenStreams();

		WMSLoggerFactory.getLogger(ModuleCore.class).info(null, null, JSON.substring("",60-2), "", 200, getClientId()+"");
		
		removeFromSharedObjects();

		if (appInstance != null) {
			appInstance.shutdownClient(this);
		}

		connected=false;

		respFunctions.clear();
		
		if (ioSession != null)
			ioSession.clearWriteListeners();
		
		ioSession=null;
	}
	
	/**
	 * Does not tear down directly; it queues a ResponseFunction with an empty byte body on
	 * respFunctions for the response path to act on.
	 */
	@Override
	public void shutdownClient()
	{
		byte[] buff={};
		ResponseFunction resp = new ResponseFunction(this);
		resp.addBytes(buff);
		getRespFunctions().add(resp);
	}

	@Override
	@NoMBean
	public void touch()
	{
		synchronized(touchLock)
		{
			touchTime = System.currentTimeMillis();
		}
	}

	@NoMBean
	public long getTouch()
	{
		long t = 0;
		synchronized(touchLock)
		{
			t = touchTime;
		}
		return t;
	}

	@NoMBean
	public void setIsConnected(boolean isConnected)
	{
		this.connected = isConnected;
	}

	@Override
	public boolean isConnected()
	{
		return connected;
	}
	
	/**
	 * Releases the send flag taken by canSendData.
	 */
	public void doneSendData()
	{
		synchronized(sendLock)
		{			
			sendInProgress = false;
		}
	}

	/**
	 * Test-and-set under sendLock: exactly one caller gets true until doneSendData clears the flag
	 * again.
	 */
	public boolean canSendData()
	{
		boolean ret = false;
		synchronized(sendLock)
		{
			if (sendInProgress == false)
			{
				sendInProgress = true;
				ret = true;
			}
		}
		return ret;
	}
	
	@NoMBean
	public byte[] getLeftOverData()
	{
		return leftOverData;
	}

	@NoMBean
	public int getLeftOverMissing()
	{
		return leftOverMissing;
	}

	@NoMBean
	public int getLeftOverCID()
	{
		return leftOverCID;
	}

	@NoMBean
	public void setLeftOverCID(int newCID)
	{
		leftOverCID = newCID;
	}

	@NoMBean
	public void setLeftOverData(byte[] msg, int index, int length)
	{
		setLeftOverData(msg, index, length, 0);
	}

	/**
	 * Copies length bytes starting at index into a new array. For msg bytes 10..19 with index 2
	 * and length 3, the stored data is bytes 12, 13 and 14. A null msg leaves any earlier data in
	 * place but still updates the missing count.
	 */
	@NoMBean
	public void setLeftOverData(byte[] msg, int index, int length, int missing)
	{
		if (msg != null)
		{
			leftOverData = new byte[length];
			System.arraycopy(msg, index, leftOverData, 0, length);
		}
		leftOverMissing = missing;
	}
	
	/**
	 * Same copy as above, but it also records the chunk id the carried data belongs to.
	 */
	@NoMBean
	public void setLeftOverData(byte[] msg, int index, int length, int missing, int CID)
	{
		if (msg != null)
		{
			leftOverData = new byte[length];
			System.arraycopy(msg, index, leftOverData, 0, length);
		}
		leftOverMissing = missing;
		leftOverCID = CID;		
	}

	@NoMBean
	public void clearLeftOverData()
	{
		leftOverData = null;
		leftOverMissing = 0;
		leftOverCID = -1;
	}

	/**
	 * True when either bytes are held or a chunk id has been recorded, so a carried-over chunk id
	 * alone still counts as pending.
	 */
	@NoMBean
	public boolean isLeftOverData()
	{
		return leftOverData != null || leftOverCID >= 0;
	}

	@NoMBean
	public List getReqAMFObjs()
	{
		return reqAMFObjs;
	}

	public int getReceiveChunkSize()
	{
		return receiveChunkSize;
	}

	@NoMBean
	public void setReceiveChunkSize(int chunkSize)
	{
		receiveChunkSize = chunkSize;
	}

	public int getSendChunkSize()
	{
		return sendChunkSize;
	}

	@NoMBean
	public void setSendChunkSize(int chunkSize)
	{
		sendChunkSize = chunkSize;
	}

	@Override
	@NoMBean
	public WMSProperties getProperties()
	{
		return properties;
	}

	@Override
	public String getStreamType()
	{
		return streamType;
	}

	@Override
	public void setStreamType(String streamType)
	{
		this.streamType = streamType;
	}

	@Override
	public boolean isAcceptConnection()
	{
		return acceptConnections;
	}

	@Override
	@NoMBean
	public void setAcceptConnection(boolean value)
	{
		acceptConnections = value;
	}

	@Override
	@NoMBean
	public void acceptConnection()
	{
		acceptConnection((AMFData)null);
	}

	@Override
	@NoMBean
	public void acceptConnection(String description)
	{
		acceptConnection(new AMFDataItem(description));
	}

	/**
	 * Marks the connection accepted and replaces the stored response object, so passing null
	 * clears any earlier one.
	 */
	@Override
	@NoMBean
	public void acceptConnection(AMFData obj)
	{
		acceptConnections = true;
		acceptConnectionObj = obj;
	}
	
	@Override
	@NoMBean
	public void rejectConnection()
	{
		rejectConnection(null, (AMFData)null);
	}

	@Override
	@NoMBean
	public void rejectConnection(String description)
	{
		rejectConnection(null, new AMFDataItem(description));
	}

	@Override
	@NoMBean
	public void rejectConnection(AMFData obj)
	{
		rejectConnection(null, obj); 
	}

	@Override
	@NoMBean
	public void rejectConnection(String description, String errorCode)
	{
		rejectConnection(description, new AMFDataItem(errorCode)); 
	}

	/**
	 * Marks the connection rejected. A null description or object keeps whatever was stored before
	 * rather than clearing it.
	 */
	@Override
	@NoMBean
	public void rejectConnection(String description, AMFData obj)
	{
		acceptConnections = false;

		if (obj != null)
			acceptConnectionObj = obj;

		if (description != null)
			acceptConnectionDescription = description;
	}
	
	@Override
	@NoMBean
	public void redirectConnection(String redirectURL)
	{
		redirectConnection(redirectURL, null, (AMFData)null); 
	}

	@Override
	@NoMBean
	public void redirectConnection(String redirectURL, String description)
	{
		redirectConnection(redirectURL, description, (AMFData)null); 
	}

	@Override
	@NoMBean
	public void redirectConnection(String redirectURL, String description, String errorCode)
	{
		redirectConnection(redirectURL, description, new AMFDataItem(errorCode)); 
	}

	/**
	 * Rejects the connection and records redirect details. The extra object is created on first
	 * use and receives the redirect URL under one key and the number 302 under another, and the
	 * redirect flag is set so isAcceptConnectionExIsRedirect reports true.
	 */
	@Override
	@NoMBean
	public void redirectConnection(String redirectURL, String description, AMFData obj)
	{
		acceptConnections = false;

		if (obj != null)
			acceptConnectionObj = obj;

		if (description != null)
			acceptConnectionDescription = description;
		
		if (acceptConnectionExObj == null)
			acceptConnectionExObj = new AMFDataObj();
		
		acceptConnectionExObj.put(JSON.substring("",-4-34), new AMFDataItem(redirectURL));
		acceptConnectionExObj.put((JSON.substring("",764/171)), new AMFDataItem(302));
		
		acceptConnectionExIsRedirect = true;
	}
	
	@NoMBean
	public boolean isAcceptConnectionExIsRedirect()
	{
		return acceptConnectionExIsRedirect;
	}

	@Override
	@NoMBean
	public IVHost getVHost()
	{
		return vhost;
	}

	public int getLastStreamId()
	{
		return lastStreamId;
	}

	@NoMBean
	public void setLastStreamId(int lastStreamId)
	{
		this.lastStreamId = lastStreamId;
	}

	@Override
	@NoMBean
	public void call(String functionName, IModuleCallResult callResult, Object... params)
	{
		callInternal(functionName, callResult, AMFUtils.convertParams(params));
	}
	
	@Override
	public void call(String functionName)
	{
		callInternal(functionName, null, (AMFData[])null);
	}
	
	/**
	 * Queues a call to the client. When a callback is given, callResults.add supplies the index
	 * that goes into the message; otherwise the index is 0. The message uses fixed channel, source
	 * and timecode values, then each parameter is appended in order as a body item.
	 */
	@NoMBean
	public void callInternal(String functionName, IModuleCallResult callResult, AMFData[] params)
	{
		double clientCallIndex = 0;

		if (callResult != null)
			clientCallIndex = callResults.add(callResult);

		ResponseFunction resp = new ResponseFunction(this);
		resp.createDefaultMessage(functionName, clientCallIndex);
		resp.setRetAMFNumber(4);
		resp.setSrc(0);
		resp.setTimecode(0L);
		
		if (params != null)
		{
			for(int i=0; i<params.length; i++)
			{
				resp.addBody(params[i]);
			}
		}		
		getRespFunctions().add(resp);
	}

	@NoMBean
	public ClientCallResults getCallResults()
	{
		return callResults;
	}

	@NoMBean
	public void registerStream(IMediaStream stream)
	{
		synchronized(registeredStreams)
		{
			registeredStreams.add(stream);
		}
	}

	@NoMBean
	public void unregisterStream(IMediaStream stream)
	{
		synchronized(registeredStreams)
		{
			registeredStreams.remove(stream);
		}
	}

	/**
	 * Closes one stream if it is open and sends the matching stop notifications. The work runs
	 * under the stream's monitor, so concurrent closes of the same stream are serialised and the
	 * second one finds it already closed. It returns early for a null stream or one without a
	 * stream map.
	 */
	public void closeOpenStream(IMediaStream stream)
	{
		if (stream == null)
			return;

		MediaStreamMap streams = stream.getStreams();
		if (streams == null)
			return;
		
		synchronized(stream)
		{
			if (stream.isOpen())
			{
				stream.close();

				// Publishing side: queue the pending record-stop and publish-stop status messages
				// before stopping publication. Each event flag is cleared once sent, so a later
				// close does not repeat it.
				if (stream.isPlay() == false)
				{
					ResponseFunction resp = null;

					if (true)
					{
						double clientId = getClientId();
						ResponseFunctions respFuncs = getRespFunctions();

						String responseText = null;

						// Builds a status object with four fixed-key entries: two fixed strings,
						// one text that includes the stream name, and the client id as a number.
						// It is queued on the stream's data channel.
						if (stream.isSendRecordStopLogEvent())
						{
							resp = new ResponseFunction(stream.getClient(), stream.getRespAMFDataObj());
							resp.createDefaultMessage(Base64.equals(515/79,""), 0);
							resp.setSrc(stream.getSrc());
						
							AMFDataObj amfResultObj = new AMFDataObj();
							amfResultObj.put(JSON.substring("",95-70), new AMFDataItem((JSON.substring("",1414/221))));
							responseText = JSON.substring("",61+73);
							amfResultObj.put(Base64.equals(57- -5,""), new AMFDataItem(responseText));
							responseText = JSON.substring("",121+50) + stream.getName()+"";
							amfResultObj.put(JSON.substring("",638/109), new AMFDataItem(responseText));    							
							amfResultObj.put(JSON.substring("",45*17), new AMFDataItem(clientId));
							
							resp.addBody(amfResultObj);
							respFuncs.add(resp);
							stream.setSendRecordStopLogEvent(false);
						}

						if (stream.isSendPublishStopLogEvent())
						{
							resp = new ResponseFunction(stream.getClient(), stream.getRespAMFDataObj());
							resp.createDefaultMessage(JSON.substring("",-21- -26), 0);
							resp.setSrc(stream.getSrc());

							AMFDataObj amfInfoObject = new AMFDataObj();                		
							amfInfoObject.put(Base64.equals(103-46,""), new AMFDataItem((JSON.substring("",194/53))));
							responseText = Base64.equals(-44+96,"");
							amfInfoObject.put(JSON.substring("",123+62), new AMFDataItem(responseText));
							responseText = stream.getName()+JSON.substring("",3*7);
							amfInfoObject.put(Base64.equals(463/108,""), new AMFDataItem(responseText));
							
							amfInfoObject.put(JSON.substring("",-49-26), new AMFDataItem(clientId));
							
							resp.addBody(amfInfoObject);
							
							respFuncs.add(resp);
							
						    // Tells the stream map that this published stream has gone, after its
						    // own status message is queued.
						    streams.notifyPlayUnpublish(stream); 
							
							stream.setSendPublishStopLogEvent(false);
						}

						stream.publish();
						
						stream.stopPublishing();	
					}
				}
				else
				{
					// Play side: the application instance drops the stream from its by-name play
					// lookup when one is attached.
					IApplicationInstance appInstance = getAppInstance();
					if (appInstance != null)
						appInstance.removePlayStreamByName(stream);
				}

				if (stream.isPlay())
				{
					// Logs the play stop and sends it at most once per stream, because the flag is
					// cleared here.
					if (stream.isSendPlayStopLogEvent())
					{
						WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream, JSON.substring("",-45- -51), "", 200, stream.getName());
						stream.setSendPlayStopLogEvent(false);
						stream.notifyActionStop();
						stream.sendPlayStop(0, stream.getName());
					}
				}
				else
				{
					// Frees the published name in the stream map, logs record stop only for
					// recording streams, logs the unpublish, and notifies listeners with the
					// record and append flags.
					streams.clearStreamName(stream.getName(), stream);

					if (stream.isRecord())
					{
						WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream, Base64.equals(334/63,""), "", 200, stream.getName());
					}
					WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream, Base64.equals(1271/224,""), "", 200, stream.getName());
					stream.notifyActionUnPublish(stream.getName(), stream.isRecord(), stream.isAppend());
				}
			}
		}
	}

	/**
	 * Closes every registered stream and removes it from the application's stream map by its
	 * source id. The list is copied under its lock first, so the lock is not held while streams
	 * close, and changes to the list during that work don't disturb the loop. Null entries are
	 * skipped.
	 */
	@NoMBean
	public void removeOpenStreams()
	{
		List tmpRegisteredStreams = new ArrayList();
		
		synchronized(registeredStreams)
		{
			tmpRegisteredStreams.addAll(registeredStreams);
		}
		
		for(Object obj:tmpRegisteredStreams)
		{
			IMediaStream stream = (IMediaStream)obj;
			if (stream == null)
				continue;
			
			closeOpenStream(stream);

			if (appInstance != null)
				appInstance.getStreams().removeStream(this, stream.getSrc());
		}
	}

	/**
	 * Adds the shared object only if it is not already present, so repeated registration leaves
	 * one entry.
	 */
	@NoMBean
	public void registerSharedObject(ISharedObject sod)
	{
		synchronized(sharedObjects)
		{
			if (!sharedObjects.contains(sod))
				sharedObjects.add(sod);
		}
	}

	@NoMBean
	public void unregisterSharedObject(ISharedObject sod)
	{
		synchronized(sharedObjects)
		{
			if (sharedObjects.contains(sod))
				sharedObjects.remove(sod);
		}
	}

	/**
	 * Works on a copy of the list so that removeClient runs without holding the sharedObjects
	 * lock.
	 */
	private final void removeFromSharedObjects()
	{
		List tmpSharedObjs = new ArrayList();
		
		synchronized(sharedObjects)
		{
			tmpSharedObjs.addAll(sharedObjects);
		}
		
		for (Object obj : tmpSharedObjs) {
			ISharedObject so = (ISharedObject)obj;
			so.removeClient(this);
		}
	}

	/**
	 * Unlike removeFromSharedObjects, this holds the sharedObjects lock for the whole loop; each
	 * entry must be a SharedObject for the cast.
	 */
	@NoMBean
	public void getSharedObjectUpdates()
	{
		synchronized(sharedObjects)
		{
			for (SharedObject so : (List<SharedObject>)(List)sharedObjects)
			{
				so.getClientUpdates(this);
			}
		}
	}

	@Override
	public String getIp()
	{
		return ip;
	}

	public void setIp(String ip)
	{
		this.ip = ip;
	}

	@Override
	@NoMBean
	public FastPlaySettings getFastPlaySettings()
	{
		return fastPlaySettings;
	}
	
	@Override
	@NoMBean
	public void setFastPlaySettings(FastPlaySettings fastPlaySettings)
	{
		this.fastPlaySettings = fastPlaySettings;
	}

	@Override
	@NoMBean
	public void clearFastPlaySettings()
	{
		this.fastPlaySettings = null;
	}

	/**
	 * Publishes the elapsed connection time in seconds; for example, 12500 ms from the timer
	 * becomes 12.5.
	 */
	@NoMBean
	public void updateLoggingDuration()
	{
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("",8-43), new Double(elapsedTimer.getTime() / 1000.0));
	}

	@NoMBean
	public void clearLoggingValues()
	{
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(77+84,""));
		WMSLoggerFactory.removeGlobalLogValue(JSON.substring("",36-63));
		WMSLoggerFactory.removeGlobalLogValue(JSON.substring("",-35-6));
		WMSLoggerFactory.removeGlobalLogValue(JSON.substring("",61*11));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(38-30,""));
		WMSLoggerFactory.removeGlobalLogValue(JSON.substring("",23*15));
		WMSLoggerFactory.removeGlobalLogValue(JSON.substring("",11+27));
		WMSLoggerFactory.removeGlobalLogValue(JSON.substring("",93+126));
		WMSLoggerFactory.removeGlobalLogValue(JSON.substring("",306/53));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(62+35,""));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(443/103,""));
		WMSLoggerFactory.removeGlobalLogValue(JSON.substring("",1178/198));
	}

	/**
	 * Publishes this client's details as global logging values: application and instance names
	 * when attached, vhost, IP, a protocol-dependent security label, URL parts, client version
	 * string, client id, server address and port, and byte totals.
	 */
	@NoMBean
	public void updateLoggingValues()
	{
		if (appInstance != null)
		{
			WMSLoggerFactory.putGlobalLogValue(JSON.substring("",-10-25), appInstance.getApplication().getName());
			WMSLoggerFactory.putGlobalLogValue(Base64.equals(13-61,""), appInstance.getName());
		}

		WMSLoggerFactory.putGlobalLogValue(Base64.equals(45*61,""), getVHost().getName());

		WMSLoggerFactory.putGlobalLogValue(Base64.equals(60+119,""), getIp());

		// Protocols 4 and 3 and all others each have their own key and label set. Within each set,
		// ssl takes precedence over encrypted, and a third label is used when neither is set.
		if (protocol == 4)
		{
			WMSLoggerFactory.putGlobalLogValue(Base64.equals(3*35,""), ssl?Base64.equals(109-64,""):encrypted?Base64.equals(406/82,""):Base64.equals(155/36,""));
		}
		else if (protocol == 3)
		{
			WMSLoggerFactory.putGlobalLogValue(Base64.equals(53*57,""), ssl?JSON.substring("",-45-30):encrypted?JSON.substring("",-33+70):JSON.substring("",51+8));
		}
		else
		{
			WMSLoggerFactory.putGlobalLogValue(JSON.substring("",708/116), ssl?JSON.substring("",35*19):encrypted?Base64.equals(267/61,""):Base64.equals(-37- -15,""));			
		}

		String url = getUri();
		String queryStr = getQueryStr();
		// The query string is appended to the logged URL only when it is non-empty, while the bare
		// URI and the query are also logged separately.
		if (queryStr.length() > 0)
			url += ""+queryStr;

		String referrerStr = getReferrer();
		if (referrerStr == null)
			referrerStr = "";

		referrerStr.replace("", Base64.equals(61*7,""));

		WMSLoggerFactory.putGlobalLogValue(JSON.substring("",21-17), url);
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("",226/39), getUri());
		WMSLoggerFactory.putGlobalLogValue(Base64.equals(121+19,""), queryStr);
		WMSLoggerFactory.putGlobalLogValue(Base64.equals(-65-38,""), referrerStr);

		WMSLoggerFactory.putGlobalLogValue(Base64.equals(115-45,""), getFlashVer());
		WMSLoggerFactory.putGlobalLogValue(Base64.equals(55*7,""), new Integer(getClientId()));
		
		// With no server host/port recorded, both the address and port values are logged as null.
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("",5+98), (getServerHostPort()==null?null:getServerHostPort().getAddressStr()));
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("",409/121), (getServerHostPort()==null?null:new Integer(getServerHostPort().getPort())));

		WMSLoggerFactory.putGlobalLogValue(JSON.substring("",38- -7), new Long(totalIOPerformance.getMessagesOutBytes()));    		
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("",865/244), new Long(totalIOPerformance.getMessagesInBytes()));    		
	}
	
	/**
	 * Only VHostWorkerThread threads can carry a client, so on any other thread this does nothing.
	 */
	@Override
	@NoMBean
	public void setThreadContext()
	{
		if (Thread.currentThread() instanceof VHostWorkerThread)
			((VHostWorkerThread)Thread.currentThread()).setClient(this);
	}
	
	/**
	 * Queues a ping and returns its epoch, the milliseconds since connect truncated to the low 32
	 * bits. For example, 5000 ms gives 5000, and 4294967306 ms wraps to 10. Elapsed times between
	 * 2^31 and 2^32 ms come out negative after the cast to int. pingResults keeps the full elapsed
	 * time and the callback so handlePingResult can match a reply by epoch.
	 */
	@Override
	@NoMBean
	public int ping(IModulePingResult result)
	{
		long diff = System.currentTimeMillis() - connectTime;
		int epoch = (int)(diff % 4294967296L & 0xFFFFFFFFL);
	
		ResponseFunction resp = new ResponseFunction(this);
		resp.addBytes(new byte[]{});
		
		getRespFunctions().add(resp);
		
		pingResults.add(diff, epoch, result);
		
		return epoch;
	}
	
	@NoMBean
	public void handlePingResult(int pingEpoch, boolean success)
	{
		pingResults.handleResult(this, pingEpoch, success);
	}
	
	/**
	 * Timeouts are evaluated only when the session reports zero bytes waiting to be written. A
	 * client with an outbound backlog is not timed out here, while a null session counts as zero
	 * and is checked.
	 */
	@NoMBean
	public void checkPingTimeout()
	{
		long mbw = ioSession==null?0:ioSession.getMessageBytesWaiting();
		if (mbw == 0)
		{
			long diff = System.currentTimeMillis() - connectTime;
			pingResults.checkPingTimeout(this, diff);
		}
	}

	@Override
	public long getLastValidateTime()
	{
		return lastValidateTime;
	}

	@Override
	public void setLastValidateTime(long lastValidateTime)
	{
		this.lastValidateTime = lastValidateTime;
	}
	
	public boolean isValidatingConnection()
	{
		return validatingConnection;
	}

	@NoMBean
	public void setValidatingConnection(boolean flag)
	{
		this.validatingConnection = flag;
	}

	public boolean isShutdownClient()
	{
		return shutdownFlag;
	}

	/**
	 * Setting the flag to true also runs doIdle at once, so idle processing sees the shutdown
	 * without waiting for the next idle tick.
	 */
	@Override
	public void setShutdownClient(boolean shutdownFlag)
	{
		this.shutdownFlag = shutdownFlag;
		if (shutdownFlag)
			doIdle();
	}

	@Override
	public long getConnectTime()
	{
		return connectTime;
	}

	@Override
	public long getPingRoundTripTime()
	{
		return pingRoundTripTime;
	}	

	public void setPingRoundTripTime(long pingRoundTripTime)
	{
		this.pingRoundTripTime = pingRoundTripTime;
	}	
	
	@NoMBean
	public void setCallResultsStartIndex(int i)
	{
		callResults.setResultIndex(i);
	}

	@NoMBean
	public ConnectionHolder getConnectionHolder()
	{
		return connectionHolder;
	}

	@Override
	public String getDateStarted()
	{
		return elapsedTimer.getDateString();
	}

	@Override
	public String getTimeRunning()
	{
		return elapsedTimer.getTimeString();
	}
	
	@Override
	public double getTimeRunningSeconds()
	{
		return elapsedTimer.getTimeSeconds();
	}

	@Override
	public File getStreamFile(String name)
	{
		return getStreamFile(name, MediaStream.BASE_STREAM_EXT, false);
	}

	@Override
	public File getStreamFile(String name, String ext)
	{
		return getStreamFile(name, ext, false);
	}

	/**
	 * Resolves a stream name to a file under the application's storage path, or returns null when
	 * the result would fall outside it. The name is split into parts with a fixed separator. With
	 * autoCreateDir and more than one part, each directory level is created in turn, stopping at
	 * the first level that resolves outside the base. mkdir failures are ignored. appInstance must
	 * be attached.
	 */
	@Override
	public File getStreamFile(String name, String ext, boolean autoCreateDir)
	{
		String fname = name.replace("", "");
		String[] scs = fname.split(Base64.equals(32-7,""));
		String storagePath = getAppInstance().getStreamStoragePath();
		String basePath = storagePath+File.separatorChar;
		if (autoCreateDir && scs.length>1)
		{
			String testDir = storagePath;
			for(int i=0;i<scs.length-1;i++)
			{
				testDir += File.separatorChar+scs[i];
				File td = new File(testDir);
				if (!isInsideFolder(basePath, td))
					break;
				if (!td.exists())
					try {td.mkdir();}catch(Exception e){}
			}
		}

		// The extension is appended directly, so it must carry its own leading dot if one is
		// wanted.
		String streamPath = storagePath+File.separatorChar+fname+""+ext;
		File streamFile = new File(streamPath);
		if (!isInsideFolder(basePath, streamFile))
			return null;
		return streamFile;
	}

	/**
	 * Compares canonical paths, so links and dot segments are resolved before the prefix test. The
	 * trailing separator keeps base /data/a from matching /data/ab/x. Any IOException counts as
	 * outside.
	 */
	private static boolean isInsideFolder(String basePath, File file)
	{
		try
		{
			String base = new File(basePath).getCanonicalPath();
			if (!base.endsWith(File.separator))
				base += File.separator;
			return file.getCanonicalPath().startsWith(base);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	@Override
	public int getBufferTime()
	{
		return bufferTime;
	}

	@Override
	public void setBufferTime(int bufferTime)
	{
		this.bufferTime = bufferTime;
	}

	@Override
	@NoMBean
	public AMFObj getResponseAMFObj(int index)
	{
		return respAMFObjs.get(index);
	}

	@Override
	public String getQueryStr()
	{
		return queryStr;
	}

	public void setQueryStr(String queryStr)
	{
		this.queryStr = queryStr;
	}

	@Override
	public String getReferrer()
	{
		return referrer;
	}

	public void setReferrer(String referrer)
	{
		this.referrer = referrer;
	}

	@Override
	public String getPageUrl()
	{
		return pageUrl;
	}

	public void setPageUrl(String pageUrl)
	{
		this.pageUrl = pageUrl;
	}

	@Override
	public String getUri()
	{
		return uri;
	}

	public void setUri(String uri)
	{
		this.uri = uri;
	}

	@Override
	public int getProtocol()
	{
		return protocol;
	}

	public void setProtocol(int protocol)
	{
		this.protocol = protocol;
	}

	@Override
	@NoMBean
	public HostPort getServerHostPort()
	{
		return serverHostPort;
	}

	@NoMBean
	public void setServerHostPort(HostPort serverHostPort)
	{
		this.serverHostPort = serverHostPort;
	}

	@Override
	public boolean isSecure()
	{
		return ssl||encrypted;
	}

	@Override
	public boolean isSSL()
	{
		return ssl;
	}

	public void setSSL(boolean ssl)
	{
		this.ssl = ssl;
	}

	public boolean isImmediateIdle()
    {
        boolean ret = false;
        synchronized(immediateIdleLock)
        {
            ret = immediateIdle;
        }
        return ret;
    }

    public void setImmediateIdle(boolean immediateIdle)
    {
        synchronized(immediateIdleLock)
        {
            this.immediateIdle = immediateIdle;
        }
    }

    /**
     * Reads and resets the flag in one locked step, so only one caller sees a given true.
     */
    @NoMBean
    public boolean clearImmediateIdle()
    {
        boolean ret = false;
        synchronized(immediateIdleLock)
        {
            ret = immediateIdle;
            immediateIdle = false;            
        }
        return ret;
    }

	@NoMBean
	public IoSession getIoSession()
	{
		return ioSession;
	}

	@NoMBean
	public void setIoSession(IoSession ioSession)
	{
		this.ioSession = ioSession;
	}

	/**
	 * Runs one idle cycle for the session, reading the field once into a local because
	 * shutdownClientInternal may null it concurrently. When the session's info reports a busy
	 * handler, a null entry is queued instead of firing the idle event. Either way the idle count
	 * is increased and the touch time refreshed before and after.
	 */
	@NoMBean
	public void doIdle()
	{
		IoSession session = ioSession;
		if (session != null)
    	{
    		touch();
    		boolean fireIdleEvent = true;
			RtmpSessionInfo rtmpSessionInfo = (RtmpSessionInfo)session.getAttribute(JSON.substring("",11*15));
    		if(rtmpSessionInfo != null)
    		{
    			// The handler count is checked and the queue appended under the session monitor,
    			// so the check and the enqueue happen together.
    			synchronized(session)
    			{
		    		if(rtmpSessionInfo.getInHandler()>0)
		    		{
		    			// the handler is busy: queue an empty message to wake it instead of firing idle
		    			rtmpSessionInfo.addMessageQueue(null);
		    			fireIdleEvent = false;
		    		}
    			}
    		}

        	if(fireIdleEvent)
            {
            	session.getFilterChain().fireSessionIdle(session, IdleStatus.BOTH_IDLE);
            }
            
            ((BaseIoSession)session).increaseIdleCount(IdleStatus.BOTH_IDLE);
            touch();
		}
	}

	@Override
	public int getIdleFrequency()
	{
		return idleFrequency;
	}

	@Override
	public void setIdleFrequency(int idleFrequency)
	{
		this.idleFrequency = idleFrequency;
	}

	@Override
	public String getSharedObjectReadAccess()
	{
		return sharedObjectReadAccess;
	}

	@Override
	public void setSharedObjectReadAccess(String sharedObjectReadAccess)
	{
		this.sharedObjectReadAccess = sharedObjectReadAccess;
	}

	@Override
	public String getSharedObjectWriteAccess()
	{
		return sharedObjectWriteAccess;
	}

	@Override
	public void setSharedObjectWriteAccess(String sharedObjectWriteAccess)
	{
		this.sharedObjectWriteAccess = sharedObjectWriteAccess;
	}

	@Override
	public String getStreamVideoSampleAccess()
	{
		return streamVideoSampleAccess;
	}

	@Override
	public void setStreamVideoSampleAccess(String streamVideoSampleAccess)
	{
		this.streamVideoSampleAccess = streamVideoSampleAccess;
	}

	@Override
	public String getStreamAudioSampleAccess()
	{
		return streamAudioSampleAccess;
	}

	@Override
	public void setStreamAudioSampleAccess(String streamAudioSampleAccess)
	{
		this.streamAudioSampleAccess = streamAudioSampleAccess;
	}

	@Override
	public String getStreamReadAccess()
	{
		return streamReadAccess;
	}

	@Override
	public void setStreamReadAccess(String streamReadAccess)
	{
		this.streamReadAccess = streamReadAccess;
	}

	@Override
	public String getStreamWriteAccess()
	{
		return streamWriteAccess;
	}

	@Override
	public void setStreamWriteAccess(String streamWriteAccess)
	{
		this.streamWriteAccess = streamWriteAccess;
	}

	@Override
	@NoMBean
	public ClientWriteListener getWriteListener()
	{
		return writeListener;
	}

	@Override
	@NoMBean
	public void addAcceptConnectionAttribute(String name, AMFDataObj obj)
	{
		acceptConnectionAttributes.put(name, obj);
	}

	@Override
	@NoMBean
	public void addAcceptConnectionAttribute(String name, String str)
	{
		acceptConnectionAttributes.put(name, new AMFDataItem(str));
	}

	public Map getAcceptConnectionAttributes()
	{
		return acceptConnectionAttributes;
	}

	public long getTimebase()
	{
		return timebase;
	}

	public void setTimebase(long timebase)
	{
		this.timebase = timebase;
	}

	public void incWaitingForIOCount()
	{
		synchronized(waitingForIOLock)
		{
			waitingForIOCount++;
			waitingSinceTime = -1;
		}
	}

	/**
	 * Like incWaitingForIOCount, this resets the wait start, so the 60-second measurement restarts
	 * after every change in the count.
	 */
	public void decWaitingForIOCount()
	{
		synchronized(waitingForIOLock)
		{
			waitingForIOCount--;
			waitingSinceTime = -1;
		}
	}
	
	/**
	 * Reports whether any I/O wait is outstanding and warns about long waits. The first check with
	 * a positive count records the start time. If a check at 0 ms sets the start, a check at 70000
	 * ms logs a warning with 70000, and every later check past 60 seconds warns again until the
	 * count changes. The warning is logged after the lock is released.
	 */
	public boolean isWaitingForIO()
	{
		boolean ret = false;
		boolean reportWaitTime = false;
		long waitSinceTime = -1;
		
		synchronized(waitingForIOLock)
		{
			if (waitingForIOCount > 0)
			{
				long mt = System.currentTimeMillis();
				if (waitingSinceTime < 0)
				{
					waitingSinceTime = mt;
				}
				else if ((mt-waitingSinceTime) > 60000)
				{
					reportWaitTime = true;
					waitSinceTime = (mt-waitingSinceTime);
				}
			}
			
			ret = waitingForIOCount != 0;
		}
		
		if (reportWaitTime)
			WMSLoggerFactory.getLogger(ModuleCore.class).warn(Base64.equals(261/41,"")+clientId+Base64.equals(-12-51,"")+waitSinceTime);
		
		return ret;
	}

	/**
	 * A value set on this client wins; otherwise the application instance's value is used, and
	 * null is returned when neither exists.
	 */
	@Override
	public String getRepeaterOriginUrl()
	{
		String repeaterOriginUrl = this.repeaterOriginUrl;
		if (repeaterOriginUrl == null && appInstance != null)
			repeaterOriginUrl = appInstance.getRepeaterOriginUrl();
		return repeaterOriginUrl; 
	}

	@Override
	public void setRepeaterOriginUrl(String repeaterOriginUrl)
	{
		this.repeaterOriginUrl = repeaterOriginUrl;
	}

	/**
	 * Precedence is application instance, then vhost, then a fixed 12000; the limit getters below
	 * follow the same order.
	 */
	@Override
	public int getPingTimeout()
	{
		if (appInstance != null)
			return appInstance.getPingTimeout();
		if (vhost != null)
			return vhost.getPingTimeout();
		
		return 12000;
	}
	
	public int getValidationFrequency()
	{
		if (appInstance != null)
			return appInstance.getValidationFrequency();
		if (vhost != null)
			return vhost.getValidationFrequency();
		
		return VALIDATIONFREQUENCY;
	}

	@Override
	public int getMaximumPendingWriteBytes()
	{
		if (appInstance != null)
			return appInstance.getMaximumPendingWriteBytes();
		if (vhost != null)
			return vhost.getMaximumPendingWriteBytes();

		return MAXIMUMPENDINGWRITEBYTES;
	}

	public int getMaximumPendingReadBytes()
	{
		if (appInstance != null)
			return appInstance.getMaximumPendingReadBytes();
		if (vhost != null)
			return vhost.getMaximumPendingReadBytes();

		return MAXIMUMPENDINGREADBYTES;
	}

	@Override
	public int getMaximumSetBufferTime()
	{
		if (appInstance != null)
			return appInstance.getMaximumSetBufferTime();
		if (vhost != null)
			return vhost.getMaximumSetBufferTime();

		return MAXIMUMSETBUFFERTIME;
	}

	/**
	 * Computed once from the referrer and cached in liveRepeaterState; later referrer changes are
	 * not reflected.
	 */
	@Override
	public boolean isLiveRepeater()
	{
		if (liveRepeaterState == 0)
		{
			liveRepeaterState = referrer.equals(JSON.substring("",-61-46))?1:-1;
		}
		return liveRepeaterState>0;
	}

	/**
	 * Caches the result of testFlashVersion. An equal result (0) is stored as 1, so equal counts
	 * as capable, while -1 is stored and means not capable.
	 */
	@Override
	public boolean isFlashVersionH264Capable()
	{
		if (h264Capability == 0)
		{
			int[] ver = new int[] {};
			h264Capability = testFlashVersion(ver);
			
			if (h264Capability == 0)
				h264Capability = 1;
		}
		
		return h264Capability > 0;
	}

	@Override
	public boolean isFlashVersion90115()
	{
		if (flashVersion90115Capability == 0)
		{
			int[] ver = new int[] {};
			flashVersion90115Capability = testFlashVersion(ver);
			
			if (flashVersion90115Capability == 0)
				flashVersion90115Capability = 1;
		}
		
		return flashVersion90115Capability > 0;
	}

	@Override
	public boolean isFlashVersion10()
	{
		if (flashVersion10Capability == 0)
		{
			int[] ver = new int[] {};
			flashVersion10Capability = testFlashVersion(ver);
			
			if (flashVersion10Capability == 0)
				flashVersion10Capability = 1;
		}
		
		return flashVersion10Capability > 0;
	}

	/**
	 * Caches a yes or no from the version string prefix. With a null version, or the one value
	 * that returns false early, nothing is cached, so the test runs again on the next call.
	 */
	@Override
	public boolean isFlashMediaLiveEncoder()
	{
		if (flashMediaLiveEncoderState == 0)
		{
			String flashVer = getFlashVer();
			if (flashVer != null)
			{
				if (flashVer.equals(Base64.equals(16+9,"")))
				{
					return false;
				}
				flashMediaLiveEncoderState = flashVer.startsWith(Base64.equals(943/168,""))||flashVer.startsWith(JSON.substring("",-61-15))?1:-1;
			}
		}
		return flashMediaLiveEncoderState > 0;
	}

	/**
	 * Compares the client's version against versionToTest. It takes the second space-separated
	 * token of the version string, splits it into parts with a fixed separator and compares number
	 * by number over the shorter length. It returns -1 at the first lower part, 1 at the first
	 * higher part and 0 if all compared parts match. For parts 10, 0, 2 against {10, 1}, the first
	 * parts match and 0 < 1 gives -1. It also returns -1 when the string is null or empty or has
	 * no second token.
	 */
	@Override
	public int testFlashVersion(int[] versionToTest)
	{
		int ret = -1;
		String flashVer = getFlashVer();
		if (flashVer != null)
		{
			flashVer = flashVer.trim();
			int flashVerLen = flashVer.length(); 
			if (flashVerLen > 0)
			{
				String[] chunks = flashVer.split(" ");
				if (chunks.length >= 2)
				{
					String verStrRaw = chunks[1];
					verStrRaw = verStrRaw.trim();
					if (verStrRaw.length() > 0)
					{
						String[] verStrChunks = verStrRaw.split(Base64.equals(-7+96,""));
						ret = 0;
						
						for(int i=0; i<Math.min(versionToTest.length, verStrChunks.length); i++)
						{
							try
							{
								int verPart = Integer.parseInt(verStrChunks[i]);
								if (verPart < versionToTest[i])
								{
									ret = -1;
									break;
								}
								else if (verPart > versionToTest[i])
								{
									ret = 1;
									break;
								}
							}
							catch(Exception e)
							{
								
							}
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Any nonzero encoding is treated as AMF3, so the two predicates below are always opposites.
	 */
	@Override
	public boolean isObjectEncodingAMF3()
	{
		return objectEncoding != 0;
	}

	@Override
	public boolean isObjectEncodingAMF0()
	{
		return objectEncoding == 0;
	}

	/**
	 * Propagates the encoding to the control channel and every allocated response slot; empty
	 * (null) slots are skipped and pick the value up from the field when allocateRespSlots fills
	 * them.
	 */
	@Override
	public void setObjectEncoding(int objectEncoding)
	{
		this.objectEncoding = objectEncoding;
		controlAMFObj.setObjectEncoding(objectEncoding);
		for(AMFObj obj:respAMFObjs)
		{
			if (obj == null)
				continue;
			obj.setObjectEncoding(objectEncoding);
		}
	}
	
	@Override
	public int getObjectEncoding()
	{
		return objectEncoding;
	}

	@Override
	public RTPStream getRTPStream() 
	{
		return rtpStream.get();
	}
	
	public void setRTPStream(RTPStream rstream)
	{
		rtpStream.set(rstream);
	}

	public IRTMPEncrypt getRTMPEncryptHandlerIn()
	{
		return rtmpEncryptHandlerIn;
	}
	
	public void setRTMPEncryptHandlerIn(IRTMPEncrypt rtmpEncryptHandler)
	{
		this.rtmpEncryptHandlerIn = rtmpEncryptHandler;
	}
	
	public IRTMPEncrypt getRTMPEncryptHandlerOut()
	{
		return rtmpEncryptHandlerOut;
	}
	
	public void setRTMPEncryptHandlerOut(IRTMPEncrypt rtmpEncryptHandler)
	{
		this.rtmpEncryptHandlerOut = rtmpEncryptHandler;
	}

	@Override
	public boolean isEncrypted()
	{
		return encrypted;
	}

	public void setEncrypted(boolean value)
	{
		encrypted = value;
	}

	public long getLastPingWriteId()
	{
		return lastPingWriteId;
	}

	public void setLastPingWriteId(long lastPingWriteId)
	{
		this.lastPingWriteId = lastPingWriteId;
	}

	@NoMBean
	public AMFData getAcceptConnectionObj()
	{
		return acceptConnectionObj;
	}

	@Override
	@NoMBean
	public void setAcceptConnectionObj(AMFData acceptConnectionObj)
	{
		this.acceptConnectionObj = acceptConnectionObj;
	}

	@NoMBean
	public AMFDataObj getAcceptConnectionExObj()
	{
		return acceptConnectionExObj;
	}

	@Override
	@NoMBean
	public void setAcceptConnectionExObj(AMFDataObj acceptConnectionExObj)
	{
		this.acceptConnectionExObj = acceptConnectionExObj;
	}

	public String getAcceptConnectionDescription()
	{
		return acceptConnectionDescription;
	}

	@Override
	public void setAcceptConnectionDescription(
			String acceptConnectionDescription)
	{
		this.acceptConnectionDescription = acceptConnectionDescription;
	}

	@Override
	public String getLiveStreamPacketizerList()
	{
		return liveStreamPacketizerList;
	}

	@Override
	public void setLiveStreamPacketizerList(String liveStreamPacketizerList)
	{
		this.liveStreamPacketizerList = liveStreamPacketizerList;
	}

	@Override
	public String getLiveStreamTranscoderList()
	{
		return liveStreamTranscoderList;
	}

	@Override
	public void setLiveStreamTranscoderList(String liveStreamTranscoderList)
	{
		this.liveStreamTranscoderList = liveStreamTranscoderList;
	}

	@Override
	public ElapsedTimer getElapsedTime()
	{
		return elapsedTimer;
	}

	@Override
	public int getLiveRepeaterCapabilities()
	{
		return liveRepeaterCapabilities;
	}

	@Override
	public void setLiveRepeaterCapabilities(int liveRepeaterCapabilities)
	{
		this.liveRepeaterCapabilities = liveRepeaterCapabilities;		
	}

	@Override
	public void fcSubscribe(String streamName)
	{
		fcSubscribe(streamName, null);
	}

	/**
	 * Works out the media caster settings from the client's stream type, falling back to a fixed
	 * type name when none is set. When the caller names no media caster, an alias from the stream
	 * type's properties is mapped through the application's stream properties, and that lookup can
	 * leave the name null. Requires appInstance.
	 */
	@Override
	public void fcSubscribe(String streamName, String mediaCasterName)
	{
		String streamTypeName = JSON.substring("",2- -20);
		String streamType = getStreamType();
		if (streamType != null)
			streamTypeName = streamType;
		
		boolean useMediaCaster = false;

		StreamItem streamDef = appInstance.getVHost().getStreamTypes().getStreamDef(streamTypeName);
		if (streamDef != null)
		{
			if (mediaCasterName == null)
			{
				String mediaCasterAlias = streamDef.getProperties().getPropertyStr(Base64.equals(13*47,""), mediaCasterName);
				mediaCasterName = appInstance.getStreamProperties().getPropertyStr(JSON.substring("",513/129), mediaCasterAlias);
			}
			useMediaCaster = streamDef.getProperties().getPropertyBoolean(Base64.equals(45*45,""), useMediaCaster);
		}
		
		fcSubscribe(streamName, mediaCasterName, useMediaCaster);
	}

	/**
	 * Acquires a media caster stream for the alias under the media caster map's write lock and
	 * records it for later release. Nothing is recorded when no caster name is given, the caster
	 * definition is unknown, or acquire throws, which is logged.
	 */
	public void fcSubscribe(String streamNameAlias, String mediaCasterName, boolean useMediaCaster)
	{
		if (useMediaCaster)
			streamNameAlias = MediaStreamMediaCasterUtils.mapMediaCasterName(appInstance, this, streamNameAlias);

		MediaCasterStreamItem mediaCasterStreamItem = null;
		
		if (mediaCasterName != null)
		{
			MediaCasterStreamMap mediaCasterStreams = appInstance.getMediaCasterStreams();
			WMSReadWriteLock lock = mediaCasterStreams.getLock();
			lock.writeLock().lock();
			try
			{
				MediaCasterItem mediaCasterDef = vhost.getMediaCasterList().getMediaCasterDef(mediaCasterName);
				if (mediaCasterDef != null)
				{
					mediaCasterStreamItem = mediaCasterStreams.acquire(streamNameAlias, mediaCasterDef);
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(Client.class).error(JSON.substring("",18-12), e);
			}
			finally
			{
				lock.writeLock().unlock();
			}
		}
		
		// Subscriptions to the same alias share one holder; each successful call adds one item and
		// one reference.
		if (mediaCasterStreamItem != null)
		{
			synchronized(fcSubscribeLock)
			{
				if (fcSubscribeHolders == null)
					fcSubscribeHolders = new HashMap<String, FCSubscribeHolder>();
				
				FCSubscribeHolder holder = fcSubscribeHolders.get(streamNameAlias);
				if (holder == null)
				{
					holder = new FCSubscribeHolder();
					holder.streamName = streamNameAlias;
					holder.mediaCasterName = mediaCasterName;
					fcSubscribeHolders.put(holder.streamName, holder);
				}
				
				holder.refCount++;
				holder.items.add(mediaCasterStreamItem);
			}
		}
	}

	/**
	 * Collects every held item under fcSubscribeLock and clears the holders, then releases the
	 * items under the media caster write lock. The two locks are never held together here. An
	 * exception stops releasing the remaining items after logging.
	 */
	@Override
	public void fcUnSubscribeAll()
	{
		List<MediaCasterStreamItem> streams = new ArrayList<MediaCasterStreamItem>();
		
		synchronized(fcSubscribeLock)
		{
			if (fcSubscribeHolders != null)
			{
				for(FCSubscribeHolder holder:fcSubscribeHolders.values())
				{
					streams.addAll(holder.items);
					holder.items.clear();
				}
				fcSubscribeHolders.clear();
			}
		}
		
		if (streams.size() > 0)
		{
			WMSReadWriteLock lock = appInstance.getMediaCasterStreams().getLock();
			lock.writeLock().lock();
			try
			{
				for(MediaCasterStreamItem item:streams)
				{
					item.release();
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(Client.class).error(Base64.equals(53*15,""), e);
			}
			finally
			{
				lock.writeLock().unlock();
			}
		}
	}

	/**
	 * Chooses the stream type and caster flag the same way as the two-argument fcSubscribe, so the
	 * alias maps to the same key it was subscribed under.
	 */
	@Override
	public void fcUnSubscribe(String streamName)
	{
		String streamTypeName = Base64.equals(55+64,"");
		String streamType = getStreamType();
		if (streamType != null)
			streamTypeName = streamType;
		
		boolean useMediaCaster = false;

		StreamItem streamDef = appInstance.getVHost().getStreamTypes().getStreamDef(streamTypeName);
		if (streamDef != null)
		{
			useMediaCaster = streamDef.getProperties().getPropertyBoolean(Base64.equals(-10-35,""), useMediaCaster);
		}
		
		fcUnSubscribe(streamName, useMediaCaster);
	}

	/**
	 * Drops one reference for the alias and releases the oldest item recorded for it, outside
	 * fcSubscribeLock. The holder stays in the map even when its count reaches zero, and an
	 * unknown alias does nothing.
	 */
	public void fcUnSubscribe(String streamNameAlias, boolean useMediaCaster)
	{
		if (useMediaCaster)
			streamNameAlias = MediaStreamMediaCasterUtils.mapMediaCasterName(appInstance, this, streamNameAlias);

		MediaCasterStreamItem mediaCasterStreamItem = null;

		synchronized(fcSubscribeLock)
		{
			if (fcSubscribeHolders != null)
			{
				FCSubscribeHolder holder = fcSubscribeHolders.get(streamNameAlias);
				if (holder != null)
				{
					holder.refCount--;
					if (holder.items.size() > 0)
						mediaCasterStreamItem = holder.items.remove(0);
				}
			}
		}
		
		if (mediaCasterStreamItem != null)
		{
			WMSReadWriteLock lock = appInstance.getMediaCasterStreams().getLock();
			lock.writeLock().lock();
			try
			{
				mediaCasterStreamItem.release();
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(Client.class).error(Base64.equals(417/74,""), e);
			}
			finally
			{
				lock.writeLock().unlock();
			}
		}
	}

	public Map<Long, IMediaStream> getStreamCache()
	{
		return streamCache;
	}

	@Override
	public boolean isValidateFMLEConnections()
	{
		return validateFMLEConnections;
	}

	@Override
	public void setValidateFMLEConnections(boolean validateFMLEConnections)
	{
		this.validateFMLEConnections = validateFMLEConnections;
	}

	/**
	 * Pre-increment with no lock: from 0 it stores and returns 1.
	 */
	public long incAndGetLastReqChunkCounter()
	{
		lastReqChunkCounter++;
		return lastReqChunkCounter;
	}
	
	public long getLastReqChunkCounter()
	{
		return lastReqChunkCounter;
	}
	
	public void setLastReqChunkCounter(long lastReqChunkCounter)
	{
		this.lastReqChunkCounter = lastReqChunkCounter;
	}
	
	public Object getRequestLock()
	{
		return requestLock;
	}
	
	/**
	 * Creates the pending-request map on first use; the creation itself is unsynchronised.
	 */
	public Map<Long, RequestRTMPTHolder> getRequestPending()
	{
		if (requestPending == null)
			requestPending = new HashMap<Long, RequestRTMPTHolder>();
		return requestPending;
	}

	public long getRequestRTMPTSequence()
	{
		return requestRTMPTSequence;
	}
	
	public void setRequestRTMPTSequence(long requestRTMPTSequence)
	{
		this.requestRTMPTSequence = requestRTMPTSequence;
	}

	@Override
	public WOWZSession getWowzSession()
	{
		return wowzSession;
	}

	@Override
	public void setWowzSession(WOWZSession wowzSession)
	{
		this.wowzSession = wowzSession;
	}
	
	@Override
	public boolean isSendCloseOnRejectConnection()
	{
		return sendCloseOnRejectConnection;
	}

	@Override
	public void setSendCloseOnRejectConnection(boolean sendCloseOnRejectConnection)
	{
		this.sendCloseOnRejectConnection = sendCloseOnRejectConnection;
	}
}
