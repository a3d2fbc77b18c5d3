package com.lanteza.wms.parsers.atom;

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
		return "[tfhd flags:" + Integer.toHexString(flags) + " trackId:" + trackId + " baseDataOffset:" + baseDataOffset + " sampleDescriptionIndex:" + sampleDescriptionIndex
				+ " defaultSampleDuration:" + defaultSampleDuration + " defaultSampleSize:" + defaultSampleSize + " defaultSampleFlags:" + Integer.toHexString(defaultSampleFlags) + "]";
	}
}
