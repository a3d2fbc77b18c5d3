package com.lanteza.wms.util.crontab;

/**
 * Parses a crontab schedule: minute hour day-of-month month day-of-week [year], separated by
 * white space. A missing field matches every value.
 */
public class CrontabParser
{
	/**
	 * The two tables run in parallel: index i gives both the parse type and the event slot of the
	 * i-th schedule field.
	 */
	private static final int[] FIELDTYPES = {CrontabField.MINUTE_FIELD, CrontabField.HOUR_FIELD, CrontabField.DAY_FIELD, CrontabField.MONTH_FIELD, CrontabField.WEEKDAY_FIELD, CrontabField.YEAR_FIELD};
	private static final int[] EVENTFIELDS = {CrontabEvent.MINUTE, CrontabEvent.HOUR, CrontabEvent.DAY, CrontabEvent.MONTH, CrontabEvent.WEEKDAY, CrontabEvent.YEAR};

	/**
	 * The event for the schedule. When a field cannot be read the event's error and error field
	 * tell which.
	 */
	public static CrontabEvent parseString(String schedule, boolean debug)
	{
		CrontabEvent event = new CrontabEvent();
		event.setDebug(debug);
		event.setEventStr(schedule);

		// A null or blank schedule gives no specs, so all six fields are initialised with null and
		// match every value.
		String trimmed = schedule == null ? "" : schedule.trim();
		String[] specs = trimmed.length() == 0 ? new String[0] : trimmed.split("\\s+");
		// Extra fields get error field 6, one past the last index. Field errors below do not
		// replace it, because they are only recorded while the error field is negative.
		if (specs.length > FIELDTYPES.length)
		{
			event.setError("Too many fields in crontab schedule: " + schedule);
			event.setErrorField(FIELDTYPES.length);
		}

		for (int i = 0; i < FIELDTYPES.length; i++)
		{
			CrontabField field = new CrontabField(debug);
			field.init(FIELDTYPES[i], i < specs.length ? specs[i] : null);
			// Only the first failing field is recorded; the fields after it are still parsed and
			// set.
			if (field.getError() != null && event.getErrorField() < 0)
			{
				event.setError(field.getError());
				event.setErrorField(i);
			}
			event.setField(EVENTFIELDS[i], field);
		}
		return event;
	}
}
