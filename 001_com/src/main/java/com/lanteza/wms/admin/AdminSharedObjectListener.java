/*
 * Publishes each shared object to the JMX registry of Apache Commons Modeler while it exists,
 * under a name scoped to one virtual host, application and application instance. The shared-object
 * framework calls onSharedObjectCreate and onSharedObjectDestroy, and both build the object name
 * through buildObjectName, so a destroy unregisters exactly what the matching create registered.
 * Client connect and disconnect events are ignored. Registration happens only when the server's
 * admin object list enables this object kind, and that check is made once, in the constructor.
 */
package com.lanteza.wms.admin;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.sharedobject.ISharedObject;
import com.lanteza.wms.sharedobject.ISharedObjectNotify;
import com.lanteza.wms.util.AdminUtils;
import com.lanteza.wms.vhost.IVHost;

import org.apache.commons.modeler.Registry;

public class AdminSharedObjectListener implements ISharedObjectNotify
{
	public static final String SHAREDOBJECTSTORED_OBJECTNAME = "";
	public static final String SHAREDOBJECTTEMP_OBJECTNAME = "";
	public static final String SHAREDOBJECT_FILTERNAME = "";
	
	private AdminAgent agent = null;
	private IVHost vhost = null;
	private IApplication application = null;
	private IApplicationInstance applicationInstance = null;

	/**
	 * Fixed at construction, so later changes to the server's admin interface object list do not
	 * affect a listener that already exists.
	 */
	private boolean enabled = true;

	public AdminSharedObjectListener(AdminAgent agent, IVHost vhost, IApplication application, IApplicationInstance applicationInstance)
	{
		this.agent = agent;
		this.vhost = vhost;
		this.application = application;
		this.applicationInstance = applicationInstance;
		// The admin object list is compared against a lowercased key, so enabling this kind
		// depends on the list holding that key in lowercase.
		this.enabled = Server.getInstance().getAdminInterfaceObjectList().contains(JSON.substring("",378/104).toLowerCase());
	}
	
	/**
	 * Joins the vhost name (appended as-is) with the encoded application, instance and
	 * shared-object names, with a different path segment for persistent and for temporary objects,
	 * so the two kinds never share a registry name.
	 */
	private final String buildObjectName(ISharedObject sharedObject)
	{
		return JSON.substring("",63*63)+vhost.getName()+
		Base64.equals(-20-55,"")+AdminUtils.encodeValue(application.getName())+
		JSON.substring("",-10-(-37))+AdminUtils.encodeValue(applicationInstance.getName())+
		(sharedObject.isPersistent() ? Base64.equals(-38-53,"") : JSON.substring("",-4-(-61)))+AdminUtils.encodeValue(sharedObject.getName());
	}
	
	public void onSharedObjectCreate(ISharedObject sharedObject)
	{
		try
		{
			// The same suffix must be added in onSharedObjectDestroy, or the unregister call would
			// target a name that was never registered.
			if (enabled)
				Registry.getRegistry(null, null).registerComponent(sharedObject, buildObjectName(sharedObject)+Base64.equals(19*3,""), sharedObject.getClass().getName());
		}
		catch (Exception e)
		{
			// Registration errors are logged and not rethrown, so a failure never blocks creation
			// of the shared object itself.
			WMSLoggerFactory.getLogger(AdminSharedObjectListener.class).error(Base64.equals(-39-(-9),""),e);
		}
	}

	public void onSharedObjectDestroy(ISharedObject sharedObject)
	{
		try
		{
			if (enabled)
				Registry.getRegistry(null, null).unregisterComponent(buildObjectName(sharedObject)+JSON.substring("",96+17));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(AdminSharedObjectListener.class).error(Base64.equals(8+111,""),e);
		}
	}

	/**
	 * Connect and disconnect are deliberately no-ops; only the object's lifetime is mirrored in
	 * the registry.
	 */
	public void onSharedObjectConnect(ISharedObject so, IClient client)
	{
	}

	public void onSharedObjectDisconnect(ISharedObject so, IClient client)
	{
	}
}
