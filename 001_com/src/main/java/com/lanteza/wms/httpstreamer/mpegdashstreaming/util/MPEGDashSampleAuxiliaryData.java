package com.lanteza.wms.httpstreamer.mpegdashstreaming.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The common encryption data of one sample: its IV and, for video, the clear and encrypted sizes of its sub-samples.
 */
public class MPEGDashSampleAuxiliaryData
{
	public class MPEGDashSubSample
	{
		public int clearDataSize = 0;
		public int encryptedDataSize = 0;
	}

	public byte[] iv = null;
	public List<MPEGDashSubSample> subSamples = new ArrayList<MPEGDashSubSample>();

	/**
	 * @return the size of this sample's auxiliary information: the IV, and the sub-sample count and entries (2 and 6 bytes each)
	 */
	public int getSize()
	{
		int size = iv == null ? 0 : iv.length;
		// No count field is written when there are no sub-samples. Example: an 8 byte IV and 3
		// sub-samples give 8 + 2 + 18 = 28.
		if (!subSamples.isEmpty())
			size += 2 + 6 * subSamples.size();
		return size;
	}
}
