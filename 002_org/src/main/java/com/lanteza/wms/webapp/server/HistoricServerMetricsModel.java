/*
 * Fetches the server's and the machine's historic statistics for the period and turns them into
 * four charts: connections, network, memory and machine. setPeriodStart and setPeriodEnd must be
 * called before loadData, since both fetches read the period. Each chart is a Category of metrics
 * built by buildMetric with a value reader per metric, then passed to addCategory, which thins its
 * series and records its y-axis scale. Missing statistics leave a chart empty rather than absent.
 */
package com.lanteza.wms.webapp.server;

import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.stats.HistoricMachineStatistics;
import com.lanteza.wms.rest.stats.HistoricServerStatistics;
import com.lanteza.wms.stats.entry.StatsEntryMachine;
import com.lanteza.wms.stats.entry.StatsEntryServer;
import com.lanteza.wms.webapp.models.Category;
import com.lanteza.wms.webapp.models.HistoricalMetricsModelBase;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;

/**
 * The server's statistics over the period as charts: connections, network bits in and out, Java
 * heap, and the machine's CPU, memory and disk use.
 */
@JsonAutoDetect(value = JsonMethod.NONE)
public class HistoricServerMetricsModel extends HistoricalMetricsModelBase
{
	private static final WMSLogger LOG = WMSLoggerFactory.getLogger(HistoricServerMetricsModel.class);

	public void loadData(WMSClientSecurity clientSecurity)
	{
		try
		{
			HistoricServerStatistics server = HistoricServerStatistics.getObjectFromREST(getPeriodStart(), getPeriodEnd(), clientSecurity);
			HistoricMachineStatistics machine = HistoricMachineStatistics.getObjectFromREST(getPeriodStart(), getPeriodEnd(), clientSecurity);

			Category connections = new Category();
			Category network = new Category();
			Category memory = new Category();
			// Either fetch may give null; the categories are still added below, empty, so the data
			// and config maps get all four keys.
			if (server != null && server.getEntries() != null)
			{
				connections.put("connections", buildMetric("Connections", server.getEntries(), new EntryValue<StatsEntryServer>()
				{
					public Object valueOf(StatsEntryServer entry)
					{
						return entry.getConnectionCount();
					}
				}));
				network.put("bitsin", buildMetric("Bits In", server.getEntries(), new EntryValue<StatsEntryServer>()
				{
					public Object valueOf(StatsEntryServer entry)
					{
						// The bandwidth value is multiplied by 8000 as a long for the bits chart:
						// a value of 3 becomes 24000.
						return entry.getBandwidthIn() * 8000L;
					}
				}));
				network.put("bitsout", buildMetric("Bits Out", server.getEntries(), new EntryValue<StatsEntryServer>()
				{
					public Object valueOf(StatsEntryServer entry)
					{
						return entry.getBandwidthOut() * 8000L;
					}
				}));
				memory.put("heap", buildMetric("Heap", server.getEntries(), new EntryValue<StatsEntryServer>()
				{
					public Object valueOf(StatsEntryServer entry)
					{
						return entry.getHeapMemory();
					}
				}));
			}

			Category usage = new Category();
			if (machine != null && machine.getEntries() != null)
			{
				usage.put("cpu", buildMetric("CPU", machine.getEntries(), new EntryValue<StatsEntryMachine>()
				{
					public Object valueOf(StatsEntryMachine entry)
					{
						return entry.getCPUUsage();
					}
				}));
				usage.put("memory", buildMetric("Memory", machine.getEntries(), new EntryValue<StatsEntryMachine>()
				{
					public Object valueOf(StatsEntryMachine entry)
					{
						return entry.getMemoryUsage();
					}
				}));
				usage.put("disk", buildMetric("Disk", machine.getEntries(), new EntryValue<StatsEntryMachine>()
				{
					public Object valueOf(StatsEntryMachine entry)
					{
						return entry.getDiskUsage();
					}
				}));
			}

			// Thresholds follow each scale: count and percent charts keep any change of at least
			// 0.5, so no whole-number step is dropped, while the bits chart drops changes under
			// 1000.
			addCategory("connections", connections, "count", 0.5);
			addCategory("network", network, "bits", 1000.0);
			addCategory("memory", memory, "count", 0.5);
			addCategory("machine", usage, "percent", 0.5);
		}
		catch (Exception e)
		{
			// A failure in any step, the REST calls included, is logged and the connections and
			// network charts are replaced by empty ones; memory and machine keep whatever was
			// added before the failure, and config is left as it was.
			LOG.error("Error retrieving server statistics", e);
			getData().put("connections", new Category());
			getData().put("network", new Category());
		}
	}
}
