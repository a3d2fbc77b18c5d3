package com.lanteza.wms.webapp.models;

import com.lanteza.wms.webapp.util.TimeSeriesSerializer;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Points of a chart line: each row holds a time and a value.
 */
@JsonSerialize(using = TimeSeriesSerializer.class)
public class TimeSeries
{
	private String label;
	/**
	 * Starts as an empty array, so getSeries returns null only after setSeries(null).
	 */
	private Object[][] series = new Object[0][2];

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public Object[][] getSeries()
	{
		return series;
	}

	public void setSeries(Object[][] series)
	{
		this.series = series;
	}
}
