package com.lanteza.wms.dvr;

import com.lanteza.wms.httpstreamer.dvrrepeater.DvrRepeaterHolder;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The messages an origin keeps for its repeaters, in sequence order. Each
 * message is keyed by the lowest audio/video index it carries (-1 for
 * messages without entries), so that purged entries drop their messages.
 */
public class DvrRepeaterItemsHolder
{
	private static final Class<DvrRepeaterItemsHolder> logClass = DvrRepeaterItemsHolder.class;

	private final List<Item> items = new ArrayList<Item>();
	private long lastSequence = -1;
	private String loggingContext = "";
	private boolean debug = false;

	private static class Item
	{
		final long avIndex;
		final DvrRepeaterHolder holder;

		Item(long avIndex, DvrRepeaterHolder holder)
		{
			this.avIndex = avIndex;
			this.holder = holder;
		}
	}

	public synchronized long getNextRepeaterSequence()
	{
		// The first sequence handed out is 0.
		return ++lastSequence;
	}

	public synchronized long getRepeaterLastSequence()
	{
		return lastSequence;
	}

	/**
	 * Items keep the order they are added in; purgeItems takes the first remaining audio/video
	 * item as the oldest, so callers add in sequence order.
	 */
	public synchronized void addItem(long avIndex, DvrRepeaterHolder holder)
	{
		items.add(new Item(avIndex, holder));
	}

	/**
	 * Adds to the list the messages whose sequence is at least the given one.
	 */
	public synchronized void getRepeaterItems(List<DvrRepeaterHolder> list, long sequence)
	{
		for (Item item : items)
		{
			// Appends to what the list already holds.
			if (item.holder.getSequence() >= sequence)
				list.add(item.holder);
		}
	}

	/**
	 * Removes the messages of entries up to the given index, and the messages
	 * without entries that precede every remaining one.
	 */
	public synchronized void purgeItems(long lowIndex)
	{
		// A negative index purges nothing.
		if (lowIndex < 0)
			return;

		Iterator<Item> it = items.iterator();
		while (it.hasNext())
		{
			Item item = it.next();
			if (item.avIndex >= 0 && item.avIndex <= lowIndex)
				it.remove();
		}

		// With no audio/video item left this stays -1 and, as sequences start at 0, no entry-less
		// item is removed. Items (none, seq 3), (index 5, seq 4), (none, seq 6) purged at 5 keep
		// seq 3 and 6.
		long firstSequence = -1;
		for (Item item : items)
		{
			if (item.avIndex >= 0)
			{
				firstSequence = item.holder.getSequence();
				break;
			}
		}
		it = items.iterator();
		while (it.hasNext())
		{
			Item item = it.next();
			if (item.avIndex < 0 && item.holder.getSequence() < firstSequence)
				it.remove();
		}

		if (debug)
			WMSLoggerFactory.getLogger(logClass).info(String.format("DvrRepeaterItemsHolder.purgeItems[%s]: index:%d remaining:%d", loggingContext, lowIndex, items.size()));
	}

	public static long getLowestAVIndex(List<DvrManifestEntry> entries)
	{
		// -1 when no audio/video entry is given.
		long lowest = -1;
		if (entries == null)
			return lowest;
		for (DvrManifestEntry entry : entries)
		{
			if (entry == null || (entry.getType() != 8 && entry.getType() != 9))
				continue;
			if (lowest < 0 || entry.getIndex() < lowest)
				lowest = entry.getIndex();
		}
		return lowest;
	}

	/**
	 * Returns the highest index purged in every audio/video range of the group.
	 */
	public static long getLowestAVIndex(DvrManifestEntryRangeGroup entriesToPurge)
	{
		// A video range ending at 120 and an audio range ending at 118 give 118; -1 when no
		// audio/video range is purged.
		long lowest = -1;
		if (entriesToPurge == null)
			return lowest;
		for (DvrManifestEntryRange range : entriesToPurge.ranges)
		{
			if (range == null || range.isEmpty() || (range.getType() != 8 && range.getType() != 9))
				continue;
			if (lowest < 0 || range.getEndIndex() < lowest)
				lowest = range.getEndIndex();
		}
		return lowest;
	}

	public void setLoggingContext(String loggingContext)
	{
		this.loggingContext = loggingContext;
	}

	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}
}
