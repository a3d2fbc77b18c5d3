package com.lanteza.wms.mediareader.h264.atom;

// edit box; its edit list entries are kept by the track
public class QTAtomedts extends QTAtom
{
	public QTAtomedts(QTAtom atom)
	{
		super(atom);
	}
}
