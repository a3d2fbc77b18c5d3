package com.lanteza.wms.util.crontab;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.junit.Test;

// A schedule's event (CrontabParser.parseString, CrontabEvent) cannot be made: CrontabEvent's date
// format is built from a hidden, empty pattern, which Joda refuses when the class loads. The fields
// that the parser gives the event are asked here with the values CrontabEvent.isMatch hands them,
// Joda's month and day of week. The separators of a field's list, range and step are hidden too, so
// a field holds single characters.
public class CrontabFieldTest
{
	private static CrontabField field(int fieldType, String spec)
	{
		CrontabField field = new CrontabField(false);
		field.init(fieldType, spec);
		return field;
	}

	@Test
	public void monthAndWeekdayMatchTheirDateAndNotTheNext()
	{
		DateTime sunday = new DateTime(2024, 3, 31, 12, 0);
		DateTime monday = sunday.plusDays(1);

		// Joda gives months as 1-12 and weekdays as Monday 1 to Sunday 7. The day after a month's
		// last day, here a Monday, changes both fields.
		CrontabField march = field(CrontabField.MONTH_FIELD, "mar");
		assertTrue(march.isMatch(sunday.getMonthOfYear()));
		assertFalse(march.isMatch(monday.getMonthOfYear()));

		CrontabField sun = field(CrontabField.WEEKDAY_FIELD, "sun");
		assertTrue(sun.isMatch(sunday.getDayOfWeek()));
		assertFalse(sun.isMatch(monday.getDayOfWeek()));
		// A number is taken in Joda's numbering, so "1" matches Monday.
		assertTrue(field(CrontabField.WEEKDAY_FIELD, "1").isMatch(monday.getDayOfWeek()));
	}

	@Test
	public void missingFieldMatchesEveryValue()
	{
		// A null spec puts no restriction on the field.
		assertTrue(field(CrontabField.HOUR_FIELD, null).isMatch(23));
	}

	@Test
	public void valueThatIsNoNumberIsAnError()
	{
		assertNotNull(field(CrontabField.DAY_FIELD, "x").getError());
	}
}
