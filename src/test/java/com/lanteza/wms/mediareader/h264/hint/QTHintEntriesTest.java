package com.lanteza.wms.mediareader.h264.hint;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QTHintEntriesTest
{
	@Test
	public void aHintSampleIsReadFromItsPositionInTheBuffer()
	{
		byte[] buffer = {
			0, 0, 0, 0, // bytes before the sample
			0, 1, 0, 0, // entry count, reserved
			0, 0, 0, 0x10, (byte)0x80, 0x60, 0x01, 0x02, 0, 0, 0, 1, // packet: time, header, sequence number, flags, data count
			2, 0, 0x01, 0x00, 0, 0, 0, 5, 0, 0, 0, 0x20, 0, 1, 0, 1 // sample data: track, length, sample number, offset, block sizes
		};
		QTHintEntries entries = new QTHintEntries();
		entries.parseEntry(buffer, 4, buffer.length - 4);

		assertEquals(1, entries.entryCount);
		QTHintEntry entry = entries.hintEntries[0];
		assertEquals(0x10, entry.relativeTransmissionTime);
		assertEquals(0x0102, entry.seqNum);
		assertEquals(1, entry.dataCount);
		assertEquals(QTHintEntry.DATAMODE_SAMPLE, entry.dataEntries[0].dataSource);
		assertEquals(0x100, entry.dataEntries[0].length);
		assertEquals(4, entry.dataEntries[0].sampleNumber);
		assertEquals(0x20, entry.dataEntries[0].offset);
	}
}
