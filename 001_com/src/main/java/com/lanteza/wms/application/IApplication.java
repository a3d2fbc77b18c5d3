/*
 * Declares what callers can ask of an application: its instances by name, listeners for those
 * instances, paths, properties, connection and I/O counters, run time, its virtual host and
 * shutdown.
 */
package com.lanteza.wms.application;

import com.lanteza.util.IOPerformanceCounter;
import com.lanteza.wms.client.ConnectionCounter;
import com.lanteza.wms.client.ConnectionCounterSimple;
import com.lanteza.wms.vhost.IVHost;

import java.util.List;

public interface IApplication
{
	public void addApplicationInstanceListener(IApplicationInstanceNotify listener);

	public IApplicationInstance getAppInstance(String appInstanceName);

	public List<String> getAppInstanceNames();

	public String getApplicationPath();

	public String getConfigPath();

	public ConnectionCounter getConnectionCounter();

	/**
	 * The overload taking an int returns ConnectionCounterSimple, unlike the no-argument form.
	 */
	public ConnectionCounterSimple getConnectionCounter(int type);

	public IOPerformanceCounter getIoPerformanceCounter();

	public IOPerformanceCounter getIoPerformanceCounter(int counter);

	public String getName();

	public WMSProperties getProperties();

	/**
	 * Returns nothing, so any result has to come back through the boolean array the caller passes
	 * in.
	 */
	public void getProtocolUsage(boolean[] enabledList);

	public double getTimeRunningSeconds();

	public IVHost getVHost();

	public boolean isAppInstanceLoaded(String appInstanceName);

	public boolean isRunning();

	public void removeApplicationInstanceListener(IApplicationInstanceNotify listener);

	public void shutdown(boolean restart);

	public void shutdownAppInstance(String appInstanceName);
}
