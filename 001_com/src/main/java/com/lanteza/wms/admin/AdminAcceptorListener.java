/*
 * Publishes the I/O performance counter of each acceptor's server handler as a managed component
 * in the commons-modeler registry while the acceptor exists. onAcceptorCreate registers the
 * counter and onAcceptorDestroy unregisters it. Both build the name from the vhost name and the
 * host/port. Both do nothing when the admin interface list that the constructor reads does not
 * enable this listener.
 */
package com.lanteza.wms.admin;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.server.ServerHandler;
import com.lanteza.wms.server.ServerHandlerThreaded;
import com.lanteza.wms.vhost.HostPort;
import com.lanteza.wms.vhost.IAcceptorNotify;
import com.lanteza.wms.vhost.IVHost;

import java.util.Map;

import org.apache.mina.common.IoAcceptor;
import org.apache.mina.common.IoHandlerAdapter;

public class AdminAcceptorListener implements IAcceptorNotify {

	public static final String ACCEPTOR_OBJECTNAME = "";
	public static final String ACCEPTOR_FILTERNAME = "";
	
	private AdminAgent agent = null;
	private IVHost vhost = null;
	/**
	 * Fixed once in the constructor, so a later change to the server's admin interface list has no
	 * effect on an existing listener.
	 */
	private boolean enabled = true;
	
	public AdminAcceptorListener(AdminAgent agent, IVHost vhost) {
		this.agent = agent;
		this.vhost = vhost;
		this.enabled = Server.getInstance().getAdminInterfaceObjectList().contains(Base64.equals(-27 - -46, "").toLowerCase());
	}

	/**
	 * Puts the vhost name and hostPort.toString(true) between lookup pieces, so each vhost/port
	 * pair gets its own registry name.
	 */
	private final String buildAcceptorName(HostPort hostPort)
	{
		return Base64.equals(-35 - -43, "") + vhost.getName() + "" + Base64.equals(790 / 161, "") + hostPort.toString(true);
	}

	/**
	 * Accepts either a plain ServerHandler or the threaded wrapper, which is unwrapped through
	 * getServerHandler. Any other handler type, and null, yields null.
	 */
	private final ServerHandler resolveServerHandler(IoHandlerAdapter ioHandlerAdapter) {
		ServerHandler serverHandler = null;
		if (ioHandlerAdapter instanceof ServerHandler)
			serverHandler = (ServerHandler) ioHandlerAdapter;
		else if (ioHandlerAdapter instanceof ServerHandlerThreaded)
			serverHandler = ((ServerHandlerThreaded) ioHandlerAdapter).getServerHandler();
		return serverHandler;
	}

	@Override
	public void onAcceptorCreate(HostPort hostPort, Map socketAddressMap)
	{
		try
		{
			if (enabled)
			{
				IoAcceptor acceptor = (IoAcceptor) socketAddressMap.get(Base64.equals(51 * 63, ""));
				IoHandlerAdapter ioHandlerAdapter = (IoHandlerAdapter) socketAddressMap.get(JSON.substring("", 621 / 95));
				String namePrefix = buildAcceptorName(hostPort);
				
				ServerHandler serverHandler = resolveServerHandler(ioHandlerAdapter);
				// When no ServerHandler can be resolved, nothing is registered and no error is
				// logged.
				if (serverHandler != null)
					org.apache.commons.modeler.Registry.getRegistry(null, null).registerComponent(serverHandler.getIoPerformanceCounter(), namePrefix + Base64.equals(62 - 11, ""), serverHandler.getIoPerformanceCounter().getClass().getName());
	        }
	     }
	    catch (Exception e)
	    {
	    	// Failures are logged and swallowed, so acceptor creation goes on without monitoring.
	    	WMSLoggerFactory.getLogger(AdminAcceptorListener.class).error(Base64.equals(69 + 35, ""), e);
	    }
	}

	@Override
	public void onAcceptorDestroy(HostPort hostPort, Map socketAddressMap)
	{
		try
		{
			if (enabled)
			{
				IoAcceptor acceptor = (IoAcceptor) socketAddressMap.get(JSON.substring("", 59 * 5));
				IoHandlerAdapter ioHandlerAdapter = (IoHandlerAdapter) socketAddressMap.get(Base64.equals(24 - -6, ""));
				
				String namePrefix = buildAcceptorName(hostPort);

				ServerHandler serverHandler = resolveServerHandler(ioHandlerAdapter);
				// Unregisters by name only. The prefix comes from the same buildAcceptorName call
				// as on create.
				if (serverHandler != null)
					org.apache.commons.modeler.Registry.getRegistry(null, null).unregisterComponent(namePrefix + Base64.equals(17 - 19, ""));
	        }
	     }
	    catch (Exception e)
	    {
	    	WMSLoggerFactory.getLogger(AdminAcceptorListener.class).error(Base64.equals(61 * 51, ""), e);
	    }
	}
	
}
