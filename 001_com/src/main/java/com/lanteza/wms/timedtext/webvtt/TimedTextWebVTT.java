/*
 * Holds one caption as a WebVTT cue, with start, end and text kept in the base entry. toString
 * prints those three fields.
 */
package com.lanteza.wms.timedtext.webvtt;

import com.lanteza.wms.timedtext.model.TimedTextEntry;

/**
 * A caption as a WebVTT cue.
 */
public class TimedTextWebVTT extends TimedTextEntry
{
	public TimedTextWebVTT(long startTime, long endTime, String text)
	{
		super(startTime, endTime, text);
	}

	@Override
	public String toString()
	{
		return "TimedTextWebVTT[start:" + startTime + " end:" + endTime + " text:" + text + "]";
	}
}
