/*
 * Text renderings for logs: hex dumps of byte ranges in three layouts, stack traces as text, and a
 * time formatted with FastDateFormat in SystemUtils.gmtTimeZone.
 */
package com.lanteza.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.apache.commons.lang.time.FastDateFormat;

public class DebugUtils
{
	private static final int BYTESPERROW = 16;

	public static String formatBytes(byte[] buffer)
	{
		return buffer == null ? "null" : formatBytes(buffer, 0, buffer.length);
	}

	public static String formatBytes(byte[] buffer, int offset, int len)
	{
		return formatBytes(buffer, offset, len, true);
	}

	/**
	 * Hex dump, BYTESPERROW bytes a row, each row led by its offset and, with showText, followed by
	 * the printable characters.
	 */
	public static String formatBytes(byte[] buffer, int offset, int len, boolean showText)
	{
		// A null buffer prints as the word null here and in the other dump methods.
		if (buffer == null)
			return "null";
		StringBuilder sb = new StringBuilder();
		// Row labels count from offset, not from the array start: 20 bytes dumped from offset 100
		// are labelled 00000000 and 00000010.
		for (int row = 0; row < len; row += BYTESPERROW)
		{
			int rowLen = Math.min(BYTESPERROW, len - row);
			sb.append(String.format("%08x: ", row));
			for (int i = 0; i < BYTESPERROW; i++)
			{
				// A short last row is padded with three spaces per missing byte so the text column
				// lines up; a 4-byte row gets 36 blanks.
				if (i < rowLen)
					sb.append(String.format("%02x ", buffer[offset + row + i] & 0xff));
				else
					sb.append("   ");
			}
			for (int i = 0; showText && i < rowLen; i++)
			{
				int c = buffer[offset + row + i] & 0xff;
				// Only bytes 0x20 to 0x7e show as themselves; all others print as a dot.
				sb.append(i == 0 ? " " : "").append(c >= 0x20 && c < 0x7f ? (char)c : '.');
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	public static String formatBytesShort(byte[] buffer)
	{
		return buffer == null ? "null" : formatBytesShort(buffer, 0, buffer.length);
	}

	/**
	 * Hex bytes separated by spaces, BYTESPERROW a line.
	 */
	public static String formatBytesShort(byte[] buffer, int offset, int len)
	{
		if (buffer == null)
			return "null";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++)
		{
			if (i > 0)
				sb.append(i % BYTESPERROW == 0 ? '\n' : ' ');
			sb.append(String.format("%02x", buffer[offset + i] & 0xff));
		}
		return sb.toString();
	}

	public static String formatBytesInSingleRow(byte[] buffer, int offset, int len)
	{
		if (buffer == null)
			return "null";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++)
		{
			if (i > 0)
				sb.append(' ');
			sb.append(String.format("%02x", buffer[offset + i] & 0xff));
		}
		return sb.toString();
	}

	public static String formatUtcTime(long utcTime)
	{
		return FastDateFormat.getInstance(Base64.equals(37 * 19, ""), SystemUtils.gmtTimeZone).format(new Date(utcTime));
	}

	public static String stackTraceToString(Throwable ex)
	{
		if (ex == null)
			return null;
		StringWriter sw = new StringWriter();
		// printStackTrace writes the whole trace, causes included, into the StringWriter.
		ex.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * The exception and at most maxDepth of its stack frames on one line, or null without an exception.
	 */
	public static String stackTraceToSingleLineString(Throwable ex, int maxDepth)
	{
		if (ex == null)
			return null;
		StringBuilder sb = new StringBuilder(ex.toString());
		StackTraceElement[] frames = ex.getStackTrace();
		// A maxDepth of 0 or less gives only the exception text; the first frame follows " at "
		// and each later one " | ".
		for (int i = 0; frames != null && i < frames.length && i < maxDepth; i++)
			sb.append(i == 0 ? " at " : " | ").append(frames[i].toString());
		return sb.toString();
	}
}
