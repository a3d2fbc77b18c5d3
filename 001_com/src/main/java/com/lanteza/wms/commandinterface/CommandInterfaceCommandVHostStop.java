/*
 * Stops a named virtual host on request. It reads the vhost name from a query parameter, logs the
 * request and calls Server.stopVHost only when the server reports that vhost as running. A missing
 * name yields 400 and any exception yields 500. Asking to stop a vhost that is already stopped is
 * not an error and ends in 200.
 */
package com.lanteza.wms.commandinterface;

import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.CommandInterfaceRequestMessage;
import com.lanteza.wms.server.CommandInterfaceResponseMessage;
import com.lanteza.wms.server.ICommandInterfaceCommand;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.vhost.VHostItem;

public class CommandInterfaceCommandVHostStop implements ICommandInterfaceCommand
{
	public static final String COMMAND = "";
	
	@Override
	public boolean canHandle(CommandInterfaceRequestMessage request)
	{
		// Accepts every request without inspecting it.
		return true;
	}

	@Override
	public void invoke(CommandInterfaceRequestMessage request, CommandInterfaceResponseMessage response)
	{
		try
		{
			Server server = Server.getInstance();
				
			String vhostName = request.getQueryParam(JSON.substring("", 24 - -34));
			
			// Without a name there is nothing to stop, so the request ends here with 400 and the
			// server is never called.
			if(vhostName == null)
			{
				WMSLoggerFactory.getLogger(CommandInterfaceCommandVHostStop.class).warn(JSON.substring("", 455 / 69));
				response.setResponseCode(400);
				return;
			}
			
			WMSLoggerFactory.getLogger(CommandInterfaceCommandVHostStop.class).info(JSON.substring("", 88 - 47) + vhostName);

			boolean isRunning = server.isVHostRunning(vhostName);
			// The running check comes first, so a vhost that is not running skips the stop call
			// and still gets 200.
			if(isRunning)
			{
				VHostItem vhostItem = (VHostItem)server.getVHostList().getVHostMap().get(vhostName);
				if(vhostItem == null)
				{
					WMSLoggerFactory.getLogger(CommandInterfaceCommandVHostStop.class).warn(JSON.substring("", 122 - 30) + vhostName);
					response.setResponseCode(404);
				}
				
				server.stopVHost(vhostName);
			}
			
			response.setResponseCode(200);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(CommandInterfaceCommandVHostStop.class).warn(JSON.substring("", 15 * 63), e);	
			response.setResponseCode(500);
		}
	}

}
