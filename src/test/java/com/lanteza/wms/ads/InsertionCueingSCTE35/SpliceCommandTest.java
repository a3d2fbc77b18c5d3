package com.lanteza.wms.ads.InsertionCueingSCTE35;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import org.junit.Test;

public class SpliceCommandTest
{
	@Test
	public void spliceInsertReadsItsThirtyThreeBitSpliceTime()
	{
		ByteBuffer bb = ByteBuffer.wrap(new byte[] {
			0x00, 0x00, 0x00, 0x2A,					// splice_event_id 42
			0x7F,									// not cancelled
			(byte)0xC0,								// out of network, program splice, no duration, not immediate
			(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF,	// time specified, pts 0x1FFFFFFFF
			0x00, 0x07, 0x01, 0x02					// program 7, avail 1 of 2
		});
		SpliceInsertCommand command = new SpliceInsertCommand(bb);
		assertEquals(42, command.event.eventID);
		assertTrue(command.event.outOfNetwork);
		assertTrue(command.event.spliceTime.timeSpecified);
		assertEquals(0x1FFFFFFFFL, command.event.spliceTime.ptsTime);
		assertEquals(7, command.event.programID);
		assertEquals(0, bb.remaining());
	}

	@Test
	public void timeSignalWithoutTimeTakesOneByte()
	{
		ByteBuffer bb = ByteBuffer.wrap(new byte[] {0x7F, 0x11});
		SpliceTimeSignalCommand command = new SpliceTimeSignalCommand(bb);
		assertFalse(command.time.timeSpecified);
		assertEquals(1, bb.position());
	}

	@Test
	public void scheduledSpliceUsesUTCTime()
	{
		ByteBuffer bb = ByteBuffer.wrap(new byte[] {
			0x01,									// one event
			0x00, 0x00, 0x00, 0x01, 0x7F, (byte)0xC0,
			(byte)0x80, 0x00, 0x00, 0x01,			// utc_splice_time 0x80000001
			0x00, 0x01, 0x00, 0x00
		});
		SpliceScheduleCommand command = new SpliceScheduleCommand(bb);
		assertEquals(1, command.spliceEvents.size());
		assertEquals(0x80000001L, command.spliceEvents.get(0).spliceTime.utcSpliceTime);
	}
}
