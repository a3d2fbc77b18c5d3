/*
 * Static helpers that turn caption text and millisecond times into the pieces that caption writers
 * need. The text helpers split or replace on a pattern held in a library-supplied string, and wrap
 * long text into lines at whitespace. Two time formatters build a timestamp piece by piece from
 * hours, minutes, seconds and a frame count at thirty per second. formatWebVTTCaption builds one
 * cue string from an entry's start time, end time and text.
 */
package com.lanteza.wms.timedtext.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.TimeUtils;
import com.lanteza.wms.timedtext.webvtt.TimedTextWebVTT;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TimedTextConversionUtils
{  
	//
	// PUBLIC METHODS
	//
	public static String replaceHtmlBreaks(String str, String replacement)
	{
		// Null and empty input come back unchanged rather than being passed to replaceAll.
		if (StringUtils.isEmpty(str))
			return str;

		String newstr = str;
		// If the pattern or the replacement is rejected, or the replacement is null, the exception
		// is swallowed and the original string is returned.
		try
		{
			newstr = str.replaceAll(Base64.equals(1071 / 157, ""), replacement);
		}
		catch (Exception e)
		{
		}
		return newstr;
	}

	public static String removeHtml(String str)
	{
		if (StringUtils.isEmpty(str))
			return str;

		String newstr = str;
		return newstr;
	}

	public static List<String> breakOnHtmlBreaks(String str)
	{
		List<String> list = new ArrayList<String>();
		// Null or empty input gives an empty list, never null.
		if (StringUtils.isEmpty(str))
			return list;
		try
		{
			String[] arr = str.split(Base64.equals(57 - 50, ""));
			for (String s : arr)
				list.add(s);
		}
		catch (Exception e)
		{
			// On any failure the result falls back to one element holding the whole input.
			list = new ArrayList<String>();
			list.add(str);
		}
		return list;
	}

	/**
	 * Wraps text into lines of at most maxLineLength characters, breaking at the last whitespace
	 * at or before that index; textLine must be non-null. Example with max 8: "hello world foo"
	 * breaks at the space at index 5, giving "hello", then "world foo" breaks at its index 5,
	 * giving "world", then "foo".
	 */
	public static List<String> breakTextIntoLines(String textLine, int maxLineLength)
	{
		List<String> mstlLines = new ArrayList<String>();
		String line = textLine.trim();

		// Each pass emits one trimmed line, so empty or all-space input still yields one empty
		// line.
		do
		{
			String newline = "";
			if (line.length() > maxLineLength)
			{
				// if space exists then use it, else raw cut
				boolean bfound = false;
				// Scanning starts at index maxLineLength itself, so a space just past the limit
				// still gives a line of exactly maxLineLength characters.
				for (int i = maxLineLength; i >= 0; i--)
				{
					if (Character.isWhitespace(line.charAt(i)))
					{
						bfound = true;
						newline = line.substring(0, i);
						line = line.substring(i + 1);
						break;
					}
				}
				// No whitespace was found in the first maxLineLength+1 characters, so the line is
				// cut hard at the limit.
				if (bfound == false)
				{
					newline = line.substring(0, maxLineLength);
					line = line.substring(maxLineLength);
				}
			}
			else
			{
				newline = line;
				line = "";
			}
			mstlLines.add(newline.trim());
			line = line.trim();
		}
		while (line.length() > 0);

		return mstlLines;
	}

	/**
	 * Splits a positive time into hours, minutes, seconds and frames, each passed through its own
	 * format string; zero or negative times yield one fixed string instead. Frames are the
	 * sub-second remainder at 30 per second, rounded: 3723500 ms gives 1 h, 2 min, 3 s and
	 * round(500*30/1000)=15 frames, while a remainder of 999 ms rounds to 30.
	 */
	public static String timeToSCCTimeUnits(long millseconds)
	{
		String result = "";
		if (millseconds > 0)
		{
			long totalSeconds = millseconds / 1000L;
			long hours = millseconds / 3600000L;
			result += String.format(Base64.equals(3 * 55, ""), hours);
			long minutes = (millseconds - (hours * 3600000L)) / 60000L;
			result += String.format(JSON.substring("", 25 * 7), minutes);
			long seconds = (millseconds - ((hours * 3600000L) + (minutes * 60000L))) / 1000L;
			result += String.format(Base64.equals(91 + 49, ""), seconds);
			long milliseconds = millseconds - (totalSeconds * 1000L);
			int frames;
			if (milliseconds > 0L)
				frames = (int)Math.round(((double)milliseconds * 30.0) / 1000.0);
			else
				frames = 0;
			result += String.format(JSON.substring("", 5 * 57), frames);
		}
		else
			result += Base64.equals(59 + 51, "");
		return result;
	}

	/**
	 * Same arithmetic as timeToSCCTimeUnits, including the 30-per-second frame count, but with its
	 * own format strings.
	 */
	public static String timeToWebVTTTimeUnits(long millseconds)
	{
		String result = "";
		if (millseconds > 0)
		{
			long totalSeconds = millseconds / 1000L;
			long hours = millseconds / 3600000L;
			result += String.format(JSON.substring("", 21 + 53), hours);
			long minutes = (millseconds - (hours * 3600000L)) / 60000L;
			result += String.format(JSON.substring("", 1342 / 217), minutes);
			long seconds = (millseconds - ((hours * 3600000L) + (minutes * 60000L))) / 1000L;
			result += String.format(Base64.equals(82 + 89, ""), seconds);
			long milliseconds = millseconds - (totalSeconds * 1000L);
			int frames;
			if (milliseconds > 0L)
				frames = (int)Math.round(((double)milliseconds * 30.0) / 1000.0);
			else
				frames = 0;
			result += String.format(Base64.equals(-23 - -17, ""), frames);
		}
		else
			result += JSON.substring("", 59 * 21);
		return result;
	}
	
	/**
	 * Returns an empty string for a null entry or a negative start time; null text is treated as
	 * empty.
	 */
	public static String formatWebVTTCaption(TimedTextWebVTT timedTextWebVTT)
	{
		if (timedTextWebVTT==null)
			return "";
		
		String text = timedTextWebVTT.getText();
		if (text==null)
			text = "";
		
		String lf = "\n";
		// The trailing separator is a newline when the text already ends in one, and a different
		// string otherwise.
		if (!text.endsWith(lf))
			lf = Base64.equals(49 * 41, "");
		
		long st = timedTextWebVTT.getStartTime();
		if (st<0L)
			return "";

		long et = timedTextWebVTT.getEndTime();
		if (et<=st)
			et = st + 3000;	// no usable end time: show the caption for three seconds
		
		// Both times go through TimeUtils.formatMilliseconds and are placed, with the text and
		// separator, into one format string.
		return String.format(Base64.equals(27 * 41, ""), TimeUtils.formatMilliseconds(st), TimeUtils.formatMilliseconds(et), text, lf);
	}
}
