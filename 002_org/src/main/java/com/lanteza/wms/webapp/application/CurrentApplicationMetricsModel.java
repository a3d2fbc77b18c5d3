/*
 * Holds the virtual host and application name that identify one application, plus its current
 * statistics. The statistics stay null until loadData fetches them over REST with the given
 * security, or until setAppStats supplies them. The two names are serialized under the aliases
 * shown.
 */
package com.lanteza.wms.webapp.application;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.stats.CurrentApplicationStatistics;

import org.codehaus.jackson.annotate.JsonProperty;

public class CurrentApplicationMetricsModel extends ApplicationModelBase
{
	@XStreamAlias("Vhost")
	@JsonProperty("vhost")
    private final String vhost;
	@XStreamAlias("AppName")
	@JsonProperty("appName")
    private final String appName;

    private CurrentApplicationStatistics appStats;

    public CurrentApplicationMetricsModel(String vhost, String appName)
    {
        this.vhost = vhost;
        this.appName = appName;
    }


	public void loadData(WMSClientSecurity security)
	{
		// Replaces any earlier statistics with whatever the REST call returns, including null.
		CurrentApplicationStatistics cas = CurrentApplicationStatistics.getObjectFromREST(vhost, appName, security);
		appStats = cas;
	}


	@Override
	public String getVhost()
	{
		return vhost;
	}


	public String getAppName()
	{
		return appName;
	}


	public CurrentApplicationStatistics getAppStats()
	{
		return appStats;
	}


	public void setAppStats(CurrentApplicationStatistics appStats)
	{
		this.appStats = appStats;
	}

}
