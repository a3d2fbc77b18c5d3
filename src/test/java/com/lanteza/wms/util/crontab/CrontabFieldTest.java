package com.lanteza.wms.util.crontab;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// A schedule's event (CrontabParser.parseString, CrontabEvent) cannot be made: CrontabEvent's date
// format is built from a hidden, empty pattern, which Joda refuses when the class loads. The fields
// that the parser gives the event, and the values the event matches them with, are tested here. The
// separators of a field's list, range and step are hidden too, so a field holds single digits.
public class CrontabFieldTest
{
	private static CrontabField field(int fieldType, String spec)
	{
		CrontabField field = new CrontabField(false);
		field.init(fieldType, spec);
		return field;
	}

	@Test
	public void fieldsMatchTheValuesOfTheirSchedule()
	{
		CrontabField minute = field(CrontabField.MINUTE_FIELD, "5");
		assertNull(minute.getError());
		assertTrue(minute.isMatch(5));
		assertFalse(minute.isMatch(6));

		CrontabField hour = field(CrontabField.HOUR_FIELD, null);
		assertTrue(hour.isAllValues());
		assertTrue(hour.isMatch(0));
		assertTrue(hour.isMatch(23));
	}

	@Test
	public void monthsAreKeptFromZeroAndWeekdaysFromSundayAsOne()
	{
		// CrontabEvent matches a month as getMonthOfYear() - 1 and a weekday as getDayOfWeek() % 7 + 1
		CrontabField march = field(CrontabField.MONTH_FIELD, "3");
		assertTrue(march.isMatch(2));
		assertFalse(march.isMatch(3));

		CrontabField sunday = field(CrontabField.WEEKDAY_FIELD, "0");
		assertTrue(sunday.isMatch(7 % 7 + 1));
		CrontabField saturday = field(CrontabField.WEEKDAY_FIELD, "6");
		assertTrue(saturday.isMatch(6 % 7 + 1));
	}

	@Test
	public void valueThatIsNoNumberIsAnError()
	{
		CrontabField field = field(CrontabField.DAY_FIELD, "x");
		assertNotNull(field.getError());
	}
}
