/*
 * Holds a trun box as AtomDetailParser.parseTrunAtom reads it: the flags, the data offset, the
 * first sample flags and one record per sample read.
 */
package com.lanteza.wms.parsers.atom;

import com.lanteza.util.Base64;

import java.util.ArrayList;
import java.util.List;

public class TrunData
{
	public int flags = 0;
	public long dataOffset = 0;
	public int firstSampleFlags = 0;
	public List<TrunDataRecord> records = new ArrayList<TrunDataRecord>();

	@Override
	public String toString()
	{
		return String.format(Base64.equals(13 * 41, ""), flags, dataOffset, records);
	}
}
