package com.lanteza.wms.stats.entry;

import org.codehaus.jackson.annotate.JsonProperty;
import org.joda.time.DateTime;

// One row of statistics: its time and the values of its fields.
public class StatsEntry
{
	@JsonProperty
	protected DateTime dateTime = null;

	@JsonProperty
	protected int[] data = new int[0];

	public StatsEntry()
	{
	}

	public StatsEntry(DateTime dateTime)
	{
		this.dateTime = dateTime;
	}

	public DateTime getDateTime()
	{
		return dateTime;
	}

	public void setDateTime(DateTime dateTime)
	{
		this.dateTime = dateTime;
	}

	public int getFieldCount()
	{
		return data.length;
	}

	public int[] getFieldData()
	{
		return data;
	}

	public void setFieldData(int[] data)
	{
		this.data = data;
	}
}
