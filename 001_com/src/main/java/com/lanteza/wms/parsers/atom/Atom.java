/*
 * Models one MP4 box as a tree node. A leaf keeps its payload bytes, a container keeps its list of
 * children, and isContainer tells them apart by whether that list exists. Lookups match by id and,
 * when a guid is given, by a prefix of the payload, which separates boxes that share an id.
 */
package com.lanteza.wms.parsers.atom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.lanteza.util.BufferUtils;

// an MP4 box: a leaf holds its payload, a container holds its child boxes
public class Atom implements IAtom
{
	private String id = null;
	private byte[] data = null;
	private List<IAtom> atoms = null;

	public Atom(String id, byte[] data)
	{
		this.id = id;
		this.data = data;
	}

	public Atom(String id, List<IAtom> atoms)
	{
		this.id = id;
		this.atoms = atoms;
	}

	@Override
	public String getId()
	{
		return id;
	}

	@Override
	public byte[] getData()
	{
		return data;
	}

	@Override
	public void setData(byte[] data)
	{
		this.data = data;
	}

	@Override
	public boolean isContainer()
	{
		return atoms != null;
	}

	@Override
	public List<IAtom> getAtoms()
	{
		// A leaf returns a fresh empty list, so adding to that list changes nothing; use addAtom
		// instead.
		return atoms == null ? new ArrayList<IAtom>() : atoms;
	}

	private static boolean matches(IAtom atom, String id, byte[] guid)
	{
		if (!id.equals(atom.getId()))
			return false;
		// A null guid matches on id alone; otherwise the payload must start with the guid bytes.
		return guid == null || (atom.getData() != null && BufferUtils.startsWith(atom.getData(), guid));
	}

	// the first matching child, else the first match below the children
	@Override
	public IAtom getAtom(String id, byte[] guid)
	{
		if (atoms == null)
			return null;
		for (IAtom atom : atoms)
		{
			if (matches(atom, id, guid))
				return atom;
		}
		// Subtrees are searched child by child, so a match deep in the first child wins over a
		// direct grandchild of a later child.
		for (IAtom atom : atoms)
		{
			IAtom found = atom.getAtom(id, guid);
			if (found != null)
				return found;
		}
		return null;
	}

	@Override
	public IAtom getAtom(String id)
	{
		return getAtom(id, null);
	}

	@Override
	public void addAtom(IAtom atom)
	{
		// Calling addAtom on a leaf turns it into a container; its payload stays, but
		// AtomTreeToBytes then writes only the children.
		if (atoms == null)
			atoms = new ArrayList<IAtom>();
		atoms.add(atom);
	}

	@Override
	public void removeAtom(String id, byte[] guid)
	{
		// Only the first matching direct child is removed; deeper boxes are left as they are.
		if (atoms == null)
			return;
		Iterator<IAtom> it = atoms.iterator();
		while (it.hasNext())
		{
			if (matches(it.next(), id, guid))
			{
				it.remove();
				return;
			}
		}
	}

	@Override
	public String toString()
	{
		return "[" + id + (atoms != null ? " atoms:" + atoms.size() : " size:" + (data == null ? 0 : data.length)) + "]";
	}
}
