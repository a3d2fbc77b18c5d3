package com.lanteza.wms.httpstreamer.smoothstreaming.file;

/**
 * Where a fragment of a VOD file starts: its first sample and timecode, and where it ends (0: at the next fragment),
 * timecodes in 100 ns units.
 */
public class SmoothStreamerIndexBaseFrag
{
	public long timecode = 0;
	public long endTimecode = 0;
	/**
	 * The sample number where the fragment starts, paired with timecode; the constructor sets both
	 * and leaves endTimecode at zero.
	 */
	public long sample = 0;

	public SmoothStreamerIndexBaseFrag(long timecode, long sample)
	{
		this.timecode = timecode;
		this.sample = sample;
	}
}
