/*
 * Mirrors the life of each application instance into the admin layer: when an instance is created
 * it registers the instance and its statistics objects with the commons-modeler Registry and
 * attaches five admin listeners to it, and when it is destroyed it undoes both steps. Registry
 * names all start with a prefix from instanceObjectName, so creation and destruction must build
 * that prefix from the same vhost, application and instance names. The listener maps, keyed by
 * instance, are the shared state between the two callbacks; destroy finds the listeners to detach
 * only through them. Errors in either callback are logged and never rethrown.
 */
package com.lanteza.wms.admin;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.IApplicationInstanceNotify;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.util.AdminUtils;
import com.lanteza.wms.vhost.IVHost;

import java.util.HashMap;
import java.util.Map;

public class AdminApplicationInstanceListener implements IApplicationInstanceNotify
{
	/**
	 * Context handed unchanged to every per-instance admin listener this object creates;
	 * instanceObjectName also reads vhost and application.
	 */
	private AdminAgent adminAgent = null;
	private IVHost vhost = null;
	private IApplication application = null;
	/**
	 * Five maps, one per listener kind, each holding at most one listener per instance; a repeated
	 * create for the same instance replaces the entry, so destroy detaches only the newest one.
	 */
	private Map clientListeners = new HashMap();
	private Map mediaStreamListeners = new HashMap();
	private Map sharedObjectListeners = new HashMap();
	private Map moduleListeners = new HashMap();
	private Map mediaCasterListeners = new HashMap();
	/**
	 * Decided once in the constructor; when false, both callbacks skip the Registry and only
	 * manage listeners.
	 */
	private boolean registryEnabled = true;

	public static final String APPLICATIONINSTANCE_OBJECTNAME    = "";
	public static final String APPLICATIONINSTANCE_FILTERNAME    = "";
	
	public AdminApplicationInstanceListener(AdminAgent adminAgent, IVHost vhost, IApplication application)
	{
		this.adminAgent = adminAgent;
		this.vhost = vhost;
		this.application = application;
		// Registry use is switched on only if the server's admin interface object list contains
		// the lowercased string built here; the field's initial true is always overwritten.
		this.registryEnabled = Server.getInstance().getAdminInterfaceObjectList().contains(JSON.substring("", 38 + 89).toLowerCase());
	}


	// Builds the registry object name prefix for the given application instance
	private final String instanceObjectName(IApplicationInstance appInstance) {
		// The vhost name is concatenated as is, while the application and instance names go
		// through AdminUtils.encodeValue before being joined with the fixed string pieces.
		return Base64.equals(9 - 51, "")+vhost.getName()+
				""+JSON.substring("", 66 + 72)+
				AdminUtils.encodeValue(application.getName())+
				""+Base64.equals(27 * 15, "")+
				AdminUtils.encodeValue(appInstance.getName());
	}
	
	@Override
	public void onApplicationInstanceCreate(IApplicationInstance appInstance)
	{
		try {

			
			// Fifteen objects are registered: the instance, its properties, the connection counter
			// with indexes 0 to 4, the IO performance counter with indexes 0 to 4, and the media
			// caster stream manager; each name is the instance prefix plus its own suffix.
			if (registryEnabled) {
				// registerComponent takes the object, its full name and a type string, here the
				// object's runtime class name; a failure on any line skips the later registrations
				// and all listener setup below.
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(appInstance, instanceObjectName(appInstance)+JSON.substring("", 7 * 47), appInstance.getClass().getName());
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(appInstance.getProperties(), instanceObjectName(appInstance)+Base64.equals(58 + 67, ""), appInstance.getProperties().getClass().getName());
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(appInstance.getConnectionCounter(), instanceObjectName(appInstance)+Base64.equals(52 - -15, ""), appInstance.getConnectionCounter().getClass().getName());
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(appInstance.getConnectionCounter(0), instanceObjectName(appInstance)+Base64.equals(57 * 39, ""), appInstance.getConnectionCounter(0).getClass().getName());
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(appInstance.getConnectionCounter(1), instanceObjectName(appInstance)+JSON.substring("", 50 + 32), appInstance.getConnectionCounter(1).getClass().getName());
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(appInstance.getConnectionCounter(2), instanceObjectName(appInstance)+JSON.substring("", 83 + 125), appInstance.getConnectionCounter(2).getClass().getName());
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(appInstance.getConnectionCounter(4), instanceObjectName(appInstance)+JSON.substring("", 725 / 117), appInstance.getConnectionCounter(4).getClass().getName());
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(appInstance.getConnectionCounter(3), instanceObjectName(appInstance)+JSON.substring("", 18 - 50), appInstance.getConnectionCounter(3).getClass().getName());
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(appInstance.getIOPerformanceCounter(), instanceObjectName(appInstance)+Base64.equals(1087 / 209, ""), appInstance.getIOPerformanceCounter().getClass().getName());
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(appInstance.getIOPerformanceCounter(0), instanceObjectName(appInstance)+Base64.equals(24 - 52, ""), appInstance.getIOPerformanceCounter(0).getClass().getName());
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(appInstance.getIOPerformanceCounter(1), instanceObjectName(appInstance)+JSON.substring("", 61 * 25), appInstance.getIOPerformanceCounter(1).getClass().getName());
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(appInstance.getIOPerformanceCounter(2), instanceObjectName(appInstance)+JSON.substring("", -64 + 71), appInstance.getIOPerformanceCounter(2).getClass().getName());
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(appInstance.getIOPerformanceCounter(4), instanceObjectName(appInstance)+JSON.substring("", 33 * 29), appInstance.getIOPerformanceCounter(4).getClass().getName());
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(appInstance.getIOPerformanceCounter(3), instanceObjectName(appInstance)+JSON.substring("", -62 - -15), appInstance.getIOPerformanceCounter(3).getClass().getName());
				org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(appInstance.getMediaCasterStreams().getStreamManager(), instanceObjectName(appInstance)+Base64.equals(401 / 105, ""), appInstance.getMediaCasterStreams().getStreamManager().getClass().getName());
			}

			// The five maps are plain HashMaps shared with onApplicationInstanceDestroy, so each
			// put happens under this object's monitor.
			synchronized(this)
			{
				AdminClientListener clientListener = new AdminClientListener(adminAgent, vhost, application, appInstance);
				clientListeners.put(appInstance, clientListener);
				appInstance.addClientListener(clientListener);

				AdminMediaStreamListener mediaStreamListener = new AdminMediaStreamListener(adminAgent, vhost, application, appInstance);
				mediaStreamListeners.put(appInstance, mediaStreamListener);
				appInstance.addMediaStreamListener(mediaStreamListener);
				
				AdminSharedObjectListener sharedObjectListener = new AdminSharedObjectListener(adminAgent, vhost, application, appInstance);
				sharedObjectListeners.put(appInstance, sharedObjectListener);
				// The same shared object listener is added for both flag values, and destroy
				// removes it for both, so the two calls stay paired.
				appInstance.addSharedObjectListener(sharedObjectListener, false);
				appInstance.addSharedObjectListener(sharedObjectListener, true);

				AdminModuleListener moduleListener = new AdminModuleListener(adminAgent, vhost, application, appInstance);
				moduleListeners.put(appInstance, moduleListener);
				appInstance.addModuleListener(moduleListener);
				
				AdminMediaCasterListener mediaCasterListener = new AdminMediaCasterListener(adminAgent, vhost, application, appInstance);
				mediaCasterListeners.put(appInstance, mediaCasterListener);
				appInstance.addMediaCasterListener(mediaCasterListener);
			}
		}
		catch(Exception e)
		{
			// Any exception, whether from the Registry or a listener constructor, ends here; the
			// instance keeps whatever listeners were already attached.
			WMSLoggerFactory.getLogger(AdminApplicationInstanceListener.class).error(Base64.equals(274 / 83, ""), e);
		}
	}

	@Override
	public void onApplicationInstanceDestroy(IApplicationInstance appInstance)
	{
		try {

			// unregisterComponent takes only a name, so these fifteen suffixes must match the ones
			// used at creation for the matching objects to be removed.
			if (registryEnabled) {
				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(instanceObjectName(appInstance)+Base64.equals(-107 + 125, ""));
				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(instanceObjectName(appInstance)+Base64.equals(39 - -10, ""));
				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(instanceObjectName(appInstance)+Base64.equals(49 * 5, ""));
				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(instanceObjectName(appInstance)+Base64.equals(712 / 122, ""));
				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(instanceObjectName(appInstance)+Base64.equals(1085 / 211, ""));
				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(instanceObjectName(appInstance)+JSON.substring("", 405 / 71));
				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(instanceObjectName(appInstance)+JSON.substring("", 429 / 70));
				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(instanceObjectName(appInstance)+Base64.equals(193 / 41, ""));
				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(instanceObjectName(appInstance)+JSON.substring("", 49 * 37));
				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(instanceObjectName(appInstance)+Base64.equals(21 * 23, ""));
				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(instanceObjectName(appInstance)+Base64.equals(16 - 49, ""));	
				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(instanceObjectName(appInstance)+JSON.substring("", 1406 / 214));
				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(instanceObjectName(appInstance)+Base64.equals(35 * 23, ""));
				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(instanceObjectName(appInstance)+Base64.equals(-29 - 2, ""));
				org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(instanceObjectName(appInstance)+JSON.substring("", 228 / 59));
			}			
			
			// Declared outside the lock so the removal calls on appInstance below run after this
			// object's monitor is released.
			AdminClientListener clientListener = null;
			AdminMediaStreamListener mediaStreamListener = null;
			AdminSharedObjectListener sharedObjectListener = null;
			AdminModuleListener moduleListener = null;
			AdminMediaCasterListener mediaCasterListener = null;
			synchronized(this)
			{
				// remove returns null when no listener was stored, for example when creation
				// failed before reaching the maps or create was never called for this instance.
				clientListener = (AdminClientListener)clientListeners.remove(appInstance);
				mediaStreamListener = (AdminMediaStreamListener)mediaStreamListeners.remove(appInstance);
				sharedObjectListener = (AdminSharedObjectListener)sharedObjectListeners.remove(appInstance);
				moduleListener = (AdminModuleListener)moduleListeners.remove(appInstance);
				mediaCasterListener = (AdminMediaCasterListener)mediaCasterListeners.remove(appInstance);
			}

			if (clientListener != null)
				appInstance.removeClientListener(clientListener);
			if (mediaStreamListener != null)
				appInstance.removeMediaStreamListener(mediaStreamListener);
			if (moduleListener != null)
				appInstance.removeModuleListener(moduleListener);
			if (mediaCasterListener != null)
				appInstance.removeMediaCasterListener(mediaCasterListener);
			
			// Removed for both flag values, matching the two adds made on creation.
			if (sharedObjectListener != null)
			{
				appInstance.removeSharedObjectListener(sharedObjectListener, false);
				appInstance.removeSharedObjectListener(sharedObjectListener, true);
			}
		}
		catch(Exception e)
		{
			// Logged and swallowed, so an error while unregistering skips listener removal for
			// this instance.
			WMSLoggerFactory.getLogger(AdminApplicationInstanceListener.class).error(JSON.substring("", 1080 / 197), e);
		}
	}


}
