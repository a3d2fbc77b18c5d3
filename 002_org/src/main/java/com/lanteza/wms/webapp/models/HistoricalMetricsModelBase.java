package com.lanteza.wms.webapp.models;

import com.lanteza.wms.rest.JodaTimeSerializer;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.stats.entry.StatsEntry;
import com.lanteza.wms.webapp.AdminUIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.joda.time.DateTime;

/**
 * Base of the historic metrics models sent to the charts as JSON: the period, the charts by
 * category (data) and each chart's display settings (config).
 */
public class HistoricalMetricsModelBase
{
	/**
	 * The entry lists a historic statistics result holds.
	 */
	public static final String[] METRIC_FIELDS = {"min", "max", "average", "actual"};

	@JsonProperty("periodStart")
	@JsonSerialize(using = JodaTimeSerializer.class)
	private DateTime periodStart;

	@JsonProperty("periodEnd")
	@JsonSerialize(using = JodaTimeSerializer.class)
	private DateTime periodEnd;

	@JsonProperty("data")
	private Map<String, Category> data = new HashMap<String, Category>();

	@JsonProperty("config")
	private Map<String, Map<String, Object>> config = new HashMap<String, Map<String, Object>>();

	public DateTime getPeriodStart()
	{
		return periodStart;
	}

	public void setPeriodStart(DateTime periodStart)
	{
		this.periodStart = periodStart;
	}

	public DateTime getPeriodEnd()
	{
		return periodEnd;
	}

	public void setPeriodEnd(DateTime periodEnd)
	{
		this.periodEnd = periodEnd;
	}

	public Map<String, Category> getData()
	{
		return data;
	}

	public Map<String, Map<String, Object>> getConfig()
	{
		return config;
	}

	public WMSClientSecurity getClientSecurity()
	{
		return AdminUIHelper.getClientSecurity();
	}

	/**
	 * Reads the value a metric charts from one statistics entry.
	 */
	protected interface EntryValue<T extends StatsEntry>
	{
		Object valueOf(T entry);
	}

	/**
	 * Builds a metric with one time series per entry list (min, max, average, actual), each point
	 * holding the entry's time and its value.
	 */
	protected <T extends StatsEntry> Metric buildMetric(String name, Map<String, List<T>> entries, EntryValue<T> value)
	{
		Map<String, TimeSeries> metrics = new HashMap<String, TimeSeries>();
		for (String field : METRIC_FIELDS)
		{
			// A null map or a missing field gives an empty series, so all four fields are always
			// present in the metric.
			List<T> list = entries == null ? null : entries.get(field);
			int size = list == null ? 0 : list.size();
			// Each row is {time, value}, the shape TimeSeries holds.
			Object[][] points = new Object[size][2];
			for (int i = 0; i < size; i++)
			{
				points[i][0] = list.get(i).getDateTime();
				points[i][1] = value.valueOf(list.get(i));
			}
			TimeSeries timeSeries = new TimeSeries();
			timeSeries.setLabel("series-" + field);
			timeSeries.setSeries(points);
			metrics.put(field, timeSeries);
		}
		return new Metric(name, metrics);
	}

	/**
	 * Adds a chart to data and config, thinning every series of its metrics by the threshold.
	 */
	protected void addCategory(String key, Category category, String scale, double threshold)
	{
		// Thinning runs before the category is stored. The threshold is in the units the values
		// are charted in.
		for (String metricKey : category.keySet())
		{
			for (String field : METRIC_FIELDS)
				filterData(category, field, metricKey, threshold);
		}
		data.put(key, category);
		Map<String, Object> settings = new HashMap<String, Object>();
		settings.put("yaxis.scale", scale);
		config.put(key, settings);
	}

	/**
	 * Thins one series of a metric: a point whose value differs from the last kept point by less
	 * than the threshold is dropped, except the last point of a run, so flat stretches keep their
	 * two ends and every change stays on the chart.
	 */
	protected void filterData(Category category, String field, String key, double threshold)
	{
		Metric metric = (Metric) category.get(key);
		if (metric == null)
			return;
		TimeSeries timeSeries = metric.getMetrics().get(field);
		// A series of fewer than three points has no middle point that could be dropped, so it is
		// left as it is.
		if (timeSeries == null || timeSeries.getSeries().length < 3)
			return;

		Object[][] series = timeSeries.getSeries();
		List<Object[]> kept = new ArrayList<Object[]>();
		kept.add(series[0]);
		// Changes are measured against the last kept point, not the previous one, so a slow drift
		// is kept once its total reaches the threshold.
		double last = toDouble(series[0][1]);
		for (int i = 1; i < series.length; i++)
		{
			double value = toDouble(series[i][1]);
			boolean lastPoint = i == series.length - 1;
			boolean changes = Math.abs(value - last) >= threshold;
			// A point is also kept when the next one changes, so the end of a flat run stays
			// before a step. With a threshold of 0.5, the values 1,1,1,3,3 become 1,1,3,3.
			boolean nextChanges = !lastPoint && Math.abs(toDouble(series[i + 1][1]) - last) >= threshold;
			if (changes || lastPoint || nextChanges)
			{
				kept.add(series[i]);
				last = value;
			}
		}
		// Replaces the array in the same TimeSeries, so thinning a metric twice thins it again.
		timeSeries.setSeries(kept.toArray(new Object[kept.size()][]));
	}

	private static double toDouble(Object value)
	{
		// Null and non-numeric values count as 0.
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}
}
