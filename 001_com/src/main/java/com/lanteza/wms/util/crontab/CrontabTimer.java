/*
 * Keeps one shared list of started events and a single daemon timer that runs while the list is
 * not empty. The first add starts the timer at the next whole minute, and the last remove cancels
 * it. On each tick the list is copied under its lock and the current time is cut to the start of
 * its minute. Every event that matches that time and has a handler is then called, and an
 * exception from one event is logged so the later events still run.
 */
package com.lanteza.wms.util.crontab;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.MutableDateTime;

/**
 * Checks the started crontab events at the start of every minute and calls the handler of each
 * one whose schedule matches.
 */
public class CrontabTimer
{
	private static final long MINUTE = 60 * 1000;

	private static final List<CrontabEvent> events = new ArrayList<CrontabEvent>();
	private static Timer timer = null;

	public static boolean add(CrontabEvent event)
	{
		synchronized (events)
		{
			if (!events.contains(event))
				events.add(event);
			if (timer == null)
			{
				timer = new Timer("CrontabTimer", true);
				long now = System.currentTimeMillis();
				// The first run waits until the next whole minute and then runs every minute: when
				// now % MINUTE is 42,000 the first run comes after 18,000 ms.
				timer.scheduleAtFixedRate(new TimerTask()
				{
					@Override
					public void run()
					{
						checkEvents();
					}
				}, MINUTE - now % MINUTE, MINUTE);
			}
		}
		// Returns true whether the event was new or already listed.
		return true;
	}

	public static void remove(CrontabEvent event)
	{
		synchronized (events)
		{
			events.remove(event);
			if (events.isEmpty() && timer != null)
			{
				timer.cancel();
				timer = null;
			}
		}
	}

	private static void checkEvents()
	{
		List<CrontabEvent> current;
		synchronized (events)
		{
			// Handlers run on the copy and without the lock, so a handler can add or remove events
			// while the tick is running.
			current = new ArrayList<CrontabEvent>(events);
		}
		MutableDateTime now = MutableDateTime.now();
		now.setSecondOfMinute(0);
		now.setMillisOfSecond(0);
		for (CrontabEvent event : current)
		{
			try
			{
				// Each event gets its own copy, so a change one event makes to the time does not
				// reach the next event.
				if (event.isMatch(now.copy()) && event.getEventHandler() != null)
					event.getEventHandler().onCronEvent(event);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(CrontabTimer.class).error("CrontabTimer.checkEvents: " + event.getEventStr(), e);
			}
		}
	}
}
