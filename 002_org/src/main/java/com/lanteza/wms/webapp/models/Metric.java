package com.lanteza.wms.webapp.models;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One measured value of a chart, with its time series by field (min, max, average, actual).
 */
public class Metric
{
	@JsonProperty("name")
	private String name;

	@JsonProperty("metrics")
	private Map<String, TimeSeries> metrics;

	public Metric(String name, Map<String, TimeSeries> metrics)
	{
		this.name = name;
		// Keeps the given map itself. filterData later replaces the series inside its TimeSeries
		// objects.
		this.metrics = metrics;
	}

	public String getName()
	{
		return name;
	}

	public Map<String, TimeSeries> getMetrics()
	{
		return metrics;
	}
}
