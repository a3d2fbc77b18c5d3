/*
 * Keeps one store's chunk spans in insertion order, its gaps in a TreeSet, and a bitrate. It can
 * merge spans and gaps into one list ordered by start time on a chosen time scale. getSpans and
 * getGaps return the live collections, so changes made through them change this object.
 */
package com.lanteza.wms.dvr.mbr;

import com.lanteza.wms.dvr.IDvrConstants.DvrTimeScale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/**
 * The chunk spans of one store, in order, and the gaps found in its timeline.
 */
public class DvrChunkSpans
{
	public String identifier;
	/**
	 * The TreeSet orders gaps by DvrSpanGap's own ordering and drops a gap that compares equal to
	 * one it already holds.
	 */
	public TreeSet<DvrSpanGap> gaps = new TreeSet<DvrSpanGap>();

	private final List<DvrChunkSpan> spans = new ArrayList<DvrChunkSpan>();
	private long bitrate = 0;

	public DvrChunkSpans(String identifier)
	{
		this.identifier = identifier;
	}

	public void addSpan(DvrChunkSpan span)
	{
		spans.add(span);
	}

	public void addGap(DvrSpanGap gap)
	{
		gaps.add(gap);
	}

	public DvrChunkSpan get(int index)
	{
		return spans.get(index);
	}

	public int size()
	{
		return spans.size();
	}

	public List<DvrChunkSpan> getSpans()
	{
		return spans;
	}

	public DvrChunkSpan getFirstSpan()
	{
		return spans.isEmpty() ? null : spans.get(0);
	}

	public DvrChunkSpan getLastSpan()
	{
		return spans.isEmpty() ? null : spans.get(spans.size() - 1);
	}

	public TreeSet<DvrSpanGap> getGaps()
	{
		return gaps;
	}

	/**
	 * @return the spans and gaps in order of their start in the given time
	 *         scale; at the same start a span comes before a gap.
	 */
	public List<Object> getSpansAndGaps(final DvrTimeScale timeScale)
	{
		// Spans are copied first in insertion order; the sort is stable, so items with equal start
		// and the same kind keep this order.
		List<Object> items = new ArrayList<Object>(spans);
		items.addAll(gaps);
		Collections.sort(items, new Comparator<Object>()
		{
			@Override
			public int compare(Object o1, Object o2)
			{
				int order = Long.compare(startTime(o1, timeScale), startTime(o2, timeScale));
				if (order == 0)
					order = Boolean.compare(o1 instanceof DvrSpanGap, o2 instanceof DvrSpanGap);
				return order;
			}
		});
		return items;
	}

	private static long startTime(Object item, DvrTimeScale timeScale)
	{
		// A gap has one startTime used on every scale, while a span gives the timecode of the
		// requested scale, and dvrTime for any scale other than packet and UTC time.
		if (item instanceof DvrSpanGap)
			return ((DvrSpanGap)item).startTime;
		DvrChunkSpan span = (DvrChunkSpan)item;
		switch (timeScale)
		{
			case PACKET_TIME:
				return span.packetTimecode;
			case UTC_TIME:
				return span.utcTimecode;
			default:
				return span.dvrTime;
		}
	}

	public long getBitrate()
	{
		return bitrate;
	}

	public void setBitrate(long bitrate)
	{
		this.bitrate = bitrate;
	}

	@Override
	public String toString()
	{
		return String.format("DvrChunkSpans{identifier:%s, bitrate:%d, spans:%s, gaps:%s}", identifier, bitrate, spans, gaps);
	}
}
