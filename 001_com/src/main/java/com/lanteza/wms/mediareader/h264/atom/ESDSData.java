package com.lanteza.wms.mediareader.h264.atom;

// the decoder config descriptor of an esds box
public class ESDSData
{
	public int objecType = 0;
	public int streamType = 0;
	public int bufferSize = 0;
	public int maxBitRate = 0;
	public int avgBitRate = 0;
	/**
	 * Null until set; the getter hands out this array itself.
	 */
	public byte[] specData = null;

	public byte[] getSpecData()
	{
		return specData;
	}
}
