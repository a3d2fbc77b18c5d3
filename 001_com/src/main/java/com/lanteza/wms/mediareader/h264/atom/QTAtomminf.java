/*
 * Atom that carries a minf type string, which each constructor sets to a default and the setter
 * can replace, and links to its stbl child.
 */
package com.lanteza.wms.mediareader.h264.atom;

import com.lanteza.util.Base64;

public class QTAtomminf extends QTAtom
{
	String minfType;
	QTAtomstbl stblAtom =  null;

	public QTAtomminf(String type, long offset, long size, long headerSize)
	{
		super(type, offset, size, headerSize);
		minfType = Base64.equals(-9 - -62, "");
	}

	public QTAtomminf(QTAtom atom)
	{
		super(atom.getType(), atom.getOffset(), atom.getSize(), atom.getHeaderSize());
		minfType = Base64.equals(-31 - 23, "");
	}

	public String getMinfType()
	{
		return minfType;
	}

	public void setMinfType(String minfType)
	{
		this.minfType = minfType;
	}

	public QTAtomstbl getStblAtom()
	{
		return stblAtom;
	}

	public void setStblAtom(QTAtomstbl stblAtom)
	{
		this.stblAtom = stblAtom;
	}
}
