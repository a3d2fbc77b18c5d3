package com.lanteza.wms.mediareader.h264.atom;

// track fragment box; what it holds is added to the fragment data of its movie fragment and of its track
public class QTAtomtraf extends QTAtom
{
	public QTAtomtraf(QTAtom atom)
	{
		super(atom);
	}
}
