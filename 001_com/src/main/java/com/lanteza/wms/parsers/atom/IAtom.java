/*
 * Contract for a box tree node: Atom implements it, AtomBytesToTree builds trees of it, and
 * AtomTreeToBytes writes them back.
 */
package com.lanteza.wms.parsers.atom;

import java.util.List;

public interface IAtom
{
	public String getId();
	public byte[] getData();
	public void setData(byte[] data);
	public boolean isContainer();
	public List<IAtom> getAtoms();
	public IAtom getAtom(String id);
	public IAtom getAtom(String id, byte[] guid);
	public void addAtom(IAtom atom);
	public void removeAtom(String id, byte[] guid);
}
