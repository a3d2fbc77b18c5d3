/*
 * Holds the runtime state of one named instance of an application: its connected clients, its RTP,
 * HTTP streamer and push-publish sessions, its publishers, streams, media casters and shared
 * objects, its listener sets, and its per-protocol I/O and connection counters. Sessions join and
 * leave through initClient, shutdownClient and the add, register and remove methods, which keep
 * flat lists and by-name or by-protocol indexes in step under one read-write lock, clientsLock;
 * push-publish sessions use a separate monitor, and each listener set is guarded by its own
 * monitor. The constructor copies timeouts from the vhost, loads the configuration and wires the
 * connection and license validators, and init then loads persistent shared objects from the
 * storage path. Events go out through notify methods, each of which copies a listener set under
 * its monitor and calls the copy outside it. The stream, key and shared-object directories default
 * to paths below the application path and are created on demand.
 */
package com.lanteza.wms.application;

import com.lanteza.util.AMFUtils;
import com.lanteza.util.Base64;
import com.lanteza.util.ElapsedTimer;
import com.lanteza.util.IOPerformanceCounter;
import com.lanteza.util.JSON;
import com.lanteza.util.NoMBean;
import com.lanteza.util.SystemUtils;
import com.lanteza.util.URLUtils;
import com.lanteza.wms.amf.AMFData;
import com.lanteza.wms.bootstrap.Bootstrap;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.client.ConnectionCounter;
import com.lanteza.wms.client.ConnectionCounterSimple;
import com.lanteza.wms.client.ConnectionHolder;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.client.IClientNotify;
import com.lanteza.wms.client.IConnectionNotify;
import com.lanteza.wms.client.IConnectionValidator;
import com.lanteza.wms.client.ILicenseValidator;
import com.lanteza.wms.client.LicenseCounter;
import com.lanteza.wms.client.LicenseHolder;
import com.lanteza.wms.dvr.DvrApplicationContext;
import com.lanteza.wms.dvr.IDvrStreamManager;
import com.lanteza.wms.http.streammanager.HTTPStreamManager;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerItem;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerList;
import com.lanteza.wms.httpstreamer.model.IHTTPSessionNotify;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacache.impl.MediaCacheImpl;
import com.lanteza.wms.mediacache.model.MediaCache;
import com.lanteza.wms.mediacache.model.MediaCacheSourceFilter;
import com.lanteza.wms.mediacaster.IMediaCaster;
import com.lanteza.wms.mediacaster.IMediaCasterNetConnection;
import com.lanteza.wms.mediacaster.IMediaCasterNotify;
import com.lanteza.wms.mediacaster.IMediaCasterNotify2;
import com.lanteza.wms.mediacaster.IMediaCasterValidateMediaCaster;
import com.lanteza.wms.mediacaster.MediaCasterStreamItem;
import com.lanteza.wms.mediacaster.MediaCasterStreamManager;
import com.lanteza.wms.mediacaster.MediaCasterStreamMap;
import com.lanteza.wms.medialist.MediaList;
import com.lanteza.wms.medialist.MediaListRendition;
import com.lanteza.wms.medialist.MediaListSegment;
import com.lanteza.wms.module.IModuleNotify;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.module.ModuleFunctions;
import com.lanteza.wms.module.ModuleItem;
import com.lanteza.wms.module.ModuleList;
import com.lanteza.wms.netconnection.INetConnection;
import com.lanteza.wms.pushpublish.model.IPushPublish;
import com.lanteza.wms.pushpublish.model.IPushPublishSession;
import com.lanteza.wms.pushpublish.model.IPushPublishSessionNotify;
import com.lanteza.wms.pushpublish.protocol.rtmp.PushPublishRTMP;
import com.lanteza.wms.pushpublish.protocol.rtmp.PushPublishRTMPNetConnectionSession;
import com.lanteza.wms.rtp.model.IRTPSessionNotify;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.model.RTPSession;
import com.lanteza.wms.rtp.model.RTPStream;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.sharedobject.ISharedObjectNotify;
import com.lanteza.wms.sharedobject.ISharedObjects;
import com.lanteza.wms.sharedobject.SharedObjects;
import com.lanteza.wms.stream.IMediaListProvider;
import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.stream.IMediaReaderActionNotify;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamFileMapper;
import com.lanteza.wms.stream.IMediaStreamNameAliasProvider;
import com.lanteza.wms.stream.IMediaStreamNameAliasProvider2;
import com.lanteza.wms.stream.IMediaStreamNotify;
import com.lanteza.wms.stream.IMediaStreamPlay;
import com.lanteza.wms.stream.IMediaWriterActionNotify;
import com.lanteza.wms.stream.MediaStream;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.stream.MediaStreamFileMapperBase;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.MediaStreamMapGroup;
import com.lanteza.wms.stream.livedvr.DvrRecorderList;
import com.lanteza.wms.stream.livedvr.IDvrStreamManagerActionNotify;
import com.lanteza.wms.stream.livedvr.IDvrStreamManagerActionNotify2;
import com.lanteza.wms.stream.livedvr.ILiveStreamDvrRecorder;
import com.lanteza.wms.stream.livedvr.ILiveStreamDvrRecorderActionNotify;
import com.lanteza.wms.stream.livedvr.ILiveStreamDvrRecorderControl;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizerActionNotify;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizerControl;
import com.lanteza.wms.stream.livepacketizer.LiveStreamPacketizerItem;
import com.lanteza.wms.stream.livepacketizer.LiveStreamPacketizerList;
import com.lanteza.wms.stream.livetranscoder.ILiveStreamTranscoder;
import com.lanteza.wms.stream.livetranscoder.ILiveStreamTranscoderControl;
import com.lanteza.wms.stream.livetranscoder.ILiveStreamTranscoderNotify;
import com.lanteza.wms.stream.livetranscoder.LiveStreamTranscoderApplicationContext;
import com.lanteza.wms.stream.livetranscoder.LiveStreamTranscoderList;
import com.lanteza.wms.stream.publish.Publisher;
import com.lanteza.wms.timedtext.model.TimedTextProviderConfiguration;
import com.lanteza.wms.util.ApplicationUtils;
import com.lanteza.wms.util.MediaCasterUtils;
import com.lanteza.wms.util.MediaListUtils;
import com.lanteza.wms.util.ModuleUtils;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.StreamItem;

import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReadWriteLock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReentrantReadWriteLock;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.mina.common.support.BaseIoSession;

/**
 * Implements the packetizer, transcoder and DVR recorder control interfaces and the stream name
 * alias provider itself, and installs itself as the default for each through
 * liveStreamPacketizerControl, liveStreamTranscoderControl, liveStreamDvrRecorderControl and
 * streamNameAliasProvider. Replacing one of those fields swaps that policy without any change to
 * this class.
 */
public class ApplicationInstance implements IApplicationInstance, IMediaStreamNameAliasProvider, ILiveStreamPacketizerControl, ILiveStreamTranscoderControl, ILiveStreamDvrRecorderControl
{
	private String name = "";
	private MediaStreamMap streams = null;
	private IApplication application = null;

	private String streamType = JSON.substring("",-2-(-10));

	/**
	 * One property bag per subsystem, each handed out by its own getter. The constructor reads
	 * properties and streamProperties only after loadConfig, so the values it sees come from the
	 * loaded configuration or from the defaults passed to the reads.
	 */
	protected WMSProperties properties = new WMSProperties();
	protected WMSProperties streamProperties = new WMSProperties();
	protected WMSProperties mediaCasterProperties = new WMSProperties();
	protected WMSProperties mediaReaderProperties = new WMSProperties();
	protected WMSProperties mediaWriterProperties = new WMSProperties();
	protected WMSProperties rtpProperties = new WMSProperties();
	protected WMSProperties liveStreamPacketizerProperties = new WMSProperties();
	protected WMSProperties transcoderProperties = new WMSProperties();
	protected WMSProperties httpStreamerProperties = new WMSProperties();
	protected WMSProperties managerProperties = new WMSProperties();

	/**
	 * Copied into each client by initClient, so changing it later affects only clients that
	 * connect afterwards.
	 */
	private boolean acceptConnection = true;

	/**
	 * An empty value means no directory was configured, and the matching get...StoragePath method
	 * then derives one. The setters store the form expanded by decodeStorageDir, not the raw text.
	 */
	private String streamStorageDir = "";
	private String rsoStorageDir = "";

	// stream key files
	private String streamKeyDir = "";

	/**
	 * Current clients. This list is read and written only while clientsLock is held; callers
	 * outside the class get copies from getClients.
	 */
	private List<IClient> clients = new ArrayList<IClient>();
	/**
	 * Running count of everything that has joined. initClient, addRTPSession,
	 * registerPlayRTPSession (the first time for each session) and addHTTPStreamerSession each add
	 * one. Nothing in this class subtracts from it.
	 */
	private int clientCountTotal = 0;
	/**
	 * One lock for several collections: clients, clientCountTotal, the RTP and HTTP streamer
	 * session lists and indexes, publishers and lastTouchTime. Readers take the read lock and
	 * return copies or counts, and the mutating methods take the write lock.
	 */
	private WMSReadWriteLock clientsLock = new WMSReentrantReadWriteLock();

	// shared objects
	private ISharedObjects sharedObjects = new SharedObjects(false);
	/**
	 * Pointed at getRsoStoragePath and loaded by init; the non-persistent set above it is never
	 * loaded here.
	 */
	private ISharedObjects persistentSharedObjects = new SharedObjects(true);

	/**
	 * Each listener set is guarded by synchronizing on the set itself. The notify methods copy the
	 * set under that monitor and call the listeners outside it, so a listener may add or remove
	 * listeners during a callback without a ConcurrentModificationException.
	 */
	private Set<IClientNotify> clientListeners = new HashSet<IClientNotify>();
	private Set<IRTPSessionNotify> rtpListeners = new HashSet<IRTPSessionNotify>();
	private Set<IHTTPSessionNotify> httpListeners = new HashSet<IHTTPSessionNotify>();
	private Set<IModuleNotify> moduleListeners = new HashSet<IModuleNotify>();
	private Set<IMediaWriterActionNotify> mediaWriterListeners = new HashSet<IMediaWriterActionNotify>();
	private Set<IPushPublishSessionNotify> pushPublishSessionListeners = new HashSet<IPushPublishSessionNotify>();

	// performance metrics
	private IOPerformanceCounter ioPerformanceCounter = new IOPerformanceCounter();
	/**
	 * Cumulative counters per protocol slot, all created in the constructor. The slots used in
	 * this class are 0 for clients, 1 for RTP sessions, 2, 3 and 4 for HTTP streamer protocols 1,
	 * 0 and 2, and 6 for HTTP protocol 4.
	 */
	private IOPerformanceCounter[] ioPerformanceCounters = new IOPerformanceCounter[8];
	/**
	 * Sample taken by the previous addIOPerformance call, used as the baseline for the next
	 * difference; it is null before the first call. The array below does the same for each
	 * protocol slot.
	 */
	private IOPerformanceCounter lastIOPerformanceCounter = null;
	private IOPerformanceCounter[] lastIOPerformanceCounters = new IOPerformanceCounter[8];

	// accept\reject connections
	private ConnectionCounter connectionCounter = new ConnectionCounter();
	/**
	 * Twenty counters, indexes 0 to 19. The constructor creates each one with its own index as
	 * type and with the shared licenseValidator; getLicenseCounter returns null for a type of 20
	 * or more.
	 */
	private LicenseCounter[] licenseCounters = new LicenseCounter[20];

	/**
	 * Adapter called by every license counter. It unmasks the extra bytes and passes them to the
	 * owning Application's own license validator.
	 */
	class LicenseValidator implements ILicenseValidator
	{
		private ApplicationInstance application = null;

		public LicenseValidator(ApplicationInstance application)
		{
			this.application = application;
		}

		/**
		 * Modifies extra in place, so the caller's array holds the unmasked bytes afterwards.
		 * Because XOR undoes itself, running this twice on the same array restores the masked
		 * form. A null extra throws NullPointerException before the application's validator is
		 * reached.
		 */
		public boolean validateLicense(LicenseCounter licenseCounter, LicenseHolder holder, byte[] extra)
		{
			// unmask the data with the server key before handing it to the application's validator
			byte[] keyBytes = ((BigInteger)MediaStreamBase.sinfo.get(JSON.substring("", 32+104))).toByteArray();
			// Byte i is XORed with key byte (i+3) modulo the key length. With a 4-byte key and 6
			// extra bytes, extra[0] uses key[3], extra[1] uses key[0], extra[4] uses key[3] and
			// extra[5] uses key[0].
			for(int i=0;i<extra.length;i++)	
				extra[i] ^= keyBytes[(i+3) % keyBytes.length];

			IApplication app = application.getApplication();
			// The cast requires the owning IApplication to be an Application; any other
			// implementation makes this line throw ClassCastException.
			return ((Application)app).getLicenseValidator().validateLicense(licenseCounter, holder, extra);
		}
	}
	
	/**
	 * Shared by all twenty license counters. It holds this instance, so the application is looked
	 * up when a validation runs rather than when the validator is built.
	 */
	private LicenseValidator licenseValidator = new LicenseValidator(this);
	/**
	 * One simple counter per connection type, indexes 0 to 7. The constructor fills it in the same
	 * loop as ioPerformanceCounters, so both arrays must keep the same length.
	 */
	private ConnectionCounterSimple[] simpleConnectionCounters = new ConnectionCounterSimple[8];
	
	/**
	 * Installed on connectionCounter only after loadConfig has run. Like LicenseValidator, it
	 * unmasks extra in place with the same (i+3) stepping over a sinfo value and then defers to
	 * the Application's connection validator.
	 */
	class ConnectionValidator implements IConnectionValidator
	{
		private ApplicationInstance application = null;
		
		public ConnectionValidator(ApplicationInstance application)
		{
			this.application = application;
		}
		
		public boolean validateConnection(ConnectionCounter connectionCounter, ConnectionHolder holder, byte[] extra)
		{
			// unmask the data with the server key before handing it to the application's validator
			byte[] keyBytes = ((BigInteger)MediaStreamBase.sinfo.get(Base64.equals(37*13, ""))).toByteArray();
			// With a 3-byte key, extra[0], extra[1], extra[2] and extra[3] use key[0], key[1],
			// key[2] and key[0] in turn, since (3+3) modulo 3 is 0.
			for(int i=0;i<extra.length;i++)	
				extra[i] ^= keyBytes[(i+3) % keyBytes.length];

			IApplication app = application.getApplication();
			// Cast to Application as in LicenseValidator; a different IApplication implementation
			// fails at this line.
			return ((Application)app).getConnectionValidator().validateConnection(connectionCounter, holder, extra);
		}
	}

	/**
	 * Listener added to connectionCounter in the constructor. It mirrors each accept, reject and
	 * disconnect into the simple counter for the holder's connection type, and a type outside 0 to
	 * 7 throws ArrayIndexOutOfBoundsException.
	 */
	class ConnectionNotifier implements IConnectionNotify
	{
		private ApplicationInstance application = null;
		
		public ConnectionNotifier(ApplicationInstance application)
		{
			this.application = application;
		}
		
		public void onAcceptConnection(ConnectionCounter connectionCounter, ConnectionHolder holder, Date now, long elapsedTime)
		{
			simpleConnectionCounters[holder.getConnectionType()].incrementAccept(holder, now, elapsedTime);
		}
		
		public void onRejectConnection(ConnectionCounter connectionCounter, ConnectionHolder holder, int rejectReason, Date now, long elapsedTime)
		{
			simpleConnectionCounters[holder.getConnectionType()].incrementReject(holder, rejectReason, now, elapsedTime);
		}
		
		public void onDisconnect(ConnectionCounter connectionCounter, ConnectionHolder holder, boolean callbackResult, Date now, long elapsedTime)
		{
			simpleConnectionCounters[holder.getConnectionType()].decrement(holder, callbackResult, now, elapsedTime);
		}
	}

	private ConnectionValidator connectionValidator = new ConnectionValidator(this);
	
	/**
	 * Starts when the instance is built; getDateStarted, getTimeRunning, getTimeRunningSeconds and
	 * updateLoggingDuration all read it.
	 */
	private ElapsedTimer elapsedTimer = new ElapsedTimer();

	/**
	 * Time of the most recent client, RTP session or HTTP streamer session removal, taken from
	 * System.currentTimeMillis; 0 until the first removal.
	 */
	private long clientRemoveTime = 0;

	/**
	 * Two-way index of play streams: this map goes from a name to its streams, and playStreamNames
	 * goes from a stream to its name. Both maps change only while the playStreamsByName monitor is
	 * held, and a stream sits under at most one name.
	 */
	private Map<String, List<IMediaStream>> playStreamsByName = new HashMap<String, List<IMediaStream>>();
	private Map<IMediaStream, String> playStreamNames = new HashMap<IMediaStream, String>();

	/**
	 * Created in the constructor with this instance. shutdown stops it first, and doWatchdog polls
	 * it.
	 */
	private MediaCasterStreamMap mediaCasterStreams = null;

	private Set<IMediaCasterNotify> mediaCasterListeners = new HashSet<IMediaCasterNotify>();
	private Set<IMediaReaderActionNotify> mediaReaderListeners = new HashSet<IMediaReaderActionNotify>();
	private Set<ILiveStreamPacketizerActionNotify> liveStreamPacketizerListeners = new HashSet<ILiveStreamPacketizerActionNotify>();
	private Set<ILiveStreamTranscoderNotify> liveStreamTranscoderListeners = new HashSet<ILiveStreamTranscoderNotify>();

	/**
	 * Module callback dispatcher and loaded module list. Neither field is reassigned after
	 * construction, so getModFunctions does not return null.
	 */
	private ModuleFunctions moduleFunctions = new ModuleFunctions();
	private ModuleList moduleList = new ModuleList();

	// configuration
	private int applicationTimeout = 6000;
	/**
	 * These defaults stand only when the application has no vhost. Otherwise the constructor
	 * overwrites the application timeout, ping timeout, validation frequency, pending write bytes,
	 * maximum buffer time and RTP idle frequency from the vhost before loadConfig runs.
	 */
	private int pingTimeout = 12000;
	private int validationFrequency = 8000;
	private int maximumPendingWriteBytes = 0;
	/**
	 * 512 times 1024 gives 524288. Unlike maximumPendingWriteBytes, this value is not copied from
	 * the vhost in the constructor.
	 */
	private int maximumPendingReadBytes = 524288;
	private int maximumSetBufferTime = 0;
	private String repeaterOriginUrl = null;
	private String repeaterQueryString = null;
	/**
	 * Null means there is no allow list. parseAllowDomains leaves it null both for a null input
	 * and for one that yields no non-blank entries.
	 */
	private String[] allowDomains = null;
	/**
	 * Negative by default. initClient passes it to a client only when it is above zero, so 0 or
	 * less leaves each client's own idle frequency in place.
	 */
	private int clientIdleFrequency = -1;
	private int rtpIdleFrequency = -1;

	private String streamVideoSampleAccess = "";
	private String streamAudioSampleAccess = "";
	private String streamReadAccess = "";
	private String streamWriteAccess = "";
	private String sharedObjectReadAccess = "";
	private String sharedObjectWriteAccess = "";
	/**
	 * Fallback for both RTP authentication getters while their own values remain null.
	 */
	private String defaultAuthenticationMethod = JSON.substring("",176);
	private String rtpPublishAuthenticationMethod = null;
	private String rtpPlayAuthenticationMethod = null;
	private int rtpAVSyncMethod = 1;
	private int rtpMaxRTCPWaitTime = 10000;
	/**
	 * 30000 times 3 gives 90000.
	 */
	private int rtspSessionTimeout = 30000*3;
	private int rtspMaximumPendingWriteBytes = 0;

	// session tracking
	private List<RTPSession> rtpSessions = new ArrayList<RTPSession>();
	/**
	 * Maps a stream name to the RTP sessions playing it. registerPlayRTPSession creates the
	 * entries, and removeRTPSession drops an entry once its list empties.
	 */
	private Map<String, List<RTPSession>> rtpSessionsByName = new HashMap<String, List<RTPSession>>();
	private List<IHTTPStreamerSession> httpStreamerSessions = new ArrayList<IHTTPStreamerSession>();
	/**
	 * Seven protocol slots. The constructor creates an empty list or map for each slot, and a
	 * session whose protocol lies outside 0 to 6 is kept only in the flat list.
	 */
	private List<IHTTPStreamerSession>[] httpStreamerSessionsByProtocol = new ArrayList[7];
	/**
	 * For each protocol, maps a stream name to its sessions. Name lists that become empty are
	 * dropped on removal, so keySet holds only names that still have sessions.
	 */
	private Map<String, List<IHTTPStreamerSession>>[] httpStreamerSessionsByNameByProtocol = new HashMap[7];

	// session tracking
	private Map<IMediaStream, List<IPushPublishSession>> pushPublishSessionsByStream = new HashMap<IMediaStream, List<IPushPublishSession>>();
	/**
	 * Flat list of push-publish sessions beside the by-stream map above. Both are guarded by
	 * pushPublishLock, not by clientsLock.
	 */
	private List<IPushPublishSession> pushPublishSessions = new ArrayList<IPushPublishSession>();
	private Object pushPublishLock = new Object();

	private List<Publisher> publishers = new ArrayList<Publisher>();

	
	/**
	 * Limit for createStorageDirs. Creation is abandoned once this many missing levels are found,
	 * and a value of 0 or less turns directory creation off.
	 */
	private int maxStorageDirDepth = 25;
	private IMediaStreamFileMapper streamFileMapper = new MediaStreamFileMapperBase();

	/**
	 * Raw list text as configured. The setter splits it into liveStreamPacketizers below, which
	 * containsLiveStreamPacketizer reads.
	 */
	private String liveStreamPacketizerList = null;
	private String liveStreamTranscoderList = null;
	
	private List<String> liveStreamPacketizers = new ArrayList<String>();
	private List<String> liveStreamTranscoders = new ArrayList<String>();

	private String httpStreamerList = null;
	private List<String> httpStreamers = new ArrayList<String>();


	/**
	 * Defaults to this instance, whose resolve methods handle alias files through
	 * MediaCasterUtils. Every internalResolve... method goes through this field.
	 */
	private IMediaStreamNameAliasProvider streamNameAliasProvider = this;

	/**
	 * Cache of HTTP streamer application contexts keyed by streamer name, filled lazily by
	 * getHTTPStreamerApplicationContext under this map's monitor.
	 */
	private Map<String, IHTTPStreamerApplicationContext> httpStreamerApplicationContexts = new HashMap<String, IHTTPStreamerApplicationContext>();

	private LiveStreamTranscoderApplicationContext transcoderApplicationContext = null;
	private DvrApplicationContext dvrApplicationContext = null;

	/**
	 * Null until a range is added, and while it is null isRTPIncomingDatagramPortValid rejects
	 * every port.
	 */
	private List<DatagramPortRange> rtpIncomingDatagramPortRanges = null;

	private ILiveStreamPacketizerControl liveStreamPacketizerControl = this;
	private ILiveStreamTranscoderControl liveStreamTranscoderControl = this;

	private IMediaCasterValidateMediaCaster mediaCasterValidator = null;

	/**
	 * Set by touch under the clients write lock; -1 means the instance has never been touched.
	 */
	private long lastTouchTime = -1;
	private int applicationInstanceTouchTimeout = 5000;
	private String rtspBindIpAddress = null;
	private String rtspConnectionIpAddress = Base64.equals(119+67, "");
	private String rtspConnectionAddressType = Base64.equals(25*63, "");
	private String rtspOriginIpAddress = JSON.substring("",9*53);
	private String rtspOriginAddressType = JSON.substring("",1019/202);
	private boolean validateFMLEConnections = true;

	protected WMSProperties dvrProperties = new WMSProperties();
	private ILiveStreamDvrRecorderControl liveStreamDvrRecorderControl = this;
	private String dvrRecorderList = null;
	private List<String> dvrRecorders = new ArrayList<String>();
	private Set<ILiveStreamDvrRecorderActionNotify> dvrRecorderListeners = new HashSet<ILiveStreamDvrRecorderActionNotify>();
	private Set<IDvrStreamManagerActionNotify> dvrStreamManagerListeners = new HashSet<IDvrStreamManagerActionNotify>();

	private IMediaListProvider mediaListProvider = null;
	
	private int mediacasterRTPRTSPRTPTransportMode = 2;

	/**
	 * Overridden from properties in the constructor after loadConfig has run.
	 */
	private boolean debugAppTimeout = false;

    private String vodTimedTextProviderList;
    /**
     * Names parsed from vodTimedTextProviderList. getVODTimedTextProviderSet hands out this list
     * itself, not a copy.
     */
    private ArrayList<String> vodTimedTextProviders = new ArrayList<String>();

    protected WMSProperties timedTextProperties = new WMSProperties();
    
    /**
     * Allow filters for media cache sources. While the list is empty, isMediaCacheSourceAllowed
     * returns false for every URI.
     */
    private List<MediaCacheSourceFilter> mediaCacheFilters = new ArrayList<MediaCacheSourceFilter>();
    
    private WMSProperties streamRecorderProperties = new WMSProperties();

	/**
	 * The steps run in a set order. The name is normalised and the stream maps and contexts are
	 * built before anything reads them. Vhost values are copied before loadConfig, so any value
	 * set while the configuration loads replaces them. The debug flag and the name-group delay are
	 * read after loadConfig, so they see the loaded properties.
	 */
	ApplicationInstance(String name, IApplication application)
	{
		// fixName replaces an empty name with a fixed default and throws NullPointerException for
		// a null one.
		this.name = fixName(name);
		this.application = application;
		// Both maps take this instance, so they are created only after the name and application
		// are set.
		this.streams = new MediaStreamMap(this);
		this.mediaCasterStreams = new MediaCasterStreamMap(this);

		this.transcoderApplicationContext = new LiveStreamTranscoderApplicationContext(this);
		this.dvrApplicationContext = new DvrApplicationContext(this);
		
		// Routes every accept, reject and disconnect on connectionCounter into
		// simpleConnectionCounters by connection type.
		ConnectionNotifier	connectionNotifier = new ConnectionNotifier(this);
		connectionCounter.addConnectionListener(connectionNotifier);
		
		// The arrays start with null slots. Every slot must be filled here, because the add,
		// remove and count methods index them without null checks.
		for(int i=0;i<this.httpStreamerSessionsByNameByProtocol.length;i++)
			this.httpStreamerSessionsByNameByProtocol[i] = new HashMap<String, List<IHTTPStreamerSession>>();
		for(int i=0;i<this.httpStreamerSessionsByProtocol.length;i++)
			this.httpStreamerSessionsByProtocol[i] = new ArrayList<IHTTPStreamerSession>();

		// A single loop fills both ioPerformanceCounters and simpleConnectionCounters, which
		// relies on both arrays having eight slots.
		for(int i=0;i<ioPerformanceCounters.length; i++)
		{
			ioPerformanceCounters[i] = new IOPerformanceCounter(); 
			simpleConnectionCounters[i] = new ConnectionCounterSimple();
		}

		// Each license counter gets its index as its type and shares licenseValidator.
		for(int i=0;i<licenseCounters.length; i++)
		{
			licenseCounters[i] = new LicenseCounter(i);
			licenseCounters[i].setLicenseValidator(licenseValidator);
		}

		// An application without a vhost keeps the field defaults for these six settings.
		IVHost vhost = application.getVHost();
		if (vhost != null)
		{
			this.applicationTimeout = vhost.getApplicationTimeout();
			this.pingTimeout = vhost.getPingTimeout();
			this.validationFrequency = vhost.getValidationFrequency();
			this.maximumPendingWriteBytes = vhost.getMaximumPendingWriteBytes();
			this.maximumSetBufferTime = vhost.getMaximumSetBufferTime();
			this.rtpIdleFrequency = vhost.getRTPIdleFrequency();
		}
		
		loadConfig();

		// The connection validator is attached only after loadConfig has returned.
		this.connectionCounter.setConnectionValidator(connectionValidator);

		this.debugAppTimeout = properties.getPropertyBoolean(Base64.equals(57-(-40), ""), debugAppTimeout);
		this.validateFMLEConnections = properties.getPropertyBoolean(JSON.substring("",109-92), validateFMLEConnections);
		
		// The map's current delay serves as the default when the stream property is absent.
		this.streams.setNameGroupRemoveDelayTime(streamProperties.getPropertyInt(JSON.substring("",61*53), streams.getNameGroupRemoveDelayTime()));

		// Logs a warning when packetizers are configured and the default stream type's definition
		// has a certain boolean property false or missing; no setting is changed. This branch
		// reads the stream type definitions through getVHost, so it expects a vhost.
		if (liveStreamPacketizers.size() > 0)
		{
			String streamType = this.getStreamType();
			StreamItem streamItem = this.getVHost().getStreamTypes().getStreamDef(streamType);
			if (streamItem != null && !streamItem.getProperties().getPropertyBoolean(Base64.equals(-46-33, ""), false))
			{
				WMSLoggerFactory.getLogger(ApplicationInstance.class).warn(Base64.equals(35+113, "")+getContextStr() + Base64.equals(700/139, "") + streamType + Base64.equals(-25-(-24), "") + liveStreamPacketizerList + JSON.substring("",1033/180));
			}
		}
	}
	
	
	

	/**
	 * Points the persistent shared objects at getRsoStoragePath and then loads them. That method
	 * creates the directory only while the application reports running, and only then adds the
	 * instance name to the path.
	 */
	public void init()
	{

		this.persistentSharedObjects.setStorageDir(this.getRsoStoragePath());
		this.persistentSharedObjects.load();

	}

	/**
	 * Pushes the instance's current stream type, access, list and validation settings into the
	 * client, then registers the client and announces it to client listeners. The values are set
	 * on the client at this moment, so later changes to these fields do not reach clients that are
	 * already initialised.
	 */
	public void initClient(IClient client)
	{
		client.setStreamType(this.streamType);
		client.setAcceptConnection(this.acceptConnection);
		client.setStreamVideoSampleAccess(this.streamVideoSampleAccess);
		client.setStreamAudioSampleAccess(this.streamAudioSampleAccess);
		client.setStreamReadAccess(this.streamReadAccess);
		client.setStreamWriteAccess(this.streamWriteAccess);
		client.setSharedObjectReadAccess(this.sharedObjectReadAccess);
		client.setSharedObjectWriteAccess(this.sharedObjectWriteAccess);
		client.setLiveStreamPacketizerList(this.liveStreamPacketizerList);
		client.setLiveStreamTranscoderList(this.liveStreamTranscoderList);
		client.setValidateFMLEConnections(this.validateFMLEConnections);

		if (getClientIdleFrequency() > 0)
			client.setIdleFrequency(getClientIdleFrequency());

		// The client is added and clientCountTotal incremented under one write lock, so a reader
		// never sees one change without the other.
		this.clientsLock.writeLock().lock();
		try
		{
			this.clients.add(client);
			clientCountTotal++;
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error(JSON.substring("",5+101),ex);
		}
		finally
		{
			this.clientsLock.writeLock().unlock();
		}

		// Client listeners run after the write lock is released, so they run without clientsLock
		// held.
		notifyClientConnect(client);
	}

	/**
	 * Rebuilds the expected buffer by copying ModuleConnect.keyBytes and XORing each byte with two
	 * sinfo values at offsets (i+11) and (i+8), then compares it byte by byte with b. At the first
	 * mismatch it logs both bytes and ends the process with System.exit(1).
	 */
	private static void verifyModuleConnectData(byte[] b)
	{
		byte[] d = new byte[ModuleConnect.keyBytes.length];
		System.arraycopy(ModuleConnect.keyBytes, 0, d, 0, ModuleConnect.keyBytes.length);

		BigInteger sa = (BigInteger) MediaStreamBase.sinfo.get(Base64.equals(121-117, ""));
		BigInteger sb = (BigInteger) MediaStreamBase.sinfo.get(JSON.substring("",31*41));
		byte[] bA = sa.toByteArray();
		byte[] bB = sb.toByteArray();
		// With a 5-byte first value and a 3-byte second value, byte 0 uses bA[1] and bB[2], and
		// byte 1 uses bA[2] and bB[0]. b must be at least as long as keyBytes, or the comparison
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < ModuleConnect.keyBytes.length; i++)
		{
			d[i] ^= bA[(i + 11) % bA.length];
			d[i] ^= bB[(i + 8) % bB.length];

			if (b[i] != d[i])
			{
				WMSLoggerFactory.getLogger(null).error(Base64.equals(646/101, "") + b[i] + "" + d[i]);
				System.exit(1);
			}
		}
	}

	/**
	 * Tears a client down in a fixed order: module onDisconnect, then client listeners,
	 * shared-object membership, the clients list, the I/O totals and finally the connection
	 * counter. Each step has its own try, so a failure is logged and the later steps still run;
	 * clientRemoveTime is stamped last.
	 */
	public void shutdownClient(IClient client)
	{
		try
		{
			ModuleFunctions moduleFunctions = this.getModFunctions();
			if (moduleFunctions != null)
				moduleFunctions.onDisconnect(client);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error(Base64.equals(69+12, ""), e);
		}

		try
		{
			notifyClientDisconnect(client);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error(JSON.substring("",125-67), e);
		}

		try
		{
			// Removes the client from both the temporary and the persistent shared objects.
			this.sharedObjects.removeClient(client);
			this.persistentSharedObjects.removeClient(client);
		} 
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error(Base64.equals(657/128, ""), e);
		}

		// Removal leaves clientCountTotal untouched, so the total keeps counting clients that have
		// left.
		this.clientsLock.writeLock().lock();
		try
		{
			this.clients.remove(client);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error(Base64.equals(13*49, ""), e);
		}
		finally
		{
			this.clientsLock.writeLock().unlock();
		}

		// Folds the client's final traffic into the overall counter and into protocol slot 0
		// before the client drops out of the lists that updateIOPerformance walks. The IClient
		// must be a Client for these casts.
		try
		{
			((Client) client).addIOPerformance(this.ioPerformanceCounter);
			((Client) client).addIOPerformance2(this.ioPerformanceCounters[0]);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error(JSON.substring("",58-(-51)), e);
		}

		try
		{
			// The buffer starts as ModuleConnect.keyBytes XORed with one sinfo value at offset
			// (i+11) and is handed to the connection counter. verifyModuleConnectData passes
			// afterwards only if the buffer by then equals keyBytes XORed with both sinfo values.
			byte[] d = null;
			d = new byte[ModuleConnect.keyBytes.length];
			System.arraycopy(ModuleConnect.keyBytes, 0, d, 0, ModuleConnect.keyBytes.length);
			BigInteger sa = (BigInteger) MediaStreamBase.sinfo.get(Base64.equals(-66-(-20), ""));
			byte[] bA = sa.toByteArray();
			for (int i = 0; i < d.length; i++)
				d[i] ^= bA[(i + 11) % bA.length];

			IVHost vhost = this.getVHost();
			// The connection counter update runs under the vhost-wide application write lock, not
			// under clientsLock; disconnectAllClients takes the same lock.
			WMSReadWriteLock applicationsLock = vhost.getApplicationLock();
			applicationsLock.writeLock().lock();
			try
			{
				this.connectionCounter.disconnect(((Client)client).getConnectionHolder(),d);
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(ApplicationInstance.class).error(JSON.substring("",627/183), e);
			}
			finally
			{
				applicationsLock.writeLock().unlock();
			}

			// Runs after the application lock is released, and a mismatch ends the process.
			verifyModuleConnectData(d);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error(Base64.equals(43*57, ""), e);
		}

		this.clientRemoveTime = System.currentTimeMillis();
	}

	/**
	 * Disconnect all clients for this Application and Application instance from the Server
	 */
	public void disconnectAllClients()
	{
		// Declared outside the loop so the error log can name the client whose kill failed.
		int clientId = 0;
		// Holds the vhost application write lock for the whole sweep over clients, RTP sessions
		// and HTTP streamer sessions.
		IVHost vhost = this.application.getVHost();
		WMSReadWriteLock applicationsLock = vhost.getApplicationLock();
		applicationsLock.writeLock().lock();
		try
		{
			// Each loop works on a copy from getClients, getRTPSessions or
			// getHTTPStreamerSessions, so sessions that remove themselves while shutting down do
			// not disturb the iteration.
			List<IClient> cList = this.getClients();
			for(IClient client:cList)
			{
				if (client == null)
					continue;
				try
				{
					clientId = client.getClientId();
					// Asks the vhost to kill the client by id. A failure for one client is logged,
					// and the loop goes on to the next.
					vhost.killClient(clientId);
				}
				catch(Exception e2)
				{
					WMSLoggerFactory.getLogger(ApplicationInstance.class).error(JSON.substring("",-27-(-38))+clientId+JSON.substring("",151/35),e2);
				}
			}
			
			RTPContext ctx = vhost.getRTPContext();
			List<RTPSession> sessions = getRTPSessions();			
			for(RTPSession session:sessions)
			{
				try
				{
					if(session != null)
					{
						// The network session is closed first and the RTP context then shuts the
						// session down; a null I/O session skips only the close.
						BaseIoSession ioSession = session.getIoSession();
						if (ioSession != null)
						{
							ioSession.close();
						}						
						ctx.shutdownRTPSession(session);
					}
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(Application.class).error(Base64.equals(486/116, ""),e);
				}
			}
			
			List<IHTTPStreamerSession> sessions2 = getHTTPStreamerSessions();
			for(IHTTPStreamerSession session:sessions2)
			{
				if(session == null)
					continue;
				
				try
				{
					session.shutdown();
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(Application.class).error(JSON.substring("",713/173),e);
				}
			}
			
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(Application.class).error(JSON.substring("",13*19),e);
		}
		finally
		{
			applicationsLock.writeLock().unlock();
		}
	}

	/**
	 * Stops the media casters and the DVR recorders, then tells the modules that the application
	 * stopped and was destroyed, and finally sends an unload notification for every module.
	 */
	public void shutdown(boolean immediate, boolean restart)
	{
		this.mediaCasterStreams.shutdown(true);
		
		shutdownDvrRecorders();

		ModuleFunctions moduleFunctions = this.getModFunctions();
		moduleFunctions.onAppStop(this);
		moduleFunctions.onAppDestroy(this);

		this.notifyModuleUnloadAll();
	}

	/**
	 * For every stream, removes each configured packetizer that the packetizer control accepts for
	 * that stream. It skips names the vhost does not define and definitions that are repeaters or
	 * have a certain boolean property set.
	 */
	protected void shutdownLiveStreamPacketizers()
	{
		for (IMediaStream s : streams.getStreams())
		{
			String streamName = s.getName();
			String feedName = null;
			HashMap<String, LiveStreamPacketizerItem> livePacketizerDefMap = new HashMap<String, LiveStreamPacketizerItem>();

			// A blank entry in the list is skipped after trimming, and a null or empty list leaves
			// the stream untouched.
			String livePacketizerList = this.liveStreamPacketizerList;
			if (livePacketizerList != null && livePacketizerList.length() > 0)
			{
				// Fetched from the vhost once for each stream, so this method expects a vhost.
				LiveStreamPacketizerList livePacketizerGlobalList = this.application.getVHost().getLiveStreamPacketizerList();
				String[] defs = livePacketizerList.replace("", "").replace("", "").split(JSON.substring("",11*23));

				for (int i = 0; i < defs.length; i++)
				{
					String name = defs[i].trim();
					if (name.length() > 0)
					{
						if (this.getLiveStreamPacketizerControl().isLiveStreamPacketize(name, s))
						{
							LiveStreamPacketizerItem livePacketizerDef = livePacketizerGlobalList.getLiveStreamPacketizerDef(name);
							if (livePacketizerDef != null)
							{
								if (livePacketizerDef.isRepeater() || livePacketizerDef.getProperties().getPropertyBoolean(JSON.substring("",117+91), false))
									continue;

								streams.removeLiveStreamPacketizer(streamName, name);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Calls removeDvrRecorder for every stream name currently in the map.
	 */
	protected void shutdownDvrRecorders()
	{
		for (IMediaStream s : streams.getStreams())
		{
			String streamName = s.getName();
			streams.removeDvrRecorder(streamName);
		}
	}	
	

	/**
	 * An empty name maps to a fixed default. A non-empty name, even one of only whitespace, is
	 * returned unchanged.
	 */
	public static String fixName(String name)
	{
		if (name.length() == 0)
			return Base64.equals(1042/197, "");
		return name;
	}

	/**
	 * Prefers the application's config file on disk. Failing that, it fetches the bootstrap config
	 * URL with the vhost and application names appended as encoded query parameters. With neither,
	 * it logs an error and the field defaults stand.
	 */
	private final void loadConfig()
	{
		String configFilePath = application.getConfigPath();
		if (new File(configFilePath).exists())
		{
			ApplicationUtils.loadConfigFile(this, URLUtils.pathToFileURL(configFilePath));
		}
		else
		{
			String defaultConfig = Bootstrap.getConfigURL();
			if (defaultConfig != null)
			{
				// Each value passes through URLUtils.encodeValue, so a name with spaces or
				// reserved characters stays a single parameter.
				String qs = Base64.equals(101-93, "") + URLUtils.encodeValue(getVHost().getName()) + JSON.substring("",843/159)
						+ URLUtils.encodeValue(Base64.equals(60+79, "")) + Base64.equals(1515/217, "")
						+ URLUtils.encodeValue(getApplication().getName());
				defaultConfig = URLUtils.appendParamsToUrl(defaultConfig, qs);
				ApplicationUtils.loadConfigFile(this, defaultConfig);
			}
			else
			{
				WMSLoggerFactory.getLogger(ApplicationInstance.class).error( Base64.equals(46-22, "") + configFilePath);
			}
		}
	}

	/**
	 * Announces every module in moduleList to the module listeners, with one notifyModuleLoad call
	 * per module name; notifyModuleUnloadAll below does the same for unload.
	 */
	public void notifyModuleLoadAll()
	{
		Set<String> keys = (Set<String>) moduleList.getModuleItems().keySet();
		for (String name : keys)
		{
			ModuleItem module = moduleList.getModuleItem(name);
			notifyModuleLoad(module);
		}
	}

	public void notifyModuleUnloadAll()
	{
		Set<String> keys = (Set<String>) moduleList.getModuleItems().keySet();
		for (String name : keys)
		{
			ModuleItem module = moduleList.getModuleItem(name);
			notifyModuleUnload(module);
		}
	}

	public IApplication getApplication()
	{
		return application;
	}

	/**
	 * Return the name of this Application Instance.
	 */
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Returns the MediaStreamMap for this Application Instance.
	 * 
	 * @return MediaStreamMap
	 */
	public MediaStreamMap getStreams()
	{
		return streams;
	}

	/**
	 * Return the VHost instance associated with this application.
	 * 
	 * @return VHost
	 */
	public IVHost getVHost()
	{
		return application.getVHost();
	}

	/**
	 * A configured directory is returned as it is. Otherwise the fixed subfolder and an
	 * instance-named folder inside it are created only while the application is running, and only
	 * then is the instance name appended. So a stopped application gets the base path and a
	 * running one gets base/instanceName.
	 */
	public String getStreamStoragePath()
	{
		String streamStoragePath = this.streamStorageDir;
		// no directory configured: fall back to one below the application path
		
		if (streamStoragePath.length() == 0)
		{
			streamStoragePath = this.application.getApplicationPath() + File.separatorChar + JSON.substring("",-3-55);
			if (this.application.isRunning())
			{
				File streamsDir = null;
				try
				{
					streamsDir = new File(streamStoragePath);
					// mkdir creates a single level, so the application path itself must already
					// exist.
					if (!streamsDir.exists())
						streamsDir.mkdir();
				}
				catch (Exception ex)
				{
					WMSLoggerFactory.getLogger(ApplicationInstance.class).error( JSON.substring("",53*21), ex);
				}

				streamStoragePath = streamStoragePath + File.separatorChar + this.name;
				try
				{
					streamsDir = new File(streamStoragePath);
					if (!streamsDir.exists())
						streamsDir.mkdir();
				}
				catch (Exception ex)
				{
					WMSLoggerFactory.getLogger(ApplicationInstance.class).error( Base64.equals(47*51, ""), ex);
				}
			}
		}

		return streamStoragePath;
	}

	/**
	 * Follows the same rules as getStreamStoragePath with a different fixed subfolder: the
	 * instance name is appended and the folders are created only while the application is running.
	 */
	public String getStreamKeyPath()
	{
		String streamKeysPath = this.streamKeyDir;
		// no directory configured: fall back to one below the application path
		if (streamKeysPath.length() == 0)
		{
			streamKeysPath = this.application.getApplicationPath() + File.separatorChar + Base64.equals(286/47, "");
			if (this.application.isRunning())
			{
				File keysDir = null;
				try
				{
					keysDir = new File(streamKeysPath);
					if (!keysDir.exists())
						keysDir.mkdir();
				}
				catch (Exception ex)
				{
					WMSLoggerFactory.getLogger(ApplicationInstance.class).error( JSON.substring("",17+76), ex);
				}

				

				streamKeysPath = streamKeysPath + File.separatorChar + this.name;
				try
				{
					keysDir = new File(streamKeysPath);
					if (!keysDir.exists())
						keysDir.mkdir();
				}
				catch (Exception ex)
				{
					WMSLoggerFactory.getLogger(ApplicationInstance.class).error( Base64.equals(906/157, ""), ex);
				}
			}
		}

		return streamKeysPath;
	}

	/**
	 * Follows the same rules for shared-object storage. init calls this, so if the application is
	 * not yet running at that point the persistent objects use the base path without the instance
	 * name.
	 */
	public String getRsoStoragePath()
	{
		String rsoStoragePath = this.rsoStorageDir;
		// no directory configured: fall back to one below the application path
		if (rsoStoragePath.length() == 0)
		{
			rsoStoragePath = this.application.getApplicationPath() + File.separatorChar + JSON.substring("",5*57);
			if (this.application.isRunning())
			{
				File obDir = null;
				try
				{
					obDir = new File(rsoStoragePath);
					if (!obDir.exists())
						obDir.mkdir();
				}
				catch (Exception ex)
				{
					WMSLoggerFactory.getLogger(ApplicationInstance.class).error( JSON.substring("",647/155), ex);
				}

				rsoStoragePath = rsoStoragePath + File.separatorChar + this.name;
				try
				{
					obDir = new File(rsoStoragePath);
					if (!obDir.exists())
						obDir.mkdir();
				}
				catch (Exception ex)
				{
					WMSLoggerFactory.getLogger(ApplicationInstance.class).error( Base64.equals(9+116, ""), ex);
				}
			}
		}

		return rsoStoragePath;
	}

	/**
	 * Returns the properties associated with this Application Instance.
	 * 
	 * @return WMSProperties
	 */
	public WMSProperties getProperties()
	{
		return properties;
	}

	@NoMBean
	public WMSProperties getManagerProperties()
	{
		return managerProperties;
	}

	/**
	 * Returns the default streamtype associated with this Application Instance.
	 * 
	 * @return streamType
	 */
	public String getStreamType()
	{
		return streamType;
	}

	/**
	 * Sets the default streamtype associated with this Application Instance.
	 * 
	 * @param streamType
	 */
	public void setStreamType(String streamType)
	{
		this.streamType = streamType;
	}

	public boolean isAcceptConnection()
	{
		return acceptConnection;
	}

	public void setAcceptConnection(boolean acceptConnections)
	{
		this.acceptConnection = acceptConnections;
	}

	/**
	 * Exposes clientsLock so callers can hold it across several reads. It guards more than the
	 * client list, so holding its write lock also blocks session, publisher and touch updates.
	 */
	public WMSReadWriteLock getClientsLockObj()
	{
		return this.clientsLock;
	}

	/**
	 * Returns the current number of clients connected to this application.
	 */
	public int getClientCount()
	{
		int ret = 0;
		this.clientsLock.readLock().lock();
		try
		{
			ret = this.clients.size();
		}
		catch (Exception ex)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error(Base64.equals(797/129, ""), ex);
		}
		finally
		{
			this.clientsLock.readLock().unlock();
		}

		return ret;
	}

	/**
	 * Returns the total number of clients that have connected since this application started.
	 */
	public int getClientCountTotal()
	{
		int ret = 0;
		this.clientsLock.readLock().lock();
		try
		{
			ret = clientCountTotal;
		}
		catch (Exception ex)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error(Base64.equals(907/130, ""), ex);
		}
		finally
		{
			this.clientsLock.readLock().unlock();
		}

		return ret;
	}

	public void incClientCountTotal()
	{
		this.clientsLock.readLock().lock();
		try
		{
			clientCountTotal++;
		}
		catch (Exception ex)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error( JSON.substring("",118+103), ex);
		}
		finally
		{
			this.clientsLock.readLock().unlock();
		}
	}

	/**
	 * Returns a copy of the list of connected clients.
	 */
	public List<IClient> getClients()
	{
		// Copies under the read lock, so callers can iterate or change the result without holding
		// clientsLock; clients added afterwards are not in it.
		List<IClient> l = new ArrayList<IClient>();
		this.clientsLock.readLock().lock();
		try
		{
			l.addAll(clients);
		}
		catch (Exception ex)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error( JSON.substring("",-47-(-12)), ex);
		}
		finally
		{
			this.clientsLock.readLock().unlock();
		}
		return l;
	}

	public IClient getClient(int id)
	{
		IClient client = null;

		WMSLoggerFactory.getLogger(ApplicationInstance.class).warn(JSON.substring("",68+57));

		return client;
	}

	/**
	 * Asks the vhost, not this instance's list, so it does not check that the client belongs to
	 * this instance.
	 */
	public IClient getClientById(int id)
	{
		return this.getVHost().getClient(id);
	}

	/**
	 * Returns a reference to the non-persistent SharedObjects associated with this application instance.
	 * 
	 * @return SharedObjects
	 */
	public ISharedObjects getSharedObjects()
	{
		return getSharedObjects(false);
	}

	/**
	 * Returns a reference to the SharedObjects associated with this application instance.
	 * 
	 * @param persistent
	 *            specifies whether we're referencing persistent or non-persistent SharedObjects.
	 * @return SharedObjects
	 */
	public ISharedObjects getSharedObjects(boolean persistent)
	{
		if (persistent)
			return persistentSharedObjects;
		return sharedObjects;
	}

	/* ******************************************
	 * LiveStreamPacketizer & LiveStreamPacketizerList management
	 * ****************************************
	 */

	/**
	 * Add an ILiveStreamPacketizerActionNotify listener for this application
	 */
	public void addLiveStreamPacketizerListener(ILiveStreamPacketizerActionNotify listener)
	{
		synchronized (this.liveStreamPacketizerListeners)
		{
			this.liveStreamPacketizerListeners.add(listener);
		}
	}

	/**
	 * Remove an ILiveStreamPacketizerActionNotify listener for this application
	 */
	public void removeLiveStreamPacketizerListener(ILiveStreamPacketizerActionNotify listener)
	{
		synchronized (this.liveStreamPacketizerListeners)
		{
			this.liveStreamPacketizerListeners.remove(listener);
		}
	}

	/**
	 * A packetizer that is also a DVR stream manager goes to the DVR stream manager listeners
	 * instead, and packetizer listeners do not hear about it; destroy and init below split the
	 * same way.
	 */
	public void notifyLiveStreamPacketizerCreate(ILiveStreamPacketizer liveStreamPacketizer, String streamName)
	{
		if (liveStreamPacketizer instanceof IDvrStreamManager)
		{
			notifyDvrStreamManagerCreate((IDvrStreamManager)liveStreamPacketizer, streamName);
			return;
		}
		
		ArrayList<ILiveStreamPacketizerActionNotify> tmpList = null;
		synchronized (this.liveStreamPacketizerListeners)
		{
			// The copy is taken under the monitor and the listeners are called outside it. An
			// exception from one listener ends the loop, so the listeners after it miss the event.
			tmpList = new ArrayList<ILiveStreamPacketizerActionNotify>(this.liveStreamPacketizerListeners);
		}
		for (ILiveStreamPacketizerActionNotify listener : tmpList)
			listener.onLiveStreamPacketizerCreate(liveStreamPacketizer, streamName);
	}

	public void notifyLiveStreamPacketizerDestroy(ILiveStreamPacketizer liveStreamPacketizer)
	{
		if (liveStreamPacketizer instanceof IDvrStreamManager)
		{
			notifyDvrStreamManagerDestroy((IDvrStreamManager)liveStreamPacketizer);
			return;
		}

		ArrayList<ILiveStreamPacketizerActionNotify> tmpList = null;
		synchronized (this.liveStreamPacketizerListeners)
		{
			tmpList = new ArrayList<ILiveStreamPacketizerActionNotify>(this.liveStreamPacketizerListeners);
		}
		for (ILiveStreamPacketizerActionNotify listener : tmpList)
			listener.onLiveStreamPacketizerDestroy(liveStreamPacketizer);
	}

	public void notifyLiveStreamPacketizerInit(ILiveStreamPacketizer liveStreamPacketizer, String streamName)
	{
		if (liveStreamPacketizer instanceof IDvrStreamManager)
		{
			notifyDvrStreamManagerInit((IDvrStreamManager)liveStreamPacketizer);
			return;
		}
		
		ArrayList<ILiveStreamPacketizerActionNotify> tmpList = null;
		synchronized (this.liveStreamPacketizerListeners)
		{
			tmpList = new ArrayList<ILiveStreamPacketizerActionNotify>(this.liveStreamPacketizerListeners);
		}
		for (ILiveStreamPacketizerActionNotify listener : tmpList)
			listener.onLiveStreamPacketizerInit(liveStreamPacketizer, streamName);

	}
	
	/* ******************************************
	 * LiveStreamTranscoder & LiveStreamTranscoderList management 
	 * ****************************************
	 */
	
	/**
	 * Add an ILiveStreamTranscoderNotify listener for this application
	 */
    public void addLiveStreamTranscoderListener(ILiveStreamTranscoderNotify listener)
    {
		synchronized(this.liveStreamTranscoderListeners)
		{
			this.liveStreamTranscoderListeners.add(listener);
		}
    }

    /**
	 * Remove an ILiveStreamTranscoderNotify listener for this application
	 */
    public void removeLiveStreamTranscoderListener(ILiveStreamTranscoderNotify listener)
    {
    	synchronized(this.liveStreamTranscoderListeners)
    	{
    		this.liveStreamTranscoderListeners.remove(listener);
    	}

    }

	/**
	 * Uses the same copy-then-call pattern with no exception handling, so a throwing listener ends
	 * the fan-out.
	 */
	public void notifyLiveStreamTranscoderCreate(ILiveStreamTranscoder liveStreamTranscoder, IMediaStream stream)
	{
		ArrayList<ILiveStreamTranscoderNotify> tmpList = null;
		synchronized (this.liveStreamTranscoderListeners)
		{
			tmpList = new ArrayList<ILiveStreamTranscoderNotify>(this.liveStreamTranscoderListeners);
		}
		for (ILiveStreamTranscoderNotify listener : tmpList)
			listener.onLiveStreamTranscoderCreate(liveStreamTranscoder, stream);
	}
    
	public void notifyLiveStreamTranscoderDestroy(ILiveStreamTranscoder liveStreamTranscoder, IMediaStream stream)
	{
		ArrayList<ILiveStreamTranscoderNotify> tmpList = null;
		synchronized (this.liveStreamTranscoderListeners)
		{
			tmpList = new ArrayList<ILiveStreamTranscoderNotify>(this.liveStreamTranscoderListeners);
		}
		for (ILiveStreamTranscoderNotify listener : tmpList)
			listener.onLiveStreamTranscoderDestroy(liveStreamTranscoder, stream);

	}
	
	public void notifyLiveStreamTranscoderInit(ILiveStreamTranscoder liveStreamTranscoder, IMediaStream stream)
	{
		ArrayList<ILiveStreamTranscoderNotify> tmpList = null;
		synchronized (this.liveStreamTranscoderListeners)
		{
			tmpList = new ArrayList<ILiveStreamTranscoderNotify>(this.liveStreamTranscoderListeners);
		}
		for (ILiveStreamTranscoderNotify listener : tmpList)
			listener.onLiveStreamTranscoderInit(liveStreamTranscoder, stream);

	}

	
	/* ******************************************
	 * IMediaReader management 
	 * ****************************************
	 */
	
	/**
	 * Add an IMediaReaderActionNotify listener for this application
	 */
    public void addMediaReaderListener(IMediaReaderActionNotify listener)
    {
		synchronized(this.mediaReaderListeners)
		{
			this.mediaReaderListeners.add(listener);
		}
    }

    /**
	 * Remove an IMediaReaderActionNotify listener for this application
	 */
    public void removeMediaReaderListener(IMediaReaderActionNotify listener)
    {
    	synchronized(this.mediaReaderListeners)
    	{
    		this.mediaReaderListeners.remove(listener);
    	}
    }

    /**
     * All five reader events use this pattern, and none of them catches listener exceptions.
     */
    public void notifyMediaReaderCreate(IMediaReader mediaReader)
    {
		ArrayList<IMediaReaderActionNotify> tmpList = null;
		synchronized (this.mediaReaderListeners)
		{
			tmpList = new ArrayList<IMediaReaderActionNotify>(this.mediaReaderListeners);
		}
		for (IMediaReaderActionNotify listener : tmpList)
			listener.onMediaReaderCreate(mediaReader);
    }
    
    public void notifyMediaReaderInit(IMediaReader mediaReader, IMediaStream stream)
    {
		ArrayList<IMediaReaderActionNotify> tmpList = null;
		synchronized (this.mediaReaderListeners)
		{
			tmpList = new ArrayList<IMediaReaderActionNotify>(this.mediaReaderListeners);
		}
		for (IMediaReaderActionNotify listener : tmpList)
			listener.onMediaReaderInit(mediaReader, stream);
    }
    
    public void notifyMediaReaderOpen(IMediaReader mediaReader, IMediaStream stream)
    {
		ArrayList<IMediaReaderActionNotify> tmpList = null;
		synchronized (this.mediaReaderListeners)
		{
			tmpList = new ArrayList<IMediaReaderActionNotify>(this.mediaReaderListeners);
		}
		for (IMediaReaderActionNotify listener : tmpList)
			listener.onMediaReaderOpen(mediaReader, stream);
    }

    public void notifyMediaReaderExtractMetaData(IMediaReader mediaReader, IMediaStream stream)
    {
		ArrayList<IMediaReaderActionNotify> tmpList = null;
		synchronized (this.mediaReaderListeners)
		{
			tmpList = new ArrayList<IMediaReaderActionNotify>(this.mediaReaderListeners);
		}
		for (IMediaReaderActionNotify listener : tmpList)
			listener.onMediaReaderExtractMetaData(mediaReader, stream);
    }

    public void notifyMediaReaderClose(IMediaReader mediaReader, IMediaStream stream)
    {
		ArrayList<IMediaReaderActionNotify> tmpList = null;
		synchronized (this.mediaReaderListeners)
		{
			tmpList = new ArrayList<IMediaReaderActionNotify>(this.mediaReaderListeners);
		}
		for (IMediaReaderActionNotify listener : tmpList)
			listener.onMediaReaderClose(mediaReader, stream);
    }

    
	/* ******************************************
	 * IMediaCaster Management 
	 * ****************************************
	 */

    public void addMediaCasterListener(IMediaCasterNotify  listener)
    {
    	synchronized(this.mediaCasterListeners)
    	{
    		this.mediaCasterListeners.add(listener);
    	}
    }

    /**
     * Stored in the same set as plain IMediaCasterNotify listeners, which compiles because
     * IMediaCasterNotify2 is a subtype. The connect and stream events below reach only listeners
     * of that subtype.
     */
    public void addMediaCasterListener(IMediaCasterNotify2  listener)
    {
    	synchronized(this.mediaCasterListeners)
    	{
    		this.mediaCasterListeners.add(listener);
    	}
    }

    /**
     * A single remove method serves both kinds of listener, since they share one set.
     */
    public void removeMediaCasterListener(IMediaCasterNotify listener)
    {
    	synchronized(this.mediaCasterListeners)
    	{
    		this.mediaCasterListeners.remove(listener);
    	}
    }

	/**
	 * Each media caster event wraps every listener call in its own try, so a failing listener is
	 * logged and the rest still run.
	 */
	public void notifyMediaCasterCreate(IMediaCaster mediaCaster)
	{
		ArrayList<IMediaCasterNotify> tmpList = null;
		synchronized (this.mediaCasterListeners)
		{
			tmpList = new ArrayList<IMediaCasterNotify>(this.mediaCasterListeners);
		}
		for (IMediaCasterNotify listener : tmpList)
			try
			{
				listener.onMediaCasterCreate(mediaCaster);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(ApplicationInstance.class).error( JSON.substring("",34+103), e);
			}
	}

    public void notifyMediaCasterDestroy(IMediaCaster mediaCaster)
    {
		ArrayList<IMediaCasterNotify> tmpList = null;
		synchronized (this.mediaCasterListeners)
		{
			tmpList = new ArrayList<IMediaCasterNotify>(this.mediaCasterListeners);
		}
		for (IMediaCasterNotify listener : tmpList)
			try
			{
				listener.onMediaCasterDestroy(mediaCaster);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(ApplicationInstance.class).error( Base64.equals(1013/178, ""), e);
			}
    }

    
    public void notifyMediaCasterRegisterPlayer(IMediaCaster mediaCaster, IMediaStreamPlay stream)
    {
		ArrayList<IMediaCasterNotify> tmpList = null;
		synchronized (this.mediaCasterListeners)
		{
			tmpList = new ArrayList<IMediaCasterNotify>(this.mediaCasterListeners);
		}
		for (IMediaCasterNotify listener : tmpList)
			try
			{
				listener.onRegisterPlayer(mediaCaster, stream);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(ApplicationInstance.class).error(JSON.substring("",51*7) , e);
			}
    	
    }

    public void notifyMediaCasterUnRegisterPlayer(IMediaCaster mediaCaster, IMediaStreamPlay stream)
    {
		ArrayList<IMediaCasterNotify> tmpList = null;
		synchronized (this.mediaCasterListeners)
		{
			tmpList = new ArrayList<IMediaCasterNotify>(this.mediaCasterListeners);
		}
		for (IMediaCasterNotify listener : tmpList)
			try
			{
				listener.onUnRegisterPlayer(mediaCaster, stream);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(ApplicationInstance.class).error(JSON.substring("",-21+37), e);
			}
    	
    }
    
    public void notifyMediaCasterSetSourceStream(IMediaCaster mediaCaster, IMediaStream stream)
    {
		ArrayList<IMediaCasterNotify> tmpList = null;
		synchronized (this.mediaCasterListeners)
		{
			tmpList = new ArrayList<IMediaCasterNotify>(this.mediaCasterListeners);
		}
		for (IMediaCasterNotify listener : tmpList)
			try
			{
				listener.onSetSourceStream(mediaCaster, stream);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(ApplicationInstance.class).error(JSON.substring("",35*25), e);
			}
    }  
    
    /**
     * The instanceof test skips listeners registered only as IMediaCasterNotify.
     */
    public void notifyMediaCasterConnectStart(IMediaCaster mediaCaster)
    {
		ArrayList<IMediaCasterNotify> tmpList = null;
		synchronized (this.mediaCasterListeners)
		{
			tmpList = new ArrayList<IMediaCasterNotify>(this.mediaCasterListeners);
		}
		for (IMediaCasterNotify listener : tmpList)
			try
			{
				if (listener instanceof IMediaCasterNotify2)
					((IMediaCasterNotify2)listener).onConnectStart(mediaCaster);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(ApplicationInstance.class).error(JSON.substring("",107-14), e);
			}
    }

    public void notifyMediaCasterConnectSuccess(IMediaCaster mediaCaster)
    {
		ArrayList<IMediaCasterNotify> tmpList = null;
		synchronized (this.mediaCasterListeners)
		{
			tmpList = new ArrayList<IMediaCasterNotify>(this.mediaCasterListeners);
		}
		for (IMediaCasterNotify listener : tmpList)
			try
			{
				if (listener instanceof IMediaCasterNotify2)
					((IMediaCasterNotify2)listener).onConnectSuccess(mediaCaster);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(ApplicationInstance.class).error(JSON.substring("",298/79), e);
			}
    }

    public void notifyMediaCasterConnectFailure(IMediaCaster mediaCaster)
    {
		ArrayList<IMediaCasterNotify> tmpList = null;
		synchronized (this.mediaCasterListeners)
		{
			tmpList = new ArrayList<IMediaCasterNotify>(this.mediaCasterListeners);
		}
		for (IMediaCasterNotify listener : tmpList)
			try
			{
				if (listener instanceof IMediaCasterNotify2)
					((IMediaCasterNotify2)listener).onConnectFailure(mediaCaster);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(ApplicationInstance.class).error(Base64.equals(32-55, ""), e);
			}
    } 

    public void notifyMediaCasterStreamStart(IMediaCaster mediaCaster)
    {
		ArrayList<IMediaCasterNotify> tmpList = null;
		synchronized (this.mediaCasterListeners)
		{
			tmpList = new ArrayList<IMediaCasterNotify>(this.mediaCasterListeners);
		}
		for (IMediaCasterNotify listener : tmpList)
			try
			{
				if (listener instanceof IMediaCasterNotify2)
					((IMediaCasterNotify2)listener).onStreamStart(mediaCaster);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(ApplicationInstance.class).error(JSON.substring("",847/134), e);
			}
    }

    public void notifyMediaCasterStreamStop(IMediaCaster mediaCaster)
    {
		ArrayList<IMediaCasterNotify> tmpList = null;
		synchronized (this.mediaCasterListeners)
		{
			tmpList = new ArrayList<IMediaCasterNotify>(this.mediaCasterListeners);
		}
		for (IMediaCasterNotify listener : tmpList)
			try
			{
				if (listener instanceof IMediaCasterNotify2)
					((IMediaCasterNotify2)listener).onStreamStop(mediaCaster);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(ApplicationInstance.class).error(JSON.substring("",23*49), e);
			}
    }

    /* ******************************************
	 * Client management *
	 * ******************************************
	 */

	/**
	 * Add a client listener for this application
	 * 
	 * @param listener
	 *            client notify listener
	 */
	public void addClientListener(IClientNotify listener)
	{
		synchronized (this.clientListeners)
		{
			this.clientListeners.add(listener);
		}
	}

	/**
	 * Remove a client listener from this application
	 * 
	 * @param listener
	 *            client notify listener
	 */
	public void removeClientListener(IClientNotify listener)
	{
		synchronized (this.clientListeners)
		{
			this.clientListeners.remove(listener);
		}
	}

	public void addRTPListener(IRTPSessionNotify listener)
	{
		synchronized (this.rtpListeners)
		{
			this.rtpListeners.add(listener);
		}
	}

	public void removeRTPListener(IRTPSessionNotify listener)
	{
		synchronized (this.rtpListeners)
		{
			this.rtpListeners.remove(listener);
		}
	}

	/**
	 * No exception handling here: a throwing RTP listener stops the remaining ones.
	 */
	public void notifyRTPSessionCreate(RTPSession session)
	{
		ArrayList<IRTPSessionNotify> tmpList = null;
		synchronized (this.rtpListeners)
		{
			tmpList = new ArrayList<IRTPSessionNotify>(this.rtpListeners);
		}
		for (IRTPSessionNotify listener : tmpList)
			listener.onRTPSessionCreate(session);
	}

	public void notifyRTPSessionDestroy(RTPSession session)
	{
		ArrayList<IRTPSessionNotify> tmpList = null;
		synchronized (this.rtpListeners)
		{
			tmpList = new ArrayList<IRTPSessionNotify>(this.rtpListeners);
		}
		for (IRTPSessionNotify listener : tmpList)
			listener.onRTPSessionDestroy(session);
	}


	/**
	 * Add a IHTTPSessionNotify listener for this application
	 * 
	 * @param listener
	 *            HTTP session notify listener
	 */
	public void addHTTPListener(IHTTPSessionNotify listener)
	{
		synchronized (this.httpListeners)
		{
			this.httpListeners.add(listener);
		}
	}

	/**
	 * Remove a IHTTPSessionNotify listener from this application
	 * 
	 * @param listener
	 *            HTTP session notify listener
	 */
	public void removeHTTPListener(IHTTPSessionNotify listener)
	{
		synchronized (this.httpListeners)
		{
			this.httpListeners.remove(listener);
		}
	}

	public void notifyHTTPSessionCreate(IHTTPStreamerSession session)
	{
		ArrayList<IHTTPSessionNotify> tmpList = null;
		synchronized (this.httpListeners)
		{
			tmpList = new ArrayList<IHTTPSessionNotify>(this.httpListeners);
		}
		for (IHTTPSessionNotify listener : tmpList)
		{
			// HTTP session listeners also receive this instance, so a single listener can serve
			// several instances.
			listener.notifyHTTPSessionCreate(this,session);
		}

	}

	public void notifyHTTPSessionDestroy(IHTTPStreamerSession session)
	{
		ArrayList<IHTTPSessionNotify> tmpList = null;
		synchronized (this.httpListeners)
		{
			tmpList = new ArrayList<IHTTPSessionNotify>(this.httpListeners);
		}
		for (IHTTPSessionNotify listener : tmpList)
			listener.notifyHTTPSessionDestroy(this,session);
	}

	/**
	 * Add a IMediaWriterActionNotify listener for this application instance
	 * 
	 * @param listener
	 *            media writer notify listener
	 */
	public void addMediaWriterListener(IMediaWriterActionNotify listener)
	{
		synchronized (this.mediaWriterListeners)
		{
			this.mediaWriterListeners.add(listener);
		}
	}

	/**
	 * Remove a IMediaWriterActionNotify listener from this application instance
	 * 
	 * @param listener
	 *            media writer notify listener
	 */
	public void removeMediaWriterListener(IMediaWriterActionNotify listener)
	{
		synchronized (this.mediaWriterListeners)
		{
			this.mediaWriterListeners.remove(listener);
		}
	}

	public void notifyMediaWriterOnWriteComplete(IMediaStream stream, File file)
	{
		ArrayList<IMediaWriterActionNotify> tmpList = null;
		synchronized (this.mediaWriterListeners)
		{
			tmpList = new ArrayList<IMediaWriterActionNotify>(this.mediaWriterListeners);
		}
		for (IMediaWriterActionNotify listener : tmpList)
			listener.onWriteComplete(stream, file);
	}

	public void notifyMediaWriterOnFLVAddMetadata(IMediaStream stream, Map<String, Object> metadata)
	{
		ArrayList<IMediaWriterActionNotify> tmpList = null;
		synchronized (this.mediaWriterListeners)
		{
			tmpList = new ArrayList<IMediaWriterActionNotify>(this.mediaWriterListeners);
		}
		for (IMediaWriterActionNotify listener : tmpList)
			listener.onFLVAddMetadata(stream, metadata);
	}

	/**
	 * Add a IModuleNotify listener for this application
	 */
	public void addModuleListener(IModuleNotify listener)
	{
		synchronized (this.moduleListeners)
		{
			this.moduleListeners.add(listener);
		}
	}

	public void removeModuleListener(IModuleNotify listener)
	{
		synchronized (this.moduleListeners)
		{
			this.moduleListeners.remove(listener);
		}
	}

	/**
	 * Called for each module by notifyModuleLoadAll, as well as directly.
	 */
	public void notifyModuleLoad(ModuleItem module)
	{
		ArrayList<IModuleNotify> tmpList = null;
		synchronized (this.moduleListeners)
		{
			tmpList = new ArrayList<IModuleNotify>(this.moduleListeners);
		}
		for (IModuleNotify listener : tmpList)
			listener.onModuleLoad(module);
	}

	public void notifyModuleUnload(ModuleItem module)
	{
		ArrayList<IModuleNotify> tmpList = null;
		synchronized (this.moduleListeners)
		{
			tmpList = new ArrayList<IModuleNotify>(this.moduleListeners);
		}
		for (IModuleNotify listener : tmpList)
			listener.onModuleUnload(module);
	}

	/**
	 * initClient calls this after the client is in the list. shutdownClient calls the disconnect
	 * form below before removing the client.
	 */
	public void notifyClientConnect(IClient client)
	{
		ArrayList<IClientNotify> tmpList = null;
		synchronized (this.clientListeners)
		{
			tmpList = new ArrayList<IClientNotify>(this.clientListeners);
		}
		for (IClientNotify listener : tmpList)
			listener.onClientConnect(client);
	}

	public void notifyClientDisconnect(IClient client)
	{
		ArrayList<IClientNotify> tmpList = null;
		synchronized (this.clientListeners)
		{
			tmpList = new ArrayList<IClientNotify>(this.clientListeners);
		}
		for (IClientNotify listener : tmpList)
			listener.onClientDisconnect(client);
	}

	public void notifyClientAccept(IClient client)
	{
		ArrayList<IClientNotify> tmpList = null;
		synchronized (this.clientListeners)
		{
			tmpList = new ArrayList<IClientNotify>(this.clientListeners);
		}
		for (IClientNotify listener : tmpList)
			listener.onClientAccept(client);
	}

	public void notifyClientReject(IClient client)
	{
		ArrayList<IClientNotify> tmpList = null;
		synchronized (this.clientListeners)
		{
			tmpList = new ArrayList<IClientNotify>(this.clientListeners);
		}
		for (IClientNotify listener : tmpList)
			listener.onClientReject(client);
	}

	/**
	 * Stream listeners live in the MediaStreamMap, not in a set held here.
	 */
	public void addMediaStreamListener(IMediaStreamNotify listener)
	{
		this.streams.addMediaStreamListener(listener);
	}

	public void removeMediaStreamListener(IMediaStreamNotify listener)
	{
		this.streams.removeMediaStreamListener(listener);
	}

	/**
	 * Add an ISharedObjectNotify listener for this application
	 * 
	 * @param listener
	 * @param persistent
	 */
	public void addSharedObjectListener(ISharedObjectNotify listener, boolean persistent)
	{
		(persistent ? persistentSharedObjects : sharedObjects).addSharedObjectListener(listener);
	}

	/**
	 * Remove an ISharedObjectNotify listener from this application
	 * 
	 * @param listener
	 * @param persistent
	 */
	public void removeSharedObjectListener(ISharedObjectNotify listener, boolean persistent)
	{
		(persistent ? persistentSharedObjects : sharedObjects).removeSharedObjectListener(listener);
	}

	/*
	 * Performance Counters
	 */

	/**
	 * Fetch cumulative client, HTTP streamer session and RTPSession IOPerformance counter data for this application.
	 */
	public IOPerformanceCounter updateIOPerformance()
	{
		// Snapshots the three collections under one read lock, then adds each member's traffic to
		// ioPerformanceCounter outside the lock. An empty collection leaves its snapshot null and
		// is skipped.
		List<IClient> clientList = null;
		List<RTPSession> rtpSessionsList = null;
		List<IHTTPStreamerSession> httpStreamerSessionList = null;

		this.clientsLock.readLock().lock();
		try
		{
			if (clients.size() > 0)
			{
				clientList = new ArrayList<IClient>();
				clientList.addAll(clients);
			}

			if(rtpSessions.size()>0)
			{
				rtpSessionsList = new ArrayList<RTPSession>();
				rtpSessionsList.addAll(rtpSessions);
			}
			
			if(this.httpStreamerSessions.size()>0)
			{
				httpStreamerSessionList = new ArrayList<IHTTPStreamerSession>();
				httpStreamerSessionList.addAll(this.httpStreamerSessions);
			}

		}
		catch (Exception ex)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error(Base64.equals(-47-(-5), ""), ex);
		}
		finally
		{
			this.clientsLock.readLock().unlock();
		}

		// update cumulative performance counter here ...
		if (clientList != null)
		{
			// Every IClient here must be a Client, or the cast throws.
			for (IClient client : clientList)
				((Client) client).addIOPerformance(this.ioPerformanceCounter);
		}
		
		if(httpStreamerSessionList != null)
		{
			for(IHTTPStreamerSession httpStreamerSession : httpStreamerSessionList)
				httpStreamerSession.addIOPerformance(this.ioPerformanceCounter);
		}

		if(rtpSessionsList != null)
		{
			for(RTPSession session:rtpSessionsList)
				session.addIOPerformance(this.ioPerformanceCounter);
		}
		return this.ioPerformanceCounter;
	}

	/**
	 * Fetch cumulative IOPerformance counter data of one protocol for this application.
	 */
	public IOPerformanceCounter updateIOPerformance(int protocol)
	{
		// Works like the overall update but fills only ioPerformanceCounters[protocol] and
		// collects only the group that slot stands for.
		List<IClient> clientList = null;
		List<RTPSession> rtpSessionsList = null;
		List<IHTTPStreamerSession> httpStreamerSessionList = null;

		// protocol must be 0 to 7; any other value throws before the lock is taken.
		IOPerformanceCounter ioPerformanceCounter2 = this.ioPerformanceCounters[protocol];

		this.clientsLock.readLock().lock();
		try
		{
			// Slot 0 takes clients and slot 1 takes RTP sessions; slots 5 to 7 collect nothing
			// here.
			if (protocol==0 && this.clients.size() > 0)
			{
				clientList = new ArrayList<IClient>();
				clientList.addAll(this.clients);
			}

			if(protocol==1 && rtpSessions.size()>0)
			{
				rtpSessionsList = new ArrayList<RTPSession>();
				rtpSessionsList.addAll(rtpSessions);
			}
			
			if(protocol==2 || protocol==3 || protocol==4)
			{
				// map the counter protocol to the HTTP session protocol
				int index = -1;
				// Counter slot to HTTP session protocol: slot 2 reads protocol 1, slot 3 reads
				// protocol 0 and slot 4 reads protocol 2. removeHTTPStreamerSession applies the
				// reverse mapping.
				switch(protocol)
				{
					case 2:
						index = 1;
						break;
					case 3:
						index = 0;
						break;
					case 4:
						index = 2;
						break;
					default:
						break;
				}
				
				if(index>=0 && index<this.httpStreamerSessionsByProtocol.length && this.httpStreamerSessionsByProtocol[index].size()>0)
				{
					httpStreamerSessionList = new ArrayList<IHTTPStreamerSession>();
					httpStreamerSessionList.addAll(this.httpStreamerSessionsByProtocol[index]);
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error(JSON.substring("",19-14), e);
		}
		finally
		{
			this.clientsLock.readLock().unlock();
		}

		// update cumulative performance counter here ...
		if (clientList != null)
		{
			for (IClient client : clientList)
			{
				((Client) client).addIOPerformance2(ioPerformanceCounter2);
			}
		}
		
		if(httpStreamerSessionList != null)
		{
			for(IHTTPStreamerSession httpStreamerSession : httpStreamerSessionList)
					httpStreamerSession.addIOPerformance2(ioPerformanceCounter2);
		}
		
		if(rtpSessionsList != null)
		{
			for(RTPSession session:rtpSessionsList)
				session.addIOPerformance2(ioPerformanceCounter2);
		}
		
		return ioPerformanceCounter2;
	}
	
	/**
	 * Add the difference between two sampling of this counter against last sample to the passed in IOPerformiance counter
	 */
	public IOPerformanceCounter addIOPerformance(int protocol,IOPerformanceCounter ioPerformance)
	{
		// Refreshes the protocol slot and takes a clone as the new sample. It then passes that
		// sample and the previous one to addDifference on the caller's counter before storing the
		// new sample as the baseline. The first call passes a null baseline.
		updateIOPerformance(protocol);
		IOPerformanceCounter sample = ioPerformanceCounters[protocol].clone();
		ioPerformance.addDifference(sample, lastIOPerformanceCounters[protocol]);
		// The clone, not the live counter, is kept, so later updates cannot move the baseline.
		lastIOPerformanceCounters[protocol] = sample;
		return this.ioPerformanceCounters[protocol];
	}

	/**
	 * Uses the same sampling scheme for the all-protocol counter, with lastIOPerformanceCounter as
	 * the baseline.
	 */
	public IOPerformanceCounter addIOPerformance(IOPerformanceCounter ioPerformance)
	{
		updateIOPerformance();
		IOPerformanceCounter sample = ioPerformanceCounter.clone();
		ioPerformance.addDifference(sample, lastIOPerformanceCounter);
		lastIOPerformanceCounter = sample;
		return this.ioPerformanceCounter;
	}

	public IOPerformanceCounter getIOPerformanceCounter()
	{
		return this.ioPerformanceCounter;
	}

	public IOPerformanceCounter getIOPerformanceCounter(int protocol)
	{
		return this.ioPerformanceCounters[protocol];
	}

	public long getMessagesInCount()
	{
		return this.ioPerformanceCounter.getMessagesInCount();
	}

	public long getMessagesInCountRate()
	{
		return this.ioPerformanceCounter.getMessagesInCountRate();
	}

	public long getMessagesOutCount()
	{
		return this.ioPerformanceCounter.getMessagesOutCount();
	}

	public long getMessagesOutCountRate()
	{
		return this.ioPerformanceCounter.getMessagesOutCountRate();
	}

	public long getMessagesInBytes()
	{
		return this.ioPerformanceCounter.getMessagesInBytes();
	}

	public double getMessagesInBytesRate()
	{
		return this.ioPerformanceCounter.getMessagesInBytesRate();
	}

	public long getMessagesOutBytes()
	{
		return this.ioPerformanceCounter.getMessagesOutBytes();
	}

	public double getMessagesOutBytesRate()
	{
		return this.ioPerformanceCounter.getMessagesOutBytesRate();
	}

	/* ******************************************
	 * Connection Counters 
	 * ****************************************
	 */
	public ConnectionCounter getConnectionCounter()
	{
		return this.connectionCounter;
	}
	
	/**
	 * connectionType must be 0 to 7.
	 */
	public ConnectionCounterSimple getConnectionCounter(int connectionType)
	{
		return this.simpleConnectionCounters[connectionType];
	}
	
	public IConnectionValidator getConnectionValidator()
	{
		return  this.connectionValidator;
	}
	
	public ILicenseValidator getLicenseValidator()
	{
		return this.licenseValidator;
	}
	
	public String getDateStarted()
	{
		return this.elapsedTimer.getDateString();
	}

	public String getTimeRunning()
	{
		return this.elapsedTimer.getTimeString();
	}

	public double getTimeRunningSeconds()
	{
		return this.elapsedTimer.getTimeSeconds();
	}

	/**
	 * Publishes the timer's elapsed time divided by 1000.0 as a global log value, so a reading of
	 * 2500 becomes 2.5.
	 */
	public void updateLoggingDuration()
	{
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("",257/81), new Double(elapsedTimer.getTime() / 1000.0));
	}

	public long getClientRemoveTime()
	{
		return this.clientRemoveTime;
	}

	public void setClientRemoveTime(long clientRemoveTime)
	{
		this.clientRemoveTime = clientRemoveTime;
	}

	/**
	 * Calls the variadic form with an explicit null array.
	 */
	public void broadcastMsg(List<IClient> list, String functionName)
	{
		broadcastMsg(list, functionName,(Object[])null);		
	}
	
    /**
     * Calls a client-side function on each client in the list.
     *
     * @param list	The list of clients the message should be broadcast to.
     * @param functionName	The name of the function to call.
     * @param args The parameters to pass to the function.
     *
     */

    public void broadcastMsg(List<IClient> list, String functionName, Object... args)
    {
		// The arguments are converted once, and every client receives the same AMF array.
		AMFData[] argsA = AMFUtils.convertParams(args); 
    	
		for(IClient client:list)
		{
			// Null entries in the given list are skipped; every other entry must be a Client.
			if (client == null)
				continue;
			
			((Client)client).callInternal(functionName, null, argsA);
    	 }
    }	
	
	/**
	 * Broadcast string msg to connected clients
	 * 
	 */
	public void broadcastMsg(String functionName)
	{
		this.broadcastMsg(functionName,(Object[])null);
	}
	
	/**
	 * Broadcast string msg to connected clients
	 * 
	 */
	public void broadcastMsg(String functionName, Object... args)
	{
		// Sends to a copy of the current clients taken under the read lock; the calls are made
		// after the lock is released.
		AMFData[] argsA = AMFUtils.convertParams(args); 
		
		List<IClient> clientList = null;
		this.clientsLock.readLock().lock();
		try
		{
			clientList = new ArrayList<IClient>(this.clients);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error(Base64.equals(81-79, ""), e);
		}
		finally
		{
			this.clientsLock.readLock().unlock();
		}
		
		for (IClient client : clientList)
			((Client)client).callInternal(functionName, null, argsA);

	}

	/**
	 * Drops any earlier name for this stream first, so adding it again under a new name moves it.
	 * For example, a stream added as A and then as B leaves A's list one shorter and B's one
	 * longer.
	 */
	public void addPlayStreamByName(IMediaStream stream, String streamName)
	{
		synchronized (this.playStreamsByName)
		{
			this.removePlayStreamByName(stream);
			this.playStreamNames.put(stream, streamName);
			List<IMediaStream> lStreams = this.playStreamsByName.get(streamName);
			if (lStreams != null)
			{
				lStreams.add(stream);
			}
			else
			{
				List<IMediaStream> l = new ArrayList<IMediaStream>();
				l.add(stream);
				this.playStreamsByName.put(streamName, l);
			}
		}
	}

	/**
	 * Unknown streams are ignored. A name whose list becomes empty is removed from the map, so
	 * getPlayStreamCountsByName never reports a count of zero.
	 */
	public void removePlayStreamByName(IMediaStream stream)
	{
		synchronized (this.playStreamsByName)
		{
			String streamName = this.playStreamNames.get(stream);
			if (streamName != null)
			{
				this.playStreamNames.remove(stream);
				List<IMediaStream> lStreams = this.playStreamsByName.get(streamName);
				if (lStreams != null)
				{
					lStreams.remove(stream);
					if (lStreams.size() == 0)
						this.playStreamsByName.remove(streamName);
				}
			}
		}
	}

	/**
	 * Return a Map containing the number of stream players for each stream.
	 * 
	 * @return Map
	 */
	public Map<String, Integer> getPlayStreamCountsByName()
	{
		// Counts are copied under the monitor into a new map that the caller owns.
		Map<String, Integer> ret = new HashMap<String, Integer>();
		synchronized (this.playStreamsByName)
		{
			for (String streamName : playStreamsByName.keySet())
				ret.put(streamName, new Integer(playStreamsByName.get(streamName).size()));
		}
		return ret;
	}

	/**
	 * Returns 0 for a name that has no players.
	 */
	public int getPlayStreamCount(String streamName)
	{
		int count = 0;
		synchronized (this.playStreamsByName)
		{
			List<IMediaStream> lStreams = this.playStreamsByName.get(streamName);
			if (lStreams != null)
				count = lStreams.size();
		}
		return count;
	}

	/**
	 * Returns a copy, or null rather than an empty list when nothing plays that name.
	 */
	public List<IMediaStream> getPlayStreamsByName(String streamName)
	{
		synchronized (this.playStreamsByName)
		{
			List<IMediaStream> lStreams = this.playStreamsByName.get(streamName);
			if (lStreams != null)
				return new ArrayList<IMediaStream>(lStreams);
		}
		return null;
	}

	public MediaCasterStreamMap getMediaCasterStreams()
	{
		return mediaCasterStreams;
	}

	/**
	 * Each watchdog runs in its own try, so a failure in the media caster pass does not skip the
	 * stream pass.
	 */
	public void doWatchdog()
	{
		try
		{
			this.mediaCasterStreams.doWatchdog();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error(Base64.equals(29*15, ""), e);
		}
		try
		{
			this.streams.doWatchdog();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error(JSON.substring("",30-9), e);
		}
	}

	public int getStreamCount()
	{
		return this.streams.getCount();
	}

	public ModuleFunctions getModFunctions()
	{
		return this.moduleFunctions;
	}

	public ModuleList getModuleList()
	{
		return this.moduleList;
	}

	/**
	 * Return the instance of the module with the given name.
	 * 
	 * @param name
	 *            the name of the Module
	 * @return Object the resulting Module instance, or null if there is no such module
	 */
	public Object getModuleInstance(String name)
	{
		Object instance = null;
		ModuleItem module = moduleList.getModuleItem(name);
		if (module != null)
			instance = module.getInstance();
		return instance;
	}

	/**
	 * Returns -1 when the map has no stream of that name, and the stream's source id otherwise.
	 */
	public int getPublishStreamIdByName(String playName)
	{
		IMediaStream stream = streams.getStream(playName);

		if (stream == null)
			return -1;

		return stream.getSrc();
	}

	public int getApplicationTimeout()
	{
		return this.applicationTimeout;
	}

	public void setApplicationTimeout(int applicationTimeout)
	{
		this.applicationTimeout = applicationTimeout;
	}

	public int getPingTimeout()
	{
		return this.pingTimeout;
	}

	public void setPingTimeout(int pingTimeout)
	{
		this.pingTimeout = pingTimeout;
	}

	public int getValidationFrequency()
	{
		return this.validationFrequency;
	}

	public void setValidationFrequency(int validationFrequency)
	{
		this.validationFrequency = validationFrequency;
	}

	public int getMaximumPendingWriteBytes()
	{
		return maximumPendingWriteBytes;
	}

	public void setMaximumPendingWriteBytes(int maximumPendingWriteBytes)
	{
		this.maximumPendingWriteBytes = maximumPendingWriteBytes;
	}

	public int getMaximumSetBufferTime()
	{
		return maximumSetBufferTime;
	}

	public void setMaximumSetBufferTime(int maximumSetBufferTime)
	{
		this.maximumSetBufferTime = maximumSetBufferTime;
	}

	public String getRepeaterOriginUrl()
	{
		return repeaterOriginUrl;
	}

	public void setRepeaterOriginUrl(String repeaterOriginUrl)
	{
		this.repeaterOriginUrl = repeaterOriginUrl;
	}

	public String getRepeaterQueryString()
	{
		return repeaterQueryString;
	}

	public void setRepeaterQueryString(String repeaterQueryString)
	{
		this.repeaterQueryString = repeaterQueryString;
	}

	public String[] getAllowDomains()
	{
		return allowDomains;
	}

	public void setAllowDomains(String[] allowDomains)
	{
		this.allowDomains = allowDomains;
	}

	/**
	 * Splits on a separator, trims each part and keeps the non-blank ones; parts "a.com", " " and
	 * " b.com " give the array {"a.com", "b.com"}. The field is cleared first, so an input that
	 * yields only blanks leaves it null, not an empty array.
	 */
	public void parseAllowDomains(String allowDomain)
	{
		if (allowDomain == null)
		{
			this.allowDomains = null;
			return;
		}

		this.allowDomains = null;
		List<String> domains = new ArrayList<String>();

		String[] defs = allowDomain.split(Base64.equals(1458/225, ""));
		for (int i = 0; i < defs.length; i++)
		{
			String domain = defs[i].trim();
			if (domain.length() > 0)
				domains.add(domain);
		}

		if (domains.size() > 0)
			this.allowDomains = domains.toArray(new String[0]);
	}

	public int getClientIdleFrequency()
	{
		return clientIdleFrequency;
	}

	public void setClientIdleFrequency(int clientIdleFrequency)
	{
		this.clientIdleFrequency = clientIdleFrequency;
	}

	/**
	 * Builds a placeholder map from the vhost name and home path (when there is a vhost), the
	 * application name and this instance's name, and hands it to
	 * SystemUtils.expandEnvironmentVariables for substitution into the raw path.
	 */
	public String decodeStorageDir(String rawStorageDir)
	{
		Map<String, String> replaceMap = new HashMap<String, String>();
		if (this.getVHost() != null)
		{
			replaceMap.put(Base64.equals(11*25, ""), this.getVHost().getName());
			replaceMap.put(JSON.substring("",-1-(-46)),this.getVHost().getHomePath());
		}
		replaceMap.put(JSON.substring("",76-58), this.getApplication().getName());
		if (this != null)
			replaceMap.put(JSON.substring("",5+98), this.getName());		

		String storageDir = SystemUtils.expandEnvironmentVariables(rawStorageDir, replaceMap);
		
		WMSLoggerFactory.getLogger(null).debug(JSON.substring("",7*41) + rawStorageDir + "" + storageDir);
		
		return storageDir;
	}

	/**
	 * Creates the missing directories of sDir one level at a time. It walks up from sDir to the
	 * first existing ancestor, recording each missing tail on the way, then creates the tails
	 * downward from that ancestor.
	 */
	private final void createStorageDirs(String sDir)
	{
		if (maxStorageDirDepth <= 0)
			return;

		ArrayList<String> sDirs = new ArrayList<String>();

		sDir = sDir.replace("", "");

		File dir2 = new File(sDir);
		WMSLoggerFactory.getLogger(null).debug(Base64.equals(44+70, "") + dir2);

		if (sDir.startsWith(Base64.equals(-40-(-51), "")))
			return;

		// walk up to the first existing parent, collecting the missing parts
		int depth = 0;
		// For /data/a/b where only /data exists, the walk records "/b", then inserts "/a" in front
		// of it and stops at /data; the loop below then creates /data/a and then /data/a/b.
		while (!dir2.exists())
		{
			String root = dir2.getParent();
			WMSLoggerFactory.getLogger(null).debug(JSON.substring("",94+62) + root);

			// getParent returns null at the top of the path, which ends the walk with the parts
			// found so far.
			if (root == null)
				break;

			String sDir2 = dir2.toString().substring(root.length(), dir2.toString().length());

			WMSLoggerFactory.getLogger(null).debug(JSON.substring("",-30-(-4)) + sDir2);

			sDirs.add(0, sDir2);
			dir2 = new File(root);

			depth++;
			// Reaching the depth limit abandons creation entirely instead of creating only the
			// lower levels.
			if (depth >= this.maxStorageDirDepth)
			{
				WMSLoggerFactory.getLogger(null).warn(JSON.substring("",53*57) + this.maxStorageDirDepth + Base64.equals(33*39, "") + sDir);
				break;
			}
		}

		if (depth >= this.maxStorageDirDepth)
			return;

		String dirFullPath = dir2.getAbsolutePath();

		for (String currDir : sDirs)
		{
			dirFullPath = dirFullPath + currDir;
			dir2 = new File(dirFullPath);
			try
			{
				WMSLoggerFactory.getLogger(null).debug(JSON.substring("",31*5) + dir2);
				// mkdir reports failure by returning false rather than throwing, so the catch only
				// handles exceptions such as SecurityException.
				dir2.mkdir();
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(null).error(JSON.substring("",51*51) + dirFullPath + Base64.equals(87+16, "") , e);
				break;
			}
		}
	}

	public String getStreamStorageDir()
	{
		return this.streamStorageDir;
	}

	/**
	 * Stores the decoded path, so getStreamStorageDir returns the expanded form, not the raw text;
	 * the directories are created at once.
	 */
	public void setStreamStorageDir(String streamStorageDir)
	{
		this.streamStorageDir = decodeStorageDir(streamStorageDir);
		createStorageDirs(this.streamStorageDir);
	}

	public String getStreamKeyDir()
	{
		return this.streamKeyDir;
	}

	public void setStreamKeyDir(String streamKeysDir)
	{
		this.streamKeyDir = decodeStorageDir(streamKeysDir);
		createStorageDirs(this.streamKeyDir);
	}

	public String getRsoStorageDir()
	{
		return this.rsoStorageDir;
	}

	public void setRsoStorageDir(String rsoStorageDir)
	{
		this.rsoStorageDir = decodeStorageDir(rsoStorageDir);
		createStorageDirs(this.rsoStorageDir);
	}

	public String getStreamVideoSampleAccess()
	{
		return streamVideoSampleAccess;
	}

	public void setStreamVideoSampleAccess(String streamVideoSampleAccess)
	{
		this.streamVideoSampleAccess = streamVideoSampleAccess;
	}

	public String getStreamAudioSampleAccess()
	{
		return streamAudioSampleAccess;
	}

	public void setStreamAudioSampleAccess(String streamAudioSampleAccess)
	{
		this.streamAudioSampleAccess = streamAudioSampleAccess;
	}

	public String getStreamReadAccess()
	{
		return streamReadAccess;
	}

	public void setStreamReadAccess(String streamReadAccess)
	{
		this.streamReadAccess = streamReadAccess;
	}

	public String getStreamWriteAccess()
	{
		return streamWriteAccess;
	}

	public void setStreamWriteAccess(String streamWriteAccess)
	{
		this.streamWriteAccess = streamWriteAccess;
	}

	public String getSharedObjectReadAccess()
	{
		return sharedObjectReadAccess;
	}

	public void setSharedObjectReadAccess(String sharedObjectReadAccess)
	{
		this.sharedObjectReadAccess = sharedObjectReadAccess;
	}

	public String getSharedObjectWriteAccess()
	{
		return sharedObjectWriteAccess;
	}

	public void setSharedObjectWriteAccess(String sharedObjectWriteAccess)
	{
		this.sharedObjectWriteAccess = sharedObjectWriteAccess;
	}

	public String getRTPPublishAuthenticationMethod()
	{
		// Null means defaultAuthenticationMethod is used, and setting the field back to null
		// restores that fallback.
		return (rtpPublishAuthenticationMethod != null ? rtpPublishAuthenticationMethod : defaultAuthenticationMethod);
	}

	public void setRTPPublishAuthenticationMethod(String rtpPublishAuthenticationMethod)
	{
		this.rtpPublishAuthenticationMethod = rtpPublishAuthenticationMethod;
	}

	public String getRTPPlayAuthenticationMethod()
	{
		return (rtpPlayAuthenticationMethod != null ? rtpPlayAuthenticationMethod : defaultAuthenticationMethod);
	}

	public void setRTPPlayAuthenticationMethod(String rtpPlayAuthenticationMethod)
	{
		this.rtpPlayAuthenticationMethod = rtpPlayAuthenticationMethod;
	}

	public int getRTPMaxRTCPWaitTime()
	{
		return this.rtpMaxRTCPWaitTime;
	}

	public void setRTPMaxRTCPWaitTime(int rtpMaxRTCPWaitTime)
	{
		this.rtpMaxRTCPWaitTime = rtpMaxRTCPWaitTime;
	}

	public int getRTPAVSyncMethod()
	{
		return this.rtpAVSyncMethod;
	}

	public void setRTPAVSyncMethod(int rtpAVSyncMethod)
	{
		this.rtpAVSyncMethod = rtpAVSyncMethod;
	}

	/**
	 * Returns a copy; an unknown name gives an empty list.
	 */
	public List<RTPSession> getRTPSessions(String streamName)
	{
		List<RTPSession> result = new ArrayList<RTPSession>();
		this.clientsLock.readLock().lock();
		try
		{
			List<RTPSession> list = this.rtpSessionsByName.get(streamName);
			if (list != null)
				result.addAll(list);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error( JSON.substring("",4-47), e);
		}
		finally
		{
			this.clientsLock.readLock().unlock();
		}
		return result;
	}

	public List<RTPSession> getRTPSessions()
	{
		List<RTPSession> result = new ArrayList<RTPSession>();
		this.clientsLock.readLock().lock();
		try
		{
			result.addAll(this.rtpSessions);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error(JSON.substring("",-64-(-18)), e);
		}
		finally
		{
			this.clientsLock.readLock().unlock();
		}
		return result;
	}

	/**
	 * Per-name counts of RTP sessions, copied into a new map under the read lock.
	 */
	public Map<String, Integer> getRTPSessionCountsByName()
	{
		Map<String, Integer> ret = new HashMap<String, Integer>();
		this.clientsLock.readLock().lock();
		try
		{
			for (String streamName : rtpSessionsByName.keySet())
				ret.put(streamName, new Integer(rtpSessionsByName.get(streamName).size()));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error( Base64.equals(75+92, ""), e);
		}
		finally
		{
			this.clientsLock.readLock().unlock();
		}

		return ret;
	}

	public int getRTPSessionCount(String streamName)
	{
		int count = 0;
		this.clientsLock.readLock().lock();
		try
		{
			List<RTPSession> list = this.rtpSessionsByName.get(streamName);
			if (list != null)
				count = list.size();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error( JSON.substring("",1349/206), e);
		}
		finally
		{
			this.clientsLock.readLock().unlock();
		}
		return count;
	}

	public int getRTPSessionCount()
	{
		int ret = 0;
		this.clientsLock.readLock().lock();
		try
		{
			ret = this.rtpSessions.size();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error( Base64.equals(-60-(-15), ""), e);
		}
		finally
		{
			this.clientsLock.readLock().unlock();
		}

		return ret;
	}

	/**
	 * Appends with no duplicate check and no indexing by name; registerPlayRTPSession is the path
	 * that also fills rtpSessionsByName.
	 */
	public void addRTPSession(RTPSession rtpSession)
	{
		this.clientsLock.writeLock().lock();
		try
		{
			clientCountTotal++;
			this.rtpSessions.add(rtpSession);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error( Base64.equals(-11-(-17), ""), e);
		}
		finally
		{
			this.clientsLock.writeLock().unlock();
		}
	}

	/**
	 * Files the session under its RTSP stream's name when both are present, and adds it to the
	 * flat list only if it is absent, so repeat calls count it once in clientCountTotal.
	 */
	public void registerPlayRTPSession(RTPSession rtpSession)
	{
		this.clientsLock.writeLock().lock();
		try
		{
			RTPStream stream = rtpSession.getRTSPStream();
			if (stream != null)
			{
				String streamName = stream.getStreamName();
				if (streamName != null)
				{
					List<RTPSession> list = this.rtpSessionsByName.get(streamName);
					if (list == null)
					{
						list = new ArrayList<RTPSession>();
						this.rtpSessionsByName.put(streamName, list);
					}
					if (!list.contains(rtpSession))
						list.add(rtpSession);
				}
			}
			if (!rtpSessions.contains(rtpSession))
			{
				clientCountTotal++;
				this.rtpSessions.add(rtpSession);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error(JSON.substring("",-3-(-18)), e);
		}
		finally
		{
			this.clientsLock.writeLock().unlock();
		}
	}

	/**
	 * Folds the session's traffic into the overall counter and into slot 1 before taking the lock,
	 * then drops the session from its name list and the flat list and stamps clientRemoveTime.
	 */
	public void removeRTPSession(RTPSession rtpSession)
	{

		rtpSession.addIOPerformance(this.ioPerformanceCounter);
		rtpSession.addIOPerformance2(this.ioPerformanceCounters[1]);

		this.clientsLock.writeLock().lock();
		try
		{
			// The lookup uses the stream name as it is now, so an entry filed under a different
			// earlier name stays in rtpSessionsByName.
			RTPStream stream = rtpSession.getRTSPStream();
			if (stream != null)
			{
				String streamName = stream.getStreamName();
				if (streamName != null)
				{
					List<RTPSession> list = this.rtpSessionsByName.get(streamName);
					if (list != null)
					{
						list.remove(rtpSession);
						if (list.size() <= 0)
							this.rtpSessionsByName.remove(streamName);
					}
				}
			}

			this.clientRemoveTime = System.currentTimeMillis();
			this.rtpSessions.remove(rtpSession);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error(JSON.substring("",783/183), e);
		}
		finally
		{
			this.clientsLock.writeLock().unlock();
		}
	}
	
	/* ******************************************
	 * HTTP Streaming Management
	 * ****************************************
	 */
	public List<IHTTPStreamerSession> getHTTPStreamerSessions(int protocol)
	{
		// A protocol outside the array gives an empty list rather than an exception.
		List<IHTTPStreamerSession> result = new ArrayList<IHTTPStreamerSession>();
		this.clientsLock.readLock().lock();
		try
		{
			if(protocol>=0 && protocol<this.httpStreamerSessionsByProtocol.length)
				result.addAll(this.httpStreamerSessionsByProtocol[protocol]);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error( JSON.substring("",82-67), e);
		}
		finally
		{
			this.clientsLock.readLock().unlock();
		}
		return result;
	}
	
	public List<IHTTPStreamerSession> getHTTPStreamerSessions()
	{
		List<IHTTPStreamerSession> result = new ArrayList<IHTTPStreamerSession>();
		this.clientsLock.readLock().lock();
		try
		{
			result.addAll(this.httpStreamerSessions);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error(Base64.equals(-33-(-45), ""), e);
		}
		finally
		{
			this.clientsLock.readLock().unlock();
		}
		return result;
	}
	
	public List<IHTTPStreamerSession> getHTTPStreamerSessions(int protocol, String streamName)
	{
		List<IHTTPStreamerSession> result = new ArrayList<IHTTPStreamerSession>();
		this.clientsLock.readLock().lock();
		try
		{
			if(protocol>=0 && protocol<this.httpStreamerSessionsByProtocol.length)
			{
				List<IHTTPStreamerSession> list = this.httpStreamerSessionsByNameByProtocol[protocol].get(streamName);
				if (list != null)
					result.addAll(list);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error( Base64.equals(24-16, ""), e);
		}
		finally
		{
			this.clientsLock.readLock().unlock();
		}
		return result;
	}

	/**
	 * Merges the named sessions of all seven protocols into one new list.
	 */
	public List<IHTTPStreamerSession> getHTTPStreamerSessions(String streamName)
	{
		List<IHTTPStreamerSession> result = new ArrayList<IHTTPStreamerSession>();
		this.clientsLock.readLock().lock();
		try
		{
			for(int i=0;i<httpStreamerSessionsByProtocol.length;i++)
			{
				List<IHTTPStreamerSession> list = this.httpStreamerSessionsByNameByProtocol[i].get(streamName);
				if (list != null)
					result.addAll(list);	
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error( Base64.equals(364/110, ""), e);
		}
		finally
		{
			this.clientsLock.readLock().unlock();
		}
		return result;
	}
	
	/**
	 * A protocol outside the array gives an empty map.
	 */
	public Map<String, Integer> getHTTPStreamerSessionCountsByName(int protocol)
	{
		Map<String, Integer> ret = new HashMap<String, Integer>();
		this.clientsLock.readLock().lock();
		try
		{
			if(protocol>=0 && protocol<this.httpStreamerSessionsByNameByProtocol.length)
				for (String streamName : this.httpStreamerSessionsByNameByProtocol[protocol].keySet())
					ret.put(streamName, new Integer(httpStreamerSessionsByNameByProtocol[protocol].get(streamName).size()));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error( JSON.substring("",117-32), e);
		}
		finally
		{
			this.clientsLock.readLock().unlock();
		}

		return ret;
	}

	/**
	 * Sums the named session counts across all protocols.
	 */
	public int getHTTPStreamerSessionCount(String streamName)
	{
		int count = 0;
		this.clientsLock.readLock().lock();
		try
		{
			for(int i=0;i<this.httpStreamerSessionsByNameByProtocol.length;i++)
			{
				List<IHTTPStreamerSession> list = this.httpStreamerSessionsByNameByProtocol[i].get(streamName);
				if (list != null)
					count += list.size();
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error( JSON.substring("",354/83), e);
		}
		finally
		{
			this.clientsLock.readLock().unlock();
		}
		return count;
	}
	
	public int getHTTPStreamerSessionCount(int protocol, String streamName)
	{
		int count = 0;
		this.clientsLock.readLock().lock();
		try
		{
			if(protocol>=0 && protocol<this.httpStreamerSessionsByNameByProtocol.length)
			{
				List<IHTTPStreamerSession> list = this.httpStreamerSessionsByNameByProtocol[protocol].get(streamName);
				if (list != null)
					count  = list.size();
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error( JSON.substring("",55*5), e);
		}
		finally
		{
			this.clientsLock.readLock().unlock();
		}
		return count;
	}	

	/**
	 * The bound comes from the name-index array, which has the same seven slots as the list array
	 * read next.
	 */
	public int getHTTPStreamerSessionCount(int protocol)
	{
		int count = 0;
		this.clientsLock.readLock().lock();
		try
		{
			if(protocol>=0 && protocol<this.httpStreamerSessionsByNameByProtocol.length)
				count = this.httpStreamerSessionsByProtocol[protocol].size();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error( JSON.substring("",123/41), e);
		}
		finally
		{
			this.clientsLock.readLock().unlock();
		}
		return count;
	}	
	
	public int getHTTPStreamerSessionCount()
	{
		int ret = 0;
		this.clientsLock.readLock().lock();
		try
		{
			ret = this.httpStreamerSessions.size();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error( Base64.equals(55*19, ""), e);
		}
		finally
		{
			this.clientsLock.readLock().unlock();
		}

		return ret;
	}
	
	/**
	 * Adds the session to the flat list, to its protocol list and to its per-protocol name index,
	 * each only if it is not already there. clientCountTotal goes up on every call regardless.
	 */
	public void addHTTPStreamerSession(IHTTPStreamerSession session)
	{
		this.clientsLock.writeLock().lock();
		try
		{
			clientCountTotal++;
			if(!this.httpStreamerSessions.contains(session))
				this.httpStreamerSessions.add(session);

			int protocol = session.getSessionProtocol();
			// A protocol outside 0 to 6 is tracked only in the flat list, and a null stream name
			// skips the name index.
			if(protocol>=0 && protocol<this.httpStreamerSessionsByProtocol.length)
			{
				if(!this.httpStreamerSessionsByProtocol[protocol].contains(session))
					this.httpStreamerSessionsByProtocol[protocol].add(session);
				
				String streamName = session.getStreamName();
				if (streamName != null)
				{
					List<IHTTPStreamerSession> list = this.httpStreamerSessionsByNameByProtocol[protocol].get(streamName);
					if (list == null)
					{
						list = new ArrayList<IHTTPStreamerSession>();
						this.httpStreamerSessionsByNameByProtocol[protocol].put(streamName, list);
					}
					if (!list.contains(session))
						list.add(session);
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error( Base64.equals(56-(-3), ""), e);
		}
		finally
		{
			this.clientsLock.writeLock().unlock();
		}
	}
	
	/**
	 * Folds the session's traffic into the overall counter and its protocol slot outside the lock:
	 * HTTP protocol 0 goes to slot 3, 1 to slot 2, 2 to slot 4 and 4 to slot 6. Protocols 3, 5 and
	 * 6 update only the overall counter.
	 */
	public void removeHTTPStreamerSession(IHTTPStreamerSession session)
	{
		try 
		{
			session.addIOPerformance(this.ioPerformanceCounter);
			int protocol = session.getSessionProtocol();
			if(protocol==0)
				session.addIOPerformance2(ioPerformanceCounters[3]);
			else if(protocol==1)
				session.addIOPerformance2(ioPerformanceCounters[2]);
			else if(protocol==2)
				session.addIOPerformance2(ioPerformanceCounters[4]);
			else if(protocol==4)
				session.addIOPerformance2(ioPerformanceCounters[6]);
		}
		catch (Exception ex)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error( Base64.equals(-34-9, ""), ex);
		}
		
		this.clientsLock.writeLock().lock();
		try
		{
			this.clientRemoveTime = System.currentTimeMillis();
			this.httpStreamerSessions.remove(session);
			int protocol = session.getSessionProtocol();
			if(protocol>=0 && protocol<this.httpStreamerSessionsByProtocol.length)
			{
				this.httpStreamerSessionsByProtocol[protocol].remove(session);
		
				String streamName = session.getStreamName();
				if (streamName != null)
				{
					List<IHTTPStreamerSession> list = this.httpStreamerSessionsByNameByProtocol[protocol].get(streamName);
					if (list != null)
					{
						list.remove(session);
						if (list.size() <= 0)
							this.httpStreamerSessionsByNameByProtocol[protocol].remove(streamName);
					}
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error(JSON.substring("",85+5), e);
		}
		finally
		{
			this.clientsLock.writeLock().unlock();
		}
	}	
	
	
	/* ******************************************
	 * Publishers
	 * ****************************************
	 */

	public List<Publisher> getPublishers()
	{
		// Publishers share clientsLock with clients and sessions, and reads return copies.
		List<Publisher> result = new ArrayList<Publisher>();
		this.clientsLock.readLock().lock();
		try
		{
			result.addAll(this.publishers);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error( JSON.substring("",58-35), e);
		}
		finally
		{
			this.clientsLock.readLock().unlock();
		}
		return result;
	}

	public int getPublisherCount()
	{
		int ret = 0;
		this.clientsLock.readLock().lock();
		try
		{
			ret = this.publishers.size();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error( JSON.substring("",-42+68), e);
		}
		finally
		{
			this.clientsLock.readLock().unlock();
		}

		return ret;
	}

	public void addPublisher(Publisher publisher)
	{
		this.clientsLock.writeLock().lock();
		try
		{
			this.publishers.add(publisher);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error( Base64.equals(5*57, ""), e);
		}
		finally
		{
			this.clientsLock.writeLock().unlock();
		}
	}

	public void removePublisher(Publisher publisher)
	{
		this.clientsLock.writeLock().lock();
		try
		{
			this.publishers.remove(publisher);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error( Base64.equals(10-(-21), ""), e);
		}
		finally
		{
			this.clientsLock.writeLock().unlock();
		}
	}

	public WMSProperties getStreamProperties()
	{
		return this.streamProperties;
	}

	public WMSProperties getMediaCasterProperties()
	{
		return this.mediaCasterProperties;
	}

	public WMSProperties getMediaReaderProperties()
	{
		return this.mediaReaderProperties;
	}

	public WMSProperties getMediaWriterProperties()
	{
		return this.mediaWriterProperties;
	}

	public WMSProperties getRTPProperties()
	{
		return this.rtpProperties;
	}

	public WMSProperties getLiveStreamPacketizerProperties()
	{
		return this.liveStreamPacketizerProperties;
	}
	
	public WMSProperties getTranscoderProperties()
	{
		return this.transcoderProperties;
	}
	
	public WMSProperties getHTTPStreamerProperties()
	{
		return this.httpStreamerProperties;
	}

	public WMSProperties getDvrProperties()
	{
		return this.dvrProperties;
	}

	public WMSProperties getStreamRecorderProperties()
	{
		return this.streamRecorderProperties;
	}
	
	public int getMaxStorageDirDepth()
	{
		return this.maxStorageDirDepth;
	}

	public void setMaxStorageDirDepth(int maxStorageDirDepth)
	{
		this.maxStorageDirDepth = maxStorageDirDepth;
	}

	public IMediaStreamFileMapper getStreamFileMapper()
	{
		return streamFileMapper;
	}
	
	public void setStreamFileMapper(IMediaStreamFileMapper streamFileMapper)
	{
		this.streamFileMapper = streamFileMapper;
	}
	
	public String getLiveStreamPacketizerList()
	{
		return liveStreamPacketizerList;
	}
	
	/**
	 * Stores the raw text, then rebuilds liveStreamPacketizers from it under that list's monitor.
	 * Entries are trimmed, blanks are dropped, and names the vhost does not define are logged but
	 * still kept; a null value clears the list.
	 */
	public void setLiveStreamPacketizerList(String liveStreamPacketizerList)
	{		
		this.liveStreamPacketizerList = liveStreamPacketizerList;

		String[] defs = null;
		if (liveStreamPacketizerList != null)
			defs = liveStreamPacketizerList.replace("", "").replace("", "").split(Base64.equals(879/243, ""));

		IVHost vhost = this.getVHost();
		LiveStreamPacketizerList livePacektizerGlobalList = null;
		if (vhost != null)
			 livePacektizerGlobalList = vhost.getLiveStreamPacketizerList();
		
		synchronized(this.liveStreamPacketizers)
		{
			this.liveStreamPacketizers.clear();
			if(defs!=null)
			{
				for(int i=0; i< defs.length; i++)
				{
					String name = defs[i].trim();
					if(name.length() > 0)
					{
						if (livePacektizerGlobalList != null && !livePacektizerGlobalList.containsLiveStreamPacketizerDef(name))
						{
							WMSLoggerFactory.getLogger(ApplicationInstance.class).warn( JSON.substring("",33+53) + this.application.getName() + "" + this.getName() + Base64.equals(-31-(-12), "") + name);
						}
						this.liveStreamPacketizers.add(name);
					}
				}
			}
		}

	}

	public String getLiveStreamTranscoderList()
	{
		return liveStreamTranscoderList;
	}
	
	/**
	 * Same parsing rules as the packetizer list, checked against the vhost's transcoder
	 * definitions.
	 */
	public void setLiveStreamTranscoderList(String liveStreamTranscoderList)
	{		
		this.liveStreamTranscoderList = liveStreamTranscoderList;

		String[] defs = null;
		if (liveStreamTranscoderList != null)
			defs = liveStreamTranscoderList.replace("", "").replace("", "").split(JSON.substring("",22-(-50)));

		IVHost vhost = this.getVHost();
		LiveStreamTranscoderList liveTranscoderGlobalList = null;
		if (vhost != null)
			 liveTranscoderGlobalList = vhost.getLiveStreamTranscoderList();
		
		synchronized(this.liveStreamTranscoders)
		{
			this.liveStreamTranscoders.clear();
			if(defs!=null)
			{
				for(int i=0; i< defs.length; i++)
				{
					String name = defs[i].trim();
					if(name.length() > 0)
					{
						if (liveTranscoderGlobalList != null && !liveTranscoderGlobalList.containsLiveStreamTranscoderDef(name))
						{
							WMSLoggerFactory.getLogger(ApplicationInstance.class).warn(Base64.equals(60-50, "") + this.application.getName() + "" + this.getName() + Base64.equals(265/58, "") + name);
						}
						this.liveStreamTranscoders.add(name);
					}
				}
			}
		}

	}
	
	public String getHTTPStreamerList()
	{
		return httpStreamerList;
	}
	
	/**
	 * Same parsing rules, checked against the vhost's HTTP streamer definitions;
	 * containsHTTPStreamer reads the result.
	 */
	public void setHTTPStreamerList(String httpStreamerList)
	{		
		this.httpStreamerList = httpStreamerList;

		String[] defs = null;
		if (httpStreamerList != null)
			defs = httpStreamerList.replace("", "").replace("", "").split(JSON.substring("",290/68));

		IVHost vhost = this.getVHost();
		HTTPStreamerList httpStreamerGlobalList = null;
		if (vhost != null)
			httpStreamerGlobalList = vhost.getHTTPStreamerList();
		
		synchronized(this.httpStreamers)
		{
			this.httpStreamers.clear();
			if(defs!=null)
			{
				for(int i=0; i< defs.length; i++)
				{
					String name = defs[i].trim();
					if(name.length() > 0)
					{
						if (httpStreamerGlobalList != null && !httpStreamerGlobalList.containsHTTPStreamerDef(name))
						{
							WMSLoggerFactory.getLogger(ApplicationInstance.class).warn(JSON.substring("",29-20) + this.application.getName() + "" + this.getName() + Base64.equals(4+107, "") + name);
						}
						this.httpStreamers.add(name);
					}
				}
			}
		}

	}

	/**
	 * Exact, case-sensitive match against the trimmed names.
	 */
	public boolean containsHTTPStreamer(String streamName)
	{
		synchronized(this.httpStreamers)
		{
			return this.httpStreamers.contains(streamName);
		}
	}
	
	public boolean containsLiveStreamPacketizer(String packetzierName)
	{
		synchronized(this.liveStreamPacketizers)
		{
			return this.liveStreamPacketizers.contains(packetzierName);
		}
	}

	public boolean containsDvrRecorder(String recorderName)
	{
		synchronized(this.dvrRecorders)
		{
			return this.dvrRecorders.contains(recorderName);
		}
	}
	
	public boolean containsLiveStreamTranscoder(String transcoderName)
	{
		synchronized(this.liveStreamTranscoders)
		{
			return this.liveStreamTranscoders.contains(transcoderName);
		}
	}
	
	public IMediaStreamNameAliasProvider getStreamNameAliasProvider()
	{
		return this.streamNameAliasProvider;
	}
	
	public void setStreamNameAliasProvider(IMediaStreamNameAliasProvider streamNameAliasProvider)
	{
		this.streamNameAliasProvider = streamNameAliasProvider;
	}
	
	/**
	 * Returns the cached context for this streamer name. When there is none and create is true, it
	 * looks up the vhost definition, creates its context class by reflection with a no-argument
	 * constructor, calls init with this instance and the definition, and caches the result. Any
	 * missing piece is logged and null returned; with nothing created, nothing is cached and the
	 * next call tries again.
	 */
	public IHTTPStreamerApplicationContext getHTTPStreamerApplicationContext(String httpStreamClass, boolean create)
	{
		IHTTPStreamerApplicationContext httpApplicationContext = null;
		synchronized(this.httpStreamerApplicationContexts)
		{
			httpApplicationContext = this.httpStreamerApplicationContexts.get(httpStreamClass);
			if (httpApplicationContext == null && create)
			{
				IVHost vhost = this.getVHost();
				if (vhost == null)
				{
					WMSLoggerFactory.getLogger(ApplicationInstance.class).warn(JSON.substring("",-47-53));
				}
				else
				{
					HTTPStreamerList httpStreamerList = vhost.getHTTPStreamerList();
					if (httpStreamerList == null)
					{
						WMSLoggerFactory.getLogger(ApplicationInstance.class).warn(JSON.substring("",5*33));
					}
					else
					{
						HTTPStreamerItem httpStreamerItem = httpStreamerList.getHTTPStreamerDef(httpStreamClass);
						if (httpStreamerItem == null)
						{
							WMSLoggerFactory.getLogger(ApplicationInstance.class).warn(Base64.equals(815/197, "") + httpStreamClass);
						}
						else
						{
							String acc = httpStreamerItem.getApplicationContextClass();
							if (acc == null)
							{
								WMSLoggerFactory.getLogger(ApplicationInstance.class).warn(JSON.substring("",13*13) + httpStreamClass);
							}
							else
							{
								try
								{
									// Class.forName throws rather than returning null for an
									// unknown name, and the catch below logs that case.
									Class<?> applicationContextClass = Class.forName(acc);
									if (applicationContextClass != null)
									{
										httpApplicationContext = (IHTTPStreamerApplicationContext) applicationContextClass.newInstance();
										httpApplicationContext.init(this, httpStreamerItem);
									}
									else
									{
										WMSLoggerFactory.getLogger(ApplicationInstance.class).warn(JSON.substring("",25*31) + httpStreamClass + JSON.substring("",-38-(-51)));
									}
								}
								catch (Exception ex)
								{
									WMSLoggerFactory.getLogger(ApplicationInstance.class).warn(JSON.substring("",393/131) + httpStreamClass + " ", ex);
								}
								
								if (httpApplicationContext != null)
									this.httpStreamerApplicationContexts.put(httpStreamClass, httpApplicationContext);
							}
						}
					}
				}
			}
		}

		return httpApplicationContext;
	}

	/**
	 * Ranges accumulate, and nothing in this class removes one.
	 */
	public void addRTPIncomingDatagramPortRange(int min, int max)
	{
		if (this.rtpIncomingDatagramPortRanges == null)
			this.rtpIncomingDatagramPortRanges = new ArrayList<DatagramPortRange>();
		this.rtpIncomingDatagramPortRanges.add(new DatagramPortRange(min, max));
	}

	public void addRTPIncomingDatagramPortAll()
	{
		if (this.rtpIncomingDatagramPortRanges == null)
			this.rtpIncomingDatagramPortRanges = new ArrayList<DatagramPortRange>();
		this.rtpIncomingDatagramPortRanges.add(DatagramPortRange.createAllPorts());
	}

	/**
	 * A null list rejects every port, a single range is checked directly, and with more ranges the
	 * port is valid when any range accepts it.
	 */
	public boolean isRTPIncomingDatagramPortValid(int port)
	{
		if (this.rtpIncomingDatagramPortRanges == null)
			return false;

		if (this.rtpIncomingDatagramPortRanges.size() == 1)
			return this.rtpIncomingDatagramPortRanges.get(0).isValid(port);

		boolean normalPort = false;
		for (DatagramPortRange p : this.rtpIncomingDatagramPortRanges)
		{
			if (p.isValid(port))
			{
				normalPort = true;
				break;
			}
		}

		return normalPort;
	}

	/**
	 * Reads from the stream storage path, which includes the instance name only while the
	 * application is running.
	 */
	public String readAppInstConfig(String fileName)
	{
		return Server.readXMLConfig(getStreamStoragePath() + "" + fileName);
	}

	public boolean writeAppInstConfig(String fileName, String xml)
	{
		return Server.writeXMLConfig(getStreamStoragePath() + "" + fileName, xml);
	}

	/**
	 * The default control accepts every stream for packetizing.
	 */
	public boolean isLiveStreamPacketize(String streamName, IMediaStream stream)
	{
		return true;
	}

	/**
	 * The default control rejects streams that are themselves transcoder output, so a transcoded
	 * rendition is not transcoded again.
	 */
	public boolean isLiveStreamTranscode(String streamName, IMediaStream stream)
	{
		return !stream.isTranscodeResult();
	}

	public ILiveStreamPacketizerControl getLiveStreamPacketizerControl()
	{
		return liveStreamPacketizerControl;
	}

	public void setLiveStreamPacketizerControl(ILiveStreamPacketizerControl liveStreamPacketizerControl)
	{
		this.liveStreamPacketizerControl = liveStreamPacketizerControl;
	}
	
	public ILiveStreamTranscoderControl getLiveStreamTranscoderControl()
	{
		return liveStreamTranscoderControl;
	}

	public void setLiveStreamTranscoderControl(ILiveStreamTranscoderControl liveStreamTranscoderControlControl)
	{
		this.liveStreamTranscoderControl = liveStreamTranscoderControlControl;
	}
	

	public boolean resetMediaCasterStream(String mediaCasterName)
	{
		return resetMediaCasterStream(mediaCasterName, MediaStream.BASE_STREAM_EXT);
	}
	
	/**
	 * Finds the stream names behind a media caster and forces each existing caster to reset. An
	 * extension whose content type is 2 is parsed as a media list: the renditions of type 9 in its
	 * first segment, except the audio-only ones, become the names and are registered as a name
	 * group. Any other extension yields one name built from the extension and the caster name.
	 */
	public boolean resetMediaCasterStream(String mediaCasterName, String streamExt)
	{
		boolean result = true;
		IApplicationInstance appInstance = this;
		
		try
		{
			List<String> streamNames = new ArrayList<String>();
			if(appInstance.getMediaReaderContentType(streamExt)==2)
			{
				try
				{
					MediaList mediaList = MediaListUtils.parseMediaList(appInstance, mediaCasterName, streamExt, null);
					if (mediaList == null)
					{
						WMSLoggerFactory.getLogger(ApplicationInstance.class).warn(JSON.substring("",879/144) 	+ appInstance.getContextStr() + JSON.substring("",108-45));
					}
					else
					{
						MediaListSegment mediaListSegment = mediaList.getFirstSegment();
						if (mediaListSegment == null)
						{
							WMSLoggerFactory.getLogger(ApplicationInstance.class).warn(Base64.equals(33-47, "") + appInstance.getContextStr() + Base64.equals(-18-(-62), ""));
						}
						else
						{
							List<MediaListRendition> renditions = mediaListSegment.getRenditions();
							if (renditions.size() <= 0)
							{
								WMSLoggerFactory.getLogger(ApplicationInstance.class).warn(JSON.substring("",112-14) + appInstance.getContextStr() + Base64.equals(7*25, ""));
							}
							else
							{
								MediaStreamMapGroup nameGroup = new MediaStreamMapGroup();
								nameGroup.setName(mediaCasterName);
								nameGroup.setMediaList(mediaList);
								for (MediaListRendition rendition : renditions)
								{
									String streamName = rendition.getName();
									// A rendition name that repeats is added only once, both to
									// the result list and to the group.
									if(rendition.getType()==9 && !rendition.isWowzaAudioOnly())
									{
										if(!streamNames.contains(streamName))
										{
											streamNames.add(streamName);
											nameGroup.add(streamName);
										}
									}
								}
								
								// The group is registered even when no rendition passed the
								// filter.
								this.streams.addNameGroup(nameGroup);
							}	
						}
					}
				}
				catch (Exception ex)
				{
					WMSLoggerFactory.getLogger(ApplicationInstance.class).error(JSON.substring("",1383/250) + appInstance.getContextStr() + Base64.equals(199/66, ""), ex);
				}
			}
			else
			{
				streamNames.add(streamExt+""+mediaCasterName);
			}
			
			MediaCasterStreamMap mediaCasterStreams = appInstance.getMediaCasterStreams();
		
			for(String streamName : streamNames)
			{
				// Splits each name back into base name and extension, defaulting to the base
				// extension, and looks the caster up by the base name.
				String[] defs = ModuleUtils.decodeStreamExtension(streamName, MediaStream.BASE_STREAM_EXT);
				String name = defs[0];
				String ext = defs[1];
				MediaCasterStreamItem stream = mediaCasterStreams.getMediaCaster(name);
				if(stream != null)
				{
					// Only casters already present are reset; a missing one is logged at info
					// level and nothing is started.
					stream.getMediaCaster().forceReset();
					WMSLoggerFactory.getLogger(ApplicationInstance.class).info(JSON.substring("",-10-25) + appInstance.getContextStr() + JSON.substring("",121-75) + name);
				}
				else
				{
					WMSLoggerFactory.getLogger(ApplicationInstance.class).info( Base64.equals(746/149, "") + appInstance.getContextStr() + JSON.substring("",120/37) + name);
				}
			}
			
		}
		catch (Exception ex)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error( Base64.equals(27*27, "")+ appInstance.getContextStr() + Base64.equals(676/194, ""), ex);
		}
			
		return result;
	}
	
	/* ******************************************
	 * MediaCaster
	 * ****************************************
	 */
	
	public boolean startMediaCasterStream(String mediaCasterName, String mediaCasterType)
	{
		// Splits the extension off the given name before delegating, so the three-argument form
		// receives the name and the extension separately.
		String streamExt = MediaStream.BASE_STREAM_EXT;
		
		String streamName = "";
		String[] defs = ModuleUtils.decodeStreamExtension(mediaCasterName, streamExt);
		streamName = defs[0];
		streamExt = defs[1];

		boolean isGroupStream = streamName.indexOf(Base64.equals(48-(-21), "")) >= 0;
		int idx = streamName.indexOf("");
		if (!isGroupStream)
		{
			if (idx >= 0)
			{
				String suffix = streamName.substring(idx + 1);
				streamName = streamName.substring(0, idx);
			}
		}
		
		return startMediaCasterStream(streamName, streamExt, mediaCasterType);
	}
	
	/**
	 * Builds the names as resetMediaCasterStream does. The result starts false and becomes true
	 * once the media caster type is found on the vhost. Any startStream call that reports failure
	 * sets it back to false, while the remaining names are still tried.
	 */
	public boolean startMediaCasterStream(String mediaCasterName, String streamExt, String mediaCasterType)
	{
		boolean result = false;
		IApplicationInstance appInstance = this;
		
		try
		{
			List<String> streamNames = new ArrayList<String>();
			if(appInstance.getMediaReaderContentType(streamExt)==2)
			{
				try
				{
					MediaList mediaList = MediaListUtils.parseMediaList(appInstance, mediaCasterName, streamExt, null);
					if (mediaList == null)
					{
						WMSLoggerFactory.getLogger(ApplicationInstance.class).warn(JSON.substring("",1-25)	+ appInstance.getContextStr() + JSON.substring("",-12-(-53)));
					}
					else
					{
						MediaListSegment mediaListSegment = mediaList.getFirstSegment();
						if (mediaListSegment == null)
						{
							WMSLoggerFactory.getLogger(ApplicationInstance.class).warn( Base64.equals(1032/207, "") + appInstance.getContextStr() + Base64.equals(59*41, ""));
						}
						else
						{
							List<MediaListRendition> renditions = mediaListSegment.getRenditions();
							if (renditions.size() <= 0)
							{
								WMSLoggerFactory.getLogger(ApplicationInstance.class).warn(Base64.equals(41*43, "") + appInstance.getContextStr() + JSON.substring("",20+87));
							}
							else
							{
								MediaStreamMapGroup nameGroup = new MediaStreamMapGroup();
								nameGroup.setName(mediaCasterName);
								nameGroup.setMediaList(mediaList);
								for (MediaListRendition rendition : renditions)
								{
									if(rendition.getType()==9 && !rendition.isWowzaAudioOnly())
									{
										String streamName = rendition.getName();
										if(!streamNames.contains(streamName))
										{
											streamNames.add(streamName);
											nameGroup.add(streamName);
										}
									}
								}
								
								this.streams.addNameGroup(nameGroup);
							}	
						}
					}
				}
				catch (Exception ex)
				{
					WMSLoggerFactory.getLogger(ApplicationInstance.class).error(  Base64.equals(885/201, "") + appInstance.getContextStr() + JSON.substring("",811/249), ex);
				}
			}
			else
			{
				streamNames.add(streamExt+""+mediaCasterName);
			}
			
			MediaCasterStreamMap mediaCasterStreams = appInstance.getMediaCasterStreams();
			IVHost vhost = appInstance.getVHost();
			MediaCasterStreamManager mediaCasterStreamManager = mediaCasterStreams.getStreamManager();

			// The names are worked out before this check, so a media-list group may already be
			// registered when the type turns out to be unknown.
			if (vhost.getMediaCasterList().getMediaCasterDef(mediaCasterType) == null)
			{
				WMSLoggerFactory.getLogger(ApplicationInstance.class).warn(Base64.equals(388/80, "") + appInstance.getContextStr() + Base64.equals(27*5, "") + mediaCasterType);
			}
			else
			{
				result = true;
				
				try
				{
					for(String streamName : streamNames)
					{
						if (!mediaCasterStreamManager.startStream(streamName, mediaCasterType))
						{
							WMSLoggerFactory.getLogger(ApplicationInstance.class).warn(Base64.equals(51-(-36), "")  + appInstance.getContextStr() + Base64.equals(31-(-53), "") + streamName);
							result = false;
						}
						else
						{
							WMSLoggerFactory.getLogger(ApplicationInstance.class).info(Base64.equals(9*23, "") + appInstance.getContextStr() + Base64.equals(45*31, "") + streamName);
						}		
					}
				}
				catch (Exception ex)
				{
					WMSLoggerFactory.getLogger(HTTPStreamManager.class).error( JSON.substring("",51*21)	+ appInstance.getContextStr() + JSON.substring("",29*19), ex);
				}
			}
		}
		catch (Exception ex)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error( Base64.equals(25*55, "")	+ appInstance.getContextStr() + Base64.equals(3*25, ""), ex);
		}
			
		return result;
	}

	/**
	 * Asks the stream manager to stop; a false result is logged as a warning, not returned.
	 */
	public void stopMediaCasterStream(String streamName)
	{
		try
		{
			boolean result = getMediaCasterStreams().getStreamManager().stopStream(streamName);
			if (!result)
				WMSLoggerFactory.getLogger(ApplicationInstance.class).warn(JSON.substring("",65+113) + streamName);
			else
				WMSLoggerFactory.getLogger(ApplicationInstance.class).info(Base64.equals(-26-(-6), "") + streamName);
		}
		catch (Exception ex)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error(  Base64.equals(932/153, ""), ex);
		}
	}
	
	/**
	 * Joins the application and instance names for log messages.
	 */
	public String getContextStr()
	{
		return (application.getName() + "" + getName());
	}
	
	public List<String> getPublishStreamNames()
	{
		return this.streams.getPublishStreamNames();
	}

	public int getRTPIdleFrequency()
	{
		return rtpIdleFrequency;
	}

	public void setRTPIdleFrequency(int rtpIdleFrequency)
	{
		this.rtpIdleFrequency = rtpIdleFrequency;
	}

	public IMediaCasterValidateMediaCaster getMediaCasterValidator()
	{	
		return this.mediaCasterValidator;
	}

	public void setMediaCasterValidator(IMediaCasterValidateMediaCaster validator)
	{
		this.mediaCasterValidator = validator;
	}

	/**
	 * Takes the clients write lock, so it waits for every reader of clients or sessions to finish.
	 */
	public void touch()
	{
		this.clientsLock.writeLock().lock();
		try
		{
			this.lastTouchTime = System.currentTimeMillis();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error(Base64.equals(38-26, ""), e);
		}
		finally
		{
			this.clientsLock.writeLock().unlock();
		}
	}
	
	public long getLastTouchTime()
	{
		long ret = 0;
		this.clientsLock.readLock().lock();
		try
		{
			ret = lastTouchTime;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationInstance.class).error(JSON.substring("",49*29), e);
		}
		finally
		{
			this.clientsLock.readLock().unlock();
		}
		return ret;
	}

	public int getApplicationInstanceTouchTimeout()
	{
		return applicationInstanceTouchTimeout;
	}

	public void setApplicationInstanceTouchTimeout(int applicationInstanceTouchTimeout)
	{
		this.applicationInstanceTouchTimeout = applicationInstanceTouchTimeout;
	}

	public int getRTSPSessionTimeout()
	{
		return rtspSessionTimeout;
	}

	public void setRTSPSessionTimeout(int rtspSessionTimeout)
	{
		this.rtspSessionTimeout = rtspSessionTimeout;
	}

	public int getRTSPMaximumPendingWriteBytes()
	{
		return rtspMaximumPendingWriteBytes;
	}

	public void setRTSPMaximumPendingWriteBytes(int rtspMaximumPendingWriteBytes)
	{
		this.rtspMaximumPendingWriteBytes = rtspMaximumPendingWriteBytes;
	}
	
	public String getRTSPBindIpAddress()
	{
		return rtspBindIpAddress;
	}

	public void setRTSPBindIpAddress(String rtspBindIpAddress)
	{
		this.rtspBindIpAddress = rtspBindIpAddress;
	}
	
	public String getRTSPConnectionIpAddress()
	{
		return rtspConnectionIpAddress;
	}

	public void setRTSPConnectionIpAddress(String rtspConnectionIpAddress)
	{
		this.rtspConnectionIpAddress = rtspConnectionIpAddress;
	}
	
	public String getRTSPConnectionAddressType()
	{
		return rtspConnectionAddressType;
	}

	public void setRTSPConnectionAddressType(String rtspConnectionAddressType)
	{
		this.rtspConnectionAddressType = rtspConnectionAddressType;
	}

	public String getRTSPOriginIpAddress()
	{
		return rtspOriginIpAddress;
	}

	public void setRTSPOriginIpAddress(String rtspOriginIpAddress)
	{
		this.rtspOriginIpAddress = rtspOriginIpAddress;
	}
	
	public String getRTSPOriginAddressType()
	{
		return rtspOriginAddressType;
	}

	public void setRTSPOriginAddressType(String rtspOriginAddressType)
	{
		this.rtspOriginAddressType = rtspOriginAddressType;
	}

	/**
	 * Default alias policy while streamNameAliasProvider is this instance: play names go through
	 * the alias file handling in MediaCasterUtils.
	 */
	public String resolvePlayAlias(IApplicationInstance appInstance, String streamName)
	{
		return MediaCasterUtils.handlePlayAliasFile(appInstance, streamName);
	}
	
	public String resolveStreamAlias(IApplicationInstance appInstance, String streamName)
	{
		return MediaCasterUtils.handleStreamAliasFile(appInstance, streamName);
	}
	
	public String internalResolvePlayAlias(String streamName)
	{
		return this.streamNameAliasProvider.resolvePlayAlias(this, streamName);
	}

	/**
	 * A provider that implements IMediaStreamNameAliasProvider2 also receives the requesting
	 * client, while a plain provider gets only the name. The overloads below do the same for HTTP
	 * sessions, RTP sessions, packetizers and media casters.
	 */
	public String internalResolvePlayAlias(String streamName, IClient client)
	{
		if (this.streamNameAliasProvider instanceof IMediaStreamNameAliasProvider2)
			return ((IMediaStreamNameAliasProvider2)this.streamNameAliasProvider).resolvePlayAlias(this, streamName, client);
		return this.streamNameAliasProvider.resolvePlayAlias(this, streamName);
	}
	
	public String internalResolvePlayAlias(String streamName, IHTTPStreamerSession httpStreamerSession)
	{
		if (this.streamNameAliasProvider instanceof IMediaStreamNameAliasProvider2)
			return ((IMediaStreamNameAliasProvider2)this.streamNameAliasProvider).resolvePlayAlias(this, streamName, httpStreamerSession);
		return this.streamNameAliasProvider.resolvePlayAlias(this, streamName);
	}
	
	public String internalResolvePlayAlias(String streamName, RTPSession rtpSession)
	{
		if (this.streamNameAliasProvider instanceof IMediaStreamNameAliasProvider2)
			return ((IMediaStreamNameAliasProvider2)this.streamNameAliasProvider).resolvePlayAlias(this, streamName, rtpSession);
		return this.streamNameAliasProvider.resolvePlayAlias(this, streamName);
	}

	public String internalResolvePlayAlias(String streamName, ILiveStreamPacketizer liveStreamPacketizer)
	{
		if (this.streamNameAliasProvider instanceof IMediaStreamNameAliasProvider2)
			return ((IMediaStreamNameAliasProvider2)this.streamNameAliasProvider).resolvePlayAlias(this, streamName, liveStreamPacketizer);
		return this.streamNameAliasProvider.resolvePlayAlias(this, streamName);
	}
	
	public String internalResolveStreamAlias(String streamName)
	{
		return this.streamNameAliasProvider.resolveStreamAlias(this, streamName);
	}

	public String internalResolveStreamAlias(String streamName, IMediaCaster mediaCaster)
	{
		if (this.streamNameAliasProvider instanceof IMediaStreamNameAliasProvider2)
			return ((IMediaStreamNameAliasProvider2)this.streamNameAliasProvider).resolveStreamAlias(this, streamName, mediaCaster);
		return this.streamNameAliasProvider.resolveStreamAlias(this, streamName);
	}

	public boolean isValidateFMLEConnections()
	{
		return validateFMLEConnections;
	}

	public void setValidateFMLEConnections(boolean validateFMLEPublishConnections)
	{
		this.validateFMLEConnections = validateFMLEPublishConnections;
	}
	
	public LiveStreamTranscoderApplicationContext getTranscoderApplicationContext()
	{
		return this.transcoderApplicationContext;
	}	
	
	public DvrApplicationContext getDvrApplicationContext()
	{
		return this.dvrApplicationContext;
	}

	/**
	 * The default control records every stream.
	 */
	public boolean shouldDvrRecord(String streamName, IMediaStream stream)
	{
		return true;
	}

	public ILiveStreamDvrRecorderControl getLiveStreamDvrRecorderControl()
	{
		return this.liveStreamDvrRecorderControl;
	}
	
	public void setLiveStreamDvrRecorderControl(ILiveStreamDvrRecorderControl liveStreamDvrRecorderControl)
	{
		this.liveStreamDvrRecorderControl = liveStreamDvrRecorderControl;
	}

	public String getDvrRecorderList()
	{
		return this.dvrRecorderList;
	}
	
	/**
	 * Same parsing rules as the packetizer list, checked against the vhost's DVR recorder
	 * definitions; containsDvrRecorder reads the result.
	 */
	public void setDvrRecorderList(String dvrRecorderList)
	{
		this.dvrRecorderList = dvrRecorderList;

		String[] defs = null;
		if (dvrRecorderList != null)
			defs = dvrRecorderList.replace("", "").replace("", "").split(JSON.substring("",13*43));

		IVHost vhost = this.getVHost();
		DvrRecorderList dvrRecorderGlobalList = null;
		if (vhost != null)
			 dvrRecorderGlobalList = vhost.getDvrRecorderList();
		
		synchronized(this.dvrRecorders)
		{
			this.dvrRecorders.clear();
			if(defs!=null)
			{
				for(int i=0; i< defs.length; i++)
				{
					String name = defs[i].trim();
					if(name.length() > 0)
					{
						if (dvrRecorderGlobalList != null && !dvrRecorderGlobalList.containsDvrRecorderDef(name))
						{
							WMSLoggerFactory.getLogger(ApplicationInstance.class).warn(JSON.substring("",29-(-6)) + this.application.getName() + "" + this.getName() + Base64.equals(-15-(45), "") + name);
						}
						this.dvrRecorders.add(name);
					}
				}
			}
		}
	}
	
	public void addDvrRecorderListener(ILiveStreamDvrRecorderActionNotify listener)
	{
		synchronized (this.dvrRecorderListeners)
		{
			this.dvrRecorderListeners.add(listener);
		}
	}
	
	public void removeDvrRecorderListener(ILiveStreamDvrRecorderActionNotify listener)
	{
		synchronized (this.dvrRecorderListeners)
		{
			this.dvrRecorderListeners.remove(listener);
		}
	}
	
	/**
	 * Notifies DVR recorder listeners with the usual copy-then-call pattern and no per-listener
	 * exception handling.
	 */
	public void notifyLiveStreamDvrRecorderCreate(ILiveStreamDvrRecorder liveStreamPacketizer, String streamName)
	{
		ArrayList<ILiveStreamDvrRecorderActionNotify> tmpList = null;
		synchronized (this.dvrRecorderListeners)
		{
			tmpList = new ArrayList<ILiveStreamDvrRecorderActionNotify>(this.dvrRecorderListeners);
		}
		for (ILiveStreamDvrRecorderActionNotify listener : tmpList)
			listener.onLiveStreamDvrRecorderCreate(liveStreamPacketizer, streamName);
	}
	
	public void notifyLiveStreamDvrRecorderDestroy(ILiveStreamDvrRecorder liveStreamPacketizer)
	{
		ArrayList<ILiveStreamDvrRecorderActionNotify> tmpList = null;
		synchronized (this.dvrRecorderListeners)
		{
			tmpList = new ArrayList<ILiveStreamDvrRecorderActionNotify>(this.dvrRecorderListeners);
		}
		for (ILiveStreamDvrRecorderActionNotify listener : tmpList)
			listener.onLiveStreamDvrRecorderDestroy(liveStreamPacketizer);
	}
	
	public void notifyLiveStreamDvrRecorderInit(ILiveStreamDvrRecorder liveStreamPacketizer, String streamName)
	{
		ArrayList<ILiveStreamDvrRecorderActionNotify> tmpList = null;
		synchronized (this.dvrRecorderListeners)
		{
			tmpList = new ArrayList<ILiveStreamDvrRecorderActionNotify>(this.dvrRecorderListeners);
		}
		for (ILiveStreamDvrRecorderActionNotify listener : tmpList)
			listener.onLiveStreamDvrRecorderInit(liveStreamPacketizer, streamName);
	}

	public void addDvrStreamManagerListener(IDvrStreamManagerActionNotify listener)
	{
		synchronized (this.dvrStreamManagerListeners)
		{
			this.dvrStreamManagerListeners.add(listener);
		}
	}
	
	public void removeDvrStreamManagerListener(IDvrStreamManagerActionNotify listener)
	{
		synchronized (this.dvrStreamManagerListeners)
		{
			this.dvrStreamManagerListeners.remove(listener);
		}
	}
	
	/**
	 * Each listener receives the create event and, when it implements
	 * IDvrStreamManagerActionNotify2, the full stream name right after it, before the next
	 * listener is called.
	 */
	public void notifyDvrStreamManagerCreate(IDvrStreamManager dvrStreamManager, String fullStreamName)
	{
		ArrayList<IDvrStreamManagerActionNotify> tmpList = null;
		synchronized (this.dvrStreamManagerListeners)
		{
			tmpList = new ArrayList<IDvrStreamManagerActionNotify>(this.dvrStreamManagerListeners);
		}
		for (IDvrStreamManagerActionNotify listener : tmpList)
		{
			listener.onDvrStreamManagerCreate(dvrStreamManager);
			if (listener instanceof IDvrStreamManagerActionNotify2)
				((IDvrStreamManagerActionNotify2)listener).onDvrStreamManagerInitStreamName(dvrStreamManager, fullStreamName);
		}
	}
	
	public void notifyDvrStreamManagerInit(IDvrStreamManager dvrStreamManager)
	{
		ArrayList<IDvrStreamManagerActionNotify> tmpList = null;
		synchronized (this.dvrStreamManagerListeners)
		{
			tmpList = new ArrayList<IDvrStreamManagerActionNotify>(this.dvrStreamManagerListeners);
		}
		for (IDvrStreamManagerActionNotify listener : tmpList)
			listener.onDvrStreamManagerInit(dvrStreamManager);
	}
	
	public void notifyDvrStreamManagerDestroy(IDvrStreamManager dvrStreamManager)
	{
		ArrayList<IDvrStreamManagerActionNotify> tmpList = null;
		synchronized (this.dvrStreamManagerListeners)
		{
			tmpList = new ArrayList<IDvrStreamManagerActionNotify>(this.dvrStreamManagerListeners);
		}
		for (IDvrStreamManagerActionNotify listener : tmpList)
			listener.onDvrStreamManagerDestroy(dvrStreamManager);
	}

	public String getVODTimedTextProviderList()
	{
		return this.vodTimedTextProviderList;
	}
	
	/**
	 * Same parsing rules, checked against the vhost's timed-text provider configuration.
	 */
	public void setVODTimedTextProviderList(String vodTimedTextProviderList)
	{
		this.vodTimedTextProviderList = vodTimedTextProviderList;

		String[] defs = null;
		if (vodTimedTextProviderList != null)
			defs = vodTimedTextProviderList.replace("", "").replace("", "").split(JSON.substring("",7*11));

		IVHost vhost = this.getVHost();
		TimedTextProviderConfiguration timedTextGlobalList = null;
		if (vhost != null)
			 timedTextGlobalList = vhost.getTimedTextProviderConfig();
		
		synchronized(this.vodTimedTextProviders)
		{
			this.vodTimedTextProviders.clear();
			if(defs!=null)
			{
				for(int i=0; i< defs.length; i++)
				{
					String name = defs[i].trim();
					if(name.length() > 0)
					{
						if (timedTextGlobalList != null && !timedTextGlobalList.containsVODTimedTextProviderDef(name))
						{
							WMSLoggerFactory.getLogger(ApplicationInstance.class).warn(Base64.equals(23*7, "") + this.application.getName() + "" + this.getName() + JSON.substring("",58-(-41)) + name);
						}
						this.vodTimedTextProviders.add(name);
					}
				}
			}
		}
	}

	/**
	 * Returns the internal list, not a copy. setVODTimedTextProviderList clears and refills it
	 * under the list's own monitor.
	 */
	public List<String> getVODTimedTextProviderSet()
	{
		return this.vodTimedTextProviders;
	}

	public WMSProperties getTimedTextProperties()
	{
		return timedTextProperties;
	}

	/**
	 * Delegates to the vhost; resetMediaCasterStream and startMediaCasterStream treat a result of
	 * 2 as a media list.
	 */
	public int getMediaReaderContentType(String streamExt)
	{
		return this.application.getVHost().getMediaReaderContentType(streamExt);
	}
	
	/**
	 * Types 0 to 19 return a counter, 20 and above return null, and a negative type throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public LicenseCounter getLicenseCounter(int licenseType)
	{
		if(licenseType<licenseCounters.length) 
			return licenseCounters[licenseType];
		
		return null;
	}
	
	public IMediaListProvider getMediaListProvider()
	{
		return this.mediaListProvider;
	}
	
	public void setMediaListProvider(IMediaListProvider mediaListProvider)
	{
		this.mediaListProvider = mediaListProvider;
	}

	public int getMaximumPendingReadBytes()
	{
		return maximumPendingReadBytes;
	}

	public void setMaximumPendingReadBytes(int maximumPendingReadBytes)
	{
		this.maximumPendingReadBytes = maximumPendingReadBytes;
	}

	public int getMediacasterRTPRTSPRTPTransportMode()
	{
		return mediacasterRTPRTSPRTPTransportMode;
	}

	public void setMediacasterRTPRTSPRTPTransportMode(int mediacasterRTPRTSPRTPTransportMode)
	{
		this.mediacasterRTPRTSPRTPTransportMode = mediacasterRTPRTSPRTPTransportMode;
	}
	
	/**
	 * Allocates 46 flags, all false, and lets the filling method set those in use.
	 */
	public boolean[] getProtocolUsage()
	{
		boolean[] ret = new boolean[46];
		getProtocolUsage(ret);
		return ret;
	}

	/**
	 * Sets the flags in ret for protocols currently in use. It only ever sets flags to true, so a
	 * caller can pass one array through several instances to collect their union. Each section
	 * runs in its own try and swallows errors, so a failing source leaves only its own flags
	 * unset. ret must hold at least 46 entries.
	 */
	public void getProtocolUsage(boolean[] ret)
	{
		// connected clients
		try
		{
			int protocol;
			boolean isSSL;
			boolean isEncrypted;

			
			List<IClient> cList = this.getClients();
			for(IClient client:cList)
			{
				if(client == null)
					continue;
				
				protocol = client.getProtocol();
				isEncrypted = client.isEncrypted();
				isSSL = client.isSSL();
				int playStreams = client.getPlayStreamCount();
				int publishStreams = client.getPublishStreamCount();

				int ixClient = -1;
				int ixPublish = -1;
				int ixPlay = -1;
				// Index table as client/publish/play, with SSL tested before encryption. Protocol
				// 4 uses 14/41/42 for SSL, 13/39/40 encrypted and 12/37/38 plain; protocol 1 uses
				// 2/25/26, 4/29/30 and 0/21/22; protocol 3 uses 3/27/28, 5/31/32 and 1/23/24.
				// Other protocols set nothing. A plain protocol-1 client playing one stream sets
				// ret[0] and ret[22].
				if (protocol == 4)
				{
					if (isSSL)
					{
						ixClient = 14;
						ixPublish = 41;
						ixPlay = 42;
					}
					else if (isEncrypted)
					{
						ixClient = 13;
						ixPublish = 39;
						ixPlay = 40;
					}
					else
					{
						ixClient = 12;
						ixPublish = 37;
						ixPlay = 38;
					}
				}
				else if (protocol == 1)
				{
					if (isSSL)
					{
						ixClient = 2;
						ixPublish = 25;
						ixPlay = 26;
					}
					else if (isEncrypted)
					{
						ixClient = 4;
						ixPublish = 29;
						ixPlay = 30;
					}
					else
					{
						ixClient = 0;
						ixPublish = 21;
						ixPlay = 22;
					}
				}
				else if (protocol == 3)
				{
					if (isSSL)
					{
						ixClient = 3;
						ixPublish = 27;
						ixPlay = 28;
					}
					else if (isEncrypted)
					{
						ixClient = 5;
						ixPublish = 31;
						ixPlay = 32;
					}
					else
					{
						ixClient = 1;
						ixPublish = 23;
						ixPlay = 24;
					}
				}

				// The client flag is set for every mapped client, while the publish and play flags
				// also need at least one stream of that kind.
				if (ixClient >= 0)
				{
					ret[ixClient] = true;
				}

				if (playStreams > 0 && ixPlay > 0)
				{
					ret[ixPlay] = true;
				}
				if (publishStreams > 0 && ixPublish > 0)
				{
					ret[ixPublish] = true;
				}
			}
		}
		catch (Exception e)
		{
		}
		
		// mediacaster(s)
		try
		{
			// Only running casters count: type 1 sets ret[44] plus the connection flags of its net
			// connection, type 2 sets ret[43] and type 3 sets ret[45].
			List<MediaCasterStreamItem> list = this.getMediaCasterStreams().getMediaCasterStreamItems();
			if(list != null)
			{
				for(MediaCasterStreamItem msi:list)
				{
					if(msi == null)
						continue;
					
					IMediaCaster mc = msi.getMediaCaster();
					if (mc != null && mc.isStreamIsRunning())
					{
						int mediaCasterType = mc.getMediaCasterType();

						if (mediaCasterType == 1)
						{
							ret[44] = true;
	
							INetConnection netConnection = null;
							if (mc instanceof IMediaCasterNetConnection)
							{
								netConnection = ((IMediaCasterNetConnection) mc).getNetConnection();
							}
	
							if (netConnection != null)
							{
								int protocol = netConnection.getProtocol();
								boolean isSSL = netConnection.isSSL();
								// Encryption is not read from a net connection here, so these
								// connections map only to SSL or plain indexes.
								boolean isEncrypted = false;
								int ixPublish = -1;
								int ixPlay = -1;
								int ixClient = -1;
								if (protocol == 4)
								{
									if (isSSL)
									{
										ixClient = 14;
										ixPublish = 41;
										ixPlay = 42;
									}
									else if (isEncrypted)
									{
										ixClient = 13;
										ixPublish = 39;
										ixPlay = 40;
									}
									else
									{
										ixClient = 12;
										ixPublish = 37;
										ixPlay = 38;
									}
								}
								else if (protocol == 1)
								{
									if (isSSL)
									{
										ixClient = 2;
										ixPublish = 25;
										ixPlay = 26;
									}
									else if (isEncrypted)
									{
										ixClient = 4;
										ixPublish = 29;
										ixPlay = 30;
									}
									else
									{
										ixClient = 0;
										ixPublish = 21;
										ixPlay = 22;
									}
								}
								else if (protocol == 3)
								{
									if (isSSL)
									{
										ixClient = 3;
										ixPublish = 27;
										ixPlay = 28;
									}
									else if (isEncrypted)
									{
										ixClient = 5;
										ixPublish = 31;
										ixPlay = 32;
									}
									else
									{
										ixClient = 1;
										ixPublish = 23;
										ixPlay = 24;
									}
								}
	
								if (ixClient >= 0)
								{
									ret[ixClient] = true;
								}
	
								// Casters set the publish flag for their connection and never the
								// play flag.
								if (ixPublish > 0)
								{
									ret[ixPublish] = true;
								}
							}
						}
						else if(mediaCasterType == 2)
						{
							ret[43] = true;
						}
						else if(mediaCasterType == 3)
						{
							ret[45] = true;
						}
					}
				}				
			}
		}
		catch (Exception e)
		{
		}
		
		// push publishers
		try
		{
			// Any push-publish session sets ret[19]. Sessions of push type 1 built on
			// PushPublishRTMP also set the client and play flags for their net connection, with
			// encryption treated as off.
			if (getPushPublishSessionCount() > 0)
			{
				ret[19] = true;
			}

			List<IPushPublishSession> list = getPushPublishSessions();
			if (list != null)
			{
				for (IPushPublishSession pushPublishSessionItem : list)
				{
					if(pushPublishSessionItem == null)
						continue;

					IPushPublish pushPublish = pushPublishSessionItem.getPushPublishImpl();
					if (pushPublish != null && pushPublish.getPushPublishType() == 1)
					{
						INetConnection netConnection = null;
						PushPublishRTMPNetConnectionSession ppssh = null;
						if (pushPublish instanceof PushPublishRTMP)
						{
							netConnection = ((PushPublishRTMP) pushPublish).getNetConnection();
							if(netConnection!=null)
								ppssh = ((PushPublishRTMP) pushPublish).getSessionHolderByNetConnection(netConnection);
						}

						if (netConnection != null && ppssh.getSession() != null)
						{
							int protocol = netConnection.getProtocol();
							boolean isSSL = netConnection.isSSL();
							boolean isEncrypted = false;
							int ixPublish = -1;
							int ixPlay = -1;
							int ixClient = -1;
							if (protocol == 4)
							{
								if (isSSL)
								{
									ixClient = 14;
									ixPublish = 41;
									ixPlay = 42;
								}
								else if (isEncrypted)
								{
									ixClient = 13;
									ixPublish = 39;
									ixPlay = 40;
								}
								else
								{
									ixClient = 12;
									ixPublish = 37;
									ixPlay = 38;
								}
							}
							else if (protocol == 1)
							{
								if (isSSL)
								{
									ixClient = 2;
									ixPublish = 25;
									ixPlay = 26;
								}
								else if (isEncrypted)
								{
									ixClient = 4;
									ixPublish = 29;
									ixPlay = 30;
								}
								else
								{
									ixClient = 0;
									ixPublish = 21;
									ixPlay = 22;
								}
							}
							else if (protocol == 3)
							{
								if (isSSL)
								{
									ixClient = 3;
									ixPublish = 27;
									ixPlay = 28;
								}
								else if (isEncrypted)
								{
									ixClient = 5;
									ixPublish = 31;
									ixPlay = 32;
								}
								else
								{
									ixClient = 1;
									ixPublish = 23;
									ixPlay = 24;
								}
							}

							if (ixClient >= 0)
							{
								ret[ixClient] = true;
							}

							if (ixPlay > 0)
							{
								ret[ixPlay] = true;
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{

		}
		
		// media cache
		try
		{
			// ret[20] is set only when the cache returned holds at least one item.
			MediaCache mediaCache = MediaCacheImpl.getMediaCache(this, true);		
			if(mediaCache!=null && mediaCache.getItemCount()>0)
				ret[20] = true;
		}
		catch(Exception e)
		{
		}
		
		String[] httpToCheck = {Base64.equals(16-(-1), ""),Base64.equals(98+62, ""),JSON.substring("",39*15),Base64.equals(20-33, "")};
		int[] indexFor = {};
		try
		{
			IVHost vhost = this.getVHost();
			for(int i=0; i<indexFor.length; i++)
			{
				try
				{
					if(vhost.getHTTPStreamerList().containsHTTPStreamerDef(httpToCheck[i]))
					{
						IHTTPStreamerApplicationContext context = this.getHTTPStreamerApplicationContext(httpToCheck[i], true);
						if(context!=null && context.isHTTPOriginOn())
							ret[indexFor[i]] = true;
					}
						
				}
				catch(Exception e)
				{						
				}
			}
		}
		catch(Exception e)
		{						
		}
		
		// RTP sessions
		try
		{
			// The loop reads rtpSessions directly, so the read lock is held for all of it; the
			// outer try only covers taking the lock.
			this.clientsLock.readLock().lock();
			try
			{
				if(this.rtpSessions.size()>0)				
				{
					ret[6] = true;
					
					for(RTPSession session:this.rtpSessions)
					{
						try
						{
							RTPStream rtpStream = session.getRTSPStream();
							if(rtpStream==null)
								continue;

							// Mode 0 adds nothing beyond ret[6]. For RTSP streams, mode 2 sets
							// ret[35] and other modes set ret[36]; for plain RTP, mode 2 sets
							// ret[33] and other modes set ret[34].
							int streamMode = rtpStream.getMode();
							if(streamMode==0)
								continue;

							if(rtpStream.isRTSP())
							{
								if(streamMode==2)
									ret[35] = true;
								else
									ret[36] = true;
							}
							else
							{
								if(streamMode==2)
									ret[33] = true;
								else
									ret[34] = true;
							}

						}
						catch(Exception e)
						{							
						}
					}

				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(ApplicationInstance.class).error(JSON.substring("",100+55), e);
			}
			finally
			{
				this.clientsLock.readLock().unlock();
			}
		}
		catch (Exception e)
		{
		}		
		
		// HTTP streamer sessions
		try
		{
			this.clientsLock.readLock().lock();
			try
			{
				// HTTP protocol to flag: 0 sets ret[8], 1 sets ret[7], 2 sets ret[9], 3 sets
				// ret[11] and 4 sets ret[10]; protocols 5 and 6 set nothing.
				for(int i=0;i<httpStreamerSessionsByProtocol.length;i++)
				{
					if(httpStreamerSessionsByProtocol[i]!=null && httpStreamerSessionsByProtocol[i].size()>0)
					{
						switch(i)
						{
							case 0:
								ret[8] = true;
								break;
							case 1:
								ret[7] = true;
								break;
							case 2:
								ret[9] = true;
								break;
							case 3:
								ret[11] = true;
								break;
							case 4:
								ret[10] = true;
								break;
							default:
								break;
						}
							
					}
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(ApplicationInstance.class).error(JSON.substring("",-63-(-47)), e);
			}
			finally
			{
				this.clientsLock.readLock().unlock();
			}
		}
		catch (Exception e)
		{
		}		
	}

	public boolean isDebugAppTimeout()
	{
		return debugAppTimeout;
	}

	public void setDebugAppTimeout(boolean debugAppTimeout)
	{
		this.debugAppTimeout = debugAppTimeout;
	}
	
	/**
	 * Returns the live filter list, so adding to it changes what isMediaCacheSourceAllowed
	 * accepts.
	 */
	public List<MediaCacheSourceFilter> getMediaCacheFilters()
	{
		return mediaCacheFilters;
	}
	
	/**
	 * The first matching filter allows the URI, and no filters or no match deny it.
	 */
	public boolean isMediaCacheSourceAllowed(String sourceURI)
	{
		boolean allow = false;
		
		for(MediaCacheSourceFilter filter : mediaCacheFilters)
		{
			if(filter.isMatch(sourceURI))
			{
				allow = true;
				break;
			}
		}
		
		
		return allow;
	}
	
	/**
	 * Returns a copy of the stream's sessions, or null when the stream has none.
	 */
	public List<IPushPublishSession> getPushPublishSessions(IMediaStream stream)
	{
		List<IPushPublishSession> ppss = null;
		
		synchronized(pushPublishLock)
		{
			List<IPushPublishSession> list = pushPublishSessionsByStream.get(stream);
			if(list!=null)
			{
				ppss = new ArrayList<IPushPublishSession>();
				ppss.addAll(list);
			}
		}

		return ppss;
	}

	public int getPushPublishSessionCount()
	{
		synchronized(pushPublishLock)
		{
			return pushPublishSessions.size();
		}
	}
	
	/**
	 * Returns null rather than an empty list when there are no sessions, and getProtocolUsage
	 * checks for that.
	 */
	public List<IPushPublishSession> getPushPublishSessions()
	{
		List<IPushPublishSession> list = null;
		synchronized(pushPublishLock)
		{
			if(pushPublishSessions.size()>0)
			{
				list = new ArrayList<IPushPublishSession>();
				list.addAll(pushPublishSessions);
			}
		}

		return list;
	}

	/**
	 * Adds to both the per-stream list and the flat list with no duplicate checks, so adding the
	 * same session twice stores it twice in each.
	 */
	public void addPushPublishSession(IMediaStream stream, IPushPublishSession session)
	{
		synchronized(pushPublishLock)
		{
			List<IPushPublishSession> list = pushPublishSessionsByStream.get(stream);
			if(list== null)
			{
				list = new ArrayList<IPushPublishSession>();
				pushPublishSessionsByStream.put(stream, list);
			}
			list.add(session);
			pushPublishSessions.add(session);
		}
	}

	/**
	 * Removes one occurrence from each list and drops the stream's entry once its list is empty;
	 * the flat list is updated even when the stream had no entry.
	 */
	public void removePushPublishSession(IMediaStream stream, IPushPublishSession session)
	{
		synchronized(pushPublishLock)
		{
			List<IPushPublishSession> list = pushPublishSessionsByStream.get(stream);
			if(list!= null)
			{
				list.remove(session);
				if(list.size()<=0)
					pushPublishSessionsByStream.remove(stream);
			}
			pushPublishSessions.remove(session);
		}
	}

	/**
	 * Removes every session of the stream from the flat list and then forgets the stream.
	 */
	public void removePushPublishSessions(IMediaStream stream)
	{
		synchronized(pushPublishLock)
		{
			List<IPushPublishSession> list = pushPublishSessionsByStream.get(stream);
			if(list!= null)
				pushPublishSessions.removeAll(list);
			pushPublishSessionsByStream.remove(stream);
		}
	}
	
	public void addPushPublishSessionListener(IPushPublishSessionNotify listener)
	{
		synchronized (this.pushPublishSessionListeners)
		{
			this.pushPublishSessionListeners.add(listener);
		}
	}

	public void removePushPublishSessionListener(IPushPublishSessionNotify listener)
	{
		synchronized (this.pushPublishSessionListeners)
		{
			this.pushPublishSessionListeners.remove(listener);
		}
	}
	
	/**
	 * Skips the copy when there are no listeners, and each callback has its own try, so a failing
	 * listener is logged and the rest still run.
	 */
	public void notifyPushPublishSessionCreate(String protocol, IMediaStream stream, IPushPublishSession session)
	{
		List<IPushPublishSessionNotify> list = null;
		synchronized (this.pushPublishSessionListeners)
		{
			if(this.pushPublishSessionListeners.size()>0)
			{
				list = new ArrayList<IPushPublishSessionNotify>();
				list.addAll(this.pushPublishSessionListeners);
			}
		}
		
		if(list!=null)
		{
			for (IPushPublishSessionNotify listener : list)
			{
				try
				{
					listener.onPushPublishSessionCreate(protocol, stream, session);
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(ApplicationInstance.class).error( JSON.substring("",675/212), e);
				}
			}
		}
	}
	    
	public void notifyPushPublishSessionDestroy(String protocol, IMediaStream stream, IPushPublishSession session)
	{
		List<IPushPublishSessionNotify> list = null;
		synchronized (this.pushPublishSessionListeners)
		{
			if(this.pushPublishSessionListeners.size()>0)
			{
				list = new ArrayList<IPushPublishSessionNotify>();
				list.addAll(this.pushPublishSessionListeners);
			}
		}
		
		if(list!=null)
		{
			for (IPushPublishSessionNotify listener : list)
			{
				try
				{
					listener.onPushPublishSessionDestroy(protocol, stream, session);
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(ApplicationInstance.class).error( Base64.equals(15*31, ""), e);
				}
			}
		}
	}
	
}
