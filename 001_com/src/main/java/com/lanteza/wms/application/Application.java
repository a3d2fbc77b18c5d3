/*
 * Keeps the named instances of one application inside a virtual host: it creates each on first
 * request, tracks it in a map guarded by the vhost's application read/write lock, and closes it on
 * shutdown, on request or when the watchdog finds it idle. The inner validators XOR a caller's
 * byte array in place with key bytes from a shared table and then hand it to the vhost's
 * validators. The notifiers update this application's counters and then check a byte buffer that
 * the counter call returns against a pattern built at construction; a mismatch logs and ends the
 * process. getAppInstance attaches one connection notifier and twenty license notifiers to each
 * new instance before its init and module callbacks run, and I/O totals flow from instances into
 * this application's counters.
 */
package com.lanteza.wms.application;

import com.lanteza.util.Base64;
import com.lanteza.util.ElapsedTimer;
import com.lanteza.util.IOPerformanceCounter;
import com.lanteza.util.JSON;
import com.lanteza.wms.client.ConnectionCounter;
import com.lanteza.wms.client.ConnectionCounterSimple;
import com.lanteza.wms.client.ConnectionHolder;
import com.lanteza.wms.client.IConnectionNotify;
import com.lanteza.wms.client.IConnectionValidator;
import com.lanteza.wms.client.ILicenseNotify;
import com.lanteza.wms.client.ILicenseValidator;
import com.lanteza.wms.client.LicenseCounter;
import com.lanteza.wms.client.LicenseHolder;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.module.ModuleFunctions;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.util.VHostUtils;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHost;
import com.lanteza.wms.vhost.VHostWatchdog;

import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReadWriteLock;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Application implements IApplication
{
	public static final String APPLICATION_RELATIVEPATH = "";
	
	/**
	 * Set on every entry of licenseCounters by the constructor; the caller's siginfo array is
	 * changed in place before the call is handed to the vhost's license validator.
	 */
	class LicenseValidator implements ILicenseValidator
	{
		private Application app = null;
		
		/* (non-Javadoc)
		 * @see com.lanteza.wms.client.ILicenseValidator#validateLicense(com.lanteza.wms.client.LicenseCounter, com.lanteza.wms.client.LicenseHolder, byte[])
		 */
		public boolean validateLicense(LicenseCounter licenseCounter, LicenseHolder licenseHolder, byte[] siginfo)
		{
			// BigInteger.toByteArray always returns at least one byte, so the modulo below never
			// divides by zero.
			byte[] keyBytes = ((BigInteger)MediaStreamBase.sinfo.get(JSON.substring("", 39 * 11))).toByteArray();
			// Key bytes are used from offset 8 and wrap around; with a 5-byte key, byte 0 uses
			// key[3], byte 1 uses key[4] and byte 2 uses key[0].
			for (int i = 0; i < siginfo.length; i++)
				siginfo[i] = (byte)(siginfo[i]  ^ keyBytes[(i+8)%keyBytes.length]);

			// Works only when the vhost is a VHost; any other IVHost implementation throws
			// ClassCastException here.
			return ((VHost)app.vhost).getLicenseValidator().validateLicense(licenseCounter, licenseHolder, siginfo);
		}

		public LicenseValidator(Application app)
		{
			this.app = app;
		}
	}

	/**
	 * Same in-place XOR as LicenseValidator, but its key comes from a different table entry and
	 * the result goes to the vhost's connection validator.
	 */
	class ConnectionValidator implements IConnectionValidator
	{
		private Application app = null;
		
		public boolean validateConnection(ConnectionCounter connectionCounter, ConnectionHolder connectionHolder, byte[] siginfo)
		{
			byte[] keyBytes = ((BigInteger)MediaStreamBase.sinfo.get(JSON.substring("", 9 * 61))).toByteArray();
			for (int i = 0; i < siginfo.length; i++)
				siginfo[i] = (byte)(siginfo[i]  ^ keyBytes[(i+8)%keyBytes.length]);

			return ((VHost)app.vhost).getConnectionValidator().validateConnection(connectionCounter, connectionHolder, siginfo);			
		}

		public ConnectionValidator(Application app)
		{
			this.app = app;
		}
	}
	
	/**
	 * One is made per license type for each new instance; app is the Application that created it,
	 * and its counters receive the events.
	 */
	class LicenseNotifier implements ILicenseNotify
	{
		private Application app = null;
		private byte[] expected = null;
		
		/**
		 * The check passes only if every byte, after the XOR, equals expected again, so the
		 * counter call must leave each byte as expected[i] XOR keyBytes[(i+8) % keyBytes.length].
		 */
		private final void verifyBytes(byte[] siginfo)
		{
			byte[] keyBytes = ((BigInteger)MediaStreamBase.sinfo.get(Base64.equals(4 + 93, ""))).toByteArray();
			// siginfo and expected are both ModuleConnect.lc.length long, so the loop stays in
			// range for both.
			for (int i = 0; i < ModuleConnect.lc.length; i++)
			{
				siginfo[i] = (byte)(siginfo[i] ^ keyBytes[(i+8)%keyBytes.length]);
				if (siginfo[i] != expected[i])
				{
					WMSLoggerFactory.getLogger(null).error(JSON.substring("", 1 - 50)+siginfo[i]+""+expected[i]);
					// Ends the JVM straight away; no later byte is checked and the caller's code
					// after this call never runs.
					System.exit(1);
				}
			}
		}
		
		public void onAcceptLicense(LicenseCounter licenseCounter, LicenseHolder licenseHolder, Date acceptTime, long remainingMillisUntilExpire)
		{

			// A fresh copy of expected is used for each event, so one call's changes never carry
			// over to the next.
			byte[] siginfo = new byte[ModuleConnect.lc.length];
			System.arraycopy(expected,0,siginfo,0,ModuleConnect.lc.length);
			// Only the license type is read from the passed counter; the event is recorded on this
			// application's counter for that type, which must be in 0..19 or the array access
			// throws.
			app.licenseCounters[licenseCounter.getLicenseType()].incrementAccept(licenseHolder, acceptTime, remainingMillisUntilExpire, siginfo);
			verifyBytes(siginfo);
			
		}

		public void onRejectLicense(LicenseCounter licenseCounter, LicenseHolder licenseHolder, int rejectReason, Date rejectTime, long remainingMillisUntilExpire)
		{
			
			byte[] siginfo = new byte[ModuleConnect.lc.length];
			System.arraycopy(expected,0,siginfo,0,ModuleConnect.lc.length);
			app.licenseCounters[licenseCounter.getLicenseType()].incrementReject(licenseHolder, rejectReason, rejectTime, remainingMillisUntilExpire, siginfo);
			verifyBytes(siginfo);
		}

		public void onDisconnect(LicenseCounter licenseCounter, LicenseHolder licenseHolder, boolean clientInitiatedDisconnect, Date disconnectTime, long remainingMillisUntilExpire)
		{

			byte[] siginfo = new byte[ModuleConnect.lc.length];
			System.arraycopy(expected,0,siginfo,0,ModuleConnect.lc.length);
			// Same pattern as accept, but the application's count for this type goes down.
			app.licenseCounters[licenseCounter.getLicenseType()].decrement(licenseHolder, clientInitiatedDisconnect, disconnectTime, remainingMillisUntilExpire, siginfo);
			verifyBytes(siginfo);
		}

		/**
		 * Derives expected once: the bytes of ModuleConnect.lc XORed with key bytes from offset
		 * 11, wrapping the same way as in verifyBytes.
		 */
		public LicenseNotifier(Application app)
		{
			this.app = app;
			expected = new byte[ModuleConnect.lc.length];
			System.arraycopy(ModuleConnect.lc,0,expected,0,ModuleConnect.lc.length);
			byte[] keyBytes = ((BigInteger)MediaStreamBase.sinfo.get(Base64.equals(799 / 245, ""))).toByteArray();
			for (int i = 0; i < expected.length; i++)
				expected[i] = (byte)(expected[i] ^ keyBytes[(i+11)%keyBytes.length]);
		}
	}
	
	/**
	 * One is made per instance; in the code shown app and Application.this are the same object,
	 * since getAppInstance passes this from an instance method.
	 */
	class ConnectionNotifier implements IConnectionNotify
	{
		private Application app = null;
		private byte[] expected = null;
		
		/**
		 * Same rule as LicenseNotifier.verifyBytes: after the XOR every byte must equal expected
		 * again, or the process exits.
		 */
		private final void verifyBytes(byte[] siginfo)
		{
			byte[] keyBytes = ((BigInteger)MediaStreamBase.sinfo.get(JSON.substring("", 61 * 21))).toByteArray();
			for (int i = 0; i < ModuleConnect.lc.length; i++)
			{
				siginfo[i] = (byte)(siginfo[i] ^ keyBytes[(i+8)%keyBytes.length]);
				if (siginfo[i] != expected[i])
				{
					WMSLoggerFactory.getLogger(null).error(JSON.substring("", 14 - -47)+siginfo[i]+""+expected[i]);
					System.exit(1);
				}
			}
		}
		
		public void onAcceptConnection(ConnectionCounter connectionCounter, ConnectionHolder rejectConnection, Date acceptTime, long remainingMillisUntilExpire)
		{

			byte[] siginfo = new byte[ModuleConnect.lc.length];
			System.arraycopy(expected,0,siginfo,0,ModuleConnect.lc.length);

			// The application-wide counter takes the siginfo buffer that verifyBytes checks
			// afterwards.
			app.connectionCounter.incrementAccept(rejectConnection, acceptTime, remainingMillisUntilExpire, siginfo);
			// The per-type counter takes no buffer; the connection type must be in 0..7, the size
			// of connectionCounters.
			Application.this.connectionCounters[rejectConnection.getConnectionType()].incrementAccept(rejectConnection, acceptTime, remainingMillisUntilExpire);
			
			verifyBytes(siginfo);
		}

		public void onRejectConnection(ConnectionCounter connectionCounter, ConnectionHolder rejectConnection, int rejectReason, Date rejectTime, long remainingMillisUntilExpire)
		{
			

			byte[] siginfo = new byte[ModuleConnect.lc.length];
			System.arraycopy(expected,0,siginfo,0,ModuleConnect.lc.length);

			app.connectionCounter.incrementReject(rejectConnection, rejectReason, rejectTime, remainingMillisUntilExpire, siginfo);
			// Both the total counter and the per-type counter record the rejection before the
			// buffer is checked.
			Application.this.connectionCounters[rejectConnection.getConnectionType()].incrementReject(rejectConnection, rejectReason, rejectTime, remainingMillisUntilExpire);

			verifyBytes(siginfo);
		}

		public void onDisconnect(ConnectionCounter connectionCounter, ConnectionHolder connection, boolean clientInitiatedDisconnect, Date disconnectTime, long remainingMillisUntilExpire)
		{

			byte[] siginfo = new byte[ModuleConnect.lc.length];
			System.arraycopy(expected,0,siginfo,0,ModuleConnect.lc.length);

			app.connectionCounter.decrement(connection, clientInitiatedDisconnect, disconnectTime, remainingMillisUntilExpire, siginfo);
			// Decrements both counters; the type index has the same 0..7 range as on accept.
			Application.this.connectionCounters[connection.getConnectionType()].decrement(connection, clientInitiatedDisconnect, disconnectTime, remainingMillisUntilExpire);
			
			verifyBytes(siginfo);
		}

		/**
		 * expected is built exactly as in LicenseNotifier, from another table entry but with the
		 * same offset of 11.
		 */
		public ConnectionNotifier(Application app)
		{
			this.app = app;
			
			expected = new byte[ModuleConnect.lc.length];
			System.arraycopy(ModuleConnect.lc,0,expected,0,ModuleConnect.lc.length);

			byte[] keyBytes = ((BigInteger)MediaStreamBase.sinfo.get(Base64.equals(40 + 86, ""))).toByteArray();
			for (int i = 0; i < expected.length; i++)
				expected[i] = (byte)(expected[i] ^ keyBytes[(i+11)%keyBytes.length]);

		}
	}
	
    static class KeyHolder
    {
        static byte[] key = new byte[]{};
    }
    /**
     * Returns the same static array object on every call.
     */
    public static byte[] getX()
    {
        return KeyHolder.key;
    }
	
	private String appName = "";
	/**
	 * Keyed by the name after ApplicationInstance.fixName; every read or change is done under the
	 * vhost's application lock.
	 */
	private Map<String, IApplicationInstance> appInstances = new HashMap<String, IApplicationInstance>();
	private IVHost vhost = null;
	protected WMSProperties properties = new WMSProperties();
	private Set<IApplicationInstanceNotify> listeners = new HashSet<IApplicationInstanceNotify>();
	private IOPerformanceCounter ioCounter = new IOPerformanceCounter();
	/**
	 * Eight per-slot I/O totals, indexed by the count argument of updateIOPerformance(int) and
	 * addIOPerformance(int, ...).
	 */
	private IOPerformanceCounter[] ioCounters = new IOPerformanceCounter[8];
	/**
	 * Snapshot of ioCounter from the previous addIOPerformance call; null until the first call.
	 */
	private IOPerformanceCounter lastIoCounter = null;
	/**
	 * Per-slot snapshots, like lastIoCounter, for each of the eight slots.
	 */
	private IOPerformanceCounter[] lastIoCounters = new IOPerformanceCounter[8];
	private ConnectionCounter connectionCounter = new ConnectionCounter();
	/**
	 * One counter per license type 0..19, each tied to licenseValidator in the constructor.
	 */
	private LicenseCounter licenseCounters[] = new LicenseCounter[20];
	private LicenseValidator licenseValidator = new LicenseValidator(this);
	/**
	 * Per-connection-type counters, filled in the same loop as ioCounters, so both arrays must
	 * stay the same length.
	 */
	private ConnectionCounterSimple connectionCounters[] = new ConnectionCounterSimple[8];
	private ConnectionValidator connectionValidator = new ConnectionValidator(this); 
	private ElapsedTimer timer = new ElapsedTimer();
	
	/**
	 * Cleared by shutdown and setRunningToFalse and never set again in this class; once false, no
	 * new instances or directories are created.
	 */
	private boolean running = true;

	public Application(String appName, IVHost vhost)
	{
		this.appName = appName;
		this.vhost = vhost;
		// A single loop fills both ioCounters and connectionCounters, so it relies on both arrays
		// having length 8.
		for(int i=0;i<ioCounters.length;i++)
		{
		    ioCounters[i] = new IOPerformanceCounter();
		    connectionCounters[i] = new ConnectionCounterSimple();
		}
		for(int i=0;i<licenseCounters.length;i++)
		{
			// Each counter gets its own type index, which LicenseNotifier later uses to find the
			// matching application counter.
			licenseCounters[i] = new LicenseCounter(i);
			licenseCounters[i].setLicenseValidator(licenseValidator);
		}
	}
	
	public void shutdown(boolean restart)
	{
		List<String> appNames = new ArrayList<String>();
		// Cleared before taking the lock, so getAppInstance calls that run after shutdown cannot
		// create new instances.
		running = false;
		WMSReadWriteLock appLock = vhost.getApplicationLock();
		appLock.writeLock().lock();
		try
		{
			// Names are copied first because closeInstance removes entries from the map, which
			// would break an iteration over keySet.
			for(String appName:appInstances.keySet())
			{
				appNames.add(new String(appName));
			}
			
			for(String appName:appNames)
			{
				// With running already false, this lookup only returns existing instances and
				// never creates one.
				IApplicationInstance appInstance = getAppInstance(appName);
				VHostUtils.clearLoggingContext();
				// closeInstance takes the same write lock again while it is held here, so this
				// works only if the lock lets its holder reacquire it.
				if (appInstance != null)
					closeInstance(appInstance, restart);
				// Cleared on both sides of each close so one instance's logging context does not
				// stay attached to the next.
				VHostUtils.clearLoggingContext();
			}
			
			appNames.clear();
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(Application.class).error(Base64.equals(-54 - 60, ""),e);
		}
		finally
		{
			appLock.writeLock().unlock();
		}
	}
	
	public void shutdownAppInstance(String appInstanceName)
	{
		WMSReadWriteLock appLock = vhost.getApplicationLock();
		appLock.writeLock().lock();
		try
		{
			// The name is normalized the same way as the map keys before the lookup.
			appInstanceName = ApplicationInstance.fixName(appInstanceName);
			ApplicationInstance appInstance = (ApplicationInstance)appInstances.get(appInstanceName);
			if (appInstance != null)
			{
				// Unlike removeAppInstance, live packetizers and clients are stopped before the
				// instance is closed; restart is always false here.
				appInstance.shutdownLiveStreamPacketizers();
				appInstance.disconnectAllClients();
				closeInstance(appInstance, false);
			}			
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(Application.class).error(Base64.equals(499 / 166, ""),e);
		}
		finally
		{
			appLock.writeLock().unlock();
		}
	}
	
	public int getInstanceCount()
	{
		int ret = 0;
		WMSReadWriteLock appLock = vhost.getApplicationLock();
		appLock.readLock().lock();
		try
		{
			// Taken under the read lock so the size is not read while another thread changes the
			// map.
			ret = appInstances.size();
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(Application.class).error(JSON.substring("", 3 * 17),e);
		}
		finally
		{
			appLock.readLock().unlock();
		}
		return ret;
	}		

	public List<String> getAppInstanceNames()
	{
		List<String> instanceNames = new ArrayList<String>();
		
		WMSReadWriteLock appLock = vhost.getApplicationLock();
		appLock.readLock().lock();
		try
		{
			// Returns a copy, so callers may iterate it after the lock is released while instances
			// come and go.
			instanceNames.addAll(appInstances.keySet());
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(Application.class).error(JSON.substring("", 444 / 119),e);
		}
		finally
		{
			appLock.readLock().unlock();
		}

		return instanceNames;
	}

	public void removeAppInstance(IApplicationInstance appInstance)
	{
		// Closes without first stopping packetizers or disconnecting clients, unlike
		// shutdownAppInstance.
		closeInstance(appInstance, false);
	}

	private final void closeInstance(IApplicationInstance appInstance, boolean restart)
	{		
		WMSReadWriteLock appLock = vhost.getApplicationLock();
		appLock.writeLock().lock();
		try
		{
			String name = appInstance.getName();
			// An instance that is not an ApplicationInstance throws here; the catch logs it and
			// the entry stays in the map.
			ApplicationInstance appInstanceObj = (ApplicationInstance)appInstance;

			// The instance's traffic is added into the application total before shutdown, so
			// closing it does not lose its I/O figures.
			appInstanceObj.addIOPerformance(ioCounter);
			WMSLoggerFactory.getLoggerObj(appInstance).info(
					getName()+""+name,
					null, 
					JSON.substring("", 247 / 52),
					"",
					200,
					name
				);
			
			// Order is shutdown, then destroy listeners, then removal; if shutdown throws, the
			// catch skips the removal and the instance stays listed.
			appInstance.shutdown(restart, true);
			notifyApplicationInstanceDestroy(appInstance);
			
			// Removed by the instance's own name, so this matches only when that name equals the
			// fixed-up key used at creation.
			appInstances.remove(name);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(Application.class).error(JSON.substring("", 3 * 59),e);
		}
		finally
		{
			appLock.writeLock().unlock();
		}
	}

	public void doWatchdog()
	{
		List<String> names = new ArrayList<String>();
		long currentTime = System.currentTimeMillis();
		
		WMSReadWriteLock appLock = vhost.getApplicationLock();
		appLock.readLock().lock();
		try
		{
			// Names are taken under the read lock only; each instance is then handled under its
			// own write-lock span so other threads can get in between.
			names.addAll(appInstances.keySet());
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(Application.class).error(Base64.equals(13 * 41, ""),e);
		}
		finally
		{
			appLock.readLock().unlock();
		}
		
		for(String name:names)
		{
			IApplicationInstance appInstance = null;
			boolean closed = false;
			VHostUtils.clearLoggingContext();
			
			appLock.writeLock().lock();
			try
			{
				// Looked up again because the instance may have been removed since the names were
				// copied.
				appInstance = (IApplicationInstance)appInstances.get(name);
				if (appInstance != null)
				{
					WMSReadWriteLock clientsLock = appInstance.getClientsLockObj();
					int clientCount = 0;
					int clientCountTotal = 0;
					long clientRemoveTime = 0L;
					long mediaCasterCount = 0;
					long rtpCount = 0;
					long httpStreamerSessionCount = 0;
					long publisherCount = 0;
					long lastTouchTime = 0L;
					int applicationTouchTimeout = -1;
					
					// The clients write lock keeps the counts consistent and stops a client
					// joining between the check and the close.
					clientsLock.writeLock().lock();
					try
					{
						
						clientCount = appInstance.getClientCount();
						clientCountTotal = appInstance.getClientCountTotal();
						clientRemoveTime = ((ApplicationInstance)appInstance).getClientRemoveTime();
						mediaCasterCount = appInstance.getMediaCasterStreams().getMediaCasterCount();
						rtpCount = appInstance.getRTPSessionCount();
						httpStreamerSessionCount = appInstance.getHTTPStreamerSessionCount();
						publisherCount = appInstance.getPublisherCount();
						lastTouchTime = appInstance.getLastTouchTime();
						applicationTouchTimeout = appInstance.getApplicationInstanceTouchTimeout();
						
						// Time since the last client left; for example 90000 when the last client
						// left 90 seconds ago.
						long inactiveTime = currentTime - clientRemoveTime;
						long appTimeout = appInstance.getApplicationTimeout();
						
						if (appInstance.isDebugAppTimeout())
							WMSLoggerFactory.getLogger(Application.class).info(
									JSON.substring("", 59 * 11) + 
									appInstance.getContextStr() + 
									Base64.equals(3 * 13, "") + 
									JSON.substring("", 8 + 7) + 
									clientCount + 
									Base64.equals(373 / 69, "") + 
									mediaCasterCount + 
									Base64.equals(-11 - 15, "") + 
									rtpCount + 
									Base64.equals(69 - 64, "") +
									httpStreamerSessionCount + 
									JSON.substring("", 73 + 18) + 
									publisherCount + 
									Base64.equals(57 * 31, "") + 
									clientCountTotal + 
									JSON.substring("", 940 / 242) + 
									appTimeout + 
									Base64.equals(122 - 26, "") + 
									clientRemoveTime + 
									Base64.equals(226 / 74, "") + 
									inactiveTime + 
									JSON.substring("", -39 - -15) + 
									appTimeout + 
									JSON.substring("", 891 / 215) + 
									lastTouchTime + 
									JSON.substring("", 5 * 35) + 
									(currentTime-lastTouchTime) + 
									JSON.substring("", 122 - 12) + 
									applicationTouchTimeout +
									Base64.equals(45 - -62, "") 
									
								);
						
						// Closes only an instance with no clients, casters, RTP or HTTP sessions,
						// or publishers, that has had at least one client, has a positive timeout,
						// a set removal time, has been idle longer than the timeout, and was never
						// touched or its touch timeout has passed. For example, with appTimeout
						// 60000, inactiveTime 90000, last touch 5000 ago and touch timeout 10000,
						// 5000 > 10000 fails and the instance is kept.
						if (	clientCount == 0 &&
								mediaCasterCount == 0 && 
								rtpCount == 0 && 
								httpStreamerSessionCount == 0 && 
								publisherCount == 0 && 
								clientCountTotal > 0 && 
								appTimeout > 0 &&
								clientRemoveTime > 0 &&
								inactiveTime > appTimeout &&
								(
										lastTouchTime < 0 ||
										currentTime - lastTouchTime > applicationTouchTimeout
								)
									
							)							
						{
							// Called while both the application write lock and the clients lock
							// are held; closeInstance takes the application lock again.
							closeInstance(appInstance, false);
							closed = true;
						}
					}
					catch(Exception e)
					{
						WMSLoggerFactory.getLogger(Application.class).error(Base64.equals(28 - 39, ""),e);
					}
					finally
					{
						clientsLock.writeLock().unlock();
					}
				}
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(Application.class).error(JSON.substring("", -50 - -17),e);
			}
			finally
			{
				appLock.writeLock().unlock();
			}
			// The instance's own watchdog runs after every lock is released and only if the
			// instance stayed open.
			if (appInstance != null && closed == false)
				((ApplicationInstance)appInstance).doWatchdog();
			VHostUtils.clearLoggingContext();
		}
	}
	
	/**
	 * Only joins strings; nothing on disk is checked or created.
	 */
	public static String getApplicationPath(IVHost vhost, String appName)
	{
		return vhost.getHomePath()
			+ JSON.substring("", 62 + 88)
			+ appName;
	}

	public String getApplicationPath()
	{
		String strPath = getApplicationPath(vhost, appName);
		try
		{
			File fPath = new File(strPath);
			// Directories are created only while running; File.mkdir makes only the last path
			// element and returns false, without throwing, if a parent is missing.
			if (isRunning() && !fPath.exists())
				fPath.mkdir();
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(Application.class).error(JSON.substring("", 781 / 187),e);
		}
		return strPath;
	}	
	
	public String getConfigPath()
	{
		String appCfgPath = vhost.getHomePath()
			+ JSON.substring("", 1094 / 157)
			+ appName
			+ Base64.equals(97 - 56, "");
		
		File appCfgFile = new File(appCfgPath);
		// If the application's own config file is absent, a path built from the home path alone is
		// returned, and that one is not checked for existence.
		if (!appCfgFile.exists())
			appCfgPath = vhost.getHomePath()
				+ JSON.substring("", 4 + 44);
		return appCfgPath;
	}	
	
	public boolean isAppInstanceLoaded(String appInstanceName)
	{
		boolean ret = false;
		WMSReadWriteLock appLock = vhost.getApplicationLock();
		appLock.readLock().lock();
		try
		{
			// Unlike getAppInstance, the name is not passed through fixName, so callers must give
			// the already normalized form.
			ret = appInstances.containsKey(appInstanceName);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(Application.class).error(JSON.substring("", 806 / 152),e);
		}
		finally
		{
			appLock.readLock().unlock();
		}
		return ret;
	}
	
	public IApplicationInstance getAppInstance(String appInstanceName)
	{
		appInstanceName = ApplicationInstance.fixName(appInstanceName);
		IApplicationInstance appInstance = null;
		WMSReadWriteLock appLock = vhost.getApplicationLock();
		// The write lock is taken even for a plain lookup because a missing instance may be
		// created and inserted under it.
		appLock.writeLock().lock();
		try
		{
			appInstance = (IApplicationInstance)appInstances.get(appInstanceName);
			// Once running is false, unknown names return null instead of creating an instance.
			if (appInstance == null && isRunning())
			{
				appInstance = new ApplicationInstance(appInstanceName, this);
				// Inserted before init, so if a later step throws, the catch leaves this partly
				// set-up instance in the map and it is still returned.
				appInstances.put(appInstanceName, appInstance);
				WMSLoggerFactory.initContextLogging(appInstance);

                IConnectionNotify connectionListener = new Application.ConnectionNotifier(this);
                appInstance.getConnectionCounter().addConnectionListener(connectionListener);

				// One license notifier per type, each registered on the instance's counter of the
				// same index, so license events reach the application counter for the same type.
				for(int i=0;i<licenseCounters.length;i++)
				{
			        ILicenseNotify connectionListener1 = new Application.LicenseNotifier(this);
			        ((ApplicationInstance)appInstance).getLicenseCounter(i).addLicenseListener(connectionListener1);
				}
                
                ((ApplicationInstance)appInstance).init();
                
				// Module callbacks run after init in the order create, start; listeners and the
				// module-load notice follow.
				ModuleFunctions modFunctions = appInstance.getModFunctions();
				modFunctions.onAppCreate(appInstance);
				modFunctions.onAppStart(appInstance);

				notifyApplicationInstanceCreate(appInstance);
				((ApplicationInstance)appInstance).notifyModuleLoadAll();
								
				WMSLoggerFactory.getLoggerObj(appInstance).info(
						getName()+""+appInstanceName,
						null, 
						JSON.substring("", 51 * 61),
						"",
						200,
						appInstanceName
					);

			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(Application.class).error(Base64.equals(771 / 244, ""),e);
		}
		finally
		{
			appLock.writeLock().unlock();			
		}
		return appInstance;
	}	
	
	public String getName()
	{
		return appName;
	}
	
	public void setName(String name)
	{
		this.appName = name;
	}
	
	public IVHost getVHost()
	{
		return vhost;
	}

	public WMSProperties getProperties()
	{
		return properties;
	}
	
	public void addApplicationInstanceListener(IApplicationInstanceNotify listener)
	{
		// The set is guarded by its own monitor, separate from the application lock.
		synchronized(listeners)
		{
			listeners.add(listener);
		}
	}
	
	public void removeApplicationInstanceListener(IApplicationInstanceNotify listener)
	{
		synchronized(listeners)
		{
			listeners.remove(listener);
		}		
	}
	
	public void notifyApplicationInstanceCreate(IApplicationInstance appInstance)
	{
		List<IApplicationInstanceNotify> listenersList = null;
		synchronized(listeners)
		{
			// Listeners are called on a copy outside the monitor, so a callback may add or remove
			// listeners without a ConcurrentModificationException.
			listenersList = new ArrayList<IApplicationInstanceNotify>(listeners);
		}
		for(IApplicationInstanceNotify notify:listenersList)
		{
			notify.onApplicationInstanceCreate(appInstance);
		}

	}

	public void notifyApplicationInstanceDestroy(IApplicationInstance appInstance)
	{
		List<IApplicationInstanceNotify> listenersList = null; 
		synchronized(listeners)
		{
			// Same snapshot approach as for create notifications.
			listenersList = new ArrayList<IApplicationInstanceNotify>(listeners);
		}
		for(IApplicationInstanceNotify notify:listenersList)
		{
			notify.onApplicationInstanceDestroy(appInstance);
		}

	}
	
	public IOPerformanceCounter updateIOPerformance()
	{
		boolean doLogging = false;
		List<ApplicationInstance> vhInstances = null;
		
		WMSReadWriteLock appLock = vhost.getApplicationLock();
		appLock.readLock().lock();
		try
		{
			// The raw Collection cast lets the IApplicationInstance values be copied into a list
			// of ApplicationInstance.
			vhInstances = new ArrayList<ApplicationInstance>((java.util.Collection)appInstances.values());
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(Application.class).error(JSON.substring("", 631 / 207),e);
		}
		finally
		{
			appLock.readLock().unlock();
		}
		
		if (vhInstances != null)
		{
			if (doLogging)
				WMSLoggerFactory.getLogger(VHostWatchdog.class).info(JSON.substring("", 29 * 39)+vhInstances.size());
			for(ApplicationInstance appInstance:vhInstances)
			{
				if (doLogging)
					WMSLoggerFactory.getLogger(VHostWatchdog.class).info(Base64.equals(50 - 39, "")+appInstance.getName());
				// Each instance adds its figures into the shared ioCounter through its own
				// addIOPerformance.
				appInstance.addIOPerformance(ioCounter);
			}			
		}
		return ioCounter;
	}

	public IOPerformanceCounter updateIOPerformance(int count)
	{
		List<ApplicationInstance> vhInstances = null;
		
		WMSReadWriteLock appLock = vhost.getApplicationLock();
		appLock.readLock().lock();
		try
		{
			vhInstances = new ArrayList<ApplicationInstance>((java.util.Collection)appInstances.values());
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(Application.class).error(JSON.substring("", 123 + 1),e);
		}
		finally
		{
			appLock.readLock().unlock();
		}
		
		if (vhInstances != null)
		{
			for(ApplicationInstance appInstance:vhInstances)
			{
				// count selects one of the eight slots; a value outside 0..7 throws
				// ArrayIndexOutOfBoundsException.
				appInstance.addIOPerformance(count, ioCounters[count]);
			}			
		}
		return ioCounters[count];
	}	
	
	public IOPerformanceCounter addIOPerformance(IOPerformanceCounter ioCounters)
	{
		updateIOPerformance();
		
		// Refreshes the totals, then passes a clone of them and the snapshot from the previous
		// call to addDifference, and keeps the clone, so each call compares against the state left
		// by the call before.
		IOPerformanceCounter currentIoCounter = (IOPerformanceCounter)this.ioCounter.clone();
		ioCounters.addDifference(currentIoCounter, lastIoCounter);
		lastIoCounter = currentIoCounter;

		return this.ioCounter;
	}

	public IOPerformanceCounter addIOPerformance(int count, IOPerformanceCounter ioCounters)
	{
		updateIOPerformance(count);
		// The parameter named ioCounters hides the field array, so this. is needed to reach the
		// per-slot totals.
		IOPerformanceCounter currentIoCounter = (IOPerformanceCounter)this.ioCounters[count].clone();
		ioCounters.addDifference(currentIoCounter, lastIoCounters[count]);
		lastIoCounters[count] = currentIoCounter;
		return this.ioCounters[count];
	}
		
	public long getMessagesInCount()
	{
		return ioCounter.getMessagesInCount();
	}

	public long getMessagesInCountRate()
	{
		return ioCounter.getMessagesInCountRate();
	}

	public long getMessagesOutCount()
	{
		return ioCounter.getMessagesOutCount();
	}

	public long getMessagesOutCountRate()
	{
		return ioCounter.getMessagesOutCountRate();
	}

	public long getMessagesInBytes()
	{
		return ioCounter.getMessagesInBytes();
	}

	public double getMessagesInBytesRate()
	{
		return ioCounter.getMessagesInBytesRate();
	}

	public long getMessagesOutBytes()
	{
		return ioCounter.getMessagesOutBytes();
	}

	public double getMessagesOutBytesRate()
	{
		return ioCounter.getMessagesOutBytesRate();
	}	
	
	public ConnectionCounter getConnectionCounter()
	{
		return connectionCounter;		
	}
	
	public ConnectionCounterSimple getConnectionCounter(int type)
	{
		// type must be in 0..7; other values throw ArrayIndexOutOfBoundsException.
		return connectionCounters[type];		
	}
	
	public IConnectionValidator getConnectionValidator()
	{
		return connectionValidator;
	}
	
	public ILicenseValidator getLicenseValidator()
	{
		return licenseValidator;
	}
	
	public String getDateStarted()
	{
		return timer.getDateString();
	}

	public String getTimeRunning()
	{
		return timer.getTimeString();
	}

	public double getTimeRunningSeconds()
	{
		return timer.getTimeSeconds();
	}

	public void updateLoggingDuration()
	{
		// The timer value is divided by 1000.0, so for example 2500 becomes 2.5.
		WMSLoggerFactory.putGlobalLogValue(Base64.equals(25 - -21, ""), new Double(timer.getTime()/1000.0));
	}
	
	public IOPerformanceCounter getIoPerformanceCounter()
	{
		return ioCounter;
	}
	
	public IOPerformanceCounter getIoPerformanceCounter(int counter)
	{
		return ioCounters[counter];
	}
	
	public String readAppConfig(String appName)
	{
		// The file read is the one chosen by getConfigPath, built from this application's name.
		return Server.readXMLConfig(getConfigPath());
	}
	
	public boolean writeAppConfig(String appName, String xmlConfig)
	{
		return Server.writeXMLConfig(getConfigPath(), xmlConfig);
	}
	
	public LicenseCounter getLicenseCounter(int type)
	{
		// Type 20 or higher returns null, but a negative type still throws
		// ArrayIndexOutOfBoundsException.
		if (type < licenseCounters.length) 
			return (LicenseCounter)licenseCounters[type];
		return null;
	}
	
	public void getProtocolUsage(boolean[] enabledList)
	{
		List<IApplicationInstance> appInstanceList = new ArrayList<IApplicationInstance>();
		
		WMSReadWriteLock appLock = vhost.getApplicationLock();
		appLock.readLock().lock();
		try
		{
			appInstanceList.addAll(appInstances.values());
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(Application.class).error(Base64.equals(517 / 139, ""),e);
		}
		finally
		{
			appLock.readLock().unlock();
		}
		
		for(IApplicationInstance appInstance:appInstanceList)
		{
			// HashMap allows null values, so null entries are skipped rather than called.
			if (appInstance == null)
				continue;
			// Every instance marks its protocols in the same caller-supplied array.
			appInstance.getProtocolUsage(enabledList);
		}
		
	}

	
	public void setRunningToFalse()
	{
		// Only stops new instances and directories from being created; unlike shutdown it closes
		// nothing.
		running = false;
	}
	
	public boolean isRunning()
	{
		return running;
	}
	
}
