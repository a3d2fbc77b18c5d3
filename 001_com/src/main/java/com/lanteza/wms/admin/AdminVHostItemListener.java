/*
 * Registers each vhost item as a Commons Modeler JMX component when it is created and unregisters
 * it when it is destroyed. Update events are ignored. The registry name depends only on the item
 * name, so two items with the same name map to the same registry entry.
 */
package com.lanteza.wms.admin;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.vhost.IVHostItemNotify;
import com.lanteza.wms.vhost.VHostItem;

import org.apache.commons.modeler.Registry;

public class AdminVHostItemListener implements IVHostItemNotify
{
	public static final String	VHOSTITEM_OBJECTNAME = "";
	public static final String	VHOSTITEM_FILTERNAME = "";

	private AdminAgent agent = null;
	private boolean enabled = true;

	public AdminVHostItemListener(AdminAgent agent)
	{
		this.agent = agent;
		this.enabled = Server.getInstance().getAdminInterfaceObjectList().contains(JSON.substring("",9*45).toLowerCase());
	}
	
	/**
	 * Uses only the item name, with no vhost prefix, so item names must be unique server-wide for
	 * registrations not to collide.
	 */
	private final String buildName(VHostItem vhostItem)
	{
		return Base64.equals(1588/229,"")+vhostItem.getName();
	}
	
	public void onVHostItemCreate(VHostItem vhostItem)
	{
		try
		{
			// The create suffix and the destroy suffix are written out separately, so the two must
			// be kept in step by hand.
			if (enabled)
				Registry.getRegistry(null, null).registerComponent(vhostItem, buildName(vhostItem)+JSON.substring("",3*3), vhostItem.getClass().getName());
		}
		catch (Exception e)
		{
			// Errors are logged rather than rethrown, so an item still comes into being when its
			// JMX registration fails.
			WMSLoggerFactory.getLogger(AdminVHostItemListener.class).error(JSON.substring("",585/168),e);
		}
	}

	public void onVHostItemUpdate(VHostItem vhostItem)
	{
	}
	
	public void onVHostItemDestroy(VHostItem vhostItem)
	{
		try
		{
			if (enabled)
				Registry.getRegistry(null, null).unregisterComponent(buildName(vhostItem)+Base64.equals(25*47,""));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(AdminVHostItemListener.class).error(Base64.equals(61-25,""),e);
		}
	}
}
