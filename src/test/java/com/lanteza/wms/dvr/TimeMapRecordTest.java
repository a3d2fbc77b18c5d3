/*
 * Checks that two TimeMapRecords written back to back, the first carrying a name, read back in
 * order. serialize and deserialize each return the offset just past their record, and that offset
 * is passed on as the start of the next record.
 */
package com.lanteza.wms.dvr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeMapRecordTest
{
	@Test
	public void aRecordAfterANamedOneIsReadFromWhereTheNameEnds()
	{
		TimeMapRecord named = new TimeMapRecord(8000, 0, 1700000008000L, "cam");
		TimeMapRecord next = new TimeMapRecord(16000, 4000, 1700000016000L);
		byte[] bytes = new byte[named.getSerializeSize() + next.getSerializeSize()];
		next.serialize(bytes, named.serialize(bytes, 0));

		TimeMapRecord first = new TimeMapRecord();
		TimeMapRecord second = new TimeMapRecord();
		// end must equal the buffer length, so the two getSerializeSize values add up to exactly
		// what was written and read.
		int end = second.deserialize(bytes, first.deserialize(bytes, 0, bytes.length), bytes.length);

		assertEquals("cam", first.getName());
		assertEquals(16000, second.getDvrTime());
		assertEquals(4000, second.getPacketTimecode());
		assertEquals(1700000016000L, second.getUtcTimecode());
		assertEquals(bytes.length, end);
	}
}
