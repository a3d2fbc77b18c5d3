package com.lanteza.wms.util.crontab;

/**
 * All handlers share one timer thread, so a slow one delays the rest of that minute.
 */
public interface ICrontabEventHandler
{
	/**
	 * Called, on the timer's thread, in each minute that the event's schedule matches.
	 */
	public void onCronEvent(CrontabEvent event);
}
