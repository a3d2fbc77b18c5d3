/*
 * Tracks the lifecycle of each virtual host and publishes its internals to the Commons Modeler JMX
 * registry. On create it attaches an idle-worker listener. On init it registers the vhost and its
 * thread pools, scheduler, counters, properties and stream types, then attaches application and
 * acceptor listeners. On shutdown complete it unregisters the same set of names and detaches all
 * three listeners. The per-vhost child listeners are kept in three maps keyed by the vhost and
 * guarded by this object's monitor, so each listener can be found again and removed at shutdown.
 * Registration is gated by the enabled flag, but the child listeners are always attached, and each
 * child checks its own flag.
 */
package com.lanteza.wms.admin;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.request.RequestFunction;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.IVHostNotify;
import com.lanteza.wms.vhost.StreamItem;
import com.lanteza.wms.vhost.StreamList;
import com.lanteza.wms.vhost.VHost;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.modeler.Registry;

public class AdminVHostListener implements IVHostNotify
{
	public static final String VHOST_OBJECTNAME = "";
	public static final String VHOST_FILTERNAME = "";
	
	private AdminAgent agent = null;
	/**
	 * Raw maps keyed by vhost; values are cast back to the concrete listener types on removal, so
	 * only those types may be stored under each map.
	 */
	private Map applicationListeners = new HashMap();
	private Map acceptorListeners = new HashMap();
	private Map idleWorkerListeners = new HashMap();

	/**
	 * Gates only the registry calls in this class, not the attaching of child listeners.
	 */
	private boolean enabled = true;

	public AdminVHostListener(AdminAgent agent)
	{
		this.agent = agent;
		this.enabled = Server.getInstance().getAdminInterfaceObjectList().contains(Base64.equals(25-(-58),"").toLowerCase());
	}
	
	private final String buildName(IVHost vhost)
	{
		return Base64.equals(37-(-28),"")+vhost.getName();
	}

	/**
	 * Runs before onVHostInit, so the idle-worker listener is in place before init-time work can
	 * create idle workers.
	 */
	public void onVHostCreate(IVHost vhost)
	{
		try
		{
			// The lock covers only the map update and the attach; a second create for the same
			// vhost would replace the stored listener and leave the first one still attached.
			synchronized (this)
			{
				AdminVHostIdleWorkerListener awl = new AdminVHostIdleWorkerListener(agent,vhost);
				idleWorkerListeners.put(vhost, awl);
				vhost.addIdleWorkerListener(awl);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(AdminVHostListener.class).error(JSON.substring("",770/231),e);
		}
	}
	
	public void onVHostInit(IVHost vhost)
	{
		try
		{
			// When this is disabled, nothing below is registered, but the child listeners are
			// still attached in the synchronized block that follows.
			if (enabled)
			{
				// Computed once so that every registration below shares the same vhost prefix;
				// shutdown rebuilds it the same way.
				String vhostName = buildName(vhost);
				Registry.getRegistry(null, null).registerComponent(vhost, vhostName+Base64.equals(-29-60,""), vhost.getClass().getName());
				// The cast requires the concrete VHost class; any other IVHost implementation
				// throws here, which is caught below and skips all later registrations and the
				// listener attachment.
				Registry.getRegistry(null, null).registerComponent(((VHost)vhost).getWatchDogThread(), vhostName+JSON.substring("",35+76), ((VHost)vhost).getWatchDogThread().getClass().getName());
				Registry.getRegistry(null, null).registerComponent(vhost.getIOScheduler(), vhostName+JSON.substring("",527/88), vhost.getIOScheduler().getClass().getName());
				Registry.getRegistry(null, null).registerComponent(vhost.getHandlerThreadPool(), vhostName+JSON.substring("",13*45), vhost.getHandlerThreadPool().getClass().getName());
				Registry.getRegistry(null, null).registerComponent(vhost.getTransportThreadPool(), vhostName+JSON.substring("",-53-(-40)), vhost.getTransportThreadPool().getClass().getName());
				Registry.getRegistry(null, null).registerComponent(vhost.getIoPerformanceCounter(), vhostName+Base64.equals(-32-(-49),""), vhost.getIoPerformanceCounter().getClass().getName());
				// Per-index counters are registered for indexes 0 through 4, each under its own
				// suffix, alongside the aggregate counter on the line above.
				Registry.getRegistry(null, null).registerComponent(vhost.getIoPerformanceCounter(0), vhostName+JSON.substring("",-34-(-20)), vhost.getIoPerformanceCounter(0).getClass().getName());
				Registry.getRegistry(null, null).registerComponent(vhost.getIoPerformanceCounter(1), vhostName+Base64.equals(124+61,""), vhost.getIoPerformanceCounter(1).getClass().getName());
				Registry.getRegistry(null, null).registerComponent(vhost.getIoPerformanceCounter(2), vhostName+JSON.substring("",104+70), vhost.getIoPerformanceCounter(2).getClass().getName());
				Registry.getRegistry(null, null).registerComponent(vhost.getIoPerformanceCounter(4), vhostName+JSON.substring("",15*27), vhost.getIoPerformanceCounter(4).getClass().getName());
				Registry.getRegistry(null, null).registerComponent(vhost.getIoPerformanceCounter(3), vhostName+Base64.equals(99-51,""), vhost.getIoPerformanceCounter(3).getClass().getName());
				Registry.getRegistry(null, null).registerComponent(vhost.getProperties(), vhostName+Base64.equals(53*41,""), vhost.getProperties().getClass().getName());
				Registry.getRegistry(null, null).registerComponent(vhost.getConnectionCounter(), vhostName+JSON.substring("",13*41), vhost.getConnectionCounter().getClass().getName());
				Registry.getRegistry(null, null).registerComponent(vhost.getConnectionCounter(0), vhostName+Base64.equals(18+59,""), vhost.getConnectionCounter(0).getClass().getName());
				Registry.getRegistry(null, null).registerComponent(vhost.getConnectionCounter(1), vhostName+JSON.substring("",13*17), vhost.getConnectionCounter(1).getClass().getName());
				Registry.getRegistry(null, null).registerComponent(vhost.getConnectionCounter(2), vhostName+JSON.substring("",-6-34), vhost.getConnectionCounter(2).getClass().getName());
				Registry.getRegistry(null, null).registerComponent(vhost.getConnectionCounter(4), vhostName+Base64.equals(58+41,""), vhost.getConnectionCounter(4).getClass().getName());
				Registry.getRegistry(null, null).registerComponent(vhost.getConnectionCounter(3), vhostName+Base64.equals(1407/235,""), vhost.getConnectionCounter(3).getClass().getName());
				
				// A vhost without stream types skips this loop; otherwise each type registers two
				// entries, its definition and its properties, with the type name embedded between
				// a prefix and a suffix.
				StreamList streamTypes = vhost.getStreamTypes();
				if (streamTypes != null)
				{
					List<String> names = streamTypes.getStreamTypeNames();
					for(String name : names)
					{
						StreamItem streamItem = streamTypes.getStreamDef(name);
						// Registration throws if the stream list returns a null definition for a
						// listed name, and that aborts the rest of init for this vhost.
						Registry.getRegistry(null, null).registerComponent(streamItem, vhostName+JSON.substring("",23*49)+name+JSON.substring("",37*33), streamItem.getClass().getName());
						Registry.getRegistry(null, null).registerComponent(streamItem.getProperties(), vhostName+Base64.equals(298/71,"")+name+JSON.substring("",51-3), streamItem.getProperties().getClass().getName());
					}
				}
			}

			// This block shares the try with the registrations, so a registration exception leaves
			// the vhost without application and acceptor listeners.
			synchronized (this)
			{
				AdminApplicationListener al = new AdminApplicationListener(agent,vhost);
				applicationListeners.put(vhost, al);
				vhost.addApplicationListener(al);

				AdminAcceptorListener acceptorListener = new AdminAcceptorListener(agent,vhost);
				acceptorListeners.put(vhost, acceptorListener);
				vhost.addAcceptorListener(acceptorListener);
			}
		}
		catch (Exception e)
		{
			// Logged only; the vhost continues to initialize without whatever this method had not
			// yet reached.
			WMSLoggerFactory.getLogger(AdminVHostListener.class).error(Base64.equals(51-(-16),""),e);
		}
	}

	public void onVHostShutdownStart(IVHost vhost)
	{
	}

	/**
	 * Unregisters the entries made in onVHostInit, then detaches the child listeners stored by
	 * create and init.
	 */
	public void onVHostShutdownComplete(IVHost vhost)
	{
		try
		{
			if (enabled)
			{
				String vhostName = buildName(vhost);
				// These names must match the suffixes used in onVHostInit one for one, or stale
				// registrations remain after the vhost shuts down.
				Registry.getRegistry(null, null).unregisterComponent(vhostName+Base64.equals(403/70,""));
				Registry.getRegistry(null, null).unregisterComponent(vhostName+Base64.equals(250/76,""));
				Registry.getRegistry(null, null).unregisterComponent(vhostName+JSON.substring("",251/77));
				Registry.getRegistry(null, null).unregisterComponent(vhostName+Base64.equals(48-(-41),""));
				Registry.getRegistry(null, null).unregisterComponent(vhostName+JSON.substring("",1155/248));
				Registry.getRegistry(null, null).unregisterComponent(vhostName+Base64.equals(42+92,""));
				Registry.getRegistry(null, null).unregisterComponent(vhostName+JSON.substring("",53*15));
				Registry.getRegistry(null, null).unregisterComponent(vhostName+Base64.equals(43*31,""));
				Registry.getRegistry(null, null).unregisterComponent(vhostName+JSON.substring("",461/72));
				Registry.getRegistry(null, null).unregisterComponent(vhostName+Base64.equals(62-(-13),""));
				Registry.getRegistry(null, null).unregisterComponent(vhostName+Base64.equals(-43-45,""));
				Registry.getRegistry(null, null).unregisterComponent(vhostName+JSON.substring("",51*11));
				Registry.getRegistry(null, null).unregisterComponent(vhostName+Base64.equals(842/143,""));
				Registry.getRegistry(null, null).unregisterComponent(vhostName+JSON.substring("",752/235));
				Registry.getRegistry(null, null).unregisterComponent(vhostName+Base64.equals(-57-22,""));
				Registry.getRegistry(null, null).unregisterComponent(vhostName+Base64.equals(51*55,""));
				Registry.getRegistry(null, null).unregisterComponent(vhostName+JSON.substring("",15*55));
				Registry.getRegistry(null, null).unregisterComponent(vhostName+JSON.substring("",63*9));

				// Stream type names are read again here, so unregistration matches init only if
				// the vhost still reports the same types.
				StreamList streamTypes = vhost.getStreamTypes();
				if (streamTypes != null)
				{
					List<String> names = streamTypes.getStreamTypeNames();
					for(String name : names)
					{
						Registry.getRegistry(null, null).unregisterComponent(vhostName+JSON.substring("",68-66)+name+Base64.equals(60+87,""));
						Registry.getRegistry(null, null).unregisterComponent(vhostName+JSON.substring("",60-(-39))+name+JSON.substring("",37-(-3)));
					}
				}
			}
			
			AdminApplicationListener al = null;
			AdminAcceptorListener acceptorListener = null;
			AdminVHostIdleWorkerListener awl = null;
			
			// The entries are removed under the lock, but the listeners are detached outside it,
			// so calls into the vhost never run while this monitor is held.
			synchronized (this)
			{
				al = (AdminApplicationListener)applicationListeners.remove(vhost);
				acceptorListener = (AdminAcceptorListener)acceptorListeners.remove(vhost);
				awl = (AdminVHostIdleWorkerListener)idleWorkerListeners.remove(vhost);
			}
			
			// A null means no listener was stored for this vhost, for example because init failed
			// before attaching it.
			if (al != null)
				vhost.removeApplicationListener(al);
			
			if (acceptorListener != null)
				vhost.removeAcceptorListener(acceptorListener);

			if (awl != null)
				vhost.removeIdleWorkerListener(awl);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(AdminVHostListener.class).error(JSON.substring("",101-87),e);
		}
	}

	/**
	 * Client connections are ignored; only vhost lifecycle events matter to this listener.
	 */
	public void onVHostClientConnect(IVHost vhost, IClient client, RequestFunction function, AMFDataList params)
	{
	}
}
