/*
 * Writes the header boxes of one MP4 fragment with MP4FragmentWriter into buffers sized by its own
 * size methods, then reads them back through the atom parser. The first test writes moof, mfhd,
 * traf, tfhd, trun and sdtp in order, followed by the mdat header, and checks each box's fields.
 * The tfhd test checks the optional defaults its flags select, and the mdat test checks the size
 * written when mdat closes.
 */
package com.lanteza.wms.media.mp4.fragment;

import static org.junit.Assert.assertEquals;

import com.lanteza.util.BufferUtils;
import com.lanteza.util.PacketFragment;
import com.lanteza.wms.parsers.atom.AtomBytesToTree;
import com.lanteza.wms.parsers.atom.AtomDetailParser;
import com.lanteza.wms.parsers.atom.IAtom;
import com.lanteza.wms.parsers.atom.TfhdData;
import com.lanteza.wms.parsers.atom.TrunData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

// The box types are hidden strings: stopAtom writes a box's size, then fails on its empty type, which stays zero. The
// leaf writers catch that; writeStopTRAF and writeStopMOOF do not, so the fragment is written here up to them.
public class MP4FragmentWriterTest
{
	/**
	 * Builds a packet whose only fragment is size zero bytes, so its data length equals size.
	 */
	private static MP4MediaPacket packet(long timecode, int ctts, int frameType, int size)
	{
		MP4MediaPacket packet = new MP4MediaPacket();
		packet.setTimecode(timecode);
		packet.setCTTS(ctts);
		packet.setFrameType(frameType);
		packet.getFragmentList().addPacketFragment(new PacketFragment(new byte[size]));
		return packet;
	}

	/**
	 * Three packets at 0, 400000 and 800000, with sizes 1200, 300 and 200 and frame types 1 to 3;
	 * lastTimecode marks where the last one ends.
	 */
	private static MP4FragmentWriterMedia media()
	{
		MP4FragmentWriterMedia media = new MP4FragmentWriterMedia();
		List<MP4MediaPacket> packets = new ArrayList<MP4MediaPacket>();
		packets.add(packet(0, 0, 1, 1200));
		packets.add(packet(400000, 800000, 2, 300));
		packets.add(packet(800000, 0, 3, 200));
		media.packets = packets;
		media.lastTimecode = 1300000;
		media.sequenceNumber = 7;
		media.trackId = 2;
		media.writeUUID = false;
		return media;
	}

	// the leaf boxes of buffer[from, to), each by position, their types being zero
	private static List<IAtom> leaves(byte[] buffer, int from, int to)
	{
		return new AtomBytesToTree().bytesToAtoms(Arrays.copyOfRange(buffer, from, to)).getAtoms();
	}

	@Test
	public void aFragmentHeaderDescribesItsPacketsAndFillsTheSizeTheHandlerAllocates()
	{
		MP4FragmentWriterMedia media = media();
		MP4FragmentWriterContext context = new MP4FragmentWriterContext();
		// getFragmentSize covers the header from moof through the mdat header, but not the media.
		byte[] header = new byte[MP4FragmentWriter.getFragmentSize(media, false)];

		int offset = MP4FragmentWriter.writeStartMOOF(header, 0, context);
		// The offset before each write is kept so that each box's bytes can be parsed on their own
		// below.
		int mfhdStart = offset;
		offset = MP4FragmentWriter.writeAtomMFHD(header, offset, context, media);
		offset = MP4FragmentWriter.writeStartTRAF(header, offset, context);
		int trafStart = offset;
		offset = MP4FragmentWriter.writeAtomTFHD(header, offset, context, media);
		offset = MP4FragmentWriter.writeAtomTRUN(header, offset, context, media);
		offset = MP4FragmentWriter.writeAtomSDTP(header, offset, context, media);
		// The mdat header ends exactly at the buffer's end, so the computed size matched every box
		// written. The 1700 media bytes, 1200 + 300 + 200, come after it.
		assertEquals(header.length, MP4FragmentWriter.writeStartMDAT(header, offset, context));
		assertEquals(1700, MP4FragmentWriter.getMediaSize(media));

		// mfhd runs up to the 8-byte traf header that writeStartTRAF stepped over.
		assertEquals(7, AtomDetailParser.parseMfhdAtom(leaves(header, mfhdStart, trafStart - 8).get(0)).sequenceNumber);
		List<IAtom> traf = leaves(header, trafStart, offset);
		assertEquals(3, traf.size());
		assertEquals(2, AtomDetailParser.parseTfhdAtom(traf.get(0)).trackId);
		TrunData trun = AtomDetailParser.parseTrunAtom(traf.get(1));
		assertEquals(3, trun.records.size());
		long[] durations = new long[3];
		int[] sizes = new int[3];
		long[] ctts = new long[3];
		for (int i = 0; i < 3; i++)
		{
			durations[i] = trun.records.get(i).duration;
			sizes[i] = trun.records.get(i).size;
			ctts[i] = trun.records.get(i).ctts;
		}
		// Each duration is the next packet's timecode minus this one's, and the last is
		// lastTimecode minus its own: 1300000 - 800000 = 500000.
		assertEquals("[400000, 400000, 500000]", Arrays.toString(durations));
		assertEquals("[1200, 300, 200]", Arrays.toString(sizes));
		assertEquals("[0, 800000, 0]", Arrays.toString(ctts));
		// Frame type 1 gives sdtp byte 36, while types 2 and 3 both give 20.
		assertEquals("[36, 20, 20]", Arrays.toString(AtomDetailParser.parseSdtpAtom(traf.get(2)).data));
	}

	@Test
	public void tfhdCarriesTheDefaultsItsFlagsName()
	{
		MP4FragmentWriterMedia media = media();
		// No default size flag is set, so that field is left out and reads back as 0.
		media.tfhdFlags = MP4FragmentWriter.MP4_TFHD_BASE_DATA_OFFSET | MP4FragmentWriter.MP4_TFHD_SAMPLE_DURATION | MP4FragmentWriter.MP4_TFHD_DFLT_SAMPLE_FLAGS;
		// This value is above 32 bits, which checks that the offset is written in full.
		media.tfhdSampleBaseDataOffset = 0x123456789L;
		media.tfhdDefaultSampleDuration = 400000;
		media.tfhdDefaultSampleFlags = 0x01010000;
		byte[] buffer = new byte[MP4FragmentWriter.getTfhdSize(media)];
		// The write must use exactly the bytes that getTfhdSize reserved for these flags.
		assertEquals(buffer.length, MP4FragmentWriter.writeAtomTFHD(buffer, 0, new MP4FragmentWriterContext(), media));

		TfhdData tfhd = AtomDetailParser.parseTfhdAtom(leaves(buffer, 0, buffer.length).get(0));
		assertEquals(0x123456789L, tfhd.baseDataOffset);
		assertEquals(400000, tfhd.defaultSampleDuration);
		assertEquals(0x01010000, tfhd.defaultSampleFlags);
		assertEquals(0, tfhd.defaultSampleSize);
	}

	@Test
	public void mdatClosedWithItsSizeAfterItsDataGetsTheSizeInItsHeader()
	{
		MP4FragmentWriterContext context = new MP4FragmentWriterContext();
		// An 8-byte mdat header followed by 16 data bytes.
		byte[] buffer = new byte[8 + 16];
		int start = MP4FragmentWriter.writeStartMDAT(buffer, 0, context);
		Arrays.fill(buffer, start, buffer.length, (byte)1);
		try
		{
			// Called with the offset just past the data and the data length 16.
			MP4FragmentWriter.writeStopMDAT(buffer, buffer.length, context, 16);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			// the empty type
		}

		// The size field holds header plus data, 8 + 16 = 24, and is written before the exception
		// is caught above.
		assertEquals(24, BufferUtils.byteArrayToInt(buffer, 0, 4));
		// The data bytes are left as they were filled.
		assertEquals(0x01010101, BufferUtils.byteArrayToInt(buffer, 16, 4));
	}
}
