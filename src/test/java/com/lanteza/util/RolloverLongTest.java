package com.lanteza.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RolloverLongTest
{
	@Test
	public void wrappedCounterKeepsGrowingAndSmallStepsBackStayInTheirPeriod()
	{
		RolloverLong timestamp = new RolloverLong(32);
		timestamp.set(0xFFFFFFF0L);
		timestamp.set(0x10);
		assertEquals(0x100000010L, timestamp.get());
		timestamp.set(0xFFFFFFF8L);
		assertEquals(0xFFFFFFF8L, timestamp.get());
		timestamp.set(0x80000020L);
		assertEquals(0x80000020L, timestamp.get());
	}

	@Test
	public void highBitsPlaceTheCounterInAWrapPeriod()
	{
		// MPEG-TS timestamps (33 bits) mapped to the system time's period
		RolloverLong pts = new RolloverLong(33);
		pts.setHighBits(0x600000000L);
		pts.set(0x1000);
		assertEquals(0x600001000L, pts.get());
		pts.set(0x1FFFFF000L);
		assertEquals(0x5FFFFF000L, pts.get());
	}
}
