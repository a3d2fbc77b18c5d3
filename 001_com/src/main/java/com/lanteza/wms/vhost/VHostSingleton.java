/*
 * Keeps a process-wide registry of virtual hosts keyed by name and sends their lifecycle events to
 * registered IVHostNotify listeners. getInstance with createIfNecessary builds a host, stores it,
 * passes it to the server if setServer supplied one, and fires the create event. init then
 * configures that host from a config directory and fires the init event. shutdown fires
 * shutdown-start, shuts the host down, drops it from the map and fires shutdown-complete. The
 * listener list has its own lock, and every notify method calls listeners from a snapshot of it.
 */
package com.lanteza.wms.vhost;

import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.request.RequestFunction;
import com.lanteza.wms.server.IServer;
import com.lanteza.wms.server.Server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VHostSingleton
{
	/**
	 * Maps name to VHost; entries are added only by getInstance(name, true) and removed by
	 * shutdown or remove.
	 */
	private static Map vhosts = new HashMap();
    private static List listeners = new ArrayList();
    /**
     * Set by setServer; while it is null, newly created hosts are not passed to the server.
     */
    private static IServer server = null;

	/**
	 * Lookup only: an unknown name gives null rather than a new host.
	 */
	public static IVHost getInstance(String vhostName)
	{
		return getInstance(vhostName, false);
	}
	
	/**
	 * Creates a host only when the map has no entry for the name, so calling getInstance("a",
	 * true) twice builds one host and returns it both times.
	 */
	public static IVHost getInstance(String vhostName, boolean createIfNecessary)
	{
		if (vhosts.get(vhostName) == null && createIfNecessary)
		{
			VHost vhostInstance = new VHost(vhostName);
			vhosts.put(vhostName, vhostInstance);
			
			// The server learns of the host before listeners get onVHostCreate.
			if (server != null)
				((Server)server).onNewVHost(vhostInstance);

			notifyVHostCreate(vhostInstance);
		}

		// Reading the map again serves both the existing and the newly created case; with
		// createIfNecessary false and no entry, the result is null.
		return (IVHost)vhosts.get(vhostName);
	}

	public static void init(String vhostName, String configDir)
	{
		// An unregistered name makes init do nothing, so the host must first be created through
		// getInstance(name, true).
		IVHost vhost = (IVHost)vhosts.get(vhostName);
		if (vhost != null)
		{
			vhost.init(configDir);
            WMSLoggerFactory.initContextLogging(vhost);
			WMSLoggerFactory.getLoggerObj(vhost).info(null, null, JSON.substring("", -35 - -14) ,"vhost-start", 200, vhostName);
			// Listeners are told only after vhost.init, context logging setup and the start log
			// entry.
			notifyVHostInit(vhost);
		}
	}
    
	public static void setServer(IServer server)
	{
		VHostSingleton.server = server;
	}

	/**
	 * Also runs for names with no host: the stop entry then goes to the class logger and listeners
	 * receive null in both shutdown events.
	 */
	public static void shutdown(String vhostName)
	{
		IVHost vhost = (IVHost)vhosts.get(vhostName);
        if (vhost != null)
        {
            WMSLoggerFactory.getLoggerObj(vhost).info(null, null, JSON.substring("", 104 + 35) ,"vhost-stop", 200, vhostName);
        }
        else
        {
            WMSLoggerFactory.getLogger(VHostSingleton.class).info(null, null, JSON.substring("uljus", 775 / 235) ,"vhost-stop", 200, vhostName);
        }

		notifyVHostShutdownStart(vhost);

		if (vhost != null)
			vhost.shutdown();
		// The entry is removed only after vhost.shutdown returns, so lookups still find the host
		// during its shutdown.
		vhosts.remove(vhostName);

		notifyVHostShutdownComplete(vhost);

		
	}

	/**
	 * Returns a copy of the names, so callers may change the list without touching the registry.
	 */
	public static List getVHostNames()
	{
		return new ArrayList(vhosts.keySet());
	}
	

    /**
     * Drops the entry only; unlike shutdown it neither shuts the host down nor notifies listeners.
     */
    public static void remove(String vhostName)
    {
        vhosts.remove(vhostName);
    }
    
    public static void addVHostListener(IVHostNotify notify)
    {
        synchronized(listeners)
        {
            listeners.add(notify);
        }
    }
    
    /**
     * Unregisters a listener added through addVHostListener.
     */
    public static void removeApplicationListener(IVHostNotify notify)
    {
        synchronized(listeners)
        {
            listeners.remove(notify);
        }
    }

	public static void notifyVHostClientConnect(IVHost vhost, IClient client, RequestFunction function, AMFDataList params)
	{
		 // Listeners are copied under the lock and called outside it, so a callback can add or
		 // remove listeners without changing this pass; they run in registration order, and an
		 // exception from one stops the rest.
		 List listenersCopy = null;
		 synchronized(listeners)
		 {
			 listenersCopy = new ArrayList(listeners);
		 }
		 
		 Iterator<IVHostNotify> iterator = listenersCopy.iterator();
	        
		 while(iterator.hasNext()) 
		 {
			 iterator.next().onVHostClientConnect(vhost, client, function, params);
		 }	
	}
	
	public static void notifyVHostCreate(IVHost vhost)
	{
		 List listenersCopy = null;
		 synchronized(listeners)
		 {
			 listenersCopy = new ArrayList(listeners);
		 }
		 
		 Iterator<IVHostNotify> iterator = listenersCopy.iterator();
	        
		 while(iterator.hasNext()) 
		 {
			 iterator.next().onVHostCreate(vhost);
		 }	
	}

	public static void notifyVHostInit(IVHost vhost)
	{
		 List listenersCopy = null;
		 synchronized(listeners)
		 {
			 listenersCopy = new ArrayList(listeners);
		 }
		 
		 Iterator<IVHostNotify> iterator = listenersCopy.iterator();
	        
		 while(iterator.hasNext()) 
		 {
			 iterator.next().onVHostInit(vhost);
		 }	
	}

	public static void notifyVHostShutdownStart(IVHost vhost)
	{
		 List listenersCopy = null;
		 synchronized(listeners)
		 {
			 listenersCopy = new ArrayList(listeners);
		 }
		 
		 Iterator<IVHostNotify> iterator = listenersCopy.iterator();
	        
		 while(iterator.hasNext()) 
		 {
			 iterator.next().onVHostShutdownStart(vhost);
		 }	
	}

	public static void notifyVHostShutdownComplete(IVHost vhost)
	{
		 List listenersCopy = null;
		 synchronized(listeners)
		 {
			 listenersCopy = new ArrayList(listeners);
		 }
		 
		 Iterator<IVHostNotify> iterator = listenersCopy.iterator();
	        
		 while(iterator.hasNext()) 
		 {
			 iterator.next().onVHostShutdownComplete(vhost);
		 }	
	}

}
