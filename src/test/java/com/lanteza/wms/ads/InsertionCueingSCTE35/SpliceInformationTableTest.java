package com.lanteza.wms.ads.InsertionCueingSCTE35;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.transport.mpeg2.MPEG2MPTS;
import com.lanteza.wms.transport.mpeg2.MPEG2MPTSTest;
import com.lanteza.wms.transport.mpeg2.MPEG2Section;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Test;

// SCTE-35 cues of an MPEG-TS stream as the MPEG-TS depacketizer takes them: the PID of the splice
// information table is watched through MPEG2MPTS.startStreamSCTE and each complete table reaches the
// stream listener's sitAvailable.
public class SpliceInformationTableTest
{
	private static final int PID = 0x1F0;

	private final List<SpliceInformationTable> tables = new ArrayList<SpliceInformationTable>();

	private final MPEG2MPTSTest.Listener listener = new MPEG2MPTSTest.Listener()
	{
		public void sitAvailable(SpliceInformationTable sit)
		{
			tables.add(sit);
		}
	};

	// the section, after a pointer field, in one transport packet of the watched PID
	private SpliceInformationTable receive(String base64Section) throws Exception
	{
		byte[] section = Base64.getDecoder().decode(base64Section);
		byte[] packet = new byte[MPEG2MPTS.TS_PACKETLEN];
		Arrays.fill(packet, (byte)0xFF);
		packet[0] = 0x47;
		packet[1] = (byte)(0x40 | (PID >> 8));
		packet[2] = (byte)PID;
		packet[3] = 0x10;
		packet[4] = 0;
		System.arraycopy(section, 0, packet, 5, section.length);

		listener.mpts.startStreamSCTE(PID);
		listener.mpts.processNewBuffer(packet, 0, packet.length);
		assertEquals(1, tables.size());
		return tables.remove(0);
	}

	@Test
	public void spliceInsertCueIsTakenFromTheStream() throws Exception
	{
		// the splice_insert example of SCTE 35: an ad break of 60.293 s, with an avail descriptor
		SpliceInformationTable sit = receive("/DAvAAAAAAAA///wFAVIAACPf+/+c2nALv4AUsz1AAAAAAAKAAhDVUVJAAABNWLbowo=");

		assertEquals(SpliceCommand.SPLICE_COMMAND_INSERT, sit.command.type);
		SpliceEvent event = ((SpliceInsertCommand)sit.command).event;
		assertEquals(0x4800008F, event.eventID);
		assertTrue(event.outOfNetwork);
		assertEquals(0x07369C02EL, event.spliceTime.ptsTime);
		assertEquals(0x00052CCF5L, event.breakDuration.duration);
		assertFalse(sit.encryptedPacket);
		assertTrue(sit.spliceDescriptors.containsKey(0));
	}

	@Test
	public void timeSignalCueKeepsItsSegmentationDescriptor() throws Exception
	{
		SpliceInformationTable sit = receive("/DA0AAAAAAAA///wBQb+cr0AUAAeAhxDVUVJSAAAjn/PAAGlmbAICAAAAAAsoKGKNAIAmsnRfg==");

		assertEquals(SpliceCommand.SPLICE_COMMAND_TIME_SIGNAL, sit.command.type);
		assertEquals(0x072BD0050L, ((SpliceTimeSignalCommand)sit.command).time.ptsTime);
		assertEquals(0x1C, sit.spliceDescriptors.get(2).data.length);
	}

	@Test
	public void ptsAdjustmentKeepsAllThirtyThreeBits() throws Exception
	{
		// splice_null with pts_adjustment 0x1_8000_0001
		SpliceInformationTable sit = receive("/DARAAGAAAAB///wAAAAAAAAAAA=");
		assertEquals(0x180000001L, sit.ptsAdjustment);
	}

	@Test(expected = IllegalArgumentException.class)
	public void sectionOfAnotherTableIsRefused() throws Exception
	{
		MPEG2Section section = new MPEG2Section();
		section.write(new byte[] {0x00, (byte)0xB0, 0x01, 0x00});
		new SpliceInformationTable(section);
	}
}
