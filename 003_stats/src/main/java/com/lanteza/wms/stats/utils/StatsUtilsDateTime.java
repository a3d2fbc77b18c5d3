package com.lanteza.wms.stats.utils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

// Times of stats rows: now in UTC, cut down to the second, minute, hour or day a level stores.
public class StatsUtilsDateTime
{
	public static DateTime getNow()
	{
		return new DateTime(DateTimeZone.UTC);
	}

	public static DateTime getNormalizedToSeconds(DateTime dateTime)
	{
		return dateTime.withMillisOfSecond(0);
	}

	public static DateTime getNormalizedToMinutes()
	{
		return getNormalizedToMinutes(getNow());
	}

	public static DateTime getNormalizedToMinutes(DateTime dateTime)
	{
		return dateTime.withSecondOfMinute(0).withMillisOfSecond(0);
	}

	public static DateTime getNormalizedToHours()
	{
		return getNormalizedToHours(getNow());
	}

	public static DateTime getNormalizedToHours(DateTime dateTime)
	{
		return dateTime.withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
	}

	public static DateTime getNormalizedToDays()
	{
		return getNormalizedToDays(getNow());
	}

	public static DateTime getNormalizedToDays(DateTime dateTime)
	{
		return dateTime.withTimeAtStartOfDay();
	}

	// The whole hours between this machine's time zone and UTC now.
	public static int getHoursOffsetFromUTC()
	{
		return DateTimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000);
	}

	public static int compare(DateTime first, DateTime second)
	{
		return first.compareTo(second);
	}
}
