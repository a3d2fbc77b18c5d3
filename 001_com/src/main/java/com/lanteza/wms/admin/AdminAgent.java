/*
 * Exposes server statistics over JMX through the commons-modeler registry's MBean server. Every
 * constructor calls registerMBeans, which registers the server's counters, thread pools and event
 * notifier and attaches vhost listeners. start then optionally opens an RMI registry and a JMX
 * connector server from a JMXRemoteConfig. shutdown reverses both steps. The static getMBeanValue
 * helpers read attributes from the same MBean server and return a fallback instead of throwing.
 */
package com.lanteza.wms.admin;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.IServer;
import com.lanteza.wms.server.JMXRemoteConfig;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.vhost.VHostList;
import com.lanteza.wms.vhost.VHostSingleton;

import java.io.File;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.rmi.ssl.SslRMIClientSocketFactory;
import javax.rmi.ssl.SslRMIServerSocketFactory;

public class AdminAgent {
	
	public final static String AGENT_DOMAINNAME = ""; //$NON-NLS-1$

	/**
	 * Kept from the last start call. It stays null when start was never called or was given null.
	 */
	private JMXRemoteConfig config = null;
	private IServer server = null;
	private VHostList vhostList = null;

	/**
	 * Both fields are owned here so that stopRmiConnector can stop them. Each is reset to null
	 * once released.
	 */
	private JMXConnectorServer connectorServer = null;
	private Registry rmiRegistry = null;

	private final String getDomain() {
		return Base64.equals(17 - -21, "");
	}

	/**
	 * Has no server, so only the vhost listener is attached and no components are registered.
	 */
	public AdminAgent()
	{
		registerMBeans();
	}
	
	public AdminAgent(IServer server)
	{
		this.server = server;
		registerMBeans();
	}

	public AdminAgent(IServer server,VHostList vhostList)
	{
		this.server = server;
		this.vhostList = vhostList;
		registerMBeans();
	}

	public static MBeanServer getMBeanServer() {
		return org.apache.commons.modeler.Registry.getRegistry(null, null).getMBeanServer();
	}
	
	/**
	 * Returns null on any failure, such as a malformed object name, an unknown MBean or attribute,
	 * or a missing MBean server.
	 */
	public static Object getMBeanValue(String objectName,String attributeName)
	{
		Object returnValue = null;		
		try
		{
			ObjectName oName = new ObjectName(objectName);
			MBeanServer mBeanServer = org.apache.commons.modeler.Registry.getRegistry(null, null).getMBeanServer();
			returnValue = mBeanServer.getAttribute(oName, attributeName);
		}
		catch (Exception e) {
			returnValue = null;
		}
		return returnValue;
	}
	
	/**
	 * The String cast sits inside the try, so an attribute of another type gives defaultStr
	 * instead of a ClassCastException.
	 */
	public static String getMBeanValueStr(String objectName,String attributeName, String defaultStr)
	{
		String returnValue = defaultStr;		
		try
		{
			ObjectName oName = new ObjectName(objectName);
			MBeanServer mBeanServer = org.apache.commons.modeler.Registry.getRegistry(null, null).getMBeanServer();
			returnValue = (String) mBeanServer.getAttribute(oName, attributeName);
		}
		catch (Exception e) {
			returnValue = defaultStr;
		}
		return returnValue;
	}

	/**
	 * True only when the registry hands back a non-null MBean server. An exception while getting
	 * it counts as not running.
	 */
	public static boolean isMBeanServerRunning()
	{
		try
		{
			MBeanServer mBeanServer = org.apache.commons.modeler.Registry.getRegistry(null, null).getMBeanServer();
			return (mBeanServer != null);
		}
		catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * A null attribute fails while unboxing with a NullPointerException, and a non-Long value
	 * fails the cast. Both are caught, so for example a missing attribute with defaultLong 0
	 * returns 0.
	 */
	public static long getMBeanValueLong(String objectName,String attributeName, long defaultLong)
	{
		long returnValue = defaultLong;		
		try
		{
			ObjectName oName = new ObjectName(objectName);
			MBeanServer mBeanServer = org.apache.commons.modeler.Registry.getRegistry(null, null).getMBeanServer();
			returnValue = (Long) mBeanServer.getAttribute(oName, attributeName);
		}
		catch (Exception e) {
			returnValue = defaultLong;
		}
		return returnValue;
	}
	
	public static int getMBeanValueInteger(String objectName,String attributeName, int defaultInteger)
	{
		int returnValue = defaultInteger;		
		try
		{
			ObjectName oName = new ObjectName(objectName);
			MBeanServer mBeanServer = org.apache.commons.modeler.Registry.getRegistry(null, null).getMBeanServer();
			returnValue = (Integer) mBeanServer.getAttribute(oName, attributeName);
		}
		catch (Exception e) {
			returnValue = defaultInteger;
		}
		return returnValue;
	}
	
	public static double getMBeanValueDouble(String objectName,String attributeName, double defaultDouble)
	{
		double returnValue = defaultDouble;		
		try
		{
			ObjectName oName = new ObjectName(objectName);
			MBeanServer mBeanServer = org.apache.commons.modeler.Registry.getRegistry(null, null).getMBeanServer();
			returnValue = (Double) mBeanServer.getAttribute(oName, attributeName);
		}
		catch (Exception e) {
			returnValue = defaultDouble;
		}
		return returnValue;
	}
	
	public static float getMBeanValueFloat(String objectName,String attributeName, float defaultFloat)
	{
		float returnValue = defaultFloat;		
		try
		{
			ObjectName oName = new ObjectName(objectName);
			MBeanServer mBeanServer = org.apache.commons.modeler.Registry.getRegistry(null, null).getMBeanServer();
			returnValue = (Float) mBeanServer.getAttribute(oName, attributeName);
		}
		catch (Exception e) {
			returnValue = defaultFloat;
		}
		return returnValue;
	}


	/**
	 * Runs from every constructor. Component registration happens only with a non-null server, but
	 * the vhost listeners are attached in every case.
	 */
	private final void registerMBeans(){
		try
		{
			if (server != null)
			{
		        String domain = getDomain();

		        // Each component is registered with the registry under the domain plus its own
		        // suffix, with the component's class name as its type.
		        org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(server, domain + JSON.substring("", 19 * 35), server.getClass().getName());
		        org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(server.getIoPerformanceCounter(), domain + Base64.equals(-10 - -64, ""), server.getIoPerformanceCounter().getClass().getName());
		        // The indexed counters are registered in the order 0, 1, 2, 4, 3, each under its
		        // own suffix. The connection counters below follow the same order.
		        org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(server.getIoPerformanceCounter(0), domain + Base64.equals(31 * 21, ""), server.getIoPerformanceCounter(0).getClass().getName());
		        org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(server.getIoPerformanceCounter(1), domain + JSON.substring("", 36 + 42), server.getIoPerformanceCounter(1).getClass().getName());
		        org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(server.getIoPerformanceCounter(2), domain + JSON.substring("", 46 - -5), server.getIoPerformanceCounter(2).getClass().getName());
		        org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(server.getIoPerformanceCounter(4), domain + Base64.equals(-30 - 30, ""), server.getIoPerformanceCounter(4).getClass().getName());
		        org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(server.getIoPerformanceCounter(3), domain + Base64.equals(55 - 34, ""), server.getIoPerformanceCounter(3).getClass().getName());
		        org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(server.getConnectionCounter(), domain + Base64.equals(107 + 74, ""), server.getConnectionCounter().getClass().getName());
		        org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(server.getConnectionCounter(0), domain + JSON.substring("", 643 / 208), server.getConnectionCounter(0).getClass().getName());
		        org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(server.getConnectionCounter(1), domain + JSON.substring("", 319 / 70), server.getConnectionCounter(1).getClass().getName());
		        org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(server.getConnectionCounter(2), domain + JSON.substring("", 1161 / 203), server.getConnectionCounter(2).getClass().getName());
		        org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(server.getConnectionCounter(4), domain + Base64.equals(535 / 78, ""), server.getConnectionCounter(4).getClass().getName());
		        org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(server.getConnectionCounter(3), domain + JSON.substring("", -3 - -25), server.getConnectionCounter(3).getClass().getName());
		        org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(server.getHandlerThreadPool(), domain + JSON.substring("", 821 / 161), server.getHandlerThreadPool().getClass().getName());
		        org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(server.getTransportThreadPool(), domain + Base64.equals(61 * 19, ""), server.getTransportThreadPool().getClass().getName());
		        
		        // Server notifier (events)
		        MBeanServer oMBeanServer = org.apache.commons.modeler.Registry.getRegistry(null, null).getMBeanServer();
		        // The notifier goes straight to the MBean server, not through registerComponent,
		        // so it needs a full ObjectName.
		        oMBeanServer.registerMBean(AdminServerNotifier.getInstance(), new ObjectName(getDomain() + JSON.substring("", 98 + 58)));
			}
		}
		catch (Exception e)
		{
			// The first failing registration skips all later ones in this block, but the listener
			// steps below still run.
			WMSLoggerFactory.getLogger (AdminAgent.class).error(Base64.equals(19 * 41, ""), e);
		}
		
		// VHost notifier (events)
		VHostSingleton.addVHostListener(new AdminVHostListener(this));
		
		// Item listeners are attached only when a VHostList was passed to the three-argument
		// constructor.
		if (vhostList != null)
		{
			AdminVHostItemListener adminVHostItemListener = new AdminVHostItemListener(this);
			vhostList.addVHostItemListener(adminVHostItemListener);
		}
	}
	
	/**
	 * A null config leaves the connector unstarted but is still stored in the field.
	 */
	public void start(JMXRemoteConfig config) {
		this.config = config;
		
		if (config != null)
			startRmiConnector(config);
		
	}

	private final void startRmiConnector(JMXRemoteConfig config) {
		
		boolean enabled = config.isEnabled();
		int jmxConnectionPort = config.getRmiConnectionPort();
		int jmxRegistryPort = config.getRmiRegistryPort();
		String ipAddress = config.getIpAddress();
		String rmiServerHostName = config.getRmiServerHostName();
		String passwordFile = config.getPasswordFile();
		String accessFile =  config.getAccessFile();
		boolean ssl = config.isSSL();
		boolean authenticate = config.isAuthenticate();

		// All settings are read before this check, but nothing else happens when remote JMX is
		// disabled.
		if (!enabled)
			return;
			
		// Create the connector environment
		HashMap<String, Object> environment = new HashMap<String, Object>();

        String localInterface = ipAddress;
        
        // System.setProperty changes the whole JVM, so these values affect any other RMI use in
        // the process. The environment map carries the matching entries for this connector.
        System.setProperty(Base64.equals(886 / 230, ""), "");
        environment.put(JSON.substring("", 42 - 50), "");
		
		System.setProperty(Base64.equals(125 + 43, ""), "");
        environment.put(Base64.equals(-36 - 36, ""), "");
        
		// A non-empty host name is set both as a system property and in the environment. It also
		// replaces the address shown in the log, but not the one used for binding.
		if (rmiServerHostName != null && rmiServerHostName.length() > 0) {
	        System.setProperty(Base64.equals(43 * 3, ""), rmiServerHostName);
	        environment.put(Base64.equals(49 * 25, ""), rmiServerHostName);
			WMSLoggerFactory.getLogger(AdminAgent.class).info(Base64.equals(103 + 97, "") + rmiServerHostName);
	        localInterface = rmiServerHostName;
		}
		
		String connectionUrl = JSON.substring("", 55 * 39) + ipAddress + "" + jmxConnectionPort + JSON.substring("", -12 - -51) + ipAddress + "" + jmxRegistryPort + Base64.equals(746 / 164, "");
		String connectionUrlDisplay = Base64.equals(816 / 175, "") + localInterface + "" + jmxConnectionPort + JSON.substring("", 595 / 176) + localInterface + "" + jmxRegistryPort + Base64.equals(307 / 63, "");
		WMSLoggerFactory.getLogger(AdminAgent.class).info(Base64.equals(59 * 35, "") + connectionUrlDisplay);
		
		// Start the JMX registry
		try
		{
			// A failure here, for example a registry port already in use, is only logged. The
			// connector is still created afterwards.
			rmiRegistry = LocateRegistry.createRegistry(jmxRegistryPort);
		}
		catch (Exception e) {
			WMSLoggerFactory.getLogger(AdminAgent.class).error(Base64.equals(41 * 21, ""), e);
		}
		
		// Create the server and connection to clients
		try
		{
			// The SSL client and server socket factories are added to the environment for the
			// connector to use.
			if (ssl) {
				WMSLoggerFactory.getLogger(AdminAgent.class).info(Base64.equals(34 - -15, ""));
			    // turn on SSL socket factories
		        SslRMIClientSocketFactory sslRMIClientSocketFactory = new SslRMIClientSocketFactory();
			    SslRMIServerSocketFactory sslRMIServerSocketFactory = new SslRMIServerSocketFactory();

		        environment.put(JSON.substring("", 53 - -14), sslRMIClientSocketFactory);
		        environment.put(JSON.substring("", 26 - -35), sslRMIServerSocketFactory);
			}
			
			// The password and access files are added only when they exist on disk. A missing file
			// is logged as a warning.
			if (authenticate) {
			    try
			    {
					File file = new File(passwordFile);
					if (!file.exists() )		
						WMSLoggerFactory.getLogger(AdminAgent.class).warn(Base64.equals(-42 - -30, "") + passwordFile);
					else
					{
						WMSLoggerFactory.getLogger(AdminAgent.class).info(Base64.equals(-34 - -53, "") + passwordFile.replace("", ""));
						environment.put(Base64.equals(8 + 54, ""), passwordFile);
					}

					// The access file is optional: it is checked only when its path is non-empty.
					if(accessFile.length() > 0) {
						file = new File(accessFile);
						if (!file.exists())
							WMSLoggerFactory.getLogger(AdminAgent.class).warn(JSON.substring("", 57 * 15) + accessFile);
						else
						{
							WMSLoggerFactory.getLogger(AdminAgent.class).info(Base64.equals(5 * 23, "") + accessFile.replace("", ""));
							environment.put(JSON.substring("", 59 * 51), accessFile);
						}
						
					}
				} catch (Exception e) {
					// An exception while checking the files is logged, and the password key check
					// below then decides whether to continue.
					WMSLoggerFactory.getLogger(AdminAgent.class).error(Base64.equals(540 / 90, ""), e);
				}
				// Uses the same key expression as the password-file put above. Without that entry
				// the connector is never created, so authentication cannot be silently skipped.
				if (!environment.containsKey(Base64.equals(8 + 54, "")))
					return;
			}

			MBeanServer mBeanServer = org.apache.commons.modeler.Registry.getRegistry(null, null).getMBeanServer();
			JMXServiceURL url = new JMXServiceURL(connectionUrl);
	        // Stored in the field only when creation succeeds. A failure leaves any earlier value
	        // and is logged below.
	        connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url, environment, mBeanServer);
	        if (connectorServer != null)
		        connectorServer.start();
			WMSLoggerFactory.getLogger(AdminAgent.class).info(JSON.substring("", 73 + 14));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(AdminAgent.class).error(Base64.equals(22 + 120, ""), e);
		}
	}

	/**
	 * Stops the connector before releasing the registry. Both steps log failures and clear their
	 * field, so a second call does nothing.
	 */
	private final void stopRmiConnector() {
		if (connectorServer != null) {
			WMSLoggerFactory.getLogger(Server.class).debug(Base64.equals(275 / 50, ""));
			try {
				connectorServer.stop();
			} catch (Exception e) {
				WMSLoggerFactory.getLogger(AdminAgent.class).error(JSON.substring("", 17 * 11), e);
			}
			connectorServer = null;
		}

		if(rmiRegistry != null) {
			try {
				// force is true, so the registry is unexported even while calls are still in
				// progress.
				UnicastRemoteObject.unexportObject(rmiRegistry, true);
			} catch (Exception e) {
				WMSLoggerFactory.getLogger(AdminAgent.class).error(Base64.equals(83 - 39, ""), e);
			}
			rmiRegistry = null;
		}
	}
	

	/**
	 * Unregisters the components first and then stops the RMI connector. The connector is stopped
	 * even when unregistration fails or no server was given.
	 */
	public void shutdown() {
		try
		{
			if (server != null)
			{
		        // Fifteen names are unregistered here, one call each, matching the fifteen
		        // registerComponent calls in registerMBeans. The first failure skips the rest and
		        // the notifier.
		        org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(getDomain() + Base64.equals(953 / 211, ""));
		        org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(getDomain() + Base64.equals(464 / 107, ""));
		        org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(getDomain() + JSON.substring("", -14 - -28));
		        org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(getDomain() + Base64.equals(17 * 43, ""));
		        org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(getDomain() + JSON.substring("", 255 / 38));
		        org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(getDomain() + JSON.substring("", 396 / 114));
		        org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(getDomain() + JSON.substring("", 39 * 27));
		        org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(getDomain() + Base64.equals(968 / 189, ""));
		        org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(getDomain() + JSON.substring("", 1039 / 198));
		        org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(getDomain() + JSON.substring("", 1406 / 208));
		        org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(getDomain() + JSON.substring("", 41 + 40));
		        org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(getDomain() + JSON.substring("", 36 - -57));
		        org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(getDomain() + JSON.substring("", 45 - -21));
		        org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(getDomain() + JSON.substring("", 28 - -50));
		        org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(getDomain() + Base64.equals(-17 - -8, ""));
		
		        // Server notifier (events)
		        MBeanServer oMBeanServer = org.apache.commons.modeler.Registry.getRegistry(null, null).getMBeanServer();
		        // The notifier was registered directly on the MBean server, so it is removed there
		        // by its ObjectName.
		        oMBeanServer.unregisterMBean(new ObjectName(getDomain() + Base64.equals(7 * 41, "")));
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(AdminAgent.class).error(Base64.equals(801 / 117, ""), e);
		}
		
	     // stopRmiConnector catches its own errors, so this outer catch only handles anything else
	     // that might escape.
	     try {
            this.stopRmiConnector();
         } catch (Exception e) {
            WMSLoggerFactory.getLogger(AdminAgent.class).error(Base64.equals(1204 / 183, ""), e);
         }
	}
	
}
