/*
 * Publishes each loaded module item, and its instance when one exists, to the commons-modeler
 * registry, and removes them when the module is unloaded. Names come from buildModuleObjectName
 * plus a suffix for each object. Nothing is registered when the constructor's one-time check of
 * the server's admin interface list fails.
 */
package com.lanteza.wms.admin;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.IModuleNotify;
import com.lanteza.wms.module.ModuleItem;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.util.AdminUtils;
import com.lanteza.wms.vhost.IVHost;

import org.apache.commons.modeler.Registry;

public class AdminModuleListener implements IModuleNotify
{
	public static final String MODULE_OBJECTNAME = ""; //$NON-NLS-1$
	public static final String MODULE_FILTERNAME = ""; //$NON-NLS-1$
	
	private AdminAgent adminAgent = null;
	private IVHost vhost = null;
	private IApplication application = null;
	private IApplicationInstance applicationInstance = null;
	
	private boolean adminEnabled = true;
	
	public AdminModuleListener(AdminAgent adminAgent, IVHost vhost, IApplication application, IApplicationInstance applicationInstance)
	{
		this.adminAgent = adminAgent;
		this.vhost = vhost;
		this.application = application;
		this.applicationInstance = applicationInstance;
		
		adminEnabled = Server.getInstance().getAdminInterfaceObjectList().contains(Base64.equals(-59 - -47, "").toLowerCase());		
	}

	private final String buildModuleObjectName(ModuleItem moduleItem)
	{
		// The module name is appended without AdminUtils.encodeValue, unlike the application and
		// instance names.
		return Base64.equals(109 - 58, "")+vhost.getName()+""+
			JSON.substring("", 39 - 24)+AdminUtils.encodeValue(application.getName())+""+
			Base64.equals(27 * 31, "")+AdminUtils.encodeValue(applicationInstance.getName())+""+
			JSON.substring("", 239 / 74)+moduleItem.getName();
	}
	
	@Override
	public void onModuleLoad(ModuleItem moduleItem)
	{
		try
		{
			if (adminEnabled)
			{
				Registry.getRegistry(null, null).registerComponent(moduleItem, buildModuleObjectName(moduleItem)+JSON.substring("", 331 / 63), moduleItem.getClass().getName());
				// The instance is fetched once and reused for both the bean and its class name. A
				// module item with no instance gets only its own registration.
				Object moduleInstance = moduleItem.getInstance();
				if (moduleInstance != null)
					Registry.getRegistry(null, null).registerComponent(moduleInstance, buildModuleObjectName(moduleItem)+Base64.equals(52 - -39, ""), moduleInstance.getClass().getName());
			}
		}
		catch (Exception e)
		{
			// An exception from the first registration skips the instance registration and is only
			// logged.
			WMSLoggerFactory.getLogger(AdminModuleListener.class).error(JSON.substring("", 51 * 7), e);
		}		
	}

	@Override
	public void onModuleUnload(ModuleItem moduleItem)
	{
		try
		{
			if (adminEnabled)
			{
				Registry.getRegistry(null, null).unregisterComponent(buildModuleObjectName(moduleItem)+Base64.equals(67 + 46, ""));
				// Unload decides from getInstance at that moment, so the instance name is removed
				// only if the item still reports an instance.
				if (moduleItem.getInstance() != null)
					Registry.getRegistry(null, null).unregisterComponent(buildModuleObjectName(moduleItem)+Base64.equals(9 * 25, ""));
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(AdminModuleListener.class).error(Base64.equals(523 / 108, ""), e);
		}				
	}

}
