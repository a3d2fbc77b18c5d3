/*
 * Holds VHost items by name and tells listeners when an item is created, updated or destroyed. A
 * config reload first clears the visited mark of every item, then loads the file. It then removes
 * every item that is still not visited and sends a destroy notice for each one. Notices go to a
 * copy of the listener list, and each listener's exception is logged, so one failing listener does
 * not stop the rest.
 */
package com.lanteza.wms.vhost;

import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.util.VHostListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VHostList
{
	private Map<String, VHostItem> vhostMap = new HashMap<String, VHostItem>();
	private List<IVHostItemNotify> listeners = new ArrayList<IVHostItemNotify>();

	/**
	 * Returns the map itself; this class locks on it while reading or changing it.
	 */
	public Map<String, VHostItem> getVHostMap()
	{
		return vhostMap;
	}

	// reads the VHosts config; items no longer in it are removed
	public void loadConfigFile(String configPath)
	{
		// Clear every mark first, so that only the items the load marks again stay.
		synchronized(vhostMap)
		{
			for (VHostItem item : vhostMap.values())
				item.setVisited(false);
		}

		VHostListUtils.loadConfigFile(this, configPath);

		// Removed items are collected under the lock and notified after it is released, so
		// listeners do not run while the map is locked.
		List<VHostItem> removed = new ArrayList<VHostItem>();
		synchronized(vhostMap)
		{
			Iterator<VHostItem> iter = vhostMap.values().iterator();
			while (iter.hasNext())
			{
				VHostItem item = iter.next();
				if (!item.isVisited())
				{
					iter.remove();
					removed.add(item);
				}
			}
		}
		for (VHostItem item : removed)
			notifyVHostItemDestroy(item);
	}

	public void addVHostItemListener(IVHostItemNotify listener)
	{
		synchronized(listeners)
		{
			listeners.add(listener);
		}
	}

	/**
	 * The copy lets listeners be added during a notice without disturbing the loop.
	 */
	private final List<IVHostItemNotify> getListeners()
	{
		synchronized(listeners)
		{
			return new ArrayList<IVHostItemNotify>(listeners);
		}
	}

	public void notifyVHostItemCreate(VHostItem vhostItem)
	{
		for (IVHostItemNotify listener : getListeners())
		{
			try
			{
				listener.onVHostItemCreate(vhostItem);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(VHostList.class).error("VHostList.notifyVHostItemCreate: ", e);
			}
		}
	}

	public void notifyVHostItemUpdate(VHostItem vhostItem)
	{
		for (IVHostItemNotify listener : getListeners())
		{
			try
			{
				listener.onVHostItemUpdate(vhostItem);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(VHostList.class).error("VHostList.notifyVHostItemUpdate: ", e);
			}
		}
	}

	public void notifyVHostItemDestroy(VHostItem vhostItem)
	{
		for (IVHostItemNotify listener : getListeners())
		{
			try
			{
				listener.onVHostItemDestroy(vhostItem);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(VHostList.class).error("VHostList.notifyVHostItemDestroy: ", e);
			}
		}
	}
}
