package com.lanteza.wms.parsers.atom;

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
		return "[trun flags:" + Integer.toHexString(flags) + " dataOffset:" + dataOffset + " records:" + records + "]";
	}
}
