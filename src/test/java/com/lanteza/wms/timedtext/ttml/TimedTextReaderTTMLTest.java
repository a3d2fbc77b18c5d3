package com.lanteza.wms.timedtext.ttml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimedTextReaderTTMLTest
{
	// a clock time's seconds take a fraction or a count of frames, at 30 frames a second unless the document sets its rate
	@Test
	public void clockTimesBecomeMilliseconds()
	{
		TimedTextReaderTTML reader = new TimedTextReaderTTML();
		assertEquals(3723500, reader.parseTime("01:02:03.5"));
		assertEquals(1500, reader.parseTime("00:00:01:15"));
	}
}
