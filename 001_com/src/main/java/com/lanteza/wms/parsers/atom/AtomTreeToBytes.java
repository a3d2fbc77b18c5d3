/*
 * Writes an Atom tree back to box bytes, each box with a 4-byte size and a 4-byte id. A
 * container's size comes from first writing its children into a buffer of their own.
 */
package com.lanteza.wms.parsers.atom;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import com.lanteza.util.BufferUtils;

public class AtomTreeToBytes
{
	// the boxes of the tree; a root atom writes only its children
	public byte[] toBytes(IAtom atom)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (AtomBytesToTree.ROOT_ID.equals(atom.getId()))
		{
			for (IAtom child : atom.getAtoms())
				write(out, child);
		}
		else
			write(out, atom);
		return out.toByteArray();
	}

	private void write(ByteArrayOutputStream out, IAtom atom)
	{
		byte[] payload;
		if (atom.isContainer())
		{
			ByteArrayOutputStream children = new ByteArrayOutputStream();
			for (IAtom child : atom.getAtoms())
				write(children, child);
			payload = children.toByteArray();
		}
		else
			payload = atom.getData() == null ? new byte[0] : atom.getData();

		byte[] id = atom.getId().getBytes(StandardCharsets.ISO_8859_1);
		// The header is always 8 bytes, so a box parsed with a 64-bit size is written back with a
		// 32-bit one. Example: a 12-byte payload gives a size of 20.
		out.write(BufferUtils.intToByteArray(payload.length + 8, 4), 0, 4);
		out.write(id, 0, 4);
		out.write(payload, 0, payload.length);
	}
}
