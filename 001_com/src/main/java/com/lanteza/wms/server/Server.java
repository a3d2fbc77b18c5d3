/*
 * Process-wide singleton that starts and stops the media server. startServer loads the server
 * config and notifies listeners. It then sizes the thread pools, starts the watchdog, admin agent,
 * command interface, stats and REST services, and finally starts each configured vhost by binding
 * its host ports to MINA acceptors with an optional SSL filter and the RTMP codec. stopServer
 * tears these down in roughly reverse order and then releases waitForShutdown. Vhosts attach
 * through onNewVHost, so their connection and license events reach the server-wide counters
 * through the inner notifier classes. The periodic doWatchdog merges the vhosts' protocol flags
 * and I/O counter growth into the server totals.
 */
package com.lanteza.wms.server;

import com.lanteza.util.Base64;
import com.lanteza.util.ElapsedTimer;
import com.lanteza.util.IOPerformanceCounter;
import com.lanteza.util.JSON;
import com.lanteza.util.RandomIdGenerator;
import com.lanteza.wms.admin.AdminAgent;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.bootstrap.Bootstrap;
import com.lanteza.wms.client.ConnectionCounter;
import com.lanteza.wms.client.ConnectionCounterSimple;
import com.lanteza.wms.client.ConnectionHolder;
import com.lanteza.wms.client.IConnectionNotify;
import com.lanteza.wms.client.IConnectionValidator;
import com.lanteza.wms.client.ILicenseNotify;
import com.lanteza.wms.client.ILicenseValidator;
import com.lanteza.wms.client.LicenseCounter;
import com.lanteza.wms.client.LicenseHolder;
import com.lanteza.wms.logging.ILogNotify;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rest.restserver.RESTServer;
import com.lanteza.wms.stats.StatsManager;
import com.lanteza.wms.stream.livetranscoder.ILiveStreamTranscoder;
import com.lanteza.wms.transport.udp.UDPPortManager;
import com.lanteza.wms.transport.udp.UDPPortSharingManager;
import com.lanteza.wms.util.ApplicationUtils;
import com.lanteza.wms.util.ServerUtils;
import com.lanteza.wms.vhost.HostPort;
import com.lanteza.wms.vhost.HostPortSSLConfig;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.ThreadPool;
import com.lanteza.wms.vhost.VHost;
import com.lanteza.wms.vhost.VHostItem;
import com.lanteza.wms.vhost.VHostList;
import com.lanteza.wms.vhost.VHostSingleton;
import com.lanteza.wms.vhost.WowzaSSLContextFactory;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoAcceptor;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.ThreadModel;
import org.apache.mina.filter.SSLFilter;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.SocketAcceptor;
import org.apache.mina.transport.socket.nio.SocketAcceptorConfig;

/*
 * The running server. License terms come from a decoded license key; decodeSS and fS accept no key,
 * so the server runs unlicensed: nothing is licensed and its validators refuse.
 */
public class Server implements IServer
{
	/**
	 * Resolved against the config directory by Bootstrap.getConfigPath in startServer.
	 */
	public static final String SERVER_XML = JSON.substring("", 41 - 87);
	/**
	 * Resolved the same way by reloadVHostConfig.
	 */
	public static final String VHOSTS_XML = Base64.equals(33 * 14, "");
	/**
	 * Length of every protocol flag array; update reads exactly this many entries, so a shorter
	 * flags array throws.
	 */
	public static final int PROTOCOLUSAGE_SIZE = 46;

	public static ILogNotify logNotifier = null;

	private static Server instance = null;

	public boolean debugWOWZProtocol = false;

	// usage of one license type since the last report: {current, peak, accepted}
	public static class LicenseSessionTracker
	{
		private long current = 0;
		private long peak = 0;
		private long accepted = 0;

		/**
		 * Peak rises only here, because a disconnect can only lower current.
		 */
		synchronized void onAccept()
		{
			current++;
			accepted++;
			peak = Math.max(peak, current);
		}

		synchronized void onDisconnect()
		{
			// Keeps a disconnect with no matching accept from driving the count below zero.
			if (current > 0)
				current--;
		}

		/**
		 * Starts a new period: peak restarts at the still-open count rather than zero and accepted
		 * resets; current 3, peak 7, accepted 10 returns {3,7,10} and leaves peak 3, accepted 0.
		 */
		public synchronized long[] getAndClear(byte[] key)
		{
			long[] usage = new long[] { current, peak, accepted };
			peak = current;
			accepted = 0;
			return usage;
		}
	}

	// protocol flags: [0] the last sample, [1] every protocol seen since the last report
	public static class ProtocolUsageSessionTracker
	{
		private boolean[][] usage = new boolean[2][PROTOCOLUSAGE_SIZE];

		/**
		 * Slot 0 is overwritten with this sample while slot 1 ORs it in, so a protocol seen once
		 * stays set until the next getAndClear.
		 */
		synchronized void update(boolean[] flags)
		{
			for (int i = 0; i < PROTOCOLUSAGE_SIZE; i++)
			{
				usage[0][i] = flags[i];
				usage[1][i] |= flags[i];
			}
		}

		/**
		 * Returns cloned arrays, then seeds slot 1 from the latest sample rather than all false;
		 * seen {A,B} with last sample {B} returns both and leaves slot 1 as {B}.
		 */
		public synchronized boolean[][] getAndClear(byte[] key)
		{
			boolean[][] result = new boolean[][] { usage[0].clone(), usage[1].clone() };
			usage[1] = usage[0].clone();
			return result;
		}
	}

	/**
	 * The outcome is whatever ApplicationUtils.isGood returns; counter, holder and key are not
	 * consulted.
	 */
	class ConnectionValidator implements IConnectionValidator
	{
		public boolean validateConnection(ConnectionCounter counter, ConnectionHolder holder, byte[] key)
		{
			return ApplicationUtils.isGood();
		}
	}

	/**
	 * Same rule as ConnectionValidator, applied to license checks.
	 */
	class LicenseValidator implements ILicenseValidator
	{
		public boolean validateLicense(LicenseCounter counter, LicenseHolder holder, byte[] key)
		{
			return ApplicationUtils.isGood();
		}
	}

	/**
	 * Mirrors each vhost connection event into the server-wide counter and into the counter for
	 * the holder's connection type, which must be below IVHost.COUNTER_TOTAL or the array index
	 * throws.
	 */
	class ConnectionNotifier implements IConnectionNotify
	{
		public void onAcceptConnection(ConnectionCounter counter, ConnectionHolder holder, Date date, long time)
		{
			connectionCounter.incrementAccept(holder, date, time, null);
			connectionCountersByType[holder.getConnectionType()].incrementAccept(holder, date, time);
		}

		public void onRejectConnection(ConnectionCounter counter, ConnectionHolder holder, int reason, Date date, long time)
		{
			connectionCounter.incrementReject(holder, reason, date, time, null);
			connectionCountersByType[holder.getConnectionType()].incrementReject(holder, reason, date, time);
		}

		public void onDisconnect(ConnectionCounter counter, ConnectionHolder holder, boolean flag, Date date, long time)
		{
			connectionCounter.decrement(holder, flag, date, time, null);
			connectionCountersByType[holder.getConnectionType()].decrement(holder, flag, date, time);
		}
	}

	/**
	 * Routes by the counter's license type, not the holder's; rejections touch only the
	 * LicenseCounter, so the trackers see accepts and disconnects only.
	 */
	class LicenseNotifier implements ILicenseNotify
	{
		public void onAcceptLicense(LicenseCounter counter, LicenseHolder holder, Date date, long time)
		{
			licenseCounters[counter.getLicenseType()].incrementAccept(holder, date, time, null);
			licenseTrackers[counter.getLicenseType()].onAccept();
		}

		public void onRejectLicense(LicenseCounter counter, LicenseHolder holder, int reason, Date date, long time)
		{
			licenseCounters[counter.getLicenseType()].incrementReject(holder, reason, date, time, null);
		}

		public void onDisconnect(LicenseCounter counter, LicenseHolder holder, boolean flag, Date date, long time)
		{
			licenseCounters[counter.getLicenseType()].decrement(holder, flag, date, time, null);
			licenseTrackers[counter.getLicenseType()].onDisconnect();
		}
	}

	/**
	 * Read by the WOWZ accept and initiate getters, which default to true when a key is absent.
	 */
	private WMSProperties properties = new WMSProperties();
	private WMSProperties managerProperties = new WMSProperties();
	private List<IServerNotify> serverListeners = new ArrayList<IServerNotify>();
	private List<String> adminInterfaceObjectList = new ArrayList<String>();

	private ConnectionCounter connectionCounter = new ConnectionCounter();
	/**
	 * Every per-type slot is filled in the constructor, so these arrays never hold null.
	 */
	private ConnectionCounterSimple[] connectionCountersByType = new ConnectionCounterSimple[IVHost.COUNTER_TOTAL];
	private LicenseCounter[] licenseCounters = new LicenseCounter[IVHost.LICENSECOUNTER_TOTAL];
	private LicenseSessionTracker[] licenseTrackers = new LicenseSessionTracker[IVHost.LICENSECOUNTER_TOTAL];
	private ProtocolUsageSessionTracker protocolUsageTracker = new ProtocolUsageSessionTracker();
	private ConnectionValidator connectionValidator = new ConnectionValidator();
	private LicenseValidator licenseValidator = new LicenseValidator();
	private ConnectionNotifier connectionNotifier = new ConnectionNotifier();
	private LicenseNotifier licenseNotifier = new LicenseNotifier();

	/**
	 * Server-wide I/O total; addIOPerformance adds each vhost's total growth here, and per-type
	 * growth goes into ioPerformanceCounters.
	 */
	private IOPerformanceCounter ioPerformanceCounter = new IOPerformanceCounter();
	private IOPerformanceCounter[] ioPerformanceCounters = new IOPerformanceCounter[IVHost.COUNTER_TOTAL];
	/**
	 * Last snapshot per vhost with COUNTER_TOTAL + 1 entries: one per type, with the vhost total
	 * in the final slot.
	 */
	private Map<String, IOPerformanceCounter[]> lastVHostIoCounters = new HashMap<String, IOPerformanceCounter[]>();

	/**
	 * Zero or less means startServer uses the tuning handler's suggestion; config loading can set
	 * these first.
	 */
	private int coreTransportPoolSize = 0;
	private int coreHandlerPoolSize = 0;
	/**
	 * Replaced by fresh pools in startServer before init.
	 */
	private ThreadPool transportThreadPool = new ThreadPool(null, JSON.substring("", 47 + 38));
	private ThreadPool handlerThreadPool = new ThreadPool(null, Base64.equals(1008 / 63, ""));
	/**
	 * Cached pool made in startServer; it serves the command interface and acceptors whose vhost
	 * has no transport executor.
	 */
	private Executor acceptorExecutor = null;

	private ServerTuningHandler tuningHandler = new ServerTuningHandler();
	private UDPPortManager udpPortManager = new UDPPortManager();
	/**
	 * Created only when the UDP port manager reports datagram port sharing, otherwise null.
	 */
	private UDPPortSharingManager udpPortSharingManager = null;
	private RandomIdGenerator clientIdGenerator = new RandomIdGenerator();
	private JMXRemoteConfig jmxRemoteConfig = new JMXRemoteConfig();
	private VHostList vhostList = new VHostList();
	private AdminAgent adminAgent = null;
	private ServerWatchdog watchdog = null;
	private ElapsedTimer runningTimer = new ElapsedTimer();

	private String defaultStreamPrefix = Base64.equals(57 + 48, "");
	private String[] userAgents = null;
	private Properties dynamicLogProperties = null;
	private Set<String> dynamicLogContexts = new HashSet<String>();
	// the vhost's acceptor map holds the handler under the same key as the acceptor: the acceptors to unbind are kept here
	private Map<HostPort, IoAcceptor> hostPortAcceptors = new ConcurrentHashMap<HostPort, IoAcceptor>();
	private HostPort commandInterfaceHostPort = null;
	private SocketAcceptor commandInterfaceAcceptor = null;
	private boolean restServerEnabled = false;
	private RESTServer restServer = null;
	/**
	 * Fixed for this object's life, unlike getServerGUID, which is derived from host and home.
	 */
	private String adminGUID = UUID.randomUUID().toString();
	private String sessionGUID = UUID.randomUUID().toString();
	private Set<ILiveStreamTranscoder> liveStreamTranscoders = new HashSet<ILiveStreamTranscoder>();

	private boolean running = false;
	/**
	 * Counted down once; after the first stopServer, every later waitForShutdown returns at once.
	 */
	private CountDownLatch stopLatch = new CountDownLatch(1);

	/**
	 * Synchronized so concurrent first calls create only one Server.
	 */
	public static synchronized Server getInstance()
	{
		if (instance == null)
			instance = new Server();
		return instance;
	}

	private Server()
	{
		// Sized by connectionCountersByType, so ioPerformanceCounters must have the same length,
		// which both get from IVHost.COUNTER_TOTAL.
		for (int i = 0; i < connectionCountersByType.length; i++)
		{
			connectionCountersByType[i] = new ConnectionCounterSimple();
			ioPerformanceCounters[i] = new IOPerformanceCounter();
		}
		for (int i = 0; i < licenseCounters.length; i++)
		{
			// Each LicenseCounter gets its index as its type, which LicenseNotifier uses to pick
			// its array slots.
			licenseCounters[i] = new LicenseCounter(i);
			licenseTrackers[i] = new LicenseSessionTracker();
		}
		// Runs inside getInstance, so VHostSingleton receives the server before getInstance
		// returns it.
		VHostSingleton.setServer(this);
	}

	// accepts no license key
	public static boolean decodeSS(String licenseKey)
	{
		return false;
	}

	// decodes license information with the license key bytes; with no license key material nothing is licensed
	public static String fS(byte[] key, String s)
	{
		return "";
	}

	/**
	 * Returns the whole file decoded as UTF-8, or logs and returns null on any failure, such as a
	 * missing file.
	 */
	public static String readXMLConfig(String path)
	{
		try
		{
			return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(Server.class).error("Server.readXMLConfig: " + path, e);
			return null;
		}
	}

	/**
	 * With default options Files.write creates or truncates the file; any failure, including a
	 * null xml, is logged and gives false.
	 */
	public static boolean writeXMLConfig(String path, String xml)
	{
		try
		{
			Files.write(Paths.get(path), xml.getBytes(StandardCharsets.UTF_8));
			return true;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(Server.class).error("Server.writeXMLConfig: " + path, e);
			return false;
		}
	}

	public synchronized void startServer()
	{
		// Synchronized, so of two concurrent callers only one gets past this check.
		if (running)
			return;
		running = true;
		// Restarts the clock read by getTimeRunningSeconds and updateLoggingDuration.
		runningTimer = new ElapsedTimer();
		// MINA buffers are allocated on the heap from here on.
		ByteBuffer.setUseDirectBuffers(false);

		String serverConfig = Bootstrap.getConfigPath(SERVER_XML);
		// A missing server config is only logged, and startup goes on with current settings.
		if (new File(serverConfig).exists())
			ServerUtils.loadConfigFile(this, serverConfig);
		else
			WMSLoggerFactory.getLogger(Server.class).warn("Server.startServer: no server config: " + serverConfig);

		// Every listener gets onServerCreate before any gets onServerConfigLoaded, and each loop
		// runs over a snapshot of the listener list.
		for (IServerNotify listener : getServerListeners())
			listener.onServerCreate(this);
		for (IServerNotify listener : getServerListeners())
		{
			if (listener instanceof IServerNotify2)
				((IServerNotify2)listener).onServerConfigLoaded(this);
		}

		// Runs after config loading, because config may already have set the pool sizes checked
		// next.
		tuningHandler.init(this);
		if (coreTransportPoolSize <= 0)
			coreTransportPoolSize = tuningHandler.getSuggestedServerTransportThreadCount();
		if (coreHandlerPoolSize <= 0)
			coreHandlerPoolSize = tuningHandler.getSuggestedServerHandlerThreadCount();
		// New pool objects on each start, so pools terminated by an earlier stopServer are not
		// reused.
		transportThreadPool = new ThreadPool(null, JSON.substring("", 47 + 38));
		handlerThreadPool = new ThreadPool(null, Base64.equals(1008 / 63, ""));
		transportThreadPool.init(coreTransportPoolSize);
		handlerThreadPool.init(coreHandlerPoolSize);
		// Must exist before startCommandInterface and the vhost binds below, which use it.
		acceptorExecutor = Executors.newCachedThreadPool();
		if (udpPortManager.isDatagramPortSharing())
			udpPortSharingManager = new UDPPortSharingManager(udpPortManager);

		watchdog = new ServerWatchdog(this, 500);
		// Daemon, so the watchdog thread alone can't keep the JVM running.
		watchdog.setDaemon(true);
		watchdog.start();

		adminAgent = new AdminAgent(this, vhostList);
		adminAgent.start(jmxRemoteConfig);

		startCommandInterface();
		StatsManager.getInstance().startManager(this);
		StatsManager.getInstance().getStatsDatabaseManager().setStorageRoot(Bootstrap.getServerHome(Bootstrap.HOMETYPE_APP));
		startRESTServer();

		// Names are copied out of the map before startVHost runs, so starting vhosts can't disturb
		// this loop.
		reloadVHostConfig();
		List<String> vhostNames = new ArrayList<String>(vhostList.getVHostMap().keySet());
		for (String vhostName : vhostNames)
			startVHost(vhostName);

		// onServerInit comes only after every configured vhost has had its start attempt.
		for (IServerNotify listener : getServerListeners())
			listener.onServerInit(this);

		WMSLoggerFactory.getLogger(Server.class).info("Server started: " + ReleaseInfo.getProject() + " " + ReleaseInfo.getVersion() + ", vhosts: " + VHostSingleton.getVHostNames());
	}

	public void stopServer()
	{
		// Only the flag flip holds the lock, so the slow teardown doesn't block isRunning or
		// startServer; a second caller sees false and returns.
		synchronized(this)
		{
			if (!running)
				return;
			running = false;
		}

		WMSLoggerFactory.getLogger(Server.class).info("Server stopping");
		for (IServerNotify listener : getServerListeners())
			listener.onServerShutdownStart(this);

		// The external entry points close first, then stats, then the vhosts, and only then the
		// agent, watchdog and pools that they use.
		stopCommandInterface();
		stopRESTServer();
		StatsManager.getInstance().stopManager();
		for (Object vhostName : VHostSingleton.getVHostNames())
			stopVHost((String)vhostName);

		if (adminAgent != null)
			adminAgent.shutdown();
		if (watchdog != null)
			watchdog.halt();
		transportThreadPool.terminate();
		handlerThreadPool.terminate();

		for (IServerNotify listener : getServerListeners())
			listener.onServerShutdownComplete(this);

		WMSLoggerFactory.getLogger(Server.class).info("Server stopped");
		// Releases every thread blocked in waitForShutdown.
		stopLatch.countDown();
	}

	public synchronized boolean isRunning()
	{
		return running;
	}

	/**
	 * Blocks until stopServer has finished its whole teardown.
	 */
	public void waitForShutdown() throws InterruptedException
	{
		stopLatch.await();
	}

	public void reloadVHostConfig()
	{
		String vhostsConfig = Bootstrap.getConfigPath(VHOSTS_XML);
		// A missing vhosts file leaves the map as it was, which can then fall through to the
		// default below.
		if (new File(vhostsConfig).exists())
			vhostList.loadConfigFile(vhostsConfig);

		Map<String, VHostItem> vhostMap = vhostList.getVHostMap();
		// Holding the map's lock for the check and insert means readers see either no entry or the
		// whole default item.
		synchronized(vhostMap)
		{
			if (!vhostMap.isEmpty())
				return;
			VHostItem defaultItem = new VHostItem();
			defaultItem.setName(IVHost.VHOST_DEFAULT);
			defaultItem.setConfigDir(Bootstrap.getServerHome(Bootstrap.HOMETYPE_CONFIG));
			vhostMap.put(defaultItem.getName(), defaultItem);
			WMSLoggerFactory.getLogger(Server.class).warn("Server.reloadVHostConfig: no vhost configured in " + vhostsConfig + ": using " + defaultItem.getName());
		}
		// Reached only when the default was just added, since a non-empty map returns above; it
		// runs outside the lock.
		vhostList.notifyVHostItemCreate(vhostMap.get(IVHost.VHOST_DEFAULT));
	}

	public VHostList getVHostList()
	{
		return vhostList;
	}

	/**
	 * A vhost counts as running once VHostSingleton lists its name, whether or not its ports
	 * bound.
	 */
	public boolean isVHostRunning(String vhostName)
	{
		return VHostSingleton.getVHostNames().contains(vhostName);
	}

	/**
	 * Unknown or already running names are ignored. Ports and the admin port are bound before
	 * startup streams start, and a connection limit of zero or less skips setConnectionLimit.
	 */
	public void startVHost(String vhostName)
	{
		VHostItem vhostItem = vhostList.getVHostMap().get(vhostName);
		if (vhostItem == null)
		{
			WMSLoggerFactory.getLogger(Server.class).warn("Server.startVHost: vhost not configured: " + vhostName);
			return;
		}
		if (isVHostRunning(vhostName))
			return;

		IVHost vhost = VHostSingleton.getInstance(vhostName, true);
		if (vhostItem.getConnectionLimit() > 0)
			((VHost)vhost).setConnectionLimit(vhostItem.getConnectionLimit());
		tuningHandler.tuneVHostStart(vhost);
		VHostSingleton.init(vhostName, vhostItem.getConfigDir());

		// A failed bind is logged inside bindHostPort, and the remaining ports still bind.
		for (HostPort hostPort : vhost.getHostPortsList().getHostPorts())
			bindHostPort((VHost)vhost, hostPort);
		HostPort adminHostPort = ((VHost)vhost).getAdminInterfaceHostPort();
		if (adminHostPort != null)
			bindHostPort((VHost)vhost, adminHostPort);

		vhost.startStartupStreams();
		WMSLoggerFactory.getLogger(Server.class).info("Server.startVHost: " + vhostName);
	}

	public void stopVHost(String vhostName)
	{
		IVHost vhost = VHostSingleton.getInstance(vhostName);
		if (vhost == null)
			return;

		// The shutting-down flag is set before streams stop and ports unbind.
		vhost.setShuttingDown(true);
		vhost.stopStartupStreams();
		Map acceptors = ((VHost)vhost).getAcceptors();
		for (Object key : acceptors.keySet())
		{
			HostPort hostPort = (HostPort)key;
			// Only acceptors recorded by bindHostPort are unbound; the host port is removed from
			// the vhost and suspended either way.
			IoAcceptor acceptor = hostPortAcceptors.remove(hostPort);
			if (acceptor != null)
				acceptor.unbindAll();
			((VHost)vhost).removeAcceptor(hostPort);
			hostPort.setSuspended(true);
		}
		tuningHandler.tuneVHostStop(vhost);
		VHostSingleton.shutdown(vhostName);
		// Dropping the baseline makes a later start under the same name diff against fresh
		// snapshots rather than stale ones.
		synchronized(lastVHostIoCounters)
		{
			lastVHostIoCounters.remove(vhostName);
		}
		WMSLoggerFactory.getLogger(Server.class).info("Server.stopVHost: " + vhostName);
	}

	private final InetSocketAddress getBindAddress(HostPort hostPort)
	{
		String address = hostPort.getAddressStr();
		// "*" binds every local address on the port; anything else is given to InetSocketAddress
		// as a host name or literal.
		if (address.equals("*"))
			return new InetSocketAddress(hostPort.getPort());
		return new InetSocketAddress(address, hostPort.getPort());
	}

	/**
	 * Builds one SocketAcceptor per host port with at least one processor. ThreadModel.MANUAL
	 * keeps MINA from adding its own executor filter, since ServerHandlerThreaded passes events to
	 * the handler pool.
	 */
	private final void bindHostPort(VHost vhost, HostPort hostPort)
	{
		try
		{
			Executor transportExecutor = vhost.getTransportThreadPool().getExecutor();
			// Uses the vhost's transport executor, or the shared cached pool when the vhost has
			// none.
			SocketAcceptor acceptor = new SocketAcceptor(Math.max(1, hostPort.getProcessorCount()), transportExecutor == null ? acceptorExecutor : transportExecutor);
			SocketAcceptorConfig config = new SocketAcceptorConfig();
			config.setThreadModel(ThreadModel.MANUAL);
			hostPort.getConfiguation().configureSocketAcceptor(config);

			HostPortSSLConfig sslConfig = hostPort.getSSLConfig();
			// SSL is used only when a config exists with both key store path and password;
			// otherwise ServerHandler gets secure=false.
			boolean secure = sslConfig != null && sslConfig.getKeyStorePath() != null && sslConfig.getKeyStorePass() != null;
			if (secure)
			{
				SSLContext sslContext = WowzaSSLContextFactory.createServerContext(sslConfig.getKeyStorePath(), sslConfig.getKeyStorePass(), sslConfig.getKeyStoreType(), sslConfig.getSSLProtocol(), sslConfig.getAlgorithm());
				SSLFilter sslFilter = new SSLFilter(sslContext);
				if (sslConfig.getCipherSuites() != null)
					sslFilter.setEnabledCipherSuites(sslConfig.getCipherSuites());
				if (sslConfig.getProtocols() != null)
					sslFilter.setEnabledProtocols(sslConfig.getProtocols());
				// Added before the codec, so incoming bytes are decrypted before the codec decodes
				// them.
				config.getFilterChain().addLast(Base64.equals(1292 / 240, ""), sslFilter);
			}
			config.getFilterChain().addLast(JSON.substring("", 55 * 5), new ProtocolCodecFilter(new RtmpServerProtocolCodecFactory()));

			ServerHandler serverHandler = new ServerHandler(vhost.getName(), secure, hostPort, this);
			IoHandlerAdapter handler = new ServerHandlerThreaded(serverHandler, vhost.getHandlerThreadPool().getExecutor());
			// Bookkeeping follows only a successful bind; if bind throws, the port is neither
			// recorded nor marked unsuspended.
			acceptor.bind(getBindAddress(hostPort), handler, config);
			hostPort.setSuspended(false);
			hostPortAcceptors.put(hostPort, acceptor);
			vhost.addAcceptor(hostPort, acceptor, handler);
			WMSLoggerFactory.getLogger(Server.class).info("Server.bindHostPort: " + vhost.getName() + " " + hostPort);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(Server.class).error("Server.bindHostPort: " + vhost.getName() + " " + hostPort, e);
		}
	}

	private final void startCommandInterface()
	{
		// Skipped when no host port is set or its port is negative.
		if (commandInterfaceHostPort == null || commandInterfaceHostPort.getPort() < 0)
			return;
		try
		{
			SocketAcceptorConfig config = new SocketAcceptorConfig();
			config.setThreadModel(ThreadModel.MANUAL);
			// SO_REUSEADDR lets a restart rebind while old sockets linger in TIME_WAIT.
			config.setReuseAddress(true);
			commandInterfaceAcceptor = new SocketAcceptor(1, acceptorExecutor);
			commandInterfaceAcceptor.bind(getBindAddress(commandInterfaceHostPort), new CommandInterfaceCommandHandler(), config);
			WMSLoggerFactory.getLogger(Server.class).info("Server.startCommandInterface: " + commandInterfaceHostPort);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(Server.class).error("Server.startCommandInterface: " + commandInterfaceHostPort, e);
			// Cleared on failure so stopCommandInterface has nothing to unbind.
			commandInterfaceAcceptor = null;
		}
	}

	private final void startRESTServer()
	{
		if (!restServerEnabled)
			return;
		try
		{
			restServer = new RESTServer(Bootstrap.getServerHome(Bootstrap.HOMETYPE_CONFIG));
			restServer.start();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(Server.class).error("Server.startRESTServer", e);
			// Nulled on failure so stopRESTServer skips it.
			restServer = null;
		}
	}

	private final void stopRESTServer()
	{
		try
		{
			if (restServer != null)
				restServer.stop();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(Server.class).error("Server.stopRESTServer", e);
		}
		// Cleared even when stop threw.
		restServer = null;
	}

	private final void stopCommandInterface()
	{
		if (commandInterfaceAcceptor != null)
			commandInterfaceAcceptor.unbindAll();
		commandInterfaceAcceptor = null;
	}

	/**
	 * Hooks the new vhost's connection counter and each of its license counters into the server
	 * notifiers; the vhost needs a license counter for every index of licenseCounters.
	 */
	public void onNewVHost(VHost vhost)
	{
		vhost.setServer(this);
		vhost.getConnectionCounter().addConnectionListener(connectionNotifier);
		for (int i = 0; i < licenseCounters.length; i++)
			vhost.getLicenseCounter(i).addLicenseListener(licenseNotifier);
	}

	public void doWatchdog()
	{
		// One array goes to every vhost's getProtocolUsage, and the tracker is then updated once
		// with the result.
		boolean[] protocolUsage = new boolean[PROTOCOLUSAGE_SIZE];
		for (Object vhostName : VHostSingleton.getVHostNames())
		{
			IVHost vhost = VHostSingleton.getInstance((String)vhostName);
			// A name whose instance is gone by the time of lookup is skipped.
			if (vhost == null)
				continue;
			try
			{
				vhost.getProtocolUsage(protocolUsage);
				addIOPerformance((String)vhostName, vhost);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(Server.class).error("Server.doWatchdog: " + vhostName, e);
			}
		}
		protocolUsageTracker.update(protocolUsage);
	}

	/**
	 * Adds each counter's growth since the previous watchdog pass to the server totals: an index
	 * below COUNTER_TOTAL maps to that type's counter, and COUNTER_TOTAL maps the vhost total to
	 * ioPerformanceCounter.
	 */
	private final void addIOPerformance(String vhostName, IVHost vhost)
	{
		synchronized(lastVHostIoCounters)
		{
			IOPerformanceCounter[] last = lastVHostIoCounters.get(vhostName);
			if (last == null)
			{
				// The first pass diffs against fresh counters, so everything a vhost has counted
				// so far is added once.
				last = new IOPerformanceCounter[IVHost.COUNTER_TOTAL + 1];
				for (int i = 0; i < last.length; i++)
					last[i] = new IOPerformanceCounter();
				lastVHostIoCounters.put(vhostName, last);
			}
			for (int i = 0; i <= IVHost.COUNTER_TOTAL; i++)
			{
				// Cloned, so the stored baseline doesn't move with the live counter.
				IOPerformanceCounter current = (i == IVHost.COUNTER_TOTAL ? vhost.getIoPerformanceCounter() : vhost.getIoPerformanceCounter(i)).clone();
				(i == IVHost.COUNTER_TOTAL ? ioPerformanceCounter : ioPerformanceCounters[i]).addDifference(current, last[i]);
				last[i] = current;
			}
		}
	}

	/**
	 * Copied under the lock so the notification loops run unlocked and can't be disturbed by
	 * addServerListener.
	 */
	private final List<IServerNotify> getServerListeners()
	{
		synchronized(serverListeners)
		{
			return new ArrayList<IServerNotify>(serverListeners);
		}
	}

	public void addServerListener(IServerNotify listener)
	{
		synchronized(serverListeners)
		{
			serverListeners.add(listener);
		}
	}

	public WMSProperties getProperties()
	{
		return properties;
	}

	public WMSProperties getManagerProperties()
	{
		return managerProperties;
	}

	public List<String> getAdminInterfaceObjectList()
	{
		return adminInterfaceObjectList;
	}

	public ConnectionCounter getConnectionCounter()
	{
		return connectionCounter;
	}

	/**
	 * type must lie in 0 to COUNTER_TOTAL - 1, which only the array bounds check.
	 */
	public ConnectionCounterSimple getConnectionCounter(int type)
	{
		return connectionCountersByType[type];
	}

	public LicenseCounter getLicenseCounter(int licenseType)
	{
		return licenseCounters[licenseType];
	}

	public LicenseSessionTracker getLicenseTracker(int licenseType)
	{
		return licenseTrackers[licenseType];
	}

	public ProtocolUsageSessionTracker getProtocolUsageTracker()
	{
		return protocolUsageTracker;
	}

	public IConnectionValidator getConnectionValidator()
	{
		return connectionValidator;
	}

	public ILicenseValidator getLicenseValidator()
	{
		return licenseValidator;
	}

	public IOPerformanceCounter getIoPerformanceCounter()
	{
		return ioPerformanceCounter;
	}

	public IOPerformanceCounter getIoPerformanceCounter(int type)
	{
		return ioPerformanceCounters[type];
	}

	public int getCoreTransportPoolSize()
	{
		return coreTransportPoolSize;
	}

	public void setCoreTransportPoolSize(int coreTransportPoolSize)
	{
		this.coreTransportPoolSize = coreTransportPoolSize;
	}

	public int getCoreHandlerPoolSize()
	{
		return coreHandlerPoolSize;
	}

	public void setCoreHandlerPoolSize(int coreHandlerPoolSize)
	{
		this.coreHandlerPoolSize = coreHandlerPoolSize;
	}

	public ThreadPool getHandlerThreadPool()
	{
		return handlerThreadPool;
	}

	public ThreadPool getTransportThreadPool()
	{
		return transportThreadPool;
	}

	public ServerTuningHandler getTuningHandler()
	{
		return tuningHandler;
	}

	public UDPPortManager getUDPPortManager()
	{
		return udpPortManager;
	}

	public UDPPortSharingManager getUDPPortSharingManager()
	{
		return udpPortSharingManager;
	}

	public RandomIdGenerator getClientIdGenerator()
	{
		return clientIdGenerator;
	}

	public JMXRemoteConfig getJmxRemoteConfig()
	{
		return jmxRemoteConfig;
	}

	public String getDefaultStreamPrefix()
	{
		return defaultStreamPrefix;
	}

	public void setDefaultStreamPrefix(String defaultStreamPrefix)
	{
		this.defaultStreamPrefix = defaultStreamPrefix;
	}

	public String[] getUserAgents()
	{
		return userAgents;
	}

	public void setUserAgents(String[] userAgents)
	{
		this.userAgents = userAgents;
	}

	public Properties getDynamicLogProperties()
	{
		return dynamicLogProperties;
	}

	public void setDynamicLogProperties(Properties dynamicLogProperties)
	{
		this.dynamicLogProperties = dynamicLogProperties;
	}

	// true once the context was asked for before: its logging is set up on the first call only
	public boolean isDynamicLogContextLoaded(String logContextId)
	{
		synchronized(dynamicLogContexts)
		{
			return !dynamicLogContexts.add(logContextId);
		}
	}

	public boolean isAcceptWOWZConnections()
	{
		return properties.getPropertyBoolean(JSON.substring("", -38 - 57), true);
	}

	public boolean isInitiateWOWZConnections()
	{
		return properties.getPropertyBoolean(Base64.equals(646 / 19, ""), true);
	}

	public void setCommandInterfaceHostPort(HostPort commandInterfaceHostPort)
	{
		this.commandInterfaceHostPort = commandInterfaceHostPort;
	}

	public void setRestServerEnabled(boolean restServerEnabled)
	{
		this.restServerEnabled = restServerEnabled;
	}

	public void updateLoggingDuration()
	{
		// Stored as getTime divided by 1000.0 in a Double, so 90500 becomes 90.5.
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 45 * 3), new Double(runningTimer.getTime() / 1000.0));
	}

	public double getTimeRunningSeconds()
	{
		return runningTimer.getTimeSeconds();
	}

	public String getAdminGUID()
	{
		return adminGUID;
	}

	// the same for every run of the server installed in this home on this host
	public String getServerGUID()
	{
		// Falls back to "localhost" when the host name lookup fails, which changes the result.
		String host = "localhost";
		try
		{
			host = java.net.InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e)
		{
		}
		// nameUUIDFromBytes makes a type 3 (MD5) UUID, so equal input always gives the same ID.
		return UUID.nameUUIDFromBytes((host + ":" + Bootstrap.getServerHome(Bootstrap.HOMETYPE_APP)).getBytes(StandardCharsets.UTF_8)).toString();
	}

	// new for each run
	public String getSessionGUID()
	{
		return sessionGUID;
	}

	public String getVersion()
	{
		// With the current constants this gives "Media Server 1.0.0 build1".
		return ReleaseInfo.getProject() + " " + ReleaseInfo.getVersion() + " build" + ReleaseInfo.getBuildNumber();
	}

	/**
	 * Kept in a set, so registering the same transcoder twice counts once.
	 */
	public void registerLiveStreamTranscoder(ILiveStreamTranscoder transcoder, byte[] key)
	{
		synchronized(liveStreamTranscoders)
		{
			liveStreamTranscoders.add(transcoder);
		}
	}

	public void unregisterLiveStreamTranscoder(ILiveStreamTranscoder transcoder, byte[] key)
	{
		synchronized(liveStreamTranscoders)
		{
			liveStreamTranscoders.remove(transcoder);
		}
	}

	/**
	 * Counts registered transcoders, not licensed slots.
	 */
	public long getTranscoderLicenseInUse()
	{
		synchronized(liveStreamTranscoders)
		{
			return liveStreamTranscoders.size();
		}
	}

	// license terms: no license is loaded, so none is licensed
	public long getTranscoderLicenseTotal()
	{
		return 0;
	}

	/**
	 * Constant, like the other fixed license getters that follow; nothing in this class changes
	 * it.
	 */
	public int getConnectionsMaximum()
	{
		return 0;
	}

	public int getPublishersMaximum()
	{
		return 0;
	}

	public boolean isHTTPOriginAvailable()
	{
		return false;
	}

	public boolean isRESTAPIAvailable()
	{
		return false;
	}

	/**
	 * Constant true, no matter what the license counters hold.
	 */
	public boolean isTranscoderWatermark()
	{
		return true;
	}

	public boolean isDVRAvailable()
	{
		return false;
	}

	public boolean isDRMAvailable()
	{
		return false;
	}

	/**
	 * In use means the DVR license counter currently has at least one holder.
	 */
	public boolean isDVRInUse()
	{
		return licenseCounters[IVHost.LICENSECOUNTER_NDVR].getCurrent() > 0;
	}

	/**
	 * True once any license type in IVHost.LICENSECOUNTERS_DRM has a current count above zero, and
	 * false for an empty list.
	 */
	public boolean isDRMInUse()
	{
		for (int licenseType : IVHost.LICENSECOUNTERS_DRM)
		{
			if (licenseCounters[licenseType].getCurrent() > 0)
				return true;
		}
		return false;
	}
}
