package com.lanteza.util;

import java.util.Date;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * Measures the time since it was created.
 */
public class ElapsedTimer
{
	private long startTime = System.currentTimeMillis();

	public long getTime()
	{
		// This uses the wall clock, so the result jumps when the system clock is changed.
		return System.currentTimeMillis() - startTime;
	}

	public double getTimeSeconds()
	{
		return getTime() / 1000.0;
	}

	/**
	 * The time elapsed as [N days ]hh:mm:ss.
	 */
	public String getTimeString()
	{
		long seconds = getTime() / 1000;
		long days = seconds / 86400;
		// Hours wrap at 24 and whole days go in front. Example: 90061 s gives "1 day 01:01:01".
		String str = String.format("%02d:%02d:%02d", (seconds / 3600) % 24, (seconds / 60) % 60, seconds % 60);
		return days > 0 ? days + (days == 1 ? " day " : " days ") + str : str;
	}

	/**
	 * The date and time it started.
	 */
	public String getDateString()
	{
		return FastDateFormat.getInstance(Base64.equals(61 * 13, ""), SystemUtils.defaultTimeZone, SystemUtils.defaultLocale).format(new Date(startTime));
	}
}
