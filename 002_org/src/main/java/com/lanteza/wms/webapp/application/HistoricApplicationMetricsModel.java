/*
 * Builds chart data for one application's historic statistics over the period held by the base
 * class. loadData fetches the entries over REST and either stores empty connection and network
 * categories or hands the entries to processData. processData builds one Metric per streaming
 * protocol and one per traffic direction, each holding min, max, average and actual time series
 * sized to the entry lists. It registers them with their y-axis scale and then calls
 * populateValues once per non-empty field to fill and filter the series. The period and client
 * security are read from base-class getters, so they must be set before loadData runs.
 */
package com.lanteza.wms.webapp.application;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.stats.HistoricApplicationStatistics;
import com.lanteza.wms.server.ManagerConfiguration;
import com.lanteza.wms.stats.entry.StatsEntryApplication;
import com.lanteza.wms.webapp.models.Category;
import com.lanteza.wms.webapp.models.HistoricalMetricsModelBase;
import com.lanteza.wms.webapp.models.Metric;
import com.lanteza.wms.webapp.models.TimeSeries;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonAutoDetect(value = JsonMethod.NONE)
@XStreamAlias("HistoricalApplicationMetricsModel")
public class HistoricApplicationMetricsModel extends HistoricalMetricsModelBase {

	/**
	 * Keys of the two categories stored in the base class data and config maps; after any loadData
	 * call that returns, both keys are present in the data map.
	 */
	private static final String NETWORK_KEY = "network";
	private static final String CONNECTIONS_KEY = "connections";
	/**
	 * Keys of the metrics inside the network category (bits in and out) and the connections
	 * category (one per streaming protocol).
	 */
	private final static String KEY_BITSOUT = "bitsout";
	private final static String KEY_BITSIN = "bitsin";
	private final static String KEY_SMOOTH = "smooth";
	private final static String KEY_RTP = "rtp";
	private final static String KEY_HDS = "hds";
	private final static String KEY_RTMP = "rtmp";
	private final static String KEY_DASH = "dash";
	private final static String KEY_HLS = "hls";

	@JsonProperty("vhost")
	@XStreamAlias("Vhost")
    private final String vhost;

	@JsonProperty("appName")
	@XStreamAlias("AppName")
	private final String appName;


	private static final Logger LOG = WMSLoggerFactory.getLogger(HistoricApplicationMetricsModel.class);

	public HistoricApplicationMetricsModel(String vhost, String appName)
	{
		this.vhost = vhost;
		this.appName = appName;

	}


	public String getVhost()
	{
		return vhost;
	}

	public String getAppName()
	{
		return appName;
	}


	public void loadData(WMSClientSecurity clientSecurity)
	{
		HistoricApplicationStatistics has = null;

		try
		{
			// Logging is switched on only by the logStatsEnabled manager setting, which is checked
			// again before each message.
			if (ManagerConfiguration.getBoolean("logStatsEnabled"))
			{
				LOG.info(String.format("Retrieving application statistics for %s from %s to %s", clientSecurity, getPeriodStart(), getPeriodEnd()));
			}

			has = HistoricApplicationStatistics.getObjectFromREST(vhost, appName, getPeriodStart(), getPeriodEnd(), getClientSecurity());

			// Entries map each field name (actual, average, min, max) to a list; a map with fewer
			// keys than METRIC_FIELDS has elements is treated the same as no data.
			if (has == null || has.getEntries() == null || has.getEntries() == null || has.getEntries().size() < METRIC_FIELDS.length)
			{
				if (ManagerConfiguration.getBoolean("logStatsEnabled"))
				{
					LOG.info("Retrieved zero application statistics");
				}

				// Empty categories keep both keys present in the data map; no config entries are
				// stored on this path.
				getData().put(CONNECTIONS_KEY, new Category());
				getData().put(NETWORK_KEY, new Category());

				return;
			}
			else
			{
				if (ManagerConfiguration.getBoolean("logStatsEnabled"))
				{
					// The count logged is the length of the max list only.
					LOG.info(String.format("Retrieved %d application statistics", ((List) has.getEntries().get("max")).size()));
				}

				processData(has);
			}
		}
		catch (Exception e)
		{
			// Any failure, including one thrown inside processData, is logged and leaves the same
			// empty categories as the no-data path, replacing anything processData already stored.
			LOG.error("Error retrieving application statistics", e);

			getData().put(CONNECTIONS_KEY, new Category());
			getData().put(NETWORK_KEY, new Category());
		}

	}


	private void processData(HistoricApplicationStatistics has)
	{
		// Any of the four lists may be missing; its size then counts as zero, so its series arrays
		// are empty and it is never populated.
		final List<StatsEntryApplication> cur = (List) has.getEntries().get("actual");
		final List<StatsEntryApplication> avg = (List) has.getEntries().get("average");
		final List<StatsEntryApplication> min = (List) has.getEntries().get("min");
		final List<StatsEntryApplication> max = (List) has.getEntries().get("max");

		final int minSize = (min == null ? 0 : min.size());
		final int maxSize = (max == null ? 0 : max.size());
		final int avgSize = (avg == null ? 0 : avg.size());
		final int curSize = (cur == null ? 0 : cur.size());

		// Every Metric gets four TimeSeries with the same per-field lengths, so row i of a field
		// lines up with entry i of that field's list.
		Metric hls = new Metric("HLS", new HashMap<String, TimeSeries>());

		initialize(hls.getMetrics(), minSize, maxSize, avgSize, curSize);

		Metric dash = new Metric("DASH", new HashMap<String, TimeSeries>());

		initialize(dash.getMetrics(), minSize, maxSize, avgSize, curSize);

		Metric rtmp = new Metric("RTMP", new HashMap<String, TimeSeries>());

		initialize(rtmp.getMetrics(), minSize, maxSize, avgSize, curSize);

		Metric hds = new Metric("HDS", new HashMap<String, TimeSeries>());

		initialize(hds.getMetrics(), minSize, maxSize, avgSize, curSize);

		Metric rtp = new Metric("RTSP/RTP", new HashMap<String, TimeSeries>());

		initialize(rtp.getMetrics(), minSize, maxSize, avgSize, curSize);

		Metric smooth = new Metric("Smooth", new HashMap<String, TimeSeries>());

		initialize(smooth.getMetrics(), minSize, maxSize, avgSize, curSize);

		Metric bytesin = new Metric("Bits In", new HashMap<String, TimeSeries>());

		initialize(bytesin.getMetrics(), minSize, maxSize, avgSize, curSize);

		Metric bytesout = new Metric("Bits Out", new HashMap<String, TimeSeries>());

		initialize(bytesout.getMetrics(), minSize, maxSize, avgSize, curSize);

		// Anonymous Category subclass whose instance initializer block fills it with the six
		// protocol metrics; the network category below is built the same way.
		final Category connections = new Category()
		{
			{
				put(KEY_HLS, hls);
				put(KEY_DASH, dash);
				put(KEY_RTMP, rtmp);
				put(KEY_HDS, hds);
				put(KEY_RTP, rtp);
				put(KEY_SMOOTH, smooth);
			}
		};

		final Category network = new Category()
		{
			{
				put(KEY_BITSIN, bytesin);
				put(KEY_BITSOUT, bytesout);
			}
		};

		getData().put(CONNECTIONS_KEY, connections);
		getData().put(NETWORK_KEY, network);

		// Each category gets its own yaxis.scale entry in the config map: count for connections,
		// bits for network.
		getConfig().put(CONNECTIONS_KEY, new HashMap<String, Object>()
		{
			{
				put("yaxis.scale", "count");
			}
		});

		getConfig().put(NETWORK_KEY, new HashMap<String, Object>()
		{
			{
				put("yaxis.scale", "bits");
			}
		});

		// Only non-empty fields are filled; empty ones keep their zero-length arrays.
		if (curSize > 0)
		{
			populateValues(connections, network, "actual", cur);
		}

		if (avgSize > 0)
		{
			populateValues(connections, network, "average", avg);
		}

		if (minSize > 0)
		{
			populateValues(connections, network, "min", min);
		}

		if (maxSize > 0)
		{
			populateValues(connections, network, "max", max);
		}

	}


	/**
	 * Fills the time series of the given field from the entries, then filters them.
	 *
	 * @param connections
	 * @param network
	 * @param field
	 * @param entries
	 */
	protected void populateValues(final Category connections, final Category network, String field, List<StatsEntryApplication> entries)
	{
		// Writes row index of this field's series in all eight metrics, each row being [dateTime,
		// value]. When called from processData, entries.size() equals the array length initialize
		// gave this field, so every row exists. Bandwidth values are multiplied by 8000L, e.g. 5
		// becomes 40000.
		for (int index = 0; index < entries.size(); index++)
		{
			StatsEntryApplication sea = entries.get(index);

			((TimeSeries) ((Metric) connections.get(KEY_HLS)).getMetrics().get(field)).getSeries()[index][0] = sea.getDateTime();

			((TimeSeries) ((Metric) connections.get(KEY_HLS)).getMetrics().get(field)).getSeries()[index][1] = sea.getCupertinoConnectionCount();

			((TimeSeries) ((Metric) connections.get(KEY_DASH)).getMetrics().get(field)).getSeries()[index][0] = sea.getDateTime();

			((TimeSeries) ((Metric) connections.get(KEY_DASH)).getMetrics().get(field)).getSeries()[index][1] = sea.getMPEGDashCConnectionCount();

			((TimeSeries) ((Metric) connections.get(KEY_RTMP)).getMetrics().get(field)).getSeries()[index][0] = sea.getDateTime();

			((TimeSeries) ((Metric) connections.get(KEY_RTMP)).getMetrics().get(field)).getSeries()[index][1] = sea.getRTMPConnectionCount();

			((TimeSeries) ((Metric) connections.get(KEY_HDS)).getMetrics().get(field)).getSeries()[index][0] = sea.getDateTime();

			((TimeSeries) ((Metric) connections.get(KEY_HDS)).getMetrics().get(field)).getSeries()[index][1] = sea.getSanJoseConnectionCount();

			((TimeSeries) ((Metric) connections.get(KEY_RTP)).getMetrics().get(field)).getSeries()[index][0] = sea.getDateTime();

			((TimeSeries) ((Metric) connections.get(KEY_RTP)).getMetrics().get(field)).getSeries()[index][1] = sea.getRTSPConnectionCount();

			((TimeSeries) ((Metric) connections.get(KEY_SMOOTH)).getMetrics().get(field)).getSeries()[index][0] = sea.getDateTime();

			((TimeSeries) ((Metric) connections.get(KEY_SMOOTH)).getMetrics().get(field)).getSeries()[index][1] = sea.getSmoothConnectionCount();

			((TimeSeries) ((Metric) network.get(KEY_BITSIN)).getMetrics().get(field)).getSeries()[index][0] = sea.getDateTime();

			((TimeSeries) ((Metric) network.get(KEY_BITSIN)).getMetrics().get(field)).getSeries()[index][1] = (sea.getBandwidthIn() * 8000L);

			((TimeSeries) ((Metric) network.get(KEY_BITSOUT)).getMetrics().get(field)).getSeries()[index][0] = sea.getDateTime();

			((TimeSeries) ((Metric) network.get(KEY_BITSOUT)).getMetrics().get(field)).getSeries()[index][1] = (sea.getBandwidthOut() * 8000L);

		}

		// Filtering runs only after the whole field is filled, with a threshold argument of 0.5
		// for connection counts and 1000.0 for bit rates.
		filterData(connections, field, KEY_HLS, 0.5);
		filterData(connections, field, KEY_DASH, 0.5);
		filterData(connections, field, KEY_RTMP, 0.5);
		filterData(connections, field, KEY_HDS, 0.5);
		filterData(connections, field, KEY_RTP, 0.5);
		filterData(connections, field, KEY_SMOOTH, 0.5);

		filterData(network, field, KEY_BITSIN, 1000.0);
		filterData(network, field, KEY_BITSOUT, 1000.0);
	}




	/**
	 * Creates four TimeSeries labelled series-min, series-max, series-average and series-actual,
	 * each an Object[n][2] of n empty rows. They are keyed by the field names that populateValues
	 * looks up, and a size of zero gives an empty array.
	 */
	private void initialize(Map<String, TimeSeries> series, int min, int max, int avg, int cur)
	{
		TimeSeries data = new TimeSeries();

		data.setLabel("series-min");
		data.setSeries(new Object[min][2]);

		series.put("min", data);

		data = new TimeSeries();

		data.setLabel("series-max");
		data.setSeries(new Object[max][2]);

		series.put("max", data);

		data = new TimeSeries();

		data.setLabel("series-average");
		data.setSeries(new Object[avg][2]);

		series.put("average", data);

		data = new TimeSeries();

		data.setLabel("series-actual");
		data.setSeries(new Object[cur][2]);

		series.put("actual", data);
	}
}
