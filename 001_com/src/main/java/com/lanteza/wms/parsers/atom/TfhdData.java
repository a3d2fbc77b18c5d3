/*
 * Holds the fields of a tfhd box. AtomDetailParser.parseTfhdAtom sets each optional field only
 * when its flag bit is set, and the others stay 0.
 */
package com.lanteza.wms.parsers.atom;

import com.lanteza.util.JSON;

public class TfhdData
{
	public int flags = 0;
	public int trackId = 0;
	public long baseDataOffset = 0;
	public int sampleDescriptionIndex = 0;
	public int defaultSampleDuration = 0;
	public int defaultSampleSize = 0;
	public int defaultSampleFlags = 0;

	@Override
	public String toString()
	{
		return String.format(JSON.substring("", 88 - 13), flags, trackId, baseDataOffset, sampleDescriptionIndex, defaultSampleDuration, defaultSampleSize, defaultSampleFlags);
	}
}
