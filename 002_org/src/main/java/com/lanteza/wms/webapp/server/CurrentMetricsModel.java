package com.lanteza.wms.webapp.server;

import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.server.ServerConfig;
import com.lanteza.wms.rest.stats.CurrentMachineStatistics;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The machine's current statistics and the server's name, for the monitoring pages.
 */
public class CurrentMetricsModel
{
	@JsonProperty("serverName")
	private String serverName;

	@JsonProperty("machine")
	private CurrentMachineStatistics machineMetrics;

	public void loadData(WMSClientSecurity security)
	{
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
