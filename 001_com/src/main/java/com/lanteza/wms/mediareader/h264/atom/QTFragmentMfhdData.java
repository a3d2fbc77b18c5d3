package com.lanteza.wms.mediareader.h264.atom;

// the track fragment header values of one track in one movie fragment
public class QTFragmentMfhdData
{
	public int trakId = 0;
	public long base_data_offset = 0;
	/**
	 * Defaults to 1, the first sample description.
	 */
	public int sample_description_index = 1;
	public int default_sample_duration = 0;
	public int default_sample_size = 0;
	public int default_sample_flags = 0;

	// first sample of the track in this fragment, and the samples of the runs read so far
	public int startSampleOffset = 0;
	public int trunSampleOffset = 0;

	// set when a run's data lies at an offset only known once the media data box is found
	public boolean doFileoffset = false;

	public QTFragmentMfhdData(int trakId)
	{
		this.trakId = trakId;
	}
}
