package com.lanteza.wms.webapp.server;

import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.server.ServerConfig;
import com.lanteza.wms.rest.stats.CurrentMachineStatistics;

/**
 * The machine's current statistics and the server's name, for the monitoring pages; as JSON they
 * are machineMetrics and serverName.
 */
public class CurrentMetricsModel
{
	private String serverName;
	private CurrentMachineStatistics machineMetrics;

	public void loadData(WMSClientSecurity security)
	{
		// The two calls are independent. machineMetrics may be null, and serverName is null when
		// the server config cannot be read.
		machineMetrics = CurrentMachineStatistics.getObjectFromREST(security);
		ServerConfig serverConfig = ServerConfig.getObjectFromREST(security);
		serverName = serverConfig == null ? null : serverConfig.getName();
	}

	public String getServerName()
	{
		return serverName;
	}

	public CurrentMachineStatistics getMachineMetrics()
	{
		return machineMetrics;
	}
}
