/*
 * Represents one virtual host. It owns the host's clients and loaded applications, its per-host
 * configuration lists, the acceptors bound to its host ports, and its connection and license
 * counters. The clients and applications maps share one read-write lock, applicationLock, which
 * every reader and writer of those maps takes. Construct it once Server.getInstance() is ready,
 * call setServer, then call init, which loads configuration before starting the watchdog, pools
 * and idle workers; shutdown reverses this. The watchdog calls doWatchdog to time out clients,
 * unload empty applications and run context housekeeping, while inner validator and notifier
 * classes gate and count connections and licenses.
 */
package com.lanteza.wms.vhost;

import com.lanteza.io.IOScheduler;
import com.lanteza.util.Base64;
import com.lanteza.util.ElapsedTimer;
import com.lanteza.util.FileUtils;
import com.lanteza.util.IFasterByteArrayOutputStream;
import com.lanteza.util.IOPerformanceCounter;
import com.lanteza.util.JSON;
import com.lanteza.util.NoMBean;
import com.lanteza.util.RandomIdGenerator;
import com.lanteza.util.StringUtils;
import com.lanteza.util.URLUtils;
import com.lanteza.wms.admin.AdminServerNotifier;
import com.lanteza.wms.application.Application;
import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.IApplicationNotify;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.authentication.AuthenticationList;
import com.lanteza.wms.bootstrap.Bootstrap;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.client.ClientID;
import com.lanteza.wms.client.ConnectionCounter;
import com.lanteza.wms.client.ConnectionCounterSimple;
import com.lanteza.wms.client.ConnectionHolder;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.client.IConnectionNotify;
import com.lanteza.wms.client.IConnectionValidator;
import com.lanteza.wms.client.ILicenseNotify;
import com.lanteza.wms.client.ILicenseValidator;
import com.lanteza.wms.client.LicenseCounter;
import com.lanteza.wms.client.LicenseHolder;
import com.lanteza.wms.dvr.model.DvrStoreList;
import com.lanteza.wms.http.IHTTPProvider;
import com.lanteza.wms.http.streammanager.HTTPStreamManager;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerContext;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerList;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerAdapter;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;
import com.lanteza.wms.livestreamrecord.manager.ILiveStreamRecordManager;
import com.lanteza.wms.livestreamrecord.manager.LiveStreamRecordManager;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacache.impl.MediaCacheImpl;
import com.lanteza.wms.mediacache.model.MediaCache;
import com.lanteza.wms.mediacaster.MediaCasterConnection;
import com.lanteza.wms.mediacaster.MediaCasterID;
import com.lanteza.wms.mediacaster.MediaCasterList;
import com.lanteza.wms.mediacaster.MediaCasterSettings;
import com.lanteza.wms.mediacaster.MediaCasterStreamManager;
import com.lanteza.wms.medialist.MediaList;
import com.lanteza.wms.medialist.MediaListRendition;
import com.lanteza.wms.medialist.MediaListSegment;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.netconnection.NetConnectionConnection;
import com.lanteza.wms.netconnection.NetConnectionID;
import com.lanteza.wms.pushpublish.model.PushPublishContext;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.transport.RTPUDPDatagramConfig;
import com.lanteza.wms.rtp.transport.UDPTransportManager;
import com.lanteza.wms.rtsp.RTSPRequestMessage;
import com.lanteza.wms.server.IServer;
import com.lanteza.wms.server.RtmpRequestMessage;
import com.lanteza.wms.server.RtmpSessionInfo;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.stream.MediaReaderItem;
import com.lanteza.wms.stream.MediaReaderList;
import com.lanteza.wms.stream.MediaStream;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.MediaStreamMapGroup;
import com.lanteza.wms.stream.MediaWriterList;
import com.lanteza.wms.stream.livedvr.DvrRecorderList;
import com.lanteza.wms.stream.livepacketizer.LiveStreamPacketizerList;
import com.lanteza.wms.stream.livetranscoder.LiveStreamTranscoderList;
import com.lanteza.wms.timedtext.cea608.CEACaptionConversionContext;
import com.lanteza.wms.timedtext.model.TimedTextProviderConfiguration;
import com.lanteza.wms.transcoder.vod.TranscoderVODContext;
import com.lanteza.wms.util.AuthenticationUtils;
import com.lanteza.wms.util.DvrUtils;
import com.lanteza.wms.util.HTTPStreamerConfigUtils;
import com.lanteza.wms.util.IIdleWorkerNotify;
import com.lanteza.wms.util.IdleWorkersUtil;
import com.lanteza.wms.util.LiveStreamPacketizerUtils;
import com.lanteza.wms.util.LiveStreamTranscoderUtils;
import com.lanteza.wms.util.MediaCasterUtils;
import com.lanteza.wms.util.MediaListUtils;
import com.lanteza.wms.util.MediaReaderUtils;
import com.lanteza.wms.util.MediaWriterUtils;
import com.lanteza.wms.util.ModuleUtils;
import com.lanteza.wms.util.PushPublishUtils;
import com.lanteza.wms.util.RTPUtils;
import com.lanteza.wms.util.StreamUtils;
import com.lanteza.wms.util.TimedTextProvidersUtils;
import com.lanteza.wms.util.VHostUtils;

import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReadWriteLock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReentrantReadWriteLock;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.mina.common.IoAcceptor;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;
import org.apache.mina.transport.socket.nio.SocketAcceptor;

public class VHost implements IVHost, IVHostHTTPStreamerRequestValidator, IVHostRTSPRequestValidator
{

	public static final String XMLFILE_RESOURCE_PREFIX = "";
	public static final String XMLFILE_RESOURCE_PATH = "";

	public static final String AUTHENTICATION_XML = "";
	public static final String STREAMS_XML = "";
	public static final String MEDIAREADERS_XML = "";
	public static final String MEDIAWRITERS_XML = "";
	public static final String MP3TAGS_XML = "";
	public static final String CEACAPTIONCONVERSION_XML = "";
	public static final String HTTPSTREAMERS_XML = "";
	public static final String LIVESTREAMPACKETIZERS_XML = "";
	public static final String LIVESTREAMTRANSCODERS_XML = "";
	public static final String DVR_XML = "";
	public static final String VHOST_XML = "";
	public static final String MEDIACASTERS_XML = "";
	public static final String RTP_XML = "";
	public static final String STARTUPSTREAMS_XML = "";
	public static final String TIMEDTEXTPROVIDERS_XML = "";

	public static final String MEDIACACHESOURCETEMPLATES_XML = "";

	public static final String HOSTPORTTEMPLATES_XML = "";

	public static final String PUSHPUBLISHPROFILES_XML = "";

	public static final int NETCONNECTIONS_IDLE_FREQUENCY_DEFAULT = 250;
	/**
	 * Default for unidentifiedSessionTimeout, in the milliseconds that closeUnidentifiedSessions
	 * compares against System.currentTimeMillis differences. With 30000, the sweep runs at most
	 * once every 15000 ms, which is half the timeout.
	 */
	public static final int UNIDENTIFIED_SESSION_TIMEOUT_DEFAULT = 30000;

	/**
	 * Validator installed on each of the vhost's license counters in the constructor. It unmasks
	 * the key in place, applies this vhost's per-type limit, and then asks the server-wide
	 * validator. A license is granted only when both agree.
	 */
	class LicenseValidator implements ILicenseValidator
	{
		private VHost vhost = null;

		public LicenseValidator(VHost vhost)
		{
			this.vhost = vhost;
		}

		@Override
		public boolean validateLicense(LicenseCounter counter, LicenseHolder holder, byte[] key)
		{
			// Each key byte is XORed with a mask byte taken from a BigInteger in
			// MediaStreamBase.sinfo, shifted by two positions. With a 4-byte mask, key[3] uses
			// mask[(3+2)%4], which is mask[1]. The caller's array is changed, so the server
			// validator below sees the unmasked key.
			byte[] mask = ((BigInteger) MediaStreamBase.sinfo.get(Base64.equals(30 - 9, ""))).toByteArray();
			for (int i = 0; i < key.length; i++)
			{
				key[i] ^= mask[(i + 2) % mask.length];
			}
			int licenseType = counter.getLicenseType();
			// current is the count before this license is granted, which is why the test below
			// uses >= rather than >.
			long current = vhost.getLicenseCounter(licenseType).getCurrent();
			boolean isAllowed = true;
			switch (licenseType)
			{
				case 1:
				{
					// enforce the concurrent transcode limit
					int maximumConcurrentTranscodes = vhost.getLiveStreamTranscoderList().getMaximumConcurrentTranscodes();
					// A limit of 0 or less means unlimited. With a maximum of 4 and 4 transcodes
					// running, 4 >= 4 refuses the fifth; with 3 running, it is allowed.
					if (maximumConcurrentTranscodes > 0 && current >= maximumConcurrentTranscodes)
					{
						isAllowed = false;
					}
					break;
				}
				default:
					break;
			}
			// The server validator is evaluated first, so it runs on every request, even when the
			// local limit has already refused. vhost.server must have been set through setServer
			// with a Server instance, or the cast and the call fail.
			return ((Server) vhost.server).getLicenseValidator().validateLicense(counter, holder, key) && isAllowed;
		}
	}

	/**
	 * Validator for connections that combines the server-wide decision with this vhost's own
	 * connectionLimit. The key is unmasked the same way as in LicenseValidator, with a mask offset
	 * of two.
	 */
	class ConnectionValidator implements IConnectionValidator
	{
		private VHost vhost = null;

		public ConnectionValidator(VHost vhost)
		{
			this.vhost = vhost;
		}

		@Override
		public boolean validateConnection(ConnectionCounter counter, ConnectionHolder holder, byte[] key)
		{
			byte[] mask = ((BigInteger) MediaStreamBase.sinfo.get(Base64.equals(571 / 123, ""))).toByteArray();
			for (int i = 0; i < key.length; i++)
			{
				key[i] ^= mask[(i + 2) % mask.length];
			}
			// The server validator is called before the local limit is checked, so it always sees
			// the request, but its answer is ignored once the local limit is reached.
			boolean validateConnection = ((Server) vhost.server).getConnectionValidator().validateConnection(counter, holder, key);
			int connectionLimit = vhost.getConnectionLimit();
			// A limit of 0 or less disables the local check. With a limit of 100 and 100
			// connections counted, the new connection is refused and the admin server is told
			// about the client, if there is one.
			if (connectionLimit > 0 && vhost.getConnectionCounter().getCurrent() >= connectionLimit)
			{
				// The notification is best effort: any exception is dropped, so the refusal is
				// still returned.
				try
				{
					IClient client = holder.getClient();
					if (client != null)
					{
						AdminServerNotifier.sendConnectionLicenseLimit(client, Base64.equals(5 * 13, ""));
					}
				}
				catch (Exception e)
				{
				}
				return false;
			}
			return validateConnection;
		}
	}

	/**
	 * Listener attached to every license counter of each application that getApplication creates.
	 * It mirrors accept, reject and disconnect events into the vhost's counter for the same
	 * license type. It then checks the key that counter hands back and ends the process on a
	 * mismatch.
	 */
	class LicenseNotifier implements ILicenseNotify
	{
		private VHost vhost = null;
		private byte[] referenceKey = null;

		public LicenseNotifier(VHost vhost)
		{
			this.vhost = vhost;
			// The reference key is a private copy of ModuleConnect.lc XORed with a mask at offset
			// 11; copying first leaves the shared array unchanged. It is computed once per
			// notifier and never modified afterwards.
			referenceKey = new byte[ModuleConnect.lc.length];
			System.arraycopy(ModuleConnect.lc, 0, referenceKey, 0, ModuleConnect.lc.length);
			byte[] mask = ((BigInteger) MediaStreamBase.sinfo.get(JSON.substring("", 86 + 50))).toByteArray();
			for (int i = 0; i < referenceKey.length; i++)
			{
				referenceKey[i] ^= mask[(i + 11) % mask.length];
			}
		}

		// exits the process if the key returned by the counter does not match
		private final void verifyKey(byte[] key)
		{
			// The loop runs over ModuleConnect.lc.length, so the key must be at least that long;
			// every callback below allocates exactly that length. The key is XORed with a second
			// mask at offset 8 and compared with referenceKey byte by byte.
			byte[] mask = ((BigInteger) MediaStreamBase.sinfo.get(JSON.substring("", 118 + 29))).toByteArray();
			for (int i = 0; i < ModuleConnect.lc.length; i++)
			{
				key[i] ^= mask[(i + 8) % mask.length];
				if (key[i] != referenceKey[i])
				{
					WMSLoggerFactory.getLogger(null).error(Base64.equals(32 - -27, "") + key[i] + "" + referenceKey[i]);
					// Any byte mismatch logs both byte values and ends the JVM through System.exit
					// with status 0; the remaining bytes are not checked.
					System.exit(0);
				}
			}
		}

		@Override
		public void onAcceptLicense(LicenseCounter counter, LicenseHolder holder, Date date, long time)
		{
			// A fresh copy is made for each event because the counter and verifyKey both modify
			// the array in place. Passing referenceKey itself would corrupt it for later events.
			byte[] key = new byte[ModuleConnect.lc.length];
			System.arraycopy(referenceKey, 0, key, 0, ModuleConnect.lc.length);
			// getLicenseCounter returns null for a type of 20 or more, which would throw here. The
			// application counters wired up in getApplication use types 0 to 19.
			vhost.getLicenseCounter(counter.getLicenseType()).incrementAccept(holder, date, time, key);
			verifyKey(key);
		}

		@Override
		public void onRejectLicense(LicenseCounter counter, LicenseHolder holder, int reason, Date date, long time)
		{
			byte[] key = new byte[ModuleConnect.lc.length];
			System.arraycopy(referenceKey, 0, key, 0, ModuleConnect.lc.length);
			vhost.getLicenseCounter(counter.getLicenseType()).incrementReject(holder, reason, date, time, key);
			verifyKey(key);
		}

		@Override
		public void onDisconnect(LicenseCounter counter, LicenseHolder holder, boolean flag, Date date, long time)
		{
			byte[] key = new byte[ModuleConnect.lc.length];
			System.arraycopy(referenceKey, 0, key, 0, ModuleConnect.lc.length);
			vhost.getLicenseCounter(counter.getLicenseType()).decrement(holder, flag, date, time, key);
			verifyKey(key);
		}
	}

	/**
	 * Same pattern as LicenseNotifier, applied to connections. Each application's connection
	 * counter gets one of these. Every event is copied into the vhost's total counter, with the
	 * key check, and into the simple per-type counter.
	 */
	class ConnectionNotifier implements IConnectionNotify
	{
		private VHost vhost = null;
		private byte[] referenceKey = null;

		public ConnectionNotifier(VHost vhost)
		{
			this.vhost = vhost;
			referenceKey = new byte[ModuleConnect.lc.length];
			System.arraycopy(ModuleConnect.lc, 0, referenceKey, 0, ModuleConnect.lc.length);
			// The reference key is derived as in LicenseNotifier, with offset 11, but from this
			// class's own mask.
			byte[] mask = ((BigInteger) MediaStreamBase.sinfo.get(Base64.equals(141 / 31, ""))).toByteArray();
			for (int i = 0; i < referenceKey.length; i++)
			{
				referenceKey[i] ^= mask[(i + 11) % mask.length];
			}
		}

		// exits the process if the key returned by the counter does not match
		private final void verifyKey(byte[] key)
		{
			byte[] mask = ((BigInteger) MediaStreamBase.sinfo.get(Base64.equals(62 + 117, ""))).toByteArray();
			for (int i = 0; i < ModuleConnect.lc.length; i++)
			{
				key[i] ^= mask[(i + 8) % mask.length];
				if (key[i] != referenceKey[i])
				{
					WMSLoggerFactory.getLogger(null).error(Base64.equals(100 - 87, "") + key[i] + "" + referenceKey[i]);
					System.exit(0);
				}
			}
		}

		@Override
		public void onAcceptConnection(ConnectionCounter counter, ConnectionHolder holder, Date date, long time)
		{
			byte[] key = new byte[ModuleConnect.lc.length];
			System.arraycopy(referenceKey, 0, key, 0, ModuleConnect.lc.length);
			vhost.connectionCounter.incrementAccept(holder, date, time, key);
			// connectionCountersByType has eight entries, so holder.getConnectionType() must be 0
			// to 7. A larger type throws before verifyKey runs, after the total counter has
			// already been updated.
			VHost.this.connectionCountersByType[holder.getConnectionType()].incrementAccept(holder, date, time);
			verifyKey(key);
		}

		@Override
		public void onRejectConnection(ConnectionCounter counter, ConnectionHolder holder, int reason, Date date, long time)
		{
			byte[] key = new byte[ModuleConnect.lc.length];
			System.arraycopy(referenceKey, 0, key, 0, ModuleConnect.lc.length);
			vhost.connectionCounter.incrementReject(holder, reason, date, time, key);
			VHost.this.connectionCountersByType[holder.getConnectionType()].incrementReject(holder, reason, date, time);
			verifyKey(key);
		}

		@Override
		public void onDisconnect(ConnectionCounter counter, ConnectionHolder holder, boolean flag, Date date, long time)
		{
			byte[] key = new byte[ModuleConnect.lc.length];
			System.arraycopy(referenceKey, 0, key, 0, ModuleConnect.lc.length);
			// Disconnects decrement both counters, so the per-type figures move together with the
			// total.
			vhost.connectionCounter.decrement(holder, flag, date, time, key);
			VHost.this.connectionCountersByType[holder.getConnectionType()].decrement(holder, flag, date, time);
			verifyKey(key);
		}
	}

	/**
	 * Clients by id. Every get, put and remove on this map happens under applicationLock, and
	 * callers that walk it copy the keys first.
	 */
	private Map<Integer, IClient> clients = new HashMap<Integer, IClient>();
	/**
	 * Loaded applications by name, raw-typed. It holds Application instances and is guarded by
	 * applicationLock, like clients.
	 */
	private Map applications = new HashMap();
	private ClientID clientIdGenerator = new ClientID(100);
	/**
	 * Both generators are seeded with 100 and are only advanced inside a block synchronized on the
	 * generator itself.
	 */
	private NetConnectionID netConnectionIdGenerator = new NetConnectionID(100);
	private MediaCasterID mediaCasterIdGenerator = new MediaCasterID(100);

	/**
	 * Milliseconds since the last touch after which checkClientTimeout kills a client that is not
	 * waiting for IO.
	 */
	private int clientTimeout = 90000;
	private int clientIdleFrequency = 250;
	private int rtpIdleFrequency = 1000;
	private int netConnectionIdleFrequency = NETCONNECTIONS_IDLE_FREQUENCY_DEFAULT;
	private int applicationTimeout = 6000;
	private int pingTimeout = 12000;
	private int validationFrequency = 8000;
	private int maximumPendingWriteBytes = 0;
	private int maximumPendingReadBytes = 524288;
	private int maximumSetBufferTime = 0;
	private int idleWorkerCount = 4;
	private int idleCheckFrequency = 100;
	private int idleMinimumWaitTime = 5;
	private int keepAliveTimeout = 2000;
	private int unidentifiedSessionTimeout = UNIDENTIFIED_SESSION_TIMEOUT_DEFAULT;
	/**
	 * Time of the last unidentified-session sweep. -1 means none has run yet, so the first
	 * watchdog pass always sweeps.
	 */
	private long lastSessionCheckTime = -1L;

	/**
	 * 0 means init creates no vhost-local transport pool, and getTransportThreadPool returns the
	 * server's pool. coreHandlerPoolSize below works the same way for the handler pool.
	 */
	private int coreTransportPoolSize = 0;

	private int coreHandlerPoolSize = 0;

	/**
	 * Only read by init, which passes it to ioScheduler.init.
	 */
	private int fileIOPoolSize = 20;

	private VHostWatchdog watchdog = null;

	private HostPortList hostPorts = new HostPortList();
	private HostPort adminInterfaceHostPort = null;
	private int netConnectionProcessorCount = 2;
	private HostPortConfig netConnectionHostPortConfig = new HostPortConfig();
	private MediaCasterSettings mediaCasterSettings = new MediaCasterSettings();
	private MediaCasterList mediaCasterList = new MediaCasterList();
	private AuthenticationList authenticationList = new AuthenticationList();

	/**
	 * Maps each HostPort to a small map holding its acceptor and handler. Every access except the
	 * read in closeHostPort is synchronized on this map.
	 */
	private Map acceptors = new HashMap();
	private StreamList streamTypes = new StreamList();
	private MediaReaderList mediaReaders = new MediaReaderList();
	private MediaWriterList mediaWriters = new MediaWriterList();

	private String homePath = null;
	protected WMSProperties properties = new WMSProperties();
	protected WMSProperties managerProperties = new WMSProperties();

	private ThreadPool transportThreadPool = null;
	private ThreadPool handlerThreadPool = null;

	private String name;

	private NetConnectionConnection netConnectionConnection = null;
	private MediaCasterConnection mediaCasterConnection = null;

	private Set<IApplicationNotify> applicationListeners = new HashSet<IApplicationNotify>();
	private Set<IAcceptorNotify> acceptorListeners = new HashSet<IAcceptorNotify>();

	/**
	 * Started by init with fileIOPoolSize and terminated by shutdown, which then sets the field to
	 * null.
	 */
	private IOScheduler ioScheduler = new IOScheduler();
	private IOPerformanceCounter ioPerformanceCounter = new IOPerformanceCounter();
	/**
	 * Per-type IO counters, eight entries, created in the constructor together with
	 * connectionCountersByType.
	 */
	private IOPerformanceCounter ioPerformanceCounters[] = new IOPerformanceCounter[8];

	private ConnectionCounter connectionCounter = new ConnectionCounter();
	/**
	 * One license counter for each type 0 to 19, all sharing licenseValidator. getLicenseCounter
	 * returns null past the end.
	 */
	private LicenseCounter licenseCounters[] = new LicenseCounter[20];
	private LicenseValidator licenseValidator = new LicenseValidator(this);

	private ConnectionCounterSimple connectionCountersByType[] = new ConnectionCounterSimple[8];
	private ConnectionValidator connectionValidator = new ConnectionValidator(this);

	private IServer server = null;
	private ElapsedTimer runningTimer = new ElapsedTimer();
	private int connectionLimit = 0;

	public Map mp3TagMap = new HashMap();
	public CEACaptionConversionContext ceaCaptionConversionContext = new CEACaptionConversionContext();

	/**
	 * One lock for both clients and applications. shutdown holds its write lock while calling
	 * killClient and unloadApplication, which take it again, so the lock must allow the holding
	 * thread to reenter.
	 */
	private WMSReadWriteLock applicationLock = new WMSReentrantReadWriteLock();
	private boolean removeApplications = true;
	private IdleWorkersUtil idleWorkers = null;

	/**
	 * Holds this vhost's network sessions. killClient, killRTSPSession and
	 * closeUnidentifiedSessions all search it.
	 */
	private VHostSessionMap vHostSessionMap = new VHostSessionMap(this);

	private String byteArrayOutputStreamBaseClassPath = "";
	/**
	 * Class resolved from byteArrayOutputStreamBaseClassPath by its setter; null when the lookup
	 * failed.
	 */
	private Class outputStreamClass = null;

	/**
	 * These contexts are built with this vhost. init starts the RTP and HTTP streamer contexts,
	 * shutdown stops those two and the VOD transcoder context, and doWatchdog runs the
	 * housekeeping of all three.
	 */
	private RTPContext rtpContext = new RTPContext(this);
	private HTTPStreamerContext httpStreamerContext = new HTTPStreamerContext(this);
	private TranscoderVODContext transcoderVODContext = new TranscoderVODContext(this);

	private RTPUDPDatagramConfig rtpDatagramConfigIncoming = new RTPUDPDatagramConfig();
	private RTPUDPDatagramConfig rtpDatagramConfigOutgoing = new RTPUDPDatagramConfig();

	private boolean shuttingDown = false;

	/**
	 * Source of client ids for getClient, taken from the server in the constructor; removeClient
	 * gives ids back to it.
	 */
	private RandomIdGenerator clientIdGenerator2 = null;
	private Properties dynamicLogProperties = null;

	private UDPTransportManager udpTransportManager = new UDPTransportManager();

	private HTTPStreamerList httpStreamerList = new HTTPStreamerList();
	private Map<String, IHTTPStreamerAdapter> httpStreamerAdapters = new HashMap<String, IHTTPStreamerAdapter>();

	private LiveStreamPacketizerList liveStreamPacketizerList = new LiveStreamPacketizerList();
	
	private LiveStreamTranscoderList liveStreamTranscoderList = new LiveStreamTranscoderList();
	
	private TimedTextProviderConfiguration timedTextProviderConfig = new TimedTextProviderConfiguration();

	private DvrRecorderList dvrRecorderList = new DvrRecorderList();
	private List<StartupStream> startupStreams = new ArrayList<StartupStream>();
	/**
	 * Pause in milliseconds between starting consecutive startup streams; 0 starts them back to
	 * back. init may replace it from a property.
	 */
	private int startupStreamsDelayTime = 0;
	private ILiveStreamRecordManager liveStreamRecordManager = new LiveStreamRecordManager();

	private boolean startStartupStreams = true;

	/**
	 * Both request validators default to this vhost's own implementations further down and can be
	 * replaced through their setters.
	 */
	private IVHostHTTPStreamerRequestValidator httpStreamerRequestValidator = this;
	/**
	 * Maximum length, in characters, of both the path part and the file-name part checked by
	 * validateHTTPStreamerRequest. rtspMaxPathLen does the same for RTSP.
	 */
	private int httpStreamerMaxPathLen = 2048;

	private int rtspMaxPathLen = 2048;
	private IVHostRTSPRequestValidator rtspRequestValidator = this;

	private PushPublishContext pushPublishContext = new PushPublishContext(this);

	private DvrStoreList dvrStoreList = new DvrStoreList();

	public VHost(String name)
	{
		// Needs Server.getInstance() to be ready, because the client id source comes from it. The
		// output stream class is resolved here, the per-type counters are created, and every
		// license counter gets this vhost's validator before any application can use it.
		this.name = name;
		netConnectionConnection = new NetConnectionConnection(this);
		mediaCasterConnection = new MediaCasterConnection(this);
		idleWorkers = new IdleWorkersUtil();
		clientIdGenerator2 = Server.getInstance().getClientIdGenerator();
		setByteArrayOutputStreamBaseClassPath(Base64.equals(559 / 108, ""));

		// One loop fills both per-type arrays, which works only while both keep eight entries.
		// Resizing one without the other leaves nulls or indexes past the end.
		for (int i = 0; i < ioPerformanceCounters.length; i++)
		{
			ioPerformanceCounters[i] = new IOPerformanceCounter();
			connectionCountersByType[i] = new ConnectionCounterSimple();
		}

		for (int i = 0; i < licenseCounters.length; i++)
		{
			licenseCounters[i] = new LicenseCounter(i);
			licenseCounters[i].setLicenseValidator(licenseValidator);
		}

		// Runs last, so the plugin receives a vhost whose counters are already built.
		this.loadWinMediaPlugin();
	}

	/**
	 * Loads an optional plugin class by name, creates it through its no-argument constructor and
	 * calls one of its methods with this vhost. Every failure, including a missing class, is
	 * swallowed, so the vhost runs without the plugin.
	 */
	private final void loadWinMediaPlugin()
	{
		// lookup plugin
		try
		{
			Class winMediaClass = Class.forName(Base64.equals(120 + 60, ""));
			if (winMediaClass != null)
			{
				Object winMediaInstance = winMediaClass.newInstance();
				if (winMediaInstance != null)
				{
					Method method = winMediaClass.getMethod(JSON.substring("", 1231 / 198), new Class[] { IVHost.class });
					if (method != null)
					{
						method.invoke(winMediaInstance, new Object[] { this });
						// The instance and class are stored only after the call succeeds. If
						// anything throws earlier, invokeWinMediaMethod finds nothing and does
						// nothing.
						properties.put(Base64.equals(246 / 40, ""), winMediaInstance);
						properties.put(Base64.equals(23 * 55, ""), winMediaClass);
					}
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Calls a public no-argument method by name on the stored plugin instance. Without a stored
	 * class or instance it returns at once, and any reflection error is swallowed.
	 */
	private final void invokeWinMediaMethod(String methodName)
	{
		try
		{
			Class winMediaClass = (Class) properties.get(JSON.substring("", 72 + 97));
			if (winMediaClass != null)
			{
				Object winMediaInstance = properties.get(Base64.equals(4 - 12, ""));
				if (winMediaInstance != null)
				{
					Method method = winMediaClass.getMethod(methodName, new Class[] {});
					if (method != null)
						method.invoke(winMediaInstance, new Object[] {});
				}
			}
		}
		catch (Exception e)
		{

		}
	}

	public void initWinMedia()
	{
		// Called at the end of init. startWinMedia and stopWinMedia below forward to the plugin
		// the same way.
		invokeWinMediaMethod(JSON.substring("", 55 * 5));
	}

	public void startWinMedia()
	{
		invokeWinMediaMethod(JSON.substring("", 87 + 97));
	}

	public void stopWinMedia()
	{
		invokeWinMediaMethod(JSON.substring("", 39 - -18));
	}

	/**
	 * Must be called before any connection or license is validated, because both validators cast
	 * this field to Server.
	 */
	@NoMBean
	public void setServer(IServer server)
	{
		this.server = server;
	}

	@Override
	@NoMBean
	public void init(String appHomePath)
	{
		// The home path is stored before loadConfigFiles runs, since every local config path is
		// built from it.
		homePath = normalizeHomePath(appHomePath);

		// Configuration is loaded before the watchdog, pools and idle workers start, so sizes and
		// frequencies set during loading are the values read below.
		loadConfigFiles();

		loadLoggingConfig();

		// Initialize the watchdog
		watchdog = new VHostWatchdog(this, 500);
		watchdog.setName(JSON.substring("", 429 / 87));
		// A daemon thread, so a running watchdog does not keep the JVM alive.
		watchdog.setDaemon(true);
		watchdog.start();

		ioScheduler.init(fileIOPoolSize);

		// A pool is created only for a positive size; otherwise the getters fall back to the
		// server's shared pools.
		if (coreTransportPoolSize > 0)
		{
			transportThreadPool = new ThreadPool(this, JSON.substring("", -48 - -7) + name);
			transportThreadPool.init(coreTransportPoolSize);
		}

		if (coreHandlerPoolSize > 0)
		{
			handlerThreadPool = new ThreadPool(this, Base64.equals(459 / 81, "") + name);
			handlerThreadPool.init(coreHandlerPoolSize);
		}

		// Idle worker settings are copied from the fields just before the workers start.
		idleWorkers.setWorkerCount(getIdleWorkerCount());
		idleWorkers.setPollFreq(getIdleCheckFrequency());
		idleWorkers.setMinimumWaitTime(getIdleMinimumWaitTime());
		idleWorkers.start();

		udpTransportManager.init(this);

		rtpContext.init();
		
		httpStreamerContext.init();
		
		liveStreamRecordManager.init(this);
		
		// The current startupStreamsDelayTime serves as the default, so a missing property keeps
		// the value already set.
		startupStreamsDelayTime = properties.getPropertyInt(Base64.equals(-24 - 45, ""), startupStreamsDelayTime);
		
		this.initWinMedia();
	}

	public boolean isHomePathAppPath()
	{
		// True only when the server is not configured from a URL and homePath names the same File
		// as the server home. File.equals compares path names, so two spellings of one directory
		// count as different.
		boolean result = false;
		if (!Bootstrap.isServerURLConfig())
		{
			String serverHome = Bootstrap.getServerHome(1);
			result = (new File(homePath).equals(new File(serverHome)));
		}
		return result;
	}

	private final void loadLoggingConfig()
	{
		// Per-vhost logging is skipped when the vhost lives in the server home, which leaves the
		// server's logging in place.
		boolean isInitializeVHostLogging = (!this.isHomePathAppPath());
		if (isInitializeVHostLogging)
		{
			String loggerSettingsFile = this.homePath + File.separatorChar + JSON.substring("", 3 * 17) + File.separatorChar + JSON.substring("", 41 * 17);
			// A local logging file takes priority. Only when there is none is the configuration
			// fetched from the config URL, with the vhost name passed as a parameter. With neither
			// source, nothing changes.
			if ((new File(loggerSettingsFile)).exists())
			{
				WMSLoggerFactory.initializeLogging(URLUtils.pathToFileURL(loggerSettingsFile), this);
			}
			else if (Bootstrap.getConfigURL() != null)
			{
				WMSLoggerFactory.initializeLogging(URLUtils.appendParamsToUrl(Bootstrap.getConfigURL(), JSON.substring("", 231 / 50) + URLUtils.encodeValue(this.getName()) + Base64.equals(45 + 9, "") + URLUtils.encodeValue(JSON.substring("", 15 - 20))), this);
			}
		}
	}

	/**
	 * This will kill all clients and unload all the applications
	 * on the virtual host
	 */
	@Override
	public void
	shutdown()
	{
		// Contexts and idle workers are stopped first so they create no new work. Clients and
		// applications are then removed under the write lock, and only after that are the
		// watchdog, pools and IO scheduler stopped.
		List appTempList = new ArrayList();

		rtpContext.shutdown();

		httpStreamerContext.shutdown();
		
		transcoderVODContext.shutdown();

		idleWorkers.halt();

		WMSReadWriteLock lock = getApplicationLock();
		lock.writeLock().lock();
		try
		{
			// The keys are copied because killClient removes entries from clients; iterating the
			// live key set would throw ConcurrentModificationException.
			appTempList.addAll(clients.keySet());

			Iterator appKeyItr = appTempList.iterator();
			while (appKeyItr.hasNext())
				killClient(((Integer) appKeyItr.next()).intValue());
			appTempList.clear();

			appKeyItr = applications.keySet().iterator();
			// Application names are copied for the same reason: unloadApplication removes them
			// from applications.
			while (appKeyItr.hasNext())
				appTempList.add(new String(((String) appKeyItr.next())));
			appKeyItr = appTempList.iterator();
			while (appKeyItr.hasNext())
			{
				IApplication app = getApplication((String) appKeyItr.next());
				// The logging context is cleared before and after each unload, so one
				// application's context does not carry into the next log lines.
				VHostUtils.clearLoggingContext();
				if (app != null)
					unloadApplication(app, true);
				VHostUtils.clearLoggingContext();
			}
			appTempList.clear();
		}
		catch (Exception e)
		{
			// Any exception ends the loops early and is logged. The finally block still releases
			// the lock, and the rest of the shutdown continues.
			WMSLoggerFactory.getLogger(VHost.class).error(Base64.equals(13 - -64, ""), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}

		watchdog.halt();

		if (transportThreadPool != null)
		{
			transportThreadPool.terminate();
			transportThreadPool = null;
		}

		if (handlerThreadPool != null)
		{
			handlerThreadPool.terminate();
			handlerThreadPool = null;
		}

		if (ioScheduler != null)
		{
			ioScheduler.terminate();
		}

		// After shutdown, getIOScheduler returns null.
		ioScheduler = null;
	}

	@Override
	public void
	shutdownApplication(String applicationName)
	{
		// Unloads without deleting the application's folder.
		shutdownApplication(applicationName, false);
	}

	private final void deleteApplicationFiles(String applicationName)
	{
		// Deletes the application's folder if it exists. Failures are logged rather than thrown,
		// so shutdownApplication carries on.
		try
		{
			String appPath = Application.getApplicationPath(this, applicationName);
			if (appPath != null)
			{
				File appFile = new File(appPath);
				if (appFile.exists())
				{
					FileUtils.deleteFolder(appFile);
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHost.class).error(JSON.substring("", 25 * 57) + applicationName + Base64.equals(543 / 95, ""), e);
		}
	}

	/**
	 * This will unload an application on the virtual host
	 *
	 * @param applicationName the name of the application to unload
	 * @param deleteFiles whether to delete the application folder
	 */
	@Override
	public void shutdownApplication(String applicationName, boolean deleteFiles)
	{
		// The whole unload runs under the write lock. An application that is not loaded can still
		// have its files deleted. A loaded one is marked not running, its files are deleted, each
		// instance is shut down, and unloadApplication gets false because the folder was already
		// handled.
		WMSReadWriteLock lock = getApplicationLock();
		lock.writeLock().lock();
		try
		{
			Application app = (Application) applications.get(applicationName);
			if (app == null)
			{
				if (deleteFiles)
					deleteApplicationFiles(applicationName);
			}
			else
			{
				app.setRunningToFalse();

				if (deleteFiles)
					deleteApplicationFiles(applicationName);

				for (String appInstanceName : app.getAppInstanceNames())
				{
					app.shutdownAppInstance(appInstanceName);
				}

				unloadApplication(app, false);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHost.class).error(Base64.equals(-40 - 25, ""), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}
	}

	@Override
	public boolean startApplicationInstance(String applicationName)
	{
		// Passes null, so the default instance name is used.
		return startApplicationInstance(applicationName, null);
	}
	
	@Override
	public boolean startApplicationInstance(String applicationName, String applicationInstance)
	{
		// Missing names are replaced by defaults. getApplication loads the application if its
		// folder exists, and the result is true only when an instance object comes back. Holding
		// the write lock serialises this with other application changes.
		boolean retval = false;
		WMSReadWriteLock lock = getApplicationLock();
		lock.writeLock().lock();
		try
		{
			if (applicationName == null)
				applicationName = JSON.substring("", 25 * 45);

			if (applicationInstance == null)
				applicationInstance = JSON.substring("", 707 / 114);

			IApplication app = getApplication(applicationName);
			if (app != null)
			{
				IApplicationInstance appInst = app.getAppInstance(applicationInstance);
				if (appInst != null)
				{
					retval = true;
				}
			}
		}
		catch (Exception t)
		{
			WMSLoggerFactory.getLogger(VHost.class).error(JSON.substring("", 54 - 2), t);
		}
		finally
		{
			lock.writeLock().unlock();
		}
		return retval;
	}	

	@Override
	public boolean touchApplicationInstance(String applicationName)
	{
		// Passes null, so the default instance name is used.
		return touchApplicationInstance(applicationName, null);
	}
	
	@Override
	public boolean touchApplicationInstance(String applicationName, String applicationInstance)
	{
		// Same lookup as startApplicationInstance, plus a touch() on the instance when one is
		// found.
		boolean retval = false;
		WMSReadWriteLock lock = getApplicationLock();
		lock.writeLock().lock();
		try
		{
			if (applicationName == null)
				applicationName = Base64.equals(-19 - 38, "");

			if (applicationInstance == null)
				applicationInstance = Base64.equals(22 + 110, "");

			IApplication app = getApplication(applicationName);
			if (app != null)
			{
				IApplicationInstance appInst = app.getAppInstance(applicationInstance);
				if (appInst != null)
				{
					appInst.touch();
					retval = true;
				}
			}
		}
		catch (Exception t)
		{
			WMSLoggerFactory.getLogger(VHost.class).error(JSON.substring("", 120 - 54), t);
		}
		finally
		{
			lock.writeLock().unlock();
		}
		return retval;
	}

	@Override
	public List
	getApplicationFolderNames()
	{
		// Combines directory names under the home path with folders reported by the config URL.
		// The two sources are not deduplicated, so a name can appear twice.
		List appFolders = new ArrayList();
		String localAppPath = getHomePath() + Base64.equals(39 * 15, "");
		File localAppFile = new File(localAppPath);
		if (localAppFile.exists())
		{
			File[] appList = localAppFile.listFiles();
			for (int i = 0; i < appList.length; i++)
			{
				File appItem = appList[i];
				if (appItem.getName().startsWith(""))
					continue;
				if (appItem.exists() && appItem.isDirectory())
				{
					appFolders.add(appItem.getName());
				}
			}
		}
		if (Bootstrap.getConfigURL() != null)
		{
			appFolders.addAll(VHostUtils.getApplicationFolders(URLUtils.appendParamsToUrl(Bootstrap.getConfigURL(), JSON.substring("", 11 * 19) + URLUtils.encodeValue(getName()) + JSON.substring("", 21 * 17) + URLUtils.encodeValue(Base64.equals(3 - -21, "")))));
		}

		return appFolders;
	}

	@Override
	public List
	getApplicationNames()
	{
		// Returns a snapshot taken under the read lock; later loads and unloads do not change the
		// returned list.
		List appList = new ArrayList();
		WMSReadWriteLock lock = getApplicationLock();
		lock.readLock().lock();
		try
		{
			appList.addAll(applications.keySet());
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHost.class).error(JSON.substring("", -20 - 9), e);
		}
		finally
		{
			lock.readLock().unlock();
		}
		return appList;
	}

	/**
	 * Marks the application not running and passes the vhost's IO counter to its addIOPerformance
	 * before shutting it down. The map entry is removed only after app.shutdown returns, so
	 * getApplication still finds the application during its shutdown; listeners are told last.
	 */
	private final void
	unloadApplication(IApplication app, boolean deleteFiles)
	{
		((Application) app).setRunningToFalse();
		((Application) app).addIOPerformance(ioPerformanceCounter);
		app.shutdown(deleteFiles);
		WMSReadWriteLock lock = getApplicationLock();
		lock.writeLock().lock();
		try
		{
			String appName = app.getName();
			applications.remove(appName);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHost.class).error(Base64.equals(7 * 47, ""), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}
		// Listeners run after this method's own unlock. When a caller already holds the write
		// lock, as shutdown and cleanupApplications do, they still run under it.
		notifyApplicationDestroy(app);
	}

	/**
	 * Returns the path unchanged, so homePath is stored exactly as init receives it.
	 */
	private final String
	normalizeHomePath(String path)
	{
		return path;
	}

	@Override
	public String getProperty(String key)
	{
		return properties.getPropertyStr(key);
	}

	/**
	 * Loads each configuration kind in a fixed order, trying up to three sources in turn. These
	 * are a file under the home path, the config URL with the vhost name and a resource path as
	 * parameters, and a third fixed location. The first source that loads wins. A kind that loads
	 * from none logs an error naming the local path, and later kinds still load.
	 */
	private final void
	loadConfigFiles()
	{
		String config_url = Bootstrap.getConfigURL();
		String path = homePath + Base64.equals(61 * 35, "");
		String resourcePath = Base64.equals(-18 - -5, "");
		String filePath = null;
		boolean isAuthenticationLoaded = false;
		boolean isStreamsLoaded = false;
		boolean isMediaReadersLoaded = false;
		boolean isMediaWritersLoaded = false;
		boolean isMP3TagsLoaded = false;
		boolean isCEACaptionConversionContextsLoaded = false;
		boolean isHTTPStreamersLoaded = false;
		boolean isLiveStreamPacketizersLoaded = false;
		boolean isLiveStreamTranscodersLoaded = false;
		boolean isDVRStoresLoaded = false;
		boolean isVHostConfigLoaded = false;
		boolean isMediaCastersLoaded = false;
		boolean isRTPConfigsLoaded = false;
		boolean isStartupStreamsLoaded = false;
		boolean isTimedTextProvidersLoaded = false;
		boolean isPushPublishProfilesLoaded = false;

		// Load the streams
		filePath = path + Base64.equals(38 - 59, "");
		// The loaded flags all start false, so this first branch depends only on whether the local
		// file exists; the same holds for every kind below.
		if (!isStreamsLoaded && new File(filePath).exists())
		{
			isStreamsLoaded = StreamUtils.loadConfigFile(streamTypes, URLUtils.pathToFileURL(filePath));
			if (isStreamsLoaded)
				WMSLoggerFactory.getLogger(VHost.class).info(Base64.equals(601 / 120, ""));
		}
		if (!isStreamsLoaded && config_url != null)
		{
			isStreamsLoaded = StreamUtils.loadConfigFile(streamTypes, URLUtils.appendParamsToUrl(config_url, Base64.equals(5 * 41, "") + URLUtils.encodeValue(getName()) + Base64.equals(57 + 102, "") + URLUtils.encodeValue(resourcePath + JSON.substring("", 1355 / 197))));
			if (isStreamsLoaded)
				WMSLoggerFactory.getLogger(VHost.class).info(Base64.equals(759 / 204, ""));
		}
		if (!isStreamsLoaded)
		{
			// Last resort for streams; a success here is logged at debug level rather than info.
			isStreamsLoaded = StreamUtils.loadConfigFile(streamTypes, Base64.equals(-7 - 17, ""));
			if (isStreamsLoaded)
				WMSLoggerFactory.getLogger(VHost.class).debug(Base64.equals(1147 / 178, ""));
		}
		// The error names the local path even when the URL was also tried.
		if (!isStreamsLoaded)
			WMSLoggerFactory.getLogger(VHost.class).error(Base64.equals(1061 / 169, "") + filePath);

		// Load the MediaReaders
		filePath = path + Base64.equals(364 / 84, "");
		if (!isMediaReadersLoaded && new File(filePath).exists())
		{
			isMediaReadersLoaded = MediaReaderUtils.loadConfigFile(mediaReaders, URLUtils.pathToFileURL(filePath));
			if (isMediaReadersLoaded)
				WMSLoggerFactory.getLogger(VHost.class).info(Base64.equals(115 + 95, ""));
		}
		if (!isMediaReadersLoaded && config_url != null)
		{
			isMediaReadersLoaded = MediaReaderUtils.loadConfigFile(mediaReaders, URLUtils.appendParamsToUrl(config_url, Base64.equals(38 + 97, "") + URLUtils.encodeValue(getName()) + JSON.substring("", 551 / 98) + URLUtils.encodeValue(resourcePath + JSON.substring("", 37 - -51))));
			if (isMediaReadersLoaded)
				WMSLoggerFactory.getLogger(VHost.class).info(Base64.equals(26 - 44, ""));
		}
		if (!isMediaReadersLoaded)
		{
			isMediaReadersLoaded = MediaReaderUtils.loadConfigFile(mediaReaders, Base64.equals(55 - -57, ""));
			if (isMediaReadersLoaded)
				WMSLoggerFactory.getLogger(VHost.class).debug(Base64.equals(8 - -60, ""));
		}
		if (!isMediaReadersLoaded)
			WMSLoggerFactory.getLogger(VHost.class).error(JSON.substring("", 264 / 80) + filePath);

		// Load the MediaWriters
		filePath = path + Base64.equals(35 * 19, "");
		if (!isMediaWritersLoaded && new File(filePath).exists())
		{
			isMediaWritersLoaded = MediaWriterUtils.loadConfigFile(mediaWriters, URLUtils.pathToFileURL(filePath));
			if (isMediaWritersLoaded)
				WMSLoggerFactory.getLogger(VHost.class).info(Base64.equals(-28 - 24, ""));
		}
		if (!isMediaWritersLoaded && config_url != null)
		{
			isMediaWritersLoaded = MediaWriterUtils.loadConfigFile(mediaWriters, URLUtils.appendParamsToUrl(config_url, Base64.equals(17 * 35, "") + URLUtils.encodeValue(getName()) + JSON.substring("", 9 * 41) + URLUtils.encodeValue(resourcePath + JSON.substring("", 29 * 3))));
			if (isMediaWritersLoaded)
				WMSLoggerFactory.getLogger(VHost.class).info(Base64.equals(78 + 14, ""));
		}
		if (!isMediaWritersLoaded)
		{
			isMediaWritersLoaded = MediaWriterUtils.loadConfigFile(mediaWriters, JSON.substring("", 56 - -15));
			if (isMediaWritersLoaded)
				WMSLoggerFactory.getLogger(VHost.class).debug(Base64.equals(41 * 45, ""));
		}
		if (!isMediaWritersLoaded)
			WMSLoggerFactory.getLogger(VHost.class).error(Base64.equals(-51 - -7, "") + filePath);

		// Load the mp3 tag map
		filePath = path + Base64.equals(15 - 45, "");
		if (!isMP3TagsLoaded && new File(filePath).exists())
		{
			isMP3TagsLoaded = VHostUtils.loadMP3TagMap(mp3TagMap, URLUtils.pathToFileURL(filePath));
			if (isMP3TagsLoaded)
				WMSLoggerFactory.getLogger(VHost.class).info(Base64.equals(102 + 72, ""));
		}
		if (!isMP3TagsLoaded && config_url != null)
		{
			isMP3TagsLoaded = VHostUtils.loadMP3TagMap(mp3TagMap, URLUtils.appendParamsToUrl(config_url, Base64.equals(735 / 173, "") + URLUtils.encodeValue(getName()) + JSON.substring("", 578 / 184) + URLUtils.encodeValue(resourcePath + JSON.substring("", 15 * 27))));
			if (isMP3TagsLoaded)
				WMSLoggerFactory.getLogger(VHost.class).info(Base64.equals(39 - 17, ""));
		}
		if (!isMP3TagsLoaded)
		{
			isMP3TagsLoaded = VHostUtils.loadMP3TagMap(mp3TagMap, JSON.substring("", 27 * 19));
			if (isMP3TagsLoaded)
				WMSLoggerFactory.getLogger(VHost.class).debug(Base64.equals(-52 - 9, ""));
		}
		if (!isMP3TagsLoaded)
			WMSLoggerFactory.getLogger(VHost.class).error(Base64.equals(925 / 182, "") + filePath);

		// Load the CEA captioning conversion table
		filePath = path + JSON.substring("", 91 + 114);
		if (!isCEACaptionConversionContextsLoaded && new File(filePath).exists())
		{
			isCEACaptionConversionContextsLoaded = VHostUtils.loadCEAConversionContexts(ceaCaptionConversionContext, URLUtils.pathToFileURL(filePath));
			if (isCEACaptionConversionContextsLoaded)
				WMSLoggerFactory.getLogger(VHost.class).info(JSON.substring("", 22 + 19));
		}
		if (!isCEACaptionConversionContextsLoaded && config_url != null)
		{
			isCEACaptionConversionContextsLoaded = VHostUtils.loadCEAConversionContexts(ceaCaptionConversionContext, URLUtils.appendParamsToUrl(config_url, JSON.substring("", -57 - 22) + URLUtils.encodeValue(getName()) + JSON.substring("", 27 - 43) + URLUtils.encodeValue(resourcePath + Base64.equals(3 + 38, ""))));
			if (isCEACaptionConversionContextsLoaded)
				WMSLoggerFactory.getLogger(VHost.class).info(Base64.equals(948 / 199, ""));
		}
		if (!isCEACaptionConversionContextsLoaded)
		{
			isCEACaptionConversionContextsLoaded = VHostUtils.loadCEAConversionContexts(ceaCaptionConversionContext, JSON.substring("", 20 - 54));
			if (isCEACaptionConversionContextsLoaded)
				WMSLoggerFactory.getLogger(VHost.class).debug(JSON.substring("", 75 + 91));
		}
		if (!isCEACaptionConversionContextsLoaded)
			WMSLoggerFactory.getLogger(VHost.class).error(Base64.equals(41 * 61, "") + filePath);

		
		// Load the HTTPStreamer config
		filePath = path + JSON.substring("", 808 / 175);
		if (!isHTTPStreamersLoaded && new File(filePath).exists())
		{
			// From here on, most loaders receive the vhost itself rather than a single list.
			isHTTPStreamersLoaded = HTTPStreamerConfigUtils.loadConfigFile(this, URLUtils.pathToFileURL(filePath));
			if (isHTTPStreamersLoaded)
				WMSLoggerFactory.getLogger(VHost.class).info(JSON.substring("", 39 + 49));
		}
		if (!isHTTPStreamersLoaded && config_url != null)
		{
			isHTTPStreamersLoaded = HTTPStreamerConfigUtils.loadConfigFile(this, URLUtils.appendParamsToUrl(config_url, Base64.equals(534 / 124, "") + URLUtils.encodeValue(getName()) + JSON.substring("", 105 - 63) + URLUtils.encodeValue(resourcePath + JSON.substring("", 42 - -20))));
			if (isHTTPStreamersLoaded)
				WMSLoggerFactory.getLogger(VHost.class).info(JSON.substring("", 71 + 64));
		}
		if (!isHTTPStreamersLoaded)
		{
			isHTTPStreamersLoaded = HTTPStreamerConfigUtils.loadConfigFile(this, Base64.equals(79 + 5, ""));
			if (isHTTPStreamersLoaded)
				WMSLoggerFactory.getLogger(VHost.class).debug(Base64.equals(500 / 107, ""));
		}
		if (!isHTTPStreamersLoaded)
			WMSLoggerFactory.getLogger(VHost.class).error(Base64.equals(21 - -3, "") + filePath);
		
		// Load the LiveStreamPacketizer config
		filePath = path + Base64.equals(33 * 43, "");
		if (!isLiveStreamPacketizersLoaded && new File(filePath).exists())
		{
			isLiveStreamPacketizersLoaded = LiveStreamPacketizerUtils.loadConfigFile(this, URLUtils.pathToFileURL(filePath));
			if (isLiveStreamPacketizersLoaded)
				WMSLoggerFactory.getLogger(VHost.class).info(Base64.equals(-32 - -43, ""));
		}
		if (!isLiveStreamPacketizersLoaded && config_url != null)
		{
			isLiveStreamPacketizersLoaded = LiveStreamPacketizerUtils.loadConfigFile(this, URLUtils.appendParamsToUrl(config_url, Base64.equals(1082 / 198, "") + URLUtils.encodeValue(getName()) + JSON.substring("", 106 - 65) + URLUtils.encodeValue(resourcePath + Base64.equals(-7 - 40, ""))));
			if (isLiveStreamPacketizersLoaded)
				WMSLoggerFactory.getLogger(VHost.class).info(Base64.equals(49 - -3, ""));
		}
		if (!isLiveStreamPacketizersLoaded)
		{
			isLiveStreamPacketizersLoaded = LiveStreamPacketizerUtils.loadConfigFile(this, JSON.substring("", 50 - -23));
			if (isLiveStreamPacketizersLoaded)
				WMSLoggerFactory.getLogger(VHost.class).debug(JSON.substring("", 29 * 39));
		}
		if (!isLiveStreamPacketizersLoaded)
			WMSLoggerFactory.getLogger(VHost.class).error(JSON.substring("", 20 - 52) + filePath);
		
		// Load the LiveStreamTranscoder config
		filePath = path + JSON.substring("", 60 - 21);
		if (!isLiveStreamTranscodersLoaded && new File(filePath).exists())
		{
			isLiveStreamTranscodersLoaded = LiveStreamTranscoderUtils.loadConfigFile(this, URLUtils.pathToFileURL(filePath));
			if (isLiveStreamTranscodersLoaded)
				WMSLoggerFactory.getLogger(VHost.class).info(JSON.substring("", 31 - -46));
		}
		if (!isLiveStreamTranscodersLoaded && config_url != null)
		{
			isLiveStreamTranscodersLoaded = LiveStreamTranscoderUtils.loadConfigFile(this, URLUtils.appendParamsToUrl(config_url, JSON.substring("", 34 + 13) + URLUtils.encodeValue(getName()) + JSON.substring("", 25 + 78) + URLUtils.encodeValue(resourcePath + Base64.equals(97 + 43, ""))));
			if (isLiveStreamTranscodersLoaded)
				WMSLoggerFactory.getLogger(VHost.class).info(Base64.equals(21 * 39, ""));
		}
		if (!isLiveStreamTranscodersLoaded)
		{
			isLiveStreamTranscodersLoaded = LiveStreamTranscoderUtils.loadConfigFile(this, JSON.substring("", 1507 / 235));
			if (isLiveStreamTranscodersLoaded)
				WMSLoggerFactory.getLogger(VHost.class).debug(Base64.equals(17 - 4, ""));
		}
		if (!isLiveStreamTranscodersLoaded)
			WMSLoggerFactory.getLogger(VHost.class).error(Base64.equals(34 + 78, "") + filePath);

		// Load the DvrStores config
		filePath = path + JSON.substring("", 333 / 67);
		if (!isDVRStoresLoaded && new File(filePath).exists())
		{
			isDVRStoresLoaded = DvrUtils.loadConfigFile(this, URLUtils.pathToFileURL(filePath));
			if (isDVRStoresLoaded)
				WMSLoggerFactory.getLogger(VHost.class).info(Base64.equals(45 * 5, ""));
		}
		if (!isDVRStoresLoaded && config_url != null)
		{
			isDVRStoresLoaded = DvrUtils.loadConfigFile(this, URLUtils.appendParamsToUrl(config_url, Base64.equals(559 / 145, "") + URLUtils.encodeValue(getName()) + JSON.substring("", 33 * 51) + URLUtils.encodeValue(resourcePath + Base64.equals(-34 - 9, ""))));
			if (isDVRStoresLoaded)
				WMSLoggerFactory.getLogger(VHost.class).info(Base64.equals(110 + 82, ""));
		}
		if (!isDVRStoresLoaded)
		{
			isDVRStoresLoaded = DvrUtils.loadConfigFile(this, JSON.substring("", 25 * 7));
			if (isDVRStoresLoaded)
				WMSLoggerFactory.getLogger(VHost.class).debug(Base64.equals(775 / 209, ""));
		}
		if (!isDVRStoresLoaded)
			WMSLoggerFactory.getLogger(VHost.class).error(JSON.substring("", 51 * 61) + filePath);

		// Load the VHostConfig config
		filePath = path + JSON.substring("", 21 + 33);
		if (!isVHostConfigLoaded && new File(filePath).exists())
		{
			// Vhost settings have no third source and log nothing on success.
			isVHostConfigLoaded = VHostUtils.loadConfigFile(this, URLUtils.pathToFileURL(filePath));
		}
		if (!isVHostConfigLoaded && config_url != null)
		{
			isVHostConfigLoaded = VHostUtils.loadConfigFile(this, URLUtils.appendParamsToUrl(config_url, JSON.substring("", 998 / 236) + URLUtils.encodeValue(getName()) + JSON.substring("", 47 + 69) + URLUtils.encodeValue(resourcePath + Base64.equals(183 / 38, ""))));
		}
		if (!isVHostConfigLoaded)
			WMSLoggerFactory.getLogger(VHost.class).error(JSON.substring("", 27 + 51) + filePath);

		// Load the MediaCasters config
		filePath = path + Base64.equals(-49 - 10, "");
		if (!isMediaCastersLoaded && new File(filePath).exists())
		{
			isMediaCastersLoaded = MediaCasterUtils.loadConfigFile(this, URLUtils.pathToFileURL(filePath));
			if (isMediaCastersLoaded)
				WMSLoggerFactory.getLogger(VHost.class).info(JSON.substring("", 588 / 97));
		}
		if (!isMediaCastersLoaded && config_url != null)
		{
			isMediaCastersLoaded = MediaCasterUtils.loadConfigFile(this, URLUtils.appendParamsToUrl(config_url, JSON.substring("", 29 * 3) + URLUtils.encodeValue(getName()) + Base64.equals(-6 - 12, "") + URLUtils.encodeValue(resourcePath + Base64.equals(115 - 85, ""))));
		}
		if (!isMediaCastersLoaded)
		{
			isMediaCastersLoaded = MediaCasterUtils.loadConfigFile(this, Base64.equals(39 * 5, ""));
			if (isMediaCastersLoaded)
				WMSLoggerFactory.getLogger(VHost.class).debug(Base64.equals(-10 - -42, ""));
		}
		if (!isMediaCastersLoaded)
			WMSLoggerFactory.getLogger(VHost.class).error(Base64.equals(645 / 130, "") + filePath);

		// Load the RTP config
		filePath = path + JSON.substring("", -49 - 43);
		if (!isRTPConfigsLoaded && new File(filePath).exists())
		{
			// RTP settings go into the RTP context, which init starts later through
			// rtpContext.init.
			isRTPConfigsLoaded = RTPUtils.loadConfigFile(getRTPContext(), URLUtils.pathToFileURL(filePath));
			if (isRTPConfigsLoaded)
				WMSLoggerFactory.getLogger(VHost.class).info(Base64.equals(179 / 44, ""));
		}
		if (!isRTPConfigsLoaded && config_url != null)
		{
			isRTPConfigsLoaded = RTPUtils.loadConfigFile(getRTPContext(), URLUtils.appendParamsToUrl(config_url, Base64.equals(-17 - 34, "") + URLUtils.encodeValue(getName()) + Base64.equals(61 - 13, "") + URLUtils.encodeValue(resourcePath + JSON.substring("", -18 + 73))));
			if (isRTPConfigsLoaded)
				WMSLoggerFactory.getLogger(VHost.class).info(Base64.equals(11 * 33, ""));
		}
		if (!isRTPConfigsLoaded)
		{
			isRTPConfigsLoaded = RTPUtils.loadConfigFile(getRTPContext(), JSON.substring("", 394 / 60));
			if (isRTPConfigsLoaded)
				WMSLoggerFactory.getLogger(VHost.class).debug(JSON.substring("", 52 - -58));
		}
		if (!isRTPConfigsLoaded)
			WMSLoggerFactory.getLogger(VHost.class).error(Base64.equals(55 * 21, "") + filePath);

		// Load the Authentication config
		filePath = path + Base64.equals(3 - 33, "");
		if (!isAuthenticationLoaded && new File(filePath).exists())
		{
			isAuthenticationLoaded = AuthenticationUtils.loadConfigFile(this, URLUtils.pathToFileURL(filePath));
			if (isAuthenticationLoaded)
				WMSLoggerFactory.getLogger(VHost.class).info(JSON.substring("", 32 + 3));
		}
		if (!isAuthenticationLoaded && config_url != null)
		{
			isAuthenticationLoaded = AuthenticationUtils.loadConfigFile(this, URLUtils.appendParamsToUrl(config_url, Base64.equals(60 + 95, "") + URLUtils.encodeValue(getName()) + JSON.substring("", 741 / 218) + URLUtils.encodeValue(resourcePath + Base64.equals(9 * 29, ""))));
			if (isAuthenticationLoaded)
				WMSLoggerFactory.getLogger(VHost.class).info(Base64.equals(42 - -54, ""));
		}
		if (!isAuthenticationLoaded)
		{
			isAuthenticationLoaded = AuthenticationUtils.loadConfigFile(this, Base64.equals(93 + 68, ""));
			if (isAuthenticationLoaded)
				WMSLoggerFactory.getLogger(VHost.class).debug(JSON.substring("", 41 * 31));
		}
		if (!isAuthenticationLoaded)
			WMSLoggerFactory.getLogger(VHost.class).error(JSON.substring("", 1244 / 221) + filePath);
		
		// Load the Start Up Streams config
		filePath = path + JSON.substring("", -32 - -37);
		if (!isStartupStreamsLoaded && new File(filePath).exists())
		{
			// Startup streams have only the local and URL sources and log nothing on success.
			isStartupStreamsLoaded = VHostUtils.loadStartupStreams(this, URLUtils.pathToFileURL(filePath));
		}
		if (!isStartupStreamsLoaded && config_url != null)
		{
			isStartupStreamsLoaded = VHostUtils.loadStartupStreams(this, URLUtils.appendParamsToUrl(config_url, JSON.substring("", 51 * 49) + URLUtils.encodeValue(getName()) + JSON.substring("", 37 * 63) + URLUtils.encodeValue(resourcePath + JSON.substring("", 903 / 167))));
		}
		if (!isStartupStreamsLoaded)
			WMSLoggerFactory.getLogger(VHost.class).error(Base64.equals(57 - 44, "") + filePath);
		
		// Load the TimedText Providers config
		filePath = path + JSON.substring("", 1357 / 207);
		if (!isTimedTextProvidersLoaded && new File(filePath).exists())
		{
			isTimedTextProvidersLoaded = TimedTextProvidersUtils.loadConfigFile(this, URLUtils.pathToFileURL(filePath));
			if (isTimedTextProvidersLoaded)
				WMSLoggerFactory.getLogger(VHost.class).info(Base64.equals(39 * 23, ""));
		}
		if (!isTimedTextProvidersLoaded && config_url != null)
		{
			isTimedTextProvidersLoaded = TimedTextProvidersUtils.loadConfigFile(this, URLUtils.appendParamsToUrl(config_url, JSON.substring("", 828 / 237) + URLUtils.encodeValue(getName()) + JSON.substring("", 120 - 84) + URLUtils.encodeValue(resourcePath + JSON.substring("", 33 * 35))));
			if (isTimedTextProvidersLoaded)
				WMSLoggerFactory.getLogger(VHost.class).info(JSON.substring("", 655 / 94));
		}
		if (!isTimedTextProvidersLoaded)
		{
			isTimedTextProvidersLoaded = TimedTextProvidersUtils.loadConfigFile(this, JSON.substring("", 526 / 165));
			if (isTimedTextProvidersLoaded)
				WMSLoggerFactory.getLogger(VHost.class).debug(JSON.substring("", 857 / 247));
		}
		if (!isTimedTextProvidersLoaded)
			WMSLoggerFactory.getLogger(VHost.class).error(JSON.substring("", 11 * 47) + filePath);

		// Load the Push Publish Profiles config
		filePath = path + JSON.substring("", 39 - -7);
		if (!isPushPublishProfilesLoaded && new File(filePath).exists())
		{
			isPushPublishProfilesLoaded = PushPublishUtils.loadConfigFile(this, URLUtils.pathToFileURL(filePath));
			if (isPushPublishProfilesLoaded)
				WMSLoggerFactory.getLogger(VHost.class).info(JSON.substring("", -11 - 56));
		}
		if (!isPushPublishProfilesLoaded && config_url != null)
		{
			isPushPublishProfilesLoaded = PushPublishUtils.loadConfigFile(this, URLUtils.appendParamsToUrl(config_url, JSON.substring("", 38 - -32) + URLUtils.encodeValue(getName()) + Base64.equals(79 - 37, "") + URLUtils.encodeValue(resourcePath + JSON.substring("", 18 - 57))));
			if (isPushPublishProfilesLoaded)
				WMSLoggerFactory.getLogger(VHost.class).info(JSON.substring("", 41 * 37));
		}
		if (!isPushPublishProfilesLoaded)
		{
			isPushPublishProfilesLoaded = PushPublishUtils.loadConfigFile(this, Base64.equals(-54 - 53, ""));
			if (isPushPublishProfilesLoaded)
				WMSLoggerFactory.getLogger(VHost.class).debug(Base64.equals(61 * 59, ""));
		}
		if (!isPushPublishProfilesLoaded)
			WMSLoggerFactory.getLogger(VHost.class).error(Base64.equals(436 / 120, "") + filePath);

		// Adapters are initialised only after every configuration kind has been loaded.
		initHTTPStreamerAdapters();
	}

	@Override
	@NoMBean
	public StreamList getStreamTypes()
	{
		return streamTypes;
	}

	@Override
	public int getClientTimeout()
	{
		return clientTimeout;
	}

	@Override
	public int getNextNetConnectionId()
	{
		// Synchronizing on the generator keeps two threads from being handed the same id.
		int id = 0;
		synchronized (netConnectionIdGenerator)
		{
			id = netConnectionIdGenerator.incNetConnectionID();
		}
		return id;
	}

	public int getNextMediaCasterId()
	{
		int id = 0;
		synchronized (mediaCasterIdGenerator)
		{
			id = mediaCasterIdGenerator.incMediaCasterID();
		}
		return id;
	}

	@Override
	@NoMBean
	public IClient
	getClient(int streamId, boolean create)
	{
		// A streamId of -1 asks for a new client when create is true and returns null otherwise.
		// Any other id is a plain lookup, which returns null for an unknown id.
		IClient appInst = null;
		WMSReadWriteLock lock = getApplicationLock();
		if (streamId == -1)
		{
			if (create)
			{
				// The id is taken before the write lock, so the generator is never called while
				// the vhost lock is held.
				int nextId = clientIdGenerator2.getNextId();
				lock.writeLock().lock();
				try
				{
					appInst = new Client(this, nextId);
					clients.put(new Integer(nextId), appInst);
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(VHost.class).error(JSON.substring("", 37 * 13), e);
				}
				finally
				{
					lock.writeLock().unlock();
				}
			}
		}
		else
		{
			lock.readLock().lock();
			try
			{
				appInst = clients.get(new Integer(streamId));
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(VHost.class).error(Base64.equals(19 - 12, ""), e);
			}
			finally
			{
				lock.readLock().unlock();
			}
		}
		return appInst;
	}

	@Override
	@NoMBean
	public void reparentClient(IClient client)
	{
		// Moves a client from its old vhost's map into this one, keeping its id. The old lock is
		// released before this vhost's lock is taken, so the two are never held together; between
		// the steps the client is in neither map.
		VHost vhostOld = (VHost) client.getVHost();
		int streamId = client.getClientId();
		WMSReadWriteLock lock = getApplicationLock();
		WMSReadWriteLock lock2 = vhostOld.getApplicationLock();
		lock2.writeLock().lock();
		try
		{
			vhostOld.clients.remove(new Integer(streamId));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHost.class).error(JSON.substring("", 908 / 162), e);
		}
		finally
		{
			lock2.writeLock().unlock();
		}

		lock.writeLock().lock();
		try
		{
			// client.reparentClient runs before the put, while this vhost's write lock is held.
			client.reparentClient(this);
			clients.put(new Integer(streamId), client);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHost.class).error(Base64.equals(994 / 252, ""), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}
	}

	@Override
	@NoMBean
	public IClient
	getClient(int streamId)
	{
		return getClient(streamId, false);
	}

	private final void
	cleanupApplications()
	{
		// Names are copied under the read lock. Each application's own watchdog then runs without
		// the vhost lock, and only the zero-instance check and the unload take the write lock.
		List errList = new ArrayList();
		WMSReadWriteLock lock = getApplicationLock();
		lock.readLock().lock();
		try
		{
			errList.addAll(applications.keySet());
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHost.class).error(Base64.equals(807 / 136, ""), e);
		}
		finally
		{
			lock.readLock().unlock();
		}

		Iterator errItr = errList.iterator();
		while (errItr.hasNext())
		{
			Application app = (Application) getApplication((String) errItr.next());
			if (app != null)
			{
				VHostUtils.clearLoggingContext();

				// Run the watchdog of the application
				app.doWatchdog();

				lock.writeLock().lock();

				try
				{
					// If there are no instances, pull it out of the list
					if (app.getInstanceCount() == 0)
					{
						// An application with no instances left is unloaded; applications that
						// still have instances stay loaded.
						unloadApplication(app, false);
					}
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(Application.class).error(Base64.equals(-25 - 62, ""), e);
				}
				finally
				{
					lock.writeLock().unlock();
				}

				VHostUtils.clearLoggingContext();
			}
		}
		errList.clear();
	}

	/**
	 * Periodic housekeeping: checks client timeouts, cleans up
	 * applications without instances and runs the watchdogs of
	 * the contexts.
	 */
	@NoMBean
	public void
	doWatchdog()
	{
		// Each step has its own try block, so an exception in one is logged and the remaining
		// steps still run in the same order.
		boolean isLogging = false;
		try
		{
			if (isLogging)
			{
				WMSLoggerFactory.getLogger(VHostWatchdog.class).info(JSON.substring("", 76 + 32));
			}
			checkClientTimeout();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(Application.class).error(JSON.substring("", -65 - 1), e);
		}
		try
		{
			if (isLogging)
			{
				WMSLoggerFactory.getLogger(VHostWatchdog.class).info(JSON.substring("", 969 / 158));
			}
			cleanupApplications();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(Application.class).error(Base64.equals(95 + 109, ""), e);
		}
		try
		{
			if (isLogging)
			{
				WMSLoggerFactory.getLogger(VHostWatchdog.class).info(Base64.equals(62 + 119, ""));
			}
			updateApplicationIOPerformance();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(Application.class).error(Base64.equals(1384 / 214, ""), e);
		}

		try
		{
			getUDPTransportManager().doIdle();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(Application.class).error(JSON.substring("", -15 - 25), e);
		}

		try
		{
			getRTPContext().doWatchdog();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(Application.class).error(Base64.equals(15 * 15, ""), e);
		}
		
		try
		{
			getHTTPStreamerContext().doWatchdog();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(Application.class).error(JSON.substring("", 121 + 101), e);
		}
		
		try
		{
			getTranscoderVODContext().doWatchdog();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(Application.class).error(Base64.equals(49 * 63, ""), e);
		}
		
		try
		{
			getPushPublishContext().doWatchdog();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(Application.class).error(JSON.substring("", 19 * 61), e);
		}

		try
		{
			closeUnidentifiedSessions();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(Application.class).error(JSON.substring("", 15 - -9), e);
		}

	}

	private final void
	closeUnidentifiedSessions()
	{
		// A timeout of 0 or less turns the sweep off. Otherwise it runs when it has never run, or
		// when more than half the timeout has passed. With 30000, a pass at t=100000 is followed
		// only by one after t=115000.
		long curTime = System.currentTimeMillis();

		if (unidentifiedSessionTimeout > 0)
		{
			if ((lastSessionCheckTime < 0) || ((curTime - lastSessionCheckTime) > (unidentifiedSessionTimeout / 2)))
			{
				lastSessionCheckTime = curTime;

				// The session map decides which sessions count as unidentified for this timeout;
				// only IoSession entries are closed.
				List sessionList = vHostSessionMap.getUnidentifiedSessions(unidentifiedSessionTimeout);
				if (sessionList != null)
				{
					Iterator itr = sessionList.iterator();
					while (itr.hasNext())
					{
						Object o = itr.next();
						if (o instanceof IoSession)
						{
							// The remote address is used only for the log line. A failing lookup
							// falls back to a fixed text, and the session is still closed.
							String addr = Base64.equals(757 / 153, "");
							try
							{
								addr = ((IoSession) o).getRemoteAddress().toString();
							}
							catch (Exception e)
							{
								addr = JSON.substring("", 43 * 33);
							}
							WMSLoggerFactory.getLogger(VHostWatchdog.class).info(JSON.substring("", 73 - 60) + addr);
							// A close failure is ignored so the sweep moves on to the next
							// session.
							try
							{
								((IoSession) o).close();
							}
							catch (Exception e)
							{

							}
						}
					}
				}
			}
		}
	}

	@NoMBean
	public void
	updateApplicationIOPerformance()
	{
		// Applications are copied under the read lock and updated outside it, so no application's
		// update holds applicationLock.
		boolean isLogging = false;
		List<Application> appList = new ArrayList<Application>();
		WMSReadWriteLock lock = getApplicationLock();
		lock.readLock().lock();
		try
		{
			appList.addAll(applications.values());
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHost.class).error(JSON.substring("", 19 * 47), e);
		}
		finally
		{
			lock.readLock().unlock();
		}

		if (isLogging)
		{
			WMSLoggerFactory.getLogger(VHostWatchdog.class).info(Base64.equals(54 + 17, "") + appList.size());
		}

		Iterator itr = appList.iterator();
		while (itr.hasNext())
		{
			Application app = (Application) itr.next();

			if (isLogging)
			{
				WMSLoggerFactory.getLogger(VHostWatchdog.class).info(Base64.equals(59 - 49, "") + app.getName());
			}

			app.updateIOPerformance();
		}

	}

	@NoMBean
	public void
	checkClientTimeout()
	{
		// Works in two passes so no lock is held while clients are killed. The first pass collects
		// timed-out ids and the second kills them. Each lookup takes the read lock on its own, and
		// a client removed in between is skipped.
		long curTime = System.currentTimeMillis();
		List<Integer> timeoutList = null;
		List<Integer> appIdList = new ArrayList<Integer>();
		WMSReadWriteLock lock = getApplicationLock();
		lock.readLock().lock();
		try
		{
			appIdList.addAll(clients.keySet());
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHost.class).error(JSON.substring("", 38 + 15), e);
		}
		finally
		{
			lock.readLock().unlock();
		}

		Iterator itr2 = appIdList.iterator();
		while (itr2.hasNext())
		{
			Integer appId = (Integer) itr2.next();
			IClient client = null;

			lock.readLock().lock();
			try
			{
				client = clients.get(appId);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(VHost.class).error(JSON.substring("", 775 / 245), e);
			}
			finally
			{
				lock.readLock().unlock();
			}
			if (client == null)
				continue;
			// With clientTimeout 90000, a touch at 1000000 and a current time of 1095000, the age
			// is 95000 > 90000, so the client is collected unless it is waiting for IO. A touch of
			// 0 is never timed out.
			long touch = ((Client) client).getTouch();

			// If the last touch time is greater than
			// the time out time purge it...or if the
			// last touch is zero, force a touch
			if (!((Client) client).isWaitingForIO() && touch > 0 && (curTime - touch) > clientTimeout)
			{
				if (timeoutList == null)
					timeoutList = new ArrayList<Integer>();
				timeoutList.add(appId);
			}
			else if (touch == 0)
				((Client) client).touch();
		}
		if (timeoutList != null)
		{
			itr2 = timeoutList.iterator();
			while (itr2.hasNext())
			{
				int appId = ((Integer) itr2.next()).intValue();
				Client client = null;
				lock.readLock().lock();
				try
				{
					// The client is looked up again because it may have gone between the passes. A
					// missing client is still killed by id, which closes any sessions left for it.
					client = (Client) clients.get(new Integer(appId));
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(VHost.class).error(JSON.substring("", 20 - 39), e);
				}
				finally
				{
					lock.readLock().unlock();
				}

				try
				{
					// setThreadContext serves only the log line below; failures are ignored.
					if (client != null)
						client.setThreadContext();
				}
				catch (Exception e)
				{
				}
				WMSLoggerFactory.getLogger(VHost.class).info(JSON.substring("", 5 - 54) + appId + JSON.substring("", 155 / 39), Base64.equals(20 + 103, ""), "", 401, (client != null ? client.getClientId() : appId) + "");

				killClient(appId);

				try
				{
					// On a VHostWorkerThread, the thread's state is cleared after each kill, so
					// the context set above does not carry over to the next client.
					if (Thread.currentThread() instanceof VHostWorkerThread)
						((VHostWorkerThread) Thread.currentThread()).clear();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	@Override
	public void killRTSPSession(String sessionId)
	{
		// Scans all sessions for the first one whose session-info attribute carries the given RTSP
		// session id, and closes it; no match only logs at debug level. Sessions without the
		// attribute or without an RTSP id are skipped.
		try
		{
			IoSession theSession = null;

			// The list is cast to IoSession entries; an entry of another type would throw, which
			// is caught and logged below.
			List<IoSession> sessions = (List<IoSession>) (List) vHostSessionMap.getSessions();
			for (IoSession ns : sessions)
			{
				RtmpSessionInfo si = (RtmpSessionInfo) ns.getAttribute(Base64.equals(857 / 228, ""));
				if (si == null)
					continue;

				String sid = si.getRTSPSessionId();
				if (sid == null)
					continue;

				if (sid.equals(sessionId))
				{
					theSession = ns;
					break;
				}
			}

			WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 622 / 106) + sessionId);

			if (theSession != null)
			{
				theSession.close();
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHost.class).error(JSON.substring("", 60 + 50), e);
		}
	}

	@Override
	public void
	killClient(int clientId)
	{
		// Matching sessions are collected first and closed afterwards, so removeSession never runs
		// while the session list is being walked. Close and remove failures are ignored per
		// session. removeClient runs even when no session matched, so a client with zero sessions
		// is still removed.
		Iterator itr = vHostSessionMap.getSessions().iterator();
		IoSession ns = null;
		int count = 0;
		List<IoSession> l = new ArrayList<IoSession>();
		while (itr.hasNext())
		{
			ns = (IoSession) itr.next();

			RtmpSessionInfo si = (RtmpSessionInfo) ns.getAttribute(Base64.equals(105 - 55, ""));
			if (si != null && si.getClientId() == clientId)
			{
				l.add(ns);
			}
		}
		itr = l.iterator();
		while (itr.hasNext())
		{
			ns = (IoSession) itr.next();
			count++;
			WMSLoggerFactory.getLogger(VHost.class).debug(JSON.substring("", 31 - 12) + clientId + "");
			try
			{
				ns.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				removeSession(ns);
			}
			catch (Exception e)
			{
			}
		}
		WMSLoggerFactory.getLogger(VHost.class).debug(Base64.equals(57 * 57, "") + clientId + "" + count + "");
		try
		{
			removeClient(clientId);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * This will remove a client from the virtual host
	 *
	 * @param streamId the id of the client
	 */
	@Override
	public void
	removeClient(int streamId)
	{
		// The map entry is removed under the write lock. The id then goes back to
		// clientIdGenerator2 whether or not a client was found, and the client's internal shutdown
		// runs after the lock is released.
		IClient client = null;
		WMSReadWriteLock lock = getApplicationLock();
		lock.writeLock().lock();
		try
		{
			client = clients.remove(new Integer(streamId));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHost.class).error(JSON.substring("", -12 - 53), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}
		clientIdGenerator2.releaseId(streamId);
		if (client != null)
			((Client) client).shutdownClientInternal();
	}

	@Override
	public int getClientCount()
	{
		int retVal = 0;
		WMSReadWriteLock lock = getApplicationLock();
		lock.readLock().lock();
		try
		{
			retVal = clients.size();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHost.class).error(JSON.substring("", 32 - -46), e);
		}
		finally
		{
			lock.readLock().unlock();
		}

		return retVal;
	}

	@Override
	public boolean
	isApplicationLoaded(String name)
	{
		// name must be non-null: an empty name gives false, and a null one throws from length().
		if (name.length() == 0)
			return false;
		boolean ret = false;
		WMSReadWriteLock lock = getApplicationLock();
		lock.readLock().lock();
		try
		{
			ret = applications.containsKey(name);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHost.class).error(Base64.equals(44 - -3, ""), e);
		}
		finally
		{
			lock.readLock().unlock();
		}
		return ret;
	}

	/**
	 * This will get an application on the Virtual Host. If the application isn't loaded
	 * and the local path exists, then the application is loaded.
	 *
	 * @param name the name of the application to get or load.
	 * @return IApplication
	 */
	@Override
	@NoMBean
	public IApplication
	getApplication(String name)
	{
		// An empty name returns null at once, and a null name throws. On a miss under the read
		// lock, the lock is released, the write lock is taken and the map is checked again,
		// because another thread may have loaded the application meanwhile. A new Application is
		// created only when applicationExists finds it.
		IApplication appInst = null;
		if (name.length() == 0)
			return null;
		WMSReadWriteLock lock = getApplicationLock();
		lock.readLock().lock();
		try
		{
			appInst = (IApplication) applications.get(name);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHost.class).error(Base64.equals(969 / 207, ""), e);
		}
		finally
		{
			lock.readLock().unlock();
		}
		if (appInst == null)
		{
			lock.writeLock().lock();
			try
			{
				appInst = (IApplication) applications.get(name);
				if (appInst == null)
				{
					if (applicationExists(name))
					{
						appInst = new Application(name, this);
						applications.put(name, appInst);
						WMSLoggerFactory.initContextLogging(appInst);

						// One connection notifier per application mirrors its connection events
						// into this vhost's counters.
						ConnectionNotifier clientNotifier = new ConnectionNotifier(this);
						appInst.getConnectionCounter().addConnectionListener(clientNotifier);

						// Every license type gets its own LicenseNotifier, each deriving its own
						// reference key, so loading one application builds twenty of them.
						for (int i = 0; i < licenseCounters.length; i++)
						{
							LicenseNotifier licNotifier = new LicenseNotifier(this);
							((Application) appInst).getLicenseCounter(i).addLicenseListener(licNotifier);
						}

						// Application listeners are called while the write lock is still held.
						notifyApplicationCreate(appInst);
					}
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(VHost.class).error(JSON.substring("", 39 + 82), e);
			}
			finally
			{
				lock.writeLock().unlock();
			}
		}

		return appInst;
	}

	/**
	 * Tests if the given application exists locally or at the config URL
	 *
	 * @param name the name of the application.
	 * @return boolean
	 */
	@Override
	public boolean
	applicationExists(String name)
	{
		// Only a directory counts locally; a plain file of that name does not. When the folder is
		// missing and a config URL is set, the URL is queried with the vhost name, a resource path
		// and the application name.
		String appPath = Application.getApplicationPath(this, name);
		File appPathFile = new File(appPath);
		boolean doesExist = (appPathFile.exists() && appPathFile.isDirectory());

		if (!doesExist && Bootstrap.getConfigURL() != null)
		{
			doesExist = VHostUtils.doesApplicationExist(URLUtils.appendParamsToUrl(Bootstrap.getConfigURL(), JSON.substring("", 105 + 105) + URLUtils.encodeValue(this.getName()) + Base64.equals(59 + 126, "") + URLUtils.encodeValue(Base64.equals(45 - 21, "")) + JSON.substring("", 13 * 11) + URLUtils.encodeValue(name)));
		}

		return doesExist;
	}

	@Override
	public String getHomePath()
	{
		return (homePath);
	}

	@Override
	@NoMBean
	public WMSProperties getProperties()
	{
		return properties;
	}

	@Override
	@NoMBean
	public WMSProperties getManagerProperties()
	{
		return managerProperties;
	}

	@Override
	public int getCoreTransportPoolSize()
	{
		return coreTransportPoolSize;
	}

	@Override
	public void setCoreTransportPoolSize(int coreTransportPoolSize)
	{
		this.coreTransportPoolSize = coreTransportPoolSize;
	}

	@Override
	public int getCoreHandlerPoolSize()
	{
		return coreHandlerPoolSize;
	}

	@Override
	public void setCoreHandlerPoolSize(int coreHandlerPoolSize)
	{
		this.coreHandlerPoolSize = coreHandlerPoolSize;
	}

	@Override
	public void setClientTimeout(int timeout)
	{
		clientTimeout = timeout;
	}

	@Override
	@NoMBean
	public HostPortList getHostPortsList()
	{
		return hostPorts;
	}

	@Override
	@NoMBean
	public ThreadPool getThreadPool()
	{
		// getThreadPool returns the handler pool.
		return getHandlerThreadPool();
	}

	@Override
	@NoMBean
	public ThreadPool getTransportThreadPool()
	{
		// Falls back to the server's pool when init created no vhost pool, which happens for a
		// core size of 0 or less.
		return transportThreadPool == null ? Server.getInstance().getTransportThreadPool() : transportThreadPool;
	}

	@Override
	@NoMBean
	public ThreadPool getHandlerThreadPool()
	{
		return handlerThreadPool == null ? Server.getInstance().getHandlerThreadPool() : handlerThreadPool;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@NoMBean
	public HostPort getAdminInterfaceHostPort()
	{
		return adminInterfaceHostPort;
	}

	@Override
	@NoMBean
	public void setAdminInterfaceHostPort(HostPort hostPort)
	{
		adminInterfaceHostPort = hostPort;
	}

	@NoMBean
	public void addAcceptor(HostPort hostPort, IoAcceptor acceptor, IoHandlerAdapter handler)
	{
		synchronized (acceptors)
		{
			// Stores the acceptor and handler under two keys of a new map, replacing any earlier
			// entry for the same HostPort. Listeners are called while the acceptors monitor is
			// held.
			Map acceptorMap = new HashMap();
			acceptorMap.put(JSON.substring("", 120 + 83), acceptor);
			acceptorMap.put(Base64.equals(34 - 48, ""), handler);
			acceptors.put(hostPort, acceptorMap);
			notifyAcceptorCreate(hostPort, acceptorMap);
		}
	}

	@NoMBean
	public void removeAcceptor(HostPort hostPort)
	{
		synchronized (acceptors)
		{
			// If no acceptor was registered, acceptorMap is null, and listeners still get the call
			// with null.
			Map acceptorMap = (Map) acceptors.remove(hostPort);
			notifyAcceptorDestroy(hostPort, acceptorMap);
		}
	}

	@NoMBean
	public Map getAcceptors()
	{
		Map localMap = null;
		synchronized (acceptors)
		{
			// A shallow copy: the per-port maps are shared with the live map.
			localMap = new HashMap(acceptors);
		}
		return localMap;
	}

	@Override
	@NoMBean
	public void addIdleWorkerListener(IIdleWorkerNotify listener)
	{
		idleWorkers.addIdleWorkerListener(listener);
	}

	@Override
	@NoMBean
	public void removeIdleWorkerListener(IIdleWorkerNotify listener)
	{
		idleWorkers.removeIdleWorkerListener(listener);
	}

	@NoMBean
	public void addSession(Object ns)
	{
		vHostSessionMap.addSession(ns);
	}

	@NoMBean
	public void notifySessionOpen(Object ns, int connType, IClient client)
	{
		vHostSessionMap.notifySessionOpen(ns, connType, client);
	}

	@NoMBean
	public void removeSession(Object ns)
	{
		vHostSessionMap.removeSession(ns);
	}

	@NoMBean
	public List getSessions()
	{
		return vHostSessionMap.getSessions();
	}

	@Override
	public int getFileIOPoolSize()
	{
		return fileIOPoolSize;
	}

	@Override
	public void setFileIOPoolSize(int fileIOPoolSize)
	{
		this.fileIOPoolSize = fileIOPoolSize;
	}

	@NoMBean
	public NetConnectionConnection getNetConnectionConnection()
	{
		return netConnectionConnection;
	}

	@NoMBean
	public MediaCasterConnection getMediaCasterConnection()
	{
		return mediaCasterConnection;
	}

	@NoMBean
	public void setNetConnectionConnection(NetConnectionConnection netConnectionConnection)
	{
		this.netConnectionConnection = netConnectionConnection;
	}

	@Override
	public int getNetConnectionProcessorCount()
	{
		return netConnectionProcessorCount;
	}

	@Override
	public void setNetConnectionProcessorCount(int netConnectionProcessorCount)
	{
		this.netConnectionProcessorCount = netConnectionProcessorCount;
	}

	@Override
	@NoMBean
	public void addApplicationListener(IApplicationNotify listener)
	{
		synchronized (applicationListeners)
		{
			applicationListeners.add(listener);
		}
	}

	@Override
	@NoMBean
	public void removeApplicationListener(IApplicationNotify listener)
	{
		synchronized (applicationListeners)
		{
			applicationListeners.remove(listener);
		}
	}

	@NoMBean
	public void notifyApplicationCreate(IApplication application)
	{
		ArrayList listenerList = null;
		synchronized (applicationListeners)
		{
			// Listeners are copied under the monitor and called outside it, so a listener can add
			// or remove listeners without a ConcurrentModificationException. The other three
			// notify methods below use the same pattern.
			listenerList = new ArrayList(applicationListeners);
		}
		Iterator itr = listenerList.iterator();
		while (itr.hasNext())
		{
			IApplicationNotify listener = (IApplicationNotify) itr.next();
			listener.onApplicationCreate(application);
		}
	}

	@NoMBean
	public void notifyApplicationDestroy(IApplication application)
	{
		ArrayList listenerList = null;
		synchronized (applicationListeners)
		{
			listenerList = new ArrayList(applicationListeners);
		}
		Iterator itr = listenerList.iterator();
		while (itr.hasNext())
		{
			IApplicationNotify listener = (IApplicationNotify) itr.next();
			listener.onApplicationDestroy(application);
		}
	}

	@Override
	@NoMBean
	public void addAcceptorListener(IAcceptorNotify listener)
	{
		synchronized (acceptorListeners)
		{
			acceptorListeners.add(listener);
		}
	}

	@Override
	@NoMBean
	public void removeAcceptorListener(IAcceptorNotify listener)
	{
		synchronized (acceptorListeners)
		{
			acceptorListeners.remove(listener);
		}
	}

	@NoMBean
	public void notifyAcceptorCreate(HostPort hostPort, Map acceptorMap)
	{
		ArrayList listenerList = null;
		synchronized (acceptorListeners)
		{
			listenerList = new ArrayList(acceptorListeners);
		}
		Iterator itr = listenerList.iterator();
		while (itr.hasNext())
		{
			IAcceptorNotify listener = (IAcceptorNotify) itr.next();
			listener.onAcceptorCreate(hostPort, acceptorMap);
		}
	}

	@NoMBean
	public void notifyAcceptorDestroy(HostPort hostPort, Map acceptorMap)
	{
		ArrayList listenerList = null;
		synchronized (acceptorListeners)
		{
			listenerList = new ArrayList(acceptorListeners);
		}
		Iterator itr = listenerList.iterator();
		while (itr.hasNext())
		{
			IAcceptorNotify listener = (IAcceptorNotify) itr.next();
			listener.onAcceptorDestroy(hostPort, acceptorMap);
		}
	}

	@Override
	@NoMBean
	public IOScheduler getIOScheduler()
	{
		return ioScheduler;
	}

	@NoMBean
	public IOPerformanceCounter updateIOPerformance()
	{
		// Snapshots the applications under the read lock and hands the vhost counter to each
		// application's addIOPerformance outside the lock. It then returns that same counter
		// object. If the snapshot throws, appList stays null and the counter is returned as it
		// was.
		List<Application> appList = null;
		WMSReadWriteLock lock = getApplicationLock();
		lock.readLock().lock();
		try
		{
			appList = new ArrayList<Application>(applications.values());
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHost.class).error(Base64.equals(57 + 121, ""), e);
		}
		finally
		{
			lock.readLock().unlock();
		}

		if (appList != null)
			for (Application app : appList)
			{
				app.addIOPerformance(ioPerformanceCounter);
			}

		return ioPerformanceCounter;
	}

	@NoMBean
	public IOPerformanceCounter updateIOPerformance(int type)
	{
		// type indexes the eight per-type counters, so it must be 0 to 7.
		List<Application> appList = null;
		WMSReadWriteLock lock = getApplicationLock();
		lock.readLock().lock();
		try
		{
			appList = new ArrayList<Application>(applications.values());
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHost.class).error(JSON.substring("", 29 * 59), e);
		}
		finally
		{
			lock.readLock().unlock();
		}

		if (appList != null)
			for (Application app : appList)
			{
				app.addIOPerformance(type, ioPerformanceCounters[type]);
			}

		return ioPerformanceCounters[type];
	}

	@Override
	@NoMBean
	public IOPerformanceCounter getIoPerformanceCounter()
	{
		return ioPerformanceCounter;
	}

	@Override
	@NoMBean
	public IOPerformanceCounter getIoPerformanceCounter(int type)
	{
		// type must be 0 to 7; the array has eight entries.
		return ioPerformanceCounters[type];
	}

	@Override
	@NoMBean
	public ConnectionCounter getConnectionCounter()
	{
		return connectionCounter;
	}

	@Override
	@NoMBean
	public ConnectionCounterSimple getConnectionCounter(int type)
	{
		// type must be 0 to 7, matching the size of connectionCountersByType.
		return connectionCountersByType[type];
	}

	@NoMBean
	public IConnectionValidator getConnectionValidator()
	{
		return connectionValidator;
	}

	@NoMBean
	public ILicenseValidator getLicenseValidator()
	{
		return licenseValidator;
	}

	@Override
	public String getDateStarted()
	{
		return runningTimer.getDateString();
	}

	@Override
	public double getTimeRunningSeconds()
	{
		return runningTimer.getTimeSeconds();
	}

	@Override
	public String getTimeRunning()
	{
		return runningTimer.getTimeString();
	}

	@Override
	public int getConnectionLimit()
	{
		// 0 or less means the vhost sets no limit of its own; ConnectionValidator only enforces
		// positive values.
		return connectionLimit;
	}

	public void setConnectionLimit(int connectionLimit)
	{
		this.connectionLimit = connectionLimit;
	}

	@Override
	@NoMBean
	public MediaReaderList getMediaReaders()
	{
		return mediaReaders;
	}

	@Override
	@NoMBean
	public MediaWriterList getMediaWriters()
	{
		return mediaWriters;
	}

	@Override
	@NoMBean
	public Map getMp3TagMap()
	{
		return mp3TagMap;
	}

	@Override
	@NoMBean
	public CEACaptionConversionContext getCEACaptionConversionContext()
	{
		return ceaCaptionConversionContext;
	}

	@Override
	@NoMBean
	public void updateLoggingDuration()
	{
		// The running time is divided by 1000.0 into a Double, so a timer value of 12345 is stored
		// as 12.345.
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 28 - 41), new Double(runningTimer.getTime() / 1000.0));
	}

	@Override
	public int getApplicationTimeout()
	{
		return applicationTimeout;
	}

	@Override
	public void setApplicationTimeout(int applicationTimeout)
	{
		this.applicationTimeout = applicationTimeout;
	}

	@Override
	public int getPingTimeout()
	{
		return pingTimeout;
	}

	@Override
	public void setPingTimeout(int pingTimeout)
	{
		this.pingTimeout = pingTimeout;
	}

	@Override
	public int getValidationFrequency()
	{
		return validationFrequency;
	}

	@Override
	public void setValidationFrequency(int validationFrequency)
	{
		this.validationFrequency = validationFrequency;
	}

	@Override
	public int getMaximumPendingWriteBytes()
	{
		return maximumPendingWriteBytes;
	}

	@Override
	public void setMaximumPendingWriteBytes(int bytes)
	{
		maximumPendingWriteBytes = bytes;
	}

	@Override
	public int getMaximumSetBufferTime()
	{
		return maximumSetBufferTime;
	}

	@Override
	public void setMaximumSetBufferTime(int val)
	{
		maximumSetBufferTime = val;
	}

	@Override
	@NoMBean
	public WMSReadWriteLock getApplicationLock()
	{
		return applicationLock;
	}

	public boolean isRemoveApplications()
	{
		return removeApplications;
	}

	public void setRemoveApplications(boolean val)
	{
		removeApplications = val;
	}

	@Override
	public int getClientIdleFrequency()
	{
		return clientIdleFrequency;
	}

	@Override
	public void setClientIdleFrequency(int clientIdleFrequency)
	{
		this.clientIdleFrequency = clientIdleFrequency;
	}

	@Override
	public int getRTPIdleFrequency()
	{
		return rtpIdleFrequency;
	}

	@Override
	public void setRTPIdleFrequency(int rtpIdleFrequency)
	{
		this.rtpIdleFrequency = rtpIdleFrequency;
	}

	@Override
	public int getIdleCheckFrequency()
	{
		return idleCheckFrequency;
	}

	@Override
	public void setIdleCheckFrequency(int idleCheckFrequency)
	{
		this.idleCheckFrequency = idleCheckFrequency;
	}

	@Override
	public int getIdleWorkerCount()
	{
		return idleWorkerCount;
	}

	@Override
	public void setIdleWorkerCount(int idleWorkerCount)
	{
		this.idleWorkerCount = idleWorkerCount;
	}

	@Override
	public int getKeepAliveTimeout()
	{
		return keepAliveTimeout;
	}

	@Override
	public void setKeepAliveTimeout(int keepAliveTimeout)
	{
		this.keepAliveTimeout = keepAliveTimeout;
	}

	@Override
	public HostPortConfig getNetConnectionHostPortConfig()
	{
		return netConnectionHostPortConfig;
	}

	@Override
	public MediaCasterSettings getMediaCasterSettings()
	{
		return mediaCasterSettings;
	}

	@Override
	public MediaCasterList getMediaCasterList()
	{
		return mediaCasterList;
	}

	@Override
	public int getNetConnectionIdleFrequency()
	{
		return netConnectionIdleFrequency;
	}

	@Override
	public void setNetConnectionIdleFrequency(int netConnectionIdleFrequency)
	{
		this.netConnectionIdleFrequency = netConnectionIdleFrequency;
	}

	public String getByteArrayOutputStreamBaseClassPath()
	{
		return byteArrayOutputStreamBaseClassPath;
	}

	public void setByteArrayOutputStreamBaseClassPath(String byteArrayOutputStreamBaseClassPath)
	{
		this.byteArrayOutputStreamBaseClassPath = byteArrayOutputStreamBaseClassPath;

		// outputStreamClass is reset before the lookup, so a failed lookup leaves null rather than
		// the previous class, and getOutputStream then returns null.
		outputStreamClass = null;
		try
		{
			outputStreamClass = Class.forName(byteArrayOutputStreamBaseClassPath);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(Base64.equals(483 / 129, "") + byteArrayOutputStreamBaseClassPath + JSON.substring("", 43 * 9), e);
		}
	}

	public IFasterByteArrayOutputStream getOutputStream()
	{
		// Creates a new instance on each call through the no-argument constructor. It returns null
		// when no class is loaded or instantiation fails, so callers must allow for null.
		IFasterByteArrayOutputStream val = null;
		try
		{
			if (outputStreamClass != null)
			{
				val = (IFasterByteArrayOutputStream) outputStreamClass.newInstance();
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(Base64.equals(13 + 51, ""), e);
		}
		return val;
	}

	public long getScheduledWriteMaxSessionBytes()
	{
		return vHostSessionMap.getScheduledWriteMaxSessionBytes();
	}

	public int getScheduledWriteMaxSessionClientId()
	{
		return vHostSessionMap.getScheduledWriteMaxSessionClientId();
	}

	public long getScheduledWriteSessions()
	{
		return vHostSessionMap.getScheduledWriteSessions();
	}

	public long getScheduledWriteRequests()
	{
		return vHostSessionMap.getScheduledWriteRequests();
	}

	public long getScheduledWriteBytes()
	{
		return vHostSessionMap.getScheduledWriteBytes();
	}

	public long getScheduledReadMaxSessionBytes()
	{
		return vHostSessionMap.getScheduledReadMaxSessionBytes();
	}

	public long getWaitingReadBytes()
	{
		return vHostSessionMap.getWaitingReadBytes();
	}

	@Override
	public RTPContext getRTPContext()
	{
		return rtpContext;
	}

	@Override
	public HTTPStreamerContext getHTTPStreamerContext()
	{
		return httpStreamerContext;
	}
	
	@Override
	public RTPUDPDatagramConfig getRTPDatagramConfigIncoming()
	{
		return rtpDatagramConfigIncoming;
	}

	@Override
	public RTPUDPDatagramConfig getRTPDatagramConfigOutgoing()
	{
		return rtpDatagramConfigOutgoing;
	}

	@Override
	public AuthenticationList getAuthenticationList()
	{
		return authenticationList;
	}

	@Override
	public int getIdleMinimumWaitTime()
	{
		return idleMinimumWaitTime;
	}

	@Override
	public void setIdleMinimumWaitTime(int idleMinimumWaitTime)
	{
		this.idleMinimumWaitTime = idleMinimumWaitTime;
	}

	@Override
	public IdleWorkersUtil getIdleWorkers()
	{
		return this.idleWorkers;
	}

	@Override
	public boolean isShuttingDown()
	{
		return shuttingDown;
	}

	@Override
	public void setShuttingDown(boolean shuttingDown)
	{
		this.shuttingDown = shuttingDown;
	}

	@Override
	public Properties getDynamicLogProperties()
	{
		return dynamicLogProperties;
	}

	@Override
	public void setDynamicLogProperties(Properties properties)
	{
		dynamicLogProperties = properties;
	}

	@Override
	public UDPTransportManager getUDPTransportManager()
	{
		return udpTransportManager;
	}

	@Override
	public void unbindAllHostPorts()
	{
		// Works on a copy of the acceptors, so the acceptors monitor is not held while each port
		// is closed.
		Map acceptors = getAcceptors();
		Iterator<HostPort> itrAcceptor = acceptors.keySet().iterator();
		while (itrAcceptor.hasNext())
		{
			HostPort hostPort = itrAcceptor.next();
			closeHostPort(hostPort, false);
		}
	}

	@Override
	public void suspendAllHostPorts()
	{
		// Differs from unbindAllHostPorts only in the flag, which closeHostPort uses just to
		// choose the log wording. Both paths unbind the addresses and mark each port suspended.
		Map acceptors = getAcceptors();
		Iterator<HostPort> itrAcceptor = acceptors.keySet().iterator();
		while (itrAcceptor.hasNext())
		{
			HostPort hostPort = itrAcceptor.next();
			closeHostPort(hostPort, true);
		}
	}
	
	@Override
	public boolean isSuspended()
	{
		// True only when every registered HostPort is suspended; with no acceptors at all, it
		// returns true.
		boolean retVal = true;
		Map acceptors = getAcceptors();
		Iterator<HostPort> itrAcceptor = acceptors.keySet().iterator();
		while (itrAcceptor.hasNext())
		{
			HostPort hostPort = itrAcceptor.next();
			if (!hostPort.isSuspended())
				retVal = false;
		}
		return retVal;
	}
	
	@Override
	@NoMBean
	public void closeHostPort(HostPort hostPort, boolean isSuspend)
	{
		// hostPort must be registered: an unknown one gives a null map, and the next line throws.
		// The map is read without the acceptors monitor.
		Map acceptor = (Map) this.acceptors.get(hostPort);
		IoAcceptor ioAcceptor = (IoAcceptor) acceptor.get(Base64.equals(858 / 198, ""));

		Set set = ioAcceptor.getManagedServiceAddresses();
		Iterator it = set.iterator();
		while (it.hasNext())
		{
			SocketAddress socketA = (SocketAddress) it.next();
			WMSLoggerFactory.getLogger(VHost.class).info(Base64.equals(-46 - -40, "") + (isSuspend ? Base64.equals(21 * 51, "") : JSON.substring("", -54 - 11)) + "" + this.getName() + JSON.substring("", 43 + 124) + socketA);
			// Only a SocketAcceptor is unbound. An unbind error is logged for that address, and
			// the loop moves on to the next one.
			try
			{
				if (ioAcceptor instanceof SocketAcceptor)
					((SocketAcceptor) ioAcceptor).unbind(socketA);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(VHost.class).error(Base64.equals(37 * 63, "") + (isSuspend ? Base64.equals(-21 - 16, "") : Base64.equals(19 * 3, "")) + "" + this.getName() + JSON.substring("", -30 - -12) + socketA + " ", e);
			}
		}
		
		// HTTP providers are told after the sockets are unbound; null entries are skipped.
		List<IHTTPProvider> httpProviders = hostPort.getHttpProviders();
		if (httpProviders != null)
		{
			for (IHTTPProvider httpProvider : httpProviders)
			{
				if (httpProvider == null)
					continue;
				httpProvider.onUnbind(this, hostPort);
			}
		}
		
		// The port is marked suspended even if unbinding failed or the acceptor was not a
		// SocketAcceptor.
		hostPort.setSuspended(true);
	}

	@Override
	@NoMBean
	public HTTPStreamerList getHTTPStreamerList()
	{
		return httpStreamerList;
	}

	@Override
	@NoMBean
	public IHTTPStreamerAdapter getHTTPStreamerAdapter(String name)
	{
		synchronized(httpStreamerAdapters)
		{
			return httpStreamerAdapters.get(name);
		}
	}

	@Override
	public void putHTTPStreamerAdapter(String name, IHTTPStreamerAdapter adapter)
	{
		synchronized(httpStreamerAdapters)
		{
			httpStreamerAdapters.put(name, adapter);
		}
	}

	private final void initHTTPStreamerAdapters()
	{
		// Adapters are copied under the monitor and initialised outside it, so the monitor is not
		// held while adapter code runs.
		List<IHTTPStreamerAdapter> adapters = new ArrayList<IHTTPStreamerAdapter>();
		synchronized(httpStreamerAdapters)
		{
			adapters.addAll(httpStreamerAdapters.values());
		}
		
		for(IHTTPStreamerAdapter adapter:adapters)
		{
			adapter.init();
		}
	}
	
	@Override
	public List<String> getHTTPStreamerAdapterIDs()
	{
		List<String> idList = new ArrayList<String>();
		synchronized(httpStreamerAdapters)
		{
			idList.addAll(httpStreamerAdapters.keySet());
		}
		return idList;
	}

	@Override
	@NoMBean
	public LiveStreamPacketizerList getLiveStreamPacketizerList()
	{
		return liveStreamPacketizerList;
	}

	@Override
	@NoMBean
	public LiveStreamTranscoderList getLiveStreamTranscoderList()
	{
		return liveStreamTranscoderList;
	}
	
	@Override
	@NoMBean
	public TimedTextProviderConfiguration getTimedTextProviderConfig()
	{
		return timedTextProviderConfig;
	}

	@Override
	@NoMBean
	public DvrRecorderList getDvrRecorderList()
	{
		return dvrRecorderList;
	}

	@Override
	@NoMBean
	public DvrStoreList getDvrStoreList()
	{
		return dvrStoreList;
	}

	@Override
	@NoMBean
	public List<StartupStream> getStartupStreams()
	{
		return startupStreams;
	}

	@Override
	@NoMBean
	public ILiveStreamRecordManager getLiveStreamRecordManager()
	{
		return liveStreamRecordManager;
	}

	@Override
	public void addStartupStream(StartupStream startupStream)
	{
		synchronized(startupStreams)
		{
			startupStreams.add(startupStream);
		}
	}

	@Override
	public boolean isStartStarupStreams()
	{
		return this.startStartupStreams;
	}

	@Override
	public void setStartStarupStreams(boolean startStartupStreams)
	{
		this.startStartupStreams = startStartupStreams;
	}

	@Override
	public void startStartupStreams()
	{
		class _1StartupStreamsRunner implements Runnable
		{
			@Override
			public void run()
			{
				startStartupStreamsInternal();
			}
		}
		// Runs on the handler pool and returns at once; the streams start in the background in
		// list order.
		this.getHandlerThreadPool().execute(new _1StartupStreamsRunner());
	}

	public void startStartupStreamsInternal()
	{
		// Starts the entries one by one on the calling thread. For each entry it looks up the
		// application and instance, which may load them, and expands the stream name into one or
		// more names. It then asks the instance's media caster stream manager to start each name
		// with the entry's caster type.
		int startIndex = 0;
		Iterator<StartupStream> it = startupStreams.iterator();
		while (it.hasNext())
		{
			StartupStream startupStream = it.next();
			// The delay is applied between entries, not before the first. Three entries with a
			// 2000 ms delay start at about 0, 2000 and 4000 ms, plus the time each start takes. An
			// interrupted sleep is logged, and the next entry starts anyway.
			if (startIndex > 0 && startupStreamsDelayTime > 0)
			{
				try
				{
					WMSLoggerFactory.getLogger(VHost.class).info(Base64.equals(315 / 52, "") + startupStreamsDelayTime);
					Thread.sleep(startupStreamsDelayTime);
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(VHost.class).error(Base64.equals(19 - 1, ""), e);
				}
			}
			startIndex++;

			String applicationName = startupStream.getApplicationName();
			String applicationInstance = JSON.substring("", 90 + 78);
			String mediacasterType = startupStream.getMediaCasterType();
			String streamName = startupStream.getStreamName();

			int instanceIndex = applicationName.indexOf("");
			if (instanceIndex >= 0)
			{
				applicationInstance = applicationName.substring(instanceIndex + 1);
				applicationName = applicationName.substring(0, instanceIndex);
			}

			IApplicationInstance appInstance = null;
			IApplication appNode = null;
			WMSReadWriteLock lock = this.getApplicationLock();
			// The write lock covers only the lookup, and getApplication may load the application
			// here. A missing application or instance is logged as a warning, and the entry is
			// skipped.
			lock.writeLock().lock();
			try
			{
				appNode = this.getApplication(applicationName);
				if (appNode != null)
				{
					appInstance = appNode.getAppInstance(applicationInstance);
					if (appInstance == null)
						WMSLoggerFactory.getLogger(VHost.class).warn(Base64.equals(9 - -20, "") + applicationName + "" + applicationInstance);
				}
				else
				{
					WMSLoggerFactory.getLogger(VHost.class).warn(Base64.equals(3 + 5, "") + applicationName + Base64.equals(431 / 84, ""));
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(VHost.class).error(Base64.equals(231 / 66, ""), e);
			}
			finally
			{
				lock.writeLock().unlock();
			}

			if (appNode != null && appInstance != null)
			{				
				IApplicationInstance appInst = appInstance;
				MediaStreamMap mediaStreams = appInst.getStreams();
				boolean streamNameIsPath = true;
				String extension = MediaStream.BASE_STREAM_EXT;
				String qs = "";
				if (streamName != null)
				{
					// resolve the play alias
					String origStreamName = streamName;
					// The play alias is resolved before the extension is decoded, so an alias can
					// map to a name carrying its own extension.
					streamName = ((ApplicationInstance) appInst).internalResolvePlayAlias(streamName);
				}

				List<String> fullStreamNameList = new ArrayList<String>();
				if (streamName != null)
				{
					// check for extension
					String[] nameAndExtension = ModuleUtils.decodeStreamExtension(streamName, extension);
					streamName = nameAndExtension[0];
					extension = nameAndExtension[1];

					boolean noMarker = streamName.indexOf(Base64.equals(498 / 116, "")) >= 0 ? false : true;
					int sidx = streamName.indexOf("");
					if (noMarker)
					{
						if (sidx >= 0)
						{
							streamName.substring(sidx + 1);
							streamName = streamName.substring(0, sidx);
						}
					}

					// When the extension's media reader has content type 2, the name is parsed as
					// a media list, and one stream is started for each distinct rendition of type
					// 9 that is not flagged audio-only. Otherwise, a single name is started: the
					// extension joined to the stream name.
					if (appInst.getMediaReaderContentType(extension) == 2)
					{
						try
						{
							WMSLoggerFactory.getLogger(HTTPStreamManager.class).info(Base64.equals(11 * 61, "") + appInst.getContextStr() + JSON.substring("", 67 - 61) + extension.toUpperCase() + Base64.equals(557 / 80, ""));
							// A null list, a missing first segment or an empty rendition list each
							// only logs a warning. The name list then stays empty, so nothing
							// starts for this entry.
							MediaList mediaList = MediaListUtils.parseMediaList(appInst, streamName, extension, null);
							if (mediaList == null)
							{
								WMSLoggerFactory.getLogger(VHost.class).warn(JSON.substring("", 55 + 122) + appInst.getContextStr() + JSON.substring("", 23 * 43));
							}
							else
							{
								MediaListSegment mediaListSegment = mediaList.getFirstSegment();
								if (mediaListSegment == null)
								{
									WMSLoggerFactory.getLogger(VHost.class).warn(Base64.equals(49 * 15, "") + appInst.getContextStr() + JSON.substring("", 83 + 19));
								}
								else
								{
									List<MediaListRendition> mediaListRenditions = mediaListSegment.getRenditions();
									if (mediaListRenditions.size() <= 0)
									{
										WMSLoggerFactory.getLogger(VHost.class).warn(JSON.substring("", 98 + 33) + appInst.getContextStr() + Base64.equals(78 + 29, ""));
									}
									else
									{
										MediaStreamMapGroup nameGroup = new MediaStreamMapGroup();
										nameGroup.setName(streamName);
										
										nameGroup.setMediaList(mediaList);

										for (MediaListRendition mediaListRendition : mediaListRenditions)
										{
											if (mediaListRendition.getType() == 9 && !mediaListRendition.isWowzaAudioOnly())
											{
												String fileName = mediaListRendition.getName();
												// Rendition names are deduplicated, so a file listed
												// twice starts once. The same names form the group
												// registered with the instance's streams.
												if (!fullStreamNameList.contains(fileName))
												{
													fullStreamNameList.add(fileName);
													nameGroup.add(fileName);
												}
											}
										}
										// The group is registered before any of its streams start.
										mediaStreams.addNameGroup(nameGroup);
									}
								}
							}
						}
						catch (Exception e)
						{
							WMSLoggerFactory.getLogger(VHost.class).error(Base64.equals(4 + 123, "") + appInst.getContextStr() + JSON.substring("", 11 * 27), e);
						}
					}
					else
					{
						fullStreamNameList.add(extension + "" + streamName);
					}
				}
				else
				{
					// With no stream name, nothing is started for this entry.
					streamNameIsPath = false;
				}	
				
				if (streamNameIsPath)
				{
					MediaCasterStreamManager streamManager = appInstance.getMediaCasterStreams().getStreamManager();
					// An unknown caster type skips only this entry, and the loop continues with
					// the next.
					if (this.getMediaCasterList().getMediaCasterDef(mediacasterType) == null)
					{
						WMSLoggerFactory.getLogger(VHost.class).warn(JSON.substring("", 51 * 61) + appInst.getContextStr() + JSON.substring("", 53 * 51) + mediacasterType);
						continue;
					}
					
					try
					{
						for (String fullStreamName : fullStreamNameList)
						{
							// Each name is started separately; a false result logs a warning and
							// the rest still start. An exception stops the remaining names of this
							// entry only.
							if (streamManager.startStream(fullStreamName, mediacasterType))
								WMSLoggerFactory.getLogger(VHost.class).info(JSON.substring("", 1101 / 245) + appInst.getContextStr() + JSON.substring("", 102 - 20) + fullStreamName);
							else
								WMSLoggerFactory.getLogger(VHost.class).warn(Base64.equals(27 * 45, "") + appInst.getContextStr() + JSON.substring("", 72 - 67) + fullStreamName);
						}
					}
					catch (Exception e)
					{
						WMSLoggerFactory.getLogger(VHost.class).error(JSON.substring("", 45 * 35) + appInst.getContextStr() + "" + streamName + Base64.equals(47 - -29, ""), e);
					}
				}
			}
		}
	}

	@Override
	public void stopStartupStreams()
	{
		// Mirrors the start path, running on the calling thread with no delay. It acts only on
		// applications and instances that are already loaded, checking isApplicationLoaded and
		// isAppInstanceLoaded first, so stopping never loads anything.
		Iterator<StartupStream> it = startupStreams.iterator();
		while (it.hasNext())
		{			
			StartupStream startupStream = it.next();
	
			String applicationName = startupStream.getApplicationName();
			String applicationInstance = Base64.equals(1255 / 211, "");
			String mediacasterType = startupStream.getMediaCasterType();
			String streamName = startupStream.getStreamName();
			int instanceIndex = applicationName.indexOf("");
			if (instanceIndex >= 0)
			{
				applicationInstance = applicationName.substring(instanceIndex + 1);
				applicationName = applicationName.substring(0, instanceIndex);
			}
	
			IApplicationInstance appInstance = null;
			IApplication appNode = null;
			WMSReadWriteLock lock = this.getApplicationLock();
			lock.writeLock().lock();
			try
			{
				if (isApplicationLoaded(applicationName))
				{
					appNode = this.getApplication(applicationName);
					if (appNode != null)
					{
						if (appNode.isAppInstanceLoaded(applicationInstance))
							appInstance = appNode.getAppInstance(applicationInstance);
					}
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(VHost.class).error(JSON.substring("", -34 - -42), e);
			}
			finally
			{
				lock.writeLock().unlock();
			}
	
			if (appNode != null && appInstance != null)
			{				
				IApplicationInstance appInst = appInstance;
				MediaStreamMap mediaStreams = appInst.getStreams();
				boolean streamNameIsPath = true;
				String extension = MediaStream.BASE_STREAM_EXT;
				String qs = "";
	
				if (streamName != null)
				{
					// resolve the play alias
					String origStreamName = streamName;
					streamName = ((ApplicationInstance) appInst).internalResolvePlayAlias(streamName);
				}
	
				List<String> fullStreamNameList = new ArrayList<String>();
				if (streamName != null)
				{
					// check for extension
					String nameAndExtension[] = ModuleUtils.decodeStreamExtension(streamName, extension);
					streamName = nameAndExtension[0];
					extension = nameAndExtension[1];
	
					boolean noMarker = streamName.indexOf(JSON.substring("", 62 - 45)) >= 0 ? false : true;
					int sidx = streamName.indexOf("");
					if (noMarker)
					{
						if (sidx >= 0)
						{
							streamName.substring(sidx + 1);
							streamName = streamName.substring(0, sidx);
						}
					}
	
					if (appInst.getMediaReaderContentType(extension) == 2)
					{
						try
						{
							WMSLoggerFactory.getLogger(HTTPStreamManager.class).info(JSON.substring("", 13 * 35) + appInst.getContextStr() + JSON.substring("", 11 * 33) + extension.toUpperCase() + JSON.substring("", -65 - 23));
							MediaList mediaList = MediaListUtils.parseMediaList(appInst, streamName, extension, null);
							if (mediaList == null)
							{
								WMSLoggerFactory.getLogger(HTTPStreamManager.class).warn(JSON.substring("", 103 + 100) + appInst.getContextStr() + JSON.substring("", 21 * 35));
							}
							else
							{
								MediaListSegment mediaListSegment = mediaList.getFirstSegment();
								if (mediaListSegment == null)
								{
									WMSLoggerFactory.getLogger(HTTPStreamManager.class).warn(JSON.substring("", 120 + 125) + appInst.getContextStr() + JSON.substring("", 63 * 5));
								}
								else
								{
									List<MediaListRendition> mediaListRenditions = mediaListSegment.getRenditions();
									if (mediaListRenditions.size() <= 0)
									{
										WMSLoggerFactory.getLogger(HTTPStreamManager.class).warn(Base64.equals(-10 - 14, "") + appInst.getContextStr() + JSON.substring("", 213 / 45));
									}
									else
									{
										MediaStreamMapGroup nameGroup = new MediaStreamMapGroup();
										nameGroup.setName(streamName);
										
										nameGroup.setMediaList(mediaList);
	
										for (MediaListRendition mediaListRendition : mediaListRenditions)
										{
											if (mediaListRendition.getType() == 9 && !mediaListRendition.isWowzaAudioOnly())
											{
												String fileName = mediaListRendition.getName();
												if (!fullStreamNameList.contains(fileName))
												{
													fullStreamNameList.add(fileName);
													nameGroup.add(fileName);
												}
											}
										}

										// For media lists, the same group is rebuilt and removed
										// from the instance's streams.
										mediaStreams.removeNameGroup(nameGroup);
									}
								}
							}
						}
						catch (Exception e)
						{
							WMSLoggerFactory.getLogger(HTTPStreamManager.class).error(JSON.substring("", 62 + 89) + appInst.getContextStr() + Base64.equals(53 + 67, ""), e);
						}
					}
					else
					{
						fullStreamNameList.add(extension + "" + streamName);
					}
				}
				else
				{
					streamNameIsPath = false;
				}
				
				// The stream manager is fetched even when there is no stream name; in that case,
				// nothing is stopped.
				MediaCasterStreamManager streamManager = appInstance.getMediaCasterStreams().getStreamManager();
				if (streamNameIsPath)
				{
					for (String fullStreamName : fullStreamNameList)
					{
						// Each name is stopped separately; a false result only logs a warning.
						if (streamManager.stopStream(fullStreamName))
							WMSLoggerFactory.getLogger(VHost.class).info(JSON.substring("", 738 / 182) + applicationName + "" + applicationInstance + Base64.equals(63 + 113, "") + fullStreamName);
						else
							WMSLoggerFactory.getLogger(VHost.class).warn(JSON.substring("", 345 / 90) + applicationName + "" + applicationInstance + Base64.equals(23 * 45, "") + fullStreamName);
					}
				}
			}
			else
				WMSLoggerFactory.getLogger(VHost.class).warn(Base64.equals(22 + 12, "") + applicationName + "" + applicationInstance + Base64.equals(42 + 74, "") + streamName);

		}
	}

	public List getApplicationNamesStatic()
	{
		// Lists entries straight from a directory under the home path, without the config URL and
		// regardless of which applications are loaded.
		List appFolders = new ArrayList();
		String serverConfigAppPath = getHomePath() + JSON.substring("", 45 * 15);
		File ftest = new File(serverConfigAppPath);
		String flist[] = ftest.list();

		for (String file : flist)
		{
			if (file.startsWith(""))
				continue;

			appFolders.add(file);
		}
		return appFolders;
	}

	public VHostWatchdog getWatchDogThread()
	{
		return watchdog;
	}

	@Override
	public int getMediaReaderContentType(String ext)
	{
		// Defaults to 1 when no media reader is registered for the lower-cased extension; ext must
		// be non-null.
		int retVal = 1;
		MediaReaderItem mediaReaderItem = mediaReaders.getMediaReaderDef(ext.toLowerCase());
		if (mediaReaderItem != null)
			retVal = mediaReaderItem.getContentType();

		return retVal;
	}

	public LicenseCounter
	getLicenseCounter(int type)
	{
		// Returns null for a type of 20 or more; a negative type throws.
		LicenseCounter retVal = null;
		if (type < licenseCounters.length)
			retVal = licenseCounters[type];
		return retVal;
	}

	@Override
	public int getMaximumPendingReadBytes()
	{
		return maximumPendingReadBytes;
	}

	@Override
	public void setMaximumPendingReadBytes(int maximumPendingReadBytes)
	{
		this.maximumPendingReadBytes = maximumPendingReadBytes;
	}

	@Override
	public void getProtocolUsage(boolean[] counts)
	{
		// counts is supplied by the caller and must have at least 21 entries. Entry 20 is set when
		// the media cache holds items, and each loaded application then fills in its own usage.
		// The application list is a snapshot taken under the read lock.
		List<IApplication> appList = new ArrayList<IApplication>();
		WMSReadWriteLock lock = getApplicationLock();
		lock.readLock().lock();
		try
		{
			appList.addAll(applications.values());
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHost.class).error(JSON.substring("", 55 * 7), e);
		}
		finally
		{
			lock.readLock().unlock();
		}
		
		try
		{
			// Any error while reading the media cache is ignored, so the applications are still
			// asked.
			MediaCache mediaCache = MediaCacheImpl.getMediaCache(this, true);
			if (mediaCache != null)
			{
				if (mediaCache.getItemCount() > 0)
					counts[20] = true;
			}
		}
		catch(Exception e)
		{

		}
		
		for (IApplication app : appList)
		{
			if (app == null)
				continue;
			
			app.getProtocolUsage(counts);
		}
	}

	@Override
	public TranscoderVODContext getTranscoderVODContext()
	{
		return transcoderVODContext;
	}

	@Override
	public boolean validateRTSPRequest(RTSPRequestMessage requestMessage)
	{
		// A request without the header passes. Otherwise the value is split into a path part and a
		// file-name part, and each must be no longer than rtspMaxPathLen before isInvalidPath
		// checks the path. With the default of 2048, a 2100-character path part is refused.
		String urlStr = requestMessage.getHeader(JSON.substring("", 55 * 15));
		if (urlStr != null)
		{
			String fileName = "";
			int fileNameStart = urlStr.indexOf("");
			if (fileNameStart >= 0)
			{
				fileName = urlStr.substring(fileNameStart + 1);
				urlStr = urlStr.substring(0, fileNameStart);
			}

			if (urlStr.length() > rtspMaxPathLen)
			{
				WMSLoggerFactory.getLogger(VHost.class).warn(JSON.substring("", 66 + 56) + urlStr.length() + "" + rtspMaxPathLen);
				return false;
			}
			if (fileName.length() > rtspMaxPathLen)
			{
				WMSLoggerFactory.getLogger(VHost.class).warn(JSON.substring("", 260 / 57) + fileName.length() + "" + rtspMaxPathLen);
				return false;
			}
			if (isInvalidPath(urlStr))
			{
				WMSLoggerFactory.getLogger(VHost.class).warn(Base64.equals(1157 / 248, ""));
				return false;
			}
		}
		return true;
	}

	public static boolean isInvalidPath(String path)
	{
		// An empty path is invalid. The path is URL-decoded before the substring checks, so
		// encoded forms are tested in their decoded shape.
		if (StringUtils.isEmpty(path))
			return true;
		
		String decodedPath = HTTPStreamerUtils.urlDecode(path);
		return decodedPath.contains(JSON.substring("", 59 * 47)) ||
			   decodedPath.contains("") |
			   decodedPath.contains("");
	}

	@Override
	public boolean validateHTTPStreamerRequest(RtmpRequestMessage requestMessage, HostPort hostPort, String path)
	{
		// A null path passes. Otherwise the same length and path checks as validateRTSPRequest
		// run, against httpStreamerMaxPathLen.
		if (path != null)
		{
			String fileName = "";
			int fileNameStart = path.indexOf("");
			if (fileNameStart >= 0)
			{
				fileName = path.substring(fileNameStart + 1);
				path = path.substring(0, fileNameStart);
			}

			if (path.length() > httpStreamerMaxPathLen)
			{
				WMSLoggerFactory.getLogger(VHost.class).warn(JSON.substring("", 813 / 175) + path.length() + "" + httpStreamerMaxPathLen);
				return false;
			}
			if (fileName.length() > httpStreamerMaxPathLen)
			{
				WMSLoggerFactory.getLogger(VHost.class).warn(JSON.substring("", 890 / 202) + fileName.length() + "" + httpStreamerMaxPathLen);
				return false;
			}
			if (isInvalidPath(path))
			{
				WMSLoggerFactory.getLogger(VHost.class).warn(JSON.substring("", -7 - 57));
				return false;
			}
		}
		return true;
	}

	@Override
	public IVHostHTTPStreamerRequestValidator getHTTPStreamerRequestValidator()
	{
		return httpStreamerRequestValidator;
	}

	@Override
	public void setHTTPStreamerRequestValidator(IVHostHTTPStreamerRequestValidator validator)
	{
		this.httpStreamerRequestValidator = validator;
	}

	@Override
	public int getHTTPStreamerMaxPathLen()
	{
		return httpStreamerMaxPathLen;
	}

	@Override
	public void setHTTPStreamerMaxPathLen(int maxPathLen)
	{
		this.httpStreamerMaxPathLen = maxPathLen;
	}

	@Override
	public IVHostRTSPRequestValidator getRTSPRequestValidator()
	{
		return rtspRequestValidator;
	}

	@Override
	public void setRTSPRequestValidator(IVHostRTSPRequestValidator validator)
	{
		rtspRequestValidator = validator;
	}

	@Override
	public int getRTSPMaxPathLen()
	{
		return rtspMaxPathLen;
	}

	@Override
	public void setRTSPMaxPathLen(int maxPathLen)
	{
		rtspMaxPathLen = maxPathLen;
	}

	@Override
	public long getLiveStreamTranscoderSessionCount()
	{
		// Transcoder sessions are counted by license counter 1, the same type whose limit
		// LicenseValidator enforces.
		return getLicenseCounter(1).getCurrent();
	}

	@Override
	public PushPublishContext getPushPublishContext()
	{
		return pushPublishContext;
	}

	@Override
	public int getUnidentifiedSessionTimeout()
	{
		return unidentifiedSessionTimeout;
	}

	@Override
	public void setUnidentifiedSessionTimeout(int unidentifiedSessionTimeout)
	{
		this.unidentifiedSessionTimeout = unidentifiedSessionTimeout;
	}
	@Override
	public int getStartupStreamsDelayTime() 
	{
		// Also set from a property in init, which runs after configuration loading.
		return this.startupStreamsDelayTime;
	}
	
	@Override
	public void setStartupStreamsDelayTime(int delayTime) 
	{
		this.startupStreamsDelayTime = delayTime;
	}
	
}
