/*
 * Null-tolerant string helpers: null counts as empty, lists and maps become comma-joined text, and
 * clock strings convert to and from milliseconds. For non-negative values stampToStringNoUnits
 * emits the hh:mm:ss[.fff] form that stringToMilliseconds reads back unchanged.
 */
package com.lanteza.util;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class StringUtils
{
	public static boolean isEmpty(String str)
	{
		return str == null || str.length() == 0;
	}

	public static int length(String str)
	{
		return str == null ? 0 : str.length();
	}

	public static boolean equals(String str1, String str2)
	{
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	/**
	 * A null input gives the four-letter text "null", not an empty string.
	 */
	public static String valueOf(String str)
	{
		return String.valueOf(str);
	}

	/**
	 * The value right-aligned in a field of the given width.
	 */
	public static String intToStr(int value, int width)
	{
		return leftPad(Integer.toString(value), width, ' ');
	}

	/**
	 * The value in hex, zero-padded to the given number of digits.
	 */
	public static String intToHexStr(int value, int digits)
	{
		return leftPad(Integer.toHexString(value), digits, '0');
	}

	private static String leftPad(String str, int width, char pad)
	{
		StringBuilder sb = new StringBuilder();
		// A string already as wide as the field or wider is returned whole, never cut; e.g.
		// "12345" in width 3 stays "12345".
		for (int i = str.length(); i < width; i++)
			sb.append(pad);
		return sb.append(str).toString();
	}

	public static String toStringList(List<String> list)
	{
		if (list == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (String item : list)
		{
			if (sb.length() > 0)
				sb.append(',');
			sb.append(item);
		}
		return sb.toString();
	}

	public static String toStringList(String[] list)
	{
		return list == null ? "" : toStringList(Arrays.asList(list));
	}

	/**
	 * The entries as key=value, separated by commas.
	 */
	public static String toStringList(Map<?, ?> map)
	{
		if (map == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<?, ?> entry : map.entrySet())
		{
			if (sb.length() > 0)
				sb.append(',');
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}

	/**
	 * Parses a clock value [[hh:]mm:]ss[.fff] to milliseconds.
	 */
	public static long stringToMilliseconds(String value)
	{
		if (value == null)
			return 0;
		value = value.trim();
		long millis = 0;
		int dot = value.indexOf('.');
		if (dot >= 0)
		{
			// Appending three zeros and then keeping three digits scales any fraction to
			// milliseconds: ".5" gives "500", ".12345" gives "123", so digits past the third are
			// dropped.
			String fraction = (value.substring(dot + 1) + "000").substring(0, 3);
			millis = Long.parseLong(fraction);
			value = value.substring(0, dot);
		}
		long seconds = 0;
		// Each colon part multiplies the total so far by 60, so "1:02:03.5" gives 3723 seconds and
		// 3723500 ms; an empty part, like the first of ":30", counts as 0, and a non-numeric part
		// throws NumberFormatException.
		for (String part : value.split(":"))
			seconds = seconds * 60 + (part.length() == 0 ? 0 : Long.parseLong(part.trim()));
		return seconds * 1000 + millis;
	}

	/**
	 * Milliseconds as hh:mm:ss, with .fff added when there is a fraction: the form stringToMilliseconds reads.
	 */
	public static String stampToStringNoUnits(long millis)
	{
		long seconds = millis / 1000;
		// Hours are not wrapped at 24, so 90000000 ms gives "25:00:00".
		String str = String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
		if (millis % 1000 != 0)
			str += String.format(".%03d", millis % 1000);
		return str;
	}
}
