package com.lanteza.wms.stats.database.file;

// The header of an atom of a stats file: its four-letter id, the size of its data and where that data starts.
public class StatsFileDatabaseAtomHeader
{
	public String atomId = null;
	public int size = 0;
	public long filePointer = 0;
}
