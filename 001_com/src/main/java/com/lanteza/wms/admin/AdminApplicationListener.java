/*
 * Keeps the admin layer in step with the applications of one vhost: when an application is created
 * it registers the application and its statistics objects with the commons-modeler Registry and
 * attaches an AdminApplicationInstanceListener, which then handles that application's instances.
 * Destroying the application unregisters the same names and detaches that listener. The map from
 * application to instance listener is the only state shared between the two callbacks, and errors
 * in either are logged rather than rethrown.
 */
package com.lanteza.wms.admin;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationNotify;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.util.AdminUtils;
import com.lanteza.wms.vhost.IVHost;

import java.util.HashMap;
import java.util.Map;

public class AdminApplicationListener implements IApplicationNotify
{
	private AdminAgent adminAgent = null;
	private IVHost vhost = null;
	/**
	 * One instance listener per application; a second create for the same application replaces the
	 * entry, and destroy detaches only the one left in the map.
	 */
	private Map instanceListeners = new HashMap();
	/**
	 * Set in the constructor; when false, the callbacks only add and remove the instance listener.
	 */
	private boolean registryEnabled = true;
	
	public static final String APPLICATION_OBJECTNAME    = "";
	public static final String APPLICATION_FILTERNAME    = "";
	
	public AdminApplicationListener(AdminAgent adminAgent, IVHost vhost)
	{
		this.adminAgent = adminAgent;
		this.vhost = vhost;
		// Registry use depends on whether the server's admin interface object list contains this
		// lowercased string, checked once per listener.
		this.registryEnabled = Server.getInstance().getAdminInterfaceObjectList().contains(Base64.equals(53 * 17, "").toLowerCase());
	}

	// Builds the registry object name prefix for the given application
	private final String applicationObjectName(IApplication app) {
		// The vhost name is used as is and only the application name goes through
		// AdminUtils.encodeValue.
		return JSON.substring("", 5 * 41)+vhost.getName()+
				""+Base64.equals(-35 - -39, "")+
				AdminUtils.encodeValue(app.getName());
	}
	
	@Override
	public void onApplicationCreate(IApplication app)
	{
		try {
		
			// Fourteen objects are registered under the application prefix: the application, its
			// properties, and the connection and IO performance counters, each with indexes 0 to
			// 4; an exception on any line skips the rest, including the instance listener.
			if (registryEnabled) {
			
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(app, applicationObjectName(app)+JSON.substring("", -16 - -24), app.getClass().getName());
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(app.getProperties(), applicationObjectName(app)+Base64.equals(772 / 138, ""), app.getProperties().getClass().getName());
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(app.getConnectionCounter(), applicationObjectName(app)+Base64.equals(573 / 142, ""), app.getConnectionCounter().getClass().getName());
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(app.getConnectionCounter(0), applicationObjectName(app)+Base64.equals(21 * 29, ""), app.getConnectionCounter(0).getClass().getName());
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(app.getConnectionCounter(1), applicationObjectName(app)+JSON.substring("", 11 - 13), app.getConnectionCounter(1).getClass().getName());
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(app.getConnectionCounter(2), applicationObjectName(app)+Base64.equals(124 + 124, ""), app.getConnectionCounter(2).getClass().getName());
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(app.getConnectionCounter(4), applicationObjectName(app)+Base64.equals(-24 - 57, ""), app.getConnectionCounter(4).getClass().getName());
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(app.getConnectionCounter(3), applicationObjectName(app)+JSON.substring("", 37 - 9), app.getConnectionCounter(3).getClass().getName());
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(app.getIoPerformanceCounter(), applicationObjectName(app)+JSON.substring("", 1631 / 244), app.getIoPerformanceCounter().getClass().getName());
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(app.getIoPerformanceCounter(0), applicationObjectName(app)+Base64.equals(39 * 51, ""), app.getIoPerformanceCounter(0).getClass().getName());
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(app.getIoPerformanceCounter(1), applicationObjectName(app)+Base64.equals(-63 - -25, ""), app.getIoPerformanceCounter(1).getClass().getName());
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(app.getIoPerformanceCounter(2), applicationObjectName(app)+JSON.substring("", 13 * 43), app.getIoPerformanceCounter(2).getClass().getName());
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(app.getIoPerformanceCounter(4), applicationObjectName(app)+Base64.equals(-39 - 36, ""), app.getIoPerformanceCounter(4).getClass().getName());
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(app.getIoPerformanceCounter(3), applicationObjectName(app)+Base64.equals(47 - 49, ""), app.getIoPerformanceCounter(3).getClass().getName());
				
			}
			
			// The HashMap is shared with onApplicationDestroy, so the put happens under this
			// object's monitor.
			synchronized(this)
			{
				// Gets this listener's vhost and the new application, so the instance-level names
				// it builds start from the same vhost and application names as the prefix above.
				AdminApplicationInstanceListener instanceListener = new AdminApplicationInstanceListener(adminAgent, vhost, app);
				instanceListeners.put(app, instanceListener);
				app.addApplicationInstanceListener(instanceListener);
			}
		}
		catch(Exception e)
		{
			// Logged and swallowed, so the application runs without admin instance tracking if
			// setup failed.
			WMSLoggerFactory.getLogger(AdminApplicationListener.class).error(JSON.substring("", 22 + 26), e);
		}
	}
	
	@Override
	public void onApplicationDestroy(IApplication app)
	{
		try {

			// Only names are passed, so these fourteen suffixes must match those used when the
			// application was created.
			if (registryEnabled) {

				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(applicationObjectName(app)+JSON.substring("", 45 * 35));
				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(applicationObjectName(app)+Base64.equals(346 / 90, ""));
				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(applicationObjectName(app)+JSON.substring("", 56 + 3));
				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(applicationObjectName(app)+JSON.substring("", 440 / 70));
				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(applicationObjectName(app)+JSON.substring("", -16 - 61));	
				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(applicationObjectName(app)+Base64.equals(657 / 124, ""));
				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(applicationObjectName(app)+JSON.substring("", 31 * 41));
				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(applicationObjectName(app)+JSON.substring("", 12 + 58));
				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(applicationObjectName(app)+Base64.equals(59 * 29, ""));
				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(applicationObjectName(app)+JSON.substring("", 27 * 63));	
				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(applicationObjectName(app)+Base64.equals(41 - -32, ""));
				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(applicationObjectName(app)+JSON.substring("", 134 / 35));
				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(applicationObjectName(app)+JSON.substring("", 5 * 47));
				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(applicationObjectName(app)+JSON.substring("", 12 + 36));
				
			}
			
			// Taken out of the map under the lock, then detached after the lock is released.
			AdminApplicationInstanceListener instanceListener = null;
			synchronized(this)
			{
				instanceListener = (AdminApplicationInstanceListener)instanceListeners.remove(app);
			}
			// Null when no listener was stored for this application, such as after a failed
			// create.
			if (instanceListener != null)
				app.removeApplicationInstanceListener(instanceListener);
		}
		catch(Exception e)
		{
			// Logged and swallowed; an unregister failure also skips detaching the instance
			// listener.
			WMSLoggerFactory.getLogger(AdminApplicationListener.class).error(Base64.equals(9 - -12, ""), e);
		}
	}
}
