package com.lanteza.util;

public class TimeUtils
{
	/**
	 * Milliseconds as hh:mm:ss.fff, the time form of caption files.
	 */
	public static String formatMilliseconds(long millis)
	{
		long seconds = millis / 1000;
		return String.format("%02d:%02d:%02d.%03d", seconds / 3600, (seconds / 60) % 60, seconds % 60, millis % 1000);
	}
}
