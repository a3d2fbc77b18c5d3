/*
 * Fetches one virtual host's historic statistics for the period and turns them into a connections
 * chart and a network chart with bits in and out, using the base class's buildMetric and
 * addCategory. The host name is fixed at construction. With JsonMethod.NONE, only annotated
 * members such as vhost and the base's fields reach the JSON.
 */
package com.lanteza.wms.webapp.server;

import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.stats.HistoricVHostStatistics;
import com.lanteza.wms.stats.entry.StatsEntryVHost;
import com.lanteza.wms.webapp.models.Category;
import com.lanteza.wms.webapp.models.HistoricalMetricsModelBase;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One virtual host's statistics over the period as charts: connections and network bits in and
 * out.
 */
@JsonAutoDetect(value = JsonMethod.NONE)
public class HistoricVHostMetricsModel extends HistoricalMetricsModelBase
{
	private static final WMSLogger LOG = WMSLoggerFactory.getLogger(HistoricVHostMetricsModel.class);

	@JsonProperty("vhost")
	private final String vhost;

	public HistoricVHostMetricsModel(String vhost)
	{
		this.vhost = vhost;
	}

	public String getVhost()
	{
		return vhost;
	}

	public void loadData(WMSClientSecurity clientSecurity)
	{
		try
		{
			// The period must be set before this call; the host name is passed on as given.
			HistoricVHostStatistics stats = HistoricVHostStatistics.getObjectFromREST(vhost, getPeriodStart(), getPeriodEnd(), clientSecurity);
			Category connections = new Category();
			Category network = new Category();
			// Null statistics still leave both charts in place, empty.
			if (stats != null && stats.getEntries() != null)
			{
				connections.put("connections", buildMetric("Connections", stats.getEntries(), new EntryValue<StatsEntryVHost>()
				{
					public Object valueOf(StatsEntryVHost entry)
					{
						return entry.getConnectionCount();
					}
				}));
				network.put("bitsin", buildMetric("Bits In", stats.getEntries(), new EntryValue<StatsEntryVHost>()
				{
					public Object valueOf(StatsEntryVHost entry)
					{
						// Same 8000 factor as the server charts: a value of 2 becomes 16000.
						return entry.getBandwidthIn() * 8000L;
					}
				}));
				network.put("bitsout", buildMetric("Bits Out", stats.getEntries(), new EntryValue<StatsEntryVHost>()
				{
					public Object valueOf(StatsEntryVHost entry)
					{
						return entry.getBandwidthOut() * 8000L;
					}
				}));
			}
			addCategory("connections", connections, "count", 0.5);
			addCategory("network", network, "bits", 1000.0);
		}
		catch (Exception e)
		{
			// The failure is logged with the host name and both charts are replaced by empty ones,
			// so the page still gets its two keys.
			LOG.error("Error retrieving vhost statistics for " + vhost, e);
			getData().put("connections", new Category());
			getData().put("network", new Category());
		}
	}
}
