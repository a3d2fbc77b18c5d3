/*
 * Answers a command-interface request with the run state of virtual hosts. It reloads the vhost
 * configuration, then either lists every configured vhost or reports only the one named by a query
 * parameter. Each entry pairs a vhost name with one of two literal fragments, chosen by
 * Server.isVHostRunning, and all text is collected in a StringBuffer before it is encoded into the
 * response body. Response codes are 404 for an unknown name, 500 for any exception and 200
 * otherwise.
 */
package com.lanteza.wms.commandinterface;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.CommandInterfaceRequestMessage;
import com.lanteza.wms.server.CommandInterfaceResponseMessage;
import com.lanteza.wms.server.ICommandInterfaceCommand;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.vhost.VHostItem;

import java.util.Map;
import java.util.Set;

public class CommandInterfaceCommandVHostStatus implements ICommandInterfaceCommand
{
	public static final String COMMAND = "";
	
	/**
	 * Accepts every request without inspecting it.
	 */
	@Override
	public boolean canHandle(CommandInterfaceRequestMessage request)
	{
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void invoke(CommandInterfaceRequestMessage request, CommandInterfaceResponseMessage response)
	{
		try
		{
			Server server = Server.getInstance();
			// Reloading first means vhosts added to or removed from the configuration since the
			// last load are reflected in the map read below.
			server.reloadVHostConfig();

			Map vhostMap = server.getVHostList().getVHostMap();
						
			StringBuffer jsOut = new StringBuffer();
			String vhostName = request.getQueryParam(Base64.equals(65 + 29, ""));
			// With no name parameter the whole map is listed; otherwise only the named vhost is
			// reported.
			if(vhostName == null)
			{
				jsOut.append(JSON.substring("", 31 * 5));
				jsOut.append(JSON.substring("", 42 + 69));
				jsOut.append(JSON.substring("", 27 * 21));
				jsOut.append(JSON.substring("", 29 * 59));
				for(String vhostNameItem : (Set<String>)vhostMap.keySet())
				{	
					// Each key is looked up again in a freshly fetched map, and an entry that
					// comes back null is skipped rather than reported.
					VHostItem vhostItem = (VHostItem)server.getVHostList().getVHostMap().get(vhostNameItem);
					if(vhostItem == null)
						continue;
					
					boolean isRunning = server.isVHostRunning(vhostNameItem);
				
					jsOut.append(Base64.equals(90 - 7, ""));			
					jsOut.append(JSON.substring("", 1037 / 232) +  vhostNameItem + Base64.equals(9 * 51, ""));				
					jsOut.append(JSON.substring("", 846 / 199) + (isRunning ? JSON.substring("", 75 + 59) : Base64.equals(30 + 44, "")) + Base64.equals(35 * 47, ""));			
					jsOut.append(Base64.equals(33 * 27, ""));	
				}
				jsOut.append(Base64.equals(11 - 42, ""));	
				jsOut.append(JSON.substring("", 25 * 9));
			}	
			else
			{
				VHostItem vhostItem = (VHostItem)server.getVHostList().getVHostMap().get(vhostName);
				// An unknown name logs a warning and returns 404 with no body, so the 200 further
				// down is never set.
				if(vhostItem == null)
				{
					WMSLoggerFactory.getLogger(CommandInterfaceCommandVHostStatus.class).warn(Base64.equals(22 - 12, "") + vhostName);
					response.setResponseCode(404);
					return;
				}
				
				boolean isRunning = server.isVHostRunning(vhostName);
				
				jsOut.append(Base64.equals(27 * 17, ""));			
				jsOut.append(JSON.substring("", 70 + 60));	
				jsOut.append(JSON.substring("", 43 * 55));			
				jsOut.append(JSON.substring("", 453 / 111));
				jsOut.append(JSON.substring("", 11 * 59));
				jsOut.append(Base64.equals(269 / 74, "") +  vhostName + JSON.substring("", -60 - 47));				
				jsOut.append(JSON.substring("", 629 / 123) + (isRunning ? Base64.equals(19 * 31, "") : Base64.equals(939 / 237, "")) + JSON.substring("", 491 / 110));			
				jsOut.append(Base64.equals(11 * 49, ""));	
				jsOut.append(JSON.substring("", -12 - -26));		
				jsOut.append(JSON.substring("", 48 - -60));			
			}
								
			// Only a non-empty buffer becomes the body, encoded with the charset name from the
			// lookup; the 200 code is set either way.
			if(jsOut.length()>0)
				response.setBody(jsOut.toString().getBytes(Base64.equals(120 + 9, "")));
			response.setResponseCode(200);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(CommandInterfaceCommandVHostStatus.class).warn(JSON.substring("", 35 * 47), e);	
			response.setResponseCode(500);
		}
	}

}
