package com.lanteza.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class PacketFragmentListReaderTest
{
	private static PacketFragmentList fragments()
	{
		PacketFragmentList list = new PacketFragmentList();
		list.addPacketFragment(new PacketFragment(new byte[] {9, 1, 2, 3}, 1, 3));
		list.addPacketFragment(new PacketFragment(new byte[0]));
		list.addPacketFragment(new PacketFragment(new byte[] {4, 5, 9}, 0, 2));
		list.addPacketFragment(new PacketFragment(new byte[] {6}));
		return list;
	}

	@Test
	public void fragmentsAreReadAsOneBuffer()
	{
		PacketFragmentList list = fragments();
		assertEquals(6, list.size());
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, list.toByteArray());

		PacketFragmentListReader reader = new PacketFragmentListReader(list.getFragments(), list.size());
		assertEquals(2, reader.skip(2));
		byte[] buffer = new byte[5];
		assertEquals(4, reader.get(buffer, 1, 5));
		assertArrayEquals(new byte[] {0, 3, 4, 5, 6}, buffer);
		assertEquals(0, reader.remaining());
		assertEquals(6, reader.count());
	}

	@Test
	public void trimShortensTheFragmentHoldingTheEndAndDropsTheRest()
	{
		List<IPacketFragment> list = fragments().getFragments();
		PacketFragmentListReader.trim(list, 4);
		assertEquals(3, list.size());
		assertEquals(1, list.get(2).getLen());
		PacketFragmentList trimmed = new PacketFragmentList();
		for (IPacketFragment fragment : list)
			trimmed.addPacketFragment(fragment);
		assertArrayEquals(new byte[] {1, 2, 3, 4}, trimmed.toByteArray());
	}
}
