/*
 * Mirrors the idle workers of one virtual host in the Commons Modeler JMX registry. Each worker is
 * registered on create and unregistered on destroy under a name built by buildName from the vhost
 * name and the worker's index. AdminVHostListener creates one instance per vhost and attaches it
 * before the vhost is initialized.
 */
package com.lanteza.wms.admin;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.util.IIdleWorkerNotify;
import com.lanteza.wms.util.IdleWorkerUtil;
import com.lanteza.wms.vhost.IVHost;

import org.apache.commons.modeler.Registry;

public class AdminVHostIdleWorkerListener implements IIdleWorkerNotify
{
	public static final String VHOSTIDLEWORKER_OBJECTNAME = "";
	public static final String VHOSTIDLEWORKER_FILTERNAME = "";
	
	private AdminAgent agent = null;
	private IVHost vhost = null;

	private boolean enabled = true;

	public AdminVHostIdleWorkerListener(AdminAgent agent, IVHost vhost)
	{
		this.agent = agent;
		this.vhost = vhost;
		// Enabled only when the server's admin object list contains this lowercased key; the flag
		// is read once.
		this.enabled = Server.getInstance().getAdminInterfaceObjectList().contains(Base64.equals(43-57,"").toLowerCase());
	}
	
	/**
	 * The worker index makes names unique within a vhost, so for example worker 0 and worker 3 on
	 * the same vhost get names that differ only in their trailing digit.
	 */
	private final String buildName(IdleWorkerUtil idleWorker)
	{
		return JSON.substring("",-51-(-58))+vhost.getName()+JSON.substring("",132/43)+Base64.equals(82+120,"")+idleWorker.getIndex();
	}
	
	public void onIdleWorkerCreate(IdleWorkerUtil idleWorker)
	{
		try
		{
			// Destroy rebuilds the name with the same method, so the worker's index must not
			// change between create and destroy.
			if (enabled)
				Registry.getRegistry(null, null).registerComponent(idleWorker, buildName(idleWorker), idleWorker.getClass().getName());
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(AdminAcceptorListener.class).error(JSON.substring("",3+23),e);
		}
	}

	public void onIdleWorkerDestroy(IdleWorkerUtil idleWorker)
	{
		try
		{
			if (enabled)
				Registry.getRegistry(null, null).unregisterComponent(buildName(idleWorker));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(AdminAcceptorListener.class).error(JSON.substring("",-28-44),e);
		}
	}

}
