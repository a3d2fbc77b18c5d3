/*
 * Converts human-readable sizes to whole megabytes or gigabytes by first parsing them to bytes
 * with binary units and then dividing, so fractions are truncated.
 */
package com.lanteza.wms.rest;

import java.util.Locale;

public class Utils
{
	public static String valueOf(String text, int key)
	{
		return text;
	}

	public static long getMegaBytesFromString(String size)
	{
		// E.g. "1.5G" parses to 1610612736 bytes, and dividing by 1048576 gives 1536.
		return getBytesFromString(size) / (1024L * 1024L);
	}

	public static long getGigaBytesFromString(String size)
	{
		return getBytesFromString(size) / (1024L * 1024L * 1024L);
	}

	// A size such as "512", "100K", "20M", "1.5G" or "2T", in bytes; throws NumberFormatException for any other text.
	private static long getBytesFromString(String size)
	{
		if (size == null)
			throw new NumberFormatException("null");
		String value = size.trim().toUpperCase(Locale.ENGLISH);
		if (value.endsWith("B"))
			value = value.substring(0, value.length() - 1).trim();
		long multiplier = 1;
		// Index 0 to 3 for K to T gives multipliers 2^10 to 2^40; text left empty, such as "B"
		// alone, fails in parseDouble.
		int unit = value.isEmpty() ? -1 : "KMGT".indexOf(value.charAt(value.length() - 1));
		if (unit >= 0)
		{
			multiplier = 1L << (10 * (unit + 1));
			value = value.substring(0, value.length() - 1).trim();
		}
		return (long) (Double.parseDouble(value) * multiplier);
	}
}
