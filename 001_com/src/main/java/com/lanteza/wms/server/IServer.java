/*
 * Server-wide access point covering configuration and manager properties, listener registration,
 * and connection and I/O counters both overall and by int type. It also exposes the transport and
 * handler thread pools and their core sizes, tuning, UDP port management, the default stream
 * prefix and user agents. The rest covers dynamic log settings, flags for accepting and initiating
 * connections, command interface and REST switches, and starting or stopping a virtual host by
 * name.
 */
package com.lanteza.wms.server;

import com.lanteza.util.IOPerformanceCounter;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.client.ConnectionCounter;
import com.lanteza.wms.client.ConnectionCounterSimple;
import com.lanteza.wms.transport.udp.UDPPortManager;
import com.lanteza.wms.vhost.HostPort;
import com.lanteza.wms.vhost.ThreadPool;

import java.util.List;
import java.util.Properties;

public interface IServer
{
	public WMSProperties getProperties();

	public WMSProperties getManagerProperties();

	public void addServerListener(IServerNotify listener);

	public List<String> getAdminInterfaceObjectList();

	public ConnectionCounter getConnectionCounter();

	public ConnectionCounterSimple getConnectionCounter(int type);

	public IOPerformanceCounter getIoPerformanceCounter();

	public IOPerformanceCounter getIoPerformanceCounter(int type);

	public int getCoreTransportPoolSize();

	public void setCoreTransportPoolSize(int coreTransportPoolSize);

	public int getCoreHandlerPoolSize();

	public void setCoreHandlerPoolSize(int coreHandlerPoolSize);

	public ThreadPool getHandlerThreadPool();

	public ThreadPool getTransportThreadPool();

	public ServerTuningHandler getTuningHandler();

	public UDPPortManager getUDPPortManager();

	public String getDefaultStreamPrefix();

	public void setDefaultStreamPrefix(String defaultStreamPrefix);

	public String[] getUserAgents();

	public void setUserAgents(String[] userAgents);

	/**
	 * Dynamic log settings are held as a Properties object, while isDynamicLogContextLoaded
	 * answers for one log context id at a time.
	 */
	public Properties getDynamicLogProperties();

	public void setDynamicLogProperties(Properties dynamicLogProperties);

	public boolean isDynamicLogContextLoaded(String logContextId);

	public boolean isAcceptWOWZConnections();

	public boolean isInitiateWOWZConnections();

	public void setCommandInterfaceHostPort(HostPort commandInterfaceHostPort);

	public void setRestServerEnabled(boolean restServerEnabled);

	public void startVHost(String vhostName);

	public void stopVHost(String vhostName);
}
