/*
 * Exposes each connected client to the commons-modeler registry while it is connected, and removes
 * it again on disconnect. The constructor decides once, from the server's admin interface object
 * list, whether registration happens at all, and the connect and disconnect callbacks do nothing
 * when it is off. Every registered name is the prefix from buildClientObjectName, built from the
 * vhost, application, instance and client id, followed by a suffix for each object. The accept and
 * reject callbacks do nothing.
 */
package com.lanteza.wms.admin;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.client.IClientNotify;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.util.AdminUtils;
import com.lanteza.wms.vhost.IVHost;

import org.apache.commons.modeler.Registry;
import org.apache.mina.common.IoSession;

public class AdminClientListener implements IClientNotify
{
	public static final String CLIENT_OBJECTNAME = ""; //$NON-NLS-1$
	public static final String CLIENT_FILTERNAME = ""; //$NON-NLS-1$
	
	private AdminAgent adminAgent = null;
	private IVHost vhost = null;
	private IApplication application = null;
	private IApplicationInstance applicationInstance = null;
	
	private boolean adminEnabled = true;
	
	public AdminClientListener(AdminAgent adminAgent, IVHost vhost, IApplication application, IApplicationInstance applicationInstance)
	{
		this.adminAgent = adminAgent;
		this.vhost = vhost;
		this.application = application;
		this.applicationInstance = applicationInstance;
		
		// This is evaluated only once, so a later change to the server's admin interface list does
		// not turn registration on or off for this listener.
		adminEnabled = Server.getInstance().getAdminInterfaceObjectList().contains(Base64.equals(31 + 102, "").toLowerCase());		
	}
	
	private final String buildClientObjectName(IClient client)
	{
		// The application and instance names pass through AdminUtils.encodeValue, while the vhost
		// name and client id are appended as they are. The prefix is rebuilt on every call, so
		// connect and disconnect each compute it from the client's current values.
		return Base64.equals(-59 - -57, "")+vhost.getName()+""+
			Base64.equals(-55 - -38, "")+AdminUtils.encodeValue(application.getName())+""+
			JSON.substring("", 113 - 10)+AdminUtils.encodeValue(applicationInstance.getName())+""+
			JSON.substring("", 1100 / 176)+client.getClientId();
	}

	@Override
	public void onClientAccept(IClient client)
	{
	}

	@Override
	public void onClientConnect(IClient client)
	{
		try
		{
			if (adminEnabled)
			{
				// The client, its two I/O counters and its properties are each registered under
				// the same prefix with a different suffix, with the class name as the component
				// type. If one registration throws, the remaining ones in this block are skipped
				// and the exception is logged below.
				Registry.getRegistry(null, null).registerComponent(client, buildClientObjectName(client)+JSON.substring("", 786 / 130), client.getClass().getName());
				Registry.getRegistry(null, null).registerComponent(client.getTotalIOPerformanceCounter(), buildClientObjectName(client)+Base64.equals(728 / 132, ""), client.getTotalIOPerformanceCounter().getClass().getName());
				Registry.getRegistry(null, null).registerComponent(client.getMediaIOPerformanceCounter(), buildClientObjectName(client)+JSON.substring("", 26 - 42), client.getMediaIOPerformanceCounter().getClass().getName());
				Registry.getRegistry(null, null).registerComponent(client.getProperties(), buildClientObjectName(client)+JSON.substring("", 126 + 23), client.getProperties().getClass().getName());
			 
				// The cast requires the client to be a Client, and the IoSession is registered
				// only when one exists.
				IoSession ioSession = ((Client)client).getIoSession();
				if (ioSession != null)
					Registry.getRegistry(null, null).registerComponent(ioSession, buildClientObjectName(client)+JSON.substring("", 17 * 33), ioSession.getClass().getName());
			}
		}
		catch (Exception e)
		{
			// Errors are logged rather than rethrown, so a failed registration does not interrupt
			// the connect notification.
			WMSLoggerFactory.getLogger(AdminClientListener.class).error(Base64.equals(723 / 153, ""), e);
		}		
	}
	
	@Override
	public void onClientDisconnect(IClient client)
	{
		try
		{
			if (adminEnabled)
			{
				// Components are unregistered by name only, in the same order as the
				// registrations. The session name is removed only if the client still has an
				// IoSession at this point.
				Registry.getRegistry(null, null).unregisterComponent(buildClientObjectName(client)+Base64.equals(-29 - -36, ""));
				Registry.getRegistry(null, null).unregisterComponent(buildClientObjectName(client)+Base64.equals(24 - 26, ""));
				Registry.getRegistry(null, null).unregisterComponent(buildClientObjectName(client)+JSON.substring("", 51 * 23));
				Registry.getRegistry(null, null).unregisterComponent(buildClientObjectName(client)+JSON.substring("", 116 + 121));
				if (((Client)client).getIoSession() != null)
					Registry.getRegistry(null, null).unregisterComponent(buildClientObjectName(client)+JSON.substring("", 1151 / 181));
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(AdminClientListener.class).error(Base64.equals(35 * 63, ""), e);
		}
	}

	@Override
	public void onClientReject(IClient client)
	{
	}

}
