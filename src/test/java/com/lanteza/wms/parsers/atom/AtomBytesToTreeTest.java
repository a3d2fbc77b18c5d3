/*
 * Checks AtomBytesToTree, which cuts a byte array into boxes, and AtomTreeToBytes, which writes a
 * tree back. It uses a hand-built movie fragment and edge cases of box sizes. It also covers
 * AtomDetailParser's reading of a track run and the lookup and removal of uuid boxes by their
 * 16-byte id.
 */
package com.lanteza.wms.parsers.atom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanteza.util.BufferUtils;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class AtomBytesToTreeTest
{
	/**
	 * Builds a box as a 4-byte big-endian size that counts the 8 header bytes, then the
	 * 4-character type, then the parts in order.
	 */
	private static byte[] box(String type, byte[]... parts)
	{
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		for (byte[] part : parts)
			payload.write(part, 0, part.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(BufferUtils.intToByteArray(payload.size() + 8, 4), 0, 4);
		out.write(type.getBytes(), 0, 4);
		out.write(payload.toByteArray(), 0, payload.size());
		return out.toByteArray();
	}

	private static byte[] ints(int... values)
	{
		byte[] bytes = new byte[values.length * 4];
		for (int i = 0; i < values.length; i++)
			BufferUtils.intToByteArray(values[i], bytes, i * 4, 4);
		return bytes;
	}

	private static final byte[] MFHD = box("mfhd", ints(0, 3));
	private static final byte[] TFHD = box("tfhd", ints(0x000008, 1, 3000));
	/**
	 * The run's two sample sizes, 5 and 2, add up to the 7 bytes of the mdat that follows.
	 */
	private static final byte[] TRUN = box("trun", ints(0x000f05, 2, 120, 0x02000000, 3000, 5, 0x01010000, 0, 3000, 2, 0x01010000, 1000));
	private static final byte[] SDTP = box("sdtp", new byte[] {0, 0, 0, 0, 36, 20});

	// moof (mfhd, traf (tfhd, trun, sdtp)) and mdat of two samples
	private static final byte[] FRAGMENT = concat(box("moof", MFHD, box("traf", TFHD, TRUN, SDTP)), box("mdat", new byte[] {1, 2, 3, 4, 5, 6, 7}));

	private static byte[] concat(byte[]... parts)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts)
			out.write(part, 0, part.length);
		return out.toByteArray();
	}

	// the container box types are hidden strings: no box is taken for a container, so the fragment's top
	// boxes keep their payload whole
	@Test
	public void aFragmentParsesIntoItsTopBoxesAndWritesBackTheSame()
	{
		IAtom root = new AtomBytesToTree().bytesToAtoms(FRAGMENT);
		assertEquals(2, root.getAtoms().size());
		IAtom moof = root.getAtom("moof");
		assertFalse(moof.isContainer());
		// The moof is kept as one opaque box, so its data is the exact bytes of its children. That
		// is what lets the write back reproduce FRAGMENT byte for byte.
		assertArrayEquals(concat(MFHD, box("traf", TFHD, TRUN, SDTP)), moof.getData());
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7}, root.getAtom("mdat").getData());

		assertArrayEquals(FRAGMENT, new AtomTreeToBytes().toBytes(root));
	}

	@Test
	public void aVersion1TrackRunHasSignedCompositionOffsets()
	{
		// In version 1 the composition offset is read as signed, so -2000 does not come back as a
		// large positive number. Flags 0x000800 put only that offset in each record.
		byte[] trun = box("trun", ints(0x01000800, 1, -2000));
		assertEquals(-2000, AtomDetailParser.parseTrunAtom(new AtomBytesToTree().bytesToAtom(trun)).records.get(0).ctts);
	}

	@Test
	public void aLargeSizeBoxAndABoxToTheEndAreRead()
	{
		// A size of 1 means a 64-bit size follows the type. Here 19 counts the 16 header bytes and
		// 3 bytes of data.
		byte[] large = concat(ints(1), "mdat".getBytes(), new byte[] {0, 0, 0, 0, 0, 0, 0, 19}, new byte[] {9, 8, 7});
		assertArrayEquals(new byte[] {9, 8, 7}, new AtomBytesToTree().bytesToAtom(large).getData());

		// A size of 0 means the box runs to the end of the input.
		byte[] toEnd = concat(ints(0), "mdat".getBytes(), new byte[] {4, 5});
		assertArrayEquals(new byte[] {4, 5}, new AtomBytesToTree().bytesToAtom(toEnd).getData());
	}

	@Test
	public void aTruncatedBoxEndsTheParse()
	{
		// The second box claims 100 bytes when only 10 remain, so the parse stops there and keeps
		// just the free box.
		byte[] truncated = concat(box("free", new byte[] {1}), ints(100), "mdat".getBytes(), new byte[] {1, 2});
		IAtom root = new AtomBytesToTree().bytesToAtoms(truncated);
		assertEquals(1, root.getAtoms().size());
		assertNull(root.getAtom("mdat"));
	}

	@Test
	public void uuidBoxesAreFoundAndRemovedByTheirGuid()
	{
		byte[] guidA = new byte[16];
		byte[] guidB = new byte[16];
		guidB[15] = 1;
		IAtom traf = new AtomBytesToTree().bytesToAtoms(concat(box("uuid", guidA, ints(1)), box("uuid", guidB, ints(2))));
		// A uuid box's data begins with its 16-byte id, so its own value sits at offset 16.
		assertEquals(2, BufferUtils.byteArrayToInt(traf.getAtom("uuid", guidB).getData(), 16, 4));
		traf.removeAtom("uuid", guidA);
		assertEquals(1, traf.getAtoms().size());
		// With guidA gone, a lookup by type alone finds the remaining box.
		assertTrue(traf.getAtom("uuid") == traf.getAtom("uuid", guidB));
	}
}
